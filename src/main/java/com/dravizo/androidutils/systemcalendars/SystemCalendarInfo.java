package com.dravizo.androidutils.systemcalendars;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.annotation.Nullable;

/**
 * A calendar of the phone (CalendarContract.Calendars).
 */
public final class SystemCalendarInfo {

	/** Account type of the calendars kept on the phone only */
	public static final String ACCOUNT_TYPE_LOCAL = CalendarContract.ACCOUNT_TYPE_LOCAL;
	/** Access level of the owner of a calendar */
	public static final int CAL_ACCESS_OWNER = CalendarContract.Calendars.CAL_ACCESS_OWNER;

	/** columns read, in the order of the fields */
	private static final String[] PROJECTION = new String[] {
		CalendarContract.Calendars._ID,
		CalendarContract.Calendars.ACCOUNT_NAME,
		CalendarContract.Calendars.ACCOUNT_TYPE,
		CalendarContract.Calendars.NAME,
		CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
	};

	public final long calendarId;
	public final String accountName;
	public final String accountType;
	public final String name;
	public final String displayName;

	private SystemCalendarInfo(long _calendarId, String _accountName, String _accountType, String _name, String _displayName) {
		this.calendarId = _calendarId;
		this.accountName = _accountName;
		this.accountType = _accountType;
		this.name = _name;
		this.displayName = _displayName;
	}

	/**
	 * @param cursor a cursor from one of the createCursor methods, on a row
	 * @return the calendar of the current row
	 */
	public static SystemCalendarInfo createFromCursor(Cursor cursor) {
		return new SystemCalendarInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
	}

	/**
	 * @param calendarUri the URI of one calendar
	 * @return a cursor on that calendar, or null
	 */
	@Nullable
	public static Cursor createCursorForSystemCalendarInfo(Context context, Uri calendarUri) {
		return context.getContentResolver().query(calendarUri, PROJECTION, null, null, null);
	}

	/**
	 * @return a cursor on every calendar of the phone, or null
	 */
	@Nullable
	public static Cursor createCursorForAllSystemCalendarInfo(Context context) {
		return createCursorForSystemCalendarInfo(context, getCalendarContractContentUri());
	}

	/** @return the URI of the calendars */
	public static Uri getCalendarContractContentUri() {
		return CalendarContract.Calendars.CONTENT_URI;
	}

	/** @return the column (and sync adapter parameter) of the account name */
	public static String getCalendarContractAccountName() {
		return CalendarContract.Calendars.ACCOUNT_NAME;
	}

	/** @return the column (and sync adapter parameter) of the account type */
	public static String getCalendarContractAccountType() {
		return CalendarContract.Calendars.ACCOUNT_TYPE;
	}

	/** @return the column of the calendar name */
	public static String getCalendarContractName() {
		return CalendarContract.Calendars.NAME;
	}

	/** @return the column of the displayed calendar name */
	public static String getCalendarContractCalendarDisplayName() {
		return CalendarContract.Calendars.CALENDAR_DISPLAY_NAME;
	}

	/** @return the column of the calendar color */
	public static String getCalendarContractCalendarColor() {
		return CalendarContract.Calendars.CALENDAR_COLOR;
	}

	/** @return the column of the access level */
	public static String getCalendarContractCalendarAccessLevel() {
		return CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL;
	}

	/** @return the column of the visibility */
	public static String getCalendarContractVisible() {
		return CalendarContract.Calendars.VISIBLE;
	}

	/** @return the column telling whether the events are synced */
	public static String getCalendarContractSyncEvents() {
		return CalendarContract.Calendars.SYNC_EVENTS;
	}

	/** @return the query parameter of calls made as a sync adapter */
	public static String getCalendarContractCallerIsSyncAdapter() {
		return CalendarContract.CALLER_IS_SYNCADAPTER;
	}
}
