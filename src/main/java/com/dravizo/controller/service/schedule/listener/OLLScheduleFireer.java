/*
 * Broadcasts each schedule notification to every listener that getListeners returns, handing on
 * the same arguments unchanged. Because the class also implements the listener interface, a caller
 * can hold one instance and call it exactly as it would call a single listener, and that call
 * reaches all of them.
 */
package com.dravizo.controller.service.schedule.listener;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.EventFireer;

/**
 * Utility class that holds a list of {@link OLLScheduleListener}
 * and provides methods to notify them.
 */
public class OLLScheduleFireer extends EventFireer<OLLScheduleListener> implements OLLScheduleListener {

	@Override
	public void syncingStatusChanged() {
		for (OLLScheduleListener l : this.getListeners()) {
			l.syncingStatusChanged();
		}
	}

	@Override
	public void scheduleDBCacheInvalidated() {
		for (OLLScheduleListener l : this.getListeners()) {
			l.scheduleDBCacheInvalidated();
		}
	}

	/**
	 * Both the calendar id and the flag reach each listener as received; this method does not
	 * check or combine them.
	 */
	@Override
	public void calendarModificationOnGoing(int userCalendarId, boolean modificationOnGoing) {
		for (OLLScheduleListener l : this.getListeners()) {
			l.calendarModificationOnGoing(userCalendarId, modificationOnGoing);
		}
	}

	@Override
	public void schoolCoursesChanged() {
		for (OLLScheduleListener l : this.getListeners()) {
			l.schoolCoursesChanged();
		}
	}

	@Override
	public void userCalendarAdded(UserCalendar userCalendar) {
		for (OLLScheduleListener l : this.getListeners()) {
			l.userCalendarAdded(userCalendar);
		}
	}

	/**
	 * The override keeps the non-null annotation, so the contract on the calendar argument is the
	 * same for the listeners it forwards to.
	 */
	@Override
	public void userCalendarChanged(@NonNull UserCalendar userCalendar) {
		for (OLLScheduleListener l : this.getListeners()) {
			l.userCalendarChanged(userCalendar);
		}
	}

	/**
	 * Removals carry only the local id, not the removed calendar, so listeners have to look up
	 * whatever they kept under that id.
	 */
	@Override
	public void userCalendarRemoved(int userCalendarLocalId) {
		for (OLLScheduleListener l : this.getListeners()) {
			l.userCalendarRemoved(userCalendarLocalId);
		}
	}

	@Override
	public void userEventChanged(UserEvent userEvent) {
		for (OLLScheduleListener l : this.getListeners()) {
			l.userEventChanged(userEvent);
		}
	}

	/**
	 * Like the calendar removal, only the local id of the removed event is passed on.
	 */
	@Override
	public void userEventRemoved(int userEventLocalId) {
		for (OLLScheduleListener l : this.getListeners()) {
			l.userEventRemoved(userEventLocalId);
		}
	}

}
