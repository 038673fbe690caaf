package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for the Play services availability check (GoogleApiAvailability): its answer is the
 * system property {@code play.services.status} of this machine, by default 0 (the services are there).
 */
public final class GoogleApiAvailability {
	
	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
	
	/**
	 * @return the check
	 */
	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}
	
	/**
	 * @param context the asking context
	 * @return 0: the services are available; else the status code of the check (e.g. 2: an update is needed)
	 */
	public int isGooglePlayServicesAvailable(Context context) {
		return Integer.getInteger("play.services.status", 0);
	}
}
