package com.dravizo.studentlifemobileapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Resources stored as JSON (schedule database, cached preferences) must come back with their
 * current field values.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceJSONTest {

	@Test
	public void changedCourseWithTimesRoundTripsThroughItsJSON() throws Exception {
		SchoolCourse course = new SchoolCourse("{\"id\":12,\"course_code\":\"MAT101\",\"course_name\":\"Calculus\",\"program_name\":\"Science\","
				+ "\"time_info\":[{\"id\":5,\"school_course_id\":12,\"calendar_id\":40,\"day_of_week\":0,\"start_time\":32400,\"end_time\":36000},"
				+ "{\"id\":6,\"school_course_id\":12,\"day_of_week\":2,\"start_time\":50400,\"end_time\":54000,\"active_from\":1700000000,\"active_until\":1710000000}]}");
		course.course_name = "Calculus I";
		course.time_info.get(0).calendar_id = -3;
		course.time_info.get(1).local_id = -9;

		SchoolCourse read = new SchoolCourse(course.toJSONString());

		assertEquals(12, read.local_id);
		assertEquals("Calculus I", read.course_name);
		assertEquals("Science", new JSONObject(read.toJSONString()).getString("program_name"));
		assertEquals(2, read.time_info.size());
		SchoolCourseTime first = read.time_info.get(0);
		SchoolCourseTime second = read.time_info.get(1);
		assertEquals(Integer.valueOf(-3), first.calendar_id);
		assertEquals(32400, first.start_time);
		assertTrue(first.isOnGoing());
		assertEquals(0, first.added_user_id);
		assertEquals(-9, second.local_id);
		assertEquals(1710000000000L, second.getActiveUntilEpochTimeMillis(0L));
	}

	@Test
	public void eventBuiltOnTheDeviceKeepsItsLocalFieldsAndRecurringTimes() throws Exception {
		UserEvent event = new UserEvent(-4, 7, -2, 1700000000L, 1710000000L, true, false, "Study", "Chapter 3", "", "Library", 45.5, -73.6, 600L, 0, 15, 12, 0, 0,
				Arrays.asList(new RecurringTimeInformation(0, 32400, 36000), new RecurringTimeInformation(4, 50400, 54000)));
		event.extra_status = 1;

		UserEvent read = new UserEvent(event.toJSONString());

		assertEquals(0, read.id);
		assertEquals(-4, read.local_id);
		assertEquals(-2, read.calendar_id);
		assertEquals(1, read.extra_status);
		assertEquals(600L, read.alert_time);
		assertEquals(-73.6, read.longitude, 0.0);
		assertTrue(read.is_recurring);
		assertEquals(2, read.recurring_time_info.size());
		assertEquals(4, read.recurring_time_info.get(1).recurring_day_of_week);
		assertEquals(54000, read.recurring_time_info.get(1).recurring_end_time);
	}

	@Test
	public void cachedListRoundTripsAndAnAbsentKeyGivesAnEmptyList() throws Exception {
		List<SocialPostCategory> categories = ResourceFactory.createResourcesListFromJSON(SocialPostCategory.class,
				"[{\"id\":3,\"name\":\"News\",\"description\":\"\",\"type\":1,\"is_default\":true,\"is_postable\":false,\"user_num_unread\":2,\"receive_notification\":false}]");

		List<SocialPostCategory> read = ResourceFactory.createResourcesListFromJSON(SocialPostCategory.class, AbstractResource.resourceListToJSONArray(categories).toString());

		assertEquals(1, read.size());
		assertEquals("News", read.get(0).name);
		assertTrue(read.get(0).is_default);
		assertFalse(read.get(0).receive_notification);
		assertTrue(ResourceFactory.createResourcesListFromJSON(SocialPostCategory.class, new JSONObject("{}"), "categories").isEmpty());
	}
}
