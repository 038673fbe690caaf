package com.dravizo.controller.service.schedule.timeobjects;

import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;

/**
 * A class time shown in a timetable: its day of week, its start and end hours, its colour and its name.
 */
public class TimeSlot {

	/**
	 * The class time shown
	 */
	public final SchoolCourseTime schoolCourseTime;

	/**
	 * The day of week, as the GregorianCalendar codes (Sunday is 1)
	 */
	public final int dayOfWeek;

	/**
	 * The start and end, in hours from the day start (9.5 is 9:30)
	 */
	public final double startHour, endHour;

	/**
	 * The colour of the slot
	 */
	public final int color;

	/**
	 * The name shown on the slot
	 */
	public final String name;

	public TimeSlot(SchoolCourseTime schoolCourseTime, int dayOfWeek, double startHour, double endHour, int color, String name) {
		this.schoolCourseTime = schoolCourseTime;
		this.dayOfWeek = dayOfWeek;
		this.startHour = startHour;
		this.endHour = endHour;
		this.color = color;
		this.name = name;
	}
}
