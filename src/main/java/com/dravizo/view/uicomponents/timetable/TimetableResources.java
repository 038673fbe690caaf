/*
 * Holds the timetable's pixel dimensions, read from resources when constructed and final
 * afterwards. Static helpers convert between the UI day index (0 = Monday to 6 = Sunday) and
 * Calendar day constants, and format hours, intervals and durations for display. The hour label
 * array is built once when the class is initialized.
 */
package com.dravizo.view.uicomponents.timetable;

import android.content.res.Resources;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.utils.Utils;

import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;

public class TimetableResources {
	
	
	/**
	 * Bounds of the displayed hour range, as fractional hours.
	 */
	public static final double START_HOUR = 6;
	public static final double END_HOUR = 24;
	/**
	 * Number of hour labels in HOURS_STRINGS.
	 */
	private static final int HOURS_NUM = 24;
	
	
	/**
	 * Steps per hour, so getTimeToShortTimeString rounds times to 5 minutes.
	 */
	public static final double TIME_SLOT_GRANULARITY = 12;
	
	
	/**
	 * Built when the class is initialized, so it reflects the 24-hour setting at that moment.
	 */
	public static final String[] HOURS_STRINGS = createHoursStrings();
	
	/**
	 * All fields are pixel sizes from getDimensionPixelSize.
	 */
	public final int hourWidth;
	public final int hourHeight;
	
	public final int daysTitleHeight;
	public final int daysTitleTextSize;
	public final int daysTitleTextBottomSpacing;
	
	public final int hoursTitleWidth;
	public final int hoursTitleTextSize;
	public final int hoursTitleTextRightSpacing;
	
	public final int timeSlotHandleOffset;
	public final int timeSlotMoveAutoScrollingEdgeOffset;
	
	public final int sideMarkerWidth;
	public final int sideMarkerHeight;
	
	public final int timeSlotHalfHorizontalSpacing;
	
	
	/**
	 * Kept for the instance method getDayOfWeekShortString(int).
	 */
	private final Resources resources;
	
	/**
	 * Creates the timetable resources 
	 * @param resources
	 */
	public TimetableResources(Resources resources) {
		
		this.resources = resources;
		
		this.hourWidth = this.resources.getDimensionPixelSize(R.dimen.schedule_timetable_day_width);
		this.hourHeight = this.resources.getDimensionPixelSize(R.dimen.schedule_timetable_hour_height_big);
		
		this.daysTitleHeight = this.resources.getDimensionPixelSize(R.dimen.schedule_timetable_days_title_height);
		this.daysTitleTextSize = this.resources.getDimensionPixelSize(R.dimen.schedule_timetable_days_title_text_size);
		this.daysTitleTextBottomSpacing = this.resources.getDimensionPixelSize(R.dimen.schedule_timetable_days_title_text_bottom_spacing);
		
		this.hoursTitleWidth = this.resources.getDimensionPixelSize(R.dimen.schedule_timetable_hours_title_width);
		this.hoursTitleTextSize = this.resources.getDimensionPixelSize(R.dimen.schedule_timetable_hours_title_text_size);
		this.hoursTitleTextRightSpacing = this.resources.getDimensionPixelSize(R.dimen.schedule_timetable_hours_title_right_spacing);
		
		this.timeSlotHandleOffset = this.resources.getDimensionPixelSize(R.dimen.schedule_timetable_timeslot_handles_margin);
		this.timeSlotMoveAutoScrollingEdgeOffset = this.resources.getDimensionPixelSize(R.dimen.schedule_timetable_timeslot_move_auto_scrolling_edge_offset);
		
		this.sideMarkerWidth = this.resources.getDimensionPixelSize(R.dimen.timetable_side_marker_width);
		this.sideMarkerHeight = this.resources.getDimensionPixelSize(R.dimen.timetable_side_marker_height);
		
		this.timeSlotHalfHorizontalSpacing = this.resources.getDimensionPixelSize(R.dimen.schedule_timetable_timeslot_half_horizontal_spacing);
	}
	
	/**
	 *
	 * @return an array of all hours of the day
	 */
	private static String[] createHoursStrings() {
		// Index i holds hour i. In 12-hour form, 0 gives "12 AM" and 13 gives "1 PM"; in 24-hour
		// form, 13 gives "13 h".
		boolean hour24 = Utils.is24HourLocale();
		
		String[] res = new String[HOURS_NUM];
		for(int i= 0; i < HOURS_NUM; i++) {
			res[i] = getHourOfDayToString(hour24, i);
		}
		return res;
	}
	
	
	/**
	 * Convert a day index used in the UI to a Gregorian Calendar day of week
	 * @param uiDayIndex
	 * @return
	 */
	static int dayOfWeekUIIndexToGregorianIndex(int uiDayIndex) {
		// Out-of-range indexes fall back to Monday.
		switch(uiDayIndex) {
			case 0:
				return Calendar.MONDAY;
			case 1:
				return Calendar.TUESDAY;
			case 2:
				return Calendar.WEDNESDAY;
			case 3:
				return Calendar.THURSDAY;
			case 4:
				return Calendar.FRIDAY;
			case 5:
				return Calendar.SATURDAY;
			case 6:
				return Calendar.SUNDAY;
		}
		return Calendar.MONDAY;
	}
	
	
	
