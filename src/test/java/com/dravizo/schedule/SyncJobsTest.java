package com.dravizo.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravizo.studentlifemobileapi.resource.UserEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The background sync of the schedule and the school calendar subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest extends ScheduleTestSupport {

	/** Subscribing to the school's important dates downloads the calendar and its events into the local schedule. */
	@Test
	public void subscribedSchoolCalendarIsDownloaded() throws Exception {
		this.schedule().applyUserCalendarSubscribe(2);
		this.waitSynced();
		assertTrue(waitFor(() -> {
			try {
				return db(d -> d.getUserCalendarByWSIDRun(2)) != null;
			}
			catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}));
		int local = db(d -> d.getUserCalendarByWSIDRun(2).local_id);
		List<UserEvent> events = db(d -> d.getAllUserEventsForCalendarIdRun(local));
		assertEquals(1, events.size());
		assertEquals("Classes begin", events.get(0).title);
		assertTrue(this.backend.find("calendars", 2).getJSONArray("_subscribers").toString().contains("1"));
	}

	/** Signing in brings the schedule down: alice's course is in the local schedule without another sync. */
	@Test
	public void signInBringsTheScheduleDown() throws Exception {
		assertTrue(waitFor(() -> {
			try {
				return db(d -> d.getSchoolCourseRun(1)) != null;
			}
			catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}));
	}

	/** Events added elsewhere to the user's calendar and to her own (calendar 0) arrive with the next full sync. */
	@Test
	public void fullSyncDownloadsNewEvents() throws Exception {
		JSONObject calendar;
		synchronized (this.backend) {
			calendar = this.backend.insert("calendars", new JSONObject().put("creator_id", 1).put("school_id", 1).put("name", "Club").put("type", 11).put("color", "#000000")
					.put("active_from", -1).put("active_until", -1));
			this.backend.insert("user_events", new JSONObject().put("user_id", 1).put("calendar_id", calendar.getInt("id")).put("type", 0).put("title", "Club night")
					.put("start", 1851700000L).put("end", 1851703600L).put("is_all_day", 0).put("alert_time", -1).put("recurring_time_info", new JSONArray()));
			this.backend.insert("user_events", new JSONObject().put("user_id", 1).put("calendar_id", 0).put("type", 0).put("title", "Dentist")
					.put("start", 1851700000L).put("end", 1851703600L).put("is_all_day", 0).put("alert_time", -1).put("recurring_time_info", new JSONArray()));
		}
		this.schedule().startFullSync();
		this.waitSynced();
		int wsId = calendar.getInt("id");
		int local = db(d -> d.getUserCalendarByWSIDRun(wsId).local_id);
		List<UserEvent> events = db(d -> d.getAllUserEventsForCalendarIdRun(local));
		assertEquals(1, events.size());
		assertEquals("Club night", events.get(0).title);
		assertTrue(db(d -> UserEventJobsTest.localId(d, "Dentist")) != 0);
	}
}
