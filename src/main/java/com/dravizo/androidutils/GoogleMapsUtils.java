package com.dravizo.androidutils;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Helpers for the maps.
 */
public class GoogleMapsUtils {

	/** zoom level showing the streets around a place */
	private static final float STREET_ZOOM = 16f;

	/**
	 * @return a camera position looking at the given place, at street level
	 */
	public static CameraPosition createCameraPosition(double latitude, double longitude) {
		return CameraPosition.fromLatLngZoom(new LatLng(latitude, longitude), STREET_ZOOM);
	}
}
