/*
 * Relays each callback to every listener that getListeners returns, passing the arguments through
 * unchanged.
 */
package com.dravizo.controller.mainactivity.listener;

import android.graphics.Bitmap;

import com.dravizo.utils.EventFireer;

public class OLLActivityFireer extends EventFireer<OLLActivityListener> implements OLLActivityListener{

	@Override
	public void imageSelected(Bitmap bitmap, int requestCode) {
		// If one listener throws, the exception leaves this loop and the later listeners are not
		// called.
		for(OLLActivityListener listener : this.getListeners()){
			listener.imageSelected(bitmap, requestCode);
		}
	}

	@Override
	public void activityForegroundStatusChanged(boolean isForeground) {
		for(OLLActivityListener listener : this.getListeners()){
			listener.activityForegroundStatusChanged(isForeground);
		}
	}
}
