package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * View whose picture is scaled to fit inside it, keeping its proportions. A background given in the layout becomes
 * that picture.
 */
public class ViewWithScaledBackground extends ImageView {
	
	public ViewWithScaledBackground(Context context) {
		super(context);
		this.setScaleType(ScaleType.FIT_CENTER);
	}
	
	public ViewWithScaledBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setScaleType(ScaleType.FIT_CENTER);
		this.takeBackgroundAsPicture();
	}
	
	public ViewWithScaledBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setScaleType(ScaleType.FIT_CENTER);
		this.takeBackgroundAsPicture();
	}
	
	/**
	 * Takes the values given in the layout: the background becomes the scaled picture.
	 * @param context the context
	 * @param attrs the layout attributes; can be null
	 */
	public void initWithAttrs(Context context, AttributeSet attrs) {
		this.takeBackgroundAsPicture();
	}
	
	/**
	 * Shows the background as the scaled picture. The constructors call this rather than the
	 * overridable initWithAttrs, which a subclass calls once its own fields are set.
	 */
	private void takeBackgroundAsPicture() {
		if (this.getBackground() != null) {
			this.setImageDrawable(this.getBackground());
			this.setBackground(null);
		}
	}
}
