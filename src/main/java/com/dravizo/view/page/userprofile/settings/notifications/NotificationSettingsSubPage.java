/*
 * Builds the notification settings page and offers static helpers for notification toggles bound
 * to social groups or post categories. The app-wide toggle shows or hides the per-kind toggles.
 * The chat and announcement toggles write to the SettingsManager at once, while the email toggle
 * sends a request for the current user and the page then reloads its state from the session. Other
 * buttons open sub pages for campus feed, group feed and advanced settings. Each static helper
 * pairs a toggle with an OnOffSettingPutRequester that sends the change for one object and reads
 * that object's id and flag, and it keeps the toggle disabled until the answer comes back.
 */
package com.dravizo.view.page.userprofile.settings.notifications;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.SettingsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * 
 *	User Profile > Settings > Notifications
 *
 */
public class NotificationSettingsSubPage extends AbstractSubPage{

	private OnOffOptionView appWideNotificationsOnOffOptionView;
	/**
	 * Holds the chat, announcement and email toggles. It is visible only while the app-wide toggle
	 * is on.
	 */
	private View appNotificationsContainer;
	private OnOffOptionView chatNotificationsOnOffOptionView;
	private OnOffOptionView announcementsNotificationsOnOffOptionView;
	private OnOffOptionView emailNotificationsOnOffOptionView;

	/**
	 * Constructor
	 * 
	 * @param mainView
	 */
	public NotificationSettingsSubPage(MainView mainView) {
		super(mainView);
	}
	
