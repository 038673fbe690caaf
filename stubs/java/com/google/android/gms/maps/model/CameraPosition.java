package com.google.android.gms.maps.model;

/**
 * Stand-in for the Play services map camera position.
 */
public final class CameraPosition {
	
	/** where the camera looks */
	public final LatLng target;
	
	/** the zoom level */
	public final float zoom;
	
	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
