/*
 * Stores the app's two branding colors, one for the title bar and one for UI controls, as integer
 * preferences, and pushes changes to the current main activity. Reads go through the base class
 * using the app context instance. updateBrandingColor writes both preferences, then notifies an
 * activity reached directly or through a main service. The preference factories wrap a
 * preference-file property in the interface the base class expects.
 */
package com.dravizo.androidutils.app;

import android.content.Context;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.app.controller.AbstractMainActivity;
import com.dravizo.androidutils.app.controller.AbstractMainService;
import com.dravizo.androidutils.pref.IntegerPrefFilePropertie;
import com.dravizo.utils.app.AbstractAppBranding;
import com.dravizo.utils.app.model.AppSerializedPreference;

/**
 * Manages the branding of the app
 *
 */
public class AppBranding extends AbstractAppBranding<AppContext> {

	/**
	 * Colors last pushed to an activity, shared by all callers; both start at 0.
	 */
	private static int lastActivityAppliedBrandingColor = 0;
	private static int lastActivityAppliedUIBrandingColor = 0;

	private static void broadcastBrandingColorToActivity(Context context, int newColor, int newUIColor){

		// Skips the activity when neither color changed since the last push, so two calls with the
		// same pair repaint only once.
		if (newColor != AppBranding.lastActivityAppliedBrandingColor || newUIColor != AppBranding.lastActivityAppliedUIBrandingColor) {
			AbstractMainActivity activity = null;
			if (context instanceof AbstractMainActivity) {
				activity = (AbstractMainActivity) context;
			}
			else if(context instanceof AbstractMainService) {
				activity = ((AbstractMainService)context).getCurrentActivity();
			}
			// The cache is updated only when an activity was found, so a call with no reachable
			// activity does not block a later push of the same colors.
			if(activity != null){
				AppBranding.lastActivityAppliedBrandingColor = newColor;
				AppBranding.lastActivityAppliedUIBrandingColor = newUIColor;
				activity.applyBrandingColorToActivity();
			}
		}
	}

	public static int getBrandingColorForTitleBar(Context context) {
		return AbstractAppBranding.getBrandingColorForTitleBar(AppContext.getInstance(context));
	}

	public static int getBrandingColorForUIControl(Context context) {
		return AbstractAppBranding.getBrandingColorForUIControl(AppContext.getInstance(context));
	}

	public static void updateBrandingColor(Context context, int newColor, int newUIColor) {
		final AppContext appContext = AppContext.getInstance(context);
		// Both values are stored before the broadcast, so they are already saved when the activity
		// re-applies branding.
		AppBranding.getBrandingColorPref(appContext).setValue(newColor);
		AppBranding.getUIBrandingColorPref(appContext).setValue(newUIColor);

		//broadcast events to the activity so it can update its color using the new branding color
		AppBranding.broadcastBrandingColorToActivity(context, newColor, newUIColor);
	}

	@Override
	protected AppSerializedPreference<Integer> createBrandingColorPreference(AppContext appContext, int defaultBrandingColor) {
		final IntegerPrefFilePropertie prefFilePropertie = new IntegerPrefFilePropertie(appContext.platformContext, "UIState", "branding_color" , defaultBrandingColor);
		return new AppSerializedPreference<Integer>() {

			@Override
			public @Nullable Integer getValue() {
				return prefFilePropertie.getValue();
			}

			@Override
			public void setValue(@Nullable Integer value) {
				prefFilePropertie.setValue(value);
			}

		};
	}

	@Override
	protected AppSerializedPreference<Integer> createUIBrandingColorPreference(AppContext appContext, int defaultUIBrandingColor) {
		// Same "UIState" file as the title bar color, under its own key.
		final IntegerPrefFilePropertie prefFilePropertie = new IntegerPrefFilePropertie(appContext.platformContext, "UIState", "ui_branding_color" , defaultUIBrandingColor);
		return new AppSerializedPreference<Integer>() {

			@Override
			public @Nullable Integer getValue() {
				return prefFilePropertie.getValue();
			}

			@Override
			public void setValue(@Nullable Integer value) {
				prefFilePropertie.setValue(value);
			}

		};
	}

}
