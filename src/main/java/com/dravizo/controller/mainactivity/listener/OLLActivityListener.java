/*
 * Callbacks for a selected Bitmap with its request code, and for foreground-status changes.
 */
package com.dravizo.controller.mainactivity.listener;

import android.graphics.Bitmap;

public interface OLLActivityListener{

	public void imageSelected(Bitmap bitmap, int requestCode);

	public void activityForegroundStatusChanged(boolean isForeground);
}
