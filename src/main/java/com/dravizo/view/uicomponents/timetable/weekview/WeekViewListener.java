package com.dravizo.view.uicomponents.timetable.weekview;

/**
 * Listener of a {@link WeekView}'s scrolling by the user.
 */
public interface WeekViewListener {
	
	/**
	 * The user scrolled another day to the left edge of the view
	 * 
	 * @param dayIndex the index, in the adapter, of the day now first
	 */
	void currentDayIndexChanged(int dayIndex);
}
