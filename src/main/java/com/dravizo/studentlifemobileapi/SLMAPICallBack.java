package com.dravizo.studentlifemobileapi;

import com.dravizo.studentlifemobileapi.resource.User;

/**
 * Receives the session events of the web service bridge, on the bridge's worker threads.
 */
public interface SLMAPICallBack {

	/**
	 * A request was refused because the current user's account is not verified yet.
	 */
	void userVerifyErrorOccurred();

	/**
	 * A request got no answer (no network, server unreachable).
	 */
	void networkErrorOccurred();

	/**
	 * The connection state changed: 0 disconnected, 1 connecting, 2 connected (then with the
	 * current user). userLoggedOut is true when the change comes from a logout.
	 */
	void connectionStateChanged(byte newState, User currentUser, boolean userLoggedOut);

	/**
	 * A login failed: 1 bad credentials, 4 account not verified, 5 account of another school, 6
	 * school with its own app (errorObject is its School); any other code is the HTTP code.
	 */
	void connectionErrorOccurred(int errorCode, Object errorObject);
}