	/**
	 * Convert a epoch time in milliseconds into an hour of day
	 * @param epochTimeMillis
	 */
	public static double epochTimeMillisToHourOfDay(long epochTimeMillis) {
		// Zeroes the time fields in the default time zone to get local midnight of the same day.
		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		gregorianCalendar.setTimeInMillis(epochTimeMillis);
		gregorianCalendar.set(Calendar.HOUR_OF_DAY, 0);
		gregorianCalendar.set(Calendar.MINUTE, 0);
		gregorianCalendar.set(Calendar.SECOND, 0);
		gregorianCalendar.set(Calendar.MILLISECOND, 0);
		
		// Milliseconds since midnight divided by 3,600,000. Example: 9:45 gives 9.75.
		return ((double) (epochTimeMillis - gregorianCalendar.getTimeInMillis())) / (1000 * 60 * 60);
	}
	
	
	
	/**
	 * @return the string representing the day of the week of the given integer.
	 * 0 = Monday, ..., 6 = Sunday
	 * 
	 */
	private static String getDayOfWeekShortString(Resources resources, int dayOfWeekIndex) {
		// The modulo wraps large indexes, so 8 gives Tuesday. A negative index leaves a negative
		// remainder and returns "".
		switch (dayOfWeekIndex % 7) {
			case 0:
				return (String) resources.getText(R.string.monday_short);
			case 1:
				return (String) resources.getText(R.string.tuesday_short);
			case 2:
				return (String) resources.getText(R.string.wednesday_short);
			case 3:
				return (String) resources.getText(R.string.thursday_short);
			case 4:
				return (String) resources.getText(R.string.friday_short);
			case 5:
				return (String) resources.getText(R.string.saturday_short);
			case 6:
				return (String) resources.getText(R.string.sunday_short);
			default:
				return "";
		}
	}
	

	/**
	 * @param resources
	 * @return the string representing the day of the week, short
	 */
	public static String getDayOfWeekShortStringFromGregorianIndex(Resources resources, int dayOfWeekIndex) {
		// Same strings as getDayOfWeekShortString, keyed by Calendar constants; unknown values
		// give "".
		switch (dayOfWeekIndex) {
			case Calendar.MONDAY:
				return (String) resources.getText(R.string.monday_short);
			case Calendar.TUESDAY:
				return (String) resources.getText(R.string.tuesday_short);
			case Calendar.WEDNESDAY:
				return (String) resources.getText(R.string.wednesday_short);
			case Calendar.THURSDAY:
				return (String) resources.getText(R.string.thursday_short);
			case Calendar.FRIDAY:
				return (String) resources.getText(R.string.friday_short);
			case Calendar.SATURDAY:
				return (String) resources.getText(R.string.saturday_short);
			case Calendar.SUNDAY:
				return (String) resources.getText(R.string.sunday_short);
			default:
				return "";
		}
	}
	
	/**
	 * Used by getDaysOfWeekString for each element.
	 */
	private static String getDayOfWeekString(Resources resources, int dayOfWeekIndex) {
		switch (dayOfWeekIndex) {
			case Calendar.SUNDAY:
				return (String) resources.getText(R.string.sunday_short);
			case Calendar.MONDAY:
				return (String) resources.getText(R.string.monday_short);
			case Calendar.TUESDAY:
				return (String) resources.getText(R.string.tuesday_short);
			case Calendar.WEDNESDAY:
				return (String) resources.getText(R.string.wednesday_short);
			case Calendar.THURSDAY:
				return (String) resources.getText(R.string.thursday_short);
			case Calendar.FRIDAY:
				return (String) resources.getText(R.string.friday_short);
			case Calendar.SATURDAY:
				return (String) resources.getText(R.string.saturday_short);
			default:
				return "";
		}
	}

	/**
	 * @param resources
	 * @param gregorianDaysOfWeek
	 * @return the set of days of the week represented by the given set of indexes
	 */
	public static String getDaysOfWeekString(Resources resources, @Nullable Collection<Integer> gregorianDaysOfWeek) {
		// Null or empty input gives "". Otherwise the short day names are joined by ", " in the
		// collection's iteration order.
		StringBuilder result = new StringBuilder();
		
		if (gregorianDaysOfWeek != null) {
			boolean first = true;
			for (int dayOfWeek : gregorianDaysOfWeek) {
				if (first) {
					first = false;
				} else {
					result.append(", ");
				}
				
				result.append(getDayOfWeekString(resources, dayOfWeek));
			}
		}
		
		return result.toString();
	}
	
	
	/**
	 *
	 * @param hourOfDay
	 * @param minute
	 * @return a string used for displaying purpose
	 */
	public static String getHourOfDayToString(int hourOfDay, int minute) {
		// Uses the device's current 24-hour setting on each call.
		return getHourOfDayToString(Utils.is24HourLocale(), hourOfDay, minute);
	}
	
