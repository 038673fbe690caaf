package com.dravizo.controller.service;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.dravizo.controller.service.map.LocationFinderListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the device location through the platform's LocationManager for the {@link LocationFinderListener
 * LocationFinderListeners}, until they are removed.
 */
public class MapManager extends AbstractOLLServiceManager {

	/**
	 * Minimum time (ms) and distance (m) between two updates
	 */
	private static final long MIN_UPDATE_TIME_MILLIS = 5000;
	private static final float MIN_UPDATE_DISTANCE_METERS = 10;

	private final Map<LocationFinderListener, LocationListener> locationListeners = new HashMap<>();

	MapManager(final OLLService service) {
		super(service);
	}

	private LocationManager getLocationManager() {
		return (LocationManager) this.service.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Gives the listener the last known location, if any, then each new one, from the best enabled provider of the
	 * given accuracy. The listener gets null when no provider is enabled. Needs the location permission.
	 *
	 * @param accuracy	the accuracy wanted, as {@link Criteria#ACCURACY_FINE} or {@link Criteria#ACCURACY_COARSE}
	 * @param listener	the listener
	 */
	public void requestLocationUpdates(int accuracy, final LocationFinderListener listener) {
		LocationManager locationManager = this.getLocationManager();
		Criteria criteria = new Criteria();
		criteria.setAccuracy(accuracy);
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider == null) {
			listener.locationUpdated(null);
			return;
		}

		LocationListener locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.locationUpdated(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		LocationListener previousListener;
		synchronized (this.locationListeners) {
			previousListener = this.locationListeners.put(listener, locationListener);
		}
		if (previousListener != null) {
			locationManager.removeUpdates(previousListener);
		}
		locationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME_MILLIS, MIN_UPDATE_DISTANCE_METERS, locationListener, Looper.getMainLooper());

		Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
		if (lastKnownLocation != null) {
			listener.locationUpdated(lastKnownLocation);
		}
	}

	/**
	 * Stops the updates of the listener; does nothing for a listener without updates (or null)
	 */
	public void removeUpdates(LocationFinderListener listener) {
		LocationListener locationListener;
		synchronized (this.locationListeners) {
			locationListener = this.locationListeners.remove(listener);
		}
		if (locationListener != null) {
			this.getLocationManager().removeUpdates(locationListener);
		}
	}
}
