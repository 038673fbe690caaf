package com.dravizo.controller.service.schedule.timeobjects;

import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * A weekly recurrence: the days of week it repeats on, until a last day.
 */
public class RecurringTimeInformationList {

	/**
	 * The start of the last day of the recurrence, in epoch milliseconds
	 */
	public final long endDayStartTimeMillis;

	/**
	 * The days of week of the recurrence from Monday to Sunday, as the GregorianCalendar codes
	 */
	public final List<Integer> selectedDaysOfWeek;

	public RecurringTimeInformationList(long endDayStartTimeMillis, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, boolean sunday) {
		this.endDayStartTimeMillis = endDayStartTimeMillis;
		List<Integer> days = new ArrayList<>();
		boolean[] selected = {monday, tuesday, wednesday, thursday, friday, saturday, sunday};
		int[] codes = {GregorianCalendar.MONDAY, GregorianCalendar.TUESDAY, GregorianCalendar.WEDNESDAY, GregorianCalendar.THURSDAY, GregorianCalendar.FRIDAY, GregorianCalendar.SATURDAY, GregorianCalendar.SUNDAY};
		for (int i = 0; i < codes.length; i++) {
			if (selected[i]) {
				days.add(codes[i]);
			}
		}
		this.selectedDaysOfWeek = Collections.unmodifiableList(days);
	}

	/**
	 * @param startSecondsFromDayStart	the start of each occurrence, in seconds from its day start
	 * @param endSecondsFromDayStart	the end of each occurrence, in seconds from its day start
	 * @return the recurring time information of a user event, one per day of week
	 */
	public List<RecurringTimeInformation> toUserEventRecuringTimeInformationList(long startSecondsFromDayStart, long endSecondsFromDayStart) {
		List<RecurringTimeInformation> result = new ArrayList<>();
		try {
			for (int day : this.selectedDaysOfWeek) {
				result.add(new RecurringTimeInformation(new JSONObject()
						.put("recurring_day_of_week", UserEvent.getDayCodeFromGregorianCode(day))
						.put("recurring_start_time", startSecondsFromDayStart)
						.put("recurring_end_time", endSecondsFromDayStart)));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}
}
