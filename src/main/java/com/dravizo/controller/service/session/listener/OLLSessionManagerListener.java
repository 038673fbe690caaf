package com.dravizo.controller.service.session.listener;

/**
 * Interface of the listener of the session events: connection, current user, used school and errors
 */
public interface OLLSessionManagerListener {

	/**
	 * Called when the connection state changes (0 disconnected, 1 connecting, 2 connected)
	 */
	public void connectionStateChanged();

	/**
	 * Called when the current user is replaced
	 */
	public void currentUserChanged();

	/**
	 * Called when the used school id changes
	 */
	public void usedSchoolIdChanged();

	/**
	 * Called when a modification of the current user starts (true) or when the last one ends (false)
	 */
	public void currentUserModificationOnGoing(boolean ongoing);

	/**
	 * Called when the connection failed with the given error code and error object
	 */
	public void connectionErrorOccurred(int errorCode, Object errorObject);

	/**
	 * Called when a request failed for lack of network
	 */
	public void networkErrorOccurred();

	/**
	 * Called when an action needs a verified account
	 */
	public void userVerifyErrorOccurred();

}
