/*
 * Drives a course's study timer end to end: a course is created through the schedule, and its
 * local id opens the timer page. Start must set the course timer info and arm an alarm. Stop must
 * clear the alarm and leave exactly one history event of type 15, both in the schedule store and
 * in the page's history list.
 */
package com.dravizo.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.view.page.schedule.subpage.studytimer.StudyTimerSubPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The study timer of a course.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyTimerJobsTest extends ScheduleTestSupport {

	/** Start arms the break alarm; stop logs a study session (type 15) in the course history. */
	@Test
	public void studySessionIsTimedAndLogged() throws Exception {
		List<SchoolCourse> created = new ArrayList<>();
		this.schedule().applySchoolCourseCreate("BIO 110", "Biology", "", created::add);
		// The create call reports through its callback, so the test polls until the single course
		// has arrived before it reads the course's local id.
		assertTrue(waitFor(() -> created.size() == 1));
		int courseId = created.get(0).local_id;
		StudyTimerSubPage timer = open(new StudyTimerSubPage(this.controller.getMainView(), courseId));
		AlarmManager alarms = (AlarmManager) this.activity.get().getSystemService(Context.ALARM_SERVICE);

		click(timer.getView(), R.id.subpage_study_timer_start_button);
		assertNotNull(this.schedule().getSchoolCourseTimerInfo());
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

		click(timer.getView(), R.id.subpage_study_timer_stop_button);
		// The test waits for the sync so that the work set off by stop has finished before the
		// alarm and the history are checked.
		this.waitSynced();
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		List<UserEvent> history = new ArrayList<>();
		this.schedule().getStudyHistory(courseId, r -> history.addAll(r));
		assertTrue(waitFor(() -> history.size() == 1));
		assertEquals(15, history.get(0).type);
		ListView list = timer.getView().findViewById(R.id.subpage_study_timer_history_listview);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
	}
}
