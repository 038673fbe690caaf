/*
 * Checks that schedule changes made in the app (catalogue and own courses, class times, semesters,
 * to-do due dates) reach the running backend after an up sync. Each test makes a change through
 * the schedule manager or a sub page, then calls waitSynced before reading anything. Backend rows
 * are read under the backend's lock. Local rows are read through db, which runs on the schedule
 * database queue. Backend rows use server ids, while local rows keep local ids that point to one
 * another, and several assertions compare the two sides.
 */
package com.dravizo.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.view.page.schedule.subpage.NewOrEditSemesterSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SelectCourseSectionTimeSubPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * The up sync of the schedule's calendars and courses: catalogue and own courses in the timetable, semesters.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleUploadJobsTest extends ScheduleTestSupport {

	/** alice's class times of a backend course (her timetable), none when absent. */
	private JSONArray timetable(int courseId) throws Exception {
		// The lock matches the one the tests take around backend writes. Copying through toString
		// returns a separate array, so later backend changes do not alter what the caller holds. A
		// missing _timetables object or a missing key "1" (user 1, the creator_id these tests use
		// for alice) gives an empty array.
		synchronized (this.backend) {
			JSONObject timetables = this.backend.find("school_courses", courseId).optJSONObject("_timetables");
			return timetables == null || !timetables.has("1") ? new JSONArray() : new JSONArray(timetables.getJSONArray("1").toString());
		}
	}

	/** The backend calendar of alice of that name, null for none. */
	private JSONObject calendar(String name) {
		// If several of alice's calendars share the name, the first row in backend order is
		// returned.
		List<JSONObject> l = rows("calendars", k -> k.optInt("creator_id") == 1 && name.equals(k.optString("name")));
		return l.isEmpty() ? null : l.get(0);
	}

	/** The local calendar of that name. */
	private UserCalendar localCalendar(String name) throws Exception {
		return db(d -> {
			UserCalendar found = null;
			// Unlike calendar, this loop keeps the last local calendar with the name, not the
			// first.
			for (UserCalendar k : d.getAllUserCalendarWithWSIDFromDBRun().values()) {
				found = name.equals(k.name) ? k : found;
			}
			return found;
		});
	}

	/** A section of a catalogue course added on its page reaches the backend, in alice's new term calendar. */
	@Test
	public void catalogueCourseSectionIsUploaded() throws Exception {
		// Course 2 is opened by id, without a search; the title check waits until its data has
		// loaded.
		SchoolCourseSubPage course = open(new SchoolCourseSubPage(this.controller.getMainView(), 2));
		TextView title = course.getView().findViewById(R.id.header_title_textview);
		assertTrue(waitFor(() -> "MATH 140".contentEquals(title.getText())));
		// A null current time and an empty list mean the course has no times yet. "Fall term" is
		// the term name the section goes into, and its calendar is only checked on the backend
		// after the sync.
		course.actionEditClassTimeButton(null, "Fall term", new ArrayList<>());
		SelectCourseSectionTimeSubPage sections = page(SelectCourseSectionTimeSubPage.class);
		ListView sectionList = sections.getView().findViewById(R.id.subpage_list_and_search_listview);
		assertTrue(waitFor(() -> sectionList.getAdapter().getCount() == 1));
		// The catalogue offers exactly one section here; clicking it opens a dialog that the next
		// line confirms.
		sectionList.performItemClick(sectionList.getAdapter().getView(0, null, sectionList), 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		this.waitSynced();

		JSONObject term = calendar("Fall term");
		assertNotNull("term calendar uploaded", term);
		JSONArray mine = timetable(2);
		assertEquals(1, mine.length());
		// The backend stores the chosen section under its own time id, 3, and links it to the
		// server id of the uploaded term calendar.
		assertEquals(3, mine.getJSONObject(0).getInt("id"));
		assertEquals(term.getInt("id"), mine.getJSONObject(0).getInt("calendar_id"));
		synchronized (this.backend) {
			assertTrue(this.backend.find("school_courses", 2).getJSONArray("_enrolled").toString().contains("1"));
		}
		UserCalendar local = localCalendar("Fall term");
		assertEquals(term.getInt("id"), local.id);
		// Locally the class time still points to the calendar's local id, while the calendar
		// itself now carries the server id.
		assertEquals(local.local_id, (int) db(d -> d.getSchoolCourseRun(2)).time_info.get(0).calendar_id);
		// A sync status of 0 plus no pending class-time adds means nothing is left to upload for
		// course 2.
		assertEquals(0, (int) db(d -> d.getSyncStatusRun(2, 2) + d.getSyncAddSCTRun(2).size()));
	}

	/** A course of alice's own with a class time she set reaches the backend; the course keeps its local id. */
	@Test
	public void ownCourseWithClassTimeIsUploaded() throws Exception {
		List<SchoolCourse> created = new ArrayList<>();
		this.schedule().applySchoolCourseCreate("ART 300", "Studio Art", "Drawing", created::add);
		List<UserCalendar> semester = new ArrayList<>();
		this.schedule().applySemesterCalendarCreate("Spring term", 1862000000000L, 1870000000000L, semester::add);
		assertTrue(waitFor(() -> created.size() == 1 && semester.size() == 1));
		int localId = created.get(0).local_id;
		SchoolCourseTime time = new SchoolCourseTime(0, semester.get(0).local_id, localId, 1, -1, -1, 36000, 39600, 4, "Studio 2", 0, 0);
		// The new times go in as a single-element list; the empty set means no time is removed.
		this.schedule().applySchoolCourseModify(localId, Collections.singletonList(time), new TreeSet<>(), 0, 0, -1L);
		this.waitSynced();

		List<JSONObject> onServer = rows("school_courses", o -> "ART 300".equals(o.optString("course_code")));
		assertEquals(1, onServer.size());
		assertEquals("Studio Art", onServer.get(0).getString("course_name"));
		JSONArray mine = timetable(onServer.get(0).getInt("id"));
		assertEquals(1, mine.length());
		assertEquals(36000, mine.getJSONObject(0).getInt("start_time"));
		assertEquals(1, mine.getJSONObject(0).getInt("added_user_id"));
		assertEquals(calendar("Spring term").getInt("id"), mine.getJSONObject(0).getInt("calendar_id"));
		SchoolCourse local = db(d -> d.getSchoolCourseRun(localId));
		// After upload, id holds the server id, while local_id stays as created and time_info
		// still refers to the semester by its local id.
		assertEquals(onServer.get(0).getInt("id"), local.id);
		assertEquals(localId, local.local_id);
		assertEquals(semester.get(0).local_id, (int) local.time_info.get(0).calendar_id);
	}

	/** An own course created on the backend whose class time was refused there is not created again by the next sync. */
	@Test
	public void ownCourseIsCreatedOnceWhenItsTimeFailsFirst() throws Exception {
		List<UserCalendar> semester = new ArrayList<>();
		this.schedule().applySemesterCalendarCreate("Spring term", 1862000000000L, 1870000000000L, semester::add);
		assertTrue(waitFor(() -> semester.size() == 1));
		this.waitSynced();
		JSONObject term = calendar("Spring term");
		// With creator_id set to 2, the calendar no longer belongs to alice, so the backend
		// refuses the course's class time while the course itself is created.
		synchronized (this.backend) { // the backend refuses times in a calendar of someone else
			term.put("creator_id", 2);
		}
		List<SchoolCourse> created = new ArrayList<>();
		this.schedule().applySchoolCourseCreate("ART 300", "Studio Art", "Drawing", created::add);
		assertTrue(waitFor(() -> created.size() == 1));
		int localId = created.get(0).local_id;
		SchoolCourseTime time = new SchoolCourseTime(0, semester.get(0).local_id, localId, 1, -1, -1, 36000, 39600, 4, "", 0, 0);
		this.schedule().applySchoolCourseModify(localId, Collections.singletonList(time), new TreeSet<>(), 0, 0, -1L);
		this.waitSynced();
		synchronized (this.backend) {
			// Ownership is restored before the full sync, so the retried time is accepted.
			term.put("creator_id", 1);
		}
		this.schedule().startFullSync();
		this.waitSynced();

		List<JSONObject> onServer = rows("school_courses", o -> "ART 300".equals(o.optString("course_code")));
		// Exactly one ART 300 course on the backend shows the retry sent the time to the course
		// already created, instead of creating the course a second time.
		assertEquals(1, onServer.size());
		assertEquals(1, timetable(onServer.get(0).getInt("id")).length());
	}

	/** A class time taken out of the timetable, then the whole course, leave alice's timetable on the backend. */
	@Test
	public void removedClassTimesAndDeletedCourseAreUploaded() throws Exception {
		List<UserCalendar> semester = new ArrayList<>();
		// This overload takes null dates and a type argument of 2, unlike the millisecond bounds
		// used above.
		this.schedule().applySemesterCalendarCreate("Fall term", null, null, 2, semester::add);
		assertTrue(waitFor(() -> semester.size() == 1));
		List<SchoolCourseTime> times = new ArrayList<>();
		synchronized (this.backend) {
			JSONArray official = this.backend.find("school_courses", 1).getJSONArray("time_info");
			for (int i = 0; i < official.length(); i++) {
				// Each official time of course 1 is copied from the backend and moved into the new
				// semester's local calendar id.
				times.add(new SchoolCourseTime(official.getJSONObject(i)));
				times.get(i).calendar_id = semester.get(0).local_id;
			}
		}
		this.schedule().applySchoolCourseModify(1, times, new TreeSet<>(), 0, 0, -1L);
		this.waitSynced();
		assertEquals(2, timetable(1).length());

		// No times are added, and the set {1} removes the time with id 1, so only time 2 stays on
		// the backend.
		this.schedule().applySchoolCourseModify(1, new ArrayList<>(), new TreeSet<>(Collections.singleton(1)), 0, 0, -1L);
		this.waitSynced();
		assertEquals(1, timetable(1).length());
		assertEquals(2, timetable(1).getJSONObject(0).getInt("id"));

		// Deleting the course empties alice's timetable and removes her id from the course's
		// _enrolled list.
		this.schedule().applySchoolCourseDelete(1);
		this.waitSynced();
		assertEquals(0, timetable(1).length());
		synchronized (this.backend) {
			assertFalse(this.backend.find("school_courses", 1).getJSONArray("_enrolled").toString().contains("1"));
		}
	}

	/** A new semester reaches the backend; its edit and its deletion follow. */
	@Test
	public void semesterIsCreatedEditedAndDeletedOnBackend() throws Exception {
		// A null calendar opens the page in create mode; the name alone is filled in.
		NewOrEditSemesterSubPage create = open(new NewOrEditSemesterSubPage(this.controller.getMainView(), null));
		((EditText) create.getView().findViewById(R.id.component_semester_info_edition_name_edittext)).setText("Winter term");
		click(create.getView(), R.id.header_validate_button);
		this.waitSynced();
		JSONObject onServer = calendar("Winter term");
		assertNotNull(onServer);
		// The backend row gets type 1, the same type as the term calendar inserted in the full
		// sync test, and shares the local row's uuid and active_from.
		assertEquals(1, onServer.getInt("type"));
		UserCalendar local = localCalendar("Winter term");
		assertEquals(onServer.getInt("id"), local.id);
		assertEquals(local.active_from, onServer.getLong("active_from"));
		assertEquals(local.uuid, onServer.getString("uuid"));

		NewOrEditSemesterSubPage edit = open(new NewOrEditSemesterSubPage(this.controller.getMainView(), local));
		((EditText) edit.getView().findViewById(R.id.component_semester_info_edition_name_edittext)).setText("Winter term B");
		click(edit.getView(), R.id.header_validate_button);
		this.waitSynced();
		// onServer is the live backend object fetched earlier, so it shows the rename.
		assertEquals("Winter term B", onServer.getString("name"));
		// The count of 1 shows the edit updated the existing calendar instead of creating a new
		// one.
		assertEquals(1, rows("calendars", k -> k.optInt("creator_id") == 1 && k.optString("name").startsWith("Winter term")).size());

		// The local calendar is fetched again by its new name, because the earlier object still
		// holds the old one.
		NewOrEditSemesterSubPage delete = open(new NewOrEditSemesterSubPage(this.controller.getMainView(), localCalendar("Winter term B")));
		click(delete.getView(), R.id.subpage_edit_semester_semester_delete_button);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		this.waitSynced();
		assertEquals(0, rows("calendars", k -> k.optInt("creator_id") == 1 && k.optString("name").startsWith("Winter term")).size());
	}

	/** A due date made before its to-do calendar exists stays in that calendar once both are uploaded. */
	@Test
	public void dueDateKeepsItsNewCalendarAfterUpload() throws Exception {
		this.schedule().applyTodoCreate("Essay", "", 1862000000000L, -1L, 0);
		this.waitSynced();
		JSONObject todos = calendar("todos");
		assertNotNull(todos);
		int todosId = todos.getInt("id");
		assertEquals(1, rows("user_events", e -> "Essay".equals(e.optString("title")) && e.optInt("calendar_id") == todosId).size());
		// Locally the event stays in the first to-do calendar under its local id, and does not
		// move to a calendar keyed by the server id.
		int todosLocalId = db(d -> d.getFirstTodoCalendarIdRun());
		List<UserEvent> inCalendar = db(d -> d.getAllUserEventsForCalendarIdRun(todosLocalId));
		assertEquals(1, inCalendar.size());
		assertEquals("Essay", inCalendar.get(0).title);
	}
}
