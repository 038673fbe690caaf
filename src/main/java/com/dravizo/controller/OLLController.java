package com.dravizo.controller;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.AcademicAccountManager;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.ScheduleManager;
import com.dravizo.controller.service.SessionManager;
import com.dravizo.controller.service.SettingsManager;
import com.dravizo.controller.service.analytics.AnalyticsEvent;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.model.OLLModel;
import com.dravizo.model.OLLModelInterface;
import com.dravizo.oohlalaapp.controller.AbstractOLLAppController;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationInfo;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;
import com.dravizo.utils.queue.MultiTaskExecutor;
import com.dravizo.view.MainView;
import com.dravizo.view.MainViewPagesContainer;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.attendance.RatingSubPage;
import com.dravizo.view.page.campusguide.CampusSecurityV2SubPage;
import com.dravizo.view.page.challenges.TreasureHuntGameSubPage;
import com.dravizo.view.page.events.EventDetailsSubPage;
import com.dravizo.view.page.feed.FeedPage;
import com.dravizo.view.page.feed.SocialGroupFeedSubPage;
import com.dravizo.view.page.feed.comments.FeedCommentsSubPage;
import com.dravizo.view.page.feed.comments.SocialGroupThreadCommentsSubPage;
import com.dravizo.view.page.inbox.CampusAnnouncementsSubPage;
import com.dravizo.view.page.inbox.InboxPage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPage;
import com.dravizo.view.page.students.ProfilePage;
import com.dravizo.view.page.userprofile.userpage.UserSubPage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;

/**
 * Main Controller class of the student app.
 *
 */
public class OLLController extends AbstractOLLAppController{

	/*
	 * ###########################################################################################
	 * ### Internal Constants specific to this implementation
	 * ###########################################################################################
	*/

	
	//preference key of the cached email address of the user
	private static final String INTERNAL_PREF_KEY_CACHED_USER_EMAIL_ADDRESS = "userEmailAddress";
	

	
	/*
	 * ###########################################################################################
	 * ### Activity and Activity main View
	 * ###########################################################################################
	*/
	
	//reference to the main android activity of the app
	final MainActivity mainActivity;
	
	/**
	 * This is assigned near the end of the constructor, after every sub-controller is created and
	 * initialised. It is null while those constructors run.
	 */
	@NonNull
	private final MainView mainView;
	
	
	
	
	/*
	 * ###########################################################################################
	 * ### Others
	 * ###########################################################################################
	*/
	
	//cache of the email address of the user, could be used even when logged out
	String cachedUserEmailAddress = "";
	
	/*
	 * ###########################################################################################
	 * ### sub-controllers
	 * ###########################################################################################
	*/
	
	//generic background execution manager
	private final MultiTaskExecutor controllerBackgroundTasksExecutor;
	
	final WebserviceAPISubController webserviceAPISubController;
	private final ChatSubController chatSubController;
	final SchoolInfoSubController schoolInfoController;
	private final TwitterSubController twitterController;
	private final UserRatingDialogSubController userRatingDialogController;
	private final PermanentlyCachedImagesSubController permanentlyCachedImagesSubController;
	private final DevConsoleSubController devConsoleSubController;
	/**
	 * This one is created after schoolInfoController.init(), not together with the other
	 * sub-controllers.
	 */
	final NewContentCounterViewsSubController newContentCounterViewsController;
	
	
	
	
	/*
	 * ###########################################################################################
	 * ### public/default constructors
	 * ###########################################################################################
	*/
	
	/**
	 * Constructor
	 * 
	 * @param _activity
	 */
	public OLLController(MainActivity _activity){
    			
		OLLLogsManager.constructorCalled(OLLController.class);
		
		//init the generic background task manager
		this.controllerBackgroundTasksExecutor = new MultiTaskExecutor("OLLController-tasks-executor");
		
		//save activity reference
		this.mainActivity = _activity;
		
		//init sub controllers
		OLLModel _model = this.getModelImpl();
		// These sub-controllers receive this controller while it is still being built. mainView
		// and newContentCounterViewsController are still null at this point. getModelImpl reaches
		// the model through mainActivity, so mainActivity must be assigned before it.
		this.webserviceAPISubController = new WebserviceAPISubController(this, _model);
		this.chatSubController = new ChatSubController(this, _model);
		this.schoolInfoController = new SchoolInfoSubController(this, _model);
		this.twitterController = new TwitterSubController(this, _model);
		this.userRatingDialogController = new UserRatingDialogSubController(this, _model);
		this.permanentlyCachedImagesSubController = new PermanentlyCachedImagesSubController(this, _model);
		this.devConsoleSubController = new DevConsoleSubController(this, _model);
		
		
		//read cached email address in user preferences
		this.cachedUserEmailAddress = this.mainActivity.getSharedPreferences("OHLALACachedData", Context.MODE_PRIVATE)
				.getString(INTERNAL_PREF_KEY_CACHED_USER_EMAIL_ADDRESS, "");
		

		//pass the webservice api bridge to the Web service api controller
		this.webserviceAPISubController.init(this.mainActivity.getService());
				
		//run the school info controller
		this.schoolInfoController.init();
		
		//init the counter controllers for the 'new' items icons
		this.newContentCounterViewsController = new NewContentCounterViewsSubController(this, _model);
		
		//init the MainView and all subviews
		this.mainView = new MainView(this);
		
		//start the dev console if necessary
		if(this.getSettingsManager().isStartDevConsoleOnAppLaunch()){
			// The dev console starts only after mainView exists, so it is the last step of
			// construction.
			this.devConsoleSubController.startDevConsole();
		}
		
	}/* end of public OLLController(...) */
	

	/*
	 * ###########################################################################################
	 * ### public utils methods
	 * ###########################################################################################
	*/
	
	/**
	 * Starts an email app to allow user to send an email for feedback or suggestions to the official support email address
	 * 
	 * @param activity
	 */
    public static void actionFeedBackSuggestion(Activity activity){
    	// A null body is sent as empty text by startMail.
    	actionFeedBackSuggestion(activity, null);
    }
    
    
    /**
	 * Starts an email app to allow user to send an email for feedback or suggestions to the official support email address
	 * 
    * @param activity
    * @param messageBody
    */
    public static void actionFeedBackSuggestion(Activity activity, String messageBody){
   	
    	// The subject argument is the app name, a space and the version name, for example "App
    	// 1.2".
    	String appName = OLLAppConstants.getAppName(activity) + " " + OLLAppConstants.getAppVersionName(activity);
		startMail(activity, OLLAppConstants.getSupportEmail(activity), activity.getString(R.string.support_email_title, appName), messageBody);
    	
    }/* end of actionFeedBackSuggestion(...) */
    
    
    
