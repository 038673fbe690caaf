package com.dravizo.controller.service.schedule;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the SQLite database of the schedule that {@link ScheduleDatabase} reads and writes. Every row belongs to the
 * app user in its OLLCurrentAppUserId column; times are epoch milliseconds, or milliseconds from the day start for
 * the startTime and endTime of weekly times.
 */
class ScheduleDBHelper extends SQLiteOpenHelper
{
	private static final int DATABASE_VERSION = 1;

	private static final String[] QUERIES_TABLES_CREATE = {
		"CREATE TABLE calendar (_id integer, OLLCurrentAppUserId integer, WSID integer, calendarType integer, startDate integer, endDate integer, lastModifiedDate integer, jsonObjContent string, primary key (_id, OLLCurrentAppUserId));",
		"CREATE TABLE event (_id integer, OLLCurrentAppUserId integer, WSID integer, calendarId integer, startDate integer, endDate integer, isRecuring integer, extraId integer, jsonObjContent string, primary key (_id, OLLCurrentAppUserId));",
		"CREATE TABLE recuring_time_information (eventId integer, OLLCurrentAppUserId integer, startDate integer, endDate integer, dayOfWeek integer, startTime integer, endTime integer);",
		"CREATE TABLE school_course (_id integer, OLLCurrentAppUserId integer, WSID integer, jsonObjContent string, primary key (_id, OLLCurrentAppUserId));",
		"CREATE TABLE school_course_time (_id integer, OLLCurrentAppUserId integer, schoolCourseId integer, calendarId integer, startDate integer, endDate integer, dayOfWeek integer, startTime integer, endTime integer, isDependingOnCalendarTime integer, locationString string, latitude real, longitude real, primary key (_id, OLLCurrentAppUserId));",
		"CREATE TABLE school_course_local_laf (_id integer, OLLCurrentAppUserId integer, courseColorIndex integer, courseIconIndex integer, primary key (_id, OLLCurrentAppUserId));",
		"CREATE TABLE table_school_course_pre_reminder_time (_id integer, OLLCurrentAppUserId integer, preReminderTimeValue integer, primary key (_id, OLLCurrentAppUserId));",
		"CREATE TABLE sct_to_synch_add (_id integer, OLLCurrentAppUserId integer, schoolCourseId integer, jsonObjContent string, primary key (_id, OLLCurrentAppUserId));",
		"CREATE TABLE sct_to_synch_remove (_id integer, OLLCurrentAppUserId integer, schoolCourseId integer, jsonObjContent string, primary key (_id, OLLCurrentAppUserId));",
		"CREATE TABLE resources_synch_status (_id integer, OLLCurrentAppUserId integer, resourceType integer, synchStatus integer, primary key (_id, OLLCurrentAppUserId, resourceType));"
	};

	/**
	 * @param context	the context
	 * @param path		the absolute path of the database file
	 */
	ScheduleDBHelper(Context context, String path)
	{
		super(context, path, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		for (String query : QUERIES_TABLES_CREATE)
		{
			db.execSQL(query);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// first version: nothing to upgrade
	}
}
