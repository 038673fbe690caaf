package com.dravizo.groups;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.backend.Backend;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.launch.AppLauncher;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.campusguide.EmergencyNotificationSubPage;
import com.dravizo.view.page.login.LoginSubPage;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;

/**
 * The app as the group tests drive it: started against the backend replacement and logged in as a
 * sample user, with the steps the tests share (pages, list rows, dialogs, backend state).
 */
final class GroupsApp {

	final Backend backend;
	final ActivityController<MainActivity> activity;
	final OLLController controller;

	/** Starts the app and logs in with the sample user's email and password. */
	GroupsApp(String user) throws Exception {
		this.backend = AppLauncher.startBackend();
		AppLauncher.pointAppAt(this.backend, 1);
		this.activity = AppLauncher.startMainActivity();
		this.controller = this.activity.get().getController();
		this.controller.getMainView().openPage(new LoginSubPage(this.controller.getMainView()));
		View login = this.page(LoginSubPage.class).getView();
		((EditText) login.findViewById(R.id.login_email_input)).setText(user + "@northfield.example");
		((EditText) login.findViewById(R.id.login_passwd_input)).setText(user + "-pass");
		login.findViewById(R.id.subpage_login_sign_in_button).performClick();
		waitFor(() -> this.controller.getSessionManager().getConnectionState() == 2 && this.controller.getModel().getSchoolInfo().getAppConfiguration() != null);
		idle();
		// the sample's unread union announcement opens the emergency page once it arrives: wait for it, so
		// that it can't land later over the page a test opens
		this.page(EmergencyNotificationSubPage.class);
	}

	/** Stops the app and the backend. */
	void stop() {
		this.activity.pause().stop().destroy();
		this.backend.stop();
	}

	/** Waits for a condition; fails when it never holds. */
	static void waitFor(Supplier<Boolean> condition) {
		assertTrue(AppLauncher.waitFor(() -> {
			try {
				return condition.get();
			}
			catch (RuntimeException e) {
				return false;
			}
		}, 10000));
	}

	/** Lets the app's pending work run a while. */
	static void idle() {
		AppLauncher.waitFor(() -> false, 300);
	}

	/** Lets the app's clock run on by that time (delayed work), then its pending work. */
	static void later(long millis) {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
		idle();
	}

	/** The member record of a user in a group of the backend, or null when not a member. */
	JSONObject member(int groupId, int userId) {
		return this.backend.find("groups", groupId).optJSONObject("_members").optJSONObject(String.valueOf(userId));
	}

	/** The backend's object of a collection whose field has that value, or null. */
	JSONObject stored(String table, String field, Object value) {
		for (JSONObject o : this.backend.table(table)) {
			if (String.valueOf(value).equals(String.valueOf(o.opt(field)))) {
				return o;
			}
		}
		return null;
	}

	/** Opens a page as the app does and returns it once shown. */
	<T extends AbstractPage> T open(T page) {
		this.controller.getMainView().openPage(page);
		waitFor(() -> page.getView() != null);
		idle();
		return page;
	}

	/** Waits for the open page of that type (the topmost one) and returns it. */
	<T extends AbstractPage> T page(Class<T> type) {
		Object[] found = new Object[1];
		waitFor(() -> {
			found[0] = null;
			for (AbstractPage p : this.controller.getMainView().getPagesContainer().getPagesList()) {
				if (type.isInstance(p) && !p.isKilled() && p.getView() != null) {
					found[0] = p;
				}
			}
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	/** Whether a page of that type is open. */
	boolean isOpen(Class<? extends AbstractPage> type) {
		for (AbstractPage p : this.controller.getMainView().getPagesContainer().getPagesList()) {
			if (type.isInstance(p) && !p.isKilled()) {
				return true;
			}
		}
		return false;
	}

	/** The list view of that id under a view (inside its pull-to-refresh container if any). */
	static ListView list(View root, int listId) {
		View v = root.findViewById(listId);
		return v instanceof ListView ? (ListView) v : ((PullToRefreshListViewContainer) v).getListView();
	}

	/** The adapter of a list inside a view (without its header and footer rows). */
	static ListAdapter adapter(View root, int listId) {
		ListAdapter a = list(root, listId).getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The row view of a list item as the list shows it. */
	static View row(View root, int listId, int position) {
		return adapter(root, listId).getView(position, null, list(root, listId));
	}

	/** The text of a text view of a view. */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Clicks the view under a root that shows that text (or its clickable parent). */
	static void clickText(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no view shows " + text);
		}
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		idle();
	}

	/** The view under a root that shows that text, or null. */
	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The alert dialog shown last (waits for one). */
	static AlertDialog dialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Picks the item with that text in the list dialog shown last. */
	static void chooseInDialog(String item) {
		AlertDialog d = dialog();
		ListView l = d.getListView();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (item.equals(String.valueOf(l.getAdapter().getItem(i)))) {
				l.performItemClick(null, i, i);
				d.dismiss();
				idle();
				return;
			}
		}
		throw new AssertionError("no dialog item " + item);
	}

	/** Presses the "yes" button of the dialog shown last. */
	static void confirmDialog() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
