package com.dravizo.androidutils.view.uicomponents;

/**
 * Listener of the size of a {@link ResizeListenableFrameLayout}.
 */
public interface ResizeListenableFrameLayoutListener {
	
	/**
	 * The size of the frame changed, in pixels.
	 */
	void sizeChanged(int w, int h, int oldw, int oldh);
}
