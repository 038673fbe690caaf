package com.google.android.gms.maps.model;

/**
 * Stand-in for the Play services map camera position.
 */
public final class CameraPosition {
	
	/** where the camera looks */
	public final LatLng target;
	
	/** the zoom level */
	public final float zoom;
	
	private CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
	
	/** the position that looks at the given place from the given zoom level */
	public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
		return new CameraPosition(target, zoom);
	}
}
