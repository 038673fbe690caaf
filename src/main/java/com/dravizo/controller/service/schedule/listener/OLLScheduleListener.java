package com.dravizo.controller.service.schedule.listener;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;

/**
 * Interface of the listener of the schedule changes: sync status, database cache, calendars, courses and events
 */
public interface OLLScheduleListener {

	/**
	 * Called when the syncing status changes
	 */
	public void syncingStatusChanged();

	/**
	 * Called when the cache of the schedule database is invalidated
	 */
	public void scheduleDBCacheInvalidated();

	/**
	 * Called when a modification of the calendar starts (true) or when the last one ends (false)
	 */
	public void calendarModificationOnGoing(int userCalendarId, boolean modificationOnGoing);

	/**
	 * Called when the school courses change
	 */
	public void schoolCoursesChanged();

	/**
	 * Called when a calendar is added
	 */
	public void userCalendarAdded(UserCalendar userCalendar);

	/**
	 * Called when a calendar changes
	 */
	public void userCalendarChanged(@NonNull UserCalendar userCalendar);

	/**
	 * Called when a calendar is removed
	 */
	public void userCalendarRemoved(int userCalendarLocalId);

	/**
	 * Called when a user event is added or changes
	 */
	public void userEventChanged(UserEvent userEvent);

	/**
	 * Called when a user event is removed
	 */
	public void userEventRemoved(int userEventLocalId);

}
