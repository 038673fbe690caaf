package com.google.android.gms.maps.model;

/**
 * Stand-in for the Play services map coordinates.
 */
public final class LatLng {
	
	/** the latitude */
	public final double a;
	
	/** the longitude */
	public final double b;
	
	public LatLng(double latitude, double longitude) {
		this.a = latitude;
		this.b = longitude;
	}
}
