package com.dravizo.view.page.userprofile.settings.notifications;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.view.MainView;
import com.dravizo.view.page.userprofile.settings.TreeSettingsSubPage;

/**
 * User Profile > Settings > Notifications > Groups: the group feed notifications on this device,
 * and under them the notifications of each group the user is a member of.
 */
public class NotificationTreeSocialGroupsSettingsSubPage extends TreeSettingsSubPage {

	/**
	 * @param mainView the main view
	 * @param rootSettingName the label of the groups feed switch
	 */
	public NotificationTreeSocialGroupsSettingsSubPage(MainView mainView, String rootSettingName) {
		super(mainView, rootSettingName);
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.notifications;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SOCIAL_GROUPS_NOTIFICATION_SETTINGS;
	}

	@Override
	protected boolean isInitiallyGlobalChecked() {
		return this.controller.getSettingsManager().isClassesFeedNotifications();
	}

	@Override
	protected void onGlobalChecked(boolean newGlobalChecked) {
		this.controller.getSettingsManager().setClassesFeedNotifications(newGlobalChecked);
	}

	@Override
	protected void initComponents(View rootView) {
		super.initComponents(rootView);

		// Each option is set before its listener is attached, so setting it sends no request.
		for (SocialGroup group : this.controller.getModel().getUnreadContentCounter().getUserSocialGroupsList()) {
			OnOffOptionView optionView = NotificationSettingsSubPage.addNotificationSettingView(this.controller, this.settingsChildrenContainer, group.name);
			NotificationSettingsSubPage.initSocialGroupSettingView(group, optionView);
			optionView.setOnCheckedChangeListener(NotificationSettingsSubPage.createOnCheckedChangedListener(this.controller, optionView, group));
		}
	}

}
