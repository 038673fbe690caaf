package com.dravizo.inbox;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import com.dravizo.backend.Backend;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.launch.AppLauncher;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.campusguide.EmergencyNotificationSubPage;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * The app started against the backend replacement and signed in as a sample user, with what the
 * inbox and profile tests do through it: open pages, press list rows and dialog choices, and act
 * as another user straight on the backend's HTTP routes.
 */
public final class SignedInApp {

	/** The backend replacement the app talks to. */
	public final Backend backend;
	/** The running MainActivity. */
	public final ActivityController<MainActivity> activity;
	/** The app's controller. */
	public final OLLController controller;

	private SignedInApp(Backend backend, ActivityController<MainActivity> activity) {
		this.backend = backend;
		this.activity = activity;
		this.controller = activity.get().getController();
	}

	/** Starts the backend and the app, and signs in through the app's login action. */
	public static SignedInApp start(String email, String password) throws Exception {
		Backend backend = AppLauncher.startBackend();
		AppLauncher.pointAppAt(backend, 1);
		SignedInApp app = new SignedInApp(backend, AppLauncher.startMainActivity());
		app.controller.getWebserviceAPISubController().actionLogin(email, password);
		if (!app.waitFor(() -> app.controller.getSessionManager().getConnectionState() == 2 && app.controller.getSessionManager().getCurrentUser() != null
				&& app.controller.getModel().getSchoolInfo().getAppConfiguration() != null, 15000)) {
			throw new AssertionError("not signed in as " + email);
		}
		// the sample's unread union announcement opens the emergency page once it arrives: wait for it, so
		// that it can't land later over the page a test opens
		if (!app.waitFor(() -> app.page(EmergencyNotificationSubPage.class) != null)) {
			throw new AssertionError("no emergency page");
		}
		return app;
	}

	/** Ends the app as Android does and starts it again (the same preferences, a new service and activity), signed in still. */
	public SignedInApp restart() {
		this.activity.pause().stop().destroy();
		SignedInApp app = new SignedInApp(this.backend, AppLauncher.startMainActivity());
		if (!app.waitFor(() -> app.controller.getSessionManager().getConnectionState() == 2 && app.controller.getSessionManager().getCurrentUser() != null)) {
			throw new AssertionError("not signed in after the restart");
		}
		return app;
	}

	/** Stops the app and the backend. */
	public void stop() {
		this.activity.pause().stop().destroy();
		this.backend.stop();
	}

	/** Idles the main looper until the condition holds (at most 20 s); returns whether it holds. */
	public boolean waitFor(BooleanSupplier condition) {
		return this.waitFor(condition, 20000);
	}

	/**
	 * Runs the main looper, its clock going with real time (so delayed posts run), until the
	 * condition holds or the time is up.
	 */
	public boolean waitFor(BooleanSupplier condition, long millis) {
		return AppLauncher.waitForInRealTime(condition, millis);
	}

	/** Opens a page as the app does and waits until it is shown. */
	public <T extends AbstractPage> T open(T page) {
		this.controller.getMainView().openPage(page);
		this.waitFor(() -> page.getView() != null);
		return page;
	}

	/** The open page of that type, or null. */
	public <T extends AbstractPage> T page(Class<T> type) {
		return AppLauncher.pageOfType(this.controller, type);
	}

	/** The position of the first item of the list's adapter that the test accepts, or -1. */
	public static int find(ListView list, java.util.function.Predicate<Object> test) {
		Adapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (test.test(a.getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	/** The row view of a list item, as the list's adapter builds it. */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Whether a view or one of its children shows the text. */
	public static boolean shows(View v, String text) {
		if (v instanceof android.widget.TextView && v.getVisibility() == View.VISIBLE && text.contentEquals(((android.widget.TextView) v).getText())) {
			return true;
		}
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Presses the choice with that text in the latest list dialog. */
	public void chooseInDialog(String text) {
		this.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = d.getListView();
		int i = find(list, o -> text.contentEquals((CharSequence) o));
		if (i < 0) {
			throw new AssertionError("no choice " + text);
		}
		list.performItemClick(row(list, i), i, i);
		this.waitFor(() -> false, 100);
	}

	/** Presses the positive button of the latest dialog once it shows. */
	public void confirmDialog() {
		Dialog[] seen = {null};
		this.waitFor(() -> (seen[0] = ShadowDialog.getLatestDialog()) instanceof AlertDialog && seen[0].isShowing() && ((AlertDialog) seen[0]).getButton(DialogInterface.BUTTON_POSITIVE) != null
				&& ((AlertDialog) seen[0]).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
		((AlertDialog) seen[0]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		this.waitFor(() -> false, 100);
	}

	/** Signs a sample user in on the backend straight (as another device would); returns the session token. */
	public String sessionOf(String email, String password) throws Exception {
		return new JSONObject(this.http("POST", "/sessions", null, new JSONObject().put("email", email).put("password_md5", Backend.md5(password)).toString()))
				.getString("session_token");
	}

	/** Calls the backend's web service as another user; returns the body (fails on an error code). */
	public String http(String method, String path, String session, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(this.backend.getBaseURL() + path).openConnection(Proxy.NO_PROXY);
		c.setRequestMethod(method);
		c.setRequestProperty("X-Api-Key", "sample-api-key");
		if (session != null) {
			c.setRequestProperty("Authorization", "Session " + session);
		}
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int code = c.getResponseCode();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
			if (in != null) {
				in.transferTo(b);
			}
		}
		if (code >= 400) {
			throw new AssertionError(method + " " + path + ": " + code + " " + b);
		}
		return b.toString("UTF-8");
	}
}
