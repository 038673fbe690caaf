package com.dravizo.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.OLLModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationInfo;
import com.dravizo.utils.Utils;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.attendance.RatingSubPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.campusguide.EmergencyNotificationSubPage;
import com.dravizo.view.page.campusguide.OnboardingPreTourSubPage;
import com.dravizo.view.page.login.AppPretourSubPage;
import com.dravizo.view.page.login.ForgotPasswordSubPage;
import com.dravizo.view.page.login.LoginSubPage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;
import com.dravizo.view.page.userprofile.settings.ChangePasswordSubPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Builds the main activity UI, registers model, activity and session listeners, and restores the
 * saved page stack; kill() undoes the registrations.
 */
public class MainView {
	
	/**
	 * Milliseconds before a banner hides itself.
	 */
	private static final long ERROR_BANNER_SHOW_DURATION = 5000;
	/**
	 * Shared by all banners; only changed on the UI thread. A hide request only applies if no
	 * newer banner has appeared since.
	 */
	private static long bannerCount = 0;
	
	
	public static final String LOGIN_UI_KEY = "loginSubpage";
	
	/**
	 * SharedPreferences key for the serialized open pages, written by saveUIState and removed by
	 * kill(true).
	 */
	private static final String OPENED_PAGES = "openedPages";
	
	
	private final OLLController controller;
	private final MainViewProgressBarManager progressBarManager;
	
	
	@NonNull
	final MainViewPagesContainer pagesContainer;
	
	//The horizontal and vertical tabs views
	private final MainViewBottomTabsManager bottomTabsH;
	private final MainViewBottomTabsManager bottomTabsV;
	
