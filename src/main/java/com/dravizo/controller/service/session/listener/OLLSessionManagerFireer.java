/*
 * Relays each session notification to every listener that getListeners returns, with its arguments
 * unchanged. Since the class implements the listener interface itself, a caller can notify all
 * registered listeners through this one object.
 */
package com.dravizo.controller.service.session.listener;

import com.dravizo.utils.EventFireer;

/**
 * Utility class that holds a list of {@link OLLSessionManagerListener}
 * and provides methods to notify them.
 */
public class OLLSessionManagerFireer extends EventFireer<OLLSessionManagerListener> implements OLLSessionManagerListener {

	@Override
	public void connectionStateChanged() {
		for (OLLSessionManagerListener l : this.getListeners()) {
			l.connectionStateChanged();
		}
	}

	@Override
	public void currentUserChanged() {
		for (OLLSessionManagerListener l : this.getListeners()) {
			l.currentUserChanged();
		}
	}

	@Override
	public void usedSchoolIdChanged() {
		for (OLLSessionManagerListener l : this.getListeners()) {
			l.usedSchoolIdChanged();
		}
	}

	/**
	 * The flag reaches each listener unchanged.
	 */
	@Override
	public void currentUserModificationOnGoing(boolean ongoing) {
		for (OLLSessionManagerListener l : this.getListeners()) {
			l.currentUserModificationOnGoing(ongoing);
		}
	}

	/**
	 * The error code and object reach each listener as given; this method does not interpret them.
	 */
	@Override
	public void connectionErrorOccurred(int errorCode, Object errorObject) {
		for (OLLSessionManagerListener l : this.getListeners()) {
			l.connectionErrorOccurred(errorCode, errorObject);
		}
	}

	@Override
	public void networkErrorOccurred() {
		for (OLLSessionManagerListener l : this.getListeners()) {
			l.networkErrorOccurred();
		}
	}

	@Override
	public void userVerifyErrorOccurred() {
		for (OLLSessionManagerListener l : this.getListeners()) {
			l.userVerifyErrorOccurred();
		}
	}

}
