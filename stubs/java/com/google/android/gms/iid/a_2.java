package com.google.android.gms.iid;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the Play services instance id (obfuscated name of InstanceID): hands out a token made once for the
 * app process, the same for every sender and scope.
 */
public final class a_2 {
	
	private static a_2 instance;
	
	private final String token = UUID.randomUUID().toString();
	
	private a_2() {
	}
	
	/**
	 * @param context the app context
	 * @return the instance id of the app
	 */
	public static synchronized a_2 c(Context context) {
		if (instance == null) {
			instance = new a_2();
		}
		return instance;
	}
	
	/**
	 * @param senderId the push sender
	 * @param scope the token scope
	 * @return the registration token
	 */
	public String a(String senderId, String scope) {
		return this.token;
	}
}
