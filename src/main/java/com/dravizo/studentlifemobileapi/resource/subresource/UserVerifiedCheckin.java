package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A verified check-in of the current user at a campus service provider, with the user's rating.
 */
public class UserVerifiedCheckin extends AbstractResource.AbstractSubResource {

	public final int verified_checkin_id;
	/** Time of the check-in, in epoch seconds. */
	public final long checkin_time;
	/** The user's rating in percent, -1 when not rated. */
	public final int user_rating_percent;
	/** The user's feedback text, or null. */
	public final String user_feedback_text;

	/**
	 * Reads the check-in; every key but user_feedback_text is required.
	 */
	public UserVerifiedCheckin(JSONObject json) throws JSONException {
		super(json);
		this.verified_checkin_id = json.getInt("verified_checkin_id");
		this.checkin_time = json.getLong("checkin_time");
		this.user_rating_percent = json.getInt("user_rating_percent");
		this.user_feedback_text = Utils.getJSONOptionalString(json, "user_feedback_text");
	}
}
