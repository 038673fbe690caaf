package com.dravizo.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.page.schedule.subpage.NewCourseSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseExamTimesSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SelectCourseSectionTimeSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.SchoolCourseListSubPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Catalogue and own courses, the course page and exam times.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest extends ScheduleTestSupport {

	/** Opens the course list and types a search. */
	private SchoolCourseListSubPage search(String text) {
		SchoolCourseListSubPage list = open(new SchoolCourseListSubPage(this.controller.getMainView()));
		click(list.getView(), R.id.header_search_button);
		((EditText) list.getView().findViewById(R.id.component_search_bar_search_edittext)).setText(text);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the search waits for typing to pause
		return list;
	}

	/** Search the catalogue, open the course page, add a section: the course and its class times are in the local schedule. */
	@Test
	public void catalogueCourseIsFoundAndAdded() throws Exception {
		SchoolCourseListSubPage list = search("calc");
		ListView results = list.getView().findViewById(R.id.subpage_list_and_search_listview);
		// alice's own CS 101 is listed until the search answers
		assertTrue(waitFor(() -> results.getAdapter().getCount() == 1 && "MATH 140".equals(((SchoolCourse) results.getAdapter().getItem(0)).course_code)));
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		SchoolCourseSubPage course = page(SchoolCourseSubPage.class);
		TextView title = course.getView().findViewById(R.id.header_title_textview);
		assertTrue(waitFor(() -> "MATH 140".contentEquals(title.getText())));

		course.actionEditClassTimeButton(null, "Fall term", new ArrayList<>());
		SelectCourseSectionTimeSubPage sections = page(SelectCourseSectionTimeSubPage.class);
		ListView sectionList = sections.getView().findViewById(R.id.subpage_list_and_search_listview);
		assertTrue(waitFor(() -> sectionList.getAdapter().getCount() == 1));
		sectionList.performItemClick(sectionList.getAdapter().getView(0, null, sectionList), 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		this.waitSynced();
		SchoolCourse local = db(d -> d.getSchoolCourseRun(2));
		assertNotNull(local);
		assertEquals(1, local.time_info.size());
		assertEquals("Fall term", db(d -> d.getUserCalendarRun(local.time_info.get(0).calendar_id).name));
	}

	/** A search without result offers a new course; saving it stores it locally under a negative id. */
	@Test
	public void ownCourseIsCreatedFromEmptySearch() throws Exception {
		SchoolCourseListSubPage list = search("ART 300");
		TextView noResult = list.getView().findViewById(R.id.subpage_list_and_search_no_search_result_textview);
		assertTrue(waitFor(() -> noResult.getVisibility() == android.view.View.VISIBLE));
		assertTrue(noResult.performClick());
		NewCourseSubPage create = page(NewCourseSubPage.class);
		((EditText) create.getView().findViewById(R.id.subpage_new_course_name_edittext)).setText("Studio Art");
		click(create.getView(), R.id.header_validate_button);
		SchoolCourseSubPage course = page(SchoolCourseSubPage.class);
		assertNotNull(course);
		List<SchoolCourse> courses = db(d -> d.getSchoolCourseListRun());
		courses.removeIf(c -> c.id != 0); // the catalogue course of alice that the sign in brought down
		assertEquals(1, courses.size());
		assertEquals("Studio Art", courses.get(0).course_name);
		assertTrue(courses.get(0).local_id < 0);
	}

	/** The exam times of course 1 (CS 101) as the web service lists them: its one exam. */
	private List<SchoolCourseExamTime> examTimesOfCourse1() {
		List<SchoolCourseExamTime> exams = new ArrayList<>();
		this.controller.getWebserviceAPISubController().getSchoolCourseExamTimes(1, new GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>>() {
			@Override
			protected void requestResult(ResourcesListResource<SchoolCourseExamTime> r) {
				exams.addAll(r.resourcesList);
			}
		});
		assertTrue(waitFor(() -> exams.size() == 1));
		return exams;
	}

	/**
	 * The exam times of a course are listed; adding one puts a read-only exam (type 36) in the schedule and uploads
	 * it, and the row offers Remove at once, even while the database queue is busy; the exam shows in its day's list.
	 */
	@Test
	public void examTimeIsAddedToSchedule() throws Exception {
		List<SchoolCourseExamTime> exams = this.examTimesOfCourse1();
		SchoolCourseExamTimesSubPage page = open(new SchoolCourseExamTimesSubPage(this.controller.getMainView(), exams));
		ListView list = page.getView().findViewById(R.id.subpage_school_course_exam_times_listview);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
		this.database().runOnDatabaseOperationQueue(() -> {
			try {
				busy.await(); // the database queue is busy, as during a sync
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.subpage_school_course_exam_time_list_element_add_button).performClick());
		busy.countDown();
		assertTrue("the row offers Remove", waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.subpage_school_course_exam_time_list_element_remove_button).getVisibility() == android.view.View.VISIBLE));
		this.waitSynced();
		List<UserEvent> examEvents = db(d -> d.getUserEventsWithExtraIdRun(1));
		assertEquals(1, examEvents.size());
		assertEquals(36, examEvents.get(0).type);
		assertEquals(1800349200L, examEvents.get(0).start);
		assertTrue("the exam in its day's list", eventsOn(new Day(1800349200L * 1000)).stream().anyMatch(e -> e.eventName.equals(examEvents.get(0).title)));
		assertEquals(1, rows("user_events", e -> e.optInt("type") == 36 && e.optInt("user_id") == 1).size());
	}

	/** Removing an exam from the schedule deletes its event, not a study session whose course id is the exam's id. */
	@Test
	public void examTimeIsRemovedFromSchedule() throws Exception {
		long start = System.currentTimeMillis() - 7200_000L;
		this.schedule().applyStudySessionCreate(1, "CS 101", start, start + 3600_000L);
		this.waitSynced();
		List<SchoolCourseExamTime> exams = this.examTimesOfCourse1();
		assertEquals(1, exams.get(0).id);
		this.schedule().applySchoolCourseExamTimeAdd(exams.get(0), "CS 101 exam", "");
		this.waitSynced();
		SchoolCourseExamTimesSubPage page = open(new SchoolCourseExamTimesSubPage(this.controller.getMainView(), exams));
		ListView list = page.getView().findViewById(R.id.subpage_school_course_exam_times_listview);
		assertTrue(waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.subpage_school_course_exam_time_list_element_remove_button).getVisibility() == android.view.View.VISIBLE));
		assertTrue(list.getChildAt(0).findViewById(R.id.subpage_school_course_exam_time_list_element_remove_button).performClick());
		this.waitSynced();
		List<UserEvent> left = db(d -> d.getUserEventsWithExtraIdRun(1));
		assertEquals(1, left.size());
		assertEquals(15, left.get(0).type);
	}
}
