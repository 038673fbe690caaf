/*
 * No-op implementation of OLLActivityListener, so subclasses override only the callbacks they
 * need.
 */
package com.dravizo.controller.mainactivity.listener;

import android.graphics.Bitmap;

public class OLLActivityAdapter implements OLLActivityListener{

	@Override
	public void imageSelected(Bitmap bitmap, int requestCode) {}

	@Override
	public void activityForegroundStatusChanged(boolean isForeground) {}

}
