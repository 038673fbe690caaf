package com.dravizo.androidutils.view.uicomponents.fabmenuoverlay;

import android.support.annotation.NonNull;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * An option of an {@link AbstractFABMenuOverlay}: a round colored icon with a title, running an action when picked.
 */
public class FABMenuOption {
	
	final int iconResId;
	
	final int color;
	
	final int titleResId;
	
	@NonNull
	final Runnable action;
	
	@NonNull
	final IAnalyticsAppAction analyticsAction;
	
	/**
	 * @param iconResId the icon drawable
	 * @param color the color of the icon's circle
	 * @param titleResId the title string
	 * @param action run when the option is picked
	 * @param analyticsAction recorded when the option is picked
	 */
	public FABMenuOption(int iconResId, int color, int titleResId, @NonNull Runnable action, @NonNull IAnalyticsAppAction analyticsAction) {
		this.iconResId = iconResId;
		this.color = color;
		this.titleResId = titleResId;
		this.action = action;
		this.analyticsAction = analyticsAction;
	}
}
