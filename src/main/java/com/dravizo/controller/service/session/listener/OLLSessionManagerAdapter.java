package com.dravizo.controller.service.session.listener;

/**
 * Adapter class that implements {@link OLLSessionManagerListener} with empty methods.
 */
public class OLLSessionManagerAdapter implements OLLSessionManagerListener {

	@Override
	public void connectionStateChanged() {
		//Nothing to do
	}

	@Override
	public void currentUserChanged() {
		//Nothing to do
	}

	@Override
	public void usedSchoolIdChanged() {
		//Nothing to do
	}

	@Override
	public void currentUserModificationOnGoing(boolean ongoing) {
		//Nothing to do
	}

	@Override
	public void connectionErrorOccurred(int errorCode, Object errorObject) {
		//Nothing to do
	}

	@Override
	public void networkErrorOccurred() {
		//Nothing to do
	}

	@Override
	public void userVerifyErrorOccurred() {
		//Nothing to do
	}

}
