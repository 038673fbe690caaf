/*
 * Exercises school calendars, the timetable drawer and the phone's calendar store through the
 * running app. Each test drives a page or the schedule directly, waits for the backend replacement
 * and the schedule's sync to settle, then checks the backend's calendar table, the settings
 * manager or the event titles on FIRST_DAY. PhoneCalendars answers the CalendarContract authority
 * from an in-memory SQLite database, so the app's content resolver reads and writes reach it once
 * a test registers it.
 */
package com.dravizo.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.view.page.schedule.SchedulePage;
import com.dravizo.view.page.schedule.subpage.calendars.CalendarSettingsSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarDetailsSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SelectCalendarsToSyncWithSystemSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarsListSubPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

/**
 * School calendars and the calendars shown in the timetable.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarsTest extends MoreTestSupport {

	/** The first day of the Fall term, when "Classes begin" (school calendar 2). */
	private static final Day FIRST_DAY = new Day(2026, Calendar.NOVEMBER, 30);

	/** What the timetable shows on a day. */
	private List<String> titlesOn(Day day) {
		// Keeps the events' order and any repeated names, so callers only test membership.
		List<String> out = new ArrayList<>();
		for (ScheduledEventInfo e : eventsOn(day)) {
			out.add(e.eventName);
		}
		return out;
	}

	private boolean subscribed() {
		synchronized (this.backend) {
			// The regex finds user id 1 as a whole number in the array's text: [3,1] matches,
			// while [12] or [21] do not. Both lookups run under the backend's lock so they read
			// the same state.
			return this.backend.find("calendars", 2).optJSONArray("_subscribers") != null && this.backend.find("calendars", 2).optJSONArray("_subscribers").toString().matches(".*\\b1\\b.*");
		}
	}

	/**
	 * The academic calendars list shows the school's calendar; its page shows its events and
	 * adds it to the schedule, then removes it again.
	 */
	@Test
	public void schoolCalendarIsSubscribedFromItsPage() throws Exception {
		// The subpage is built and opened directly rather than reached through the timetable's
		// menus.
		SchoolCalendarsListSubPage list = open(new SchoolCalendarsListSubPage(this.controller.getMainView(), 5, 0));
		ListView rows = list.getView().findViewById(R.id.subpage_list_and_search_listview);
		// Header or section rows fail the instanceof check, so only the named calendar's row is
		// clicked.
		clickRow(rows, o -> o instanceof com.dravizo.studentlifemobileapi.resource.UserCalendar && "Northfield important dates".equals(((com.dravizo.studentlifemobileapi.resource.UserCalendar) o).name));
		SchoolCalendarDetailsSubPage details = page(SchoolCalendarDetailsSubPage.class);
		ListView events = details.getView().findViewById(R.id.subpage_simple_list_listview);
		// The calendar's page is expected to list exactly one event before the button is used.
		assertTrue(waitFor(() -> events.getAdapter().getCount() == 1));
		TextView button = details.getView().findViewById(R.id.subpage_simple_list_action_button);
		assertEquals(string(R.string.add_to_my_schedule), button.getText().toString());

		// The first click subscribes. The timetable is read only after waitSynced, because the
		// calendar's events reach the schedule through the sync that follows.
		click(button);
		assertTrue(waitFor(this::subscribed));
		assertTrue(waitFor(() -> string(R.string.remove_from_my_schedule).contentEquals(button.getText())));
		this.waitSynced();
		assertTrue(titlesOn(FIRST_DAY).contains("Classes begin"));

		// The same button now carries the remove label, so this click unsubscribes.
		click(button);
		assertTrue(waitFor(() -> !this.subscribed()));
		assertTrue(waitFor(() -> string(R.string.add_to_my_schedule).contentEquals(button.getText())));
		this.waitSynced();
		assertFalse(titlesOn(FIRST_DAY).contains("Classes begin"));
	}

	/** The settings of a subscribed school calendar offer no course group's options; unsubscribing there closes them. */
	@Test
	public void schoolCalendarSettingsCloseOnUnsubscribe() throws Exception {
		// Subscribes through the schedule itself, skipping the pages, and waits for the sync so
		// the details page opens on a subscribed calendar.
		this.schedule().applyUserCalendarSubscribe(2);
		this.waitSynced();
		SchoolCalendarDetailsSubPage details = open(new SchoolCalendarDetailsSubPage(this.controller.getMainView(), 2));
		View settingsButton = details.getView().findViewById(R.id.header_settings_button);
		assertTrue(waitFor(settingsButton::isShown));
		click(settingsButton);
		CalendarSettingsSubPage settings = page(CalendarSettingsSubPage.class);
		idle();
		// A null search result means no course-group notification option is shown for a school
		// calendar.
		assertEquals(null, findText(settings.getView(), string(R.string.group_notifications)));
		click(settings.getView().findViewById(R.id.subpage_calendar_details_unsubscribe_button));
		assertTrue(waitFor(() -> !this.subscribed()));
		// current returns null once the settings subpage has been closed.
		assertTrue(waitFor(() -> current(CalendarSettingsSubPage.class) == null));
	}

	/** The timetable's drawer list, built. */
	private ListView drawer() {
		this.activity.get().findViewById(R.id.main_view_tab_timetable).performClick();
		SchedulePage schedule = page(SchedulePage.class);
		ListView list = schedule.getView().findViewById(R.id.page_schedule_drawer_listview);
		// Waits until the adapter is set and holds more than two rows, taken here as the drawer
		// being filled.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2));
		return list;
	}

	/** The position of the drawer row showing that text, waited for. */
	private static int row(ListView list, String text) {
		// A one-element array lets the lambda hand its result out. It is reset on each attempt so
		// an index from an earlier pass does not survive, and the loop stops at the first matching
		// row.
		int[] at = {-1};
		waitFor(() -> {
			at[0] = -1;
			for (int i = 0; i < list.getAdapter().getCount() && at[0] < 0; i++) {
				// A null convertView builds a fresh row each time, so the text checked reflects
				// the adapter's current data.
				View v = list.getAdapter().getView(i, null, list);
				at[0] = findText(v, text) != null ? i : -1;
			}
			return at[0] >= 0;
		});
		// waitFor returns false on timeout rather than failing, so the assertion reports which row
		// was missing.
		assertTrue("drawer row " + text, at[0] >= 0);
		return at[0];
	}

	/** Unticking a school calendar in the drawer stores its id in the settings and hides its events; ticking shows them again. */
	@Test
	public void calendarIsHiddenFromTheDrawer() throws Exception {
		this.schedule().applyUserCalendarSubscribe(2);
		this.waitSynced();
		assertTrue(waitFor(() -> titlesOn(FIRST_DAY).contains("Classes begin")));
		ListView list = drawer();
		// The checkbox comes from a newly built row. The idle after each change lets the app's
		// posted work run before the settings and timetable are read.
		CheckBox box = list.getAdapter().getView(row(list, "Northfield important dates"), null, list).findViewById(R.id.component_schedule_drawer_list_element_checkbox);
		assertTrue(box.isChecked());
		box.setChecked(false);
		idle();
		// Unchecked calendar ids are kept as strings, hence "2" rather than 2.
		assertEquals(Set.of("2"), this.controller.getSettingsManager().getUncheckedCalendarIds());
		assertFalse(titlesOn(FIRST_DAY).contains("Classes begin"));

		// The row is rebuilt to check that the adapter draws its box from the stored setting.
		box = list.getAdapter().getView(row(list, "Northfield important dates"), null, list).findViewById(R.id.component_schedule_drawer_list_element_checkbox);
		assertFalse("the drawer keeps it unticked", box.isChecked());
		box.setChecked(true);
		idle();
		assertTrue(this.controller.getSettingsManager().getUncheckedCalendarIds().isEmpty());
		assertTrue(titlesOn(FIRST_DAY).contains("Classes begin"));
	}

	/**
	 * The phone's calendar store (CalendarContract), as the phone keeps it: a calendar "Personal"
	 * (id 7) of a synced account, with one event on the first day of term.
	 */
	public static final class PhoneCalendars extends ContentProvider {

		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database, new for each registration of the provider.
			this.db = SQLiteDatabase.create(null);
			// Table names match the first URI path segment, since query, insert, delete and update
			// all use that segment as the table.
			this.db.execSQL("create table calendars (_id integer primary key, account_name text, account_type text, name text, calendar_displayName text,"
					+ " calendar_color integer, calendar_access_level integer, visible integer, sync_events integer)");
			this.db.execSQL("create table events (_id integer primary key, calendar_id integer, title text, description text, eventLocation text, eventColor integer,"
					+ " dtstart integer, dtend integer, eventTimezone text, allDay integer, rrule text, duration text, lastDate integer, customAppPackage text, customAppUri text)");
			this.db.execSQL("insert into calendars (_id, account_name, account_type, name, calendar_displayName) values (7, 'alice@mail.example', 'com.example.mail', 'personal', 'Personal')");
			// The event runs 18:00 to 19:00 local time on FIRST_DAY; 3600_000 ms is one hour.
			long start = new GregorianCalendar(2026, Calendar.NOVEMBER, 30, 18, 0).getTimeInMillis();
			this.db.execSQL("insert into events (_id, calendar_id, title, description, dtstart, dtend, allDay) values (1, 7, 'Dentist', '', ?, ?, 0)", new Object[] {start, start + 3600_000L});
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			boolean row = uri.getPathSegments().size() > 1; // a row's URI: content://.../calendars/7
			return this.db.query(uri.getPathSegments().get(0), projection, row ? "_id = " + uri.getLastPathSegment() : selection, row ? null : selectionArgs, null, null, sortOrder);
		}

		@Override
		public String getType(Uri uri) {
			// No MIME types are reported for any URI.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row id is appended to the table's URI. SQLiteDatabase.insert returns -1 on
			// failure, which would then end the returned URI.
			return ContentUris.withAppendedId(uri, this.db.insert(uri.getPathSegments().get(0), null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			boolean row = uri.getPathSegments().size() > 1;
			return this.db.delete(uri.getPathSegments().get(0), row ? "_id = " + uri.getLastPathSegment() : selection, row ? null : selectionArgs);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return this.db.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
		}
	}

	/**
	 * "Linked calendars +" (calendar permission granted) offers the phone's calendars; the
	 * linked one shows in the drawer and its events in the timetable; tapping it unlinks it.
	 */
	@Test
	public void phoneCalendarIsLinkedAndUnlinked() throws Exception {
		// The provider and the calendar permissions must be in place before the drawer is built,
		// so the linked-calendar section can offer the phone's calendars.
		Robolectric.setupContentProvider(PhoneCalendars.class, CalendarContract.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
		ListView list = drawer();
		// The section title is shown in upper case, so the search text is upper-cased to match.
		View title = list.getAdapter().getView(row(list, string(R.string.linked_calendars).toUpperCase()), null, list);
		click(findText(title, string(R.string.add)));
		choose("Personal");
		// Linked phone calendars are stored by their long id, 7 for "Personal".
		assertEquals(Set.of(7L), this.controller.getSettingsManager().getSourceSystemCalendarIds());
		assertTrue(waitFor(() -> titlesOn(FIRST_DAY).contains("Dentist")));

		int at = row(list, "Personal");
		// The row's position doubles as its item id in the click.
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		// Unlinking asks for confirmation before the setting is cleared.
		confirm();
		assertTrue(this.controller.getSettingsManager().getSourceSystemCalendarIds().isEmpty());
		assertFalse(titlesOn(FIRST_DAY).contains("Dentist"));
	}

	/** The values of a column of the phone's calendar store. */
	private static List<String> phone(Uri uri, String column, String selection) {
		List<String> out = new ArrayList<>();
		// Only one column is projected, so it is read at index 0. The cursor is closed by
		// try-with-resources.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] {column}, selection, null, null)) {
			while (c.moveToNext()) {
				out.add(c.getString(0));
			}
		}
		return out;
	}

	/**
	 * "Configure" (its main switch on the header colour) with "My events" on copies alice's own events into a
	 * phone calendar of the app; turned off, that phone calendar is dropped.
	 */
	@Test
	public void chosenCalendarIsCopiedToThePhone() throws Exception {
		Robolectric.setupContentProvider(PhoneCalendars.class, CalendarContract.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
		// The event starts a day ahead, so it lies in the future.
		long start = System.currentTimeMillis() + 86400_000L;
		this.schedule().applyUserEventCreate(0, "Lab report", "", false, start, start + 3600_000L, -1L, new ArrayList<>(), null, null, null, null);
		this.waitSynced();
		SelectCalendarsToSyncWithSystemSubPage configure = open(new SelectCalendarsToSyncWithSystemSubPage(this.controller.getMainView()));
		View main = configure.getView().findViewById(R.id.subpage_tree_root_settings_onoffsettingsview);
		// The main switch's parent is expected to paint a plain ColorDrawable in the header
		// colour.
		assertEquals(this.activity.get().getColor(R.color.header_background), ((android.graphics.drawable.ColorDrawable) ((View) main.getParent()).getBackground()).getColor());
		assertTrue(waitFor(() -> findText(configure.getView(), string(R.string.my_events)) != null));
		// The "My events" label sits inside its OnOffOptionView, so its parent is the switch.
		OnOffOptionView myEvents = (OnOffOptionView) findText(configure.getView(), string(R.string.my_events)).getParent();
		myEvents.setChecked(true);
		this.waitSynced();
		// The app's phone calendar is found by its stored name MY_EVENTS, and its id then selects
		// its events.
		List<String> copy = phone(CalendarContract.Calendars.CONTENT_URI, "_id", "name = 'MY_EVENTS'");
		assertEquals(1, copy.size());
		assertEquals(List.of("Lab report"), phone(CalendarContract.Events.CONTENT_URI, "title", "calendar_id = " + copy.get(0)));

		myEvents.setChecked(false);
		this.waitSynced();
		assertEquals(List.of(), phone(CalendarContract.Calendars.CONTENT_URI, "_id", "name = 'MY_EVENTS'"));
		// Only the calendar the provider created remains once the app's copy is dropped.
		assertEquals(List.of("personal"), phone(CalendarContract.Calendars.CONTENT_URI, "name", null));
	}
}
