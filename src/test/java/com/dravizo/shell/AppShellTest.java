/*
 * Drives the app shell through whole-app scenarios on Robolectric. Most tests start the app for
 * school id 1 and may sign in a sample user. They then use the bottom tabs, the back key, restarts
 * and dialogs, and check the page stack, the session, the stored rating state and the intents sent
 * to the store. The shared waiting helpers poll with timeouts because pages, dialogs and request
 * answers arrive asynchronously. The rating tests write shared preferences before start so the
 * prompt is already due at exit.
 */
package com.dravizo.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.launch.AppLauncher;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;
import com.dravizo.view.page.students.ProfilePage;
import com.dravizo.view.page.userprofile.userpage.UserSubPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The app shell: resuming after a restart, the bottom tabs, back, exit and
 * the rating prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest extends AbstractShellTest {

	/** After a restart the saved page stack comes back in order and the session still works on the backend. */
	@Test
	public void restartResumesPageStackAndSession() throws Exception {
		this.start(1);
		this.logIn("alice@northfield.example", "alice-pass");
		this.activity.get().findViewById(R.id.main_view_tab_profile).performClick();
		assertTop(ProfilePage.class);
		// User 2's page is opened on top of the profile root, so the stack holds two pages to
		// restore.
		this.controller().getMainView().openPage(new UserSubPage(this.controller().getMainView(), 2));
		assertTop(UserSubPage.class);

		// Pause, stop and destroy, then a fresh activity: only what the app persisted carries into
		// the new instance.
		this.restart();

		assertTop(UserSubPage.class);
		// Both the top page and the root below it must come back, which shows the stack order was
		// kept.
		assertTrue(this.controller().getMainView().getPagesContainer().getCurrentRootPage() instanceof ProfilePage);
		assertEquals(2, this.controller().getSessionManager().getConnectionState());
		assertEquals("alice@northfield.example", this.controller().getSessionManager().getCurrentUser().email);
		// A one-element array lets the anonymous callback store its result where the test can read
		// it.
		final User[] bob = {null};
		GetRequestCallBack<User> cb = new GetRequestCallBack<User>() {
			@Override
			protected void requestResult(User result) {
				bob[0] = result;
			}
		};
		this.controller().getWebserviceAPISubController().getUserFromId(2, cb);
		// This blocks until the request completes, so the fetched user is checked only after a
		// real round trip made with the restored session.
		cb.waitForRequestCompletion();
		assertEquals("bob@northfield.example", bob[0].email);
	}

	/** Without usable Play services the launch asks to update them; "OK" opens the store and ends the app. */
	@Test
	public void missingPlayServicesOfferTheStore() throws Exception {
		// The property is set only around setup and cleared in finally, so it cannot leak into
		// later tests even if setup throws.
		System.setProperty("play.services.status", "2");
		try {
			this.activity = Robolectric.buildActivity(MainActivity.class).setup();
		}
		finally {
			System.clearProperty("play.services.status");
		}
		// Passing null as the previous dialog means any showing alert dialog is accepted.
		AlertDialog update = dialogAfter(null);
		assertEquals(string(R.string.need_fix_google_play_services), message(update));
		pressPositive(update);
		Intent store = shadowOf(this.activity.get()).getNextStartedActivity();
		// OK must start an activity whose data is the store URL for this activity, and it must
		// leave the activity finishing.
		assertEquals(OLLAppConstants.getGooglePlayServicesMarketURL(this.activity.get()), store.getDataString());
		assertTrue(this.activity.get().isFinishing());
	}

	/** With an update out, the update banner shows from the start. */
	@Test
	public void anUpdateShowsItsBannerAtTheStart() throws Exception {
		this.start(1);
		// The configuration row is changed after the first start, and the restart makes the app
		// pick it up from launch.
		this.backend.find("app_configuration", 1).put("has_update", true);
		this.restart();
		TextView banner = (TextView) this.activity.get().findViewById(R.id.main_notification_textview);
		String update = RuntimeEnvironment.getApplication().getString(R.string.new_update_available);
		assertTrue(AppLauncher.waitFor(() -> update.contentEquals(banner.getText()) && banner.isShown(), 10000));
	}

	/** Once the school loads, the headers take its branding colour, so their white titles show. */
	@Test
	public void headersTakeTheSchoolBrandingColour() throws Exception {
		this.start(1);
		assertTrue(AppLauncher.waitFor(() -> this.find(CampusGuidePage.class) != null, 5000));
		View header = this.find(CampusGuidePage.class).getView().findViewById(R.id.component_header_container);
		// the guide's header lets the banner show through: its colour's alpha is its own
		int branding = AndroidUtils.parseColor(this.backend.get("schools", 1).optString("branding_color")) & 0xFFFFFF;
		assertTrue(AppLauncher.waitFor(() -> (((ColorDrawable) header.getBackground()).getColor() & 0xFFFFFF) == branding, 10000));
		// The header must also not be plain white, or the white titles would not show against it.
		assertNotEquals(Color.WHITE & 0xFFFFFF, ((ColorDrawable) header.getBackground()).getColor() & 0xFFFFFF);
	}

	/** Logged out, a locked tab opens registration instead; a visitor only gets the "locked" message. */
	@Test
	public void lockedTabsAskForLoginOrTellVisitorsTheyAreLocked() throws Exception {
		this.start(1);
		// The test waits for the school info before tapping, so the tab is handled with the school
		// loaded.
		assertTrue(AppLauncher.waitFor(() -> this.controller().getModel().getSchoolInfo().getSchool() != null, 10000));
		this.activity.get().findViewById(R.id.main_view_tab_timetable).performClick();
		assertTop(RegistrationSubPage.class);
		assertTrue(this.controller().getMainView().getPagesContainer().getCurrentRootPage() instanceof CampusGuidePage);

		// The onboarding choice is changed in place, without a restart. The latest dialog is
		// remembered so that only a newer one is accepted.
		this.controller().getSettingsManager().setOnboardingChoice(3);
		AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
		this.activity.get().findViewById(R.id.main_view_tab_inbox).performClick();
		assertEquals(string(R.string.visitor_sign_in_locked_message), message(dialogAfter(before)));
		assertTrue(this.controller().getMainView().getPagesContainer().getCurrentRootPage() instanceof CampusGuidePage);
	}

	/** Logged in, a tab opens its root page; tapping the current tab closes its sub pages; the feed tab shows for a school with the campus wall. */
	@Test
	public void tabsOpenRootPagesAndCurrentTabClosesSubPages() throws Exception {
		this.start(1);
		this.logIn("alice@northfield.example", "alice-pass");
		View profileTab = this.activity.get().findViewById(R.id.main_view_tab_profile);
		profileTab.performClick();
		assertTop(ProfilePage.class);
		this.controller().getMainView().openPage(new UserSubPage(this.controller().getMainView(), 2));
		assertTop(UserSubPage.class);
		// Tapping the tab of the current root clears its sub pages; the user page must be gone,
		// not merely hidden.
		profileTab.performClick();
		assertTop(ProfilePage.class);
		assertNull(this.find(UserSubPage.class));
		// The feed tab's visibility is polled for up to 10 s after the tab checks.
		assertTrue(AppLauncher.waitFor(() -> this.activity.get().findViewById(R.id.main_view_tab_feed).getVisibility() == View.VISIBLE, 10000));
	}

	/** Back closes the top page; on the last page it asks to exit, then the due rating prompt: "Later" postpones it and exits. */
	@Test
	public void backClosesPagesThenAsksExitAndRating() throws Exception {
		SharedPreferences rating = RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREF_FILE_NAME_USER_RATING_STATE, 0);
		// A next prompt time 1 ms after the epoch is already past, so the rating prompt is due at
		// exit. commit writes synchronously before the app starts.
		rating.edit().putLong("next_prompt_time", 1L).commit();
		this.start(1);
		this.logIn("alice@northfield.example", "alice-pass");
		this.controller().getMainView().openPage(new UserSubPage(this.controller().getMainView(), 2));
		assertTop(UserSubPage.class);
		MainActivity main = this.activity.get();
		List<?> pages = this.controller().getMainView().getPagesContainer().getPagesList();
		// Back is pressed once per page, and each press must remove exactly one page, until only
		// the root page is left.
		while (pages.size() > 1) {
			int n = pages.size();
			main.onBackPressed();
			assertTrue(AppLauncher.waitFor(() -> pages.size() == n - 1, 5000));
		}
		assertNull(this.find(UserSubPage.class));
		// Remembering the latest dialog makes dialogAfter wait for the exit question instead of
		// returning an older dialog.
		AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
		main.onBackPressed();
		AlertDialog exit = dialogAfter(before);
		assertEquals(string(R.string.exit_app_question), message(exit));
		pressPositive(exit);
		AlertDialog rate = dialogAfter(exit);
		assertEquals(string(R.string.rating_dialog_question, "Campus"), message(rate));
		// The rating dialog shows only after exit is confirmed, and the activity must not be
		// finishing until the dialog is answered.
		assertFalse(main.isFinishing());
		// The neutral button ("Later") must finish the activity and move next_prompt_time past the
		// current time.
		press(rate, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(main.isFinishing());
		assertTrue(rating.getLong("next_prompt_time", 0) > System.currentTimeMillis());
	}

	/** "Rate" opens the store page and the prompt never comes back. */
	@Test
	public void rateOpensStoreAndDisablesPrompt() throws Exception {
		SharedPreferences rating = RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREF_FILE_NAME_USER_RATING_STATE, 0);
		rating.edit().putLong("next_prompt_time", 1L).commit();
		this.start(1);
		this.logIn("alice@northfield.example", "alice-pass");
		MainActivity main = this.activity.get();
		List<?> pages = this.controller().getMainView().getPagesContainer().getPagesList();
		// Here each back press is followed by a fixed 300 ms wait instead of a check on the page
		// count.
		while (pages.size() > 1) {
			main.onBackPressed();
			AppLauncher.waitFor(() -> false, 300);
		}
		AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
		main.onBackPressed();
		AlertDialog exit = dialogAfter(before);
		pressPositive(exit);
		// The positive button of the rating dialog ("Rate") must start the store activity and
		// disable the prompt.
		pressPositive(dialogAfter(exit));
		Intent store = shadowOf(main).getNextStartedActivity();
		assertNotNull(store);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store intent must be a view action whose data contains the app's package name.
		assertTrue(store.getDataString(), store.getDataString().contains(main.getPackageName()));
		assertTrue(rating.getBoolean("disabled", false));
		// Both the stored disabled flag and the model's choice must agree that the prompt will not
		// show again.
		assertFalse(this.controller().getModel().getUserRatingChoice().shouldShowRatingDialog());
	}
}
