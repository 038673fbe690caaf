package com.dravizo.androidutils.view.uicomponents;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Listens, from its creation on, to the size of a view: {@link #viewSizeChanged} is called on each layout that gives
 * the view a new size.
 */
public abstract class OnViewSizeChangedListener {
	
	/**
	 * @param view the listened view
	 */
	public OnViewSizeChangedListener(@NonNull View view) {
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
					OnViewSizeChangedListener.this.viewSizeChanged(right - left, bottom - top);
				}
			}
		});
	}
	
	/**
	 * @param width the new width in pixels
	 * @param height the new height in pixels
	 */
	protected abstract void viewSizeChanged(int width, int height);
}
