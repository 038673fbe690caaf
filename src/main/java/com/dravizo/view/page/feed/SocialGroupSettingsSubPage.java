package com.dravizo.view.page.feed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.userprofile.settings.PrivacySettingsSubPage;
import com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage;

/**
 * The settings of the user's membership in a social group: the group's notifications, whether the
 * membership shows on the user's profile, and leaving the group. The page closes once the user is
 * no longer a member. Subclasses with a layout of their own get the group section added at its end.
 */
public class SocialGroupSettingsSubPage extends AbstractSubPage {

	/**
	 * The group, null for none: the page then shows no group section.
	 */
	@Nullable
	private Integer socialGroupId;

	/**
	 * The calendar whose course group the page sets, null for none
	 */
	@Nullable
	private final Integer calendarId;

	private LinearLayout optionsContainer;

	/**
	 * @param mainView the main view
	 * @param _socialGroupId the id of the group
	 */
	public SocialGroupSettingsSubPage(MainView mainView, int _socialGroupId) {
		super(mainView);
		this.socialGroupId = _socialGroupId;
		this.calendarId = null;
	}

	/**
	 * @param mainView the main view
	 * @param _calendarId the id of a calendar, null for none: the group section is that of the calendar's group,
	 * none when it has no group
	 */
	public SocialGroupSettingsSubPage(MainView mainView, @Nullable Integer _calendarId) {
		super(mainView);
		this.socialGroupId = null;
		this.calendarId = _calendarId;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_social_group_settings;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.settings;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SOCIAL_GROUP_SETTINGS;
	}

	@Override
	protected void initComponents(final View _rootView) {
		if (this.socialGroupId != null) {
			this.addGroupSection(_rootView);
		}
		else if (this.calendarId != null) {
			// the calendar's group, if it has one
			this.controller.getWebserviceAPISubController().getSocialGroupByCalendarId(this.calendarId, new GetRequestCallBack<ResourcesListResource<SocialGroup>>() {
				@Override
				protected void requestResult(@Nullable final ResourcesListResource<SocialGroup> _groups) {
					if (_groups != null && !_groups.resourcesList.isEmpty()) {
						runOnUiThreadAfterViewAdded(new Runnable() {
							@Override
							public void run() {
								SocialGroupSettingsSubPage.this.socialGroupId = _groups.resourcesList.get(0).id;
								addGroupSection(_rootView);
								refreshUI();
							}
						});
					}
				}
			});
		}

		// Leaving the group, or its settings changing elsewhere, reaches the page through the groups list.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void socialGroupsListChanged() {
				refreshUI();
			}
		});
		this.refreshUI();
	}

	/**
	 * Adds the section of the group at the end of the page
	 */
	private void addGroupSection(View _rootView) {
		View groupSection = AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity()).inflate(R.layout.component_social_group_settings, (ViewGroup) _rootView, false);
		((ViewGroup) _rootView).addView(groupSection);
		this.optionsContainer = (LinearLayout) groupSection.findViewById(R.id.component_social_group_settings_options_container);
		groupSection.findViewById(R.id.component_social_group_settings_leave_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.REMOVE_BUTTON) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				actionLeaveGroup();
				_callback.onUIActionCompleted(SocialGroupSettingsSubPage.this.socialGroupId);
			}
		});
	}

	/**
	 * Asks for confirmation, then leaves the group; the groups list change closes the page.
	 */
	private void actionLeaveGroup() {
		AndroidUtils.showYesNoDialogWithResId(this.controller.getMainActivity(), R.string.leave_group, R.string.leave_group_confirmation, R.string.yes, R.string.no, new Runnable() {
			@Override
			public void run() {
				setHeaderWaitViewVisible(true);
				controller.getWebserviceAPISubController().actionSetSocialGroupMembership(SocialGroupSettingsSubPage.this.socialGroupId, false, new Callback<Boolean>() {
					@Override
					public void result(@Nullable Boolean _success) {
						setHeaderWaitViewVisible(false);
					}
				});
			}
		});
	}

	/**
	 * @return the group as the model holds it; null when none was given or the user is not (or no
	 * longer) a member of it
	 */
	@Nullable
	private SocialGroup getSocialGroup() {
		return this.socialGroupId == null ? null : this.controller.getModel().getUnreadContentCounter().getSocialGroupById(this.socialGroupId);
	}

	/**
	 * @return true when the page has no group to set
	 */
	protected boolean shouldClosePageOnRefreshRun() {
		return this.getSocialGroup() == null;
	}

	/**
	 * Closes the page when it should; else rebuilds the group's options from the group as the
	 * model holds it.
	 */
	@Override
	protected void refreshUIRun() {
		if (this.shouldClosePageOnRefreshRun()) {
			this.closeSubPage();
			return;
		}
		SocialGroup group = this.getSocialGroup();
		// A subclass may keep the page open without a group to set.
		if (group == null) {
			return;
		}

		// Each option is set before its listener is attached, so setting it sends no request.
		this.optionsContainer.removeAllViews();
		OnOffOptionView notificationsView = NotificationSettingsSubPage.addNotificationSettingView(this.controller, this.optionsContainer, this.controller.getMainActivity().getString(R.string.group_notifications));
		NotificationSettingsSubPage.initSocialGroupSettingView(group, notificationsView);
		notificationsView.setOnCheckedChangeListener(NotificationSettingsSubPage.createOnCheckedChangedListener(this.controller, notificationsView, group));

		OnOffOptionView membershipView = NotificationSettingsSubPage.addNotificationSettingView(this.controller, this.optionsContainer, this.controller.getMainActivity().getString(R.string.show_my_membership));
		PrivacySettingsSubPage.initSocialGroupSettingView(group, membershipView);
		membershipView.setOnCheckedChangeListener(PrivacySettingsSubPage.createOnCheckedChangedListener(this.controller, membershipView, group));
	}

}
