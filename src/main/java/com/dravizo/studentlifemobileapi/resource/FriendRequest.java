package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pending friend request, with the user on its other side.
 */
public class FriendRequest extends AbstractResource {

	public final int id;
	public final User other_user;

	/**
	 * Reads the request; both keys are required.
	 */
	public FriendRequest(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.other_user = new User(json.getJSONObject("other_user"));
	}
}
