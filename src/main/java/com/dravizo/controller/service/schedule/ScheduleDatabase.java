package com.dravizo.controller.service.schedule;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.OLLAppConstants;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.DBCursorIterator;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.systemcalendars.SystemEventInfo;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.eventinfo.TestExamEventInfo;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.queue.RunnableQueue;
import com.dravizo.utils.tuple.Tuple2NN;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONException;

/**
 * Silences lint's Recycle check for the raw-query cursors.
 */
@SuppressLint("Recycle")
public class ScheduleDatabase {

	private static final String DB_FILE_NAME = "schedule.db";

	/**
	 * Status indicates that the resource is up-to-date with the WS
	 */
	public final static int SYNC_STATUS_UP_TO_DATE = 0;

	/**
	 * Status indicates that the resource modifications must be sent to the server and overwrite the WS data
	 */
	public final static int SYNC_STATUS_OVERWRITE_QUEUED = 1;

	/**
	 * Status indicates that the resource modifications must be sent to the server and merge modifications with the WS
	 * data
	 */
	public final static int SYNC_STATUS_MERGE_QUEUED = 2;

	/**
	 * The delete-queued status is set only inside this class. Callers read it through the
	 * getToSyncDelete methods.
	 */
	private final static int SYNC_STATUS_DELETE_QUEUED = 3;

	public final static int SYNC_STATUS_SYNCING = 4;

	/**
	 * These values are stored in the resourceType column of resources_synch_status.
	 */
	public static final int RESOURCE_TYPE_CALENDAR = 0;
	public static final int RESOURCE_TYPE_USER_EVENT = 1;

	public final static int RESOURCE_TYPE_SCHOOL_COURSE = 2;

	private static abstract class CursorToElementBuilder <T> {
		protected abstract T buildElementWithCurrentCursor(Cursor cursor) throws JSONException;
	}

	public static abstract class ScheduleDBContext {

		public final Context context;

		public ScheduleDBContext(Context _context) {
			this.context = _context;
		}

		public Context getContext() {
			return this.context;
		}

		public final Resources getResources() {
			return this.context.getResources();
		}

		protected abstract int getUserId();

	}

	private final ScheduleDBContext dbContext;

	private final String dbDirPath;

	private final RunnableQueue databaseOperationsQueue = new RunnableQueue("ScheduledDataBase - RunnableQueue");
	private ScheduleDBHelper databaseHelper;

	/**
	 * Holds the latest request count per view. It is guarded by synchronizing on the map.
	 */
	private final Map<View, Integer> viewRequestCountMap = new HashMap<View, Integer>();
	/**
	 * Both caches are keyed by a day's start in milliseconds and cleared by invalidateCacheRun.
	 * They are synchronized because they are also read off the queue thread.
	 */
	private final Map<Long, List<ScheduledEventInfo>> userEventsPerDayMap = Collections.synchronizedMap(new HashMap<Long, List<ScheduledEventInfo>>());
	private final Map<Long, List<TodoEventInfo>> userTodosPerDayMap = Collections.synchronizedMap(new HashMap<Long, List<TodoEventInfo>>());

	public ScheduleDatabase(final ScheduleDBContext _dbContext, final String _dbDirPath) {

		this.dbContext = _dbContext;
		this.dbDirPath = _dbDirPath;

		// databaseHelper is created on the queue thread, so every method that touches it must run
		// there. Until this runnable has run, the field is null.
		this.databaseOperationsQueue.postPriorityRunnable(new Runnable() {
			@Override
			public void run() {
				databaseHelper = new ScheduleDBHelper(dbContext.context, _dbDirPath + File.separator + DB_FILE_NAME);
			}
		});
	}

	/**
	 * Must be run on database thread
	 */
	protected void cacheInvalidated() {
	}

	private void addOrUpdateSchoolCourseRun(SchoolCourse _schoolCourse, int _courseColorIndex, int _courseIconIndex) {
		SQLiteDatabase db = this.databaseHelper.getWritableDatabase();

		//Check if course already exists in db
		SchoolCourse old_course = this.getSchoolCourseRun(_schoolCourse.local_id);
		// getSchoolCourseRun matches either _id or WSID, so this lookup by local id can also hit a
		// course whose server id has the same value.
		if (old_course != null) {
			_schoolCourse.local_id = old_course.local_id;
			//School course already exists, delete it and its associated course time slots from DB before adding it again
			db.delete("school_course", "_id = " + old_course.local_id + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);
			db.delete("school_course_time", "schoolCourseId = " + old_course.local_id + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);
		}

		// The skin row and both icon files are written under the local id before any slots, using
		// the given indexes.
		this.createOrUpdateSchoolCourseSkinRun(_schoolCourse.local_id, _courseColorIndex, _courseIconIndex);

		// This map goes from server id to semester. It turns slot calendar ids that are server ids
		// into local ids.
		Map<Integer, UserCalendar> all_sem = this.getWSIdToAllSemesterCalendarsMapRun();

		for (SchoolCourseTime sct : _schoolCourse.time_info) {
			ContentValues sct_values = new ContentValues();

			if (sct.local_id == 0) {
				// A slot without an id gets a fresh negative local id, unique among this user's
				// school_course_time rows.
				sct.local_id = this.createUnusedNegativeSchoolCourseTimeIdRun();
			}

			// A positive calendar_id is taken as a server id and replaced by that semester's local
			// id. If no semester has that server id, the value is kept and logged. The start and
			// end lookups below query calendar by _id, so this swap must come first.
			if (sct.calendar_id > 0) {
				UserCalendar cal = all_sem.get(sct.calendar_id);
				if (cal == null) {
					OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_DB, "SCT added with non-local calendar ID: " + sct, true);
				} else {
					sct.calendar_id = cal.local_id;
				}
			}

			sct_values.put("_id", sct.local_id);
			sct_values.put("OLLCurrentAppUserId", this.dbContext.getUserId());
			sct_values.put("schoolCourseId", _schoolCourse.local_id);
			sct_values.put("calendarId", sct.calendar_id);
			// A null calendar_id gives a start of 0 and an end of Long.MAX_VALUE. An id with no
			// calendar row gives Long.MIN_VALUE and Long.MAX_VALUE. A stored end date of -1 also
			// becomes Long.MAX_VALUE.
			sct_values.put("startDate", sct.getActiveFromEpochTimeMillis(this.getCalendarStartDate(sct.calendar_id)));
			sct_values.put("endDate", sct.getActiveUntilEpochTimeMillis(this.getCalendarEndDate(sct.calendar_id)));
			sct_values.put("dayOfWeek", sct.day_of_week);
			sct_values.put("startTime", sct.start_time * 1000L); //Get value from websevice does not contains milliSec
			sct_values.put("endTime", sct.end_time * 1000L); //Get value from websevice does not contains milliSec
			sct_values.put("isDependingOnCalendarTime", sct.isOnGoing()); //If the time info has no limitation in time, then it depends on the calendar time, otherwise it has its own start and end
			sct_values.put("locationString", sct.location);
			sct_values.put("latitude", sct.latitude);
			sct_values.put("longitude", sct.longitude);

			db.insertWithOnConflict("school_course_time", null, sct_values, SQLiteDatabase.CONFLICT_REPLACE);
		}

		ContentValues values = new ContentValues();

		values.put("_id", _schoolCourse.local_id);
		values.put("WSID", _schoolCourse.id);
		values.put("OLLCurrentAppUserId", this.dbContext.getUserId());
		values.put("jsonObjContent", _schoolCourse.toJSONString());

		//Filling DB content values
		db.insert("school_course", null, values);