	/*
	 * ###########################################################################################
	 * ### Sub controllers
	 * ###########################################################################################
	*/
	
	public WebserviceAPISubController getWebserviceAPISubController(){
		return this.webserviceAPISubController;
	}
	
	public ChatSubController getChatSubController(){
		return this.chatSubController;
	}
	
	public TwitterSubController getTwitterController(){
		return this.twitterController;
	}
	
	public PermanentlyCachedImagesSubController getCustomTilesCachedImagesController() {
		return this.permanentlyCachedImagesSubController;
	}
	
	public DevConsoleSubController getDevConsoleSubController() {
		return this.devConsoleSubController;
	}
	
	
	public NewContentCounterViewsSubController getNewContentCounterViewsController() {
		return this.newContentCounterViewsController;
	}
	
	
	/*
	 * ###########################################################################################
	 * ### Sub controllers public getters
	 * ###########################################################################################
	*/
	
	public AnalyticsManager getAnalyticsManager(){
		// These managers are fetched from the activity's service on every call, never stored, so
		// they follow whichever service the activity holds at that moment.
		return this.getMainActivity().getService().getAnalyticsManager();
	}
	
	public ScheduleManager getScheduleManager(){
		return this.getMainActivity().getService().getScheduleManager();
	}
	
	public SessionManager getSessionManager(){
		return this.getMainActivity().getService().getSessionManager();
	}
	
	public SettingsManager getSettingsManager(){
		return this.getMainActivity().getService().getSettingsManager();
	}
	
	public AcademicAccountManager getAcademicAccountManager(){
		return this.mainActivity.getService().getAcademicAccountManager();
	}
	
	
	
	/*
	 * ###########################################################################################
	 * ### Other
	 * ###########################################################################################
	*/
	
	/**
     * If the current user is logged out of the app, prompt the user for login/registration and return true
     * 
     * Else return false (if the user is logged in)
     * 
     * @return true if the user is logged out, false otherwise
     */
    public boolean actionIsPromptForLoginIfNecessary(){

		//if the user is logged in, then can exit right away
		if(this.getSessionManager().getCurrentUser() == null){
			
			// With no current user this method returns true even when no school is loaded and
			// nothing is shown.
			School _school = this.getModel().getSchoolInfo().getSchool();
			if(_school != null){
		        
				// Onboarding choice 3 only shows a message and never opens registration. The
				// method still returns true.
				if(this.getSettingsManager().getOnboardingChoice() == 3){
					//display 'Visitor' login lock message
					AndroidUtils.showMessageDialog(this.mainActivity, R.string.visitor_sign_in_locked_message);
				}else{
					//we show first welcome screen and then registration page 
					mainView.openPage(new RegistrationSubPage(this.mainView, _school, true, false));
				}
			}
		}else{
			//the user is already logged in: return false to indicate to caller that nothing was done
			return false;
		}
		
		// true tells the caller the user is logged out and the caller's action should not go on.
		return true;
    }
    
    
    /**
	 * Opens the security page if the school has a security service
	 */
    public void actionOpenSecurityPage(){
    	// With no security service the page is null and nothing opens.
    	AbstractPage _securityPage = this.createSecurityPage();
    	if(_securityPage != null){
    		mainView.openPage(_securityPage);
    	}
    }
	
    
	/**
	 * Display a dialog to prompt user when action requires verified account
	 */
	public void actionPromptOnUserRegularActionVerifyError() {
		this.actionPromptOnUserVerifyError(R.string.error_action_requires_account_verification);
	}
	
	/**
	 * Display a dialog to prompt user when sign in requires verified account
	 */
	public void actionPromptOnUserSignInVerifyError(){
		this.actionPromptOnUserVerifyError(R.string.error_trial_expired);
	}
	
	/**
	 * Prompt user to send verification email
	 * 
	 * @param msgId the message resource id
	 */
	private void actionPromptOnUserVerifyError(int msgId){
		
		//dialog action runnable to send email verification to user
		Runnable _sendVerificationEmailAction = new Runnable() {
            @Override
            public void run() {
            	// The cached email is read when the user taps the button, not when the dialog is
            	// built. The dialog text is formatted with the value at build time.
            	actionSendVerificationEmail(cachedUserEmailAddress);
            }
        };
    	
        //Popup dialog
    	AndroidUtils.showYesNoDialogWithStrings(this.mainActivity, null, this.mainActivity.getString(msgId, this.cachedUserEmailAddress),
    			this.mainActivity.getString(R.string.resend_link), this.mainActivity.getString(R.string.cancel), true, _sendVerificationEmailAction, null);
	}
	
	/**
	 * Sends via the web service an email verification request. Displays a popup message once the request has been received by the server.
	 * 
	 * @param _email
	 */
	public void actionSendVerificationEmail(final String _email){
		
		this.webserviceAPISubController.putSendVerificationLinkRequest(_email, new PutRequestCallBack<PlainTextResource>(){
			@Override
			public void requestResult(final PlainTextResource _resource, int statusCode, String errorMessage){
				
				// Dialogs must be shown on the UI thread, so the result is posted there whatever
				// thread delivers it.
				mainActivity.runOnUiThread(new Runnable(){
					@Override
					public void run(){

						// A null resource counts as failure. The status code and error message are
						// not shown to the user.
						if(_resource == null){
							//could not send verification link message
							AndroidUtils.showMessageDialog(mainActivity, R.string.verification_link_not_sent);
						}else{
							//show message to indicate that verification link was successfully sent
							AndroidUtils.showMessageDialog(mainActivity, mainActivity.getString(R.string.verification_link_sent, _email));
						}
						
						
					}
				});
				
				
			}/* end of inner requestResult(...) callback */
		});

	}/* end of actionSendVerificationEmail(...) */
	

	
	/**
	 * Display extra details to user about a course
	 * 
	 * @return the special course details popup message for the current app variant, null if none
	 */
	public static String getSpecialCourseDetailsPopupText(Context context){
		// This returns null for every other app variant; callers treat null as "no popup".
		return isMcGill(context) ? context.getString(R.string.special_course_details_popup_message) : null;
	}
    
    
	/**
	 * Display extra details to user about an exam
	 * 
	 * @return the special exam popup message for the current app variant, null if none
	 */
	public static String getSpecialExamPopupText(Context context){
		return isMcGill(context) ? context.getString(R.string.special_exam_schedule_popup_message) : null;
	}
	
