package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event of the schedule (class, exam, todo, campus event, study session...). Its local_id keys
 * it in the schedule database (negative until the web service gives it an id).
 * <p>
 * Days of the week are given as day codes: 0 for Monday up to 6 for Sunday.
 */
public class UserEvent extends AbstractResource {

	public final int id;
	public int local_id;
	public final int user_id;
	public int calendar_id;
	public final int type;
	public String title;
	public String description;
	public String image_url;
	/** Start in epoch seconds. */
	public long start;
	/** End in epoch seconds. */
	public long end;
	public boolean is_all_day;
	public boolean is_recurring;
	/** Reminder delay before the event in seconds, -1 for none. */
	public long alert_time;
	public String location;
	public double latitude;
	public double longitude;
	public int status;
	public int extra_id;
	public int ref_id;
	/** 1 when a todo is done. */
	public int extra_status;
	public List<RecurringTimeInformation> recurring_time_info;

	/**
	 * Creates an event on this device, not yet known by the web service (id 0); a null
	 * extraStatus is 0.
	 */
	public UserEvent(int localId, int userId, int calendarId, long start, long end, boolean isRecurring, boolean isAllDay, String title, String description, String imageUrl,
			String location, double latitude, double longitude, long alertTime, int status, int type, int extraId, int refId, Integer extraStatus, List<RecurringTimeInformation> recurringTimeInfo) {
		this.id = 0;
		this.local_id = localId;
		this.user_id = userId;
		this.calendar_id = calendarId;
		this.start = start;
		this.end = end;
		this.is_recurring = isRecurring;
		this.is_all_day = isAllDay;
		this.title = title;
		this.description = description;
		this.image_url = imageUrl;
		this.location = location;
		this.latitude = latitude;
		this.longitude = longitude;
		this.alert_time = alertTime;
		this.status = status;
		this.type = type;
		this.extra_id = extraId;
		this.ref_id = refId;
		this.extra_status = (extraStatus == null) ? 0 : extraStatus;
		this.recurring_time_info = recurringTimeInfo;
	}

	/**
	 * Creates the event from the text of its JSON object (as stored by the schedule database).
	 */
	public UserEvent(String json) throws JSONException {
		this(new JSONObject(json));
	}

	/**
	 * Reads the event; id, calendar_id, type, title, start and end are required, local_id defaults
	 * to id.
	 */
	public UserEvent(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.local_id = Utils.getJSONOptionalInteger(json, "local_id", this.id);
		this.user_id = Utils.getJSONOptionalInteger(json, "user_id", 0);
		this.calendar_id = json.getInt("calendar_id");
		this.type = json.getInt("type");
		this.title = json.getString("title");
		this.description = Utils.getJSONOptionalString(json, "description", "");
		this.image_url = Utils.getJSONOptionalString(json, "image_url", "");
		this.start = json.getLong("start");
		this.end = json.getLong("end");
		this.is_all_day = Utils.getJSONOptionalBoolean(json, "is_all_day", false);
		this.is_recurring = Utils.getJSONOptionalBoolean(json, "is_recurring", false);
		this.alert_time = Utils.getJSONOptionalLong(json, "alert_time", -1L);
		this.location = Utils.getJSONOptionalString(json, "location", "");
		this.latitude = json.optDouble("latitude", 0.0);
		this.longitude = json.optDouble("longitude", 0.0);
		this.status = Utils.getJSONOptionalInteger(json, "status", 0);
		this.extra_id = Utils.getJSONOptionalInteger(json, "extra_id", 0);
		this.ref_id = Utils.getJSONOptionalInteger(json, "ref_id", 0);
		this.extra_status = Utils.getJSONOptionalInteger(json, "extra_status", 0);
		this.recurring_time_info = ResourceFactory.createResourcesListFromJSON(RecurringTimeInformation.class, json, "recurring_time_info");
	}

	/**
	 * @return the GregorianCalendar day of week (SUNDAY = 1 ... SATURDAY = 7) of a day code
	 */
	public static int getGregorianCodeFromDayCode(int dayCode) {
		return (dayCode + 1) % 7 + 1;
	}

	/**
	 * @return the day code (MONDAY = 0 ... SUNDAY = 6) of a GregorianCalendar day of week
	 */
	public static int getDayCodeFromGregorianCode(int gregorianCode) {
		return (gregorianCode + 5) % 7;
	}

	/**
	 * @return the two-letter iCalendar day (MO ... SU) of a day code
	 */
	public static String get2LettersDayCodeFromDayCode(int dayCode) {
		return new String[] {"MO", "TU", "WE", "TH", "FR", "SA", "SU"}[dayCode];
	}
}
