package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A conversation of the current user's inbox: the other user, the last message and the unread
 * count.
 */
public class UserInbox extends AbstractResource {

	public final int id;
	public final int other_user_id;
	public final User other_user;
	public final String last_message;
	/** Time of the last message in epoch seconds, -1 for none. */
	public final long last_message_time;
	public final int num_unread;

	/**
	 * Reads the conversation; every key is required.
	 */
	public UserInbox(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.other_user_id = json.getInt("other_user_id");
		this.other_user = new User(json.getJSONObject("other_user"));
		this.last_message = json.getString("last_message");
		this.last_message_time = json.getLong("last_message_time");
		this.num_unread = json.getInt("num_unread");
	}
}
