package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for the Play services availability check (obfuscated name of GoogleApiAvailability): its answer is the
 * system property {@code play.services.status} of this machine, by default 0 (the services are there).
 */
public final class b {
	
	private static final b INSTANCE = new b();
	
	/**
	 * @return the check
	 */
	public static b a() {
		return INSTANCE;
	}
	
	/**
	 * @param context the asking context
	 * @return 0: the services are available; else the status code of the check (e.g. 2: an update is needed)
	 */
	public int a(Context context) {
		return Integer.getInteger("play.services.status", 0);
	}
}
