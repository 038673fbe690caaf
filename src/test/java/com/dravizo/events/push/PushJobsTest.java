/*
 * Exercises push registration, incoming pushes, notification taps, analytics posting, the inbox
 * badge and update prompts by feeding intents straight into OLLService.onStartCommand and reading
 * the results from the shadow notification manager and the in-memory backend tables. push and tap
 * build the two intent kinds the service handles, and extraData builds the JSON payload both
 * carry. registration finds this device's row in gcm_registrations, and appEvents counts the
 * posted analytics rows of one action. Many tests pause the activity first, because whether a push
 * reaches the tray, and when analytics are sent, depend on the app being in the background.
 */
package com.dravizo.events.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.controller.service.OLLService;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.events.EventsApp;
import com.dravizo.launch.AppLauncher;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.events.EventDetailsSubPage;
import com.dravizo.view.page.events.EventsSubPage;
import com.dravizo.view.page.inbox.CampusAnnouncementsSubPage;
import com.dravizo.view.page.inbox.InboxPage;
import com.dravizo.view.page.students.ProfilePage;
import com.dravizo.view.page.userprofile.userpage.UserSubPage;
import com.google.android.gms.iid.InstanceID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Push notifications and background work, through OLLService and the app
 * against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	/**
	 * A fresh app per test, released by stop, so tray contents and backend rows from one test do
	 * not carry over through this field.
	 */
	private EventsApp app;

	@Before
	public void start() throws Exception {
		this.app = new EventsApp();
	}

	@After
	public void stop() {
		this.app.stop();
	}

	private OLLService service() {
		// The service is reached through the current activity, so this needs a live activity.
		return this.app.activity.get().getService();
	}

	private static NotificationManager tray() {
		// The system notification manager; its Robolectric shadow holds the posted notifications,
		// looked up by tag and id.
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static String extraData(int type, Integer userId, Integer relatedId, Integer extraId) throws Exception {
		// putOpt leaves out any null id, so extraData(-1, 2, null, null) gives a payload with only
		// the keys type and user_id.
		return new JSONObject().put("type", type).putOpt("user_id", userId).putOpt("related_obj_id", relatedId).putOpt("extra_obj_id", extraId).toString();
	}

	/** A push as the push service hands it to OLLService. */
	private void push(String message, String extraData) {
		Intent intent = new Intent(OLLService.INTENT_NAME_C2DM);
		intent.putExtra(OLLService.INTENT_EXTRA_MESSAGE, message);
		intent.putExtra(OLLService.INTENT_EXTRA_NAME_EXTRA_DATA, extraData);
		// Hands the push to the service the way the platform delivers a start command.
		this.service().onStartCommand(intent, 0, 2);
		// The condition never holds, so this only lets 200 ms of pending work run, giving the
		// service time to post its notification before the caller reads the tray.
		AppLauncher.waitFor(() -> false, 200);
	}

	/** A tap on a tray notification, as its pending intent hands it to OLLService. */
	private void tap(String tag, int id, String extraData) {
		Intent intent = new Intent(OLLService.INTENT_NAME_CLICK_ON_NOTIFICATION);
		intent.putExtra(OLLService.INTENT_EXTRA_NOTIFICATION_TAG, tag);
		intent.putExtra(OLLService.INTENT_EXTRA_NOTIFICATION_ID, id);
		intent.putExtra(OLLService.INTENT_EXTRA_NAME_EXTRA_DATA, extraData);
		// No pause follows here; callers instead wait for the page the tap opens.
		this.service().onStartCommand(intent, 0, 3);
	}

	private JSONObject registration() {
		// This device's token, compared with each stored registration_id below.
		String id = InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken("YOUR_GCM_SENDER_ID", "GCM");
		// Every stored row is scanned; a null result means no row carries this device's token,
		// which is how the logout test sees the device unregistered.
		for (JSONObject o : this.app.backend.table("gcm_registrations")) {
			if (id.equals(o.optString("registration_id"))) {
				return o;
			}
		}
		return null;
	}

	@Test
	public void theDeviceRegistersForPushOnConnectAndUnregistersAtLogout() {
		this.app.login("alice");
		// Registration runs by itself after login, so the row is polled for up to 10 s.
		assertTrue(AppLauncher.waitFor(() -> this.registration() != null, 10000));
		// The row belongs to user 1, the signed-in sample user, and holds the same id the service
		// reports.
		assertEquals(1, this.registration().optInt("user_id"));
		assertEquals(this.service().getGCMRegistrationId(), this.registration().optString("registration_id"));

		this.app.activity.get().actionLogout();
		// After logout no row carries this device's token any more.
		assertTrue(AppLauncher.waitFor(() -> this.registration() == null, 10000));
	}

	@Test
	public void aRegistrationTheServerKnowsAlreadyIsConfirmed() throws Exception {
		String id = InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken("YOUR_GCM_SENDER_ID", "GCM");
		// Seeds a row for this device owned by user 2 and not activated, as if left behind by
		// another account.
		this.app.backend.insert("gcm_registrations", new JSONObject().put("registration_id", id).put("user_id", 2).put("is_activated", 0));
		this.app.login("alice");
		// The existing row must be taken over: moved to user 1 and activated.
		assertTrue(AppLauncher.waitFor(() -> this.registration().optInt("user_id") == 1 && this.registration().optInt("is_activated") == 1, 10000));
		// No second row is added for the same token.
		assertEquals(1, this.app.backend.table("gcm_registrations").size());
	}

	@Test
	public void aPushInTheBackgroundShowsInTheTrayAndOnlyWhenTheSettingsAllow() throws Exception {
		this.app.login("alice");
		// With the activity paused, a push goes to the tray instead of to an open page.
		this.app.activity.pause();
		// past the sound's cooldown (static in OLLNotificationsManager) after an earlier test's notification
		AppLauncher.waitFor(() -> false, 1100);
		this.push("Bob: hi", extraData(-1, 2, null, null));
		// The chat push of type -1 from user 2 is stored under tag NEW_CHAT_MESSAGE with id 2, the
		// sender's id.
		assertEquals(1, shadowOf(tray()).size());
		// shown once: a second showing of the same push would replace it without its sound
		assertNotNull(shadowOf(tray()).getNotification("NEW_CHAT_MESSAGE", 2).sound);

		// app-wide notifications off: a feed push is not shown, a 301 with extra id 0 still is
		this.service().getSettingsManager().setAppWideNotifications(false);
		// The tray still holds one notification, so this feed push was dropped.
		this.push("New post", extraData(1, 5, 1, null));
		assertEquals(1, shadowOf(tray()).size());
		this.push("Campus closed today", extraData(301, 7, 1, 0));
		// The announcement is stored under its own tag, with id 7, the sender's id.
		assertNotNull(shadowOf(tray()).getNotification("STORE_ANNOUNCEMENT", 7));
	}

	@Test
	public void aPushWhileTheAppIsInFrontIsShownOnlyIfNoPageHandlesIt() throws Exception {
		this.app.login("alice");
		// Opens the chat tab of user 2, the page that takes that sender's chat pushes.
		this.app.open(new UserSubPage(this.app.controller().getMainView(), 2, UserSubPage.TAB_INDEX_CHAT));
		this.push("Bob: hi", extraData(-1, 2, null, null));
		// The open chat takes the push, so nothing reaches the tray.
		assertEquals(0, shadowOf(tray()).size());
		this.push("Carol: hello", extraData(-1, 3, null, null));
		// No page handles user 3, so that chat is shown in the tray.
		assertNotNull(shadowOf(tray()).getNotification("NEW_CHAT_MESSAGE", 3));
	}

	@Test
	public void tappingANotificationOpensTheScreenOfItsType() throws Exception {
		this.app.login("alice");
		// The payload's type and related id pick the screen; here type 402 with related id 1 opens
		// the details of event 1.
		this.tap("CAMPUS_EVENT_ATTENDANCE_VERIFIED_NOTIFICATION", 1, extraData(402, 1, 1, null));
		EventDetailsSubPage details = this.app.waitForPage(EventDetailsSubPage.class);
		TextView title = (TextView) details.getView().findViewById(R.id.subpage_event_details_title_textview);
		// The event title loads asynchronously, hence the poll; the expected title comes from the
		// seed data for event 1.
		assertTrue(AppLauncher.waitFor(() -> "Welcome Concert".contentEquals(title.getText()), 10000));

		this.tap("NEW_CHAT_MESSAGE", 2, extraData(-1, 2, null, null));
		this.app.waitForPage(UserSubPage.class);
		// A friend request tap opens the inbox; an accepted request opens the profile page.
		this.tap("USER_FRIEND_REQUEST", 2, extraData(201, 2, null, null));
		this.app.waitForPage(InboxPage.class);
		this.tap("USER_FRIEND_REQUEST_ACCEPTED", 2, extraData(211, 2, null, null));
		this.app.waitForPage(ProfilePage.class);

		// every tap is logged to analytics: they reach the backend when the app pauses
		this.app.activity.pause();
		// Four taps were made above, so exactly four NOTIFICATION_CLICK rows must reach app_events
		// once the activity pauses.
		assertTrue(AppLauncher.waitFor(() -> this.appEvents(OLLAAppAction.NOTIFICATION_CLICK) == 4, 10000));
	}

	/** Two notifications of one id (Bob's chat, Bob's accepted request) keep their own taps. */
	@Test
	public void aTapOpensItsOwnNotificationsScreen() throws Exception {
		this.app.login("alice");
		this.app.activity.pause();
		this.push("Bob: hi", extraData(-1, 2, null, null));
		// Both pushes come from user 2, so both notifications carry id 2, under different tags.
		this.push("Bob accepted your friend request", extraData(211, 2, null, null));
		// The chat notification's own saved pending intent is replayed, so the check covers the
		// intent the service built when it posted the notification.
		Intent chatTap = shadowOf(shadowOf(tray()).getNotification("NEW_CHAT_MESSAGE", 2).contentIntent).getSavedIntent();
		this.app.activity.resume();
		// Replayed in the foreground, the chat tap must open the user page, not the screen of the
		// later push with the same id.
		this.service().onStartCommand(chatTap, 0, 3);
		this.app.waitForPage(UserSubPage.class);
	}

	/** The announcements page, an event page and the inbox dismiss the notifications that open them. */
	@Test
	public void thePagesOfPushesDismissTheirNotifications() throws Exception {
		this.app.login("alice");
		this.app.activity.pause();
		// Three pushes of three types, all posted while paused: an announcement, an attendance
		// notice for event 1 and a friend request.
		this.push("Library closes at 6 pm", extraData(301, 7, 1, 1));
		this.push("Your attendance is verified", extraData(402, 5, 1, null));
		this.push("Carol wants to be your friend", extraData(201, 3, null, null));
		// Distinct tags and ids, so none replaced another.
		assertEquals(3, shadowOf(tray()).size());
		this.app.activity.resume();
		this.app.open(new CampusAnnouncementsSubPage(this.app.controller().getMainView()));
		this.app.open(new EventDetailsSubPage(this.app.controller().getMainView(), 1));
		// The inbox is reached by its bottom tab rather than through app.open.
		this.app.activity.get().findViewById(R.id.main_view_tab_inbox).performClick();
		this.app.waitForPage(InboxPage.class);
		// Dismissal can lag behind the pages opening, so the tray is polled until it is empty.
		assertTrue(AppLauncher.waitFor(() -> shadowOf(tray()).size() == 0, 5000));
	}

	@Test
	public void aClickIsRecordedWithItsScreenAndPostedToTheServer() {
		// The search button of the events page is the click whose analytics row is checked.
		this.app.open(new EventsSubPage(this.app.controller().getMainView())).getView().findViewById(R.id.header_search_button).performClick();
		this.app.activity.pause();
		assertTrue(AppLauncher.waitFor(() -> this.appEvents(OLLAAppAction.SEARCH_HEADER_BUTTON) == 1, 10000));
		// The posted row must carry the events list screen as its screen_id.
		assertTrue(this.app.backend.table("app_events").toString().contains("\"screen_id\":" + OLLAAppContext.CAMPUS_EVENT_LIST.getId()));
	}

	/** How many recorded events of the action the backend received. */
	private int appEvents(OLLAAppAction action) {
		// The id must be followed by a comma or closing brace, so action 5 matches "action_id":5,
		// but not "action_id":57; the table's JSON text is scanned as a whole.
		Matcher m = Pattern.compile("\"action_id\":" + action.getId() + "[,}]").matcher(this.app.backend.table("app_events").toString());
		int n = 0;
		while (m.find()) {
			n++;
		}
		return n;
	}

	@Test
	public void aChatPushRefreshesTheInboxBadge() throws Exception {
		this.app.login("alice");
		TextView badge = (TextView) this.app.activity.get().findViewById(R.id.main_view_tab_inbox).findViewById(R.id.main_view_bottom_tab_counter_textview);
		// The seed data leaves the signed-in user one unread message, so the badge starts at 1.
		assertTrue(AppLauncher.waitFor(() -> "1".contentEquals(badge.getText()) && badge.getVisibility() == View.VISIBLE, 10000));

		// The unread message is stored before the push, since the badge count is read back from
		// the backend rather than taken from the push.
		this.app.backend.insert("chat_messages", new JSONObject().put("from_user_id", 3).put("to_user_id", 1).put("message", "Lunch?").put("time", System.currentTimeMillis() / 1000).put("is_read", 0).put("image_url", ""));
		this.push("Carol: Lunch?", extraData(-1, 3, null, null));
		// One more unread message moves the badge from 1 to 2.
		assertTrue(AppLauncher.waitFor(() -> "2".contentEquals(badge.getText()), 10000));
	}

	@Test
	public void openingTheChatOfANotificationDismissesIt() throws Exception {
		this.app.login("alice");
		this.app.activity.pause();
		this.push("Bob: hi", extraData(-1, 2, null, null));
		assertNotNull(shadowOf(tray()).getNotification("NEW_CHAT_MESSAGE", 2));
		this.app.activity.resume();

		// Opening user 2's chat must clear that sender's chat notification.
		AbstractPage page = this.app.open(new UserSubPage(this.app.controller().getMainView(), 2, UserSubPage.TAB_INDEX_CHAT));
		assertTrue(AppLauncher.waitFor(() -> shadowOf(tray()).getNotification("NEW_CHAT_MESSAGE", 2) == null, 5000));
		// Dismissing the notification must not close the page that caused it.
		assertFalse(page.isKilled());
	}

	@Test
	public void aMandatoryUpdateBlocksTheAppAndAnOptionalOneShowsABanner() throws Exception {
		// The stored config row is changed in place; the app reads it again on the next resume.
		JSONObject config = this.app.backend.find("app_configuration", 1);
		config.put("has_update", true);
		// A pause and resume makes the app fetch its configuration again.
		this.app.activity.pause().resume();
		TextView banner = (TextView) this.app.activity.get().findViewById(R.id.main_notification_textview);
		String updateText = RuntimeEnvironment.getApplication().getString(R.string.new_update_available);
		assertTrue(AppLauncher.waitFor(() -> updateText.contentEquals(banner.getText()) && banner.isShown(), 10000));

		// With both flags set, the update becomes mandatory.
		config.put("is_update_mandatory", true);
		this.app.activity.pause().resume();
		String mandatory = RuntimeEnvironment.getApplication().getString(R.string.message_update_mandatory);
		assertTrue(AppLauncher.waitFor(() -> mandatory.equals(EventsApp.dialogMessage()), 10000));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The mandatory dialog cannot be dismissed by a touch outside it.
		assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
		// The negative button closes the app, so the activity must end up finishing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(AppLauncher.waitFor(() -> this.app.activity.get().isFinishing(), 2000));
	}
}
