package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An announcement sent by a store (emergency, news).
 */
public class StoreAnnouncement extends AbstractResource {

	public final int id;
	public final String subject;
	public final String message;
	/** Time of sending in epoch seconds. */
	public final long sent_time;

	/**
	 * Reads the announcement; every key is required.
	 */
	public StoreAnnouncement(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.subject = json.getString("subject");
		this.message = json.getString("message");
		this.sent_time = json.getLong("sent_time");
	}
}
