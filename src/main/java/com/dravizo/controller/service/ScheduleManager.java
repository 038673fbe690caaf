package com.dravizo.controller.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.reminder.OneShotReminderInfo;
import com.dravizo.controller.service.reminder.RecurringReminderInfo;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.controller.service.schedule.Week;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.eventinfo.TestExamEventInfo;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleFireer;
import com.dravizo.controller.service.schedule.listener.OLLScheduleListener;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.controller.service.studytimer.SchoolCourseTimerInfo;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.CampusGame;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONException;

/**
 * Schedule Manager
 */
public class ScheduleManager extends AbstractOLLServiceManager
{
	
	//////// MANAGE LISTENERS STUFF
	
	private final OLLScheduleFireer fireer = new OLLScheduleFireer();
	
	/**
	 * Listeners are held by the fireer, and every notify method in this class goes through it.
	 */
	public void addScheduleListener(OLLScheduleListener listener)
	{
		fireer.addListener(listener);
	}
	
	public void removeScheduleListener(OLLScheduleListener listener)
	{
		fireer.removeListener(listener);
	}
	
	//////// END MANAGE LISTENERS STUFF
	
	
	
	
	
	//////// MANAGE SYNCING STATUS
	
	/**
	 * The application is not syncing
	 */
	public static final int SYNCING_STATUS_DONE = 0;
	
	/**
	 * The application is down syncing
	 */
	public static final int SYNCING_STATUS_DOWN_SYNC = 2;
	
	/**
	 * The application is up syncing
	 */
	public static final int SYNCING_STATUS_UP_SYNC = 3;
	
	/**
	 * The application is waiting to sync
	 */
	public static final int SYNCING_STATUS_PENDING = 1;
	
	/**
	 * @return the current syncing status
	 * SYNCING_STATUS_DONE - SYNCING_STATUS_DOWN_SYNC - SYNCING_STATUS_UP_SYNC - SYNCING_STATUS_PENDING
	 */
	public int getSyncingStatus()
	{
		// The status is owned by the schedule sync manager; this class only exposes it. PENDING is
		// 1, between DONE (0) and DOWN_SYNC (2), so compare against the constants rather than by
		// numeric range.
		return this.service.scheduleSyncManager.getSyncingStatus();
	}
	
	/**
	 * Notify the registered {@link OLLScheduleListener} that the syncing status has changed
	 */
	void notifySyncingStatusChanged()
	{
		// Package-private; forwards to every listener registered with addScheduleListener.
		this.fireer.syncingStatusChanged();
	}
	
	
	//////// END MANAGE SYNCING STATUS
	
	
	
	
	private static final int NUM_WEEKS_BEFORE = 52;
	/**
	 * The window spans 52 weeks before and 52 after today, so getWeekCount returns 104 and
	 * getDayCount returns 728.
	 */
	private static final int NUM_WEEKS_AFTER = 52;
	
	
	/**
	 * Name of the subdirectory of the service's files directory that holds the schedule database.
	 */
	private static final String DB_DIR_NAME = "scheduledb";
	
	private GregorianCalendar today;
	/**
	 * Local midnight of the Sunday on or before today minus 52 weeks; it is index 0 for every day
	 * and week index in this class.
	 */
	private GregorianCalendar firstDay;
	
	/**
	 * Final and assigned once in the constructor, after updateTodayAndFirstDay has already run
	 * once.
	 */
	final ScheduleDatabase dataBase;
	
	
	/**
	 * Maps a calendar id to the tokens of its in-flight modifications; a non-empty list means a
	 * modification is on going. Every access is synchronized on the map itself.
	 */
	private final Map<Integer, List<Object>> currentCalendarModifiers = new HashMap<Integer, List<Object>>();
	
	
	ScheduleManager(
			OLLService service
			)
	{
		super(service);
		
		// The database lives in its own folder under the app's private files directory.
		String dbDirectoryPath = service.getFilesDir().getAbsolutePath() + File.separator + DB_DIR_NAME;
		
		// TIME_TICK arrives every minute, and the other three actions cover a day rollover or a
		// manual clock or time zone change; any of them can move the current day.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.DATE_CHANGED");
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		intentFilter.addAction("android.intent.action.TIME_SET");
		intentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
		
		// Registered for the manager's whole life; onDestroy holds the matching unregister call.
		this.service.registerReceiver(this.timeChangedReceiver, intentFilter);
		// Runs while dataBase is still null, which is why updateTodayAndFirstDay checks it before
		// invalidating the cache.
		this.updateTodayAndFirstDay();
		
		
		// The anonymous subclass turns each cache invalidation of the database into a
		// scheduleDBCacheInvalidated event for the listeners, so they learn of every
		// invalidateCache call made here.
		this.dataBase = new ScheduleDatabase(new ScheduledDatabaseContextImplementation(), dbDirectoryPath) {

			@Override
			protected void cacheInvalidated()
			{
				ScheduleManager.this.notifyScheduleDBCacheInvalidated();
			}
			
		};
		
		
		
		// Changing which system calendars are synced changes what getUserEvents and
		// getUserEventsCount return, so the cached results are dropped.
		OLLSettingsAdapter ollSettingsAdapter = new OLLSettingsAdapter() {
			
			@Override
			public void systemCalendarsSyncSettingsChanged()
			{
				dataBase.invalidateCache();
			}
			
		};
		
		this.service.getSettingsManager().addOLLSettingsListener(ollSettingsAdapter);
		
	}
	

	/**
	 * Gives the database the service as its context; getUserId reads the current app user id each
	 * time it is called rather than storing it.
	 */
	private final class ScheduledDatabaseContextImplementation extends ScheduleDatabase.ScheduleDBContext
	{
		ScheduledDatabaseContextImplementation()
		{
			super(ScheduleManager.this.service);
		}
		
		@Override
		protected int getUserId()
		{
			return ScheduleManager.this.service.getCurrentAppUserId();
		}
		
	}
	
	
	/**
	 * Called by the database subclass created in the constructor whenever its cache is
	 * invalidated.
	 */
	private void notifyScheduleDBCacheInvalidated()
	{
		this.fireer.scheduleDBCacheInvalidated();
	}
	
	
	///////////////////////////////////////////////////
	///////////////// CALENDAR MODIFICATION
	///////////////////////////////////////////////////
	
	
	private void addCalendarModifierObject(int calendarId, Object modifierObject)
	{
		// A calendar may have several modifications in flight at once, and listeners hear true
		// only when its first token arrives. Example: two subscribe calls on calendar 4 add two
		// tokens, and only the first fires calendarModificationOnGoing(4, true). The listener call
		// is made while the map lock is held.
		boolean addIsOnGoing = false;
		synchronized (this.currentCalendarModifiers)
		{
			List<Object> modifiers = this.currentCalendarModifiers.get(calendarId);
			if (modifiers == null)
			{
				modifiers = new ArrayList<Object>();
				this.currentCalendarModifiers.put(calendarId, modifiers);
			}
			else
			{
				addIsOnGoing = !modifiers.isEmpty();
			}
			modifiers.add(modifierObject);
			
			if (!addIsOnGoing)
			{
				this.fireer.calendarModificationOnGoing(calendarId, true);
			}
		}
	}
	
	
	/**
	 * Tokens are removed by equality, and a plain Object token equals only itself, so each call
	 * removes exactly the token its caller added. False is fired only when the last token leaves;
	 * if the calendar has no list yet, an empty one is stored and nothing is fired.
	 */
	private void removeCalendarModifierObject(int calendarId, Object modifierObject)
	{
		synchronized (this.currentCalendarModifiers)
		{
			List<Object> modifiers = this.currentCalendarModifiers.get(calendarId);
			if (modifiers == null)
			{
				modifiers = new ArrayList<Object>();
				this.currentCalendarModifiers.put(calendarId, modifiers);
			}
			else
			{
				modifiers.remove(modifierObject);
				
				if (modifiers.isEmpty())
				{
					this.fireer.calendarModificationOnGoing(calendarId, false);
				}
			}
		}
	}
	
	/**
	 * @param calendarId
	 * @return rather or not a calendar modification is on-going
	 */
	public boolean isCalendarModificationOnGoing(int calendarId)
	{
		// Reflects the token lists kept by the add and remove methods above; an unknown calendar
		// id yields false.
		synchronized (this.currentCalendarModifiers)
		{
			List<Object> modifiers = this.currentCalendarModifiers.get(calendarId);
			return modifiers != null && !modifiers.isEmpty();
		}
	}
	
	
	
	///////////////////////////////////////////////////
	///////////////// USER EVENTS STUFF
	///////////////////////////////////////////////////
	
	
	