	/**
	 * @return the time of day of the given number of seconds, as a display string
	 */
	public static String getHourOfDayToString(long timeInSeconds) {
		// Example: 34200 s gives hour 9, minute 30. Hours are not wrapped, so 90000 s gives hour
		// 25.
		return getHourOfDayToString((int) (timeInSeconds / 3600), (int) ((timeInSeconds / 60) % 60));
	}
	
	private static String getHourOfDayToString(boolean hour24, int hourOfDay) {
		// 12-hour conversion: 0 shows 12 AM, 12 stays 12 PM, and 15 shows 3 PM.
		int displayedHour = hourOfDay;
		if(! hour24) {
			if(hourOfDay == 0) {
				displayedHour = 12;
			} else if(hourOfDay > 12) {
				displayedHour -= 12;
			}
		}
		return displayedHour + "" + (hour24 ? " h" : (hourOfDay < 12 ? " AM" : " PM"));
	}
	
	private static String getHourOfDayToString(boolean hour24, int hourOfDay, int minute) {
		int displayedHour = hourOfDay;
		if(! hour24) {
			if(hourOfDay == 0) {
				displayedHour = 12;
			} else if(hourOfDay > 12) {
				displayedHour -= 12;
			}
		}
		// Minutes are zero-padded: hour 9, minute 5 gives "9:05", or "9:05 AM" in 12-hour form.
		return displayedHour + ":" + (minute<10 ? ("0" + minute) : minute) + (hour24 ? "" : (hourOfDay < 12 ? " AM" : " PM"));
	}
	
	
	/**
	 *
	 * @param startHour
	 * @param endHour
	 * @return start - end time in string, using user-desired time format
	 */
	static String getTimeSlotIntervalToString(double startHour, double endHour){
		return getTimeToShortTimeString(startHour) + "-" + getTimeToShortTimeString(endHour);
	}
	
	
	/**
	 *
	 * @param hour e.g. 8.5, 9 etc
	 * @return the time to a nice short string, e.g. 8:30 AM
	 */
	static String getTimeToShortTimeString(double hour){
		
		// Example: 8.52 * 12 = 102.24, which rounds to 102, and 102 / 12 = 8.5.
		hour = Math.round(hour * TIME_SLOT_GRANULARITY) / TIME_SLOT_GRANULARITY;
		
		// Example: 8.5 * 60 = 510, and 510 % 60 = 30 minutes.
		int minute = (int) (hour * 60) % 60;
		
		// Starts from the current date and time, with only the hour and minute replaced;
		// formatting is left to Utils.
		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		gregorianCalendar.set(Calendar.HOUR_OF_DAY, (int) hour);
		gregorianCalendar.set(Calendar.MINUTE, minute);
		return Utils.getTimeOfDayString(gregorianCalendar.getTime());
		
	}
	
	
	/**
	 * Inverse of dayOfWeekUIIndexToGregorianIndex; unknown values map to 0.
	 */
	static int gregorianCalendarDayOfWeekToDayUIIndex(int dayOfWeek) {
		switch(dayOfWeek) {
			case Calendar.MONDAY:
				return 0;
			case Calendar.TUESDAY:
				return 1;
			case Calendar.WEDNESDAY:
				return 2;
			case Calendar.THURSDAY:
				return 3;
			case Calendar.FRIDAY:
				return 4;
			case Calendar.SATURDAY:
				return 5;
			case Calendar.SUNDAY:
				return 6;
			default:
				return 0;
		}
	}
	
	public String getDayOfWeekShortString(int i) {
		return getDayOfWeekShortString(this.resources, i);
	}
	
	
	
	/**
	 * Time format Using MM:SS for example.
	 * @param time
	 * @return
	 */
	public static String millisTimeToMinutesTimeString(long time) {
		// MM:SS format. 100 minutes or more shows "99:99+", and zero or negative shows "00:00".
		// Example: 125000 ms gives "02:05".
		String track = "";
		if (time >= 100 * 60 * 1000) {
			track = "99:99+";
		} else if (time <= 0) {
			track = "00:00";
		} else {
			int minutes = (int) (time / 1000 / 60);
			int seconds = (int) ((time / 1000) % 60);
			StringBuilder s = new StringBuilder();
			if (minutes < 10) {
				s.append("0");
			}
			s.append(minutes).append(":");
			if (seconds < 10) {
				s.append("0");
			}
			s.append(seconds);
			track = s.toString();
		}
		return track;
	}

}
