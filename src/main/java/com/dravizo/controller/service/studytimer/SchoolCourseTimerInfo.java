package com.dravizo.controller.service.studytimer;

/**
 * Utility class that holds information (status) about
 * the study timer of a given school course
 */
public final class SchoolCourseTimerInfo {

	/**
	 * timerStatus holds one of these three values. timerRunning is stored independently of it, and
	 * nothing in this class keeps the two consistent.
	 */
	public static final int TIMER_STATUS_NOT_STARTED = 0;
	public static final int TIMER_STATUS_BEFORE_BREAK = 1;
	public static final int TIMER_STATUS_DURING_BREAK = 2;
	
	
	/**
	 * If the timer has not started, is running before break or running during break
	 */
	public final int timerStatus;
	/**
	 * If the timer is currently running
	 */
	public final boolean timerRunning;
	/**
	 * The time remaining before the end of the current iteration of the timer
	 * (end of break time or end of before break time)
	 */
	public final long currentIterationremainingTimeMillis;
	/**
	 * The total time of the current iteration 
	 * (total break time or total before break time)
	 */
	public final long currentIterationTotalTimeMillis;
	/**
	 * The total time studied in the current session (not counting breaks)
	 */
	public final long currentSessionTotalStudiedTime;
	
	/**
	 * Create the timer info class
	 */
	public SchoolCourseTimerInfo(int newTimerStatus, boolean newTimerRunning, long newCurrentIterationremainingTimeMillis, long newCurrentIterationTotalTimeMillis, long newCurrentSessionTotalStudiedTime) {
		// All fields are final, so an instance is a snapshot of the timer. A changed state needs a
		// new instance. The millisecond fields are copied as given, with no range check.
		this.timerStatus = newTimerStatus;
		this.timerRunning = newTimerRunning;
		this.currentIterationremainingTimeMillis = newCurrentIterationremainingTimeMillis;
		this.currentIterationTotalTimeMillis = newCurrentIterationTotalTimeMillis;
		this.currentSessionTotalStudiedTime = newCurrentSessionTotalStudiedTime;
	}
	
}
