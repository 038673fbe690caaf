package com.google.android.gms.maps.model;

/**
 * Stand-in for the Play services map coordinates.
 */
public final class LatLng {
	
	/** the latitude */
	public final double latitude;
	
	/** the longitude */
	public final double longitude;
	
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
