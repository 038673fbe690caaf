package com.dravizo.events;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.backend.Backend;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.launch.AppLauncher;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.campusguide.EmergencyNotificationSubPage;
import com.dravizo.view.page.login.LoginSubPage;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app as it runs against the backend replacement, for the tests of events, pushes and the
 * developer console: start, log in through the login page, find pages and dialogs.
 */
public final class EventsApp {

	public final Backend backend;
	public final ActivityController<MainActivity> activity;

	/** Starts the backend replacement and the app (school 1). */
	public EventsApp() throws Exception {
		this.backend = AppLauncher.startBackend();
		AppLauncher.pointAppAt(this.backend, 1);
		this.activity = AppLauncher.startMainActivity();
		// the sample's unread union announcement opens the emergency page once it arrives: wait for it, so
		// that it can't land later over the page a test opens
		this.waitForPage(EmergencyNotificationSubPage.class);
	}

	public OLLController controller() {
		return this.activity.get().getController();
	}

	/** Logs in through the login page, as the user does. */
	public EventsApp login(String name) {
		OLLController controller = this.controller();
		controller.getMainView().openPage(new LoginSubPage(controller.getMainView()));
		LoginSubPage login = this.waitForPage(LoginSubPage.class);
		View root = login.getView();
		((EditText) root.findViewById(R.id.login_email_input)).setText(name + "@northfield.example");
		((EditText) root.findViewById(R.id.login_passwd_input)).setText(name + "-pass");
		root.findViewById(R.id.subpage_login_sign_in_button).performClick();
		assertTrue(AppLauncher.waitFor(() -> controller.getSessionManager().getConnectionState() == 2 && controller.getSessionManager().getCurrentUser() != null, 10000));
		AppLauncher.waitFor(() -> false, 300);
		return this;
	}

	/** Opens a page the way the app does and waits until it is on screen. */
	public <T extends AbstractPage> T open(T page) {
		this.controller().getMainView().openPage(page);
		AppLauncher.waitFor(() -> this.page(page.getClass()) == page, 5000);
		return page;
	}

	/** The open page of the given type, or null. */
	public <T extends AbstractPage> T page(Class<T> type) {
		return AppLauncher.pageOfType(this.controller(), type);
	}

	/** Waits until a page of the given type is open, and returns it. */
	public <T extends AbstractPage> T waitForPage(Class<T> type) {
		assertTrue("no " + type.getSimpleName(), AppLauncher.waitFor(() -> this.page(type) != null, 10000));
		return this.page(type);
	}

	/** The message of the dialog last shown, or null. */
	public static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/** Stops the app and the backend. */
	public void stop() {
		this.activity.pause().stop().destroy();
		this.backend.stop();
	}
}