	/**
	 * 
	 * @return the special message to display to the user when trying to import a course from the academic account after connect to an academic account with no addresses
	 */
	public static String getSpecialNoAddressesInAcademicAccountMesssage(Context context){
		return isMcGill(context) ? context.getString(R.string.special_no_address_in_academic_account_message) : null;
	}
	
	private static boolean isMcGill(Context context){
		// Both the webservice URL and school id 2 must match. The same school id on another server
		// gives false, and so do all three text getters above.
		return   "https://api.campusplatform.example/v1".equals(OLLAppConstants.getWSURL(context)) &&
				 2 == OLLAppConstants.getSchoolId(context);
	}
	
	
	/**
	 * Opens the social group / course page for a notification related to a social group Thread/Comment notification.
	 * 
	 * @param notification
	 * @param open_comment_once_loaded
	 */
	private void openSocialGroupThreadNotification(PushNotification notification, boolean open_comment_once_loaded){
		
		// extra_obj_id is used as the thread id and looked up as a social group in the unread
		// content counter. If it is not found there, nothing opens.
		Integer thread_id = notification.extra_obj_id;
		if(thread_id != null){
			//related_obj_id is the comment ID in this case
			
			SocialGroup group = this.getModel().getUnreadContentCounter().getSocialGroupById(thread_id);
			if(group != null){
				//open the corresponding page
				Integer comment_id = notification.related_obj_id;//could be null
				// Groups of type 1 open the course page using the group's related_obj_id instead
				// of the thread id.
				if(group.group_type == 1){
					mainView.openPage(new SchoolCourseSubPage(mainView, group.related_obj_id, comment_id, open_comment_once_loaded));
				}else{
					mainView.openPage(new SocialGroupFeedSubPage(mainView, thread_id, comment_id, open_comment_once_loaded));
				}
			}
		}
	}
	
	
	
	/**
	 * Handles a user's 'click' on a {@link PushNotification} related to a message (and added to the message history)
	 * 
	 * @param bundle
	 */
	private void processIntentDataClickNotificationMessage(@NonNull Bundle bundle) throws JSONException {
		
		// A user id of 0 means there is no session. The click is then ignored completely, and no
		// analytics event is recorded.
		if(this.getSessionManager().getUserId() == 0){
			return;
		}
		
		
		// Throws JSONException on a malformed bundle; processIntentData catches and logs it.
		PushNotification notification = new PushNotification(bundle);
		
		// Types -21 and -2 return before the analytics recording below, so their clicks are never
		// recorded.
		if(notification.type == -21){
			//schedule item (course) update
			
			if(notification.related_obj_id != null) {
				mainView.openPage(new SchoolCourseSubPage(this.mainView, notification.related_obj_id));
			}
			
		}else if(notification.type == -2){
			//user event notification
			
			if(notification.related_obj_id != null){
				mainView.openPage(new UserEventDisplaySubPage(mainView, notification.related_obj_id));
			}
			
		}else{
			//other notification types
			
			//record analytics context before opening any page
			IAnalyticsAppScreen _contextToUseForAnalytics = this.getCurrentAnalyticsContext();
			
			// Type -1 needs a user_id. When an InboxPage is already open, the chat is opened
			// inside it rather than stacking a new UserSubPage.
			if (notification.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CHAT_MESSAGE && notification.user_id != null) {
				InboxPage _inboxPage = this.mainView.getPageWithClass(InboxPage.class);
				if (_inboxPage == null) {
					// open the user subpage with the chat subpage
					mainView.openPage(new UserSubPage(mainView, notification.user_id, UserSubPage.TAB_INDEX_CHAT));
				} else {
					// open chat sub page directly when inbox page is already opened
					_inboxPage.openChatSubPageWithUser(notification.user_id);
				}
			}else if(notification.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD){
				//notification to a social_group_thread message 
				openSocialGroupThreadNotification(notification, false);
			}else if(notification.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD_LIKE){
				//open social group thread notification 
				openSocialGroupThreadNotification(notification, true);
			}else if(notification.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT){
				//special case of notification referring to the comments subpage
				
				Integer thread_id = notification.extra_obj_id;
				// Both ids are required; if either is null nothing opens.
				Integer comment_id = notification.related_obj_id;
				if(thread_id != null && comment_id != null){
					mainView.openPage(new SocialGroupThreadCommentsSubPage(mainView, thread_id, comment_id, false));
				}
			}else if(notification.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_LIKE){
				//special case of notification interaction and referring to the comments subpage
				
				Integer thread_id = notification.extra_obj_id;
				Integer comment_id = notification.related_obj_id;
				if(thread_id != null && comment_id != null){
					mainView.openPage(new SocialGroupThreadCommentsSubPage(mainView, thread_id, comment_id, true));
				}
			}else if(notification.type == PushNotification.PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST){
				//open the inbox page for any new messages notifications
				mainView.openPage(new InboxPage(mainView));
			}else if(notification.type == PushNotification.PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST_ACCEPTED){
				//open me page
				mainView.openPage(new ProfilePage(mainView));
			}else if(notification.type == PushNotification.PUSH_NOTIFICATION_TYPE_CAMPUS_GAME_PRIZE_STEAL){
				//treasure hunt game notification
				if(notification.related_obj_id != null){
					mainView.openPage(new TreasureHuntGameSubPage(mainView, notification.related_obj_id));
				}
			}else if(notification.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD){
				//open feed message
				mainView.openPage(new FeedPage(this.mainView, notification.related_obj_id, false));
			}else if(notification.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD_LIKE){
				//open feed message and its comments
				mainView.openPage(new FeedPage(this.mainView, notification.related_obj_id, true));
			}else if(notification.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT){
				//open feed conversation
				if(notification.extra_obj_id != null) {
					// Only extra_obj_id is required here; related_obj_id may be null.
					mainView.openPage(new FeedCommentsSubPage(this.mainView, notification.extra_obj_id, notification.related_obj_id, false));
				}
			}else if(notification.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_LIKE){
				//open feed conversation and its comments
				if(notification.extra_obj_id != null) {
					mainView.openPage(new FeedCommentsSubPage(this.mainView, notification.extra_obj_id, notification.related_obj_id, true));
				}
			}else if(notification.type == PushNotification.PUSH_NOTIFICATION_TYPE_STORE_ANNOUNCEMENT){
				//open campus announcements page
				mainView.openPage(new CampusAnnouncementsSubPage(mainView));
			}else if(notification.type == PushNotification.PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_ATTENDANCE_VERIFIED ||
						notification.type == PushNotification.PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_RATING_REMINDER){
				//open event details subpage
				if(notification.related_obj_id != null) {
					mainView.openPage(new EventDetailsSubPage(mainView, notification.related_obj_id));
				}
			}else if(notification.type == PushNotification.PUSH_NOTIFICATION_TYPE_CAMPUS_SERVICE_PROVIDER_RATING_REMINDER){
				//open or update the rating dialog if necessary
				RatingSubPage.promptForForcedRatingIfNeeded(mainView);
			}
			
			//record event for analytics if necessary
			if(notification.type != -4){
				// Every type in this branch except -4 is recorded. This includes types that
				// matched none of the cases above and opened nothing. The event uses the context
				// captured before any page was opened.
				recordNewAppEvent(this.mainActivity, _contextToUseForAnalytics, OLLAAppAction.NOTIFICATION_CLICK, PushNotification.getNotificationTypeByTag(notification.getNotificationTag()));
			}
			
		}//end of any other notification type
		
	}/* end of processIntentDataClickNotificationMessage(...) */
	
	
	
