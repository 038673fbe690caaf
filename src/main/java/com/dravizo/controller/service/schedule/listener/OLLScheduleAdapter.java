package com.dravizo.controller.service.schedule.listener;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;

/**
 * Adapter class that implements {@link OLLScheduleListener} with empty methods.
 */
public class OLLScheduleAdapter implements OLLScheduleListener {

	@Override
	public void syncingStatusChanged() {
		//Nothing to do
	}

	@Override
	public void scheduleDBCacheInvalidated() {
		//Nothing to do
	}

	@Override
	public void calendarModificationOnGoing(int userCalendarId, boolean modificationOnGoing) {
		//Nothing to do
	}

	@Override
	public void schoolCoursesChanged() {
		//Nothing to do
	}

	@Override
	public void userCalendarAdded(UserCalendar userCalendar) {
		//Nothing to do
	}

	@Override
	public void userCalendarChanged(@NonNull UserCalendar userCalendar) {
		//Nothing to do
	}

	@Override
	public void userCalendarRemoved(int userCalendarLocalId) {
		//Nothing to do
	}

	@Override
	public void userEventChanged(UserEvent userEvent) {
		//Nothing to do
	}

	@Override
	public void userEventRemoved(int userEventLocalId) {
		//Nothing to do
	}

}
