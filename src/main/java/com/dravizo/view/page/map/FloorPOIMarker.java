package com.dravizo.view.page.map;

import android.content.Context;
import android.widget.ImageView;

import com.dravizo.OLLAndroidUtils;

/**
 * The marker of a sub POI on a floor plan: a red dot with a white border, placed by its parent
 * through its layout margins.
 */
public class FloorPOIMarker extends ImageView {

	/**
	 * @param context the context
	 */
	public FloorPOIMarker(Context context) {
		super(context);
		this.setImageBitmap(OLLAndroidUtils.createBitmapCircleDot(context));
	}
}