	/**
	 * Handles a raw {@link PushNotification} and manage its display/model update
	 * 
	 * @param bundle
	 */
	private void processIntentDataRawNotification(@NonNull Bundle bundle){
		
		// This stays false when parsing the bundle or the model update throws. A logged-in user
		// then still gets the tray notification.
		boolean handled_notification = false;
		try{
			PushNotification notification = new PushNotification(bundle);
			handled_notification = this.getModelImpl().notifyPushNotificationReceived(notification);
		}catch(Throwable e){
			e.printStackTrace();
		}
		
		//display the notification on the device's notification tray if the user is logged in and the app is not in front or did not handle it
		boolean can_display_notification = this.getSessionManager().getUserId() != 0 && (!this.mainActivity.isFrontActivity() || !handled_notification);
		// Worked cases for a logged-in user. App in front and notification handled: not shown. App
		// in front but not handled: shown. App not in front: shown either way. A user id of 0
		// never shows anything.
		if(can_display_notification){
			// The service has the final say for each bundle, even when the conditions above allow
			// display.
			if(this.mainActivity.getService().isPushNotificationDisplayEnabled(bundle)){
				OLLNotificationsManager.showNotification(this.mainActivity, this.getSettingsManager(), bundle);
			}
		}
		
	}/* end of processIntentDataRawNotification(...) */
	
	

	/**
	 * Opens the Google Play page of the app, or its web page if the market app cannot be opened.
	 */	
	public void startGooglePlayStoreAppPage(){
		
		String _appPackageName = this.getMainActivity().getPackageName();
		
		try {
			
			this.openUrlWithSystemDefault(getAppStoreDravizoURL(_appPackageName));
			
		} catch (ActivityNotFoundException anfe) {
			
			String _appUrl = "http://play.google.com/store/apps/details?id=" + _appPackageName;
			try {
				this.openUrlWithSystemDefault(_appUrl);
			}catch(Throwable e){
				e.printStackTrace();
			}
			
		}catch(Throwable _e){
			_e.printStackTrace();
		}
		
	}/* end of startGooglePlayStoreAppPage() */
	
	private static String getAppStoreDravizoURL(String appName){
	    return "market://details?id=" + appName;
	}

	
	/**
	 * @param _context the context in which the event was triggered
	 * @param _app_action the action that generate the event
	 * @param _objectID the object ID when relevant ; can be null
	 */
	public static void recordNewAppEvent(@NonNull Context _context, @NonNull OLLAAppAction _app_action, @Nullable Integer _objectID){
		//record without params
		recordNewAppEvent(_context, null, _app_action, _objectID, null);
	}
	
	/**
	 * @param _context the context in which the event was triggered
	 * @param _analytics_current_context the analytics context of that event
	 * @param _app_action the action that generate the event
	 * @param _objectID the object ID when relevant ; can be null
	 */
	public static void recordNewAppEvent(@NonNull Context _context, @Nullable IAnalyticsAppScreen _analytics_current_context, @NonNull OLLAAppAction _app_action, @Nullable Integer _objectID){
		//record without params
		recordNewAppEvent(_context, _analytics_current_context, _app_action, _objectID, null);
	}
	
	/**
	 * @param _context the context in which the event was triggered
	 * @param _analytics_current_context the analytics context of that event
	 * @param _app_action the action that generate the event
	 * @param _objectID the object ID when relevant ; can be null
	 * @param _extra_params the params to explicitly set the target object and extra informations
	 */
	private static void recordNewAppEvent(@NonNull Context _context, @Nullable IAnalyticsAppScreen _analytics_current_context, @NonNull OLLAAppAction _app_action, @Nullable Integer _objectID, @Nullable Map<String, String> _extra_params){
		
		// Without a controller the event is dropped, leaving only the printed stack trace.
		OLLController _controller = getController(_context);
		
		if(_controller != null){
			// The scrolled screen is passed as null, so the instance method fills it from the
			// current analytics context.
			_controller.recordNewAppEvent(_context, _analytics_current_context, _app_action, null, _objectID, _extra_params);
		}
	}
	

