package com.dravizo.androidutils.view.drawables;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.dravizo.androidutils.R;

/**
 * Rectangle of one color with rounded corners (radius R.dimen.rounded_rect_radius).
 */
public class RoundedRectDrawable extends GradientDrawable {
	
	/**
	 * @param context the context
	 * @param color the fill color
	 */
	public RoundedRectDrawable(Context context, int color) {
		this.setColor(color);
		this.setCornerRadius(context.getResources().getDimension(R.dimen.rounded_rect_radius));
	}
}
