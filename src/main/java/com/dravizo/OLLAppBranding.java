package com.dravizo;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.utils.Utils;

/**
 * App specific branding helpers, reading branding values from the app resources
 */
public class OLLAppBranding {
	

	/**
	 * Reads the category colors from the resources and returns them.
	 */
	@NonNull
	private static int[] getCategoriesColors(Context context) {
		// The array may be empty if the resource defines no entries.
		return context.getResources().getIntArray(R.array.categories_colors);
	}

	/**
	 * utilizes getCategoriesColors() to return a color based on the index from
	 * the categories_colors resource array
	 */
	public static int getCategoryColorForIndex(Context context, int index) {
		int[] categories_colors = getCategoriesColors(context);
		// make sure there are values to work with from categories_colors
		if (categories_colors.length < 1) {
			// With no configured colours, black is used for every index.
			return Color.BLACK; // absence of colors in categories_colors
		} else {
			// The index wraps around the array: index 7 with 5 colours gives entry 2. The index
			// must not be negative.
			return categories_colors[index % categories_colors.length];
		}
	}


	/**
	 * Uses the school's branding colors to update the app branding colors.
	 * The UI control color falls back to a brightness capped branding color.
	 */
	public static void updateBrandingColor(Context context, @NonNull School school) {

		int school_branding_color = AndroidUtils.parseColor(school.branding_color);
		// A non-empty ui_branding_color wins. Otherwise the branding colour is passed through
		// getCapedBrightnessColor with 0.5.
		int school_branding_color_for_controls = !Utils.isStringNullOrEmpty(school.ui_branding_color) ? AndroidUtils.parseColor(school.ui_branding_color) : AndroidUtils.getCapedBrightnessColor(school_branding_color, 0.5f);
		
		AppBranding.updateBrandingColor(context, school_branding_color, school_branding_color_for_controls);
	}

}