	@Nullable
	public static OLLController getController(@Nullable Context _context){

		if(_context != null){
			// Only one ContextWrapper level is unwrapped. A wrapper whose base is itself a wrapper
			// around MainActivity yields null, as does a null context.
			if(_context instanceof MainActivity){
				return ((MainActivity) _context).getController();
			}else if(_context instanceof ContextWrapper){
				//context is a ContextWrapper => get base
				_context = ((ContextWrapper)_context).getBaseContext();
				if(_context instanceof MainActivity){
					return ((MainActivity) _context).getController();
				}
			}
		}
		
		// The trace is printed, not thrown; callers get null and must skip their work.
		new RuntimeException("Analytics controller null !").printStackTrace();
		return null;
	}
	

	@Nullable
	private static IAnalyticsAppScreen getCurrentAnalyticsContext(Context _context){
		
		OLLController _controller = getController(_context);
		
		if(_controller == null){
			return null;
		}
		
		return _controller.getCurrentAnalyticsContext();
	}
	
	/**
	 * 
	 * @param _integrationInfo
	 * @return the icon loadable image corresponding to a {@link IntegrationInfo}
	 */
	@NonNull
	public static AndroidImageLoaderUtils.OLLLoadableImage getIntegrationIcon(@NonNull IntegrationInfo _integrationInfo){
			
		// A null or empty url falls back to the default drawable, so this never returns null.
		if(Utils.isStringNullOrEmpty(_integrationInfo.img_url)){
			//no image url: use the default integration icon
			return new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.flat_icon_integration);
		}
		return new AndroidImageLoaderUtils.OLLLoadableImage(_integrationInfo.img_url);
		
	}
	
	
	
	/*
	 * ###########################################################################################
	 * ### Main View accessors
	 * ###########################################################################################
	*/
	@NonNull
	public MainView getMainView(){
		return this.mainView;
	}
	

	
	/*
	 * ###########################################################################################
	 * ### Public utils methods
	 * ###########################################################################################
	*/

	
	public OLLModelInterface getModel(){
		return this.mainActivity.getService().getModel();
	}

	
	OLLModel getModelImpl(){
		// This cast fails with ClassCastException if the service's model is another
		// OLLModelInterface implementation.
		return (OLLModel) this.getModel();
	}
	
	
	public MainActivity getMainActivity(){
		return this.mainActivity;
	}
	
	
	public String getCachedUserEmailAddress(){
		return this.cachedUserEmailAddress;
	}
	

	public int getCurrentAppUserId(){
		User _user = this.getSessionManager().getCurrentUser();
		// 0 means no current user, the same value used for the logged-out checks on getUserId().
		if(_user == null){
			return 0;
		}
		
		return _user.id;
	}
	
	public IAnalyticsAppScreen getCurrentAnalyticsContext() {
		return this.getCurrentAnalyticsContext((View) null);
	}
	
	/**
	 * @param view the view that triggered the action
	 * @return return the analytics current context
	 */
	public OLLAAppContext getCurrentAnalyticsContext(View view){
		if(this.mainActivity.isFrontActivity()){

			MainViewPagesContainer pagesContainer = this.mainView.getPagesContainer();
			
			//get all opened (at least partially) topvisible pages. The one containing the view is the one we need to keep.
			for(AbstractPage _page : pagesContainer.getTopVisiblePages()){
				// The first top-visible page containing the view gives the context. Otherwise the
				// top page is used, and BACKGROUND when there is no page.
				if(AndroidUtils.areViewsChildAndParent(view, _page.getView())){
					return _page.getAnalyticsCurrentContext();
				}
			}				

			// the element is on the background, try get top page
			AbstractPage topPage = pagesContainer.getTopPage();
			return topPage == null ? OLLAAppContext.BACKGROUND : topPage.getAnalyticsCurrentContext();
			
		}else{
			// When the activity is not in front this is always BACKGROUND, whatever the view.
			return OLLAAppContext.BACKGROUND;
		}
	}	
	
	

	/**
	 * Gets the SharedPreferences where the view states are saved
	 */
	public SharedPreferences getViewStatePreferences(){
		// This is a separate preferences file from "OHLALACachedData", which holds the cached
		// email.
		return this.mainActivity.getSharedPreferences("UIState", Context.MODE_PRIVATE);
	}
	
	
	/**
	 * Returns through the callback the local path of the file at the given url, downloading it first if it is not cached yet.
	 * The callback receives null if the file could not be retrieved.
	 * 
	 * @param _url the url of the file
	 * @param _fileSuffix the suffix appended to the local file name
	 * @param _callback
	 */
	public void downloadOrGetCacheFileForUrl(String _url, String _fileSuffix, final Callback<String> _callback){
		
		// If the public Downloads folder is missing and cannot be created, the callback gets null
		// synchronously.
		File _downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if(!_downloadsDir.isDirectory() && !_downloadsDir.mkdirs()){
			_callback.result(null);
			return;
		}
		
		//local file name is based on the md5 of the url
		String _urlHash = Utils.stringToMD5(_url);
		// The cache file name is built from the app name, the url hash and the suffix. For
		// example, suffix ".pdf" gives "<AppName>-<hash>.pdf". The same url and suffix always map
		// to the same file.
		final String downloadedFileAbsPath = _downloadsDir + File.separator + OLLAppConstants.getAppName(this.mainActivity) + "-" + _urlHash + _fileSuffix;
		
		// On a cache hit the callback runs synchronously on the caller's thread and nothing is
		// downloaded.
		if(new File(downloadedFileAbsPath).exists()){
			_callback.result(downloadedFileAbsPath);
			return;
		}
		
		final DownloadManager _downloadManager = (DownloadManager) this.mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);
		// No destination is set on the request, so DownloadManager picks where to store the file.
		// The result is then copied to downloadedFileAbsPath.
		final long _downloadId = _downloadManager.enqueue(new DownloadManager.Request(Uri.parse(_url)));
		
		BroadcastReceiver _downloadCompleteReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				
				// This existence check runs before the download id is compared, so any
				// download-complete broadcast that arrives once the cache file is present reports
				// that path and unregisters this receiver. That includes a broadcast for another
				// download of the same url.
				if(new File(downloadedFileAbsPath).exists()){
					_callback.result(downloadedFileAbsPath);
					mainActivity.unregisterReceiver(this);
					return;
				}
				
				//only handle the completion of our own download
				if(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L) != _downloadId || !DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())){
					return;
				}
				
				DownloadManager.Query _query = new DownloadManager.Query();
				_query.setFilterById(_downloadId);
				Cursor _cursor = _downloadManager.query(_query);
				if(_cursor.moveToFirst()){
					if(_cursor.getInt(_cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL){
						String _localUri = _cursor.getString(_cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						
						//copy the downloaded file to the cache file path
						FileOutputStream _outputStream = null;
						InputStream _inputStream = null;
						try{
							_inputStream = mainActivity.getContentResolver().openInputStream(Uri.parse(_localUri));
							_outputStream = new FileOutputStream(new File(downloadedFileAbsPath));
							// The file is copied in 2048-byte chunks. Only _read bytes are written
							// each time, because the last read usually fills the buffer only
							// partly.
							byte[] _buffer = new byte[2048];
							for(int _read = _inputStream.read(_buffer); _read != -1; _read = _inputStream.read(_buffer)){
								_outputStream.write(_buffer, 0, _read);
							}
							_outputStream.close();
							_inputStream.close();
							// The callback runs only after both streams are closed, so the
							// reported file is complete.
							_callback.result(downloadedFileAbsPath);
						}catch(Throwable e){
							e.printStackTrace();
							try{
								_inputStream.close();
							}catch(Throwable e1){
								e1.printStackTrace();
							}
							try{
								_outputStream.close();
							}catch(Throwable e1){
								e1.printStackTrace();
							}
							new File(downloadedFileAbsPath).delete();
							_callback.result(null);
						}
					}else{
						_callback.result(null);
					}
				}
				_cursor.close();
				// The receiver is unregistered after the first broadcast for its own download,
				// whether the copy succeeded or failed.
				mainActivity.unregisterReceiver(this);
			}
		};
		this.mainActivity.registerReceiver(_downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	/**
	 * Called by a page once it has put new views on screen: they take the branding colour.
	 */
	public void onPageContentUpdated() {
		this.mainActivity.applyBrandingColorToActivity();
	}


	/**
	 * Performs the necessary clean up of the controller and its sub controllers.
	 */
	public void kill(boolean _clear_session_data){
		
		// Teardown order matters. Without clearing, app state is saved before the webservice
		// sub-controller is killed, because saveAppState writes only while the ws API bridge is
		// non-null.
		this.chatSubController.kill(_clear_session_data);
		
		//kill the generic background task executor
		this.controllerBackgroundTasksExecutor.kill();
				
		//save app state now unless the session data is being cleared
		if(!_clear_session_data){
			this.saveAppState();
		}
		
		this.newContentCounterViewsController.kill(_clear_session_data);
		
		this.schoolInfoController.kill(_clear_session_data);
		this.permanentlyCachedImagesSubController.kill(_clear_session_data);
				
		if(_clear_session_data){
			// This runs before the main view and the webservice sub-controller are killed below.
			this.mainActivity.getService().manageUserLogoutBeforeKillingWebserviceAPIBridge();
		}
		
		//main view kill
		this.mainView.kill(_clear_session_data);
		
		this.webserviceAPISubController.kill(_clear_session_data);
		
		if(_clear_session_data){
			// When clearing, state is saved after the webservice sub-controller is killed.
			// saveAppState writes nothing if the bridge is null by then.
			this.saveAppState();
			// Cookies are cleared only when session data is cleared and the keep-cookies setting
			// is off.
			if(!this.getSettingsManager().isKeepCookies()) {
				AndroidUtils.clearWebkitCookies(mainActivity);
			}
		}
		
	}/* end of kill(...) */
	
	
	@Override
	protected void finalize() throws Throwable {
		OLLLogsManager.finalizeCalled(OLLController.class);
		super.finalize();
	}
	
	
	
	/*
	 * ###########################################################################################
	 * ### Actions / Model Requests / callbacks
	 * ###########################################################################################
	*/

	
	
	/**
	 * Handles the Back button pressed even and transfer it to the main view
	 */
	public void onBackPressed(Runnable _runIfNotIntercepted){
		
		// The context is captured before the back event is dispatched, because closing a page
		// changes the top page. The event is recorded whether or not a page intercepted the back
		// press.
		IAnalyticsAppScreen _currentLog = this.getCurrentAnalyticsContext();
		
		//let the user rating dialog handle the back event if no page intercepted it
		mainView.onBackPressed(new Runnable() {
			@Override
			public void run() {
				// The rating dialog controller sees the back event only when no page intercepted
				// it. It gets the caller's fallback runnable to run if it does not intercept
				// either.
				userRatingDialogController.showOnInterceptBackEvent(_runIfNotIntercepted);
			}
		});
		

		recordNewAppEvent(this.mainActivity, _currentLog, OLLAAppAction.BACK_CLOSE_BUTTON, null);
	}
	
	
	
	
	/**
	 * Saves into shared preferences the small amount of data required to restore the app state on next launch
	 */
	void saveAppState(){

		//only save while the webservice API bridge is still available
		if(this.webserviceAPISubController.getWsAPIBridge() != null){
			
			// This is the same preferences file and key the constructor reads, so the email
			// survives relaunch and logout.
			SharedPreferences.Editor _activityPrefEditor = this.mainActivity.getSharedPreferences("OHLALACachedData", Context.MODE_PRIVATE).edit();
			
			//saving user email for offline display in login page
			try{
				_activityPrefEditor.putString(INTERNAL_PREF_KEY_CACHED_USER_EMAIL_ADDRESS, this.cachedUserEmailAddress);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// commit() writes synchronously, so the value is stored before kill continues.
			_activityPrefEditor.commit();
		}
		
	}
	
	
	/*
	 * ###########################################################################################
	 * ### Other
	 * ###########################################################################################
	*/
	
	
	/**
	 * Opens the choice dialog between Gallery and Camera
	 */
	public void selectPictureFromCameraOrGalery(final int _pictureType){
		this.selectPictureFromCameraOrGalery(_pictureType, false);
	}
	
	
	/**
	 * Opens the choice dialog between Gallery and Camera
	 */
	public void selectPictureFromCameraOrGalery(final int _pictureType, final boolean _promptForCropping){

		//dialog choice choose picture from library/disk
		AndroidUtils.MultiChoiceDialogChoice _choosePictureFromDiskChoice = new AndroidUtils.MultiChoiceDialogChoice(R.string.photo_library, OLLAAppAction.DIALOG_SELECT_PICTURE_LIBRARY, new Runnable() {
			@Override
			public void run() {
				//sends picture from user disk to main activity
				mainActivity.choosePictureFromDisk(_pictureType, _promptForCropping);
			}
		});

		//dialog choice take picture from camera
		AndroidUtils.MultiChoiceDialogChoice _takePictureFromCameraChoice = new AndroidUtils.MultiChoiceDialogChoice(R.string.use_camera, OLLAAppAction.DIALOG_SELECT_PICTURE_CAMERA, new Runnable() {
			@Override
			public void run() {

				//check camera permission before taking the picture
				mainActivity.getPermissionsManager().runActionWithPermission(5, true, new Runnable() {
					@Override
					public void run() {
						// The picture is taken only when the permissions manager runs this
						// runnable.
						mainActivity.takePicture(_pictureType, _promptForCropping);
					}
				});
			}
		});
		
		// some devices cannot take pictures
		if (this.mainActivity.canTakePicture()) {
			AndroidUtils.showMultiChoiceDialog(this.mainActivity, R.string.add_photo, _choosePictureFromDiskChoice, _takePictureFromCameraChoice);
		}
		else {
			AndroidUtils.showMultiChoiceDialog(this.mainActivity, R.string.add_photo, _choosePictureFromDiskChoice);
		}
	}
	

	
	
	
	/**
	 * Loads an image from the provided url in background, and calls the {@link Target} callback from the background thread with the result.
	 * @param _imageURL the url of the picture to load
	 * @param _imageLoadTarget Target that receives the loaded image
	 */
	public void loadImageFromURL(final String _imageURL, final Target _imageLoadTarget){
		
		// A null or empty url returns without calling either Target method.
		if(Utils.isStringNullOrEmpty(_imageURL)){
			return;
		}
		
		this.runTaskInBackground(new Runnable() {
			@Override
			public void run() {
				Bitmap _imageBitmap = null;
				try {
					// Picasso's get() blocks and may not be called on the main thread, hence the
					// background executor. Any exception ends in onBitmapFailed.
					_imageBitmap = AndroidImageLoaderUtils.ensureRequestDoesntExceedMaxTextureSizeLimit(
											Picasso.with(mainActivity)
												.load(_imageURL)
												)
										.get();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
				if(_imageBitmap == null){
					_imageLoadTarget.onBitmapFailed(null);
				}else{
					_imageLoadTarget.onBitmapLoaded(_imageBitmap, null);
				}
			}
		});
	}
	
	
	
	/*
	 * Progress bar(s) / wait dialog(s)
	 */
	
	/**
	 * Displays progress bar for the task
	 * 
	 * @param _taskID the task id
	 * @param _progress the progress of the task
	 */
	void updateUploadTaskProgress(int _taskID, int _progress){
		this.mainView.getProgressBarManager().updateTaskProgress(_taskID, _progress);		
	}

	/**
	 * Ends the progress bar for the task
	 * 
	 * @param _taskID
	 */
	void endUploadTaskProgress(int _taskID){
		this.mainView.getProgressBarManager().endTaskProgress(_taskID);		
	}
	
	/**
	 * Returns if the user is to be blocked from choosing another action while waiting for the feedback of the webservice regarding the previous action.
	 * @return
	 */
	public boolean hasUploadTaskProgress(){
		return this.mainView.getProgressBarManager().hasUploadTaskProgress();
	}
	
	
	/*
	 * ###########################################################################################
	 * ### Actions / Model Requests / callbacks
	 * ###########################################################################################
	*/
	
	
	void actionShareText(String message){
		try{
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, message);
			mainActivity.startActivity(sendIntent);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	
	
	
	/**
	 * 
	 * @return the security page of the school, null if the school has no security service
	 */
	public AbstractPage createSecurityPage(){
		CampusService securityService = this.getModel().getSchoolInfo().getSchoolSecurityServiceV2();
		return securityService == null ? null : new CampusSecurityV2SubPage(this.mainView, securityService);
	}
	
	
	public void actionInviteFriend(OLLAUIActionListenerCallback callback){
		
		School _school = this.getModel().getSchoolInfo().getSchool();
		
		if(_school == null) {
			return;
		}
				
		this.actionShareText(this.getMainActivity().getString(R.string.invite_friends_message_content_x_y, _school.short_name, _school.promo_site_url));
		callback.onUIActionCompleted();
	}
	

	/**
	 * Opens the given URL with the system default app.
	 * @param _url
	 */
	public void openUrlWithSystemDefault(String _url){
		this.getMainActivity().startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(_url)));
	}
	
	
	/**
	 * Open PDF file from given path.
	 * @param _filePath
	 */
	public void openPDFFileWithSystemDefault(String _filePath){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(_filePath)), "application/pdf");
		getMainActivity().startActivity(intent);
	}
	
	
	/**
	 * Opens the given Youtube url
	 * @param url
	 */
	public void startYoutubeVideo(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		mainActivity.startActivity(intent);
	}
	
	
	
	/**
	 * Opens the given url with the system browser, adding the http scheme if missing.
	 * @param url
	 */
	public void startWebBrowser(String url) {

		try{
			if(!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}

			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mainActivity.startActivity(browserIntent);
		}catch(Throwable e){
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Creates a share intent
	 * @param text
	 */
	public void startShareIntent(String text) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		sendIntent.setType("text/plain");
		mainActivity.startActivity(sendIntent);
	}
	
	
	
	/**
	 * Switches the used school
	 * 
	 * @param newUsedSchoolId the school id to switch to
	 */
	public void actionChangeUsedSchoolId(int newUsedSchoolId){
		
		this.getSessionManager().setUsedSchoolId(newUsedSchoolId);
	}
	
	
	
	
	/**
	 * Sends an email to a particular email address
	 * @param email
	 */
	public void startMail(String email){
		startMail(mainActivity, email, null, null);
	}
	
	
	/**
	 * Sends an email to a particular email address
	 */
	private static void startMail(Activity activity, String email, String subject, String body) {
		try {
	    	Intent emailIntent = new Intent(Intent.ACTION_SEND);
        	emailIntent.setType("message/rfc822");
        	// The recipient, a null subject and a null or empty body are handled separately. The
        	// subject is then omitted and the body sent as "". Any failure, including no mail app,
        	// shows a dialog.
        	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL ,	new String[]{email});
        	if (subject != null) {
            	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT ,	subject);
        	}
        	if (Utils.isStringNullOrEmpty(body)) {
            	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT , "");
        	}
        	else {
        		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT , body);
        	}
        	activity.startActivity(emailIntent);
		}catch(Throwable e){
			AndroidUtils.showMessageDialog(activity, R.string.could_not_find_and_start_email_app);
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates a chooser for an Intent with ACTION_SEND sharing the given file
	 * @param type the mime type of the file
	 * @param file
	 */
	public void startShareIntent(String type, File file) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType(type);
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		this.mainActivity.startActivity(Intent.createChooser(shareIntent, this.mainActivity.getText(R.string.share_via)));
	}
	
	
    /**
	 * Starts a phone call activity
	 * @param phone
	 */
	public void startCall(final String phone){
		
		this.mainActivity.getPermissionsManager().runActionWithPermission(3, true, new Runnable() {
			@Override
			public void run() {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
		        callIntent.setData(Uri.parse("tel:"+phone));
		        mainActivity.startActivity(callIntent);
			}
		});
	}
	
	
	public void startDirectionsIntent(final double latitude, final double longitude){
		
		//Handles the confirmation of the directions dialog
		Runnable directions_adapter_click_listener = new Runnable() {
			
			@Override
			public void run() {
				try {
					
					//Open the maps application to show the directions to the destination location.
					Intent _intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude + "&location=test"));
					mainActivity.startActivity(_intent);
					
				} catch (Throwable e) {
					e.printStackTrace();
					AndroidUtils.showShortToastMessage(mainActivity, R.string.could_not_start_directions);
				}
			}
		};
		
		// Directions open only after the user confirms the dialog.
		AndroidUtils.showYesNoDialogWithResId(mainActivity,  -1, R.string.start_external_directions_confirmation_message, R.string.ok, R.string.cancel, directions_adapter_click_listener);		
	}


	/**
	 * Runs a task that might be long in background but displays a progress dialog while it executes
	 * 
	 * @param _titleTextId
	 * @param _messageTextId
	 * @param _taskRunnable
	 * @see #runTaskInBackgroundWithWaitDialogRun(int, int, Runnable)
	 */
	public void runTaskInBackgroundWithWaitDialog(final int _titleTextId, final int _messageTextId, final Runnable _taskRunnable){

		// ProgressDialog.show must run on the UI thread, so the call is posted there; this method
		// can be called from any thread.
		this.mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				runTaskInBackgroundWithWaitDialogRun(_titleTextId, _messageTextId, _taskRunnable);
			}
		});
	}

	
	private void runTaskInBackgroundWithWaitDialogRun(int _titleTextId, int _messageTextId, final Runnable _taskRunnable){

		// -1 means no text; an empty string is used instead of a resource lookup.
		String title = (_titleTextId == -1) ? "" : this.mainActivity.getString(_titleTextId);
		String message = (_messageTextId == -1) ? "" : this.mainActivity.getString(_messageTextId);
		
		// The dialog is indeterminate and not cancelable, so the user cannot close it; only the
		// task's completion dismisses it.
		final ProgressDialog progressDialog = ProgressDialog.show(this.mainActivity, title, message, true, false);
		
		
		this.runTaskInBackground(new Runnable() {
			@Override
			public void run() {
				//run actual runnable
				try{
					// Task exceptions are caught so the dismissal below always runs.
					_taskRunnable.run();
				}catch(Throwable e){
					e.printStackTrace();
				}
				
				//close the progressDialog
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				});
			}
		});
	}
	
	
	
	
	
	/**
	 * Runs a task in the background using the generic background tasks executor
	 * 
	 * @param runnable
	 */
	public void runTaskInBackground(final Runnable runnable) {
		
 		// All background work shares this one executor, which kill() shuts down.
 		this.controllerBackgroundTasksExecutor.postRunnable(runnable);
 		
	}

	


	/**
	 * Handles the data of an intent received by the activity, depending on its type.
	 */
	public void processIntentData(int _type, @NonNull Bundle _bundle){
		
		// Type 0 is a received notification and type 1 a click. Other types are ignored, and
		// exceptions are logged per type so none reach the activity.
		switch(_type){
		
		case 0:
			//raw push notification received
			try{
				this.processIntentDataRawNotification(_bundle);
			}catch(Throwable e){
				e.printStackTrace();
			}
			break;
			
		case 1:
			//user clicked on a notification
			try{
				this.processIntentDataClickNotificationMessage(_bundle);
			}catch(Throwable e){
				e.printStackTrace();
			}
			break;
			
		default:
		    break;
		}
		
	}
	
	
	
	/**
	 * Record an app event for analytics
	 * 
	 * @param context the context in which the event was triggered
	 * @param _usedCurrentContext the analytics context of the event, taken from the context when null
	 * @param _app_action the action that generate the event
	 * @param _scrolled_log the current analytics screen, taken from the controller when null
	 * @param _objectID the object ID when relevant ; can be null
	 * @param _extra_params
	 */
	public void recordNewAppEvent(Context context, @Nullable IAnalyticsAppScreen _usedCurrentContext, @NonNull IAnalyticsAppAction _app_action,
									@Nullable IAnalyticsAppScreen _scrolled_log, @Nullable Integer _objectID, @Nullable Map<String, String> _extra_params){

		// When no context is given it is resolved from the Context through getController, which
		// only recognises MainActivity or a direct wrapper of it.
		if(_usedCurrentContext == null){
			// if analytics current context is not given, let's try to get it from the context.
			_usedCurrentContext = getCurrentAnalyticsContext(context);
		}
		
		// The scrolled screen defaults to the controller's current context at recording time.
		_scrolled_log = (_scrolled_log == null ? this.getCurrentAnalyticsContext() : _scrolled_log);
		
		if(_usedCurrentContext == null){
			// With no usable context the event is dropped and only a stack trace is printed.
			new RuntimeException("Analytics usedCurrentContext null !").printStackTrace();
		}else{
			this.mainActivity.getService().getAnalyticsManager().recordNewAppEvent(new AnalyticsEvent(_usedCurrentContext, _app_action, _scrolled_log, _objectID, _extra_params));
		}
		
	}

	
} /* end of class OLLController */
