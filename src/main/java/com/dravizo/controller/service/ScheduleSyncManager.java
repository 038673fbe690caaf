package com.dravizo.controller.service;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.systemcalendars.SystemCalendarInfo;
import com.dravizo.androidutils.systemcalendars.SystemEventInfo;
import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.controller.service.schedule.sync.SyncProcedureSchoolCourseModify;
import com.dravizo.controller.service.schedule.sync.SyncProcedureUserCalendarCreateModify;
import com.dravizo.controller.service.schedule.sync.SyncProcedureUserEventCreateModify;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.queue.RunnableQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Syncs the schedule database with the web service, one sync at a time on its own queue, while a user is
 * connected. The up sync uploads the changes waiting in the database (calendars, course times and user events,
 * created, modified or deleted); the full sync then downloads the user's calendars and their events, then the user's
 * courses with their class times, keeping the local versions that still wait for upload. The syncing status
 * (ScheduleManager.SYNCING_STATUS_*) is told to the schedule listeners.
 */
public class ScheduleSyncManager extends AbstractOLLServiceManager {

	private final RunnableQueue syncQueue = new RunnableQueue("ScheduleSyncManager - queue");

	private volatile int syncingStatus = ScheduleManager.SYNCING_STATUS_DONE;

	ScheduleSyncManager(final OLLService service) {
		super(service);
	}

	/**
	 * A full sync starts each time the session becomes connected (a sign in brings the schedule down)
	 */
	@Override
	void onCreate() {
		this.service.sessionManager.addSessionManagerListener(new OLLSessionManagerAdapter() {
			private boolean connected = false;

			@Override
			public void connectionStateChanged() {
				// 2: connected
				boolean nowConnected = ScheduleSyncManager.this.service.sessionManager.getConnectionState() == 2;
				if (nowConnected && !this.connected) {
					startFullSync();
				}
				this.connected = nowConnected;
			}
		});
	}

	/**
	 * @return the syncing status: 0 done, 1 pending, 2 down syncing, 3 up syncing
	 */
	int getSyncingStatus() {
		return this.syncingStatus;
	}

	private void setSyncingStatus(int status) {
		this.syncingStatus = status;
		this.service.scheduleManager.notifySyncingStatusChanged();
	}

	private ScheduleDatabase getDataBase() {
		return this.service.scheduleManager.dataBase;
	}

