/*
 * Drives events, QR attendance and ratings end to end, each test on a freshly started EventsApp
 * that is stopped afterwards. Tests open pages or call static entry points, then poll with
 * AppLauncher.waitFor until the views, the unread content counter or the backend's JSON reach the
 * expected state, since the app answers asynchronously. Scans feed a generated QR bitmap straight
 * to the reader view instead of a camera. Backend records are edited directly before or after
 * login to set up ended events and unrated attendances.
 */
package com.dravizo.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.ratingbar.TintableRatingBar;
import com.dravizo.launch.AppLauncher;
import com.dravizo.model.UnreadContentCounterSubModel;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.attendance.QRScanningSubPage;
import com.dravizo.view.page.attendance.RatingSubPage;
import com.dravizo.view.page.events.EventDetailsSubPage;
import com.dravizo.view.page.events.EventsSubPage;
import com.dravizo.view.page.events.MyAttendedEventsSubPage;
import com.dravizo.view.page.events.MyUpcomingEventsSubPage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Events, QR attendance and ratings, through the app against the backend
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsJobsTest {

	/**
	 * Replaced in start before each test and shut down in stop after it.
	 */
	private EventsApp app;

	@Before
	public void start() throws Exception {
		// Granted before the app starts, so the scanner page finds the camera permission already
		// held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		this.app = new EventsApp();
	}

	@After
	public void stop() {
		// Stops the activity and then the backend, so the next test starts from a new pair.
		this.app.stop();
	}

	private static ListView list(AbstractPage page, int id) {
		// The id names the pull to refresh container; its inner ListView holds the adapter that
		// titles and the row searches read.
		return ((PullToRefreshListViewContainer) page.getView().findViewById(id)).getListView();
	}

	/** The titles of the events a list shows, header rows left out. */
	private static String titles(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			// Header rows such as the check-in row are not Event objects and are skipped.
			if (o instanceof Event) {
				b.append(((Event) o).title).append(';');
			}
		}
		// Every title ends with ';', so an equals check like "Chess Night;" also proves no other
		// event is listed.
		return b.toString();
	}

	/** What the backend keeps about alice (user 1) and the event. */
	private JSONObject alicesAttendance(int eventId) {
		// Per-user records sit under "_people", keyed by the user id as a string; null when the
		// event has no such map or no entry for alice.
		JSONObject people = this.app.backend.find("events", eventId).optJSONObject("_people");
		return people == null ? null : people.optJSONObject("1");
	}

	/** Opens the scanner and holds a QR code with the text in front of the camera. */
	private QRScanningSubPage scan(String text) throws Exception {
		QRScanningSubPage page = this.app.open(new QRScanningSubPage(this.app.controller().getMainView()));
		// The reader view may not be in the page right after open returns, so its lookup is polled
		// before use.
		AppLauncher.waitFor(() -> page.getView().findViewById(com.dravizo.androidutils.R.id.component_qrcodereaderview_wrapper_qrcodereaderview) != null, 5000);
		QRCodeReaderView camera = (QRCodeReaderView) page.getView().findViewById(com.dravizo.androidutils.R.id.component_qrcodereaderview_wrapper_qrcodereaderview);
		// Encodes the text as a 200 by 200 QR module matrix.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		int[] pixels = new int[200 * 200];
		for (int i = 0; i < pixels.length; i++) {
			// Row-major walk: x is i % 200 and y is i / 200, so i = 201 is (1, 1); set modules
			// become opaque black, the rest opaque white.
			pixels[i] = matrix.get(i % 200, i / 200) ? 0xFF000000 : 0xFFFFFFFF;
		}
		// Handed to the reader as if the camera had just shown it.
		camera.onPreviewPicture(Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888));
		return page;
	}

	/** The list, its check-in row, a search, and the whole list again once the search is closed. */
	@Test
	public void eventsListShowsTheSchoolsEventsAndTheSearchAsksTheServer() {
		EventsSubPage page = this.app.open(new EventsSubPage(this.app.controller().getMainView()));
		ListView list = list(page, R.id.page_events_pulltorefreshlistview);
		// Either order is accepted, as the test does not fix how the two events are sorted.
		assertTrue(AppLauncher.waitFor(() -> titles(list).equals("Welcome Concert;Chess Night;") || titles(list).equals("Chess Night;Welcome Concert;"), 10000));
		// attendance verification is on with one such event: the check-in header row is there
		TextView checkIn = (TextView) page.getView().findViewById(R.id.component_event_list_header_button);
		// The row's label is compared with the app's own string so the check holds in any locale.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.check_in), checkIn.getText().toString());

		page.getView().findViewById(R.id.header_search_button).performClick();
		((EditText) page.getView().findViewById(R.id.component_search_bar_search_edittext)).setText("Chess");
		// Runs whatever typing posted on the main looper with a delay of up to two seconds before
		// the list is polled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(AppLauncher.waitFor(() -> titles(list).equals("Chess Night;"), 10000));

		// Back should close the search bar and empty it, which refills the list and shows the
		// title again, as the next checks expect.
		this.app.activity.get().onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(AppLauncher.waitFor(() -> titles(list).contains("Welcome Concert;") && titles(list).contains("Chess Night;"), 10000));
		assertTrue(page.getTitleView().isShown());
	}

	/** An attendance and a check-in verified on the server, not by this phone, are read at login and asked for a rating. */
	@Test
	public void attendanceVerifiedElsewhereIsAskedForARating() throws Exception {
		// Backend times are in seconds; the event ended a minute ago.
		long now = System.currentTimeMillis() / 1000;
		// Alice is recorded as attending and verified on event 1 with a rating of -1, which the
		// counter check below expects to count as unrated.
		this.app.backend.find("events", 1).put("end", now - 60).put("_people", new JSONObject().put("1", new JSONObject().put("user_attend", 1).put("user_attend_verified", 1).put("user_rating_percent", -1)));
		// A verified check-in two hours (7200 s) old, also unrated.
		this.app.backend.find("campus_service_providers", 1).put("_checkins", new JSONArray().put(new JSONObject().put("verified_checkin_id", 1).put("user_id", 1).put("checkin_time", now - 7200).put("user_rating_percent", -1)));
		// Logging in after the backend edits is what lets the app read them at login.
		this.app.login("alice");
		UnreadContentCounterSubModel counter = this.app.controller().getModel().getUnreadContentCounter();
		assertTrue(AppLauncher.waitFor(() -> counter.getUnratedAttendedEventList().size() == 1 && counter.getUnratedServiceProviderList().size() == 1, 10000));

		// The prompt is started by hand here; the event is expected first in the rating page's
		// title.
		RatingSubPage.promptForForcedRatingIfNeeded(this.app.controller().getMainView());
		RatingSubPage<?> rating = this.app.waitForPage(RatingSubPage.class);
		TextView title = (TextView) rating.getView().findViewById(R.id.subpage_item_rating_title_textview);
		assertTrue(AppLauncher.waitFor(() -> "Welcome Concert".contentEquals(title.getText()), 10000));
	}

	@Test
	public void tappingAnEventOpensItAndAddingItToTheScheduleTellsTheServer() {
		this.app.login("alice");
		EventsSubPage events = this.app.open(new EventsSubPage(this.app.controller().getMainView()));
		ListView list = list(events, R.id.page_events_pulltorefreshlistview);
		assertTrue(AppLauncher.waitFor(() -> titles(list).contains("Welcome Concert"), 10000));
		int row = 0;
		// Steps past header rows and other events to the row of event 1.
		while (!(list.getAdapter().getItem(row) instanceof Event) || ((Event) list.getAdapter().getItem(row)).id != 1) {
			row++;
		}
		// performItemClick needs the row's view, so it is built through the adapter with no view
		// to reuse.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);

		EventDetailsSubPage details = this.app.waitForPage(EventDetailsSubPage.class);
		TextView title = (TextView) details.getView().findViewById(R.id.subpage_event_details_title_textview);
		TextView schedule = (TextView) details.getView().findViewById(R.id.subpage_event_details_schedule_button);
		assertTrue(AppLauncher.waitFor(() -> "Welcome Concert".contentEquals(title.getText()) && schedule.isShown(), 10000));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.add_to_my_schedule), schedule.getText().toString());

		schedule.performClick();
		assertTrue(AppLauncher.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.remove_from_my_schedule).contentEquals(schedule.getText()), 10000));
		// The schedule change reaches the backend asynchronously, so alice's record is polled for
		// user_attend == 1.
		assertTrue(AppLauncher.waitFor(() -> alicesAttendance(1) != null && alicesAttendance(1).optInt("user_attend") == 1, 5000));

		// The event is among my upcoming events
		MyUpcomingEventsSubPage upcoming = this.app.open(new MyUpcomingEventsSubPage(this.app.controller().getMainView()));
		ListView upcomingList = list(upcoming, R.id.subpage_my_upcoming_events_listview);
		// At least one row is enough, as the page may list other upcoming events.
		assertTrue(AppLauncher.waitFor(() -> upcomingList.getAdapter() != null && upcomingList.getAdapter().getCount() >= 1, 10000));
	}

	@Test
	public void scanningAnEventsCodeChecksInAndTheEndedEventAsksForARating() throws Exception {
		this.app.login("alice");
		// Set after login, so the app learns of the ended event through the check-in rather than
		// at login.
		this.app.backend.find("events", 1).put("end", System.currentTimeMillis() / 1000 - 60);
		QRScanningSubPage page = this.scan("https://campus.example/ea$NFU-EVT-1-7f3a");

		// The check-in must reach the backend as a verified attendance on event 1.
		assertTrue(AppLauncher.waitFor(() -> alicesAttendance(1) != null && alicesAttendance(1).optInt("user_attend_verified") == 1, 10000));
		assertTrue(AppLauncher.waitFor(() -> page.isKilled(), 5000));
		// Read from the latest shown dialog.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.you_ve_been_checked_in), EventsApp.dialogMessage());
		assertEquals(1, this.app.controller().getModel().getUnreadContentCounter().getUnratedAttendedEventList().size());

		// The event is among my attended events
		MyAttendedEventsSubPage attended = this.app.open(new MyAttendedEventsSubPage(this.app.controller().getMainView()));
		ListView attendedList = list(attended, R.id.subpage_my_attended_events_listview);
		assertTrue(AppLauncher.waitFor(() -> titles(attendedList).equals("Welcome Concert;"), 10000));

		// The event has ended: the app opens it by itself and asks for a rating
		RatingSubPage.promptForForcedRatingIfNeeded(this.app.controller().getMainView());
		RatingSubPage<?> rating = this.app.waitForPage(RatingSubPage.class);
		// A forced rating page must not be dismissible with back.
		assertTrue(!rating.canBeClosedWithBackButton());
		TintableRatingBar bar = (TintableRatingBar) rating.getView().findViewById(R.id.subpage_item_rating_ratingbar);
		TextView submit = (TextView) rating.getView().findViewById(R.id.subpage_item_rating_submit_button);
		// The bar is polled until the page has loaded the item and enabled it.
		assertTrue(AppLauncher.waitFor(() -> bar.isEnabled(), 10000));
		bar.setRating(4);
		((EditText) rating.getView().findViewById(R.id.subpage_item_rating_comment_edittext)).setText("Great band");
		assertTrue(AppLauncher.waitFor(submit::isEnabled, 2000));
		submit.performClick();

		// The assertions expect 4 stars to be stored as 80 and, in the provider test, 5 as 100,
		// that is the rating times 20.
		assertTrue(AppLauncher.waitFor(() -> alicesAttendance(1).optInt("user_rating_percent") == 80, 10000));
		assertEquals("Great band", alicesAttendance(1).optString("user_feedback_text"));
		// Once rated, the event leaves the unrated list.
		assertTrue(AppLauncher.waitFor(() -> this.app.controller().getModel().getUnreadContentCounter().getUnratedAttendedEventList().isEmpty(), 5000));
	}

	@Test
	public void anUnknownCodeChecksInNowhereAndTheScannerStaysOpen() throws Exception {
		this.app.login("alice");
		QRScanningSubPage page = this.scan("ea$NOT-A-CODE");

		// The failure dialog is polled because the check-in answer arrives asynchronously.
		assertTrue(AppLauncher.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.could_not_check_in_to_the_event_please_try_again).equals(EventsApp.dialogMessage()), 10000));
		assertTrue(!page.isKilled());
		// No "_people" entry for alice means nothing was recorded on event 1.
		assertNull(alicesAttendance(1));
	}

	@Test
	public void scanningAProvidersCodeChecksInAndLaterAsksForItsRating() throws Exception {
		this.app.login("alice");
		// Unlike event scans, a provider scan is checked through its "_checkins" array.
		QRScanningSubPage page = this.scan("https://campus.example/sp$NFU-SP-1-2b9c");

		assertTrue(AppLauncher.waitFor(() -> page.isKilled(), 10000));
		assertEquals(1, this.app.backend.find("campus_service_providers", 1).getJSONArray("_checkins").length());
		assertEquals(1, this.app.controller().getModel().getUnreadContentCounter().getUnratedServiceProviderList().size());

		// Not before the delay is over; then the rating page opens and its answer reaches the server
		RatingSubPage.promptForForcedRatingIfNeeded(this.app.controller().getMainView());
		// Waits the full half second, as the condition never holds, so a late rating page would
		// have time to open before the null check.
		AppLauncher.waitFor(() -> false, 500);
		assertNull(this.app.page(RatingSubPage.class));
		long delay = RatingSubPage.CHECKIN_TIME_TO_RATE_SECONDS;
		// A negative delay makes the fresh check-in old enough to rate at once.
		RatingSubPage.CHECKIN_TIME_TO_RATE_SECONDS = -5;
		try {
			RatingSubPage.promptForForcedRatingIfNeeded(this.app.controller().getMainView());
			RatingSubPage<?> rating = this.app.waitForPage(RatingSubPage.class);
			TintableRatingBar bar = (TintableRatingBar) rating.getView().findViewById(R.id.subpage_item_rating_ratingbar);
			TextView submit = (TextView) rating.getView().findViewById(R.id.subpage_item_rating_submit_button);
			assertTrue(AppLauncher.waitFor(() -> bar.isEnabled(), 10000));
			bar.setRating(5);
			((EditText) rating.getView().findViewById(R.id.subpage_item_rating_comment_edittext)).setText("Very kind");
			AppLauncher.waitFor(submit::isEnabled, 2000);
			submit.performClick();
			// The provider's first check-in carries the rating, 5 stars stored as 100.
			assertTrue(AppLauncher.waitFor(() -> this.app.backend.find("campus_service_providers", 1).optJSONArray("_checkins").optJSONObject(0).optInt("user_rating_percent") == 100, 10000));
		}
		finally {
			// The field is static and shared by every test in the run, so it is restored even when
			// an assertion fails.
			RatingSubPage.CHECKIN_TIME_TO_RATE_SECONDS = delay;
		}
	}
}
