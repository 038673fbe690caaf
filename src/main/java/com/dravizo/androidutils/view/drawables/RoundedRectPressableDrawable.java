package com.dravizo.androidutils.view.drawables;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;

/**
 * Rounded rectangle background of one color, of another while pressed.
 */
public class RoundedRectPressableDrawable extends StateListDrawable {
	
	/**
	 * @param context the context
	 * @param color the fill color
	 * @param pressedColor the fill color while pressed
	 */
	public RoundedRectPressableDrawable(Context context, int color, int pressedColor) {
		this.addState(new int[] { android.R.attr.state_pressed }, new RoundedRectDrawable(context, pressedColor));
		this.addState(new int[0], new RoundedRectDrawable(context, color));
	}
}
