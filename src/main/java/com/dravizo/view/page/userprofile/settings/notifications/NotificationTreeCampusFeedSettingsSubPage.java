package com.dravizo.view.page.userprofile.settings.notifications;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.view.MainView;
import com.dravizo.view.page.userprofile.settings.TreeSettingsSubPage;

/**
 * User Profile > Settings > Notifications > Campus feed: the campus feed notifications on this
 * device, and under them the user's subscription to each feed channel.
 */
public class NotificationTreeCampusFeedSettingsSubPage extends TreeSettingsSubPage {

	/**
	 * @param mainView the main view
	 * @param rootSettingName the label of the campus feed switch
	 */
	public NotificationTreeCampusFeedSettingsSubPage(MainView mainView, String rootSettingName) {
		super(mainView, rootSettingName);
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.notifications;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.NOTIFICATIONS_SETTINGS;
	}

	@Override
	protected boolean isInitiallyGlobalChecked() {
		return this.controller.getSettingsManager().isCampusFeedNotifications();
	}

	@Override
	protected void onGlobalChecked(boolean newGlobalChecked) {
		this.controller.getSettingsManager().setCampusFeedNotifications(newGlobalChecked);
	}

	@Override
	protected void initComponents(View rootView) {
		super.initComponents(rootView);

		// Each option is set before its listener is attached, so setting it sends no request.
		for (SocialPostCategory category : this.controller.getModel().getSchoolInfo().getCampusFeedPostCategories()) {
			OnOffOptionView optionView = NotificationSettingsSubPage.addNotificationSettingView(this.controller, this.settingsChildrenContainer, category.name);
			optionView.setChecked(category.receive_notification);
			optionView.setOnCheckedChangeListener(NotificationSettingsSubPage.createOnCheckedChangedListener(this.controller, optionView, category));
		}
	}

}
