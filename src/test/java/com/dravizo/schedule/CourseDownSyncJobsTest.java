package com.dravizo.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The full sync of the schedule brings the user's courses.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseDownSyncJobsTest extends ScheduleTestSupport {

	/**
	 * A course alice is enrolled in on the backend arrives with her class time (her sample term stays empty); once
	 * removed there, the next full sync takes its times out of the schedule, with nothing to upload: added again there, it comes back.
	 */
	@Test
	public void fullSyncDownloadsAndRemovesCourses() throws Exception {
		int calendarId;
		JSONObject time;
		synchronized (this.backend) { // alice's term calendar and her time of CS 101 in it
			calendarId = this.backend.insert("calendars", new JSONObject().put("creator_id", 1).put("school_id", 1).put("name", "My fall").put("type", 1).put("color", "#000000")
					.put("active_from", 1851379200L).put("active_until", 1860000000L)).getInt("id");
			time = new JSONObject(this.backend.find("school_courses", 1).getJSONArray("time_info").getJSONObject(0).toString()).put("calendar_id", calendarId);
			this.backend.find("school_courses", 1).put("_timetables", new JSONObject().put("1", new JSONArray().put(time)));
		}
		this.schedule().startFullSync();
		this.waitSynced();
		assertEquals("[CS 101 in My fall, none in Fall term]", this.courseList());
		assertEquals(1, db(d -> d.getSchoolCourseRun(1)).time_info.size());

		synchronized (this.backend) {
			this.backend.find("school_courses", 1).put("_enrolled", new JSONArray()).remove("_timetables");
		}
		this.schedule().startFullSync();
		this.waitSynced();
		assertEquals("[none in My fall, none in Fall term]", this.courseList());
		assertEquals(0, db(d -> d.getSchoolCourseRun(1)).time_info.size());

		synchronized (this.backend) { // another phone adds it again
			this.backend.find("school_courses", 1).put("_enrolled", new JSONArray().put(1)).put("_timetables", new JSONObject().put("1", new JSONArray().put(time)));
		}
		this.schedule().startFullSync();
		this.waitSynced();
		assertEquals("[CS 101 in My fall, none in Fall term]", this.courseList());
	}

	/** The schedule's course list, as "code in term" texts ("none" for a term without course). */
	private String courseList() {
		AtomicReference<List<String>> list = new AtomicReference<>();
		this.schedule().getSchoolCoursesList(courses -> {
			List<String> texts = new ArrayList<>();
			for (SchoolCourseInfo info : courses) {
				texts.add((info.course == null ? "none" : info.course.course_code) + " in " + info.calendar.name);
			}
			list.set(texts);
		});
		assertTrue(waitFor(() -> list.get() != null));
		return list.get().toString();
	}
}
