/*
 * Shows privacy settings. Two global switches control group membership visibility and timetable
 * sharing. A per-group list of visibility switches appears only while membership visibility is on.
 * There are also entries for blocked users, the privacy policy and closing the account.
 * refreshingUI marks the span of refreshUIRun so switch listeners ignore programmatic setChecked
 * calls instead of sending PUTs. Session and model listeners rerun refreshUI. Closing the account
 * goes through a confirmation dialog with a reason field, then a background delete behind a wait
 * dialog, then logout on success.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage;

import java.util.List;

public class PrivacySettingsSubPage extends AbstractSubPage {
	private LinearLayout groupsContainer;
	private OnOffOptionView groupsOnOffOptionView;
	private OnOffOptionView timetableOnOffOptionView;
	
	/**
	 * True only while refreshUIRun is running; both global switch listeners do nothing while it is
	 * set.
	 */
	private boolean refreshingUI = false;
	
	public PrivacySettingsSubPage(MainView mainView) {
		super(mainView);
	}


	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_profile_edit_privacy;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.privacy;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.PRIVACY_SETTINGS;
	}
	
	
	@Override
	public void initComponents(View v) {
		this.groupsContainer = (LinearLayout)v.findViewById(R.id.subpage_user_profile_edit_privacy_groups_container);
		this.groupsOnOffOptionView = (OnOffOptionView)v.findViewById(R.id.subpage_user_profile_edit_privacy_groups_onoffoptionview);
		this.timetableOnOffOptionView = (OnOffOptionView)v.findViewById(R.id.subpage_user_profile_edit_privacy_timetable_onoffoptionview);
		
		v.findViewById(R.id.subpage_user_profile_edit_privacy_blocked_users_option)
		.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.BLOCKED_USERS_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionClickBlockListOption();
				callback.onUIActionCompleted();
			}
		});

		v.findViewById(R.id.subpage_user_profile_edit_privacy_privacy_policy_option)
			.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.PRIVACY_POLICY_BUTTON) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					// The action is completed before opening the URL; any Throwable from building
					// or opening it is only printed.
					callback.onUIActionCompleted();
					try {
						controller.openUrlWithSystemDefault(OLLAppConstants.getPrivacyPolicyURL(controller.getMainActivity()));
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			});
		
		v.findViewById(R.id.subpage_user_profile_edit_privacy_close_account)
		.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CLOSE_ACCOUNT_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionClickCloseAccountOption();
				callback.onUIActionCompleted();
			}
		});
		
		
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void currentUserChanged() {
				refreshUI();
			}
			
			@Override
			public void currentUserModificationOnGoing(boolean ongoing) {
				// Both the start and the end of a modification refresh the page; refreshUIRun
				// disables the switches while one is in progress.
				refreshUI();
			}
		});

		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void socialGroupsListChanged() {
				refreshUI();
			}
		});
		
		
		// Runs before the two switch listeners below are attached.
		this.refreshUI();
		
		this.groupsOnOffOptionView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.PRIVACY_GROUPS_TOGGLE) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {
				if(!refreshingUI) {
					// The switch is disabled as soon as it is used; checked sends 1, unchecked
					// sends 0. The following refreshUI re-enables it only when no modification is
					// in progress.
					groupsOnOffOptionView.setEnabled(false);
					controller.getWebserviceAPISubController().putCurrentUserMemberShipVisibility(isChecked ? 1 : 0);
					callback.onUIActionCompleted();
					refreshUI();
				}
			}
		});
		
		this.timetableOnOffOptionView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.PRIVACY_TIMETABLE_TOGGLE) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {
				if(!refreshingUI) {
					timetableOnOffOptionView.setEnabled(false);
					controller.getWebserviceAPISubController().putCurrentUserTimetableVisibility(isChecked ? 1 : 0);
					callback.onUIActionCompleted();
					refreshUI();
				}
			}
		});
	}
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		this.refreshingUI = true;
		
		User user = this.controller.getSessionManager().getCurrentUser();
		// With no user or a pending modification, both switches are disabled. Their checked state,
		// the group list and the wait view are left as they were.
		if(user == null || controller.getSessionManager().isCurrentUserModificationOnGoing()) {
			this.groupsOnOffOptionView.setEnabled(false);
			this.timetableOnOffOptionView.setEnabled(false);
			
		}else {
			// A null flag counts as visible, so the switch is on; only an explicit false turns it
			// off.
			this.groupsOnOffOptionView.setChecked(user.is_membership_visible == null || user.is_membership_visible);
			this.timetableOnOffOptionView.setChecked(user.user_cal_share == null || user.user_cal_share);

			
			this.groupsOnOffOptionView.setEnabled(true);
			this.timetableOnOffOptionView.setEnabled(true);
			
			// The groups come from the unread content counter's list of the user's social groups.
			List<SocialGroup> unreadContentList = this.controller.getModel().getUnreadContentCounter().getUserSocialGroupsList();
			//update groups
			this.updateSocialGroupsListRun(unreadContentList);
			
			this.setWaitViewVisible(false);
		}
		
		
		this.refreshingUI = false;
	}
	
	
	
	
	
	
	/**
	 * Reads the global groups switch, which refreshUIRun has just set. When on, it discards all
	 * rows and rebuilds one per group. When off, it hides the container without clearing it.
	 */
	private void updateSocialGroupsListRun(List<SocialGroup> list) {
		//check visibility of option
        if(this.groupsOnOffOptionView.isChecked()) {
        	
        	this.groupsContainer.setVisibility(View.VISIBLE);
        	
        	//remove previous options
        	this.groupsContainer.removeAllViews();
	        
        	//create options for every groups
	        for(SocialGroup socialGroup : list) {
	        	
	        	// Rows reuse the notification settings row layout, labelled with the group name.
	        	OnOffOptionView optionView = NotificationSettingsSubPage.addNotificationSettingView(this.controller, this.groupsContainer, socialGroup.name);
	        	
	        	//init view
	        	initSocialGroupSettingView(socialGroup, optionView);
	        	
	        	// Attached after the initial setChecked above, so filling the row sends no
	        	// request.
	        	optionView.setOnCheckedChangeListener(createOnCheckedChangedListener(this.controller, optionView, socialGroup));
	        }
        	
        }else {
        	
        	//hide options
        	this.groupsContainer.setVisibility(View.GONE);
        }
	}
	
	
	public static void initSocialGroupSettingView(SocialGroup socialGroup, OnOffOptionView optionView) {
		optionView.setChecked(socialGroup.is_membership_visible);
	}
	
	
	public static OLLAOnCheckListener createOnCheckedChangedListener(OLLController controller, OnOffOptionView optionView, @NonNull SocialGroup socialGroup) {
		// Reuses the notification settings toggle logic, tagged GROUP_PRIVACY_TOGGLE, with a
		// requester that sends the group visibility PUT.
		return NotificationSettingsSubPage.createOnCheckedChangedListener(controller, OLLAAppAction.GROUP_PRIVACY_TOGGLE, optionView, socialGroup, createRequester(controller, socialGroup));
	}
	
	
	/**
	 * Adapts SocialGroup to the shared requester: id and checked state come from the group, and
	 * the request is the membership-visibility PUT.
	 */
	private static NotificationSettingsSubPage.OnOffSettingPutRequester createRequester(OLLController _controller, SocialGroup _socialGroup) {
		return new NotificationSettingsSubPage.OnOffSettingPutRequester<SocialGroup>() {

			@Override
			public void executeRequest(int id, boolean enable, Callback<SocialGroup> _callback) {
				_controller.getWebserviceAPISubController().putSocialGroupMembershipVisibility(id, enable, new PutRequestCallBack<SocialGroup>() {
					@Override
					protected void requestResult(SocialGroup response) {
						// On success the local group's flag is copied from the response, so later
						// isChecked calls match the server. On null it stays unchanged, and the
						// callback receives the response either way.
						if(response != null) {
							_socialGroup.is_membership_visible = response.is_membership_visible;
						}
						_callback.result(response);
					}
				});
			}
			
			@Override
			public int getId(@NonNull SocialGroup object) {
				return object.id;
			}
			
			@Override
			public boolean isChecked(@NonNull SocialGroup object) {
				return object.is_membership_visible;
			}
		};
	}
	
	
	
	
	private void actionClickBlockListOption() {
		this.parent.openPage(new BlockListSubPage(this.mainView));
	}
	
	private void actionClickCloseAccountOption() {
		//get activity
    	final MainActivity activity = this.controller.getMainActivity();
		
        // The reason field is shown in the dialog, and its text is read only when the delete
        // actually runs.
        final EditText inputTextView = new EditText(activity);
        inputTextView.setHint(com.dravizo.R.string.reason_for_closing);
        inputTextView.setMinHeight(activity.getResources().getDimensionPixelSize(com.dravizo.R.dimen.default_square_button_size));
        inputTextView.setBackgroundResource(R.color.white);
        
        //closing confirmation to make sure user wants to quit
		AndroidUtils.showConfirmationInputDialog(activity
				, R.string.yes, R.string.no, -1
				, R.string.account_close_confirmation, new Runnable() {

					@Override
					public void run() {
						final DeleteRequestCallBack<User> deleteRequestCallBack = new DeleteRequestCallBack<User>() {
							@Override
							public void requestResult(boolean success) {
		    					// Only success logs out and shows the closed message; a failed
		    					// delete shows nothing.
		    					if(success) {
		    						//logout
		    						activity.actionLogout();
		    						//inform user account has been deleted
		    						AndroidUtils.showMessageDialog(activity, R.string.account_closed);
		    					}
							}
						};
						
						
						// The delete and the waitForRequestCompletion call both run inside the
						// task shown with the please-wait dialog.
						PrivacySettingsSubPage.this.controller.runTaskInBackgroundWithWaitDialog(R.string.please_wait, R.string.closing_account, new Runnable() {
							@Override
							public void run() {
								// The reason is sent exactly as typed, including an empty string.
								PrivacySettingsSubPage.this.controller.getWebserviceAPISubController().deleteCurrentUserAccount(inputTextView.getText().toString(), deleteRequestCallBack);
								deleteRequestCallBack.waitForRequestCompletion();
							}
						});
					}
				}, null, inputTextView
			);
	}
	
	
}
