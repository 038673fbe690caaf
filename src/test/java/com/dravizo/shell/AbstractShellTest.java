package com.dravizo.shell;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.support.v7.app.AlertDialog;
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

import org.junit.After;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app against the backend replacement (school id of the build given by each test) and
 * offers what the shell tests share: the open pages, the dialogs, a login through LoginSubPage.
 */
abstract class AbstractShellTest {

	Backend backend;
	ActivityController<MainActivity> activity;

	/**
	 * Starts the backend and the app built for that school id (-1: a multi-school build). With
	 * school 1, the unread announcement of the sample data opens the emergency page at launch: it
	 * is closed (and so marked read) with a long press on its close button, as the user would.
	 */
	void start(int schoolId) throws Exception {
		this.backend = AppLauncher.startBackend();
		this.seed(this.backend);
		AppLauncher.pointAppAt(this.backend, schoolId);
		this.activity = AppLauncher.startMainActivity();
		if (schoolId == 1) {
			EmergencyNotificationSubPage emergency = this.page(EmergencyNotificationSubPage.class);
			assertNotNull(emergency);
			View close = emergency.getView().findViewById(R.id.subpage_emergency_notification_close_button);
			close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			assertTrue(AppLauncher.waitFor(() -> this.find(EmergencyNotificationSubPage.class) == null, 5000));
		}
	}

	/** Changes the backend's data before the app starts; nothing here. */
	void seed(Backend b) throws Exception {
	}

	/** Ends the app as Android does and starts it again: the same preferences, a new service and activity. */
	void restart() {
		this.activity.pause().stop().destroy();
		this.activity = AppLauncher.startMainActivity();
	}

	@After
	public void stop() {
		if (this.activity != null) {
			this.activity.pause().stop().destroy();
		}
		if (this.backend != null) {
			this.backend.stop();
		}
	}

	OLLController controller() {
		return this.activity.get().getController();
	}

	/** Waits (5 s) for the open page of that type; null when none comes. */
	<T extends AbstractPage> T page(Class<T> type) {
		AppLauncher.waitFor(() -> find(type) != null, 5000);
		return find(type);
	}

	<T extends AbstractPage> T find(Class<T> type) {
		return AppLauncher.pageOfType(this.controller(), type);
	}

	/** Waits until the top page is of that type. */
	void assertTop(Class<? extends AbstractPage> type) {
		assertTrue("top page " + type.getSimpleName() + " in " + this.controller().getMainView().getPagesContainer().getPagesList(),
				AppLauncher.waitFor(() -> type.isInstance(this.controller().getMainView().getPagesContainer().getTopPage()), 5000));
	}

	/** Waits (10 s) for a showing alert dialog other than the given one (not a wait dialog) and returns it. */
	static AlertDialog dialogAfter(Dialog previous) {
		AppLauncher.waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("a new dialog", d != previous && d != null);
		return (AlertDialog) d;
	}

	/** Waits (10 s) until a dialog with that message has been shown. */
	static boolean shown(String message) {
		return AppLauncher.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				TextView t = d instanceof AlertDialog ? d.findViewById(android.R.id.message) : null;
				if (t != null && message.equals(t.getText().toString())) {
					return true;
				}
			}
			return false;
		}, 10000);
	}

	/** The message of a dialog. */
	static String message(AlertDialog d) {
		TextView t = d.findViewById(android.R.id.message);
		assertNotNull(t);
		return t.getText().toString();
	}

	/** Presses a dialog's button (DialogInterface.BUTTON_*). */
	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		AppLauncher.waitFor(() -> false, 100);
	}

	static void pressPositive(AlertDialog d) {
		press(d, DialogInterface.BUTTON_POSITIVE);
	}

	String string(int id, Object... args) {
		return this.activity.get().getString(id, args);
	}

	/** Opens the login page as the app does and signs in with these credentials (no wait for the answer). */
	LoginSubPage signIn(String email, String password) {
		this.controller().getMainView().openPage(new LoginSubPage(this.controller().getMainView()));
		LoginSubPage login = this.page(LoginSubPage.class);
		assertNotNull(login);
		View root = login.getView();
		((EditText) root.findViewById(R.id.login_email_input)).setText(email);
		((EditText) root.findViewById(R.id.login_passwd_input)).setText(password);
		root.findViewById(R.id.subpage_login_sign_in_button).performClick();
		return login;
	}

	/** Signs in and waits until connected. */
	void logIn(String email, String password) {
		this.signIn(email, password);
		assertTrue("connected", AppLauncher.waitFor(() -> this.controller().getSessionManager().getConnectionState() == 2 && this.controller().getSessionManager().getCurrentUser() != null, 10000));
	}
}
