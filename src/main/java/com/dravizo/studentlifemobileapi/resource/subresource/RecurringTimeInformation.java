package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.tuple.Tuple4NN;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One weekly time of a recurring user event: a day code (see {@link UserEvent}) and the start and
 * end times of that day, in seconds from midnight.
 */
public class RecurringTimeInformation extends AbstractResource.AbstractSubResource {

	public final int recurring_day_of_week;
	public final int recurring_start_time;
	public final int recurring_end_time;

	/**
	 * Creates the time of the given day code, from and to the given seconds of the day.
	 */
	public RecurringTimeInformation(int dayCode, int startTimeSecs, int endTimeSecs) {
		this.recurring_day_of_week = dayCode;
		this.recurring_start_time = startTimeSecs;
		this.recurring_end_time = endTimeSecs;
	}

	/**
	 * Reads the time; every key is required.
	 */
	public RecurringTimeInformation(JSONObject json) throws JSONException {
		super(json);
		this.recurring_day_of_week = json.getInt("recurring_day_of_week");
		this.recurring_start_time = json.getInt("recurring_start_time");
		this.recurring_end_time = json.getInt("recurring_end_time");
	}

	/**
	 * @return for each time, the reminder quadruplet (day code, event start, event end in epoch
	 *         seconds, alert time in seconds from midnight: the start time less the reminder delay)
	 */
	public static List<Tuple4NN<Integer, Long, Long, Long>> recurringTimeInformationListToQuadrupletList(UserEvent userEvent, List<RecurringTimeInformation> times, long reminderBeforeSecs) {
		List<Tuple4NN<Integer, Long, Long, Long>> list = new ArrayList<>();
		for (RecurringTimeInformation time : times) {
			list.add(new Tuple4NN<>(time.recurring_day_of_week, userEvent.start, userEvent.end, time.recurring_start_time - reminderBeforeSecs));
		}
		return list;
	}
}
