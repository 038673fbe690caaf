package com.dravizo.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dravizo.R;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.view.page.schedule.subpage.SchoolCourseTimeDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SelectCourseTimeSubPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TreeSet;

/**
 * Class times edited by hand and shown from the timetable, and reminders.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassTimeAndReminderTest extends MoreTestSupport {

	/** A course of alice's own, stored in the local schedule. */
	private SchoolCourse ownCourse() {
		SchoolCourse[] made = {null};
		this.schedule().applySchoolCourseCreate("ART 300", "Studio Art", "", c -> made[0] = c);
		assertTrue(waitFor(() -> made[0] != null));
		return made[0];
	}

	/**
	 * On the course page, "add class time" for a new semester asks for days, time and its name; Friday 9:00 to
	 * 10:00 in a new semester is stored, shows in the timetable, and tapping it shows the class
	 * time, whose button opens the course.
	 */
	@Test
	public void classTimeIsAddedByHandAndShownFromTheTimetable() throws Exception {
		SchoolCourse course = ownCourse();
		SchoolCourseSubPage page = open(new SchoolCourseSubPage(this.controller.getMainView(), course.local_id));
		click(page.getView().findViewById(R.id.subpage_school_course_details_content_add_classes_button));
		choose(string(R.string.new_semester)); // beside alice's sample term
		SelectCourseTimeSubPage editor = page(SelectCourseTimeSubPage.class);
		View root = editor.getView();
		((TextView) root.findViewById(R.id.component_semester_info_edition_name_edittext)).setText("My term");
		click(root.findViewById(R.id.header_validate_button));
		assertTrue("no day chosen: told so", dialog().isShowing());
		dialog().dismiss();
		((ToggleButton) ((LinearLayout) root.findViewById(R.id.subpage_select_class_time_delete_class_time_days_selection_view)).getChildAt(4)).setChecked(true); // Friday
		click(root.findViewById(R.id.header_validate_button));
		assertTrue(waitFor(() -> current(SelectCourseTimeSubPage.class) == null));

		assertTrue(waitFor(() -> this.courseTimes(course).size() == 1));
		SchoolCourseTime added = this.courseTimes(course).get(0);
		assertEquals(UserEvent.getDayCodeFromGregorianCode(Calendar.FRIDAY), added.day_of_week);
		assertEquals(9 * 3600, added.start_time);
		assertEquals(10 * 3600, added.end_time);
		assertEquals("My term", db(d -> d.getUserCalendarRun(added.calendar_id)).name);

		GregorianCalendar friday = new GregorianCalendar();
		do {
			friday.add(Calendar.DAY_OF_MONTH, 1);
		} while (friday.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY);
		ScheduledEventInfo lecture = eventsOn(new Day(friday)).stream().filter(e -> e.eventInfoType == 0 && e.eventName.contains("ART 300")).findFirst().orElse(null);
		assertNotNull("the class on Friday", lecture);
		Day.createScheduledEventInfoClickListener(this.controller.getMainView(), lecture, null).run();
		SchoolCourseTimeDisplaySubPage shown = page(SchoolCourseTimeDisplaySubPage.class);
		TextView title = shown.getView().findViewById(R.id.subpage_user_event_display_textview_title);
		assertTrue(waitFor(() -> lecture.eventName.contentEquals(title.getText()) && title.getText().toString().contains("ART 300")));
		assertEquals("My term", ((TextView) shown.getView().findViewById(R.id.subpage_user_event_display_textview_calendar)).getText().toString());
		click(shown.getView().findViewById(R.id.subpage_user_event_display_action_button));
		// the course page opens anew on top (the one below, with the same course, gives way)
		assertTrue(waitFor(() -> this.controller.getMainView().getPagesContainer().getPagesList().get(0) instanceof SchoolCourseSubPage));
		assertTrue(this.controller.getMainView().getPagesContainer().getPagesList().get(0) != page);
	}

	private List<SchoolCourseTime> courseTimes(SchoolCourse course) {
		try {
			return db(d -> d.getSchoolCourseRun(course.local_id)).time_info;
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static NotificationManager tray() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The reminder alarm the app set for that message, or null. */
	private static PendingIntent reminderAlarm(String message) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		PendingIntent found = null;
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			found = i.getAction().endsWith(".reminder") && message.equals(i.getStringExtra("oll_intent_message")) ? a.operation : found;
		}
		return found;
	}

	/** The reminder alarm the app set for that message, fired as the AlarmManager would; returns the object id it carries. */
	private static int fireReminder(String message) throws Exception {
		PendingIntent[] found = {null};
		assertTrue("a reminder alarm is set", waitFor(() -> (found[0] = reminderAlarm(message)) != null));
		int objectId = shadowOf(found[0]).getSavedIntent().getIntExtra("objectId", 0);
		found[0].send();
		idle();
		return objectId;
	}

	/** Taps a tray notification: its content intent goes to the service. */
	private void tap(Notification n) {
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		this.activity.get().getService().onStartCommand(intent, 0, 5);
		idle();
	}

	/** An event with a reminder sets an alarm; when it fires the reminder shows; tapping it opens the event. */
	@Test
	public void eventReminderFiresAndOpensTheEvent() throws Exception {
		long start = System.currentTimeMillis() + 2 * 3600_000L;
		this.schedule().applyUserEventCreate(0, "Lab report", "", false, start, start + 3600_000L, 900_000L, new ArrayList<>(), null, null, null, null);
		this.waitSynced();
		int id = fireReminder("Lab report");
		UserEvent event = db(d -> d.getUserEventByIdRun(id));
		assertEquals("Lab report", event.title);
		assertTrue(waitFor(() -> shadowOf(tray()).getNotification("APP_REMINDER_EVENT", event.local_id) != null));
		Notification n = shadowOf(tray()).getNotification("APP_REMINDER_EVENT", event.local_id);
		assertEquals("Lab report", shadowOf(n).getContentText().toString());

		tap(n);
		UserEventDisplaySubPage shown = page(UserEventDisplaySubPage.class);
		TextView title = shown.getView().findViewById(R.id.subpage_user_event_display_textview_title);
		assertTrue(waitFor(() -> "Lab report".contentEquals(title.getText())));
		assertNull(shadowOf(tray()).getNotification("APP_REMINDER_EVENT", event.local_id));
	}

	/** "No reminder" set on an event alone (as the editor does for an event that isn't alice's) removes its alarm. */
	@Test
	public void eventReminderIsRemoved() throws Exception {
		long start = System.currentTimeMillis() + 2 * 3600_000L;
		this.schedule().applyUserEventCreate(0, "Office hours", "", false, start, start + 3600_000L, 900_000L, new ArrayList<>(), null, null, null, null);
		this.waitSynced();
		assertTrue(waitFor(() -> reminderAlarm("Office hours") != null));
		this.schedule().applyUserEventModifyReminder(shadowOf(reminderAlarm("Office hours")).getSavedIntent().getIntExtra("objectId", 0), -1L);
		assertTrue("the alarm is cancelled", waitFor(() -> reminderAlarm("Office hours") == null));
	}

	/** alice's own course with a class on that day of the week from 9:00 to 10:00 in a term of hers, with that reminder, uploaded. */
	private SchoolCourse ownCourseWithClassOn(GregorianCalendar day, long reminder) throws Exception {
		return ownCourseWithClassOn(day, System.currentTimeMillis() - 86400_000L, reminder);
	}

	/** A course of alice's own with a 9:00 class on that day's weekday, in a term of hers that starts at termStart. */
	private SchoolCourse ownCourseWithClassOn(GregorianCalendar day, long termStart, long reminder) throws Exception {
		SchoolCourse course = ownCourse();
		UserCalendar[] term = {null};
		this.schedule().applySemesterCalendarCreate("My term", termStart, termStart + 100 * 86400_000L, c -> term[0] = c);
		assertTrue(waitFor(() -> term[0] != null));
		List<SchoolCourseTime> times = new ArrayList<>();
		times.add(new SchoolCourseTime(0, term[0].local_id, course.local_id, 1, -1, -1, 9 * 3600, 10 * 3600, UserEvent.getDayCodeFromGregorianCode(day.get(Calendar.DAY_OF_WEEK)), "", 0, 0));
		this.schedule().applySchoolCourseModify(course.local_id, times, new TreeSet<>(), 0, 0, reminder);
		this.waitSynced();
		return course;
	}

	/** A class time of alice's own course, uploaded, then moved to 11:00: the backend and the day hold the new time only. */
	@Test
	public void classTimeOfOwnCourseIsMoved() throws Exception {
		GregorianCalendar tomorrow = new GregorianCalendar();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		SchoolCourse course = ownCourseWithClassOn(tomorrow, -1L);
		SchoolCourseTime old = this.courseTimes(course).get(0);
		List<SchoolCourseTime> moved = new ArrayList<>();
		moved.add(new SchoolCourseTime(0, old.calendar_id, course.local_id, 1, -1, -1, 11 * 3600, 12 * 3600, old.day_of_week, "", 0, 0));
		this.schedule().applySchoolCourseModify(course.local_id, moved, new TreeSet<>(List.of(old.local_id)), 0, 0, -1L);
		this.waitSynced();

		int wsId = db(d -> d.getSchoolCourseRun(course.local_id)).id;
		synchronized (this.backend) {
			org.json.JSONArray mine = this.backend.find("school_courses", wsId).getJSONObject("_timetables").getJSONArray("1");
			assertEquals(1, mine.length());
			assertEquals(11 * 3600, mine.getJSONObject(0).getInt("start_time"));
		}
		assertEquals(1, eventsOn(new Day(tomorrow)).stream().filter(e -> e.eventInfoType == 0 && e.eventName.contains("ART 300")).count());
	}

	/** A class on the first day of its term shows that day, the term starting at that day's midnight. */
	@Test
	public void classOnTheFirstDayOfItsTermIsShown() throws Exception {
		GregorianCalendar tomorrow = new GregorianCalendar();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		long midnight = new GregorianCalendar(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();
		ownCourseWithClassOn(tomorrow, midnight, -1L);
		assertEquals(1, eventsOn(new Day(tomorrow)).stream().filter(e -> e.eventInfoType == 0 && e.eventName.contains("ART 300")).count());
	}

	/** A course with a class tomorrow and a reminder 15 minutes before sets a weekly alarm; it shows the course reminder, which opens the course. */
	@Test
	public void courseReminderFiresAndOpensTheCourse() throws Exception {
		GregorianCalendar tomorrow = new GregorianCalendar();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		SchoolCourse course = ownCourseWithClassOn(tomorrow, 900_000L);

		assertEquals(course.local_id, fireReminder("ART 300"));
		assertTrue(waitFor(() -> shadowOf(tray()).getNotification("APP_REMINDER_COURSE", course.local_id) != null));
		tap(shadowOf(tray()).getNotification("APP_REMINDER_COURSE", course.local_id));
		SchoolCourseSubPage page = page(SchoolCourseSubPage.class);
		TextView header = page.getView().findViewById(R.id.header_title_textview);
		assertTrue(waitFor(() -> "ART 300".contentEquals(header.getText())));
	}

	/** A weekly class today whose reminder time has passed sets its alarm on the same weekday next week. */
	@Test
	public void weeklyReminderIsSetForNextWeekOnceTodaysHasPassed() throws Exception {
		GregorianCalendar today = new GregorianCalendar();
		ownCourseWithClassOn(today, 9 * 3600_000L + 60_000L); // at 23:59 yesterday: passed
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		GregorianCalendar nextWeek = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) + 6, 23, 59);
		assertTrue(waitFor(() -> alarms.getScheduledAlarms().stream().anyMatch(a -> a.triggerAtTime == nextWeek.getTimeInMillis()
				&& "ART 300".equals(shadowOf(a.operation).getSavedIntent().getStringExtra("oll_intent_message")))));
	}
}
