package com.dravizo.androidutils.systemcalendars;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.annotation.Nullable;

/**
 * An event of a phone calendar (CalendarContract.Events).
 */
public final class SystemEventInfo {

	/**
	 * The columns of the events
	 */
	public static final class EventColumns {
		public static final String CALENDAR_ID = CalendarContract.Events.CALENDAR_ID;
		public static final String CUSTOM_APP_PACKAGE = CalendarContract.Events.CUSTOM_APP_PACKAGE;
		public static final String CUSTOM_APP_URI = CalendarContract.Events.CUSTOM_APP_URI;
	}

	/** columns read, in the order of the fields */
	private static final String[] PROJECTION = new String[] {
		CalendarContract.Events._ID,
		CalendarContract.Events.CALENDAR_ID,
		CalendarContract.Events.TITLE,
		CalendarContract.Events.DESCRIPTION,
		CalendarContract.Events.EVENT_LOCATION,
		CalendarContract.Events.EVENT_COLOR,
		CalendarContract.Events.DTSTART,
		CalendarContract.Events.DTEND,
		CalendarContract.Events.EVENT_TIMEZONE,
		CalendarContract.Events.ALL_DAY,
		CalendarContract.Events.RRULE,
		CalendarContract.Events.DURATION,
		CalendarContract.Events.LAST_DATE,
		CalendarContract.Events.CUSTOM_APP_PACKAGE,
		CalendarContract.Events.CUSTOM_APP_URI
	};

	public final long id;
	public final long calendarId;
	public final String title;
	public final String description;
	public final String location;
	public final int color;
	/** start, epoch millis */
	public final long dtstart;
	/** end, epoch millis (0 for a repeating event, which has a duration) */
	public final long dtend;
	public final String timeZone;
	/** 1 for an all-day event, else 0 */
	public final long allDay;
	/** repeat rule (RFC 5545), or empty */
	public final String rrule;
	/** duration (RFC 5545) of a repeating event, or null */
	@Nullable
	public final String duration;
	/** last date of a repeating event, epoch millis, or null */
	@Nullable
	public final Long until;
	/** package of the app that made the event */
	public final String customAppPackageName;
	/** URI given to the event by the app that made it */
	public final String customAppUri;

	public SystemEventInfo(long _id, long _calendarId, String _title, String _description, String _location, int _color, long _dtstart, long _dtend,
			String _timeZone, long _allDay, String _rrule, @Nullable String _duration, @Nullable Long _until, String _customAppPackageName, String _customAppUri) {
		this.id = _id;
		this.calendarId = _calendarId;
		this.title = _title;
		this.description = _description;
		this.location = _location;
		this.color = _color;
		this.dtstart = _dtstart;
		this.dtend = _dtend;
		this.timeZone = _timeZone;
		this.allDay = _allDay;
		this.rrule = _rrule;
		this.duration = _duration;
		this.until = _until;
		this.customAppPackageName = _customAppPackageName;
		this.customAppUri = _customAppUri;
	}

	/**
	 * @param cursor a cursor from {@link #createCursorForSystemEventInfo(Context, String)}, on a row
	 * @return the event of the current row
	 */
	public static SystemEventInfo createFromCursor(Cursor cursor) {
		return new SystemEventInfo(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
				cursor.getInt(5), cursor.getLong(6), cursor.getLong(7), cursor.getString(8), cursor.getLong(9), cursor.getString(10),
				cursor.getString(11), cursor.isNull(12) ? null : cursor.getLong(12), cursor.getString(13), cursor.getString(14));
	}

	/**
	 * @param selection the SQL where clause on the event columns
	 * @return a cursor on the events of the phone that match, or null
	 */
	@Nullable
	public static Cursor createCursorForSystemEventInfo(Context context, String selection) {
		return context.getContentResolver().query(getCalendarEventsContentUri(), PROJECTION, selection, null, null);
	}

	/** @return the URI of the events */
	public static Uri getCalendarEventsContentUri() {
		return CalendarContract.Events.CONTENT_URI;
	}
}
