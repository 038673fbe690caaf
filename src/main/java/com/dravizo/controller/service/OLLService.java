/*
 * Runs as the long-lived Android service that owns the web-service bridge, the feature managers,
 * the model and the link to the current MainActivity. onCreate first wires the bridge callbacks
 * into the session manager. It then constructs the managers, calls their onCreate, builds the
 * model and finally runs the post-model hooks, and those later calls rely on that order.
 * onStartCommand handles raw push messages: the extras go to the current activity, and a
 * notification is posted when the app is not in front. It also handles notification clicks, which
 * cancel the notification and route its extras to MainActivity.
 */
package com.dravizo.controller.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.OLLAppConstants;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.controller.AbstractMainService;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.OLLModel;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.SLMAPIBridgeProperties;
import com.dravizo.studentlifemobileapi.SLMAPICallBack;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.queue.RunnableQueue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@SuppressLint("Registered")
public class OLLService extends AbstractMainService<MainActivity> {

	/**
	 * Passed to MainActivity.processIntentExtra so it can tell extras that came straight from a
	 * push from extras that came from a notification click.
	 */
	public static final int INTENT_TYPE_FROM_RAW_PUSH_NOTIFICATION = 0; //intent is exactly the one received by the GCM service
	public static final int INTENT_TYPE_FROM_CLICK_PUSH_NOTIFICATION_MESSAGE = 1; //intent was built when the user clicks on a notification with a message
	
	/**
	 * Only intents with this action are handled as incoming pushes in onStartCommandRun.
	 */
	public static final String INTENT_NAME_C2DM = "com.google.android.c2dm.intent.RECEIVE";
	/**
	 * Extra keys shared with OLLNotificationsManager, which reads them from push bundles and
	 * writes them into click intents.
	 */
	public static final String INTENT_EXTRA_MESSAGE = "oll_intent_message";
	public static final String INTENT_EXTRA_NAME_EXTRA_DATA = "oll_intent_extra_data";

	
	public static final String INTENT_NAME_CLICK_ON_NOTIFICATION = "com.dravizo.click_on_notification";
	public static final String INTENT_EXTRA_NOTIFICATION_TAG = "oll_notification_tag";
	public static final String INTENT_EXTRA_NOTIFICATION_ID = "oll_notification_id";

	
	/**
	 * Returned by onBind so that clients bound in the same process can call the service instance
	 * directly.
	 */
	public class OLLServiceBinder extends Binder {
		public OLLService getServiceInstance() {
            return OLLService.this;
        }
    }

	
    @Override
    public IBinder onBind(Intent intent) {
        return new OLLServiceBinder();
    }
    
    


	private PushNotificationsRegistrationManager pushNotificationsManager;

	/**
	 * Set through setCurrentActivity and null while no activity is attached; push handling reads
	 * it to choose between posting a notification and handing extras to the activity.
	 */
	private MainActivity currentActivity;

