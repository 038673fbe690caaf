/*
 * A frame that works as a clickable button: it centers one image view for the icon and gets its
 * touch-feedback background from OLLRFBGDrawable. The constructor builds the icon view and callers
 * set the picture through getIconImageView.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;

/**
 * Clickable button showing a centered icon, with the touch feedback background.
 */
public class OLLIconButton extends FrameLayout {
	
	@NonNull
	private final ImageView iconImageView;
	
	public OLLIconButton(Context context) {
		this(context, null);
	}
	
	public OLLIconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.iconImageView = new ImageView(context);
		this.addView(this.iconImageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The frame takes the clicks, not the icon view.
		this.setClickable(true);
		OLLRFBGDrawable.createSquareDarkBgNoBorder(this);
	}
	
	/**
	 * @return the image view of the icon
	 */
	@NonNull
	public ImageView getIconImageView() {
		return this.iconImageView;
	}
}
