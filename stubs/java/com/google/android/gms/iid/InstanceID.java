package com.google.android.gms.iid;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the Play services instance id (InstanceID): hands out a token made once for the
 * app process, the same for every sender and scope.
 */
public final class InstanceID {
	
	private static InstanceID instance;
	
	private final String token = UUID.randomUUID().toString();
	
	private InstanceID() {
	}
	
	/**
	 * @param context the app context
	 * @return the instance id of the app
	 */
	public static synchronized InstanceID getInstance(Context context) {
		if (instance == null) {
			instance = new InstanceID();
		}
		return instance;
	}
	
	/**
	 * @param senderId the push sender
	 * @param scope the token scope
	 * @return the registration token
	 */
	public String getToken(String senderId, String scope) {
		return this.token;
	}
}