	SessionManager sessionManager;
	private AnalyticsManager analyticsManager;
	OLLModel model;
	SettingsManager settingsManager;
	SLMAPIBridge wsAPIBridge;
	RunnableQueue serviceQueue;
	private ReminderManager reminderManager;
	private StudyTimerManager studyTimerManager;
	private MapManager mapManager;
	private AcademicAccountManager academicAccountManager;
	ScheduleManager scheduleManager;
	ScheduleSyncManager scheduleSyncManager;
	

	
	@Override
	public void onCreate() {
		super.onCreate();
		
		//create push notifications manager
		this.pushNotificationsManager = new PushNotificationsRegistrationManager(this);
		
		
		// The override reads settingsManager each time it is asked, and that field is only
		// assigned further down, so the bridge must not query it before onCreate gets there.
		SLMAPIBridgeProperties wsProperties = new SLMAPIBridgeProperties(OLLAppConstants.getWSAPIKey(this), AndroidUtils.getAppVersionCodeFromContext(this, Integer.MAX_VALUE), OLLAppConstants.getWSURL(this)) {
			@Override
			public boolean isIntegrationDevEnv() {
				return OLLService.this.settingsManager.isIntegrationDevEnv();
			}
		};
		SLMAPICallBack wsCallBack = new SLMAPICallBack() {
			
			@Override
			public void userVerifyErrorOccurred() { //notifies connection manager
				OLLService.this.sessionManager.userVerifyErrorOccurred();
			}
			
			@Override
			public void networkErrorOccurred() { //notifies connection manager
				OLLService.this.sessionManager.networkErrorOccurred();
			}
			
			@Override
			public void connectionStateChanged(byte newState, User currentUser, boolean userLoggedOut) {
			
				// On state 2 the supplied user, if any, is stored and push registration is
				// attempted again.
				if(newState == 2) { //connected
					if(currentUser != null) {
						OLLService.this.sessionManager.setCurrentUser(currentUser);
					}
					
					//attempt to register to GCM if necessary
					OLLService.this.pushNotificationsManager.attemptRegisterIfNecessary();
				}
				
				// On logout the cleanup is wrapped in a runnable and handed to the session manager
				// along with the new state instead of running here; otherwise null is passed.
				Runnable onStateChangedRunnable = null;
				if(userLoggedOut) {
					onStateChangedRunnable = new Runnable() {
						
						@Override
						public void run() {
							// Resets the session, academic account, schedules and model, then
							// clears every tracked notification so none belonging to the
							// logged-out user stay on screen.
							OLLService.this.sessionManager.onUserLogout();
							OLLService.this.academicAccountManager.onUserLogout();
							
							// schedule managers
							OLLService.this.scheduleManager.onUserLogout();
							OLLService.this.scheduleSyncManager.onUserLogout();
							
							//notify model
							OLLService.this.model.onUserLogout();
							
							//dismiss all notifications
							OLLNotificationsManager.hideNotificationAllNotifications(OLLService.this);
							
								
						}
					};
				}
				
				OLLService.this.sessionManager.setConnectionState(newState, onStateChangedRunnable);
			
			}
			
			@Override
			public void connectionErrorOccurred(int errorCode, Object errorObject) {
				
				
				OLLService.this.sessionManager.connectionErrorOccurred(errorCode, errorObject);
				
			}
		};
		this.wsAPIBridge = new SLMAPIBridge(wsProperties, wsCallBack);
		
		
		
		this.serviceQueue = new RunnableQueue("OLLService - queue");
		
		
		
		
		this.sessionManager = new SessionManager(this);
		this.analyticsManager = new AnalyticsManager(this);
		this.settingsManager = new SettingsManager(this);
		this.reminderManager = new ReminderManager(this);
		this.studyTimerManager = new StudyTimerManager(this);
		this.mapManager = new MapManager(this);
		this.academicAccountManager = new AcademicAccountManager(this);
		this.scheduleManager = new ScheduleManager(this);
		this.scheduleSyncManager = new ScheduleSyncManager(this);
		


	
		
		
		// All managers are constructed before any onCreate runs, so an onCreate can reach managers
		// later in the list through the getters, but getModel still returns null until the model
		// is built below.
		this.sessionManager.onCreate();
		this.analyticsManager.onCreate();
		this.pushNotificationsManager.onCreate();
		this.settingsManager.onCreate();
		this.reminderManager.onCreate();
		this.studyTimerManager.onCreate();
		this.mapManager.onCreate();
		this.scheduleManager.onCreate();
		this.scheduleSyncManager.onCreate();
		
		

		// Built only after every manager's onCreate, and the post-model hooks below run only once
		// it exists.
		this.model = new OLLModel(this);

		
		//manager calls that depend on the creation of the model
		this.analyticsManager.onPostModelCreate();
		this.academicAccountManager.onPostModelCreate();
		
		
		
	}


	@Override
	public void onDestroy() {
		//call manager onDestroy
		this.reminderManager.onDestroy();
		this.studyTimerManager.onDestroy();
		this.scheduleManager.onDestroy();
		
		super.onDestroy();
	}


	public String getGCMRegistrationId() {
		return this.pushNotificationsManager.getGCMRegistrationId();
	}
	

	
	


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		// Any failure while handling the intent is printed and never escapes onStartCommand.
		try {
			onStartCommandRun(intent);
		}catch(Throwable t) {
			t.printStackTrace();
		}
		