		// Events were linked to this course through extra_id holding its local id. Once the course
		// has a server id, each such event is rewritten with extra_id set to that server id.
		if (_schoolCourse.id > 0) {
			//Old course events must be added with the new id of the course
			List<UserEvent> events = this.getUserEventsWithExtraIdRun(_schoolCourse.local_id);
			for (UserEvent userEvent : events) {
				userEvent.extra_id = _schoolCourse.id;
				this.addOrUpdateUserEventRun(userEvent);
			}
		}
	}

	private void addOrUpdateSchoolCoursesRun(List<SchoolCourse> _schoolCourses) {
		// A course with no skin row takes its list position as its color index; for example, the
		// third course in the list gets color 2. Its icon index always starts at 0. A course that
		// already has a skin row keeps its stored indexes.
		int i = 0;
		for (SchoolCourse schoolCourse : _schoolCourses) {
			//Try to get the current color index for the course in local laf database, otherwise create a new one
			Tuple2NN<Integer, Integer> courseLAFInfo = this.getSchoolCourseSkinFromDB(schoolCourse.local_id);
			int colorIndex;
			int iconIndex;
			if (courseLAFInfo == null) {
				//No LAF info in local DB
				colorIndex = i;
				iconIndex = 0;
			} else {
				colorIndex = courseLAFInfo.get1();
				iconIndex = courseLAFInfo.get2();
			}

			this.addOrUpdateSchoolCourseRun(schoolCourse, colorIndex, iconIndex);
			i++;
		}
	}

	private void addSyncSCTAddRun(SchoolCourseTime sct) {
		ContentValues values = new ContentValues();

		values.put("OLLCurrentAppUserId", this.dbContext.getUserId());
		values.put("_id", sct.local_id);
		values.put("schoolCourseId", sct.school_course_id);
		values.put("jsonObjContent", sct.toJSONString());

		this.databaseHelper.getWritableDatabase().insertWithOnConflict("sct_to_synch_add", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private void addSyncSCTRemoveRun(SchoolCourseTime sct) {
		int sct_id = sct.local_id;
		// Any pending add of the same slot is dropped first. A slot added and then removed before
		// sync is therefore queued only for removal.
		this.databaseHelper.getWritableDatabase().delete("sct_to_synch_add", "_id = " + sct_id + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null); //Remove any pending SCT add

		ContentValues values = new ContentValues();

		values.put("OLLCurrentAppUserId", this.dbContext.getUserId());
		values.put("_id", sct_id);
		values.put("schoolCourseId", sct.school_course_id);
		values.put("jsonObjContent", sct.toJSONString());

		this.databaseHelper.getWritableDatabase().insertWithOnConflict("sct_to_synch_remove", null, values, SQLiteDatabase.CONFLICT_REPLACE);

	}

	private void createOrUpdateSchoolCourseSkinInDBRun(int _schoolCourseId, int _courseColorId, int _courseIconId) {
		SQLiteDatabase db = this.databaseHelper.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("_id", _schoolCourseId);
		cv.put("OLLCurrentAppUserId", this.dbContext.getUserId());
		cv.put("courseColorIndex", _courseColorId);
		cv.put("courseIconIndex", _courseIconId);
		db.insertWithOnConflict("school_course_local_laf", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private void createOrUpdateSchoolCourseSkinRun(int _schoolCourseId, int _courseColorId, int _courseIconId) {

		//save the info in db
		this.createOrUpdateSchoolCourseSkinInDBRun(_schoolCourseId, _courseColorId, _courseIconId);

		//write the icons to disk
		try {
			// Icon file errors are printed and swallowed. The skin row written above stays in
			// place even when the icons fail.
			this.createSchoolCourseIconsOnDisk(_schoolCourseId, _courseColorId, _courseIconId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void createSchoolCourseIconsOnDisk(int _schoolCourseId, int _courseColorId, int _courseIconId) throws IOException {
		// Each course gets two icons: a filled one, whose path ends in "fill.png", and a plain
		// one.
		this.createSchoolCourseIconsOnDisk(_schoolCourseId, _courseColorId, _courseIconId, true);
		this.createSchoolCourseIconsOnDisk(_schoolCourseId, _courseColorId, _courseIconId, false);
	}

	private void createSchoolCourseIconsOnDisk(int _schoolCourseId, int _courseColorId, int _courseIconId, boolean _fill) throws IOException {
		Bitmap courseIcon = SchoolCourseInfo.createSchoolCourseIcon(this.dbContext.getResources(), _courseColorId, _courseIconId, _fill);

		String file_path = this.getCourseIconPath(_schoolCourseId, _fill);
		File file = new File(file_path);

		FileOutputStream fOut = new FileOutputStream(file);
		courseIcon.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		fOut.close();

		// The PNG is overwritten under the same path. The image loader's cached copy is
		// invalidated so the new icon shows.
		AndroidImageLoaderUtils.invalidateCachedFile(this.dbContext.getContext(), file);
	}

	/**
	 * <b>MUST</b> be run on database thread
	 *
	 * @param _table
	 * @return a negative id not yet used in the given table
	 */
	private int createUnusedNegativeIdForTableRun(String _table) {
		Cursor cursor = null;
		int _ret;

		// The loop retries until the chosen id has no row for this user in the table. Each
		// rejected cursor is closed before the next query.
		do {
			if (cursor != null) {
				cursor.close();
			}

			//random id between -1073741823 and -1
			_ret = -1 - (int) (Math.random() * 1073741823.0);

			// Math.random() lies in [0,1), so the product truncates to 0..1073741822 and _ret
			// lands in -1..-1073741823. It is never 0 or positive. It therefore stays apart from
			// the positive server ids that the lookups also match against WSID.
			String query = "select _id from " + _table + " where OLLCurrentAppUserId = " + this.dbContext.getUserId() + " and _id = " + _ret;

			SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
			cursor = db.rawQuery(query, null);
		} while (cursor.moveToFirst());

		cursor.close();
		return _ret;
	}

	/**
	 * <b>MUST</b> be run on database thread
	 *
	 * @return
	 */
	private int createUnusedNegativeSchoolCourseTimeIdRun() {
		return this.createUnusedNegativeIdForTableRun("school_course_time");
	}

	private void deleteUserEventRun(UserEvent _eventToDelete, boolean addEventToDeleteInSyncTable) {

		if (_eventToDelete == null) {
			return;
		}

		SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		// Both the event row and its recurring time rows are removed, so a later read of the day
		// finds neither.
		db.delete("event", "_id = " + _eventToDelete.local_id + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);
		db.delete("recuring_time_information", "eventId = " + _eventToDelete.local_id + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);

		if (addEventToDeleteInSyncTable) {
			// The delete is queued under the server id. An event never sent to the server (id 0)
			// only has its status row removed, keyed by its local id.
			if (_eventToDelete.id != 0) {
				this.setSyncStatusRun(RESOURCE_TYPE_USER_EVENT, _eventToDelete.id, SYNC_STATUS_DELETE_QUEUED);
			} else {//If the event is not on the server, no need to keep a reference to it to be synced
				this.removeUserEventSyncStatusRun(_eventToDelete.local_id);
			}
		}
	}

	@NonNull
	private List<UserCalendar> getAllCalendarsListRun() {
		List<UserCalendar> l_calendars = new ArrayList<UserCalendar>();

		String query = "select jsonObjContent from calendar where OLLCurrentAppUserId = " + this.dbContext.getUserId();

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		new DBCursorIterator<UserCalendar>(cursor) {

			@Override
			protected UserCalendar getItem(Cursor c) throws JSONException {
				return new UserCalendar(c.getString(0));
			}
		}.getResultsList(l_calendars);
		return l_calendars;
	}

	private void getAllEventsWithType(CallbackNN<List<UserEvent>> _callback, final int _eventType) {
		_callback.result(this.getAllEventsWithTypeRun(_eventType));
	}

	/**
	 * <b>MUST</b> be run on database thread
	 *
	 * @param _eventType
	 * @return the list of events of the given type
	 */
	@NonNull
	private ArrayList<UserEvent> getAllEventsWithTypeRun(final int _eventType) {
		ArrayList<UserEvent> l_events = new ArrayList<UserEvent>();

		String query = "select jsonObjContent from event where OLLCurrentAppUserId = " + this.dbContext.getUserId();

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		new DBCursorIterator<UserEvent>(cursor) {

			@Override
			protected UserEvent getItem(Cursor c) throws JSONException {
				UserEvent u = new UserEvent(c.getString(0));
				// type lives only in the JSON, so every event row of the user is parsed. Rows of
				// other types are returned as null to leave them out.
				if (u.type != _eventType) {
					return null;
				}
				return u;
			}
		}.getResultsList(l_events);
		return l_events;
	}

	private void getAllExamTimesRun(CallbackNN<List<UserEvent>> _callback) {
		// Only type 36 is returned here, while getExamTimeInfosRun also counts type 12.
		this.getAllEventsWithType(_callback, 36);
	}

	/**
	 * @return <b>MUST</b> be run on database thread
	 */
	private List<SchoolCourseInfo> getAllSchoolCourseInfosRun() {
		List<SchoolCourseInfo> courses = new ArrayList<SchoolCourseInfo>();

		String query = "select jsonObjContent from school_course where OLLCurrentAppUserId = " + this.dbContext.getUserId();

		Map<Integer, UserCalendar> localIdToCalendarsMap = this.getLocalIdToAllSemesterCalendarsMapRun();
		List<Integer> remaining_cals = new ArrayList<Integer>(localIdToCalendarsMap.keySet());

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		new DBCursorIterator<SchoolCourseInfo>(cursor) {

			@Override
			protected SchoolCourseInfo getItem(Cursor c) throws JSONException {
				SchoolCourse sc = new SchoolCourse(c.getString(0));

				Tuple2NN<Integer, Integer> courseLAFInfo = getSchoolCourseSkinFromDB(sc.local_id);

				String courseIconPath = getCourseIconPathUrl(sc.local_id, true);

				// One SchoolCourseInfo is built per course and semester pair. A course with slots
				// in two semesters appears twice. A course whose slots sit in no semester does not
				// appear at all.
				List<Integer> l_addedCalendars = new ArrayList<Integer>();
				for (SchoolCourseTime time_info : sc.time_info) {
					Integer cal_id = time_info.calendar_id;
					if (cal_id != null && !l_addedCalendars.contains(cal_id)) {
						UserCalendar userCalendar = localIdToCalendarsMap.get(cal_id);
						if (userCalendar == null) {
							continue; //Not a semester calendar, skip
						}
						l_addedCalendars.add(cal_id);
						SchoolCourseInfo _schoolCourseInfo = new SchoolCourseInfo(
								sc,
								courseLAFInfo.get1(),
								SchoolCourseInfo.getCourseColorFromColorIndex(dbContext.getResources(), courseLAFInfo.get1()),
								courseLAFInfo.get2(),
								courseIconPath,
								userCalendar,
								getSchoolCourseReminderTimeRun(sc.local_id));
						courses.add(_schoolCourseInfo);
						// cal_id is an Integer, so this is List.remove(Object) and drops the
						// value. Passing an int would remove by index instead.
						remaining_cals.remove(cal_id);
					}
				}
				// Entries were added to courses directly above, so nothing is returned for the
				// iterator to add.
				return null;
			}
		}.getResultsList(courses);

		// Every semester left without a course still gets an entry. That entry has a null course,
		// zero color and icon, and a reminder of -1.
		for (Integer remainingCalId : remaining_cals) {
			courses.add(new SchoolCourseInfo(
					null,
					0,
					0,
					0,
					null,
					localIdToCalendarsMap.get(remainingCalId),
					-1L));
		}

		return courses;
	}

	@NonNull
	private List<UserCalendar> getAllSemesterCalendarsListRun() {
		List<UserCalendar> l_semesters = new ArrayList<UserCalendar>();

		// In this file, calendars of type 1 or 10 are the semesters.
		String query = "select jsonObjContent from calendar where (calendarType = 1 or calendarType = 10) and OLLCurrentAppUserId = " + this.dbContext.getUserId();

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		new DBCursorIterator<UserCalendar>(cursor) {

			@Override
			protected UserCalendar getItem(Cursor c) throws JSONException {
				return new UserCalendar(c.getString(0));
			}
		}.getResultsList(l_semesters);
		return l_semesters;

	}

	/**
	 * @param _schoolCourseId
	 * @return <b>MUST</b> be run on database thread
	 */
	private List<UserEvent> getAllStudySessionsForCourseRun(int _schoolCourseId) {
		// Study sessions are events of type 15 whose extra_id equals the given course id. The list
		// is walked backwards so removals do not shift unread items.
		List<UserEvent> all_study_sessions = this.getAllEventsWithTypeRun(15);
		for (int i = all_study_sessions.size() - 1; i >= 0; i--) {
			UserEvent sess = all_study_sessions.get(i);

			if (sess.extra_id != _schoolCourseId) {
				all_study_sessions.remove(i);
			}
		}

		return all_study_sessions;
	}

	/**
	 * <b>MUST</b> be run on database thread
	 *
	 * @param calendarId
	 * @return
	 */
	private long getCalendarEndDate(Integer calendarId) {
		long ret = Long.MAX_VALUE;

		if (calendarId != null) {

			String query = "select endDate from calendar where _id = " + calendarId + " and OLLCurrentAppUserId = " + this.dbContext.getUserId();

			SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(query, null);
			Long r = new DBCursorIterator<Long>(cursor) {
				@Override
				protected Long getItem(Cursor c) {
					return c.getLong(0);
				}
			}.getFirstResult();

			// A missing row or a stored -1 both mean no end, given as Long.MAX_VALUE.
			ret = (r == null || r == -1) ? Long.MAX_VALUE : r;
		}

		return ret;
	}

	/**
	 * <b>MUST</b> be run on database thread
	 *
	 * @param calendarId
	 * @return
	 */
	private long getCalendarStartDate(Integer calendarId) {
		long ret;
		// A null id gives 0. An id with no calendar row gives Long.MIN_VALUE.
		if (calendarId == null) {
			ret = 0;
		} else {

			String query = "select startDate from calendar where _id = " + calendarId + " and OLLCurrentAppUserId = " + this.dbContext.getUserId();

			SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(query, null);
			Long r = new DBCursorIterator<Long>(cursor) {
				@Override
				protected Long getItem(Cursor c) {
					return c.getLong(0);
				}
			}.getFirstResult();

			ret = (r == null) ? Long.MIN_VALUE : r;
		}
		return ret;
	}

	/**
	 *
	 * @param _calendarTypes
	 * @return the local and WS ids of the calendars of the given types<br>
	 *         <b>MUST</b> be run on database thread
	 */
	private Set<Integer> getCalendarsIds(int... _calendarTypes) {

		// At least one type is required; calling with none throws ArrayIndexOutOfBoundsException
		// at index 0. Example: types 5, 6, 11 build "calendarType = 5 or calendarType = 6 or
		// calendarType = 11".
		StringBuilder calendarTypeWhereClause = new StringBuilder();

		calendarTypeWhereClause.append("calendarType");
		calendarTypeWhereClause.append(" = ");
		calendarTypeWhereClause.append(_calendarTypes[0]);

		for (int i = 1; i < _calendarTypes.length; ++i) {
			calendarTypeWhereClause.append(" or ");
			calendarTypeWhereClause.append("calendarType");
			calendarTypeWhereClause.append(" = ");
			calendarTypeWhereClause.append(_calendarTypes[i]);
		}

		String query = "select _id,WSID from calendar where (" + calendarTypeWhereClause.toString() + ") and OLLCurrentAppUserId = " + this.dbContext.getUserId();

		final Set<Integer> ids = new TreeSet<Integer>();

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		// Local and server ids share one set, so a calendar id given in either form matches.
		// Server ids of 0 or less are left out. The set is filled directly and the items returned
		// are null.
		new DBCursorIterator<Integer>(cursor) {
			@Override
			protected Integer getItem(Cursor cursor) {
				int id = cursor.getInt(0);
				ids.add(id);
				int wsid = cursor.getInt(1);
				if (wsid > 0) {
					ids.add(wsid);
				}
				return null;
			}
		}.getResultsList(ids);

		return ids;

	}

	private String getCourseIconPath(int _schoolCourseId, boolean _fill) {
		// Example: with dbDirPath "dir", user 7 and course -42, the filled icon is
		// "dir/7--42fill.png" and the plain one "dir/7--42.png". Negative ids give the double
		// dash.
		return this.dbDirPath + File.separator + this.dbContext.getUserId() + "-" + _schoolCourseId + (_fill ? "fill" : "") + ".png";
	}

	private String getCourseIconPathUrl(int _schoolCourseId, boolean _fill) {
		return "file://" + this.getCourseIconPath(_schoolCourseId, _fill);

	}

	private List<Integer> getDependingSchoolCourseTimeIdListForCalendarId(int _calendarId) {
		List<Integer> ids = new ArrayList<Integer>();

		// Only slots flagged as following their calendar's dates are returned. Slots with their
		// own range are left alone.
		String query = "select _id from school_course_time where calendarId = " + _calendarId + " and isDependingOnCalendarTime = 1 and OLLCurrentAppUserId = " + this.dbContext.getUserId();

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		new DBCursorIterator<Integer>(cursor) {

			@Override
			protected Integer getItem(Cursor c) {
				return c.getInt(0);
			}
		}.getResultsList(ids);
		return ids;
	}

	private <T> List<T> getElementsListFromDBRun(final CursorToElementBuilder<T> _elementBuilder, String jsonContentColumnName, String dbTableName, String _extraWhereContraint) {
		final List<T> res = new ArrayList<T>();

		// A null or empty constraint adds nothing. Otherwise it is joined with "and" after the
		// user filter.
		String whereExtraClause = (Utils.isStringNullOrEmpty(_extraWhereContraint) ? "" : " and " + _extraWhereContraint);
		String query = "select " + jsonContentColumnName + " from " + dbTableName + " where OLLCurrentAppUserId = " + this.dbContext.getUserId() + whereExtraClause;

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		new DBCursorIterator<Void>(cursor) {

			@Override
			protected Void getItem(Cursor c) throws JSONException {
				T e = _elementBuilder.buildElementWithCurrentCursor(cursor);
				if (e != null) {
					res.add(e);
				}
				return null;
			}
		}.getResultsList(new ArrayList<Void>());

		return res;
	}

	/**
	 *
	 * @param _e
	 * @return the associated sc info if it exists, or nulll if not
	 *
	 *         <b>MUST</b> be run on database thread
	 */
	private SchoolCourseInfo getEventAssociatedSchoolCourseInfosRun(UserEvent _e) {
		SchoolCourseInfo sc_info = null;
		// Here only type 13 events resolve a course through extra_id; every other type gets null.
		if (_e.type == 13) {
			sc_info = this.getSchoolCourseInfoRun(_e.extra_id);
		}

		return sc_info;
	}

	/**
	 *
	 * @param _day
	 * @return <b>MUST</b> be run on database thread
	 */
	private List<TestExamEventInfo> getExamTimeInfosRun(@Nullable Day _day) {
		List<TestExamEventInfo> all_exams = new ArrayList<TestExamEventInfo>();

		// A null day returns every event of type 36 or 12, with course info looked up from
		// extra_id. A given day returns only the non-recurring events of those types that fall on
		// that day.
		if (_day == null) {
			List<UserEvent> events = new ArrayList<UserEvent>();

			events.addAll(this.getAllEventsWithTypeRun(36));
			events.addAll(this.getAllEventsWithTypeRun(12));

			for (UserEvent e : events) {
				all_exams.add(new TestExamEventInfo(e, e.id, this.getSchoolCourseInfoRun(e.extra_id)));
			}

		} else {
			String query = getNotRecuringEventQueryForDay(this.dbContext.getUserId(), _day.getGregorianCalendar(), "jsonObjContent");

			SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(query, null);
			new DBCursorIterator<TestExamEventInfo>(cursor) {

				@Override
				protected TestExamEventInfo getItem(Cursor c) throws JSONException {
					UserEvent e = new UserEvent(c.getString(0));

					TestExamEventInfo exam = null;

					if (e.type == 36 || e.type == 12) {
						exam = new TestExamEventInfo(e, e.id, getEventAssociatedSchoolCourseInfosRun(e));
					}
					return exam;
				}
			}.getResultsList(all_exams);
		}

		return all_exams;
	}

	/**
	 * @return Map of local id -> sem<br>
	 *         <b>MUST</b> be run on database thread
	 */
	private Map<Integer, UserCalendar> getLocalIdToAllSemesterCalendarsMapRun() {
		Map<Integer, UserCalendar> map = new HashMap<Integer, UserCalendar>();

		for (UserCalendar semCal : this.getAllSemesterCalendarsListRun()) {
			map.put(semCal.local_id, semCal);
		}

		return map;
	}

	private static String getNotRecuringEventQueryForDay(int _userId, GregorianCalendar _day, String _columnToSelect) {

		long startDate = _day.getTimeInMillis();

		//Get the end of the day
		GregorianCalendar end = new GregorianCalendar(_day.get(GregorianCalendar.YEAR), _day.get(GregorianCalendar.MONTH), _day.get(GregorianCalendar.DAY_OF_MONTH) + 1);
		// _day must be at the start of the day. The end is rebuilt from year, month and day + 1 in
		// the default time zone, and GregorianCalendar rolls an overflowing day into the next
		// month. The query matches events that start in [start, end), end in (start, end), or span
		// the whole day.
		long endDate = end.getTimeInMillis();

		//Prepare query to find events starting, ending or spanning over day
		return "select " + _columnToSelect + " from event" + " where (isRecuring = 0)" + " and OLLCurrentAppUserId = " + _userId + " and ((" + "startDate >= " + startDate + " and startDate < " + endDate + ") or (" + "endDate > " + startDate + " and endDate < " + endDate + ") or " + //event ends during day
				"(" + "startDate < " + startDate + " and endDate > " + endDate + "))";//event spans over day

	}

	/**
	 * <b>MUST</b> be run on database thread
	 *
	 * @param day
	 *
	 * @return
	 */
	private String getRecuringTimeInfoEventIdStartEndQueryString(GregorianCalendar day) {
		// The day bounds are built as in getNotRecuringEventQueryForDay. The startTime and endTime
		// selected are millisecond offsets from midnight, written by addOrUpdateUserEventRun.
		long startDate = day.getTimeInMillis();

		//Get the end of the day
		GregorianCalendar end = new GregorianCalendar(day.get(GregorianCalendar.YEAR), day.get(GregorianCalendar.MONTH), day.get(GregorianCalendar.DAY_OF_MONTH) + 1);
		long endDate = end.getTimeInMillis();

		//Prepare query to find recurring events during day
		String query = "select eventId, startTime, endTime from recuring_time_information where OLLCurrentAppUserId = " + this.dbContext.getUserId();

		// The dayOfWeek column holds the app's day code, so the Gregorian DAY_OF_WEEK is converted
		// before comparing.
		query += " and (dayOfWeek = " + UserEvent.getDayCodeFromGregorianCode(day.get(GregorianCalendar.DAY_OF_WEEK)) + ")";

		query += " and (" + "(startDate >= " + startDate + " and startDate < " + endDate + ") or (" + "endDate > " + startDate + " and endDate < " + endDate + ") or " + //event ends during day
				"(" + "startDate < " + startDate + " and endDate > " + endDate + "))";//event spans over day

		return query;
	}

	/**
	 * <b>MUST</b> be run on database thread
	 *
	 * @return the list of resources ids to synch with the server
	 */
	private List<Integer> getScheduleResourcesIdsWithSyncStatusRun(int _resourceType, int _syncStatus) {
		List<Integer> ids = new ArrayList<Integer>();

		String query = "select _id from resources_synch_status where OLLCurrentAppUserId = " + this.dbContext.getUserId() + " and resourceType = " + _resourceType + " and synchStatus = " + _syncStatus;

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		new DBCursorIterator<Integer>(cursor) {
			@Override
			protected Integer getItem(Cursor c) {
				return c.getInt(0);
			}
		}.getResultsList(ids);

		return ids;
	}

	private List<Integer> getScheduleResourcesIdsWithSyncStatuses(final int _resourceType, final int ... _syncStatuses) {
		final List<Integer> res = new ArrayList<Integer>();
		this.runOnDatabaseOperationQueueAndWait(new Runnable() {
			@Override
			public void run() {
				res.addAll(getScheduleResourcesIdsWithSyncStatusesRun(_resourceType, _syncStatuses));
			}
		});

		return res;
	}

	/**
	 * <b>MUST</b> be run on database thread
	 *
	 * @return the list of resources ids to synch with the server
	 */
	private List<Integer> getScheduleResourcesIdsWithSyncStatusesRun(int _resourceType, int ... _syncStatuses) {
		List<Integer> res = new ArrayList<Integer>();
		for (int syncStatus : _syncStatuses) {
			res.addAll(this.getScheduleResourcesIdsWithSyncStatusRun(_resourceType, syncStatus));
		}
		return res;
	}

	/**
	 * <b>MUST</b> be run on database thread
	 *
	 * @param _day
	 * @param _startTime
	 * @param _endTime
	 * @param _courseId
	 * @param _locationString
	 * @param _latitude
	 * @param _longitude
	 * @return
	 */
	private ScheduledEventInfo getSchoolCourseFromId(final GregorianCalendar _day, final long _startTime, final long _endTime, final int _courseId, @Nullable final String _locationString, final double _latitude, final double _longitude) {

		// The course is matched by local or server id. The slot's schoolCourseId, which is a local
		// id, therefore finds it.
		String query = "select jsonObjContent from school_course where OLLCurrentAppUserId = " + this.dbContext.getUserId() + " and (" + "_id = " + _courseId + " or WSID = " + _courseId + ")";

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		return new DBCursorIterator<ScheduledEventInfo>(cursor) {

			@Override
			protected ScheduledEventInfo getItem(Cursor c) throws JSONException {
				SchoolCourse sc = new SchoolCourse(c.getString(0));

				Tuple2NN<Integer, Integer> courseLAFInfo = getSchoolCourseSkinFromDB(sc.local_id);

				SchoolCourseInfo sc_info = getSchoolCourseInfoRun(sc.local_id);

				return new ScheduledEventInfo(
						0,
						0,
						0,
						sc.local_id,
						sc.course_code,
						null,
						_locationString,
						_latitude,
						_longitude,
						null,
						0,
						SchoolCourseInfo.getCourseColorFromColorIndex(dbContext.getResources(), courseLAFInfo.get1()),
						false,
						_day.getTimeInMillis() + _startTime,
						_day.getTimeInMillis() + _endTime,
						sc_info,
						null);
			}
		}.getFirstResult();

	}

	/**
	 * @param _schoolCourseId
	 * @return <b>MUST</b><br>
	 *         be run on database
	 */
	private SchoolCourseInfo getSchoolCourseInfoRun(int _schoolCourseId) {
		SchoolCourseInfo sc_info = null;
		// An id of 0 means no course and returns null without a query. Otherwise the course is
		// matched by local or server id.
		if (_schoolCourseId != 0) {
			String query = "select jsonObjContent from school_course where (_id = " + _schoolCourseId + " or WSID = " + _schoolCourseId + ") and OLLCurrentAppUserId = " + this.dbContext.getUserId();

			SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(query, null);
			sc_info = new DBCursorIterator<SchoolCourseInfo>(cursor) {

				@Override
				protected SchoolCourseInfo getItem(Cursor c) throws JSONException {
					SchoolCourse sc = new SchoolCourse(c.getString(0));

					Tuple2NN<Integer, Integer> courseLAFInfo = getSchoolCourseSkinFromDB(sc.local_id);

					String courseIconPath = getCourseIconPathUrl(sc.local_id, true);

					return new SchoolCourseInfo(
							sc,
							courseLAFInfo.get1(),
							SchoolCourseInfo.getCourseColorFromColorIndex(dbContext.getResources(), courseLAFInfo.get1()),
							courseLAFInfo.get2(),
							courseIconPath,
							null,
							getSchoolCourseReminderTimeRun(sc.local_id));
				}
			}.getFirstResult();
		}
		return sc_info;
	}

	/**
	 *
	 * @param _schoolCourseId
	 * @returns the reminder before time, must be run on db thread Non synchronised sould not be called directly
	 */
	private long getSchoolCourseReminderTimeRun(int _schoolCourseId) {
		String query = "select preReminderTimeValue from table_school_course_pre_reminder_time where _id = " + _schoolCourseId + " and OLLCurrentAppUserId = " + this.dbContext.getUserId();

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		Long r = new DBCursorIterator<Long>(cursor) {

			@Override
			protected Long getItem(Cursor c) {
				return c.getLong(0);
			}
		}.getFirstResult();

		// -1 means no reminder is stored for the course.
		return r == null ? -1 : r;
	}

	/**
	 * @param _schoolCourseId
	 * @returns the color index and icon index of the course, must be run on db thread Non synchronised sould not
	 *          be called directly
	 */
	private Tuple2NN<Integer, Integer> getSchoolCourseSkinFromDB(int _schoolCourseId) {

		// The result is null when the course has no skin row.
		Tuple2NN<Integer, Integer> courseLAFInfo = null;

		String query = "select " + "courseColorIndex " + ", " + "courseIconIndex" + " from " + "school_course_local_laf" + " where _id = " + _schoolCourseId + " and OLLCurrentAppUserId = " + this.dbContext.getUserId();

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		courseLAFInfo = new DBCursorIterator<Tuple2NN<Integer, Integer>>(cursor) {

			@Override
			protected Tuple2NN<Integer, Integer> getItem(Cursor c) {
				return new Tuple2NN<Integer, Integer>(c.getInt(0), c.getInt(1));
			}
		}.getFirstResult();

		return courseLAFInfo;
	}

	/**
	 *
	 * @param day
	 * @return
	 */
	private String getSchoolCourseTimeCourseIdStartEndQueryForDay(GregorianCalendar day) {
		// startDate and endDate here are the slot's active range stored by
		// addOrUpdateSchoolCourseRun. startTime and endTime are millisecond offsets from midnight.
		long startDate = day.getTimeInMillis();

		//Get the end of the day
		GregorianCalendar end = new GregorianCalendar(day.get(GregorianCalendar.YEAR), day.get(GregorianCalendar.MONTH), day.get(GregorianCalendar.DAY_OF_MONTH) + 1);
		long endDate = end.getTimeInMillis();

		//Prepare query to find course starting, ending or spanning over day
		String query = "select calendarId, schoolCourseId, startTime, endTime, locationString, latitude, longitude from school_course_time where OLLCurrentAppUserId = " + this.dbContext.getUserId();

		// The same day-code conversion as for recurring events, since dayOfWeek holds the app's
		// code.
		query += " and (dayOfWeek = " + UserEvent.getDayCodeFromGregorianCode(day.get(GregorianCalendar.DAY_OF_WEEK)) + ")";

		query += " and (" + "(startDate >= " + startDate + " and startDate < " + endDate + ") or (" + "endDate > " + startDate + " and endDate < " + endDate + ") or " + //school course ends during day
				"(" + "startDate < " + startDate + " and endDate > " + endDate + "))";//school course spans over day

		return query;
	}

	/**
	 *
	 * @param _schoolCourse
	 * @return <b>MUST</b> be run on database thread
	 */
	@NonNull
	private List<UserCalendar> getSemesterListForSchoolCourseRun(SchoolCourse _schoolCourse) {
		Set<Integer> all_cals = new TreeSet<Integer>();

		for (SchoolCourseTime sct : _schoolCourse.time_info) {
			if (sct.calendar_id != null) {
				all_cals.add(sct.calendar_id);
			}
		}

		List<UserCalendar> semesters = new ArrayList<UserCalendar>();
		for (Integer cal_id : all_cals) {
			UserCalendar semester = this.getUserCalendarRun(cal_id);
			if (semester != null) {
				semesters.add(semester);
			}
		}

		return semesters;
	}

	/**
	 * <b>MUST</b> be run on database thread
	 *
	 * @return
	 */
	private Set<Integer> getSemestersLocalIdSet() {
		TreeSet<Integer> local_ids = new TreeSet<Integer>();
		for (UserCalendar semester : this.getAllSemesterCalendarsListRun()) {
			if (semester != null) {
				local_ids.add(semester.local_id);
			}
		}
		return local_ids;
	}

	/**
	 * <b>MUST</b> be run on database thread
	 *
	 * @return
	 */
	private List<SchoolCourse> getTimelessSchoolCoursesListRun() {
		List<SchoolCourse> courses = new ArrayList<SchoolCourse>();

		String query = "select jsonObjContent from school_course where OLLCurrentAppUserId = " + this.dbContext.getUserId();

		// A course is timeless when none of its slots points to a semester. A course with no slots
		// at all counts as timeless.
		final Set<Integer> semestersLocalIds = this.getSemestersLocalIdSet();

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		new DBCursorIterator<SchoolCourse>(cursor) {

			@Override
			protected SchoolCourse getItem(Cursor c) throws JSONException {
				SchoolCourse sc = new SchoolCourse(c.getString(0));
				for (SchoolCourseTime sct : sc.time_info) {
					if (sct != null && semestersLocalIds.contains(sct.calendar_id)) {
						sc = null;
						break;
					}
				}
				return sc;
			}
		}.getResultsList(courses);

		return courses;
	}

	/**
	 * A null course id adds no extraId filter.
	 */
	private String getTodosJSONQuery(int _calendarId, Integer _schoolCourseId) {
		String extra = _schoolCourseId == null ? "" : " and extraId = " + _schoolCourseId;

		return "select jsonObjContent from event" + " where calendarId = " + _calendarId + " and OLLCurrentAppUserId = " + this.dbContext.getUserId() + extra;
	}

	/**
	 *
	 * @param _calendarId
	 * @param _schoolCourseId
	 * @return <b>MUST</b> be run on database thread
	 */
	@NonNull
	private List<TodoEventInfo> getTodosListRun(Integer _calendarId, Integer _schoolCourseId) {
		List<TodoEventInfo> userTodos = new ArrayList<TodoEventInfo>();

		//get todos from the school calendars
		Set<Integer> allSchoolTodoCalendarIds = this.getCalendarsIds(5, 6, 11);

		// A given calendar id narrows the set to that id, or empties it when the calendar is not
		// of these types. The other group of calendars is then the only source.
		if (_calendarId != null) {
			if (allSchoolTodoCalendarIds.contains(_calendarId)) {
				allSchoolTodoCalendarIds.clear();
				allSchoolTodoCalendarIds.add(_calendarId);
			} else {
				allSchoolTodoCalendarIds.clear(); //The calendarId given is not a school todo type calendar, skip them
			}
		}

		for (Integer calId : allSchoolTodoCalendarIds) {

			final UserCalendar userCal = this.getUserCalendarRun(calId);

			String query = this.getTodosJSONQuery(calId, null);

			SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(query, null);
			new DBCursorIterator<TodoEventInfo>(cursor) {

				@Override
				protected TodoEventInfo getItem(Cursor c) throws JSONException {
					UserEvent e = new UserEvent(c.getString(0));

					TodoEventInfo te = null;
					if (e.type == 13 && (_schoolCourseId == null || e.extra_id == _schoolCourseId)) { //filter by course if needed
						te = new TodoEventInfo(e, getEventAssociatedSchoolCourseInfosRun(e), userCal);
					}

					return te;
				}
			}.getResultsList(userTodos);

		}

		//get user todos
		Set<Integer> allTodoCalendarIds = this.getCalendarsIds(3);
		if (_calendarId != null) {
			if (allTodoCalendarIds.contains(_calendarId)) {
				allTodoCalendarIds.clear();
				allTodoCalendarIds.add(_calendarId);
			} else {
				allTodoCalendarIds.clear(); //The calendarId given is not a todo type calendar
			}
		}

		for (Integer calId : allTodoCalendarIds) {

			final UserCalendar userCal = this.getUserCalendarRun(calId);

			String query = this.getTodosJSONQuery(calId, _schoolCourseId);

			SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(query, null);
			new DBCursorIterator<TodoEventInfo>(cursor) {

				@Override
				protected TodoEventInfo getItem(Cursor c) throws JSONException {
					UserEvent e = new UserEvent(c.getString(0));

					return new TodoEventInfo(e, getEventAssociatedSchoolCourseInfosRun(e), userCal);
				}
			}.getResultsList(userTodos);

		}
		return userTodos;
	}

	private void getTodosListRun(GregorianCalendar gregorianCalendar, CallbackNN<List<TodoEventInfo>> _todosEventInfoCallback) {
		List<TodoEventInfo> l_userTodos = this.userTodosPerDayMap.get(gregorianCalendar.getTimeInMillis());

		if (l_userTodos == null) {
			l_userTodos = this.getUserTodosFromDBRun(gregorianCalendar);
			this.userTodosPerDayMap.put(gregorianCalendar.getTimeInMillis(), l_userTodos);
		}

		_todosEventInfoCallback.result(l_userTodos);
	}

	private List<UserEvent> getUpcomingCampusEventsRun() {
		String query = "select jsonObjContent from event where extraId IS NOT NULL and OLLCurrentAppUserId = " + this.dbContext.getUserId();
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		List<UserEvent> events = new ArrayList<UserEvent>();
		new DBCursorIterator<UserEvent>(cursor) {

			@Override
			protected UserEvent getItem(Cursor c) throws JSONException {
				return new UserEvent(c.getString(0));
			}
		}.getResultsList(events);

		// Event start and end are in seconds, so now is taken in seconds too.
		long currentTimeSecond = System.currentTimeMillis() / 1000;

		for (int i = events.size() - 1; i >= 0; i--) {
			UserEvent ue = events.get(i);
			// Only type 3 events ending now or later are kept. The loop runs backwards so removals
			// do not skip items.
			if (ue.type == 3 && ue.end >= currentTimeSecond) {
				continue; //keep this one
			}
			//filter out the non campus events and the past ones
			events.remove(i);
		}

		// The kept events are sorted by start time, earliest first.
		Collections.sort(events, new Comparator<UserEvent>() {
			@Override
			public int compare(UserEvent _e1, UserEvent _e2) {
				return (int) (_e1.start - _e2.start);
			}
		});
		return events;
	}

	private void getUserEvents(final Context _context, @NonNull final Set<Long> _includedSystemCalendarIds, @NonNull final Set<String> _excludedCalendarIds, final GregorianCalendar _day, final View _view, boolean _highPriority, final CallbackNN<List<ScheduledEventInfo>> _callback) {

		// The cache key is the day calendar's getTimeInMillis. Callers must pass the same instant
		// for a given day, such as its start, or they always miss.
		List<ScheduledEventInfo> l_userEvents = this.userEventsPerDayMap.get(_day.getTimeInMillis());
		if (l_userEvents != null) {
			//values already in schedule
			if (_callback != null) {
				_callback.result(l_userEvents);
			}
		} else {
			//values are not in schedule, we need to get them form DB
			final int currentCount;
			// Each view keeps a count of its own requests, so that only the newest request for
			// that view does the work. The first request stores 0 and each later one adds 1. A
			// queued task whose captured count no longer matches skips itself when it runs.
			synchronized (this.viewRequestCountMap) {
				Integer v = this.viewRequestCountMap.get(_view);
				if (v == null) {
					v = 0;
				} else {
					++v;
				}
				this.viewRequestCountMap.put(_view, v);
				currentCount = v;
			}

			Runnable o = new Runnable() {
				@Override
				public void run() {

					synchronized (viewRequestCountMap) {

						Integer v = viewRequestCountMap.get(_view);
						// An older request that finds a newer count here returns at once. It reads
						// nothing and never calls back, so only the newest request for a view
						// answers.
						if (v != null && v != currentCount) {
							//a new request was posted after this one, skipping current one
							return;
						}
					}

					// The cache is checked again on the queue thread, because an earlier task may
					// have filled this day after the caller checked it.
					List<ScheduledEventInfo> l_userEvents = userEventsPerDayMap.get(_day.getTimeInMillis());
					if (l_userEvents != null) {
						synchronized (viewRequestCountMap) {
							Integer v = viewRequestCountMap.get(_view);
							// Only the request that still holds the latest count drops the entry.
							// The next request for the same view then starts over at 0.
							if (v != null && v == currentCount) {
								//we clear the map only if the current item did not get canceled
								viewRequestCountMap.remove(_view);
							}
						}

						if (_callback != null) {
							_callback.result(l_userEvents);
						}
						return; //values are already in database map
					}

					l_userEvents = getUserEventsFromDBRun(_context, _includedSystemCalendarIds, _excludedCalendarIds, _day);

					// The day is cached only when a callback is given. A request without a
					// callback reads the database but leaves the day uncached.
					if (_callback != null) {

						userEventsPerDayMap.put(_day.getTimeInMillis(), l_userEvents); //Cache the events of this day

						_callback.result(l_userEvents);
					}
					synchronized (viewRequestCountMap) {
						Integer v = viewRequestCountMap.get(_view);
						if (v != null && v == currentCount) {
							//we clear the map only if the current item did not get canceled
							viewRequestCountMap.remove(_view);
						}
					}
				}
			};

			// getUserEvents passes true and getUserEventsCount passes false. Visible-day reads go
			// through postPriorityRunnable and count reads through postRunnable.
			if (_highPriority) {
				this.databaseOperationsQueue.postPriorityRunnable(o);
			} else {
				this.databaseOperationsQueue.postRunnable(o);
			}
		}
	}

	/**
	 *
	 * @param _context
	 * @param _includedSystemCalendarIds
	 * @param _excludedCalendarIds
	 * @param _day
	 * @return <b>MUST</b> be run on database thread
	 */
	private List<ScheduledEventInfo> getUserEventsFromDBRun(Context _context, @NonNull Set<Long> _includedSystemCalendarIds, @NonNull Set<String> _excludedCalendarIds, final GregorianCalendar _day) {
		final int brandingUicontrolColor = AppBranding.getBrandingColorForUIControl(_context);
		//map school course local ids and server ids to their infos
		List<SchoolCourseInfo> allSchoolCourseInfos = this.getAllSchoolCourseInfosRun();
		final Map<Integer, SchoolCourseInfo> localIdToSchoolCourseInfos = new HashMap<Integer, SchoolCourseInfo>();
		for (SchoolCourseInfo schoolCourseInfo : allSchoolCourseInfos) {
			if (schoolCourseInfo != null && schoolCourseInfo.course != null) {
				localIdToSchoolCourseInfos.put(schoolCourseInfo.course.local_id, schoolCourseInfo);
				if (schoolCourseInfo.course.id > 0 && !localIdToSchoolCourseInfos.containsKey(schoolCourseInfo.course.id)) {
					localIdToSchoolCourseInfos.put(schoolCourseInfo.course.id, schoolCourseInfo);
				}
			}
		}

		//map calendar local ids to their colors and calendars
		final Map<Integer, Integer> localIdToCalendarColor = new HashMap<Integer, Integer>();
		List<UserCalendar> allCalendars = this.getAllCalendarsListRun();

		Map<Integer, UserCalendar> localIdToCalendars = new HashMap<Integer, UserCalendar>();
		for (UserCalendar userCalendar : allCalendars) {
			// Calendar local id maps to its parsed color. Id 0 maps to the branding color and is
			// used by events with no calendar.
			localIdToCalendarColor.put(userCalendar.local_id, AndroidUtils.parseColor(userCalendar.color));
			localIdToCalendars.put(userCalendar.local_id, userCalendar);
		}
		localIdToCalendarColor.put(0, brandingUicontrolColor);

		//get userevents
		ArrayList<ScheduledEventInfo> userEvents = new ArrayList<ScheduledEventInfo>();

		//non recurring, recurring and system calendar events
		this.getUserEventsNREFromDBRun(_day, userEvents);
		this.getUserEventsREFromDBRun(_day, userEvents);
		this.getUserEventsGCEFromDBRun(_includedSystemCalendarIds, _excludedCalendarIds, _day, userEvents);

		// Colors are set before the school course slots are added, so course items keep the color
		// taken from their own skin.
		for (ScheduledEventInfo scheduledEventInfo : userEvents) {
			Integer userEventColor = localIdToCalendarColor.get(scheduledEventInfo.calendarId);
			scheduledEventInfo.color = userEventColor == null ? brandingUicontrolColor : userEventColor;
		}

		//school course times
		this.getUserEventsSCFromDBRun(_day, userEvents);

		for (ScheduledEventInfo scheduledEventInfo : userEvents) {
			scheduledEventInfo.associatedUserCalendar = localIdToCalendars.get(scheduledEventInfo.calendarId);

			// Course info is filled in only where it is still null and extra_id is non-zero. The
			// lookup is keyed by the course local id or server id.
			if (scheduledEventInfo.eventExtraId != 0 && scheduledEventInfo.associatedSchoolCourseInfo == null) { //Assign school course info if needed
				scheduledEventInfo.associatedSchoolCourseInfo = localIdToSchoolCourseInfos.get(scheduledEventInfo.eventExtraId);
			}
		}

		//sort the list by starting time
		Collections.sort(userEvents, new Comparator<ScheduledEventInfo>() {
			@Override
			public int compare(ScheduledEventInfo _arg0, ScheduledEventInfo _arg1) {

				boolean r0_isTodo = _arg0.isTodo();
				boolean r1_isTodo = _arg1.isTodo();

				if (r0_isTodo && !r1_isTodo) {
					return -1; //Order todos first
				} else if (!r0_isTodo && r1_isTodo) {
					return 1; //Order todos first
				}
				return Long.valueOf(_arg0.eventStartTimeMillis).compareTo(_arg1.eventStartTimeMillis);
			}
		});

		//Remove hidden calendar events
		for (int i = userEvents.size() - 1; i >= 0; --i) {
			ScheduledEventInfo ev = userEvents.get(i);
			// Excluded ids are compared as strings with the server id of the event's calendar.
			if (ev.associatedUserCalendar != null && _excludedCalendarIds.contains(Integer.toString(ev.associatedUserCalendar.id))) { //Remove the event if it is in an exclude calendar
				userEvents.remove(i);
			}
		}

		return userEvents;
	}

	/**
	 *
	 * @param _day
	 * @param _scheduledEvents
	 * @return <b>MUST</b> be run on database thread
	 */
	private void getUserEventsGCEFromDBRun(@NonNull Set<Long> _includedSystemCalendarIds, @NonNull Set<String> _excludedCalendarIds, final GregorianCalendar _day, final ArrayList<ScheduledEventInfo> _scheduledEvents) {
		// System calendars are read only when some are included. A failure while reading them is
		// printed, and the app's own events are still returned.
		if (!_includedSystemCalendarIds.isEmpty()) {
			try {
				this.readSystemCalendarEvents(_includedSystemCalendarIds, _excludedCalendarIds, _day, _scheduledEvents);

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @param _day
	 * @param _scheduledEvents
	 * @return <b>MUST</b> be run on database thread
	 */
	private void getUserEventsNREFromDBRun(final GregorianCalendar _day, final ArrayList<ScheduledEventInfo> _scheduledEvents) {
		//From _day, find all events that contains that date and are not recurring
		String query = getNotRecuringEventQueryForDay(this.dbContext.getUserId(), _day, "jsonObjContent");

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		new DBCursorIterator<ScheduledEventInfo>(cursor) {

			@Override
			protected ScheduledEventInfo getItem(Cursor c) throws JSONException {
				UserEvent e = new UserEvent(c.getString(0));

				ScheduledEventInfo sc = null;
				// The SQL already requires isRecuring = 0; the JSON flag is checked again.
				if (!e.is_recurring) {
					sc = new ScheduledEventInfo(e, null, null);
				}
				return sc;
			}
		}.getResultsList(_scheduledEvents);
	}

	/**
	 * <b>MUST</b> be run on database thread
	 *
	 * @param _day
	 * @param _scheduledEvents
	 *
	 * @return
	 */
	private void getUserEventsREFromDBRun(final GregorianCalendar _day, final ArrayList<ScheduledEventInfo> _scheduledEvents) {

		String query = this.getRecuringTimeInfoEventIdStartEndQueryString(_day);

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		new DBCursorIterator<ScheduledEventInfo>(cursor) {

			@Override
			protected ScheduledEventInfo getItem(Cursor c) {

				int eventId = c.getInt(0);

				//Get start and end from inside recurring time info
				long startDate = c.getLong(1);
				long endDate = c.getLong(2);

				return getUserRecuringEventFromIdRun(_day, eventId, startDate, endDate);
			}
		}.getResultsList(_scheduledEvents);
	}

	/**
	 * <b>MUST</b> be run on database thread
	 *
	 * @param _day
	 * @param _scheduledEvents
	 * @return
	 */
	private void getUserEventsSCFromDBRun(final GregorianCalendar _day, final ArrayList<ScheduledEventInfo> _scheduledEvents) {

		List<UserCalendar> allSemesterCalendars = this.getAllSemesterCalendarsListRun();
		final Set<Integer> allSemesterCalendarsIdSet = new TreeSet<Integer>();

		for (UserCalendar cal : allSemesterCalendars) {
			allSemesterCalendarsIdSet.add(cal.local_id);
		}

		String query = this.getSchoolCourseTimeCourseIdStartEndQueryForDay(_day);
		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		new DBCursorIterator<ScheduledEventInfo>(cursor) {

			@Override
			protected ScheduledEventInfo getItem(Cursor c) {
				int semesterId = c.getInt(0);
				int courseId = c.getInt(1);
				long startTime = c.getLong(2);
				long endTime = c.getLong(3);
				String locationString = c.getString(4);
				double latitude = c.getDouble(5);
				double longitude = c.getDouble(6);

				ScheduledEventInfo scheduledEventInfo = null;
				// Only slots in a semester calendar are shown. semesterId is the slot's local
				// calendar id.
				if (allSemesterCalendarsIdSet.contains(semesterId)) {
					//The course is in one of the semester calendars, so add it to the list
					scheduledEventInfo = getSchoolCourseFromId(_day, startTime, endTime, courseId, locationString, latitude, longitude);
					scheduledEventInfo.calendarId = semesterId;
				}
				return scheduledEventInfo;
			}
		}.getResultsList(_scheduledEvents);
	}

	/**
	 * <b>MUST</b> be run on database thread
	 *
	 * @param _day
	 * @param eventId
	 * @param startTimeOfDayInMillis
	 * @param endTimeOfDayInMillis
	 */
	private ScheduledEventInfo getUserRecuringEventFromIdRun(GregorianCalendar _day, int eventId, long startTimeOfDayInMillis, long endTimeOfDayInMillis) {

		UserEvent userEvent = this.getUserEventByIdRun(eventId);

		if (userEvent == null) {
			return null;
		}

		// Times are the day's midnight plus the stored offsets. An offset of 32,400,000 ms gives a
		// start nine hours after midnight. The color of -1 is replaced later in
		// getUserEventsFromDBRun by the calendar color.
		return new ScheduledEventInfo(
				1,
				userEvent.type,
				userEvent.calendar_id,
				userEvent.local_id,
				userEvent.title,
				userEvent.description,
				userEvent.location,
				userEvent.latitude,
				userEvent.longitude,
				userEvent.extra_status,
				0,
				-1,
				userEvent.is_all_day,
				_day.getTimeInMillis() + startTimeOfDayInMillis,
				_day.getTimeInMillis() + endTimeOfDayInMillis,
				null,
				null);
	}

	/**
	 *
	 * @param gregorianCalendar
	 * @return <b>MUST</b> be run on database thread
	 */
	@NonNull
	private ArrayList<TodoEventInfo> getUserTodosFromDBRun(GregorianCalendar gregorianCalendar) {
		ArrayList<TodoEventInfo> userTodos = new ArrayList<TodoEventInfo>();

		//From _day, find all events that contains that date and are not recurring
		String query = getNotRecuringEventQueryForDay(this.dbContext.getUserId(), gregorianCalendar, "jsonObjContent");

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		new DBCursorIterator<TodoEventInfo>(cursor) {

			@Override
			protected TodoEventInfo getItem(Cursor c) throws JSONException {
				UserEvent e = new UserEvent(c.getString(0));

				TodoEventInfo t = null;
				if (e.type == 13 || isTodoCalendar(e.calendar_id)) {
					t = new TodoEventInfo(e, getEventAssociatedSchoolCourseInfosRun(e), getUserCalendarRun(e.calendar_id));
				}
				return t;
			}
		}.getResultsList(userTodos);
		return userTodos;
	}

	/**
	 * @return Map of wsId -> sem, get all sems with ws id > 0<br>
	 *         <b>MUST</b><br>
	 *         be run on database thread
	 */
	private Map<Integer, UserCalendar> getWSIdToAllSemesterCalendarsMapRun() {
		Map<Integer, UserCalendar> map = new HashMap<Integer, UserCalendar>();

		for (UserCalendar semCal : this.getAllSemesterCalendarsListRun()) {
			if (semCal.id > 0) {
				map.put(semCal.id, semCal);
			}
		}

		return map;
	}

	/**
	 * <b>MUST</b> be run on database thread
	 */
	private void invalidateCacheRun() {
		this.userEventsPerDayMap.clear();
		this.userTodosPerDayMap.clear();
		// Clearing the counters means a task already queued finds no entry. It still runs, because
		// a null count passes the check in the runnable.
		this.viewRequestCountMap.clear();
		this.cacheInvalidated();
	}

	/**
	 * <b>MUST</b> be run on database thread
	 *
	 * @return
	 */
	private boolean isTodoCalendar(@Nullable Integer _calendarId) {
		boolean b = false;

		if (_calendarId != null) {
			String query = "select calendarType from calendar where _id = " + _calendarId + " and OLLCurrentAppUserId = " + this.dbContext.getUserId();

			SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(query, null);
			Boolean r = new DBCursorIterator<Boolean>(cursor) {

				@Override
				protected Boolean getItem(Cursor c) {
					return c.getInt(0) == 3;
				}
			}.getFirstResult();
			b = r == null ? false : r;
		}

		return b;
	}

	/**
	 * <b>MUST</b> be run on database thread
	 *
	 * @param _calendar
	 * @return
	 */
	private boolean isUserCalendarExistsInDBRun(Integer _calendar) {

		boolean b = false;
		if (_calendar != null) {
			String query = "select _id from calendar where _id = " + _calendar + " and OLLCurrentAppUserId = " + this.dbContext.getUserId();

			SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(query, null);
			b = new DBCursorIterator<Boolean>(cursor) {

				@Override
				protected Boolean getItem(Cursor c) {
					return true;
				}
			}.getFirstResult() != null;
		}
		return b;
	}

	/**
	 * Adds the non repeating system calendar events of the given day to the list
	 *
	 * @param _includedSystemCalendarIds
	 *            the system calendars to read from
	 * @param _excludedCalendarIds
	 *            the hidden calendars
	 * @param _day
	 *            the day to read
	 * @param _scheduledEvents
	 *            the list to fill
	 */
	private void readSystemCalendarEvents(@NonNull Set<Long> _includedSystemCalendarIds, @NonNull Set<String> _excludedCalendarIds, GregorianCalendar _day, List<ScheduledEventInfo> _scheduledEvents) {

		long startDate = _day.getTimeInMillis();

		//Get the end of the day
		GregorianCalendar end = new GregorianCalendar(_day.get(GregorianCalendar.YEAR), _day.get(GregorianCalendar.MONTH), _day.get(GregorianCalendar.DAY_OF_MONTH) + 1);
		long endDate = end.getTimeInMillis();

		// SQL AND binds before OR, so this clause holds three alternatives: the event spans the
		// day, starts in it (midnight included), or ends in it.
		String where = "";

		where += "dtstart < " + startDate + " and dtend > " + endDate;
		where += " or dtstart >= " + startDate + " and dtstart < " + endDate;
		where += " or dtend > " + startDate + " and dtend < " + endDate;

		List<SystemEventInfo> systemEvents = AndroidUtils.getAllSystemEvents(this.dbContext.getContext(), where);

		String appPackageName = OLLAppConstants.getAppPackageName(this.dbContext.context);

		for (SystemEventInfo systemEvent : systemEvents) {

			if (_includedSystemCalendarIds.contains(systemEvent.calendarId)) {

				if (appPackageName.equals(systemEvent.customAppPackageName) || !Utils.isStringNullOrEmpty(systemEvent.rrule)) { //Do not show app synced events or repeating events
					continue;
				}

				if (_excludedCalendarIds.contains("SYSTEM-" + systemEvent.calendarId)) { //Skip hidden calendar events
					continue;
				}

				// The calendar id is 0 here. The color loop in getUserEventsFromDBRun therefore
				// replaces this fixed color with the branding color.
				_scheduledEvents.add(new ScheduledEventInfo(
						2,
						6,
						0,
						systemEvent.id,
						systemEvent.title,
						systemEvent.description,
						null,
						0,
						0,
						null,
						0,
						-14184478,
						systemEvent.allDay != 0,
						systemEvent.dtstart,
						systemEvent.dtend,
						null,
						null));
			}
		}
	}

	/**
	 * <b>MUST</b> be run on database thread
	 *
	 * @param _courseTime
	 * @return
	 */
	@NonNull
	private SystemEventInfo schoolCourseTimeToSystemEventInfo(String appPackageName, int ollDefaultColor, UserCalendar _parentCalendar, SchoolCourse _schoolCourse, SchoolCourseTime _courseTime) {

		int courseId = _schoolCourse.id;

		String title = _schoolCourse.course_code;
		String description = _schoolCourse.course_description;
		String location = _courseTime.location;
		String timeZoneId = TimeZone.getDefault().getID();

		long dtstart;
		{

			// An active_from of -1 falls back to the semester's. Values are in seconds and are
			// scaled to milliseconds.
			long _active_from = _courseTime.active_from == -1 ? _parentCalendar.active_from * 1000L : _courseTime.active_from * 1000L; //server has seconds, java has milliseconds
			int dayCode = UserEvent.getGregorianCodeFromDayCode(_courseTime.day_of_week);

			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTimeInMillis(_active_from);

			int year = calendar.get(GregorianCalendar.YEAR);
			int month = calendar.get(GregorianCalendar.MONTH);
			int day = calendar.get(GregorianCalendar.DAY_OF_MONTH);
			// clear() drops the time of day, so the walk below starts at midnight.
			calendar.clear();
			calendar.set(GregorianCalendar.YEAR, year);
			calendar.set(GregorianCalendar.MONTH, month);
			calendar.set(GregorianCalendar.DAY_OF_MONTH, day);

			// The date walks forward to the first day matching the slot's weekday. For example, a
			// range starting on a Wednesday with a Monday slot moves 5 days ahead.
			while (calendar.get(GregorianCalendar.DAY_OF_WEEK) != dayCode) {
				calendar.set(GregorianCalendar.DAY_OF_MONTH, calendar.get(GregorianCalendar.DAY_OF_MONTH) + 1);
			}

			long startTime = calendar.getTimeInMillis() + _courseTime.start_time * 1000L; //epoch time of the course starttime

			dtstart = startTime;
		}

		Long until = _courseTime.active_until == -1 ? _parentCalendar.active_until * 1000L : _courseTime.active_until * 1000L; //server has seconds, java has milliseconds
		String rrule = "FREQ=WEEKLY" + ";UNTIL=" + timeMillisToUntilDateStr(until) + ";WKST=SU;BYDAY=" + UserEvent.get2LettersDayCodeFromDayCode(_courseTime.day_of_week);

		// The duration is the slot length in seconds: a slot from 32400 to 37800 gives "P5400S".
		String duration = "P" + (_courseTime.end_time - _courseTime.start_time) + "S";
		// dtend stays 0 because the event is described by its rrule and duration.
		long dtend = 0;

		int color = ollDefaultColor;
		// The uid is "school_course" plus the server course id, "/", and the slot's id.
		String uid = "school_course" + courseId + "/" + _courseTime.id;

		SystemEventInfo res = new SystemEventInfo(
				0,
				0,
				title,
				description,
				location,
				color,
				dtstart,
				dtend,
				timeZoneId,
				0,
				rrule,
				duration,
				until,
				appPackageName,
				uid);

		return res;

	}

	/**
	 * @param _untilMillis
	 * @return the given _untilMillis millisecond time input as a parameter to the until:yyyyMMdd format
	 * <b>MUST</b><br>
	 *         be run on db's thread
	 */
	@NonNull
	private String timeMillisToUntilDateStr(@NonNull Long _untilMillis) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(_untilMillis);

		String f = "";

		// GregorianCalendar months are 0-based, hence the + 1. The result is the 8-digit string
		// placed after UNTIL= in the rrule.
		f += Utils.numberToString(cal.get(GregorianCalendar.YEAR), 4);
		f += Utils.numberToString(cal.get(GregorianCalendar.MONTH) + 1, 2);
		f += Utils.numberToString(cal.get(GregorianCalendar.DAY_OF_MONTH), 2);

		return f;
	}

	/**
	 * Stores the reminder before time of the given course<br>MUST be run on db thread Non synchronised
	 *
	 * @param _schoolCourseId
	 * @param _reminderTime
	 */
	private void updateSchoolCourseReminderTimeRun(int _schoolCourseId, long _reminderTime) {
		ContentValues cv = new ContentValues();
		cv.put("_id", _schoolCourseId);
		cv.put("OLLCurrentAppUserId", this.dbContext.getUserId());
		cv.put("preReminderTimeValue", _reminderTime);
		this.databaseHelper.getWritableDatabase().insertWithOnConflict("table_school_course_pre_reminder_time", null, cv, SQLiteDatabase.CONFLICT_REPLACE);

	}

	/**
	 * <b>MUST</b> be run on database thread
	 *
	 * @param _event
	 * @return
	 */
	@NonNull
	private SystemEventInfo userEventToSystemEventInfo(String appPackageName, int ollDefaultColor, UserEvent _event) {

		String title = _event.title;
		String description = _event.description;
		String location = _event.location;
		String timeZoneId = TimeZone.getDefault().getID();

		long dtstart;
		long dtend;
		long is_all_day;
		String rrule;
		String duration;
		Long until;

		// A recurring event with no time info is exported as a single event.
		if (!_event.is_recurring || _event.recurring_time_info.size() <= 0) { //Single event
			dtstart = _event.start * 1000L; //server uses seconds / java uses milliseconds
			dtend = _event.end * 1000L; //server uses seconds / java uses milliseconds
			is_all_day = _event.is_all_day ? 1 : 0;
			rrule = "";
			duration = null;
			until = null;
		} else { //Recurring event
			dtstart = _event.start * 1000L; //server uses seconds / java uses milliseconds
			dtend = 0;
			is_all_day = _event.is_all_day ? 1 : 0;
			RecurringTimeInformation recurringTime = _event.recurring_time_info.get(0);

			// The TreeSet sorts and removes duplicate day codes, so two slots on the same weekday
			// give one BYDAY entry.
			Set<String> dayCodes = new TreeSet<String>();
			for (RecurringTimeInformation r : _event.recurring_time_info) {
				dayCodes.add(UserEvent.get2LettersDayCodeFromDayCode(r.recurring_day_of_week));
			}

			// 86,400,000 ms is one day, added past the event's end.
			until = _event.end * 1000L + 86400000L; //server uses seconds / java uses milliseconds and we add one day
			rrule = "FREQ=WEEKLY" + ";UNTIL=" + timeMillisToUntilDateStr(until) + ";WKST=SU;BYDAY=" + Utils.objectCollectionToString(dayCodes);
			// Only the first time slot's length is used for the duration, even when the slots
			// differ.
			duration = "P" + (recurringTime.recurring_end_time - recurringTime.recurring_start_time) + "S";
		}

		int color = ollDefaultColor;
		String uid = "event" + _event.id;

		SystemEventInfo res = new SystemEventInfo(
				0,
				0,
				title,
				description,
				location,
				color,
				dtstart,
				dtend,
				timeZoneId,
				is_all_day,
				rrule,
				duration,
				until,
				appPackageName,
				uid);

		return res;

	}

	public void addOrUpdateSchoolCourseRun(SchoolCourse _schoolCourse) {

		//Try to get the current color index for the course in local laf database, otherwise create a new one
		Tuple2NN<Integer, Integer> courseLAFInfo = this.getSchoolCourseSkinFromDB(_schoolCourse.local_id);
		int colorIndex;
		int iconIndex;
		if (courseLAFInfo == null) {
			//No LAF info in local DB
			colorIndex = 0;
			iconIndex = 0;
		} else {
			colorIndex = courseLAFInfo.get1();
			iconIndex = courseLAFInfo.get2();
		}

		this.addOrUpdateSchoolCourseRun(_schoolCourse, colorIndex, iconIndex);
	}

	public void addOrUpdateSchoolCoursesIfNotWaitingForUpSyncRun(final List<SchoolCourse> _schoolCourses) {
		// The list is walked backwards because courses are removed from the caller's list in
		// place. Courses are matched by server id. The stored local id is carried over so the
		// rewrite replaces the same row.
		for (int i = _schoolCourses.size() - 1; i >= 0; --i) {
			SchoolCourse sc = _schoolCourses.get(i);

			SchoolCourse old_course = this.getSchoolCourseRun(sc.id);
			if (old_course != null) {
				sc.local_id = old_course.local_id;
			}

			//Skip the courses with local changes waiting to be synced
			if (old_course != null && this.getSyncStatusRun(RESOURCE_TYPE_SCHOOL_COURSE, old_course.local_id) != SYNC_STATUS_UP_TO_DATE) {
				// A course with a queued local change is dropped, so server data does not override
				// it.
				_schoolCourses.remove(i);
			}
		}

		this.addOrUpdateSchoolCoursesRun(_schoolCourses);
	}

	public void addOrUpdateUserCalendar(final UserCalendar _calendar, final Callback<Void> _dbCallBack) {
		this.databaseOperationsQueue.postRunnable(new Runnable() {

			@Override
			public void run() {
				addOrUpdateUserCalendarRun(_calendar);
				if (_dbCallBack != null) {
					_dbCallBack.result(null);
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
				if (_dbCallBack != null) {
					_dbCallBack.result(null);
				}
			}
		});
	}

	/**
	 * @param _calendar
	 *            <b>MUST</b> be run on database thread
	 */
	public void addOrUpdateUserCalendarIfNotWaitingForUpSyncRun(UserCalendar _calendar) {

		//Check if we have an up-to-date version of the calendar already in the DB

		UserCalendar old_cal = this.getUserCalendarByWSIDRun(_calendar.id);
		// The calendar is matched by server id. Its local id is carried over so the write replaces
		// the existing row instead of adding a second one.
		if (old_cal != null) {
			_calendar.local_id = old_cal.local_id;
		}

		// A calendar with a queued local change is left as it is.
		if (old_cal == null || this.getSyncStatusRun(RESOURCE_TYPE_CALENDAR, old_cal.local_id) == SYNC_STATUS_UP_TO_DATE) {
			//The calendar is considered up-to-date with the server
			this.addOrUpdateUserCalendarRun(_calendar);
		}
	}

	/**
	 * @param _calendar
	 *            <b>MUST</b><br>
	 *            be run on database thread
	 */
	public void addOrUpdateUserCalendarRun(UserCalendar _calendar) {

		long startDate = _calendar.getActiveFromValueMillis();
		long endDate = _calendar.getActiveUntilValueMillis();

		SQLiteDatabase db = this.databaseHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("_id", _calendar.local_id);
		values.put("WSID", _calendar.id);
		values.put("OLLCurrentAppUserId", this.dbContext.getUserId());
		values.put("startDate", startDate);
		values.put("endDate", endDate);
		values.put("calendarType", _calendar.type);
		values.put("lastModifiedDate", _calendar.last_content_edit_time);
		values.put("jsonObjContent", _calendar.toJSONString());

		// This is read before the delete. It decides below whether the dependent slots need their
		// dates refreshed.
		boolean replacing = this.isUserCalendarExistsInDBRun(_calendar.local_id);
		if (replacing) {
			db.delete("calendar", "_id = " + _calendar.local_id + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);
		}
		db.insert("calendar", null, values);

		if (replacing) {
			//update the existing sct's start dates and end date because the calendar changed
			List<Integer> sctIds = this.getDependingSchoolCourseTimeIdListForCalendarId(_calendar.local_id);
			for (Integer sctId : sctIds) {
				ContentValues sctValues = new ContentValues();
				sctValues.put("_id", sctId);
				sctValues.put("startDate", startDate);
				sctValues.put("endDate", endDate);

				db.update("school_course_time", sctValues, "_id = " + sctId + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);
			}
		}
	}

	/**
	 *
	 * @param _event
	 *            <b>MUST</b> be run on database thread
	 */
	public void addOrUpdateUserEventRun(UserEvent _event) {

		SQLiteDatabase db = this.databaseHelper.getWritableDatabase();

		// The previous version is removed without a sync entry, so an update is not queued as a
		// delete. Its recurring rows are removed with it.
		UserEvent old_event = this.getUserEventByIdRun(_event.local_id);
		if (old_event != null) {
			this.deleteUserEventRun(old_event.local_id, false);
		}

		// Server times are in seconds and are stored in milliseconds.
		long startDate = _event.start * 1000L;
		long endDate = _event.end * 1000L;

		ContentValues values = new ContentValues();
		values.put("_id", _event.local_id);
		values.put("WSID", _event.id);
		values.put("OLLCurrentAppUserId", this.dbContext.getUserId());
		values.put("calendarId", _event.calendar_id);
		values.put("startDate", startDate);
		values.put("endDate", endDate);
		values.put("isRecuring", _event.is_recurring);
		values.put("extraId", _event.extra_id);
		values.put("jsonObjContent", _event.toJSONString());

		//Filling DB content values
		db.insert("event", null, values);

		if (_event.is_recurring) {
			//store each recurring time slot of the event
			for (RecurringTimeInformation time_info : _event.recurring_time_info) {
				ContentValues recValues = new ContentValues();
				recValues.put("eventId", _event.local_id);
				recValues.put("OLLCurrentAppUserId", this.dbContext.getUserId());
				// Each recurring row repeats the event's overall active range, with its own
				// weekday and millisecond time offsets.
				recValues.put("startDate", startDate);
				recValues.put("endDate", endDate);
				recValues.put("dayOfWeek", time_info.recurring_day_of_week);
				recValues.put("startTime", time_info.recurring_start_time * 1000L);
				recValues.put("endTime", time_info.recurring_end_time * 1000L);

				db.insert("recuring_time_information", null, recValues);
			}
		}
	}

	public void addSyncSCTsRun(List<SchoolCourseTime> _sctToAddList, List<SchoolCourseTime> _sctToRemoveList) {

		//Add sct added by the user to the synch list
		for (SchoolCourseTime sct : _sctToAddList) {
			// Each slot is queued on its own. A failing slot is printed and the rest continue.
			try {
				this.addSyncSCTAddRun(sct);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		//Add sct removed by the user to the synch list
		for (SchoolCourseTime sct : _sctToRemoveList) {
			try {
				this.addSyncSCTRemoveRun(sct);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * <b>MUST</b> be run on database thread
	 *
	 * @return
	 */
	public int createUnusedNegativeEventIdRun() {
		return this.createUnusedNegativeIdForTableRun("event");
	}

	/**
	 * <b>MUST</b> be run on database thread
	 *
	 * @return
	 */
	public int createUnusedNegativeSchoolCourseIdRun() {
		return this.createUnusedNegativeIdForTableRun("school_course");
	}

	/**
	 * <b>MUST</b> be run on database thread
	 *
	 * @return
	 */
	public int createUnusedNegativeUserCalendarIdRun() {
		return this.createUnusedNegativeIdForTableRun("calendar");
	}

	public void deleteSchoolCourse(final int _schoolCourseId, final Callback<List<Void>> _dbCallBack) {
		this.databaseOperationsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				deleteSchoolCourseRun(_schoolCourseId);
				if (_dbCallBack != null) {
					_dbCallBack.result(null);
				}
			}
		});
	}

	/**
	 * @param _schoolCourseId
	 *
	 * <b>MUST</b> be run on database thread
	 */
	public void deleteSchoolCourseRun(int _schoolCourseId) {

		// The course is read before its slots are deleted, so its time_info can still be queued
		// for removal below.
		SchoolCourse sc = this.getSchoolCourseRun(_schoolCourseId);

		SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		db.delete("school_course_time", "schoolCourseId = " + _schoolCourseId + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);
		db.delete("table_school_course_pre_reminder_time", "_id = " + _schoolCourseId + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);

		// The status is keyed by the id passed in, whether that is a local or a server id.
		this.setSyncStatusRun(RESOURCE_TYPE_SCHOOL_COURSE, _schoolCourseId, ScheduleDatabase.SYNC_STATUS_DELETE_QUEUED);

		if (sc != null) {
			try {
				for (SchoolCourseTime sct : sc.time_info) {
					this.addSyncSCTRemoveRun(sct);
				}
				// The course row is rewritten with no slots rather than removed, which keeps its
				// skin row. Errors here are printed and swallowed.
				sc.time_info.clear();
				this.addOrUpdateSchoolCourseRun(sc);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param _eventId
	 *            <b>MUST</b> be run on database thread
	 */
	public void deleteUserEventRun(int _eventId) {
		this.deleteUserEventRun(_eventId, true);
	}

	/**
	 *
	 * @param _eventId
	 * @param _addEventToDeleteInSyncTable
	 *            <b>MUST</b> be run on database thread
	 */
	public void deleteUserEventRun(int _eventId, boolean _addEventToDeleteInSyncTable) {
		UserEvent event_to_delete = this.getUserEventByIdRun(_eventId);
		this.deleteUserEventRun(event_to_delete, _addEventToDeleteInSyncTable);
	}

	public void getAllCalendarsList(final CallbackNN<List<UserCalendar>> _dbCallback) {
		this.databaseOperationsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				_dbCallback.result(getAllCalendarsListRun());
			}
		});
	}

	public Map<String, List<SystemEventInfo>> getAllContentToSystemEventInfoListFormat() {
		// This builds export lists keyed by "MY_TODOS", "MY_EXAMS", "MY_EVENTS", or a calendar id
		// as a string. It calls the *Run readers directly, so it belongs on the database thread.
		Map<String, List<SystemEventInfo>> map = new HashMap<String, List<SystemEventInfo>>();

		//User events
		List<UserEvent> l_userEvents;
		{
			l_userEvents = this.getElementsListFromDBRun(new CursorToElementBuilder<UserEvent>() {
				@Override
				protected UserEvent buildElementWithCurrentCursor(Cursor cursor) throws JSONException {
					return new UserEvent(cursor.getString(0));
				}
			}, "jsonObjContent", "event", null);
		}

		//For the "my events" Calendar
		Set<Integer> event_to_ignore_ids = new TreeSet<Integer>(); //Events already added to my exams or my todos
		{
			List<TodoEventInfo> todos = this.getTodosListRun((Integer) null, null);
			List<TestExamEventInfo> exams = this.getExamTimeInfosRun(null);

			//For the "courses" events
			List<SchoolCourse> l_schoolCourses;
			{
				l_schoolCourses = this.getElementsListFromDBRun(new CursorToElementBuilder<SchoolCourse>() {
					@Override
					protected SchoolCourse buildElementWithCurrentCursor(Cursor cursor) throws JSONException {
						return new SchoolCourse(cursor.getString(0));
					}
				}, "jsonObjContent", "school_course", null);
			}
			List<UserCalendar> all_sem = this.getAllSemesterCalendarsListRun();

			Map<Integer, UserCalendar> sem_local_id_to_sem = new TreeMap<Integer, UserCalendar>();
			for (UserCalendar semester : all_sem) {
				sem_local_id_to_sem.put(semester.local_id, semester);
			}

			String appPackageName = OLLAppConstants.getAppPackageName(this.dbContext.context);

			int ollDefaultColor = AppBranding.getBrandingColorForUIControl(this.dbContext.context);

			//my todos

			List<SystemEventInfo> l_myTodoSystemEventInfos = new ArrayList<SystemEventInfo>();

			int firstTodoCalendarLocalId = this.getFirstTodoCalendarIdRun();
			map.put("MY_TODOS", l_myTodoSystemEventInfos);

			for (TodoEventInfo todo : todos) {
				if (todo.getUserEvent().calendar_id == firstTodoCalendarLocalId) {
					event_to_ignore_ids.add(todo.getUserEvent().local_id); //We ignore it in the user event loop
					l_myTodoSystemEventInfos.add(this.userEventToSystemEventInfo(appPackageName, ollDefaultColor, todo.getUserEvent()));

				}
			}

			//my exams
			List<SystemEventInfo> l_myExamSystemEventInfos = new ArrayList<SystemEventInfo>();
			map.put("MY_EXAMS", l_myExamSystemEventInfos);

			// Every exam goes to MY_EXAMS and is skipped in the event loop.
			for (TestExamEventInfo exam : exams) {
				event_to_ignore_ids.add(exam.getUserEvent().local_id); //We ignore it in the user event loop
				l_myExamSystemEventInfos.add(this.userEventToSystemEventInfo(appPackageName, ollDefaultColor, exam.getUserEvent()));
			}

			//We add the user events first

			for (UserEvent userEvent : l_userEvents) {

				if (event_to_ignore_ids.contains(userEvent.local_id)) {
					continue;
				}

				String map_key;
				// Events with calendar 0 go to MY_EVENTS.
				if (userEvent.calendar_id == 0) { //Add user events to "MY_EVENTS" calendar
					map_key = "MY_EVENTS";
				} else {
					map_key = Integer.toString(userEvent.calendar_id);
				}

				List<SystemEventInfo> l_userCalSystemEventInfos = map.get(map_key);
				if (l_userCalSystemEventInfos == null) {
					l_userCalSystemEventInfos = new ArrayList<SystemEventInfo>();
					map.put(map_key, l_userCalSystemEventInfos);
				}
				l_userCalSystemEventInfos.add(this.userEventToSystemEventInfo(appPackageName, ollDefaultColor, userEvent));

			}

			//And the school course next
			//course as events
			for (SchoolCourse schoolCourse : l_schoolCourses) {
				for (SchoolCourseTime courseTime : schoolCourse.time_info) {
					// Slots whose calendar is not a semester are not exported.
					UserCalendar semester = sem_local_id_to_sem.get(courseTime.calendar_id);
					if (semester != null) {
						String map_key = Integer.toString(courseTime.calendar_id);
						List<SystemEventInfo> l_userCalSystemEventInfos = map.get(map_key);
						if (l_userCalSystemEventInfos == null) {
							l_userCalSystemEventInfos = new ArrayList<SystemEventInfo>();
							map.put(map_key, l_userCalSystemEventInfos);
						}
						l_userCalSystemEventInfos.add(this.schoolCourseTimeToSystemEventInfo(appPackageName, ollDefaultColor, semester, schoolCourse, courseTime));
					}
				}
			}
		}
		return map;
	}

	public void getAllExamTimes(final CallbackNN<List<UserEvent>> _callback) {

		this.databaseOperationsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				getAllExamTimesRun(_callback);
			}
		});
	}

	public void getAllStudySessionsForCourse(final int _schoolCourseId, final Callback<List<UserEvent>> _callback) {

		this.databaseOperationsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				List<UserEvent> all_study_sessions = getAllStudySessionsForCourseRun(_schoolCourseId);
				_callback.result(all_study_sessions);
			}
		});
	}

	/**
	 * @return <b>MUST</b> be run on database thread
	 */
	public Map<Integer, UserCalendar> getAllUserCalendarWithWSIDFromDBRun() {
		final Map<Integer, UserCalendar> wsidToCalendars = new HashMap<Integer, UserCalendar>();

		String query = "select jsonObjContent from calendar where OLLCurrentAppUserId = " + this.dbContext.getUserId();

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		new DBCursorIterator<Void>(cursor) {
			@Override
			protected Void getItem(Cursor c) throws JSONException {
				UserCalendar calendar = new UserCalendar(c.getString(0));

				if (calendar.id > 0) {
					wsidToCalendars.put(calendar.id, calendar);
				}
				return null;
			}
		}.getResultsList(new ArrayList<Void>());

		return wsidToCalendars;
	}

	public void getAllUserEventsForCalendarId(final int _calendarId, final CallbackNN<List<UserEvent>> _callback) {
		this.databaseOperationsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				_callback.result(getAllUserEventsForCalendarIdRun(_calendarId));
			}
		});
	}

	/**
	 * @param _calendarId
	 * @return
	 *         <b>MUST</b><br>
	 *         be run on database
	 */
	@NonNull
	public List<UserEvent> getAllUserEventsForCalendarIdRun(int _calendarId) {
		List<UserEvent> l_events = new ArrayList<UserEvent>();

		String query = "select jsonObjContent from event where OLLCurrentAppUserId = " + this.dbContext.getUserId() + " and calendarId = " + _calendarId;

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		new DBCursorIterator<UserEvent>(cursor) {
			@Override
			protected UserEvent getItem(Cursor c) throws JSONException {
				return new UserEvent(c.getString(0));
			}
		}.getResultsList(l_events);
		return l_events;
	}

	public void getCalendar(final int _calendarId, final Callback<UserCalendar> _callback) {
		this.databaseOperationsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				_callback.result(getUserCalendarRun(_calendarId));
			}
		});
	}

	public void getCoursesList(final Callback<List<SchoolCourseInfo>> _dbCallBack) {
		this.databaseOperationsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				_dbCallBack.result(getAllSchoolCourseInfosRun());
			}
		}, new Runnable() {
			@Override
			public void run() {
				_dbCallBack.result(null);
			}
		});
	}

	public void getEventsListBySchoolCourseId(final int _schoolCourseId, final CallbackNN<List<UserEvent>> _dbCallback) {
		this.databaseOperationsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				_dbCallback.result(getUserEventsWithExtraIdRun(_schoolCourseId));
			}
		});
	}

	public void getExamTimeInfos(final Day _day, final Callback<List<TestExamEventInfo>> _callback) {
		this.databaseOperationsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				_callback.result(getExamTimeInfosRun(_day));
			}
		});
	}

	public void getExamTimeInfos(Callback<List<TestExamEventInfo>> _callback) {
		this.getExamTimeInfos(null, _callback);
	}

	public int getFirstTodoCalendarIdRun() {
		int calendarId = 0;
		// Returns the first type 3 calendar the query yields, or 0 when there is none.
		String query = "select _id from calendar where calendarType = 3 and OLLCurrentAppUserId = " + this.dbContext.getUserId();

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		Integer cal_id = new DBCursorIterator<Integer>(cursor) {

			@Override
			protected Integer getItem(Cursor c) {
				return c.getInt(0);
			}
		}.getFirstResult();

		if (cal_id != null) {
			calendarId = cal_id;
		}
		return calendarId;
	}

	/**
	 * Returns the scHoolCourse info
	 *
	 * @param _schoolCourseId
	 * @param _dbCallBack
	 */
	public void getSchoolCourseInfo(final int _schoolCourseId, final Callback<SchoolCourseInfo> _dbCallBack) {
		this.databaseOperationsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				SchoolCourseInfo sc_info = getSchoolCourseInfoRun(_schoolCourseId);
				_dbCallBack.result(sc_info);
			}
		});
	}

	/**
	 * @return <b>MUST</b><br>
	 *         be run on database thread
	 */
	public List<SchoolCourse> getSchoolCourseListRun() {
		String query = "select jsonObjContent from school_course where OLLCurrentAppUserId = " + this.dbContext.getUserId();

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		List<SchoolCourse> courses = new ArrayList<SchoolCourse>();

		new DBCursorIterator<SchoolCourse>(cursor) {

			@Override
			protected SchoolCourse getItem(Cursor c) throws JSONException {
				return new SchoolCourse(c.getString(0));
			}
		}.getResultsList(courses);
		return courses;
	}

	/**
	 * Returns the scHoolCourse reminder time
	 *
	 * @param _schoolCourseId
	 * @param _dbCallBack
	 */
	public void getSchoolCourseReminderTime(final int _schoolCourseId, final CallbackNN<Long> _dbCallBack) {
		this.databaseOperationsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				_dbCallBack.result(getSchoolCourseReminderTimeRun(_schoolCourseId));
			}
		});
	}

	/**
	 * <b>MUST</b><br>
	 * be run on database
	 */
	public SchoolCourse getSchoolCourseRun(int _schoolCourseId) {
		String query = "select jsonObjContent from school_course where (_id = " + _schoolCourseId + " or WSID = " + _schoolCourseId + ") and OLLCurrentAppUserId = " + this.dbContext.getUserId();

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		SchoolCourse res = new DBCursorIterator<SchoolCourse>(cursor) {

			@Override
			protected SchoolCourse getItem(Cursor c) throws JSONException {
				return new SchoolCourse(c.getString(0));
			}
		}.getFirstResult();

		return res;
	}

	public void getSemestersList(final CallbackNN<List<UserCalendar>> _dbCallback) {
		this.databaseOperationsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				_dbCallback.result(getAllSemesterCalendarsListRun());
			}
		});
	}

	public void getSemestersListForSchoolCourse(final SchoolCourse _schoolCourse, final CallbackNN<List<UserCalendar>> _dbCallback) {
		this.databaseOperationsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				List<UserCalendar> all_semesters_for_school_course = getSemesterListForSchoolCourseRun(_schoolCourse);

				_dbCallback.result(all_semesters_for_school_course);
			}
		});
	}

	/**
	 * @param _schoolCourseId
	 * @return The school course time added by the user for that course that are still waitingto be synced
	 *
	 * <b>MUST</b> be run on database thread
	 */
	public List<SchoolCourseTime> getSyncAddSCTRun(int _schoolCourseId) {

		List<SchoolCourseTime> res = this.getElementsListFromDBRun(new CursorToElementBuilder<SchoolCourseTime>() {
			@Override
			protected SchoolCourseTime buildElementWithCurrentCursor(Cursor cursor) throws JSONException {
				return new SchoolCourseTime(cursor.getString(0), dbContext.getUserId());
			}
		}, "jsonObjContent", "sct_to_synch_add", "schoolCourseId = " + _schoolCourseId);

		return res;
	}

	/**
	 * @param _schoolCourseId
	 * @return The school course time removed by the user for that course that are still waiting to be synced
	 *
	 * <b>MUST</b> be run on database thread
	 */
	public List<SchoolCourseTime> getSyncRemoveSCTRun(int _schoolCourseId) {
		List<SchoolCourseTime> res = this.getElementsListFromDBRun(new CursorToElementBuilder<SchoolCourseTime>() {
			@Override
			protected SchoolCourseTime buildElementWithCurrentCursor(Cursor cursor) throws JSONException {
				return new SchoolCourseTime(cursor.getString(0), dbContext.getUserId());
			}
		}, "jsonObjContent", "sct_to_synch_remove", "schoolCourseId = " + _schoolCourseId);

		return res;
	}

	/**
	 * <b>MUST</b> be run on database thread
	 *
	 * @return the status fo the resource Id
	 */
	public int getSyncStatusRun(int _resourceType, int _resourceId) {
		String query = "select synchStatus from resources_synch_status where OLLCurrentAppUserId = " + this.dbContext.getUserId() + " and resourceType = " + _resourceType + " and _id = " + _resourceId;

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		Integer syncStatus = new DBCursorIterator<Integer>(cursor) {

			@Override
			protected Integer getItem(Cursor c) {
				return c.getInt(0);
			}
		}.getFirstResult();

		// A resource with no status row counts as up to date. A resource never tracked therefore
		// reads the same as one already synced.
		return syncStatus == null ? SYNC_STATUS_UP_TO_DATE : syncStatus;
	}

	public void getTimelessCoursesList(final Callback<List<SchoolCourse>> _dbCallback) {
		this.databaseOperationsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				List<SchoolCourse> timeless_courses = getTimelessSchoolCoursesListRun();
				_dbCallback.result(timeless_courses);
			}
		}, new Runnable() {
			@Override
			public void run() {
				_dbCallback.result(null);
			}
		});
	}

	/**
	 * @return The list of user calendars ids that are flagged to be deleted on the next sync
	 */
	public List<Integer> getToSyncDeleteCalendars() {
		return this.getScheduleResourcesIdsWithSyncStatuses(RESOURCE_TYPE_CALENDAR, SYNC_STATUS_DELETE_QUEUED);
	}

	/**
	 * @return The list of user events ids that are flagged to be deleted on the next sync
	 */
	public List<Integer> getToSyncDeleteUserEvents() {
		return this.getScheduleResourcesIdsWithSyncStatuses(RESOURCE_TYPE_USER_EVENT, SYNC_STATUS_DELETE_QUEUED);
	}

	/**
	 * @return The list of user calendars ids that are flagged to be merged on the next sync
	 */
	public List<Integer> getToSyncMergeCalendars() {
		return this.getScheduleResourcesIdsWithSyncStatuses(RESOURCE_TYPE_CALENDAR, SYNC_STATUS_MERGE_QUEUED);
	}

	/**
	 * @return The list of user calendars ids that are flagged to be updated on the next sync
	 */
	public List<Integer> getToSyncModifyCalendars() {
		return this.getScheduleResourcesIdsWithSyncStatuses(RESOURCE_TYPE_CALENDAR, SYNC_STATUS_OVERWRITE_QUEUED);
	}

	/**
	 * @return The list of school courses ids that are flagged to be added/updated/deleted on the next sync
	 */
	public List<Integer> getToSyncModifySchoolCourses() {
		// School courses queued for overwrite and those queued for delete come back in one list.
		return this.getScheduleResourcesIdsWithSyncStatuses(RESOURCE_TYPE_SCHOOL_COURSE, SYNC_STATUS_OVERWRITE_QUEUED, SYNC_STATUS_DELETE_QUEUED);
	}

	/**
	 * @return The list of user event ids that are flagged to be updated on the next sync
	 */
	public List<Integer> getToSyncModifyUserEvents() {
		return this.getScheduleResourcesIdsWithSyncStatuses(RESOURCE_TYPE_USER_EVENT, SYNC_STATUS_OVERWRITE_QUEUED);
	}

	public void getTodosList(final Day _day, final CallbackNN<List<TodoEventInfo>> _callback) {
		final GregorianCalendar day = _day.getGregorianCalendar();
		synchronized (this.userTodosPerDayMap) {
			List<TodoEventInfo> todos = this.userTodosPerDayMap.get(day.getTimeInMillis());
			if (todos == null) {
				this.databaseOperationsQueue.postRunnable(new Runnable() {
					@Override
					public void run() {
						// getTodosListRun answers the callback and caches the day on a miss. The
						// day is then read again and stored under the same key.
						getTodosListRun(_day.getGregorianCalendar(), _callback);
						ArrayList<TodoEventInfo> userTodos = getUserTodosFromDBRun(day);
						userTodosPerDayMap.put(day.getTimeInMillis(), userTodos);

					}
				});
			} else {
				_callback.result(todos);
			}
		}
	}

	public void getTodosListByCalendarId(final Integer _calendarId, final CallbackNN<List<TodoEventInfo>> _dbCallback) {
		this.databaseOperationsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				_dbCallback.result(getTodosListRun(_calendarId, null));
			}
		});
	}

	public void getTodosListBySchoolCourseId(final Integer _schoolCourseId, final CallbackNN<List<TodoEventInfo>> _dbCallback) {
		this.databaseOperationsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				_dbCallback.result(getTodosListRun(null, _schoolCourseId));
			}
		});
	}

	public void getUpcomingCampusEvents(final Callback<List<UserEvent>> _userEventListCallback) {
		this.databaseOperationsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				List<UserEvent> l_campusEvents = getUpcomingCampusEventsRun();
				_userEventListCallback.result(l_campusEvents);
			}
		});
	}

	/**
	 * @param _wsId
	 * @return <b>MUST</b> be run on database thread
	 */
	public UserCalendar getUserCalendarByWSIDRun(int _wsId) {

		String query = "select jsonObjContent from calendar where OLLCurrentAppUserId = " + this.dbContext.getUserId() + " and WSID = " + _wsId;

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		UserCalendar calendar = new DBCursorIterator<UserCalendar>(cursor) {

			@Override
			protected UserCalendar getItem(Cursor c) throws JSONException {
				return new UserCalendar(c.getString(0));
			}
		}.getFirstResult();

		return calendar;
	}

	/**
	 * <b>MUST</b> be run on database thread
	 *
	 * @param _calendarId
	 * @return
	 */
	@Nullable
	public UserCalendar getUserCalendarRun(int _calendarId) {
		String query = "select jsonObjContent from calendar where OLLCurrentAppUserId = " + this.dbContext.getUserId() + " and _id = " + _calendarId;

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		UserCalendar calendar = new DBCursorIterator<UserCalendar>(cursor) {

			@Override
			protected UserCalendar getItem(Cursor c) throws JSONException {
				return new UserCalendar(c.getString(0));
			}
		}.getFirstResult();

		return calendar;
	}

	/**
	 * MUST be run on db's thread
	 *
	 * @param _eventId
	 * @return
	 */
	public UserEvent getUserEventByIdRun(int _eventId) {
		// The event is matched by local or server id.
		String query = "select jsonObjContent from event where ( _id = " + _eventId + " or WSID = " + _eventId + " ) and OLLCurrentAppUserId = " + this.dbContext.getUserId();

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		UserEvent res = new DBCursorIterator<UserEvent>(cursor) {

			@Override
			protected UserEvent getItem(Cursor c) throws JSONException {
				UserEvent u = new UserEvent(c.getString(0));
				return u;
			}
		}.getFirstResult();
		return res;
	}

	public void getUserEventFromId(final int _eventId, final Callback<UserEvent> _dbCallback) {
		this.databaseOperationsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (_dbCallback != null) {
					UserEvent userEvent = getUserEventByIdRun(_eventId);
					_dbCallback.result(userEvent);
				}
			}
		});
	}

	/**
	 * <b>MUST</b> be run on database thread
	 *
	 * @param _eventType
	 * @param _extraId
	 * @return the user's event with type and extra id given, or null if none is found
	 */
	public UserEvent getUserEventWithTypeAndExtraIdRun(int _eventType, int _extraId) {
		// type is not a column, so all events with this extraId are read and the type is checked
		// in Java. The first match wins.
		final String query = "select jsonObjContent from event where" + " extraId = " + _extraId + " " + "and OLLCurrentAppUserId = " + this.dbContext.getUserId();

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		List<UserEvent> userEvents = new ArrayList<UserEvent>();
		new DBCursorIterator<UserEvent>(cursor) {

			@Override
			protected UserEvent getItem(Cursor c) throws JSONException {
				return new UserEvent(c.getString(0));
			}
		}.getResultsList(userEvents);

		for (UserEvent event : userEvents) {
			if (event.type == _eventType) {
				return event;
			}
		}
		return null;

	}

	/**
	 * @param context
	 * @param _day
	 * @param _requestOriginatorView
	 * @param _callback
	 */
	public void getUserEvents(final Context context, @NonNull final Set<Long> includedSystemCalendarIds, @NonNull final Set<String> excludedCalendarIds, final Day _day, final View _requestOriginatorView, final CallbackNN<List<ScheduledEventInfo>> _callback) {
		this.getUserEvents(context, includedSystemCalendarIds, excludedCalendarIds, _day.getGregorianCalendar(), _requestOriginatorView, true, _callback);
	}

	public void getUserEventsCount(Context context, Set<Long> includedSystemCalendarIds, @NonNull Set<String> excludedCalendarIds, GregorianCalendar day, View _requestOriginatorView, final CallbackNN<Integer> _callback) {

		this.getUserEvents(context, includedSystemCalendarIds, excludedCalendarIds, day, _requestOriginatorView, false, new CallbackNN<List<ScheduledEventInfo>>() {
			@Override
			public void result(@NonNull List<ScheduledEventInfo> _result) {
				if (_callback != null) {
					_callback.result(_result.size());
				}
			}

		});
	}

	/**
	 *
	 * @param extraId
	 * @return All the userEvents with the given extraId
	 *         <b>MUST</b> be run on database thread
	 */
	public List<UserEvent> getUserEventsWithExtraIdRun(int extraId) {
		ArrayList<UserEvent> userEvents = new ArrayList<UserEvent>();

		String query = "select jsonObjContent from event where" + " extraId = " + extraId + " " + "and OLLCurrentAppUserId = " + this.dbContext.getUserId();

		SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		new DBCursorIterator<UserEvent>(cursor) {

			@Override
			protected UserEvent getItem(Cursor c) throws JSONException {
				return new UserEvent(c.getString(0));
			}
		}.getResultsList(userEvents);

		return userEvents;
	}

	/**
	 * Call to invalidate the cache. Cache will be invalidated asynchronously when not called from the database thread.
	 */
	public void invalidateCache() {
		// On the queue thread the cache is cleared at once, so the running task sees it empty.
		// From any other thread the clear is posted behind pending tasks.
		if (this.databaseOperationsQueue.isQueueThread()) {
			this.invalidateCacheRun();
		} else {
			this.databaseOperationsQueue.postRunnable(new Runnable() {
				@Override
				public void run() {
					invalidateCacheRun();
				}
			});
		}

	}

	public void isEventWithTypeAndExtraIdInSchedule(final int _eventType, final int _extraId, final Callback<Boolean> _callback) {
		this.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				UserEvent event = getUserEventWithTypeAndExtraIdRun(_eventType, _extraId);
				_callback.result(event != null);
			}
		});
	}

	public void removeSyncSCTsRun(List<SchoolCourseTime> _sctToAddList, List<SchoolCourseTime> _sctToRemoveList) {

		for (SchoolCourseTime sct : _sctToAddList) {
			int sct_id = sct.local_id;

			this.databaseHelper.getWritableDatabase().delete("sct_to_synch_add", "_id = " + sct_id + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);
		}

		for (SchoolCourseTime sct : _sctToRemoveList) {
			int sct_id = sct.local_id;

			this.databaseHelper.getWritableDatabase().delete("sct_to_synch_remove", "_id = " + sct_id + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);
		}
	}

	public void removeUserCalendar(final int _calendarId, final Callback<Void> _dbCallBack) {
		this.databaseOperationsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				removeUserCalendarRun(_calendarId);
				if (_dbCallBack != null) {
					_dbCallBack.result(null);
				}
			}
		});
	}

	/**
	 *
	 * @param _calendarId
	 *            <b>MUST</b> be run on database thread
	 */
	public void removeUserCalendarRun(int _calendarId) {
		UserCalendar calToRemove = this.getUserCalendarRun(_calendarId);
		if (calToRemove != null) {

			this.databaseHelper.getWritableDatabase().delete("calendar", "_id = " + _calendarId + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);

			// A delete is queued under the server id only for server calendars created by this
			// user, or of type 10 or 11. Other calendars drop their status row by local id.
			if (calToRemove.id > 0 && (calToRemove.creator_id == this.dbContext.getUserId() || calToRemove.type == 10 || calToRemove.type == 11)) {
				//if its a user or auto synch calendar we want to set it as delete queued
				this.setSyncStatusRun(RESOURCE_TYPE_CALENDAR, calToRemove.id, ScheduleDatabase.SYNC_STATUS_DELETE_QUEUED);
			} else {//Otherwise no need to keep a reference to it to be synced
				this.removeUserCalendarSyncStatusRun(calToRemove.local_id);
			}

			// All events in the calendar are then deleted without sync entries.
			this.databaseHelper.getWritableDatabase().delete("event", "calendarId = " + _calendarId + " and OLLCurrentAppUserId = " + this.dbContext.getUserId(), null);
		}
	}

	/**
	 * @param _calendarId
	 */
	public void removeUserCalendarSyncStatusRun(int _calendarId) {
		this.databaseHelper.getWritableDatabase().delete("resources_synch_status", "_id = " + _calendarId + " and OLLCurrentAppUserId = " + this.dbContext.getUserId() + " and resourceType = " + RESOURCE_TYPE_CALENDAR, null);
	}

	/**
	 * @param _userEventId
	 */
	public void removeUserEventSyncStatusRun(int _userEventId) {
		this.databaseHelper.getWritableDatabase().delete("resources_synch_status", "_id = " + _userEventId + " and OLLCurrentAppUserId = " + this.dbContext.getUserId() + " and resourceType = " + RESOURCE_TYPE_USER_EVENT, null);

	}

	public void runOnDatabaseOperationQueue(Runnable _runnable) {
		this.databaseOperationsQueue.postRunnable(_runnable);
	}

	public void runOnDatabaseOperationQueueAndWait(Runnable _runnable) {
		// This blocks the caller until the queued runnables have finished. The sync-id getters
		// rely on it to return filled lists.
		this.databaseOperationsQueue.postRunnable(_runnable);
		this.databaseOperationsQueue.waitForCurrentRunnablesExecution();
	}

	/**
	 * Sets the status of the given resource id
	 *
	 * @param _resourceType
	 * @param _resourceId
	 * @param _syncStatus
	 *            <b>MUST</b> be run on database thread
	 */
	public void setSyncStatusRun(int _resourceType, int _resourceId, int _syncStatus) {

		// Only a pending merge meeting an overwrite request is special-cased. A delete or
		// up-to-date request always takes the status asked for.
		int currentStatus = this.getSyncStatusRun(_resourceType, _resourceId);

		//a pending merge is kept when an overwrite is requested
		if (currentStatus == SYNC_STATUS_MERGE_QUEUED && _syncStatus == SYNC_STATUS_OVERWRITE_QUEUED) {
			_syncStatus = SYNC_STATUS_MERGE_QUEUED;
		}

		ContentValues values = new ContentValues();

		values.put("OLLCurrentAppUserId", this.dbContext.getUserId());
		values.put("resourceType", _resourceType);
		values.put("_id", _resourceId);
		values.put("synchStatus", _syncStatus);

		this.databaseHelper.getWritableDatabase().insertWithOnConflict("resources_synch_status", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Updates the local info of the given school course
	 *
	 * @param _schoolCourseId
	 * @param _colorIndex
	 * @param _iconIndex
	 * @param _reminderBeforeTimeMillis
	 */
	public void updateSchoolCourseLocalInfo(final int _schoolCourseId, final int _colorIndex, final int _iconIndex, final long _reminderBeforeTimeMillis) {

		//update
		this.databaseOperationsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				// The skin and icons are written first, then the reminder. The task is posted and
				// gives no callback.
				createOrUpdateSchoolCourseSkinRun(_schoolCourseId, _colorIndex, _iconIndex);

				updateSchoolCourseReminderTimeRun(_schoolCourseId, _reminderBeforeTimeMillis);

			}
		});
	}
}
