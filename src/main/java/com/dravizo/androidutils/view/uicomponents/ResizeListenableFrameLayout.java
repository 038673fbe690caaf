package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame that tells a listener of its size changes (e.g. when the soft keyboard shows).
 */
public class ResizeListenableFrameLayout extends FrameLayout {
	
	private ResizeListenableFrameLayoutListener onResizeListener;
	
	public ResizeListenableFrameLayout(Context context) {
		super(context);
	}
	
	public ResizeListenableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * @param listener told of each size change
	 */
	public void setOnResizeListener(ResizeListenableFrameLayoutListener listener) {
		this.onResizeListener = listener;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (this.onResizeListener != null) {
			this.onResizeListener.sizeChanged(w, h, oldw, oldh);
		}
	}
}