		// We want this service to continue running until it is explicitly
        // stopped, so return sticky.
		return START_STICKY;
     }
	
	
	/**
	 * A null intent, which a sticky restart can deliver, and a user id of -1 both make this a
	 * no-op, and so does an intent without extras.
	 */
	private void onStartCommandRun(@Nullable Intent intent) throws JSONException {
 		if( intent != null && this.sessionManager.getUserId() != -1 ) {

			Bundle extras = intent.getExtras();
			if(extras != null) {
				
				PushNotification pushNotification = new PushNotification(extras);
				
 				
				if(INTENT_NAME_C2DM.equals( intent.getAction() )){
					String messageText = extras.getString( INTENT_EXTRA_MESSAGE );
					String notificationExtraData = extras.getString( INTENT_EXTRA_NAME_EXTRA_DATA );

					
					String notificationTag = pushNotification.getNotificationTag();
					Integer notificationId = pushNotification.getNotificationId();
					
					//should only show notification if 1. There is no current activity or 2. There is a current activity but is not in the front
					
					if(this.currentActivity != null) {
						// The activity receives every raw push that has extras, even when a
						// notification is also posted below.
						this.currentActivity.processIntentExtra(INTENT_TYPE_FROM_RAW_PUSH_NOTIFICATION, extras);
					}
					
					//if there is no user logged in - don't show any notification
					if(getSessionManager().getUserId() != 0 &&
							(this.currentActivity == null || !this.currentActivity.isFrontActivity())){ 
						
						// A notification needs message text, extra data, an id and display
						// settings that allow it; a push without the extra-data key is never
						// shown.
						if(messageText != null && notificationExtraData != null && isPushNotificationDisplayEnabled(extras) && notificationId != null){
							OLLNotificationsManager.showNotification(this, this.settingsManager, notificationTag, notificationId, OLLAppConstants.getAppName(this), messageText, notificationExtraData);
						}

					}
				} else if(INTENT_NAME_CLICK_ON_NOTIFICATION.equals( intent.getAction() )){
					String notificationTag = extras.getString( INTENT_EXTRA_NOTIFICATION_TAG );
					// Read with getInt, so an absent key gives 0 and id 0 is the one cancelled.
					int notificationId = extras.getInt( INTENT_EXTRA_NOTIFICATION_ID );
					String notificationExtraData = extras.getString( INTENT_EXTRA_NAME_EXTRA_DATA );

					// The clicked notification is cancelled and removed from the tracking map
					// before any routing happens.
					OLLNotificationsManager.hideNotification(this, notificationTag, notificationId);


					if(this.currentActivity != null && this.currentActivity.isFrontActivity()) {
						//if there is a current activity, we let it process the extras
						this.currentActivity.processIntentExtra(INTENT_TYPE_FROM_CLICK_PUSH_NOTIFICATION_MESSAGE, extras);
					}else {
						//try to start the main activity
						Intent activityIntent = new Intent(this, MainActivity.class);
						activityIntent.putExtra(INTENT_EXTRA_NOTIFICATION_TAG, notificationTag);
						activityIntent.putExtra(INTENT_EXTRA_NOTIFICATION_ID, notificationId);
						activityIntent.putExtra(INTENT_EXTRA_NAME_EXTRA_DATA, notificationExtraData);
						// The launcher action and category, with FLAG_ACTIVITY_NEW_TASK (required
						// when a service starts an activity), make this behave like opening the
						// app from the launcher.
						activityIntent.setAction(Intent.ACTION_MAIN);
						activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


						// A background activity is both started again and given the click extras
						// directly.
						if(this.currentActivity == null) {
							startActivity(activityIntent);						
						}else {
							startActivity(activityIntent);
							this.currentActivity.processIntentExtra(INTENT_TYPE_FROM_CLICK_PUSH_NOTIFICATION_MESSAGE, extras);
						}
					}
				}
			}
		}
	}



	
    public SessionManager getSessionManager() {
		return this.sessionManager;
	}
    
    public SettingsManager getSettingsManager() {
		return this.settingsManager;
	}

    
         
    /**
     * Store announcements whose extra_obj_id is 0 or 1 bypass every setting; otherwise the
     * app-wide switch must be on. Campus-wall types then follow the campus-feed setting,
     * social-group types the classes-feed setting, and chat and store announcements their own
     * settings. Any other type, or a parsing failure, yields true.
     */
    public boolean isPushNotificationDisplayEnabled(@NonNull Bundle extras) {
    	try {
	    	PushNotification pushNotification = new PushNotification(extras);
	    	
	    	if(pushNotification.type == PushNotification.PUSH_NOTIFICATION_TYPE_STORE_ANNOUNCEMENT && pushNotification.extra_obj_id != null && ( pushNotification.extra_obj_id == 0 || pushNotification.extra_obj_id == 1) ) {
	    		//these announcements are displayed regardless of the notification settings
	    		return true;
	    	}
	    	
	    	if(!this.settingsManager.isAppWideNotifications()) {
	    		return false;
	    	}
	    	
	    	
	    	if(pushNotification.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT ||
	    			pushNotification.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_LIKE ||
	    			pushNotification.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD ||
	    			pushNotification.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD_LIKE ) {
	    		return this.settingsManager.isCampusFeedNotifications();
	    	}
	    	if(pushNotification.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT ||
	    			pushNotification.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_LIKE ||
	    			pushNotification.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD ||
	    			pushNotification.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD_LIKE ) {
	    		return this.settingsManager.isClassesFeedNotifications();
	    	}else if(pushNotification.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CHAT_MESSAGE) {
	    		return this.settingsManager.isChatNotifications();
	    	}else if(pushNotification.type == PushNotification.PUSH_NOTIFICATION_TYPE_STORE_ANNOUNCEMENT) {
	    		return this.settingsManager.isAnnoucementsNotifications();
	    	}
    	}catch(Throwable t) {
    		t.printStackTrace();
    	}
		return true;
	}

	@Override
	public MainActivity getCurrentActivity() {
		return this.currentActivity;
	}

	/**
	 * The swap happens under the service lock. A non-null replacement then finishes the previous
	 * activity outside the lock, while passing null only detaches it; each new activity triggers a
	 * full schedule sync and an analytics start.
	 */
	public void setCurrentActivity(MainActivity currentActivity) {
		MainActivity previousActivity;
    	synchronized (this) {
    		previousActivity = this.currentActivity;
    		this.currentActivity = currentActivity;
		}
		
		if(currentActivity != null && previousActivity != null) {
			previousActivity.finish();
		}

		if(this.currentActivity != null) { //a new activity has been specified
			
			this.scheduleSyncManager.startFullSync();
			
			this.analyticsManager.onActivityStart();
		}
	}

	public int getCurrentAppUserId() {
		return this.sessionManager.getUserId();
	}
	
	
	public SLMAPIBridge getWsAPIBridge(){
		return this.wsAPIBridge;
	}


	public ReminderManager getReminderManager() {
		return this.reminderManager;
	}
	
	public StudyTimerManager getStudyTimerManager() {
		return this.studyTimerManager;
	}

	public MapManager getMapManager() {
		return this.mapManager;
	}

	public AnalyticsManager getAnalyticsManager() {
		return this.analyticsManager;
	}
	
	public OLLModel getModel() {
		return this.model;
	}
	
	public AcademicAccountManager getAcademicAccountManager() {
		return this.academicAccountManager;
	}
	
	public ScheduleManager getScheduleManager() {
		return this.scheduleManager;
	}

	
	/**
	 * Fetches all social groups of the given type, page by page.
	 * @param type
	 * @param callback receives the full list, or null if a request failed
	 */
	public void getUserSocialGroups(Integer type, final Callback<List<SocialGroup>> callback) {
	
		// The list and the one-element index array are captured by the callback and carry state
		// across pages, because the callback reissues itself for each following page.
		final List<SocialGroup> allSocialGroups = new ArrayList<SocialGroup>();
		final int[] nextStartIndexHolder = new int[]{1};
		this.wsAPIBridge.getSocialGroups(1, SOCIAL_GROUP_BULK_COUNT, type, new GetRequestCallBack<ResourcesListResource<SocialGroup>>() {
			
			
			@Override
			public void requestResult(ResourcesListResource<SocialGroup> resource, int connectionError, String errorMessage) {
				// A failed page drops any groups already gathered and reports null.
				if(resource == null) { //something went wrong
					callback.result(null);
				}else {
					allSocialGroups.addAll(resource.resourcesList);
					
					//continue only if there was enough items in the result
					if(resource.resourcesList.size() < SOCIAL_GROUP_BULK_COUNT) {
						callback.result(allSocialGroups);
					}else {
						// Windows are 1 to 100, then 101 to 200, and so on. With 250 groups, pages
						// of 100, 100 and 50 arrive, and the short third page ends the loop with
						// all 250; with exactly 200, a third, empty page is needed to stop.
						nextStartIndexHolder[0] += SOCIAL_GROUP_BULK_COUNT;
						OLLService.this.wsAPIBridge.getSocialGroups(nextStartIndexHolder[0], nextStartIndexHolder[0] + SOCIAL_GROUP_BULK_COUNT - 1, type, this);
					}
				}
			}
		});
		
	}
	private static final int SOCIAL_GROUP_BULK_COUNT = 100; //when fetching social groups, will fetch in bulk of this size

	/**
	 * Blocks the calling thread until the request completes, then returns the course, or null when
	 * the callback never received one.
	 */
	public SchoolCourse getSchoolCoursesById(int schoolCourseId) {
		final SchoolCourse[] result = new SchoolCourse[] {null};
		GetRequestCallBack<SchoolCourse> callback = new GetRequestCallBack<SchoolCourse>() {
			@Override
			protected void requestResult(SchoolCourse schoolCourse) {
				result[0] = schoolCourse;
			}
		};
		
		this.wsAPIBridge.getSchoolCoursesById(schoolCourseId, callback);
		callback.waitForRequestCompletion();
		
		return result[0];
	}

	/**
	 * Resets the study timer, reminders, push registration and locally stored notification
	 * settings for the departing user.
	 */
	public void manageUserLogoutBeforeKillingWebserviceAPIBridge() {
		this.studyTimerManager.manageUserLogout();
		this.reminderManager.onUserLogout();
		this.pushNotificationsManager.onUserLogout();
		
		// reset local settings notifications settings
		this.settingsManager.onUserLogout();
		
	}
    


}
