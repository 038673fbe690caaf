/*
 * Exercises personal events through the timetable and its sub pages on a Robolectric activity
 * backed by the replacement backend. A test opens or reaches a page, fills in or clicks its views,
 * waits for the sync, then checks the local schedule database, the backend's user_events rows, or
 * both. Local and backend copies are matched in two ways: the helper localId finds an event's
 * local id by title in calendar 0, and after upload the local event's id field holds the backend
 * row id.
 */
package com.dravizo.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.view.page.schedule.SchedulePage;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.UserEventEditSubPage;
import com.dravizo.view.page.schedule.subpage.specialevents.CompletedTodosSubPage;
import com.dravizo.view.page.schedule.subpage.specialevents.UpcomingTodosSubPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Personal events, tests and due dates through the timetable's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class UserEventJobsTest extends ScheduleTestSupport {

	/** Timetable tab, FAB "New event", a title, validate: the event is in the local schedule and uploaded. */
	@Test
	public void newEventFromTimetableIsStoredAndUploaded() throws Exception {
		// The tab is looked up from the activity's content root because the schedule page is not
		// open yet; page then finds the schedule page that the tab opened.
		click(this.activity.get().findViewById(android.R.id.content), R.id.main_view_tab_timetable);
		SchedulePage schedulePage = page(SchedulePage.class);
		// The FAB menu entries are matched by their visible text inside the overlay, not by view
		// id.
		clickText(schedulePage.getView().findViewById(R.id.page_schedule_fab_menu_overlay), "New event");
		UserEventEditSubPage edit = page(UserEventEditSubPage.class);
		((EditText) edit.getView().findViewById(R.id.subpage_user_event_title_edittext)).setText("Study group");
		click(edit.getView(), R.id.header_validate_button);
		this.waitSynced();
		// Only backend rows with this exact title are selected, so exactly one upload is expected,
		// and it must belong to user 1.
		List<JSONObject> uploaded = rows("user_events", e -> "Study group".equals(e.optString("title")));
		assertEquals(1, uploaded.size());
		assertEquals(1, uploaded.get(0).getInt("user_id"));
		UserEvent local = db(d -> d.getUserEventByIdRun(localId(d, "Study group")));
		// Equality here shows that the uploaded backend id was written back onto the local event.
		assertEquals(uploaded.get(0).getInt("id"), local.id);
	}

	/**
	 * The timetable shows the month title, "Today" and the to-do button above the day list, and the week
	 * holds alice's classes of the sample term; the title unfolds the month strip, the to-do button opens the due dates;
	 * the week view titles its days by day of month.
	 */
	@Test
	public void timetableShowsMonthStripButtonsAndWeekDays() throws Exception {
		click(this.activity.get().findViewById(android.R.id.content), R.id.main_view_tab_timetable);
		View page = page(SchedulePage.class).getView();
		View days = page.findViewById(R.id.schedule_page_days_listview_container);
		// For each of the three header controls, its bottom edge (screen y plus height) must not
		// pass the day list's top. For example, a button at y 100 with height 48 passes when the
		// list starts at y 148 or more.
		for (int id : new int[] {R.id.schedule_page_month_textview_container, R.id.schedule_page_today_button, R.id.schedule_page_todos_button}) {
			assertTrue(waitFor(() -> page.findViewById(id).isShown() && page.findViewById(id).getHeight() > 0));
			int[] button = new int[2];
			int[] list = new int[2];
			page.findViewById(id).getLocationOnScreen(button);
			days.getLocationOnScreen(list);
			assertTrue("above the days", button[1] + page.findViewById(id).getHeight() <= list[1]);
		}
		android.widget.TextView month = (android.widget.TextView) page.findViewById(R.id.schedule_page_month_textview);
		// measureText gives the pixel width of the whole title in the view's paint, so the view
		// must be at least that wide for the title to fit unclipped.
		assertTrue("the month's title fits", waitFor(() -> month.length() > 0 && month.getWidth() >= month.getPaint().measureText(month.getText().toString())));
		assertTrue("the sample term's classes this week", weekAroundToday().contains("CS 101"));
		click(page, R.id.schedule_page_month_textview_container);
		assertTrue(waitFor(() -> page.findViewById(R.id.schedule_page_weeks_listview).isShown() && page.findViewById(R.id.schedule_page_weeks_listview).getHeight() > 0));

		((android.widget.RadioButton) page.findViewById(R.id.page_schedule_drawer_header_weekview_rb)).setChecked(true);
		View week = page.findViewById(R.id.schedule_page_horizontal_weekview);
		assertTrue(waitFor(() -> week.isShown() && week.getWidth() > 0));
		// Drawing the week view onto a bitmap-backed canvas lets Robolectric's shadow canvas
		// record every text the view draws.
		android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(week.getWidth(), week.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		week.draw(canvas);
		org.robolectric.shadows.ShadowCanvas drawn = org.robolectric.Shadows.shadowOf(canvas);
		// This is today's day of month with a leading space. A drawn text matches when it ends
		// with it and is at most four characters longer; for example, " 7" accepts texts of up to
		// six characters.
		String today = " " + new java.util.GregorianCalendar().get(java.util.Calendar.DAY_OF_MONTH);
		boolean found = false;
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			found |= drawn.getDrawnTextEvent(i).text.endsWith(today) && drawn.getDrawnTextEvent(i).text.length() <= 4 + today.length();
		}
		assertTrue("today's title", found);

		click(page, R.id.schedule_page_todos_button);
		page(UpcomingTodosSubPage.class);
	}

	/** An untitled event is refused: nothing stored. */
	@Test
	public void eventWithoutTitleIsRefused() throws Exception {
		// The editor is opened directly and validated with no title typed.
		UserEventEditSubPage edit = open(new UserEventEditSubPage(this.controller.getMainView(), System.currentTimeMillis(), 12, null));
		click(edit.getView(), R.id.header_validate_button);
		// Refusal is checked three ways: a dialog shows, the database queues no modified event for
		// sync, and the editor is still the open page of its class.
		assertNotNull(ShadowDialog.getLatestDialog());
		assertEquals(0, db(d -> d).getToSyncModifyUserEvents().size());
		assertEquals(edit, this.controller.getMainView().getPageWithClass(UserEventEditSubPage.class));
	}

	/** Display an event, edit its title, then delete it: the backend follows each step. */
	@Test
	public void eventIsEditedThenDeleted() throws Exception {
		// The start is one day ahead (86 400 000 ms) and the end one hour later (3 600 000 ms).
		long start = System.currentTimeMillis() + 86400000L;
		this.schedule().applyUserEventCreate(0, "Lab", "", false, start, start + 3600000L, -1L, null, "", null, null, 0);
		this.waitSynced();
		int localId = db(d -> localId(d, "Lab"));
		// Read after the sync, the event's id is the backend row id; it is used to check the edit
		// and the delete on the backend.
		int wsId = db(d -> d.getUserEventByIdRun(localId).id);

		UserEventDisplaySubPage display = open(new UserEventDisplaySubPage(this.controller.getMainView(), localId));
		// The test waits until the edit button is visible, so the click does not land on a hidden
		// view.
		assertTrue(waitFor(() -> display.getView().findViewById(R.id.header_edit_button).getVisibility() == View.VISIBLE));
		click(display.getView(), R.id.header_edit_button);
		UserEventEditSubPage edit = page(UserEventEditSubPage.class);
		EditText title = edit.getView().findViewById(R.id.subpage_user_event_title_edittext);
		// The test waits until the editor shows the old title before replacing it, so the edit
		// starts from the loaded event.
		assertTrue(waitFor(() -> "Lab".contentEquals(title.getText())));
		title.setText("Chemistry lab");
		click(edit.getView(), R.id.header_validate_button);
		this.waitSynced();
		assertEquals("Chemistry lab", this.backend.find("user_events", wsId).getString("title"));

		// The display page stays open under the editor, so its action button starts the delete,
		// and the dialog's positive button confirms it.
		click(display.getView(), R.id.subpage_user_event_display_action_button);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		this.waitSynced();
		// Both copies must be gone: the backend row, by its backend id, and the local event, by
		// its local id.
		assertNull(this.backend.find("user_events", wsId));
		assertNull(db(d -> d.getUserEventByIdRun(localId)));
	}

	/** The editor of a test offers no repeat rule, and its all-day switch is labelled. */
	@Test
	public void testEditorHasNoRepeatRuleAndLabelsAllDay() throws Exception {
		UserEventEditSubPage edit = open(new UserEventEditSubPage(this.controller.getMainView(), System.currentTimeMillis(), 12, null));
		// In this editor the repeat button must not be shown, while the all-day switch is shown
		// and labelled with the all_day string.
		assertFalse(edit.getView().findViewById(R.id.subpage_user_event_set_recuring_button).isShown());
		com.dravizo.androidutils.view.uicomponents.OnOffOptionView allDay = edit.getView().findViewById(R.id.subpage_user_event_all_day_onoffoptionview);
		assertTrue(allDay.isShown());
		assertEquals(this.activity.get().getString(R.string.all_day), allDay.getTextView().getText().toString());
	}

	/** Add a due date from the to-do list, tick it: it moves to the completed list, and the backend sees it done. */
	@Test
	public void dueDateIsAddedAndCompleted() throws Exception {
		UpcomingTodosSubPage upcoming = open(new UpcomingTodosSubPage(this.controller.getMainView()));
		// The add entry is the third child (index 2) of the FAB overlay. performClick returns true
		// only when a click listener ran.
		View add = ((android.view.ViewGroup) upcoming.getView().findViewById(R.id.subpage_special_events_fab_overlay)).getChildAt(2);
		assertTrue(add.performClick());
		UserEventEditSubPage edit = page(UserEventEditSubPage.class);
		((EditText) edit.getView().findViewById(R.id.subpage_user_event_title_edittext)).setText("Essay");
		click(edit.getView(), R.id.header_validate_button);
		this.waitSynced();
		ListView list = upcoming.getView().findViewById(R.id.subpage_special_events_listview);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2)); // the due date and the footer
		View row = list.getAdapter().getView(0, null, list);
		((CheckBox) row.findViewById(R.id.component_event_row_view_checkbox)).setChecked(true);
		this.waitSynced();
		// After the checkbox is ticked, the due date leaves the upcoming list and only the footer
		// remains.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		JSONObject uploaded = rows("user_events", e -> "Essay".equals(e.optString("title"))).get(0);
		// After the tick, the uploaded row is expected to carry type 13 and extra_status 1.
		assertEquals(13, uploaded.getInt("type"));
		assertEquals(1, uploaded.getInt("extra_status"));

		CompletedTodosSubPage completed = open(new CompletedTodosSubPage(this.controller.getMainView()));
		ListView done = completed.getView().findViewById(R.id.subpage_special_events_listview);
		assertTrue(waitFor(() -> done.getAdapter().getCount() == 1));
	}

	/** The local id of the user's event with that title (0 if none). */
	static int localId(ScheduleDatabase d, String title) {
		// Only calendar 0 is searched. The first event with an equal title is returned, and 0 is
		// returned when none matches, which callers test with != 0.
		for (int calendar : new int[] {0}) {
			for (UserEvent e : d.getAllUserEventsForCalendarIdRun(calendar)) {
				if (title.equals(e.title)) {
					return e.local_id;
				}
			}
		}
		return 0;
	}
}