	//The different model and session listeners for this main view
	private final OLLModelAdapter modelListener;
	private final OLLActivityListener activityListener;
	private final OLLSessionManagerAdapter sessionManagerListener;
	
	
	/**
	 * Constructor
	 * Will restore the main view UI state
	 * @param _controller
	 */
	public MainView(OLLController _controller){
		
		this.controller = _controller;
		
		//Create the progress bar manager
		this.progressBarManager = new MainViewProgressBarManager(_controller.getMainActivity());
		
		
		//Set the view for the main view container
		this.controller.getMainActivity().setContentView(R.layout.main_view);
		// setContentView replaces the activity content, so the progress bar has to be displayed
		// again after it.
		this.progressBarManager.startDisplay();//now that the view has been set, display the progress bar again
		
		//get the pages container
		MainViewPagesContainer container = (MainViewPagesContainer) this.controller.getMainActivity().findViewById(R.id.main_view_pages_container);
		// The assert only runs with assertions enabled; the layout must contain this container.
		assert container != null;
		this.pagesContainer = container;
		
		//Initialize the tabs views
		this.bottomTabsH = new MainViewBottomTabsManager(this, R.id.main_view_tabs_container_h);
		this.bottomTabsV = new MainViewBottomTabsManager(this, R.id.main_view_tabs_container_v);
		
		
		//Add listener to the pages container
		this.pagesContainer.setPageChangeListener(new MainViewPagesContainer.MainViewPagesContainerPageChangeListener() {
			
			@Override
			public void pageOpened() {
				// Every page change rewrites the saved stack so it matches what is shown.
				saveUIState();
			}
			
			@Override
			public void rootPageOpened(Class<? extends AbstractRootPage> pageClass) {
				//update the tabs states
				bottomTabsH.rootPageChanged(pageClass);
				bottomTabsV.rootPageChanged(pageClass);
				
				saveUIState();
			}
			
			@Override
			public void pageClosed(AbstractPage page) {
				//notify we've closed the page
				((OLLModel)controller.getModel()).notifyPageClosed(page);
				
				saveUIState();
			}
		});
		
		
		//Replace all default fonts with custom font
		Fonts.applyFontsToViewRec(this.controller.getMainActivity(), this.pagesContainer);
		
		
		
		/* ================================
		 * REGISTER LISTENERS
		 * =============================== */
		
		//register model listener
		this.modelListener = new OLLModelAdapter() {
			@Override
			public void emergencyAnnouncementAppeared() {
				showEmergencyNotificationPageIfNeeded();
			}
		};
		
		this.controller.getModel().addOLLModelListener(this.modelListener);
		
		
		//track the activity going to the foreground or the background
		this.activityListener = new OLLActivityAdapter() {
			@Override
			public void activityForegroundStatusChanged(boolean _newStatus) {
				AbstractPage topPage = pagesContainer.getTopPage();
				
				// Going to the background saves the page stack, so it can be restored if the
				// process is ended.
				if(_newStatus == true){
					OLLController.recordNewAppEvent(controller.getMainActivity(), OLLAAppContext.BACKGROUND, OLLAAppAction.ACTIVE_FROM_BACKGROUND, 3);
				}
				else{
					// topPage is null when no page is open; the event context is then null.
					OLLController.recordNewAppEvent(controller.getMainActivity(), topPage == null ? null : topPage.getAnalyticsCurrentContext(), OLLAAppAction.INACTIVE_TO_BACKGROUND, null);
					saveUIState();
				}
				
				
				// The top page is told it is displayed again each time the app returns to the
				// foreground.
				if(_newStatus == true && topPage != null){
					topPage.viewDisplayed();
					
					RatingSubPage.promptForForcedRatingIfNeeded(MainView.this);
				}
			}
		};
		this.controller.getMainActivity().addOLLActivityListener(this.activityListener);
		
		//update the tabs after the orientation changed
		this.pagesContainer.setOnOrientationChangeRunnable(new Runnable() {
			@Override
			public void run() {
				updateUIOrientation();
			}
		});
		//apply for the first time
		updateUIOrientation();
		
		//react to the session manager events
		this.sessionManagerListener = new OLLSessionManagerAdapter() {
			
			@Override
			public void connectionStateChanged() {
				//Prompt for temp password change if necessary
				ChangePasswordSubPage.promptForTempPasswordChangeIfNeeded(MainView.this);
			}
			
			@Override
			public void connectionErrorOccurred(final int _errorCode, final Object _errorObject) {
				
				showAppropriateConnectionErrorDialog(_errorCode, _errorObject);
				
				//make sure we are on a good page
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractPage topPage = getPagesContainer().getTopPage();
						
						// Unless the login page is on top, fall back to the campus guide, and add
						// the school search when no school is chosen (-1 means none).
						if(!(topPage instanceof LoginSubPage)){
							
							openPage(new CampusGuidePage(MainView.this));
							if(controller.getSessionManager().getUsedSchoolId() == -1){
								openPage(new AppPretourSubPage(MainView.this));
							}
						}
					}
				});
			}
			
			
			@Override
			public void userVerifyErrorOccurred() {
				//prompt the user on what he can do
				controller.actionPromptOnUserRegularActionVerifyError();
			}
			
			@Override
			public void networkErrorOccurred() {
				
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//only display if current activity is in foreground
						if(controller.getMainActivity().isFrontActivity()){
							AndroidUtils.showShortToastMessage(controller.getMainActivity(), R.string.error_no_internet);
						}
					}
				});
			}
		};
		this.controller.getSessionManager().addSessionManagerListener(this.sessionManagerListener);
		
		
		// Pages open in call order, so an emergency page lands above the restored stack.
		this.restoreUIStateRun();
		
		this.showEmergencyNotificationPageIfNeeded();
		
		ChangePasswordSubPage.promptForTempPasswordChangeIfNeeded(this);//can be called whether we have a user or not
		RatingSubPage.promptForForcedRatingIfNeeded(this);
	}
	
	
	
	/* ================================
	 * UI State Persistence 
	 * =============================== */
	
	private void restoreUIStateRun(){
		
		
		boolean schoolSelected = this.controller.getSessionManager().getUsedSchoolId() != -1;
		
		//if the user is not logged in and has not completed onboarding, display the onboarding page either for school search, or for school select
		if(this.controller.getSessionManager().getCurrentUser() == null && this.controller.getSettingsManager().getOnboardingChoice() == -1){
			this.openPage(new CampusGuidePage(this));
			if(schoolSelected){
				//if school is selected, continue onboarding with campus guide discover/select
				this.openPage(new OnboardingPreTourSubPage(this));
			}
			else{
				//if not, continue onboarding by searching for a school
				this.openPage(new AppPretourSubPage(this));
			}
		}
		else{
			
			// Saved pages are reopened in their stored order.
			List<AbstractPage> list = PageFactory.getPagesListFromString(this, this.controller.getViewStatePreferences().getString(OPENED_PAGES, null));
			for (AbstractPage page : list) {
				this.openPage(page);
			}
			
			// Without a selected school, school search is shown on top of the restored pages.
			if(!schoolSelected){
				//if there has never been a school selected, prompt to select one
				this.openPage(new AppPretourSubPage(this));
			}
		}
		
		
	}
	
	/**
	 * Saves the current UI state
	 */
	private void saveUIState(){
		
		//don't save if no root page -> we always want there to be something
		if(this.pagesContainer.getCurrentRootPage() == null){
			return;
		}
		
		//open pages preferences
		SharedPreferences.Editor pagesPrefs = this.controller.getViewStatePreferences().edit();
		
		//save opened pages
		List<AbstractPage> pagesList = this.pagesContainer.getPagesList();
		// The stored order is the reverse of getPagesList; restoreUIStateRun reopens in stored
		// order, so both sides must keep this inversion.
		List<AbstractPage> newList = new ArrayList<AbstractPage>(pagesList);
		Collections.reverse(newList);
		pagesPrefs.putString(OPENED_PAGES, PageFactory.pagesListToString(newList));
		
		// commit writes synchronously, so the state is on disk before this returns.
		pagesPrefs.commit();
		
	}
	
	
	
	/* ================================
	 * 
	 * Dialogs and banners management
	 * 
	 * =============================== */
	
	/**
	 * Show the appropriate dialog depending on the error
	 */
	private void showAppropriateConnectionErrorDialog(final int _errorCode, final Object _errorObject){
		final MainActivity _activity = controller.getMainActivity();
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showAppropriateConnectionErrorDialogRun(_errorCode, _errorObject, _activity);
			}
		});
		
	}
	
	/**
	 * Show the appropriate dialog depending on the error
	 * Should be run on the ui thread
	 */
	private void showAppropriateConnectionErrorDialogRun(int _errorCode, Object _errorObject, final MainActivity _activity){
		final String cachedEmail = controller.getCachedUserEmailAddress();
		
		//SCH special case
		
		IntegrationInfo sch = null;
		
		
		// Only codes 1, 4, 5 and 6 show anything; other codes show no dialog.
		switch(_errorCode){
		case 1:
			
			//if current integration info are sch
			AcademicAccountInfo authAcademicAccountInfo = controller.getAcademicAccountManager().getAuthAcademicAccountInfo();
			// With an academic account integration, offer to sign in again; otherwise offer
			// password recovery when an email is cached.
			sch =  authAcademicAccountInfo == null ? null : authAcademicAccountInfo.getIntegrationInfo();
			
			if(sch != null){
				AndroidUtils.showYesNoDialogWithResId(_activity,
						R.string.account_connection_expired,
						R.string.account_connection_expired_message_click_signin_to_sign_back_in,
						R.string.sign_in, R.string.cancel,
						new Runnable() {
					@Override
					public void run() {
						RegistrationSubPage.actionStartSignIn(MainView.this);
					}
				}
						
						);
			}
			
			//sch == null
			else{
				//if email is null or empty
				if(Utils.isStringNullOrEmpty(cachedEmail)){
					//display regular bad credentials error
					AndroidUtils.showMessageDialog(_activity, -1, R.string.error_bad_credentials);
				}
				else{
					//asking to recover the password for that email
					AndroidUtils.showYesNoDialogWithResId(_activity,R.string.invalid_email_or_password, R.string.error_bad_credentials_with_email, R.string.recover, R.string.no, new Runnable() {
						@Override
						public void run() {
							
							ForgotPasswordSubPage.actionRecoverPasswordForEmail(controller, null, cachedEmail);
						}
					});
				}
			}
			break;
			
			
		case 4:
			controller.actionPromptOnUserSignInVerifyError();
			break;
			
		case 5:
			Runnable contactSupportRunnable = new Runnable() {
				@Override
				public void run() {
					controller.startMail(OLLAppConstants.getSupportEmail(_activity));
				}
			};
			AndroidUtils.showYesNoDialogWithResId(controller.getMainActivity(), -1, R.string.cannot_connect_to_different_school, R.string.contact_support, R.string.ok, contactSupportRunnable);
			
			break;
			
		case 6:
			
			//parse the error object in case it is specific to a different version
			School school;
			if(_errorObject != null && _errorObject instanceof School){
				school = (School) _errorObject;
			}
			else{
				school = null;
			}
			
			//school has the correct data
			if(school != null && !Utils.isStringNullOrEmpty(school.app_url_android)){
				final School finalSchool = school;
				Runnable downloadRunnable = new Runnable() {
					@Override
					public void run() {
						// A failure to open the URL is only logged; the user sees nothing.
						try{
							controller.openUrlWithSystemDefault(finalSchool.app_url_android);
						}
						catch(Throwable t){
							
							t.printStackTrace();
						}
					}
				};
				AndroidUtils.showYesNoDialogWithResId(controller.getMainActivity(),
						-1, R.string.cannot_connect_to_white_labeled_school,
						R.string.download, R.string.ok, downloadRunnable);
			}
			else{
				//gets here in that case:
				//school has no correct data
				//or school is null
				
				contactSupportRunnable = new Runnable() {
					@Override
					public void run() {
						controller.startMail(OLLAppConstants.getSupportEmail(_activity));
					}
				};
				AndroidUtils.showYesNoDialogWithResId(controller.getMainActivity(), -1, R.string.cannot_connect_to_white_labeled_school, R.string.contact_support, R.string.ok, contactSupportRunnable);
			}
			
			// Shown in addition to the dialog above.
			if(OLLAppConstants.DEV_OPTIONS_ENABLED){
				String msg = school == null ? "" : school.name + " (" + school.id + ")";
				AndroidUtils.showMessageDialog(controller.getMainActivity(), "Dev option message: " + msg);
			}
			break;
		}
	}
	
	/**
	 * Displays the emergency notification page if needed
	 */
	private void showEmergencyNotificationPageIfNeeded(){
		// Also triggered from the model listener; openPage posts to the UI thread in any case.
		if(this.controller.getModel().getUnreadContentCounter().getCurrentEmergencyAnnouncement() != null){
			this.openPage(new EmergencyNotificationSubPage(this));
		}
	}
	

	public static void showNotificationPopup(final Activity context, final String message, final Runnable runWhenOkButtonClicked){
		// The banner's views are looked up on the UI thread, where they exist once MainView is built.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showPopupTextView(context, message, runWhenOkButtonClicked);
			}
		});
	}
	
	private static void showPopupTextView(final Activity _activity, final String _message, final Runnable toRun){
		final View notificationContainer = _activity.findViewById(R.id.main_notification_container);
		final View notificationIconView = _activity.findViewById(R.id.main_notification_icon_view);
		final TextView notificationTextView = (TextView) _activity.findViewById(R.id.main_notification_textview);
		final View notificationCloseButton = _activity.findViewById(R.id.main_notification_close_button);
		
		//in case views don't exist in the layout
		if(notificationContainer == null || notificationIconView == null || notificationCloseButton == null || notificationTextView == null){
			AndroidUtils.showShortToastMessage(_activity, _message);
		}
		else{
		
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					// Incremented on the UI thread; each banner remembers its own number.
					bannerCount++;
					final long currentBannerCount = bannerCount;
					
					notificationTextView.setText(_message);
					notificationCloseButton.setVisibility(View.VISIBLE);
					
					//display notification
					notificationContainer.setVisibility(View.VISIBLE);
					
					int color = AppBranding.getBrandingColorForUIControl(_activity);
					notificationContainer.setBackgroundColor(color);
					notificationIconView.setBackgroundResource(R.drawable.ic_action_info);
					// The whole banner is clickable; a null callback makes the click do nothing.
					notificationContainer.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							if(toRun != null){
								toRun.run();
							}
						}
					});
					
					final Timer hideTimer = new Timer();
					final Runnable hideNotificationRunnable = new Runnable() {
						public void run() {
							//only hide if no newer banner has been displayed since
							_activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A timer or close click from an older banner is ignored once
									// a newer one shows. Example: banner 1 at 0 s, banner 2 at 3
									// s; banner 1's timer fires at 5 s, sees count 2 instead of 1,
									// and leaves banner 2 visible.
									if(currentBannerCount == bannerCount){
										View view = _activity.findViewById(R.id.main_notification_container);
										if(view != null){
											view.setVisibility(View.GONE);
										}
										hideTimer.cancel();
									}
								}
							});
						}
					};
					
					notificationCloseButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							
							// Goes through the same check, so closing the current banner hides it
							// at once.
							hideNotificationRunnable.run();
						}
					});
					
					hideTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							hideNotificationRunnable.run();
						}
					}, ERROR_BANNER_SHOW_DURATION);

					
				}
			});
		}
	}
	
	
	/**
	 * Updates the ui depending on the phone orientation
	 */
	private void updateUIOrientation(){
		boolean portrait = this.pagesContainer.isPortraitOrientation();
		// Exactly one tab bar is visible: horizontal in portrait, vertical in landscape.
		this.bottomTabsV.getRootView().setVisibility(portrait ? View.GONE : View.VISIBLE);
		this.bottomTabsH.getRootView().setVisibility(portrait ? View.VISIBLE : View.GONE);
	}
	
	
	
	
	
	
	/* ================================
	 * Getters and Utils
	 * =============================== */
	public OLLController getController() {
		return this.controller;
	}
	
	
	
	public <T extends AbstractPage> T getPageWithClass(Class<T> pageClass){
		return this.pagesContainer.getPageWithClass(pageClass);
	}
	
	
	
	@NonNull
	public MainViewPagesContainer getPagesContainer() {
		return this.pagesContainer;
	}
	
	public MainViewProgressBarManager getProgressBarManager() {
		return this.progressBarManager;
	}
	

	/* ================================
	 * Kill and on back
	 * =============================== */
	
	/**
	 * Kills the main view and its sub components
	 * @param clearSavedState if true the saved UI state will be deleted
	 */
	public void kill(boolean clearSavedState){
		
		//unregister model listener
		this.controller.getModel().removeOLLModelListener(this.modelListener);
		
		//unregister activity listener
		this.controller.getMainActivity().removeOLLActivityListener(this.activityListener);
		
		//unregister session manager
		this.controller.getSessionManager().removeSessionManagerListener(this.sessionManagerListener);
		
		//kill the pages container
		this.pagesContainer.kill();
		
		//kill the tabs managers
		this.bottomTabsH.kill();
		this.bottomTabsV.kill();
		
		
		// With the state cleared, the next restore finds nothing under OPENED_PAGES.
		if(clearSavedState){
			//clear the saved opened pages
			SharedPreferences.Editor pagesPrefs = this.controller.getViewStatePreferences().edit();
			pagesPrefs.remove(OPENED_PAGES);
			pagesPrefs.commit();
		}
	}
	
	
	
	/**
	 * To call when the main activity on back button is pressed
	 * @param exitAppRunnable the runnable to run if the user confirms exiting the app
	 */
	public void onBackPressed(Runnable exitAppRunnable){
		
		//first check if page container cannot interrupt back event
		if(this.pagesContainer.interceptBackButtonAction()){
			return;
		}
		
		//if not, check if the main view has a page
		//and close the page if possible
		if(!this.pagesContainer.closeTopPage()){
			AndroidUtils.showYesNoDialogWithResId(this.controller.getMainActivity() , -1, R.string.exit_app_question, R.string.yes, R.string.no, exitAppRunnable);
		}
	}
	
	
	
	
	/* ================================
	 * Grouped Tasks
	 * =============================== */
	

	/**
	 * Posts the new page to be opened on the ui thread, then open it
	 */
	public void openPage(final AbstractPage _page){
		
		//posts the page to be added on the ui thread
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			public void run() {
				pagesContainer.openPage(_page);
			}
		});
		
	}
	
}
