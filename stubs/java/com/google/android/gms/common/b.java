package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for the Play services availability check (obfuscated name of GoogleApiAvailability): the services are
 * always there.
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
	 * @return 0: the services are available
	 */
	public int a(Context context) {
		return 0;
	}
}
