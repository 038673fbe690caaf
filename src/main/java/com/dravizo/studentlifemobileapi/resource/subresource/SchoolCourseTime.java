package com.dravizo.studentlifemobileapi.resource.subresource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple4NN;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A weekly class time of a school course, in a term calendar. A time with no active_from or
 * active_until lasts as long as its calendar. Its local_id keys it in the schedule database.
 */
public class SchoolCourseTime extends AbstractResource.AbstractSubResource {

	/** Value of active_from and active_until when the time has no such limit. */
	private static final long NO_TIME_LIMIT = -1L;

	/** added_user_id of a time added on this device by the current user. */
	private static final int ADDED_BY_CURRENT_USER = -1;

	public final int id;
	public int local_id;
	public final int school_course_id;
	/** The term calendar: a web service id, or a local id once stored; null for none. */
	@Nullable
	public Integer calendar_id;
	public final String calendar_name;
	public final String course_time_code;
	public final String section_name;
	public final int section_type;
	/** Day code, see UserEvent. */
	public final int day_of_week;
	/** Start time in seconds from midnight. */
	public final int start_time;
	/** End time in seconds from midnight. */
	public final int end_time;
	/** Start in epoch seconds, -1 for the calendar's. */
	public final long active_from;
	/** End in epoch seconds, -1 for the calendar's. */
	public final long active_until;
	public final String location;
	public final double latitude;
	public final double longitude;
	/** The user who added the time, 0 for an official time. */
	public final int added_user_id;

	/**
	 * Creates a time added on this device by the current user, not yet known by the web service.
	 */
	public SchoolCourseTime(int localId, Integer calendarId, int schoolCourseId, int sectionType, long activeFrom, long activeUntil, long startTime, long endTime, int dayOfWeek,
			String location, double latitude, double longitude) {
		this.id = 0;
		this.local_id = localId;
		this.calendar_id = calendarId;
		this.school_course_id = schoolCourseId;
		this.calendar_name = "";
		this.course_time_code = "";
		this.section_name = "";
		this.section_type = sectionType;
		this.active_from = activeFrom;
		this.active_until = activeUntil;
		this.start_time = (int) startTime;
		this.end_time = (int) endTime;
		this.day_of_week = dayOfWeek;
		this.location = location;
		this.latitude = latitude;
		this.longitude = longitude;
		this.added_user_id = ADDED_BY_CURRENT_USER;
	}

	/**
	 * Creates the time from the text of its JSON object (as stored by the schedule database); a
	 * time without added_user_id, or added on this device, was added by the given user.
	 */
	public SchoolCourseTime(String json, int userId) throws JSONException {
		this(new JSONObject(json), userId);
	}

	/**
	 * Reads a time of the web service; a time without added_user_id is official.
	 */
	public SchoolCourseTime(JSONObject json) throws JSONException {
		this(json, 0);
	}

	private SchoolCourseTime(JSONObject json, int defaultAddedUserId) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.local_id = Utils.getJSONOptionalInteger(json, "local_id", this.id);
		this.school_course_id = json.getInt("school_course_id");
		this.calendar_id = Utils.getJSONOptionalInteger(json, "calendar_id");
		this.calendar_name = Utils.getJSONOptionalString(json, "calendar_name", "");
		this.course_time_code = Utils.getJSONOptionalString(json, "course_time_code", "");
		this.section_name = Utils.getJSONOptionalString(json, "section_name", "");
		this.section_type = Utils.getJSONOptionalInteger(json, "section_type", 0);
		this.day_of_week = json.getInt("day_of_week");
		this.start_time = json.getInt("start_time");
		this.end_time = json.getInt("end_time");
		this.active_from = Utils.getJSONOptionalLong(json, "active_from", NO_TIME_LIMIT);
		this.active_until = Utils.getJSONOptionalLong(json, "active_until", NO_TIME_LIMIT);
		this.location = Utils.getJSONOptionalString(json, "location", "");
		this.latitude = json.optDouble("latitude", 0.0);
		this.longitude = json.optDouble("longitude", 0.0);
		int addedUserId = Utils.getJSONOptionalInteger(json, "added_user_id", defaultAddedUserId);
		this.added_user_id = (addedUserId == ADDED_BY_CURRENT_USER && defaultAddedUserId != 0) ? defaultAddedUserId : addedUserId;
	}

	/**
	 * @return true when the time has no own start or end and follows its calendar
	 */
	public boolean isOnGoing() {
		return this.active_from == NO_TIME_LIMIT || this.active_until == NO_TIME_LIMIT;
	}

	/**
	 * @return the start of the time in epoch millis: the calendar's start for an ongoing time
	 */
	public long getActiveFromEpochTimeMillis(long calendarStartMillis) {
		return this.isOnGoing() ? calendarStartMillis : this.active_from * 1000L;
	}

	/**
	 * @return the end of the time in epoch millis: the calendar's end for an ongoing time
	 */
	public long getActiveUntilEpochTimeMillis(long calendarEndMillis) {
		return this.isOnGoing() ? calendarEndMillis : this.active_until * 1000L;
	}

	/**
	 * @return the English name of a section type ("" when unknown)
	 */
	public static String getSectionTypeString(int sectionType) {
		switch (sectionType) {
			case 1:
				return "Lecture";
			case 2:
				return "Lab";
			case 3:
				return "Tutorial";
			case 4:
				return "Seminar";
			default:
				return "";
		}
	}

	/**
	 * @return for each time in one of the given term calendars (matched by local id), the reminder
	 *         quadruplet (day code, active start and end in epoch seconds, alert time in seconds
	 *         from midnight: the start time less the reminder delay)
	 */
	public static List<Tuple4NN<Integer, Long, Long, Long>> schoolCourseTimeInformationListToQuadrupletList(List<UserCalendar> semesters, List<SchoolCourseTime> times, long reminderBeforeSecs) {
		List<Tuple4NN<Integer, Long, Long, Long>> list = new ArrayList<>();
		for (SchoolCourseTime time : times) {
			for (UserCalendar semester : semesters) {
				if (time.calendar_id != null && time.calendar_id == semester.local_id) {
					long from = time.isOnGoing() ? semester.active_from : time.active_from;
					long until = time.isOnGoing() ? semester.active_until : time.active_until;
					list.add(new Tuple4NN<>(time.day_of_week, from, (until == NO_TIME_LIMIT) ? Long.MAX_VALUE / 1000L : until, time.start_time - reminderBeforeSecs));
				}
			}
		}
		return list;
	}
}
