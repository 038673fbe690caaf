package com.dravizo.androidutils.view.uicomponents.timetable;

/**
 * Listener of the actions a user takes in a timetable view.
 */
public interface TimeTableUIListener {
	
	/**
	 * A course of the timetable was clicked.
	 * @param schoolCourseId the id of the course
	 */
	void actionCourseClicked(int schoolCourseId);
	
	/**
	 * The user asked to add a class.
	 */
	void actionNewClass();
	
	/**
	 * The timetable entered edition mode.
	 */
	void editionStarted();
	
	/**
	 * The timetable left edition mode.
	 */
	void editionEnded();
}
