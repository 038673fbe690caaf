/*
 * Holds the display data for one schedule entry. It is built either field by field or from a
 * UserEvent. The UserEvent path tags the entry as a user event, turns start and end seconds into
 * milliseconds and applies a fixed color. isTodo classifies the entry from its own event type or
 * from its associated calendar's type, and the time getters format only the time of day through
 * Utils. calendarId, color and both associations can be reassigned after construction; every other
 * field is final.
 */
package com.dravizo.controller.service.schedule.eventinfo;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.Utils;

public final class ScheduledEventInfo {
	
	/**
	 * These three values tag the source of an entry, and eventInfoType holds one of them.
	 */
	public static final int EVENT_INFO_TYPE_SCHOOL_COURSE = 0;
	public static final int EVENT_INFO_TYPE_USER_EVENT = 1;
	public static final int EVENT_INFO_TYPE_SYSTEM_CAL_EVENT = 2;
	
	/**
	 * Every entry built by the UserEvent constructor gets this one color, whatever its calendar or
	 * course.
	 */
	public static final int USER_EVENT_COLOR = 0xFF278FE2;
	
	public final int eventInfoType;
	
	public final int eventType;
	
	public int calendarId;
	
	public final long eventId;
	
	public final String eventName;
	public final String eventDescription;
	public final String locationText;
	public final double latitude;
	public final double longitude;
	
	@Nullable
	public final Integer extraStatus;
	public final int eventExtraId;
	
	public int color;
	
	public final boolean isAllDay;
	public final long eventStartTimeMillis;
	public final long eventEndTimeMillis;
	
	@Nullable
	public SchoolCourseInfo associatedSchoolCourseInfo;
	@Nullable
	public UserCalendar associatedUserCalendar;
	
	
	public ScheduledEventInfo(int eventInfoType, int eventType, int calendarId, long eventId, String eventName, String eventDescription, String locationText, double latitude, double longitude, @Nullable Integer extraStatus, int eventExtraId, int color, boolean isAllDay, long eventStartTimeMillis, long eventEndTimeMillis, @Nullable SchoolCourseInfo associatedSchoolCourseInfo, @Nullable UserCalendar associatedUserCalendar) {
		this.eventInfoType = eventInfoType;
		this.eventType = eventType;
		this.calendarId = calendarId;
		this.eventId = eventId;
		this.eventName = eventName;
		this.eventDescription = eventDescription;
		this.locationText = locationText;
		this.latitude = latitude;
		this.longitude = longitude;
		this.extraStatus = extraStatus;
		this.eventExtraId = eventExtraId;
		this.color = color;
		this.isAllDay = isAllDay;
		this.eventStartTimeMillis = eventStartTimeMillis;
		this.eventEndTimeMillis = eventEndTimeMillis;
		this.associatedSchoolCourseInfo = associatedSchoolCourseInfo;
		this.associatedUserCalendar = associatedUserCalendar;
	}
	
	/**
	 * Multiplying by 1000L makes the product a long, so it cannot wrap the way int arithmetic
	 * could; a start of 3600 seconds becomes 3,600,000 ms.
	 */
	public ScheduledEventInfo(UserEvent userEvent, @Nullable SchoolCourseInfo schoolCourseInfo, @Nullable UserCalendar userCalendar) {
		this(EVENT_INFO_TYPE_USER_EVENT, userEvent.type, userEvent.calendar_id, userEvent.local_id, userEvent.title, userEvent.description, userEvent.location, userEvent.latitude, userEvent.longitude, userEvent.extra_status, userEvent.extra_id, USER_EVENT_COLOR, userEvent.is_all_day, userEvent.start * 1000L, userEvent.end * 1000L, schoolCourseInfo, userCalendar);
	}


	// event type 13 is a todo, as is any event in a calendar of type 3
	public boolean isTodo() {
		return this.eventType == 13 ||
				this.associatedUserCalendar != null &&
				this.associatedUserCalendar.type == 3;
	}

	public String getEventStartTimeString() {
		return getTimeString(this.eventStartTimeMillis);
	}

	public String getEventEndTimeString() {
		return getTimeString(this.eventEndTimeMillis);
	}


	/**
	 * Both getters go through this method, so start and end are always formatted the same way, as
	 * a time of day with no date.
	 */
	public static String getTimeString(long timeInMilliseconds) {
		return Utils.getTimeOfDayString(timeInMilliseconds);
	}
	@Override
	public String toString() {
		return this.eventName;
	}
}
