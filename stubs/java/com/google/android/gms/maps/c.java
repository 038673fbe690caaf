package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play services map (obfuscated name of GoogleMap; {@link GoogleMap} is the same thing under its
 * plain name). Nothing is drawn: the map keeps its markers, camera and location layer setting.
 */
public class c {
	
	/**
	 * Listener of the my location button (obfuscated name of OnMyLocationButtonClickListener).
	 */
	public interface e {
		
		/**
		 * @return true when the click was consumed
		 */
		boolean onMyLocationButtonClick();
	}
	
	private final List<MarkerOptions> markers = new ArrayList<>();
	
	private CameraPosition cameraPosition;
	
	private boolean myLocationEnabled;
	
	private e myLocationButtonClickListener;
	
	
	/**
	 * Shows or hides the user's location.
	 */
	public final void a(boolean enabled) {
		this.myLocationEnabled = enabled;
	}
	
	/**
	 * @param listener told of clicks on the my location button; null for none
	 */
	public final void a(e listener) {
		this.myLocationButtonClickListener = listener;
	}
	
	/**
	 * Removes every marker.
	 */
	public final void b() {
		this.markers.clear();
	}
	
	/**
	 * Moves the camera.
	 */
	public final void a(CameraPosition position) {
		this.cameraPosition = position;
	}
	
	/**
	 * Adds a marker.
	 */
	public final void a(MarkerOptions marker) {
		this.markers.add(marker);
	}
}
