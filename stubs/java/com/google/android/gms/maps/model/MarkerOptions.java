package com.google.android.gms.maps.model;

/**
 * Stand-in for the Play services marker description.
 */
public final class MarkerOptions {
	
	private LatLng position;
	
	/**
	 * @param position where the marker stands
	 * @return these options
	 */
	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}
}