	/**
	 * Adds or update the passed user events if they are not waiting to up sync, i.e. if we do not have pending modifications for them
	 * @param calendarId
	 * @param userEvents
	 */
	public void addOrUpdateUserEventsIfNotWaitingForUpSync(final int calendarId, final List<UserEvent> userEvents)
	{
		// The work runs inside a task on the database operation queue, which is where the
		// Run-suffixed database methods are used.
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

			@Override
			public void run()
			{
				// Every stored event of the calendar starts as a removal candidate; ids that
				// appear in the incoming list are taken out below.
				List<UserEvent> existingEvents = ScheduleManager.this.dataBase.getAllUserEventsForCalendarIdRun(calendarId);

				Set<Integer> eventsIdsToRemove = new TreeSet<Integer>();
				for (UserEvent e : existingEvents) {
					eventsIdsToRemove.add(e.id);
				}

				// Example: stored ids {-2, 5, 7} and incoming ids {5, 9} leave {-2, 7} as
				// candidates; 5 and 9 are written if allowed, 7 is deleted, and -2 is kept by the
				// positive id check.
				for (UserEvent e : userEvents)
				{
					eventsIdsToRemove.remove(e.id);

					// Copying the stored local_id onto the incoming event makes the write update
					// that row instead of adding a second one.
					UserEvent existingSameIdEvent = ScheduleManager.this.dataBase.getUserEventByIdRun(e.id);
					if (existingSameIdEvent != null) {
						e.local_id = existingSameIdEvent.local_id;
					}

					// A stored event is overwritten only when its sync status under record kind 1
					// is 0, so local edits waiting to go up are not replaced by the server copy;
					// events with no stored match are always written.
					if (existingSameIdEvent == null || ScheduleManager.this.dataBase.getSyncStatusRun(1,  existingSameIdEvent.local_id) == 0)
					{
						ScheduleManager.this.dataBase.addOrUpdateUserEventRun(e);
						ScheduleManager.this.notifyUserEventChanged(e);
						ScheduleManager.this.updateReminderForUserEvent(e);
					}
				}

				// TreeSet iterates in ascending id order, so any negative ids come first and are
				// then skipped.
				for (Integer eventId : eventsIdsToRemove)
				{
					// Only positive ids are deleted; events created locally get their id from
					// createUnusedNegativeEventIdRun and are left in place.
					if (eventId > 0)
					{
						ScheduleManager.this.dataBase.deleteUserEventRun(eventId, false);
						ScheduleManager.this.service.getReminderManager().removeReminder(1, eventId);
						ScheduleManager.this.notifyUserEventRemoved(eventId);
					}
				}
			}
		});
	}
	
	
	private void notifyUserEventChanged(UserEvent userEvent)
	{
		this.fireer.userEventChanged(userEvent);
	}
	
	private void notifyUserEventRemoved(int localId)
	{
		this.fireer.userEventRemoved(localId);
	}

	/**
	 * Notifies the {@link OLLScheduleListener OLLScheduleListeners} registered to
	 * this {@link ScheduleManager} that there was changes in the {@link SchoolCourse SchoolCourses}
	 */
	private void notifySchoolCoursesChanged()
	{
		this.fireer.schoolCoursesChanged();
	}

	private void notifyUserCalendarAdded(UserCalendar userCalendar)
	{
		this.fireer.userCalendarAdded(userCalendar);
	}
	
	/**
	 * A null calendar, which the unsubscribe callback can pass, is dropped here instead of
	 * reaching listeners.
	 */
	private void notifyUserCalendarChanged(@Nullable UserCalendar userCalendar)
	{
		if (userCalendar != null)
		{
			this.fireer.userCalendarChanged(userCalendar);
		}
	}
	
	private void notifyUserCalendarRemoved(int localId)
	{
		this.fireer.userCalendarRemoved(localId);
	}
	
	
	public void getUserEventFromId(int eventId, Callback<UserEvent> callback)
	{
		this.dataBase.getUserEventFromId(eventId, callback);
	}

	public void getCalendar(int calendarId, Callback<UserCalendar> callback)
	{
		this.dataBase.getCalendar(calendarId, callback);
	}
	
	/**
	 * @param day
	 * @param view
	 * @param callback
	 */
	public void getUserEvents(Day day, View view, CallbackNN<List<ScheduledEventInfo>> callback)
	{
		// The settings supply which system calendars feed the schedule and which calendars the
		// user has unchecked; the database receives both along with the day.
		this.dataBase.getUserEvents(
				this.service, 
				this.service.getSettingsManager().getSourceSystemCalendarIds(),
				this.service.getSettingsManager().getUncheckedCalendarIds(),
				day, view,
				callback);
	}
	
	/**
	 * @param date
	 * @param  view
	 * @param  callback
	 */
	public void getUserEventsCount(GregorianCalendar date, View view, CallbackNN<Integer> callback)
	{
		// Same filters as getUserEvents, but only the count is delivered.
		this.dataBase.getUserEventsCount(
				this.service,
				this.service.getSettingsManager().getSourceSystemCalendarIds(),
				this.service.getSettingsManager().getUncheckedCalendarIds(),
				date, view,
				callback);
	}
	
	
	
	public void getEventsListBySchoolCourseId(int schoolCourseId, CallbackNN<List<UserEvent>> callback)
	{
		this.dataBase.getEventsListBySchoolCourseId(schoolCourseId, callback);
	}
	
	
	
	/**
	 * @param calendarId
	 * @param callback
	 */
	public void getAllUserEventsForCalendarId(int calendarId, CallbackNN<List<UserEvent>> callback)
	{
		this.dataBase.getAllUserEventsForCalendarId(calendarId, callback);
	}


	/**
	 * @param _dbCallback
	 */
	public void getAllCalendarsListFromLocalDB(final CallbackNN<List<UserCalendar>> _dbCallback)
	{
		// Wraps the caller's callback and forwards the list unchanged.
		this.dataBase.getAllCalendarsList(new CallbackNN<List<UserCalendar>>() {

			@Override
			public void result(@NonNull List<UserCalendar> list)
			{
				_dbCallback.result(list);
			}
		});
	}

	public void getSemestersList(final CallbackNN<List<UserCalendar>> _dbCallback)
	{
		this.dataBase.getSemestersList(new CallbackNN<List<UserCalendar>>() {

			@Override
			public void result(@NonNull List<UserCalendar> list)
			{
				_dbCallback.result(list);
			}
		});
	}

	/**
	 * @param dbCallBack
	 */
	public void getAllCalendarsListFromWS(GetRequestCallBack<ResourcesListResource<UserCalendar>> dbCallBack)
	{
		// The bridge pages through the user's calendars; each page is fetched by calling
		// getCurrentUserCalendars with the start and limit the bridge asks for, and the final
		// result goes to dbCallBack.
		this.service.wsAPIBridge.getFullResourceList(new SLMAPIBridge.FullResourceListFetcher<UserCalendar>() {

			@Override
			public void getResourceList(int start, int limit, GetRequestCallBack<ResourcesListResource<UserCalendar>> callback)
			{
				ScheduleManager.this.service.wsAPIBridge.getCurrentUserCalendars(start, limit, callback);
			}
		}, dbCallBack);
	}

	
	
	
	///////////////////////////////////////////////////
	///////////////// CALENDAR CREATION/EDITING STUFF
	///////////////////////////////////////////////////
	
	public void applyCalendarModify(final int _calendarId, final String _calendarName, final long _semesterStartTimeMillis, final long _semesterEndTimeMillis)
	{
		// The whole read-modify-write runs as a queued database task; an unknown calendar id does
		// nothing.
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

			@Override
			public void run()
			{
				final UserCalendar calendar = ScheduleManager.this.dataBase.getUserCalendarRun(_calendarId);
				if (calendar != null)
				{
					calendar.name = _calendarName;
					// Times arrive in milliseconds and are stored in seconds: 90,000 ms is stored
					// as 90, while -1 stays -1 instead of becoming 0.
					calendar.active_from = _semesterStartTimeMillis == -1 ? -1 : _semesterStartTimeMillis / 1000;
					calendar.active_until = _semesterEndTimeMillis == -1 ? -1 : _semesterEndTimeMillis / 1000;

					// The calendar is marked as waiting for up sync under record kind 0 with
					// status 1 only once the write completes; after that, listeners are told and
					// the sync is started.
					ScheduleManager.this.dataBase.addOrUpdateUserCalendar(calendar, new Callback<Void>() {
						@Override
						public void result(@Nullable Void value)
						{
							ScheduleManager.this.dataBase.setSyncStatusRun(0, calendar.local_id, 1);
							ScheduleManager.this.notifyUserCalendarChanged(calendar);
							ScheduleManager.this.invalidateCacheAndStartSync();
						}
					});
				}
			}
		});
	}
	
	
	public void applyCalendarDelete(final int _calendarId)
	{
		// Listeners and the up sync follow the database removal through its callback.
		this.dataBase.removeUserCalendar(_calendarId, new Callback<Void>() {
			@Override
			public void result(@Nullable Void value)
			{
				ScheduleManager.this.notifyUserCalendarRemoved(_calendarId);
				ScheduleManager.this.invalidateCacheAndStartSync();
			}
		});
		
		// Requested right after the removal is queued rather than from its callback; it clears the
		// reminders of the courses getTimelessCoursesList returns.
		this.removeTimelessSchoolCourseReminders();
	}
	
	
	public void applySemesterCalendarCreate(String _semesterName, Long _semesterStartTimeMillis, Long _semesterEndTimeMillis)
	{
		// Defaults: sync status 1 and no callback.
		this.applySemesterCalendarCreate(_semesterName, _semesterStartTimeMillis, _semesterEndTimeMillis, Integer.valueOf(1), null);
	}
	
	public void applySemesterCalendarCreate(String _semesterName, Long _semesterStartTimeMillis, Long _semesterEndTimeMillis, Callback<UserCalendar> _callback)
	{
		this.applySemesterCalendarCreate(_semesterName, _semesterStartTimeMillis, _semesterEndTimeMillis, Integer.valueOf(1), _callback);
	}
	
	public void applySemesterCalendarCreate(String _semesterName, Long _semesterStartTimeMillis, Long _semesterEndTimeMillis, Integer _syncStatus, Callback<UserCalendar> _callback)
	{
		// Calendar type 1 is the one all three semester overloads create.
		this.applyCalendarCreate(1, _semesterName, _semesterStartTimeMillis, _semesterEndTimeMillis, _syncStatus, _callback);
	}
	
	
	/**
	 * A null start or end becomes -1; otherwise milliseconds become seconds by integer division.
	 */
	private void applyCalendarCreate(final int _calendarType, final String _calendarName, final Long _calendarStartTimeMillis, final Long _calendarEndTimeMillis, final int _syncStatus, final Callback<UserCalendar> _callback)
	{
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run()
			{
				// Calendars created here get an id from createUnusedNegativeUserCalendarIdRun and
				// a fresh random UUID.
				int calendarLocalId = ScheduleManager.this.dataBase.createUnusedNegativeUserCalendarIdRun();
				String calendarUuid = UUID.randomUUID().toString();
				
				
				UserCalendar calendar = new UserCalendar(
						calendarLocalId,
						ScheduleManager.this.service.getCurrentAppUserId(),
						_calendarType,
						_calendarStartTimeMillis == null ? -1 : _calendarStartTimeMillis / 1000,
						_calendarEndTimeMillis == null ? -1 : _calendarEndTimeMillis / 1000, 
						_calendarName, 
						calendarUuid
						);
				
				
				// Storing the calendar, setting its sync status, notifying listeners and
				// requesting the up sync all happen before the callback, so the callback runs from
				// within the queued task and finds the calendar already stored.
				ScheduleManager.this.dataBase.addOrUpdateUserCalendarRun(calendar);
				ScheduleManager.this.dataBase.setSyncStatusRun(0, calendar.local_id, _syncStatus);
				ScheduleManager.this.notifyUserCalendarAdded(calendar);
				
				// Up sync is requested whatever _syncStatus was passed.
				ScheduleManager.this.service.scheduleSyncManager.startUpSync();
				
				if (_callback != null)
				{
					_callback.result(calendar);
				}
			}
		});
	}
	
	
	
	
	////////////////////////////////////////////////////
	///////////////////// USER EVENT CREATION / EDITING
	////////////////////////////////////////////////////
	
	private void updateUserEventRun(UserEvent userEvent)
	{
		// This is the shared last step of every create and modify of a user event. It stores the
		// event, notifies listeners, refreshes the reminder and marks the event waiting for up
		// sync (status 1 under record kind 1), then starts the sync.
		this.dataBase.addOrUpdateUserEventRun(userEvent);
		this.notifyUserEventChanged(userEvent);
		this.updateReminderForUserEvent(userEvent);
		this.dataBase.setSyncStatusRun(1, userEvent.local_id, 1);
		this.invalidateCacheAndStartSync();
	}
	
	
	/**
	 * The second argument is in seconds despite its name: callers pass alert_time or a value
	 * already divided by 1000, and it is multiplied by 1000 here. -1 means no reminder and removes
	 * any existing one. Reminders are keyed by kind 1 and the event's local_id.
	 */
	private void updateReminderForUserEvent(UserEvent userEvent, long reminderTimeMillis)
	{
		if (userEvent == null)
		{
			return;
		}
		
		// start is stored in seconds; this is the event start in milliseconds.
		long start = userEvent.start * 1000;
		boolean hasReminder = reminderTimeMillis != -1L;
		
		if (hasReminder)
		{
			// Recurring events hand their recurrence list to RecurringTimeInformation, which turns
			// it into the reminder's time entries.
			if (userEvent.is_recurring)
			{
				this.service.getReminderManager().addReminder(
						new RecurringReminderInfo(
								userEvent.local_id,
								1, 
								userEvent.local_id,
								OLLAppConstants.getAppName(this.service), 
								userEvent.title, 
								reminderTimeMillis * 1000, 
								RecurringTimeInformation.recurringTimeInformationListToQuadrupletList(userEvent, userEvent.recurring_time_info, reminderTimeMillis)));
			}
			else
			{
				// Example: a start of 7,200 s gives 7,200,000 ms; with a 900 s reminder the
				// one-shot fires at 7,200,000 - 900,000 = 6,300,000 ms.
				this.service.getReminderManager().addReminder(
						new OneShotReminderInfo(
								userEvent.local_id,
								1,
								userEvent.local_id,
								OLLAppConstants.getAppName(this.service),
								userEvent.title,
								(start - reminderTimeMillis * 1000),
								reminderTimeMillis * 1000));
			}
		}
		else
		{
			this.service.getReminderManager().removeReminder(1, userEvent.local_id);
		}
	}
	
	private void updateReminderForUserEvent(UserEvent userEvent)
	{
		// Events whose user_id is 0 get no reminder change at all, neither an add nor a removal.
		if (userEvent == null || userEvent.user_id == 0)
		{
			return;
		}
		
		// Update the reminder of this user event from its alert time
		this.updateReminderForUserEvent(userEvent, userEvent.alert_time);
	}
	
	
	
	/**
	 * Deletes the row and its kind 1 reminder, and notifies listeners, before invalidating and
	 * syncing. Every caller in this class invokes it from inside a runOnDatabaseOperationQueue
	 * task.
	 */
	private void applyUserEventDeleteRun(int userEventId)
	{
		this.dataBase.deleteUserEventRun(userEventId);
		this.service.getReminderManager().removeReminder(1, userEventId);
		this.notifyUserEventRemoved(userEventId);
		this.invalidateCacheAndStartSync();
	}
	
	
	private void applyUserEventCreateRun(int _calendarId, int _eventType, String _eventTitle, String _eventDescription, @Nullable String _thumbnailImageUrl, boolean _isAllDay, long _eventStartTimeMillis, long _eventEndTimeMillis, long _reminderTimeBeforeEventMillis, List<RecurringTimeInformation> _recurringTimeInfolist, String _locationDescription, Double _latitude, Double _longitude, Integer _extra_id, Integer _ref_id, Integer _extra_status)
	{
		// A null recurrence list becomes empty, and is_recurring below is true only when the list
		// has entries.
		List<RecurringTimeInformation> recurringTimeInformationList = _recurringTimeInfolist == null ? new ArrayList<RecurringTimeInformation>() : _recurringTimeInfolist;
		
		
		// New events get their local id from createUnusedNegativeEventIdRun; since
		// addOrUpdateUserEventsIfNotWaitingForUpSync deletes only positive ids, such events are
		// not removed by a down sync.
		int newEventLocalId = this.dataBase.createUnusedNegativeEventIdRun();
		
		// Null extra and ref ids are stored as 0; null coordinates likewise become 0 below.
		int extra_id = (_extra_id == null) ? 0 : _extra_id;
		int ref_id = (_ref_id == null) ? 0 : _ref_id;
		
		// Times go from milliseconds to seconds by integer division, so 1,500 ms becomes 1 s; the
		// reminder follows the same rule except that -1 stays -1.
		UserEvent userEvent = new UserEvent(
				newEventLocalId, 
				this.service.getCurrentAppUserId(), 
				_calendarId, 
				_eventStartTimeMillis / 1000, 
				_eventEndTimeMillis / 1000, 
				!recurringTimeInformationList.isEmpty(), 
				_isAllDay, 
				_eventTitle, 
				_eventDescription, 
				_thumbnailImageUrl,
				_locationDescription, 
				_latitude == null ? 0 : _latitude, 
				_longitude == null ? 0 : _longitude, 
				_reminderTimeBeforeEventMillis == -1L ? -1L : _reminderTimeBeforeEventMillis / 1000, 
				0, 
				_eventType, 
				extra_id,
				ref_id, 
				_extra_status, 
				recurringTimeInformationList);
		
		// Although the event is new, it goes through the same path as an edit, which also marks it
		// for up sync.
		this.updateUserEventRun(userEvent);
	}
	
	
	public void applyStudySessionCreate(int _courseId, String _courseCode, long _startTimeMillis, long _endTimeMillis)
	{
		// Type 15 with the course id as extra id; the title is the studied_x string filled with
		// the course code, and no reminder is set.
		this.applyUserEventCreate(15, this.service.getString(R.string.studied_x, _courseCode), null, false, _startTimeMillis, _endTimeMillis, -1L, null, null, null, null, _courseId);
	}
	
	public void applyCampusGameAdd(CampusGame	campusGame)
	{
		// The game's start and end in seconds are multiplied into milliseconds; type 20 with the
		// game id as extra id. Unlike the other create paths, this calls the Run method directly
		// on the caller's thread instead of queueing it.
		this.applyUserEventCreateRun(0, 20, campusGame.name, campusGame.description, campusGame.game_image_url, false, 1000L * campusGame.start, 1000L * campusGame.end, -1L, null, "", null, null, campusGame.id, null, null);
	}
	
	public void applyCampusGameRemove(final int _campusGameId)
	{
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {
			
			@Override
			public void run()
			{
				// The game's event is found by type 20 and the game id stored as its extra id;
				// nothing happens if it was never added.
				UserEvent userEvent = ScheduleManager.this.dataBase.getUserEventWithTypeAndExtraIdRun(20, _campusGameId);
				
				if (userEvent != null)
				{
					ScheduleManager.this.applyUserEventDeleteRun(userEvent.local_id);
				}
			}
		});
	}
	
	
	public void applyUserEventCreate(int _eventType, String _eventTitle, String _eventDescription, boolean _isAllDay, long _eventStartTimeMillis, long _eventEndTimeMillis, long _reminderTimeBeforeEventMillis, List<RecurringTimeInformation> _recurringTimeInfolist, String _locationDescription,  Double _latitude, Double _longitude, Integer _ext_id)
	{
		// Public entry point: calendar 0, no ref id and no extra status.
		this.applyUserEventCreate(0, _eventType, _eventTitle, _eventDescription, _isAllDay, _eventStartTimeMillis, _eventEndTimeMillis, _reminderTimeBeforeEventMillis, _recurringTimeInfolist, _locationDescription, _latitude, _longitude, _ext_id, null, null);
	}
	
	
	private void applyUserEventCreate(final int _calendarId, final int _eventType, final String _eventTitle, final String _eventDescription, final boolean _isAllDay, final long _eventStartTimeMillis, final long _eventEndTimeMillis, final long _reminderTimeBeforeEventMillis, final List<RecurringTimeInformation> _recurringTimeInfolist, final String _locationDescription,  final Double _latitude, final Double _longitude, final Integer _ext_id, final Integer _ref_id, final Integer _extra_status)
	{
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

			@Override
			public void run()
			{
				// The thumbnail is always null on this path.
				applyUserEventCreateRun(_calendarId, _eventType, _eventTitle, _eventDescription, null, _isAllDay, _eventStartTimeMillis, _eventEndTimeMillis, _reminderTimeBeforeEventMillis, _recurringTimeInfolist, _locationDescription, _latitude, _longitude, _ext_id, _ref_id, _extra_status);
			}
		});
	}
	
	
	public void applyUserEventModifyReminder(final int _userEventId, final long _reminderTimeBeforeEventMillis)
	{
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {
			
			@Override
			public void run()
			{
				UserEvent userEvent = ScheduleManager.this.dataBase.getUserEventByIdRun(_userEventId);
				// The millisecond value is divided by 1000 here because the two-argument
				// updateReminderForUserEvent multiplies it back; -1 ("no reminder") is kept as -1.
				// This call changes only the reminder, not the stored alert_time or the sync status.
				ScheduleManager.this.updateReminderForUserEvent(userEvent, _reminderTimeBeforeEventMillis == -1L ? -1L : _reminderTimeBeforeEventMillis/1000);
			}
		});
	}
	
	
	public void applyUserEventModify(final int _eventId, final String _eventTitle, final String _eventDescription, final boolean _isAllDay, final long _eventStartTimeMillis, final long _eventEndTimeMillis, final long _reminderTimeBeforeEventMillis, final List<RecurringTimeInformation> _recurringTimeInfolist, final String _locationDescription,  final Double _latitude, final Double _longitude, final Integer _extra_id)
	{
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

			@Override
			public void run()
			{

				// Same normalisation as on create: a null recurrence list becomes empty, which
				// also turns is_recurring off.
				List<RecurringTimeInformation> recurringTimeInformationList = _recurringTimeInfolist == null ? new ArrayList<RecurringTimeInformation>() : _recurringTimeInfolist;

				
				UserEvent userEvent = ScheduleManager.this.dataBase.getUserEventByIdRun(_eventId);
				// Calendar, type, ref id and extra status keep their stored values; only the
				// fields set below are overwritten.
				userEvent.title = _eventTitle;
				userEvent.description = _eventDescription;
				userEvent.start = _eventStartTimeMillis / 1000;
				userEvent.end = _eventEndTimeMillis / 1000;
				userEvent.alert_time = _reminderTimeBeforeEventMillis == -1L ? -1L : _reminderTimeBeforeEventMillis / 1000;
				// A null location is stored as an empty string.
				userEvent.location = _locationDescription == null ? "" : _locationDescription;
				userEvent.latitude = _latitude == null ? 0 : _latitude;
				userEvent.longitude = _longitude == null ? 0 : _longitude;
				userEvent.is_recurring = !recurringTimeInformationList.isEmpty();
				userEvent.is_all_day = _isAllDay;
				userEvent.recurring_time_info = recurringTimeInformationList;

				// A null _extra_id keeps the stored extra id rather than clearing it.
				if (_extra_id != null)
				{
					userEvent.extra_id = _extra_id;
				}

				ScheduleManager.this.updateUserEventRun(userEvent);
				
			}
		});
	}
	
	
	public void applyUserEventDelete(final int _eventId)
	{
		// Runs applyUserEventDeleteRun inside a queued database task.
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

			@Override
			public void run()
			{
				ScheduleManager.this.applyUserEventDeleteRun(_eventId);
			}
		});
	}
	
	
	
	////////////////////////////////////////////////////
	///////////////////// CAMPUS EVENT BUSINESS
	////////////////////////////////////////////////////
	
	
	public void addCampusEvent(@Nullable final Event _event, final boolean _add, final Callback<Void> _callback)
	{
		// A null event is ignored entirely, and _callback is not called in that case.
		if (_event != null)
		{
			this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

				@Override
				public void run()
				{
					
					// The toast is posted to the UI thread of the current activity and is skipped
					// when there is no activity; it reports added or removed according to _add
					// before the database work is done.
					final Activity activity = ScheduleManager.this.service.getCurrentActivity();
					if (activity != null)
					{
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								if (_add)
								{
									AndroidUtils.showShortToastMessage(ScheduleManager.this.service, R.string.added_to_schedule);
								}
								else
								{
									AndroidUtils.showShortToastMessage(ScheduleManager.this.service, R.string.removed_from_schedule);
								}
							}
						});
					}
					
					// Any event already stored for this campus event (type 3, extra id equal to
					// the event id) is deleted first, so adding twice replaces the entry instead
					// of duplicating it, and _add false just removes it.
					UserEvent existingUserEvent = ScheduleManager.this.dataBase.getUserEventWithTypeAndExtraIdRun(3, _event.id);
					
					if (existingUserEvent != null)
					{
						ScheduleManager.this.applyUserEventDeleteRun(existingUserEvent.local_id);
					}
					
					if (_add)
					{
						Double latitude = null;
						Double longitude = null;
						// Coordinates are passed only when at least one is non-zero; otherwise
						// they stay null and are stored as 0 by the create method.
						if (_event.latitude != 0 || _event.longitude != 0)
						{
							latitude = _event.latitude;
							longitude = _event.longitude;
						}
						
						ScheduleManager.this.applyUserEventCreateRun(0, 3, _event.title, _event.description, _event.getThumbImageUrl(), false, _event.start * 1000L, _event.end * 1000L, -1L, new ArrayList<RecurringTimeInformation>(), Event.getLocationString(_event), latitude, longitude, _event.id, null, null);
					}
					
					// The callback receives null from within the queued task, so it must not be
					// null.
					_callback.result(null);
				}
			});
			
			// Called right after the task is queued; the delete and create inside the task also
			// invalidate and start a sync on their own.
			this.invalidateCacheAndStartSync();
		}
	}
	
	/**
	 * Campus events are type 3 and keyed by the event id as extra id.
	 */
	public void isCampusEventInSchedule(int eventId, Callback<Boolean> callback)
	{
		this.dataBase.isEventWithTypeAndExtraIdInSchedule(3, eventId, callback);
	}
	
	
	/**
	 * Same check for type 20, the type applyCampusGameAdd stores.
	 */
	public void isTreasureHuntEventInSchedule(int eventId, Callback<Boolean> callback)
	{
		this.dataBase.isEventWithTypeAndExtraIdInSchedule(20, eventId, callback);
	}
	
	
	
	////////////////////////////////////////////////////
	///////////////////// TODO EVENT BUSINESS
	////////////////////////////////////////////////////

	/**
	 * @param _todoTitle the title/description of the todo
	 * @param _todoDescription the description/content of the todo
	 * @param _todoStartTimeMillis the time at which the todo should start
	 * @param _reminderTimeBeforeEventMillis the time before {@code todoStartTime} that the reminder should have
	 * @param _courseId the id of the course the todo is associated with
	 */
	public void applyTodoCreate(final String _todoTitle, final String _todoDescription, final long _todoStartTimeMillis, final long _reminderTimeBeforeEventMillis, final int _courseId)
	{
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

			@Override
			public void run()
			{
				applyTodoCreateRun(_todoTitle, _todoDescription, _todoStartTimeMillis, _reminderTimeBeforeEventMillis, _courseId);
			}
		});
	}


	private void applyTodoCreateRun(final String _todoTitle, final String _todoDescription, final long _todoStartTimeMillis, final long _reminderTimeBeforeEventMillis, final int _courseId)
	{
		int todosCalendarLocalId = this.dataBase.getFirstTodoCalendarIdRun();
		if (todosCalendarLocalId == 0)
		{
			this.applyCalendarCreate(3, "todos", null, null, 2, new Callback<UserCalendar>() {

				@Override
				public void result(@Nullable UserCalendar createdCalendar)
				{
					if (createdCalendar != null)
					{
						ScheduleManager.this.applyUserEventCreate(createdCalendar.local_id, 13, _todoTitle, _todoDescription, false, _todoStartTimeMillis, _todoStartTimeMillis, _reminderTimeBeforeEventMillis, null, null, null, null, _courseId, null, null);
					}
				}
			});
		}
		else
		{
			this.applyUserEventCreate(todosCalendarLocalId, 13, _todoTitle, _todoDescription, false, _todoStartTimeMillis, _todoStartTimeMillis, _reminderTimeBeforeEventMillis, null, null, null, null, _courseId, null, null);
		}
	}

	public void applyTodoCompleted(final int _eventId, final boolean _completed)
	{
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {
			
			@Override
			public void run()
			{
				UserEvent userEvent = ScheduleManager.this.dataBase.getUserEventByIdRun(_eventId);
				// Completed is stored as extra_status 1, open as 0; the full update path then
				// marks the event for up sync.
				userEvent.extra_status = _completed ? 1 : 0;
				ScheduleManager.this.updateUserEventRun(userEvent);
			}
		});
	}
	
	
	
	
	////////////////////////////////////////////////////
	///////////////////// SCHOOL COURSES STUFF
	////////////////////////////////////////////////////
	
	private void updateReminderForSchoolCourse(final SchoolCourse _schoolCourse)
	{
		// Two chained database reads: first the stored reminder time in milliseconds, then the
		// semesters that contain the course.
		this.dataBase.getSchoolCourseReminderTime(_schoolCourse.local_id, new CallbackNN<Long>() {
			
			@Override
			public void result(@NonNull final Long _reminderBeforeTimeMillis)
			{
				ScheduleManager.this.dataBase.getSemestersListForSchoolCourse(_schoolCourse, new CallbackNN<List<UserCalendar>>() {
					
					@Override
					public void result(@NonNull List<UserCalendar> semesterList)
					{
						// A course gets a reminder only if it belongs to at least one semester and
						// its reminder time is not -1; otherwise any reminder of kind -1 for it is
						// removed.
						boolean hasReminder = !semesterList.isEmpty() && _reminderBeforeTimeMillis != -1L;
						
						if (hasReminder)
						{
							
							
							// The reminder time goes in as milliseconds here but as seconds to
							// schoolCourseTimeInformationListToQuadrupletList; for example,
							// 600,000 ms is passed to it as 600.
							ScheduleManager.this.service.getReminderManager().addReminder(
									new RecurringReminderInfo(
											_schoolCourse.local_id,
											-1,
											_schoolCourse.local_id,
											OLLAppConstants.getAppName(ScheduleManager.this.service),
											_schoolCourse.course_code,
											_reminderBeforeTimeMillis,
											SchoolCourseTime.schoolCourseTimeInformationListToQuadrupletList(semesterList, _schoolCourse.time_info, _reminderBeforeTimeMillis / 1000))
									);
						}
						else
						{
							ScheduleManager.this.service.getReminderManager().removeReminder(-1, _schoolCourse.local_id);
						}
					}
				});
			}
		});
	}
	
	
	public void applySchoolCourseDelete(final int _schoolCourseId)
	{
		// Reminder removal, the notification and the up sync all wait for the database delete to
		// complete.
		this.dataBase.deleteSchoolCourse(_schoolCourseId, new Callback<List<Void>>()
		{
			@Override
			public void result(@Nullable List<Void> list)
			{
				ScheduleManager.this.service.getReminderManager().removeReminder(-1, _schoolCourseId);
				ScheduleManager.this.notifySchoolCoursesChanged();
				ScheduleManager.this.invalidateCacheAndStartSync();
			}
		});
	}
	
	
	public void applySchoolCourseCreate(final String _schoolCourseCode, final String _schoolCourseName, final String _schoolCourseDescription, final Callback<SchoolCourse> _callback)
	{
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

			@Override
			public void run()
			{
				// Courses created here get a local id from createUnusedNegativeSchoolCourseIdRun
				// and are only stored; no sync status is set and listeners are not told.
				int schoolCourseLocalId = ScheduleManager.this.dataBase.createUnusedNegativeSchoolCourseIdRun();
				
				SchoolCourse schoolCourse = new SchoolCourse(schoolCourseLocalId, _schoolCourseName, _schoolCourseCode, _schoolCourseDescription);
				ScheduleManager.this.dataBase.addOrUpdateSchoolCourseRun(schoolCourse);
				
				// Called from within the queued task; the callback must not be null.
				_callback.result(schoolCourse);
			}
		});
	}
	
	
	public void applySchoolCourseExamTimeAdd(final SchoolCourseExamTime _examTime, final String _title, final String _description)
	{
		// Queued wrapper around applySchoolCourseExamTimeAddRun.
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run()
			{
				applySchoolCourseExamTimeAddRun(_examTime, _title, _description);
			}
		});
	}


	private void applySchoolCourseExamTimeAddRun(SchoolCourseExamTime examTime, String title, String description)
	{
		// An end time of -1 is replaced by start plus 60 seconds: a start of 3,600 s gives an end
		// of 3,660 s, or 3,660,000 ms. Type 36 with the exam id as extra id and the course id as
		// ref id.
		this.applyUserEventCreateRun(0, 36, title, description, null, false, examTime.start_time * 1000L, examTime.end_time == -1 ? ((examTime.start_time + 60) * 1000L) : (examTime.end_time * 1000L), -1L, null, examTime.location, examTime.latitude, examTime.longitude, examTime.id, examTime.school_course_id, null);
	}
	
	
	
	public void applySchoolCourseExamTimeRemove(final int _examTimeId)
	{
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {
			
			@Override
			public void run()
			{
				// The exam's event is the one of the exam type (36) with the exam id as its extra id.
				UserEvent examTimeEvent = ScheduleManager.this.dataBase.getUserEventWithTypeAndExtraIdRun(36, _examTimeId);
				
				if (examTimeEvent != null)
				{
					ScheduleManager.this.applyUserEventDeleteRun(examTimeEvent.local_id);
				}
			}
		});
	}
	
	
	
	public void applySchoolCourseModify(final int _schoolCourseId, final List<SchoolCourseTime> _timeSlotsToAddList, final Set<Integer> _timeSlotsToRemoveIdsSet, final int _colorIndex, final int _iconIndex, final long _reminderBeforeTimeMillis)
	{
		// Queued; applySchoolCourseModifyRun holds the steps.
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

			@Override
			public void run()
			{
				applySchoolCourseModifyRun(_schoolCourseId, _timeSlotsToAddList, _timeSlotsToRemoveIdsSet, _colorIndex, _iconIndex, _reminderBeforeTimeMillis);
			}
		});
	}

	private void applySchoolCourseModifyRun(int _schoolCourseId, List<SchoolCourseTime> _timeSlotsToAddList, Set<Integer> _timeSlotsToRemoveIdsSet, int _colorIndex, int _iconIndex, long _reminderBeforeTimeMillis)
	{
		SchoolCourse schoolCourse = this.dataBase.getSchoolCourseRun(_schoolCourseId);
		// A course not in the local database is taken from the service instead, and its time slots
		// are cleared, so after the change only the slots in _timeSlotsToAddList remain; if the
		// service lacks it too, nothing is done.
		if (schoolCourse == null)
		{
			schoolCourse = ScheduleManager.this.service.getSchoolCoursesById(_schoolCourseId);
			if (schoolCourse == null)
			{
				return;
			}
			schoolCourse.time_info.clear();
		}

		// Colour, icon and reminder time are saved first, before updateReminderForSchoolCourse
		// reads the reminder time back from the database.
		this.dataBase.updateSchoolCourseLocalInfo(schoolCourse.local_id, _colorIndex, _iconIndex, _reminderBeforeTimeMillis);
		this.updateReminderForSchoolCourse(schoolCourse);

		// With no slot changes the course is not marked for up sync; only the cache and listeners
		// are refreshed.
		if (_timeSlotsToRemoveIdsSet.isEmpty() && _timeSlotsToAddList.isEmpty())
		{
			this.dataBase.invalidateCache();
			this.notifySchoolCoursesChanged();
		}
		else
		{
			applySchoolCourseTimeSlotChangesRun(schoolCourse, _timeSlotsToAddList, _timeSlotsToRemoveIdsSet);
		}
	}

	public void applySchoolCourseTimeSlotChangesRun(SchoolCourse courseToUpdate, List<SchoolCourseTime> timeSlotsToAdd, Set<Integer> timeSlotIdsToRemove)
	{
		if (courseToUpdate == null)
		{
			return;
		}

		List<SchoolCourseTime> courseTimeSlotsToBeRemoved = new ArrayList<>();
		// Walking backward keeps the indexes of slots not yet visited valid while slots are
		// removed.
		for (int i = courseToUpdate.time_info.size() - 1; i >= 0; i--)
		{
			SchoolCourseTime currentTimeSlot = courseToUpdate.time_info.get(i);
			// A slot matches when either its local id or its server id is in the set, so both
			// locally created and synced slots can be removed.
			if (timeSlotIdsToRemove.contains(currentTimeSlot.local_id) || timeSlotIdsToRemove.contains(currentTimeSlot.id))
			{
				courseTimeSlotsToBeRemoved.add(courseToUpdate.time_info.remove(i));
			}
		}
		for (SchoolCourseTime scTime : timeSlotsToAdd)
		{
			courseToUpdate.time_info.add(scTime);
		}

		this.dataBase.addOrUpdateSchoolCourseRun(courseToUpdate);
		this.updateReminderForSchoolCourse(courseToUpdate);
		// The course is marked for up sync under record kind 2 with status 1.
		this.dataBase.setSyncStatusRun(2, courseToUpdate.local_id, 1);

		// A copy of the add list is recorded by addSyncSCTsRun together with the removed slots.
		List<SchoolCourseTime> timeSlotsToAddList = new ArrayList<SchoolCourseTime>();
		timeSlotsToAddList.addAll(timeSlotsToAdd);
		this.dataBase.addSyncSCTsRun(timeSlotsToAddList, courseTimeSlotsToBeRemoved);
		this.invalidateCacheAndStartSync();

		this.notifySchoolCoursesChanged();
	}
	
	
	/**
	 * Deletes the local school courses that were synced but are missing from {@code _remoteSchoolCourses}
	 * @param _remoteSchoolCourses
	 */
	public void removeRemotelyRemovedSchoolCourses(List<SchoolCourse> _remoteSchoolCourses)
	{
		// Runs on the caller's thread and uses the Run methods directly. Example: with remote ids
		// {3, 8} and local courses 3, 5 and -1, only course 5 is deleted, and only if its sync
		// status is 0; -1 is skipped because it is not positive.
		Set<Integer> remoteSchoolCourseIds = new TreeSet<Integer>();
		for (SchoolCourse course : _remoteSchoolCourses)
		{
			remoteSchoolCourseIds.add(course.id);
		}
		
		for (SchoolCourse course : this.dataBase.getSchoolCourseListRun())
		{
			if (course.id > 0 && !remoteSchoolCourseIds.contains(course.id) && this.dataBase.getSyncStatusRun(2, course.local_id) == 0)
			{
				this.dataBase.deleteSchoolCourseRun(course.local_id);
				this.service.getReminderManager().removeReminder(-1, course.local_id);
			}
		}
	}
	
	
	
	public void getAllExamTimes(CallbackNN<List<UserEvent>> callback)
	{
		this.dataBase.getAllExamTimes(callback);
	}
	
	public void getExamTimeInfos(Day _specificDay, Callback<List<TestExamEventInfo>> callback)
	{
		this.dataBase.getExamTimeInfos(_specificDay, callback);
	}
	
	public void getExamTimeInfos(Callback<List<TestExamEventInfo>> callback)
	{
		this.dataBase.getExamTimeInfos(callback);
	}
	


	public void getStudyHistory(int _schoolCourseId, Callback<List<UserEvent>> callback)
	{
		this.dataBase.getAllStudySessionsForCourse(_schoolCourseId, callback);
	}
	

	
	
	
	
	
	
	
	public void getSchoolCoursesList(final Callback<List<SchoolCourseInfo>> _dbCallback)
	{
		this.dataBase.getCoursesList(new Callback<List<SchoolCourseInfo>>() {
			
			@Override
			public void result(@Nullable List<SchoolCourseInfo> value)
			{
				// Sorting is skipped for a null list, which is passed through unchanged.
				if (value != null)
				{
					Collections.sort(value, SchoolCourseInfo.COMPARATOR);
				}
				_dbCallback.result(value);
			}
		});
	}
	
	
	public void getSchoolCoursesById(final Set<Integer> _schoolCourseIdSet, final CallbackNN<List<SchoolCourse>> _callback)
	{
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {
			
			@Override
			public void run()
			{
				List<SchoolCourse> courses = new ArrayList<SchoolCourse>();
				
				// Ids with no stored course are skipped, so the list can be shorter than the set;
				// its order follows the set's iteration order.
				for (int schoolCourseId : _schoolCourseIdSet)
				{
					SchoolCourse course =  ScheduleManager.this.dataBase.getSchoolCourseRun(schoolCourseId);
					if (course != null)
					{
						courses.add(course);
					}
				}
				_callback.result(courses);
			}
		});
	}
	
	public void getSchoolCourseInfo(final int schoolCourseId, final Callback<SchoolCourseInfo> callback)
	{
		this.dataBase.getSchoolCourseInfo(schoolCourseId, callback);
	}
	
	
	
	////////////////////////////////////////////////////
	///////////////////// STUDY TIMER
	////////////////////////////////////////////////////
	
	public void startStudyingSchoolCourse(int _schoolCourseId, String _schoolCourseCode)
	{
		// Study timer calls go to the study timer manager, while the timer type below is read from
		// and written to the settings manager.
		this.service.getStudyTimerManager().startStudyingSchoolCourse(_schoolCourseId, _schoolCourseCode);
	}


	public SchoolCourseTimerInfo getSchoolCourseTimerInfo()
	{
		return this.service.getStudyTimerManager().getSchoolCourseTimerInfo();
	}


	public int getStudyTimerType()
	{
		return this.service.getSettingsManager().getStudyTimerType();
	}

	public void setStudyTimerType(int timerType)
	{
		this.service.getSettingsManager().setStudyTimerType(timerType);
	}


	public void pauseStudyingSchoolCourse()
	{
		this.service.getStudyTimerManager().pauseStudyingSchoolCourse();
	}


	public void resumeStudyingSchoolCourse()
	{
		this.service.getStudyTimerManager().resumeStudyingSchoolCourse();
	}
	
	

	public void stopStudyingSchoolCourse()
	{
		this.service.getStudyTimerManager().stopStudyingSchoolCourse();
	}



	////////////////////////////////////////////////////
	///////////////////// TODO EVENTS STUFF
	////////////////////////////////////////////////////
	

	public void getTodosList(Callback<List<TodoEventInfo>> _dbCallBack)
	{
		// Passes a null course id to the course-filtered variant.
		this.getTodosListBySchoolCourseId(null, _dbCallBack);
	}


	
	
	
	
	/**
	 * Sets the due time code of each todo of the school course, sorts them and passes them to {@code _dbCallBack}.
	 * 
	 * @param _dbCallBack
	 */
	public void getTodosListBySchoolCourseId(Integer schoolCourseId, final Callback<List<TodoEventInfo>> _dbCallBack)
	{
		this.dataBase.getTodosListBySchoolCourseId(schoolCourseId, new CallbackNN<List<TodoEventInfo>>() {
			
			@Override
			public void result(@NonNull List<TodoEventInfo> todoList)
			{
				// The three bounds are local midnights of today, tomorrow and the day after.
				// Building them from DAY_OF_MONTH + 1 and + 2 lets GregorianCalendar roll over
				// month and year ends and keeps them on midnight across daylight saving changes.
				long currentDayStartTimeMillis = ScheduleManager.this.today.getTimeInMillis();
				long tomorrowDayStartTimeMillis = new GregorianCalendar(ScheduleManager.this.today.get(Calendar.YEAR), ScheduleManager.this.today.get(Calendar.MONTH), ScheduleManager.this.today.get(Calendar.DAY_OF_MONTH) + 1).getTimeInMillis();
				long nextTomorrowDayStartTimeMillis = new GregorianCalendar(ScheduleManager.this.today.get(Calendar.YEAR), ScheduleManager.this.today.get(Calendar.MONTH), ScheduleManager.this.today.get(Calendar.DAY_OF_MONTH) + 2).getTimeInMillis();
				
				for (TodoEventInfo todoEventInfo : todoList)
				{
					ScheduleManager.this.setTodoEventDueTime(currentDayStartTimeMillis, tomorrowDayStartTimeMillis, nextTomorrowDayStartTimeMillis, todoEventInfo);
				}
				
				Collections.sort(todoList, TodoEventInfo.COMPARATOR);
				
				_dbCallBack.result(todoList);
			}
		});
	}
	
	
	
	
	public void getTodosListByCalendarId(Integer calendarId, final CallbackNN<List<TodoEventInfo>> _dbCallBack)
	{
		// Same due-code and sort steps as getTodosListBySchoolCourseId, but the database filters
		// by calendar.
		this.dataBase.getTodosListByCalendarId(calendarId, new CallbackNN<List<TodoEventInfo>>() {

			@Override
			public void result(@NonNull List<TodoEventInfo> todoList)
			{
				long currentDayStartTimeMillis = ScheduleManager.this.today.getTimeInMillis();
				long tomorrowDayStartTimeMillis = new GregorianCalendar(ScheduleManager.this.today.get(Calendar.YEAR), ScheduleManager.this.today.get(Calendar.MONTH), ScheduleManager.this.today.get(Calendar.DAY_OF_MONTH) + 1).getTimeInMillis();
				long nextTomorrowDayStartTimeMillis = new GregorianCalendar(ScheduleManager.this.today.get(Calendar.YEAR), ScheduleManager.this.today.get(Calendar.MONTH), ScheduleManager.this.today.get(Calendar.DAY_OF_MONTH) + 2).getTimeInMillis();

				for (TodoEventInfo todoEventInfo : todoList)
				{
					ScheduleManager.this.setTodoEventDueTime(currentDayStartTimeMillis, tomorrowDayStartTimeMillis, nextTomorrowDayStartTimeMillis, todoEventInfo);
				}

				Collections.sort(todoList, TodoEventInfo.COMPARATOR);

				_dbCallBack.result(todoList);
			}
		});
	}
	
	
	
	private void setTodoEventDueTime(long currentDayStartTimeMillis, long tomorrowDayStartTimeMillis, long nextTomorrowDayStartTimeMillis, TodoEventInfo todoEventInfo)
	{
		// Codes: 4 completed, 0 overdue, 1 due today, 2 due tomorrow, 3 due later
		if (todoEventInfo.isCompleted())
		{
			todoEventInfo.setDateDueTimeCode((byte) 4);
		}
		else
		{
			if (todoEventInfo.getTodoTimeMillis() < currentDayStartTimeMillis)
			{
				todoEventInfo.setDateDueTimeCode((byte) 0);
			}
			else if (todoEventInfo.getTodoTimeMillis() < tomorrowDayStartTimeMillis)
			{
				todoEventInfo.setDateDueTimeCode((byte) 1);
			}
			else if (todoEventInfo.getTodoTimeMillis() < nextTomorrowDayStartTimeMillis)
			{
				todoEventInfo.setDateDueTimeCode((byte) 2);
			}
			else
			{
				todoEventInfo.setDateDueTimeCode((byte) 3);
			}
		}
	}
	
	
	public void getTodos(Day _day, final CallbackNN<List<TodoEventInfo>> callback)
	{
		this.dataBase.getTodosList(_day, callback);
	}
	
	
	public void getUpcomingCampusEvents(Callback<List<UserEvent>> callback)
	{
		this.dataBase.getUpcomingCampusEvents(callback);
	}


	
	////////////////////////////////////////////////////
	///////////////////// DATE STUFF
	////////////////////////////////////////////////////
	
	public Day getTodaysDay()
	{
		// Built from today's year, month and day, so no time of day is carried.
		return new Day(this.today.get(Calendar.YEAR), this.today.get(Calendar.MONTH), this.today.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * @param _index the index of the day, starting from {@link #firstDay}
	 * @return the day at index {@code _index}
	 */
	public Day getDay(int _index)
	{
		// Adds _index to firstDay's day of month and lets the calendar roll it forward, so index
		// 10 is ten days after firstDay even across a month end.
		return new Day(this.firstDay.get(Calendar.YEAR), this.firstDay.get(Calendar.MONTH), this.firstDay.get(Calendar.DAY_OF_MONTH) + _index);
	}
	
	
	public int getDayCount()
	{
		// 104 weeks of 7 days gives 728 days.
		return this.getWeekCount() * 7;
	}
	
	
	public int getDayIndex(Day _day)
	{
		return this.getDayIndex(_day.getGregorianCalendar());
	}
	
	
	/**
	 * Returns the current hour of the day
	 * @return value between [0, 24[
	 */
	public double getCurrentHourOfDay()
	{
		double currentTimestampMillis = System.currentTimeMillis();
		double todayStartTimestampMillis = this.today.getTimeInMillis();
		
		// Milliseconds since today's midnight divided by 3,600,000; at 14:30 this gives 52,200,000
		// / 3,600,000 = 14.5. On a day with a daylight saving change, the result counts elapsed
		// hours rather than clock hours.
		return  (currentTimestampMillis - todayStartTimestampMillis) / ( (double) 3600000L);
	}
	
	
	
	public boolean isToday(GregorianCalendar date)
	{
		// GregorianCalendar.equals compares the instant and the calendar settings, so date must be
		// a midnight built the same way as today to match.
		return this.today.equals(date);
	}
	
	
	/**
	 * Returns the number of weeks displayed in the view.
	 * @return the number of weeks displayed in the view
	 */
	public int getWeekCount()
	{
		return NUM_WEEKS_BEFORE + NUM_WEEKS_AFTER;
	}
	
	
	/**
	 * Returns the {@link Week} object representing the week at index {@code weekIndex} (start from 0).
	 * @param weekIndex
	 * @return
	 */
	public Week getWeek(int weekIndex)
	{
		// Week 0 begins at firstDay, a Sunday, so each week built here starts seven days after the
		// previous one.
		return new Week(this.getDay(weekIndex * 7));
	}
	
	
	/**
	 * Returns the index of the week containing the passed {@code day}.
	 * @param day
	 * @return
	 */
	public int getWeekIndex(Day day)
	{
		// Integer division: day index 17 falls in week 2.
		return this.getDayIndex(day) / 7;
	}
	
	
	/**
	 * Returns the index of the day passed as argument. Starts with the first day
	 * which is {@link #firstDay}.<br>
	 * Computes it by using the number of milliseconds between {@link #firstDay} and the date to retrieve
	 * the day of.<br>
	 * Then if the number of milliseconds is a multiple of 86400, it can return the index.<br>
	 * Otherwise a dichotomic method is used: {@link #getDayIndexWithDichotomy(GregorianCalendar)}.
	 * @param date
	 * @return
	 */
	private int getDayIndex(GregorianCalendar date)
	{
		// Note: date.getTimeInMillis() is an absolute value in milliseconds (no timezone)
		// Same for first day

		long difference = date.getTimeInMillis() - this.firstDay.getTimeInMillis();
		// Example: a date exactly 10 days after firstDay with no clock change between them gives
		// 864,000,000 ms, which divides by 86,400, so the index is 864,000,000 / 1000 / 86400 =
		// 10. With a 23-hour day between them, 860,400,000 does not divide, and the binary search
		// is used instead.
		boolean isMultipleOfOneDay = difference % 86400L == 0;

		return isMultipleOfOneDay ? (int) (difference / 1000L / 86400L) : this.getDayIndexWithDichotomy(date);
	}

	/**
	 * Returns the index of {@code date} using a binary search over the day offsets from {@link #firstDay}.
	 * @param date
	 * @return
	 */
	private int getDayIndexWithDichotomy(GregorianCalendar date)
	{
		// Get the first day
		int firstYear =  this.firstDay.get(Calendar.YEAR);
		int firstMonth = this.firstDay.get(Calendar.MONTH);
		int firstDayOfMonth =  this.firstDay.get(Calendar.DAY_OF_MONTH);

		int min = 0;
		// The upper bound allows 366 days for each year from firstDay's year through the date's
		// year.
		int max = Math.abs(date.get(Calendar.YEAR) - firstYear + 1) * 366;


		// Each probe builds the date mid days after firstDay and narrows [min, max] until the two
		// meet.
		while (min != max)
		{
			int mid = (max + min) / 2;

			GregorianCalendar midDate = new GregorianCalendar(firstYear, firstMonth, firstDayOfMonth + mid);

			// Dichotomy algorithm with boolean
			if (midDate.after(date))
			{
				max = mid;
			}
			else if (midDate.before(date))
			{
				// When the range is one day wide and the probe is still before the date, min steps
				// past mid so the loop ends.
				if (max - min == 1)
				{
					min = mid;
					min++;
				}
				else
				{
					min = mid;
				}
			}
			else
			{
				// An exact match closes the range on mid.
				min = mid;
				max = mid;
			}
		}

		return min;
	}
	
	
	/**
	 * Updates the field {@link #today} with the current date.<br>
	 * When the date changed, also sets {@link #firstDay} to the Sunday on or before
	 * {@link #NUM_WEEKS_BEFORE} weeks before today, and invalidates the database cache.
	 */
	private void updateTodayAndFirstDay()
	{
		// Current date and time; only year, month and day are kept below.
		GregorianCalendar newToday = new GregorianCalendar();


		int 
		year = newToday.get(Calendar.YEAR),
		month = newToday.get(Calendar.MONTH),
		day = newToday.get(Calendar.DAY_OF_MONTH);

		// Remove useless information: hour in the day, minutes, seconds, and milliseconds
		newToday.clear();
		// clear followed by setting year, month and day leaves local midnight of the current day.
		newToday.set(Calendar.YEAR, year);
		newToday.set(Calendar.MONTH, month);
		newToday.set(Calendar.DAY_OF_MONTH, day);

		// TIME_TICK calls this every minute, so the fields are rebuilt and the cache dropped only
		// when the day itself changed, or on the first call, while today is null.
		if (this.today == null || newToday.get(Calendar.YEAR) != this.today.get(Calendar.YEAR) || newToday.get(Calendar.MONTH) != this.today.get(Calendar.MONTH) || newToday.get(Calendar.DAY_OF_MONTH) != this.today.get(Calendar.DAY_OF_MONTH))
		{
			this.today = newToday;
			// 52 weeks is 364 days, so this lands on the same weekday as today.
			this.firstDay = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) -  (NUM_WEEKS_BEFORE * 7));

			// Move firstDay back to a Sunday
			while (this.firstDay.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
			{
				int dayOfWeek = this.firstDay.get(Calendar.DAY_OF_WEEK);
				// Each pass moves one day back within the week: if the start was a Wednesday (4),
				// it becomes 3, then 2, then Sunday (1).
				this.firstDay.set(Calendar.DAY_OF_WEEK, dayOfWeek - 1);
			}

			// Null only during the constructor's first call, which runs before the database is
			// created.
			if (this.dataBase != null)
			{
				this.dataBase.invalidateCache();
			}
		}
	}
	
	
	
	
	
	////////////////////////////////////////////////////
	///////////////////// SYNCHRONIZATION STUFF
	////////////////////////////////////////////////////
	
	/**
	 * Starts a full sync of the schedule
	 */
	public void startFullSync() {
		// Forwards to the schedule sync manager.
		this.service.scheduleSyncManager.startFullSync();
	}
	
	
	////////////////////////////////////////////////////
	///////////////////// ACTIVITY LIFECYCLE STUFF
	////////////////////////////////////////////////////
	
	/**
	 * Unregisters the time changed receiver
	 */
	void onDestroy()
	{
		// Pairs with the registerReceiver call in the constructor.
		this.service.unregisterReceiver(timeChangedReceiver);
	}
	
	/**
	 * The {@link BroadcastReceiver} that listen for time changed in order to call {@link #updateTodayAndFirstDay()}
	 */
	private final BroadcastReceiver timeChangedReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// The action is checked again although the intent filter already limits delivery to
			// these four.
			if (action.equals("android.intent.action.DATE_CHANGED") || action.equals(Intent.ACTION_TIME_TICK) || action.equals("android.intent.action.TIME_SET") || action.equals("android.intent.action.TIMEZONE_CHANGED"))
			{
				ScheduleManager.this.updateTodayAndFirstDay();
			}
		}

	};
	
	
	@Override
	void onUserLogout()
	{
		// Cached data belongs to the user who logged out, so it is dropped.
		this.dataBase.invalidateCache();
	}

	
	////////////////////////////////////////////////////
	///////////////////// MISCELLANEOUS
	////////////////////////////////////////////////////


	
	public void getUserEventReminderTimeMillis(int eventId, Callback<Long> callback)
	{
		// User event reminders are stored under kind 1; the value comes from the reminder manager,
		// not from the event's alert_time.
		this.service.getReminderManager().getReminderValueMillis(1, eventId, callback);
	}
	
	
	
	
	public void applyUserCalendarSubscribe(final int _calendarId)
	{
		// The toast appears before the server has answered.
		AndroidUtils.showShortToastMessage(this.service, R.string.added_to_schedule);
		
		// A fresh Object serves as this request's token; only this request's callbacks can remove
		// it from the modifier list.
		final Object modifierObject = new Object();
		
		
		PutRequestCallBack<UserCalendar> putCallback = new PutRequestCallBack<UserCalendar>() {

			@Override
			public void requestResult(UserCalendar value, int statusCode, String message)
			{
				applyUserCalendarSubscribeRequestResult(_calendarId, value, modifierObject);
			}
		};
		
		// The token is added before the request is sent, so listeners see the calendar as being
		// modified before any reply can arrive.
		this.addCalendarModifierObject(_calendarId, modifierObject);
		this.service.wsAPIBridge.putCalendarSubscribe(_calendarId, putCallback);
	}
	
	
	
	
	private void applyUserCalendarSubscribeRequestResult(final int _calendarId, @Nullable final UserCalendar _resource, final Object modifierObject)
	{
		// A null resource means the request returned no calendar, so the token is released and
		// nothing is stored.
		if (_resource == null)
		{
			this.removeCalendarModifierObject(_calendarId, modifierObject);
		}
		else
		{
			// Any error while storing the reply, including a JSONException from building the copy,
			// still releases the token, so the calendar does not stay marked as being modified.
			try
			{
				applyUserCalendarSubscribeUpdateCalendar(_calendarId, _resource, modifierObject);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
				this.removeCalendarModifierObject(_calendarId, modifierObject);
			}
		}
	}
	
	
	private void applyUserCalendarSubscribeUpdateCalendar(final int _calendarId, final UserCalendar _resource, final Object modifierObject) throws JSONException
	{
		// A second UserCalendar is built from the resource's JSON with the extra flag set to true,
		// and it is stored first.
		UserCalendar subscribedCalendar = new UserCalendar(_resource.toJSONObject(), true);
		
		this.dataBase.addOrUpdateUserCalendar(subscribedCalendar, new Callback<Void>() {
			@Override
			public void result(@Nullable Void value)
			{
				// Update the events of this calendar from the web service
				ScheduleManager.this.service.scheduleSyncManager.updateDBUserEventsFromWSRun(_calendarId);
				
				// After the events are refreshed, the resource as received is stored as well; only
				// then is the token released and are listeners told.
				ScheduleManager.this.dataBase.addOrUpdateUserCalendar(_resource, new Callback<Void>() {
					
					@Override
					public void result(@Nullable Void value)
					{
						ScheduleManager.this.removeCalendarModifierObject(_calendarId, modifierObject);
						ScheduleManager.this.notifyUserCalendarChanged(_resource);
						ScheduleManager.this.invalidateCacheAndStartSync();
					}
				});
			}
		});
	}
	
	
	
	
	public void applyUserCalendarUnSubscribe(final int _calendarId)
	{
		// Shown before the local removal or the server call has finished.
		AndroidUtils.showShortToastMessage(this.service, R.string.removed_from_schedule);
		
		final Object modifierObjet = new Object();
		this.addCalendarModifierObject(_calendarId, modifierObjet);
		
		// The calendar is removed locally first; the server unsubscribe is sent only from the
		// removal callback.
		this.dataBase.removeUserCalendar(_calendarId, new Callback<Void>() {
			@Override
			public void result(@Nullable Void value)
			{
				PutRequestCallBack<UserCalendar> putCallback = new PutRequestCallBack<UserCalendar>() {
					
					@Override
					public void requestResult(UserCalendar value, int statusCode, String message)
					{
						// The token is released whatever the server returned; a null value reaches
						// no listener because notifyUserCalendarChanged drops it.
						ScheduleManager.this.removeCalendarModifierObject(_calendarId, modifierObjet);
						ScheduleManager.this.notifyUserCalendarChanged(value);
						ScheduleManager.this.invalidateCacheAndStartSync();
					}
				};
				
				
				ScheduleManager.this.service.wsAPIBridge.putCalendarUnSubscribe(_calendarId, putCallback);
			}
		});
	}
	
	
	
	
	public void applyUserCalendarColorChange(final int _calendarId, final int _color)
	{
		this.dataBase.runOnDatabaseOperationQueue(new Runnable() {
			
			@Override
			public void run()
			{
				final UserCalendar calendar = ScheduleManager.this.dataBase.getUserCalendarRun(_calendarId);
				if (calendar != null)
				{
					// The colour is stored as the hex string produced by
					// AndroidUtils.intColorToHexString.
					calendar.color = AndroidUtils.intColorToHexString(_color);
					
					ScheduleManager.this.dataBase.addOrUpdateUserCalendar(calendar, new Callback<Void>() {
						
						@Override
						public void result(@Nullable Void value)
						{
							// the color change of these calendar types is not up synced
							if (calendar.type != 11
									&& calendar.type != 10
									&& calendar.type != 5
									&& calendar.type != 6)
							{
								ScheduleManager.this.dataBase.setSyncStatusRun(0, calendar.local_id, 1);
							}
							ScheduleManager.this.notifyUserCalendarChanged(calendar);
						}
					});
				}
			}
		});
	}
	
	
	
	
	public void invalidateCache()
	{
		this.dataBase.invalidateCache();
	}

	public void invalidateCacheAndStartSync()
	{
		// Most write paths end here: cached queries are dropped and an up sync is requested.
		this.dataBase.invalidateCache();
		this.service.scheduleSyncManager.startUpSync();
	}

	public void removeTimelessSchoolCourseReminders()
	{
		// Tolerates a null list and null entries; each returned course loses its kind -1 reminder.
		this.dataBase.getTimelessCoursesList(new Callback<List<SchoolCourse>>() {
			
			@Override
			public void result(@Nullable List<SchoolCourse> timelessCourses)
			{
				if (timelessCourses != null)
				{
					for (SchoolCourse course : timelessCourses)
					{
						if (course != null)
						{
							ScheduleManager.this.service.getReminderManager().removeReminder(-1, course.local_id);
						}
					}
				}
			}
		});
	}
}
