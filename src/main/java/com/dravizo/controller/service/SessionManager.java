package com.dravizo.controller.service;

import android.support.annotation.Nullable;

import com.dravizo.OLLAppConstants;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.session.listener.OLLSessionManagerFireer;
import com.dravizo.controller.service.session.listener.OLLSessionManagerListener;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the state of the session: the connection state, the current user, the school in use and the on-going
 * modifications of the current user, and tells its listeners of their changes and of the connection errors.
 * The session of the web service bridge and the current user are kept in the "Session" preferences, so that
 * the app comes back connected after a restart.
 */
public class SessionManager extends AbstractOLLServiceManager {

	private static final String PREF_FILE_NAME = "Session";
	private static final String KEY_SESSION = "session";
	private static final String KEY_CURRENT_USER = "current_user";
	private static final String KEY_USED_SCHOOL_ID = "used_school_id";

	private final OLLSessionManagerFireer fireer = new OLLSessionManagerFireer();

	/**
	 * The tokens of the on-going modifications of the current user
	 */
	private final List<Object> currentUserModifierObjects = new ArrayList<>();

	/**
	 * 0 disconnected, 1 connecting, 2 connected
	 */
	private byte connectionState = 0;

	@Nullable
	private User currentUser = null;

	SessionManager(final OLLService service) {
		super(service);
	}

	/**
	 * Restores the saved session: the bridge gets it back and the state is connected with the saved user
	 */
	@Override
	void onCreate() {
		String sessionJson = AndroidUtils.getSharedPreferenceString(this.service, PREF_FILE_NAME, KEY_SESSION, null);
		String userJson = AndroidUtils.getSharedPreferenceString(this.service, PREF_FILE_NAME, KEY_CURRENT_USER, null);
		if (Utils.isStringNullOrEmpty(sessionJson) || Utils.isStringNullOrEmpty(userJson)) {
			return;
		}
		try {
			this.service.wsAPIBridge.restoreSession(new JSONObject(sessionJson));
			this.currentUser = new User(new JSONObject(userJson));
			this.connectionState = 2;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forgets the current user and the saved session
	 */
	@Override
	void onUserLogout() {
		AndroidUtils.writeStringSharedPreference(this.service, PREF_FILE_NAME, KEY_SESSION, null);
		AndroidUtils.writeStringSharedPreference(this.service, PREF_FILE_NAME, KEY_CURRENT_USER, null);
		this.currentUser = null;
		this.fireer.currentUserChanged();
	}

	/**
	 * @param listener the listener to add
	 */
	public void addSessionManagerListener(OLLSessionManagerListener listener) {
		this.fireer.addListener(listener);
	}

	/**
	 * @param listener the listener to remove
	 */
	public void removeSessionManagerListener(OLLSessionManagerListener listener) {
		this.fireer.removeListener(listener);
	}

	/**
	 * @return the connection state: 0 disconnected, 1 connecting, 2 connected
	 */
	public byte getConnectionState() {
		return this.connectionState;
	}

	/**
	 * Sets the connection state; runs onStateChangedRunnable (if any) before telling the listeners. The session of
	 * the bridge is saved on each connection.
	 */
	public void setConnectionState(byte newState, @Nullable Runnable onStateChangedRunnable) {
		this.connectionState = newState;
		if (newState == 2) {
			AbstractResource session = this.service.wsAPIBridge.getCurrentSession();
			AndroidUtils.writeStringSharedPreference(this.service, PREF_FILE_NAME, KEY_SESSION, session == null ? null : session.toJSONString());
		}
		if (onStateChangedRunnable != null) {
			onStateChangedRunnable.run();
		}
		this.fireer.connectionStateChanged();
	}

	/**
	 * @return the session of the web service bridge, null when there is none
	 */
	@Nullable
	public AbstractResource getCurrentSession() {
		return this.service.wsAPIBridge.getCurrentSession();
	}

	/**
	 * @return the logged in user, null when there is none
	 */
	@Nullable
	public User getCurrentUser() {
		return this.currentUser;
	}

	/**
	 * Replaces the current user and saves it. The school of the user becomes the school in use.
	 */
	public void setCurrentUser(User user) {
		this.currentUser = user;
		AndroidUtils.writeStringSharedPreference(this.service, PREF_FILE_NAME, KEY_CURRENT_USER, user.toJSONString());
		if (user.school_id != null && user.school_id != this.getUsedSchoolId()) {
			this.setUsedSchoolId(user.school_id);
		}
		this.fireer.currentUserChanged();
	}

	/**
	 * @return the id of the current user, -1 while connecting, 0 when no user is logged in
	 */
	public int getUserId() {
		User user = this.currentUser;
		if (user != null) {
			return user.id;
		}
		return this.connectionState == 1 ? -1 : 0;
	}

	/**
	 * @return the id of the school in use, -1 when none is chosen
	 */
	public int getUsedSchoolId() {
		return AndroidUtils.getSharedPreferenceInteger(this.service, PREF_FILE_NAME, KEY_USED_SCHOOL_ID, OLLAppConstants.getSchoolId(this.service));
	}

	/**
	 * Sets the school in use
	 */
	public void setUsedSchoolId(int usedSchoolId) {
		AndroidUtils.writeIntegerSharedPreference(this.service, PREF_FILE_NAME, KEY_USED_SCHOOL_ID, usedSchoolId);
		this.fireer.usedSchoolIdChanged();
	}

	/**
	 * Registers an on-going modification of the current user; the first one is told to the listeners
	 */
	public void addCurrentUserModifierObject(Object modifierObject) {
		boolean started;
		synchronized (this.currentUserModifierObjects) {
			started = this.currentUserModifierObjects.isEmpty();
			this.currentUserModifierObjects.add(modifierObject);
		}
		if (started) {
			this.fireer.currentUserModificationOnGoing(true);
		}
	}

	/**
	 * Ends an on-going modification of the current user; the end of the last one is told to the listeners
	 */
	public void removeCurrentUserModifierObject(Object modifierObject) {
		boolean ended;
		synchronized (this.currentUserModifierObjects) {
			ended = this.currentUserModifierObjects.remove(modifierObject) && this.currentUserModifierObjects.isEmpty();
		}
		if (ended) {
			this.fireer.currentUserModificationOnGoing(false);
		}
	}

	/**
	 * @return true while a modification of the current user is on-going
	 */
	public boolean isCurrentUserModificationOnGoing() {
		synchronized (this.currentUserModifierObjects) {
			return !this.currentUserModifierObjects.isEmpty();
		}
	}

	/**
	 * Tells the listeners that the connection failed
	 */
	public void connectionErrorOccurred(int errorCode, Object errorObject) {
		this.fireer.connectionErrorOccurred(errorCode, errorObject);
	}

	/**
	 * Tells the listeners that a request failed for lack of network
	 */
	public void networkErrorOccurred() {
		this.fireer.networkErrorOccurred();
	}

	/**
	 * Tells the listeners that an action needs a verified account
	 */
	public void userVerifyErrorOccurred() {
		this.fireer.userVerifyErrorOccurred();
	}
}
