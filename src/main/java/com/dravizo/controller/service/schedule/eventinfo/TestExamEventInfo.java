/*
 * Holds a test or exam UserEvent together with an event id and an optional associated course info.
 * All three are fixed at construction and exposed through getters only.
 */
package com.dravizo.controller.service.schedule.eventinfo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.UserEvent;

public class TestExamEventInfo {
	
	@NonNull
	private final UserEvent userEvent;
	
	/**
	 * The caller supplies this id separately; it is not read from userEvent.
	 */
	private final int eventId;
	
	@Nullable
	private final SchoolCourseInfo associatedSchoolCourseInfo;
	
	
	
	public TestExamEventInfo(@NonNull UserEvent userEvent, int eventId, @Nullable SchoolCourseInfo associatedSchoolCourseInfo) {
		this.userEvent = userEvent;
		this.eventId = eventId;
		this.associatedSchoolCourseInfo = associatedSchoolCourseInfo;
	}



	@Nullable
	public SchoolCourseInfo getAssociatedSchoolCourseInfo() {
		return this.associatedSchoolCourseInfo;
	}
	
	public int getEventId() {
		return this.eventId;
	}
	
	@NonNull
	public UserEvent getUserEvent() {
		return this.userEvent;
	}
}
