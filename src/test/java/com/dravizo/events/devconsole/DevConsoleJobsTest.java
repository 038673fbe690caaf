/*
 * Drives the running app under Robolectric to check the developer console and the dev-build login
 * shortcuts. Each test gets a fresh EventsApp in start, which stop releases afterwards. restart
 * logs out so the controller is rebuilt and rereads its start settings. devBuild rewrites the
 * overwrite config file before such a restart or before a login page is opened. The console test
 * stores a setting, restarts, opens the console pager and checks its logs page and its
 * start-on-launch option. The login test long-presses sign-in, picks a configured account from the
 * chooser and signs in with it.
 */
package com.dravizo.events.devconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.OLLController;
import com.dravizo.events.EventsApp;
import com.dravizo.launch.AppLauncher;
import com.dravizo.view.page.events.EventsSubPage;
import com.dravizo.view.page.login.LoginSubPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The developer console and the dev login shortcuts, through the app as it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class DevConsoleJobsTest {

	/**
	 * A new app for every test; stop releases it after each one, so settings changed by one test
	 * are not seen by the next through this field.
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

	/** The app built anew, as after a logout, so that it reads its start settings again. */
	private OLLController restart() {
		// The old controller is kept so the wait can tell the rebuilt one apart; a plain non-null
		// check would pass at once while the old controller is still in place.
		OLLController old = this.app.controller();
		this.app.activity.get().actionLogout();
		// The wait result is not checked here: if no new controller appears within 10 s, the
		// caller simply gets whichever controller is current then.
		AppLauncher.waitFor(() -> this.app.controller() != null && this.app.controller() != old, 10000);
		return this.app.controller();
	}

	/** Makes the app a dev build with these login shortcuts, and lets it read its config anew, as at its next start. */
	private void devBuild(JSONArray credentials) throws Exception {
		File overwrite = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wl_overwrite.json");
		// The whole existing config is read and only the two keys are added, so every other
		// setting in the file is kept; this throws if the file does not exist yet.
		JSONObject config = new JSONObject(new String(Files.readAllBytes(overwrite.toPath()), StandardCharsets.UTF_8));
		config.put("dev_options_enabled", true).put("credentials", credentials);
		Files.write(overwrite.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
		// The returned id is discarded; the call is made only for its side effect on the app's
		// config.
		OLLAppConstants.getSchoolId(RuntimeEnvironment.getApplication());
	}

	@Test
	public void theConsoleStartsOnLaunchWhenSetAndShowsItsOptionsAndLogs() {
		View buttons = this.app.activity.get().findViewById(R.id.dev_console_buttons_container);
		// Before the setting is stored, the console buttons start hidden.
		assertEquals(View.GONE, buttons.getVisibility());
		this.app.controller().getSettingsManager().setStartDevConsoleOnAppLaunch(true);
		// The setting is read only at start, so the visibility check comes after the restart.
		OLLController controller = this.restart();
		assertEquals(View.VISIBLE, this.app.activity.get().findViewById(R.id.dev_console_buttons_container).getVisibility());

		this.app.activity.get().findViewById(R.id.dev_console_open_button).performClick();
		View pager = this.app.activity.get().findViewById(R.id.component_dev_console_pager);
		assertEquals(View.VISIBLE, pager.getVisibility());

		// the logs page lists what the app logged since (here: the analytics of a click); a tap shows the entry
		this.app.open(new EventsSubPage(controller.getMainView())).getView().findViewById(R.id.header_search_button).performClick();
		this.app.activity.get().findViewById(R.id.dev_console_header_refresh_button).performClick();
		// Page index 1 of the console pager is the logs list.
		ListView logs = (ListView) ((OLLViewPagerWrapper) pager).getInflatedPageView(1);
		// Entries must outnumber the header rows, meaning at least one log entry exists, before
		// row 1 can be tapped.
		assertTrue(AppLauncher.waitFor(() -> logs.getAdapter().getCount() > logs.getHeaderViewsCount(), 5000));
		// The same position 1 goes to getView and performItemClick, so the tap lands on the row
		// just built.
		logs.performItemClick(logs.getAdapter().getView(1, null, logs), 1, 0);
		assertTrue(AppLauncher.waitFor(() -> EventsApp.dialogMessage() != null && !EventsApp.dialogMessage().isEmpty(), 2000));

		// the option turns the start on launch off again
		OnOffOptionView startOnLaunch = (OnOffOptionView) pager.findViewById(R.id.dev_console_start_console_on_app_launch);
		// The option mirrors the setting stored before the restart.
		assertTrue(startOnLaunch.isChecked());
		startOnLaunch.performClick();
		// The click writes to the settings manager at once; no restart is needed to read the new
		// value.
		assertFalse(controller.getSettingsManager().isStartDevConsoleOnAppLaunch());
	}

	/** A dev build opens with the console. */
	@Test
	public void aDevBuildStartsWithTheConsole() throws Exception {
		// An empty credentials array still sets dev options on, and that alone makes the console
		// buttons show after the restart.
		this.devBuild(new JSONArray());
		this.restart();
		assertEquals(View.VISIBLE, this.app.activity.get().findViewById(R.id.dev_console_buttons_container).getVisibility());
	}

	@Test
	public void theDevLoginOffersTheConfiguredAccounts() throws Exception {
		// One login account is configured.
		this.devBuild(new JSONArray().put(new JSONObject().put("email", "bob@northfield.example").put("password", "bob-pass")));

		OLLController controller = this.app.controller();
		LoginSubPage login = this.app.open(new LoginSubPage(controller.getMainView()));
		// A long click, not a plain one, opens the account chooser.
		login.getView().findViewById(R.id.subpage_login_sign_in_button).performLongClick();
		assertTrue(AppLauncher.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 2000));
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// One configured account gives two rows, so the chooser holds one row beyond the accounts.
		assertEquals(2, choices.getAdapter().getCount());
		// Picking row 0 fills the email field with the first account's address.
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		assertEquals("bob@northfield.example", ((EditText) login.getView().findViewById(R.id.login_email_input)).getText().toString());

		// The plain click signs in with the filled fields; the session may take up to 10 s to hold
		// a user.
		login.getView().findViewById(R.id.subpage_login_sign_in_button).performClick();
		assertTrue(AppLauncher.waitFor(() -> controller.getSessionManager().getCurrentUser() != null, 10000));
		assertEquals("bob@northfield.example", controller.getSessionManager().getCurrentUser().email);
	}
}
