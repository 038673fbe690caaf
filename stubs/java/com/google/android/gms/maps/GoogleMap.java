package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play services map (GoogleMap). Nothing is drawn: the map keeps its markers, camera and location
 * layer setting. Unlike the real map, the camera is moved by a {@link CameraPosition} itself, not a CameraUpdate.
 */
public class GoogleMap {
	
	/**
	 * Listener of the my location button (OnMyLocationButtonClickListener).
	 */
	public interface OnMyLocationButtonClickListener {
		
		/**
		 * @return true when the click was consumed
		 */
		boolean onMyLocationButtonClick();
	}
	
	private final List<MarkerOptions> markers = new ArrayList<>();
	
	private CameraPosition cameraPosition;
	
	private boolean myLocationEnabled;
	
	private OnMyLocationButtonClickListener myLocationButtonClickListener;
	
	
	/**
	 * Shows or hides the user's location.
	 */
	public final void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}
	
	/**
	 * @param listener told of clicks on the my location button; null for none
	 */
	public final void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		this.myLocationButtonClickListener = listener;
	}
	
	/**
	 * Removes every marker.
	 */
	public final void clear() {
		this.markers.clear();
	}
	
	/**
	 * Moves the camera.
	 */
	public final void moveCamera(CameraPosition position) {
		this.cameraPosition = position;
	}
	
	/**
	 * Adds a marker.
	 */
	public final void addMarker(MarkerOptions marker) {
		this.markers.add(marker);
	}
}
