package com.dravizo.controller.service.map;

import android.location.Location;
import android.support.annotation.Nullable;

/**
 * Listener of the device location found by the MapManager
 */
public interface LocationFinderListener {

	/**
	 * Called with each location found, or with null when the location can't be found
	 */
	public void locationUpdated(@Nullable Location location);

}
