package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A calendar of the schedule: a course term, a school calendar, an orientation calendar... Its
 * local_id keys it in the schedule database (negative until the web service gives it an id).
 */
public class UserCalendar extends AbstractResource {

	/** Value of active_from and active_until when the calendar has no such limit. */
	private static final long NO_TIME_LIMIT = -1L;

	public final int id;
	public int local_id;
	public final int creator_id;
	public final int type;
	public String name;
	/** Colour as a hex string, "" for the default. */
	public String color;
	/** Start of the calendar in epoch seconds, -1 for none. */
	public long active_from;
	/** End of the calendar in epoch seconds, -1 for none. */
	public long active_until;
	public boolean is_subscribed;
	/** Epoch seconds of the last change of the calendar's content. */
	public final long last_content_edit_time;
	/** Unique id given to a calendar created on this device. */
	public final String uuid;

	/**
	 * Creates a calendar on this device, not yet known by the web service (id 0).
	 */
	public UserCalendar(int localId, int creatorId, int type, long activeFromSecs, long activeUntilSecs, String name, String uuid) {
		this.id = 0;
		this.local_id = localId;
		this.creator_id = creatorId;
		this.type = type;
		this.name = name;
		this.color = "";
		this.active_from = activeFromSecs;
		this.active_until = activeUntilSecs;
		this.is_subscribed = false;
		this.last_content_edit_time = 0L;
		this.uuid = uuid;
	}

	/**
	 * Creates the calendar from the text of its JSON object (as stored by the schedule database).
	 */
	public UserCalendar(String json) throws JSONException {
		this(new JSONObject(json));
	}

	/**
	 * Reads the calendar; id, type and name are required, local_id defaults to id.
	 */
	public UserCalendar(JSONObject json) throws JSONException {
		this(json, Utils.getJSONOptionalBoolean(json, "is_subscribed", false));
	}

	/**
	 * Reads the calendar with the given subscription state, whatever the JSON says.
	 */
	public UserCalendar(JSONObject json, boolean isSubscribed) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.local_id = Utils.getJSONOptionalInteger(json, "local_id", this.id);
		this.creator_id = Utils.getJSONOptionalInteger(json, "creator_id", 0);
		this.type = json.getInt("type");
		this.name = json.getString("name");
		this.color = Utils.getJSONOptionalString(json, "color", "");
		this.active_from = Utils.getJSONOptionalLong(json, "active_from", NO_TIME_LIMIT);
		this.active_until = Utils.getJSONOptionalLong(json, "active_until", NO_TIME_LIMIT);
		this.is_subscribed = isSubscribed;
		this.last_content_edit_time = Utils.getJSONOptionalLong(json, "last_content_edit_time", 0L);
		this.uuid = Utils.getJSONOptionalString(json, "uuid", "");
	}

	/**
	 * @return true when the calendar has no start or no end: it lasts as long as it is used
	 */
	public boolean isOnGoing() {
		return this.active_from == NO_TIME_LIMIT || this.active_until == NO_TIME_LIMIT;
	}

	/**
	 * @return active_from in epoch millis, -1 for none
	 */
	public long getActiveFromValueMillis() {
		return (this.active_from == NO_TIME_LIMIT) ? NO_TIME_LIMIT : this.active_from * 1000L;
	}

	/**
	 * @return active_until in epoch millis, -1 for none
	 */
	public long getActiveUntilValueMillis() {
		return (this.active_until == NO_TIME_LIMIT) ? NO_TIME_LIMIT : this.active_until * 1000L;
	}
}