	/**
	 * Runs the request given the callback that keeps its result, and waits for it
	 *
	 * @return the result, null if the request failed
	 */
	public static <T> T getResultOfRequest(RequestStarter<T> starter) {
		final Object[] result = {null};
		GetRequestCallBack<T> callback = new GetRequestCallBack<T>() {
			@Override
			protected void requestResult(@Nullable T value) {
				result[0] = value;
			}
		};
		starter.start(callback);
		callback.waitForRequestCompletion();
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/**
	 * Starts a request with the given callback
	 */
	public interface RequestStarter<T> {
		void start(GetRequestCallBack<T> callback);
	}

	/**
	 * Queues an upload of the schedule changes
	 */
	void startUpSync() {
		this.startSync(false);
	}

	/**
	 * Queues an upload of the schedule changes followed by a download of the schedule
	 */
	void startFullSync() {
		this.startSync(true);
	}

	private void startSync(final boolean download) {
		// 2: connected
		if (this.service.sessionManager.getConnectionState() != 2) {
			return;
		}
		this.setSyncingStatus(ScheduleManager.SYNCING_STATUS_PENDING);
		this.syncQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, download ? "Full sync started" : "Up sync started");
				setSyncingStatus(ScheduleManager.SYNCING_STATUS_UP_SYNC);
				upSyncRun();
				if (download) {
					setSyncingStatus(ScheduleManager.SYNCING_STATUS_DOWN_SYNC);
					downSyncRun();
				}
				getDataBase().invalidateCache();
				exportToSystemCalendarsRun();
				setSyncingStatus(ScheduleManager.SYNCING_STATUS_DONE);
				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, "Sync done");
			}
		});
	}

	/**
	 * Uploads the changes waiting: created or modified calendars, then courses (their times go into those calendars),
	 * then created or modified user events (which point at both), then deleted events and calendars
	 */
	private void upSyncRun() {
		final ScheduleDatabase dataBase = this.getDataBase();
		SLMAPIBridge bridge = this.service.wsAPIBridge;

		for (int localId : dataBase.getToSyncModifyCalendars()) {
			new SyncProcedureUserCalendarCreateModify(bridge, dataBase, localId, false).runSync();
		}
		for (int localId : dataBase.getToSyncMergeCalendars()) {
			new SyncProcedureUserCalendarCreateModify(bridge, dataBase, localId, true).runSync();
		}

		for (int localId : dataBase.getToSyncModifySchoolCourses()) {
			new SyncProcedureSchoolCourseModify(bridge, dataBase, localId).runSync();
		}

		for (int localId : dataBase.getToSyncModifyUserEvents()) {
			new SyncProcedureUserEventCreateModify(bridge, dataBase, localId).runSync();
		}

		for (final int wsId : dataBase.getToSyncDeleteUserEvents()) {
			DeleteRequestCallBack<UserEvent> callback = new DeleteRequestCallBack<UserEvent>() {
				@Override
				protected void requestResult(@Nullable UserEvent result, int httpCode, String jsonContent) {
					// 204: deleted, 404: already gone
					if (httpCode == 204 || httpCode == 404) {
						dataBase.runOnDatabaseOperationQueue(new Runnable() {
							@Override
							public void run() {
								dataBase.removeUserEventSyncStatusRun(wsId);
							}
						});
					}
				}
			};
			bridge.deleteUserEvent(wsId, callback);
			callback.waitForRequestCompletion();
		}

		for (final int wsId : dataBase.getToSyncDeleteCalendars()) {
			DeleteRequestCallBack<UserCalendar> callback = new DeleteRequestCallBack<UserCalendar>() {
				@Override
				protected void requestResult(@Nullable UserCalendar result, int httpCode, String jsonContent) {
					// 204: deleted, 404: already gone
					if (httpCode == 204 || httpCode == 404) {
						dataBase.runOnDatabaseOperationQueue(new Runnable() {
							@Override
							public void run() {
								dataBase.removeUserCalendarSyncStatusRun(wsId);
							}
						});
					}
				}
			};
			bridge.deleteUserCalendar(wsId, callback);
			callback.waitForRequestCompletion();
		}
	}

	/**
	 * Downloads the user's calendars and the events of each one, then the user's courses (their times point at those
	 * calendars); the synced courses missing from the download are removed
	 */
	private void downSyncRun() {
		final ResourcesListResource<UserCalendar> calendars = getResultOfRequest(new RequestStarter<ResourcesListResource<UserCalendar>>() {
			@Override
			public void start(GetRequestCallBack<ResourcesListResource<UserCalendar>> callback) {
				ScheduleSyncManager.this.service.scheduleManager.getAllCalendarsListFromWS(callback);
			}
		});
		if (calendars == null) {
			return;
		}

		this.getDataBase().runOnDatabaseOperationQueueAndWait(new Runnable() {
			@Override
			public void run() {
				for (UserCalendar calendar : calendars.resourcesList) {
					getDataBase().addOrUpdateUserCalendarIfNotWaitingForUpSyncRun(calendar);
					updateDBUserEventsFromWSRun(calendar.id);
				}
				// 0: the user's own events, in no calendar
				updateDBUserEventsFromWSRun(0);
			}
		});

		final ResourcesListResource<SchoolCourse> courses = getResultOfRequest(new RequestStarter<ResourcesListResource<SchoolCourse>>() {
			@Override
			public void start(GetRequestCallBack<ResourcesListResource<SchoolCourse>> callback) {
				ScheduleSyncManager.this.service.wsAPIBridge.getOtherUserSchoolCourses(ScheduleSyncManager.this.service.getCurrentAppUserId(), callback);
			}
		});
		if (courses == null) {
			return;
		}

		this.getDataBase().runOnDatabaseOperationQueueAndWait(new Runnable() {
			@Override
			public void run() {
				ScheduleDatabase dataBase = getDataBase();
				dataBase.addOrUpdateSchoolCoursesIfNotWaitingForUpSyncRun(courses.resourcesList);
				// the synced courses that the server dropped are removed here with nothing left to upload
				Set<Integer> remoteIds = new TreeSet<Integer>();
				for (SchoolCourse course : courses.resourcesList) {
					remoteIds.add(course.id);
				}
				List<SchoolCourse> dropped = new ArrayList<SchoolCourse>();
				for (SchoolCourse course : dataBase.getSchoolCourseListRun()) {
					if (course.id > 0 && !remoteIds.contains(course.id) && dataBase.getSyncStatusRun(ScheduleDatabase.RESOURCE_TYPE_SCHOOL_COURSE, course.local_id) == ScheduleDatabase.SYNC_STATUS_UP_TO_DATE) {
						dropped.add(course);
					}
				}
				ScheduleSyncManager.this.service.scheduleManager.removeRemotelyRemovedSchoolCourses(courses.resourcesList);
				for (SchoolCourse course : dropped) {
					dataBase.setSyncStatusRun(ScheduleDatabase.RESOURCE_TYPE_SCHOOL_COURSE, course.local_id, ScheduleDatabase.SYNC_STATUS_UP_TO_DATE);
					dataBase.removeSyncSCTsRun(new ArrayList<SchoolCourseTime>(), course.time_info);
				}
			}
		});
	}

	/**
	 * With the calendar permission, copies the calendars chosen in "Configure" into the phone: each one into a local
	 * phone calendar of its own (found or created), whose events from the app are replaced; the app's phone calendars
	 * no longer chosen are dropped. Runs on the sync queue.
	 */
	private void exportToSystemCalendarsRun() {
		final Context context = this.service;
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		final Set<String> chosen = this.service.settingsManager.getDestinationSystemCalendarIds();
		final List<Map<String, List<SystemEventInfo>>> content = new ArrayList<Map<String, List<SystemEventInfo>>>();
		final Map<String, UserCalendar> calendars = new TreeMap<String, UserCalendar>();
		this.getDataBase().runOnDatabaseOperationQueueAndWait(new Runnable() {
			@Override
			public void run() {
				content.add(getDataBase().getAllContentToSystemEventInfoListFormat());
				for (UserCalendar calendar : getDataBase().getAllUserCalendarWithWSIDFromDBRun().values()) {
					calendars.put(Integer.toString(calendar.local_id), calendar);
				}
			}
		});

		// the app's phone calendars: account named after the app, each named after the key of what it holds
		String accountName = OLLAppConstants.getAppPackageName(context);
		for (SystemCalendarInfo phoneCalendar : AndroidUtils.getSystemCalendarsList(context, true)) {
			if (accountName.equals(phoneCalendar.accountName) && !chosen.contains(phoneCalendar.name)) {
				AndroidUtils.deleteSystemCalendar(context, phoneCalendar.calendarId);
			}
		}
		for (String key : chosen) {
			UserCalendar calendar = calendars.get(key);
			String displayName = "MY_EVENTS".equals(key) ? context.getString(R.string.my_events) : "MY_TODOS".equals(key) ? context.getString(R.string.my_due_dates)
					: "MY_EXAMS".equals(key) ? context.getString(R.string.my_exams) : calendar != null ? calendar.name : null;
			if (displayName == null) {
				// a calendar no longer in the schedule
				continue;
			}
			int color = calendar != null ? AndroidUtils.parseColor(calendar.color) : AppBranding.getBrandingColorForUIControl(context);
			SystemCalendarInfo phoneCalendar = AndroidUtils.getOrCreateSystemLocalCalendar(context, accountName, key, displayName, color);
			if (phoneCalendar == null) {
				continue;
			}
			context.getContentResolver().delete(SystemEventInfo.getCalendarEventsContentUri(), SystemEventInfo.EventColumns.CALENDAR_ID + " = ? and "
					+ SystemEventInfo.EventColumns.CUSTOM_APP_PACKAGE + " = ?", new String[] {Long.toString(phoneCalendar.calendarId), accountName});
			List<SystemEventInfo> events = content.get(0).get(key);
			for (int i = 0; events != null && i < events.size(); i++) {
				SystemEventInfo event = events.get(i);
				ContentValues values = new ContentValues();
				values.put(CalendarContract.Events.CALENDAR_ID, phoneCalendar.calendarId);
				values.put(CalendarContract.Events.TITLE, event.title);
				values.put(CalendarContract.Events.DESCRIPTION, event.description);
				values.put(CalendarContract.Events.EVENT_LOCATION, event.location);
				values.put(CalendarContract.Events.DTSTART, event.dtstart);
				if (event.duration != null) {
					values.put(CalendarContract.Events.DURATION, event.duration);
				} else {
					values.put(CalendarContract.Events.DTEND, event.dtend);
				}
				values.put(CalendarContract.Events.EVENT_TIMEZONE, event.timeZone);
				values.put(CalendarContract.Events.ALL_DAY, event.allDay);
				if (event.rrule != null && event.rrule.length() > 0) {
					values.put(CalendarContract.Events.RRULE, event.rrule);
				}
				values.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, accountName);
				values.put(CalendarContract.Events.CUSTOM_APP_URI, event.customAppUri);
				context.getContentResolver().insert(SystemEventInfo.getCalendarEventsContentUri(), values);
			}
		}
	}

	/**
	 * Downloads the events of the calendar and stores those that don't wait for upload. Runs on the database thread.
	 *
	 * @param calendarWSId the web service id of the calendar
	 */
	void updateDBUserEventsFromWSRun(final int calendarWSId) {
		ResourcesListResource<UserEvent> events = getResultOfRequest(new RequestStarter<ResourcesListResource<UserEvent>>() {
			@Override
			public void start(GetRequestCallBack<ResourcesListResource<UserEvent>> callback) {
				ScheduleSyncManager.this.service.wsAPIBridge.getAllUserEventsForCalendarId(null, calendarWSId, callback);
			}
		});
		UserCalendar calendar = calendarWSId == 0 ? null : this.getDataBase().getUserCalendarByWSIDRun(calendarWSId);
		if (events == null || (calendar == null && calendarWSId != 0)) {
			return;
		}
		int calendarLocalId = calendar == null ? 0 : calendar.local_id;

		List<UserEvent> userEvents = events.resourcesList;
		for (UserEvent event : userEvents) {
			event.calendar_id = calendarLocalId;
		}
		this.service.scheduleManager.addOrUpdateUserEventsIfNotWaitingForUpSync(calendarLocalId, userEvents);
	}

	/**
	 * The sync stops being shown once the user is logged out
	 */
	@Override
	void onUserLogout() {
		this.setSyncingStatus(ScheduleManager.SYNCING_STATUS_DONE);
	}
}
