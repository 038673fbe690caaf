package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login session of the web service, as a login answers it: the token that SESSION requests carry,
 * and whom it belongs to. Kept by the app so that it comes back logged in after a restart.
 */
public class Session extends AbstractResource {

	public final String session_token;
	public final int user_id;
	public final String email;
	public final int school_id;

	/**
	 * Reads the session from the text of its JSON object.
	 */
	public Session(String json) throws JSONException {
		this(new JSONObject(json));
	}

	/**
	 * All four keys are required.
	 */
	public Session(JSONObject json) throws JSONException {
		super(json);
		this.session_token = json.getString("session_token");
		this.user_id = json.getInt("user_id");
		this.email = json.getString("email");
		this.school_id = json.getInt("school_id");
	}
}