	/**
	 * Returns a listener that sends each change of the toggle through the requester and then sets
	 * the toggle from the answer. While a request is in flight, doingRequest is set and the view
	 * is disabled, so further changes are ignored. A null result puts the toggle back to the flag
	 * held by _notifObj, and a non-null result uses the returned flag. Completion is reported at
	 * once with the object's id, before the answer arrives.
	 */
	public static <T> OLLAOnCheckListener createOnCheckedChangedListener(final OLLController _controller, final OLLAAppAction action, final OnOffOptionView _onOffSettingView, @NonNull final T _notifObj, final OnOffSettingPutRequester<T> _requester){
		return new OLLAOnCheckListener(action) {
			
			private boolean doingRequest = false;
			
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked,
					OLLAUIActionListenerCallback callback) {
				if(!this.doingRequest){
					this.doingRequest = true;
					_onOffSettingView.setEnabled(false);

					_requester.executeRequest(_requester.getId(_notifObj), isChecked, new Callback<T>() {
						/* (non-Javadoc)
						 * @see com.dravizo.utils.Callback#result(java.lang.Object)
						 */
						@Override
						public void result(final @Nullable T _result) {
							// runOnUiThread lets the view be updated wherever the result callback
							// runs.
							_controller.getMainActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(_result == null){
										// With no result, the flag is read from the original
										// object. The requesters in this class update that object
										// only on success, so the toggle returns to the last
										// confirmed state.
										_onOffSettingView.setChecked(_requester.isChecked(_notifObj));
									}
									else{
										_onOffSettingView.setChecked(_requester.isChecked(_result));
									}
									// The flag is cleared only after setChecked. If setChecked
									// fires this listener again, the flag is still set, so that
									// change is dropped instead of sending a new request.
									doingRequest = false;
									_onOffSettingView.setEnabled(true);
								}
							});
						}
					});
					// Passes the object's id to the completion callback along with the action.
					callback.onUIActionCompleted(_requester.getId(_notifObj));
				}
			}
		};
	}

	/**
	 * @param _controller
	 * @param _onOffSettingView
	 * @param _socialGroup
	 */
	public static OLLAOnCheckListener createOnCheckedChangedListener(OLLController _controller, final OnOffOptionView _onOffSettingView, @NonNull SocialGroup _socialGroup) {
		// Wraps the generic listener with the social-group subscribe action and a requester bound
		// to this group.
		return createOnCheckedChangedListener(_controller,OLLAAppAction.NOTIFICATION_SETTINGS_SOCIAL_GROUP_SUBSCRIBE_CHECK, _onOffSettingView, _socialGroup,createRequester(_controller, _socialGroup));
	}

	/**
	 * @param _controller
	 * @param _onOffSettingView
	 * @param _socialPostCategory
	 */
	public static OLLAOnCheckListener createOnCheckedChangedListener(OLLController _controller, final OnOffOptionView _onOffSettingView, @NonNull SocialPostCategory _socialPostCategory) {
		// Same as the social-group variant, but uses the campus feed channel action and a
		// requester for the category.
		return createOnCheckedChangedListener(_controller,OLLAAppAction.NOTIFICATION_SETTINGS_CAMPUS_FEED_CHANNEL_SUBSCRIBE_CHECK, _onOffSettingView, _socialPostCategory,createRequester(_controller, _socialPostCategory));
	}

	/**
	 * @param _controller
	 * @param _socialGroup
	 */
	private static OnOffSettingPutRequester createRequester(final OLLController _controller, final SocialGroup _socialGroup) {
		// On success the requester copies the returned flag into the shared group. Later reads of
		// _socialGroup, including the revert after a failed request, then see the server's value.
		return new OnOffSettingPutRequester<SocialGroup>() {
			
			/* (non-Javadoc)
			 * @see com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage.OnOffSettingPutRequester#executeRequest(int, boolean, com.dravizo.utils.Callback)
			 */
			@Override
			public void executeRequest(int id, boolean isChecked, final Callback<SocialGroup> _callback) {
				_controller.getWebserviceAPISubController().putSocialGroupReceiveNotifications(id, isChecked, new PutRequestCallBack<SocialGroup>() {
					@Override
					protected void requestResult(SocialGroup _result) {
						//updates original object
						if (_result != null) {
							_socialGroup.receive_notification = _result.receive_notification;
						}
						// The result is forwarded even when it is null, and the listener treats
						// null as a failure.
						_callback.result(_result);
					}
				});
			}
	
			/* (non-Javadoc)
			 * @see com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage.OnOffSettingPutRequester#getId(java.lang.Object)
			 */
			@Override
			public int getId(@NonNull SocialGroup obj) {
				return obj.id;
			}


			/* (non-Javadoc)
			 * @see com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage.OnOffSettingPutRequester#isChecked(java.lang.Object)
			 */
			@Override
			public boolean isChecked(@NonNull SocialGroup obj) {
				return obj.receive_notification;
			}
		};
	}

	/**
	 * @param _controller
	 * @param _socialPostCategory
	 */
	private static OnOffSettingPutRequester createRequester(final OLLController _controller, final SocialPostCategory _socialPostCategory) {
		// Works like the social-group requester, but for a post category and its own endpoint.
		return new OnOffSettingPutRequester<SocialPostCategory>() {
			
			/* (non-Javadoc)
			 * @see com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage.OnOffSettingPutRequester#executeRequest(int, boolean, com.dravizo.utils.Callback)
			 */
			@Override
			public void executeRequest(int id, boolean isChecked, final Callback<SocialPostCategory> _callback) {
				_controller.getWebserviceAPISubController().putSocialPostCategoryReceiveNotifications(id, isChecked, new PutRequestCallBack<SocialPostCategory>() {
					@Override
					protected void requestResult(SocialPostCategory _result) {
						//updates original object
						if (_result != null) {
							_socialPostCategory.receive_notification = _result.receive_notification;
						}
						_callback.result(_result);
					}
				});
			}
	
			/* (non-Javadoc)
			 * @see com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage.OnOffSettingPutRequester#getId(java.lang.Object)
			 */
			@Override
			public int getId(@NonNull SocialPostCategory obj) {
				return obj.id;
			}


			/* (non-Javadoc)
			 * @see com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage.OnOffSettingPutRequester#isChecked(java.lang.Object)
			 */
			@Override
			public boolean isChecked(@NonNull SocialPostCategory obj) {
				return obj.receive_notification;
			}
		};
	}

	/**
	 * Sends an on/off change for an object of type T and reads that object's id and flag.
	 * executeRequest must call the callback once, with the updated object or null. Until it does,
	 * a toggle from createOnCheckedChangedListener stays disabled and ignores changes.
	 */
	public abstract static class OnOffSettingPutRequester<T> {
		public abstract void executeRequest(int id, boolean isChecked, Callback<T> _callback);
		public abstract int getId(@NonNull T obj);
		public abstract boolean isChecked(@NonNull T obj);
	}

	/**
	 * 
	 * @param controller
	 * @param root
	 * @param notificationSettingName
	 * @return the added setting view
	 */
	public static OnOffOptionView addNotificationSettingView(OLLController controller, ViewGroup root, @NonNull String notificationSettingName){
		// Appends to root a full-width toggle labelled with the given name, followed by a
		// full-width separator one pixel high. Only the toggle is returned, and the caller must
		// set its state and listener.
		OnOffOptionView toReturn = new OnOffOptionView(controller.getMainActivity());
		toReturn.setText(notificationSettingName);
		root.addView(toReturn, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
				));

		//add separator
		View separator = AndroidUtils.getLayoutInflaterFromContext(controller.getMainActivity()).inflate(R.layout.component_simple_line_separator_full, root, false);
		root.addView(separator,new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				1
				));

		return toReturn;
	}

	/**
	 * 
	 * @param socialGroup
	 * @param onOffSettingView
	 */
	public static void initSocialGroupSettingView(SocialGroup socialGroup, OnOffOptionView onOffSettingView){
		// Sets only the checked state. No listener is attached here.
		onOffSettingView.setChecked(socialGroup.receive_notification);
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_profile_notification_settings;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.notifications;
	}

	@Override
	public void initComponents(View root) {

		this.appWideNotificationsOnOffOptionView = (OnOffOptionView) root.findViewById(R.id.subpage_user_profile_notification_settings_app_wide_notifications_onoffsettingsview);
		this.appNotificationsContainer = root.findViewById(R.id.subpage_user_profile_notification_settings_app_notifications_container);
		View advancedSettingsButton = root.findViewById(R.id.subpage_user_profile_notification_advanced_settings);
		View campusFeedNotificationsButton = root.findViewById(R.id.subpage_user_profile_notification_settings_campus_feed_notifications_button);
		View groupsFeedNotificationsButton = root.findViewById(R.id.subpage_user_profile_notification_settings_groups_feed_notifications_button);
		this.chatNotificationsOnOffOptionView = (OnOffOptionView) root.findViewById(R.id.subpage_user_profile_notification_settings_chat_notifications_onoffsettingsview);
		this.announcementsNotificationsOnOffOptionView = (OnOffOptionView) root.findViewById(R.id.subpage_user_profile_notification_settings_campus_announcements_notifications_onoffsettingsview);
		this.emailNotificationsOnOffOptionView = (OnOffOptionView) root.findViewById(R.id.subpage_user_profile_notification_settings_email_notifications_onoffsettingsview);

		// Loads the toggle states before any listener below is attached.
		this.refreshUI();

		
		//listen to current user modifications, so while one is ongoing, we disable interaction on the email notifications view
		addSessionManagerListener(new OLLSessionManagerAdapter(){
			
			/* (non-Javadoc)
			 * @see com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter#currentUserModificationOnGoing(boolean)
			 */
			@Override
			public void currentUserModificationOnGoing(boolean _operationStarted) {
				// Runs both when a user modification starts and when it ends.
				setEmailNotifWaitViewVisibleAccordingToIfModifyingUser();
			}
		});
		// Applies the current state once, because the listener only reacts to later changes.
		setEmailNotifWaitViewVisibleAccordingToIfModifyingUser();

		// Declared final so the listeners below can capture it.
		final SettingsManager settingsManager = controller.getSettingsManager();


		campusFeedNotificationsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_FEED_NOTIFICATION_SETTINGS) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				openPage(new NotificationTreeCampusFeedSettingsSubPage(mainView, controller.getMainActivity().getString(R.string.campus_feed_notifications)));
				
				callback.onUIActionCompleted();
			}
		});
		groupsFeedNotificationsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.GROUP_FEED_NOTIFICATION_SETTINGS) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				openPage(new NotificationTreeSocialGroupsSettingsSubPage(mainView, controller.getMainActivity().getString(R.string.groups_feed_notifications)));
				
				callback.onUIActionCompleted();
			}
		});
		this.chatNotificationsOnOffOptionView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_SETTINGS_CHAT_CHECK) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {
				// Chat and announcement choices are saved immediately, unlike the advanced page,
				// which saves only on validate.
				settingsManager.setChatNotifications(isChecked);
				callback.onUIActionCompleted();
			}
		});

		this.announcementsNotificationsOnOffOptionView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_SETTINGS_ANNOUNCEMENT_CHECK) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {
				settingsManager.setAnnoucementsNotifications(isChecked);
				callback.onUIActionCompleted();
			}
		});

		//advanced settings are our own page
		advancedSettingsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.NOTIFICATIONS_ADVANCED_SETTINGS) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				openPage(new NotificationAdvancedSettingsSubPage(mainView));
				callback.onUIActionCompleted();
			}
		});

		this.emailNotificationsOnOffOptionView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_SETTINGS_EMAIL_CHECK) {
			
			// Prevents a second email request while one is pending. Changes made in the meantime
			// are ignored and not sent.
			private boolean changeOnGoing = false;
			
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, final boolean isChecked, final OLLAUIActionListenerCallback callback) {
				if(!this.changeOnGoing){
					this.changeOnGoing = true;
					// The listener does not disable the view. Its enabled state follows the
					// session manager's user-modification flag through the session listener above.
					controller.getWebserviceAPISubController().putCurrentUserReceiveSocialEmails(isChecked, new PutRequestCallBack<User>() {

						@Override
						protected void requestResult(User result) {
							// refreshUI reloads the toggles from the settings and the current
							// user, but only once no modification is ongoing, so the email toggle
							// shows the stored value. It is called before the flag is cleared, so
							// if the refresh changes the toggle while the flag is still set, that
							// change is not sent again.
							refreshUI();
							controller.getMainActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									changeOnGoing = false;
								}
							});
						}
					});
					
					// Completion is reported right away, without waiting for the request.
					callback.onUIActionCompleted();
				}
			}
		});

		this.appWideNotificationsOnOffOptionView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_SETTINGS_APP_WIDE_CHECK) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView,	boolean isChecked, OLLAUIActionListenerCallback callback) {
				// Visibility is adjusted before the value is saved, and both use the new checked
				// state.
				adjustCheckboxesVisibility();
				settingsManager.setAppWideNotifications(isChecked);
				callback.onUIActionCompleted();
			}
		});
		
		// Applies the container visibility for the loaded app-wide state.
		adjustCheckboxesVisibility();
	}
	
	private void adjustCheckboxesVisibility(){
		this.appNotificationsContainer.setVisibility(this.appWideNotificationsOnOffOptionView.isChecked() ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Enables the email notifications view only when
	 * the current user is not being modified
	 */
	private void setEmailNotifWaitViewVisibleAccordingToIfModifyingUser(){
		// Posted through runOnUiThread so it works both from the session listener and from
		// initComponents.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				emailNotificationsOnOffOptionView.setEnabled(!controller.getSessionManager().isCurrentUserModificationOnGoing());
			}
		});
	}
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		// While the current user is being modified, no toggle is reloaded, so the values on screen
		// stay in place during the change.
		if(!controller.getSessionManager().isCurrentUserModificationOnGoing()){
			SettingsManager settingsManager = this.controller.getSettingsManager();
			User currentUser = controller.getSessionManager().getCurrentUser();
			
			this.appWideNotificationsOnOffOptionView.setChecked(settingsManager.isAppWideNotifications());
			this.chatNotificationsOnOffOptionView.setChecked(settingsManager.isChatNotifications());
			this.announcementsNotificationsOnOffOptionView.setChecked(settingsManager.isAnnoucementsNotifications());
			// The email toggle falls back to unchecked when there is no current user or the user's
			// flag is null. For example, a user whose receive_app_social_emails is Boolean.TRUE
			// shows checked.
			this.emailNotificationsOnOffOptionView.setChecked(currentUser != null && currentUser.receive_app_social_emails != null ? currentUser.receive_app_social_emails.booleanValue() : false);
		}
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.NOTIFICATIONS_SETTINGS;
	}

}
