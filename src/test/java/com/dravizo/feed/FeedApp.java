package com.dravizo.feed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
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

import java.util.function.Supplier;

/**
 * The app as the feed tests (and the group tests) drive it: started against the backend replacement and
 * logged in as a sample user, with the few steps the tests share (pages, list rows, dialogs).
 */
public class FeedApp {

	/** The backend replacement the app talks to. */
	public final Backend backend;
	/** The started main activity. */
	public final ActivityController<MainActivity> activity;
	/** The app's controller. */
	public final OLLController controller;

	/** Starts the app, logs in with the sample user's email and password and waits for the feed's channels. */
	FeedApp(String user) throws Exception {
		this(user, true);
	}

	/** Starts the app and logs in with the sample user's email and password; with channels, waits for the feed's channels too. */
	protected FeedApp(String user, boolean channels) throws Exception {
		this.backend = AppLauncher.startBackend();
		AppLauncher.pointAppAt(this.backend, 1);
		this.activity = AppLauncher.startMainActivity();
		this.controller = this.activity.get().getController();
		// as a user does: sign in once the start has read the school and the app configuration
		waitFor(() -> this.controller.getModel().getSchoolInfo().getSchool() != null && this.controller.getModel().getSchoolInfo().getAppConfiguration() != null);
		this.controller.getMainView().openPage(new LoginSubPage(this.controller.getMainView()));
		LoginSubPage login = this.page(LoginSubPage.class);
		((EditText) login.getView().findViewById(R.id.login_email_input)).setText(user + "@northfield.example");
		((EditText) login.getView().findViewById(R.id.login_passwd_input)).setText(user + "-pass");
		login.getView().findViewById(R.id.subpage_login_sign_in_button).performClick();
		waitFor(() -> this.controller.getSessionManager().getConnectionState() == 2 && this.controller.getModel().getSchoolInfo().getAppConfiguration() != null);
		// the sign-in itself reads the channels: no return to the foreground is needed
		if (!channels) {
			idle();
		}
		else {
			waitFor(() -> !this.controller.getModel().getSchoolInfo().getCampusFeedPostCategories().isEmpty());
		}
		// the sample's unread union announcement opens the emergency page once it arrives: wait for it, so
		// that it can't land later over the page a test opens
		this.page(EmergencyNotificationSubPage.class);
	}

	/** Stops the app and the backend. */
	public void stop() {
		this.activity.pause().stop().destroy();
		this.backend.stop();
	}

	/** Waits for a condition; fails when it never holds. */
	public static void waitFor(Supplier<Boolean> condition) {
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
	public static void idle() {
		AppLauncher.waitFor(() -> false, 300);
	}

	/** Lets the app's clock run on by that time (delayed work), then its pending work. */
	public static void later(long millis) {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
		idle();
	}

	/** Adds a feed post to the backend as that user would have posted it; returns its id. */
	int addThread(String table, int userId, String name, String message, int postType, String imageUrl) throws Exception {
		org.json.JSONObject t = new org.json.JSONObject().put("user_id", userId).put("school_id", 1).put("display_name", name).put("is_anonymous", 0)
				.put("is_global", 0).put("post_type", postType).put("message", message).put("has_image", imageUrl.isEmpty() ? 0 : 1).put("image_url", imageUrl)
				.put("image_thumb_url", imageUrl).put("added_time", Backend.now()).put("comment_count", 0).put("last_comment_time", -1).put("num_unread_comments", 0)
				.put("avatar_thumb", "").put("school_name", "Northfield University");
		if (table.equals("group_threads")) {
			t.put("group_id", postType).put("post_type", 0);
		}
		return this.backend.insert(table, t).getInt("id");
	}

	/** A small real PNG image. */
	static byte[] png() throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Uploads an image to the backend as Bob's app would; returns its URL. */
	String upload(byte[] image) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(this.backend.getBaseURL() + "/images?type=0").openConnection(java.net.Proxy.NO_PROXY);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("X-Api-Key", new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(AppLauncher.SAMPLE_DATA)), "UTF-8")).getString("api_key"));
		c.setRequestProperty("Authorization", "Session " + this.backend.openSession(2));
		c.getOutputStream().write(image);
		try (java.io.InputStream in = c.getInputStream()) {
			return new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("image_url");
		}
	}

	/** The backend's object of a collection whose field has that value, or null. */
	public org.json.JSONObject stored(String table, String field, Object value) {
		for (org.json.JSONObject o : this.backend.table(table)) {
			if (String.valueOf(value).equals(String.valueOf(o.opt(field)))) {
				return o;
			}
		}
		return null;
	}

	/** Clicks the view under a root that shows that text (or its clickable parent). */
	public static void clickText(View root, String text) {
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
	public static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Waits for the open page of that type (the topmost one) and returns it. */
	public <T extends AbstractPage> T page(Class<T> type) {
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

	/** Opens the tab of that id and returns its page. */
	<T extends AbstractPage> T tab(int tabId, Class<T> type) {
		this.activity.get().findViewById(tabId).performClick();
		return this.page(type);
	}

	/** The list view of that id under a view (inside its pull-to-refresh container if any). */
	public static ListView list(View root, int listId) {
		View v = root.findViewById(listId);
		return v instanceof ListView ? (ListView) v : ((com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer) v).getListView();
	}

	/** The adapter of a list inside a view (without its header and footer rows). */
	public static ListAdapter adapter(View root, int listId) {
		ListAdapter a = list(root, listId).getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The row view of a list item as the list shows it. */
	public static View row(View root, int listId, int position) {
		return adapter(root, listId).getView(position, null, list(root, listId));
	}

	/** The text of a text view of a view. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The alert dialog shown last (waits for one). */
	private static AlertDialog dialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Picks the item with that text in the list dialog shown last. */
	public static void chooseInDialog(String item) {
		AlertDialog d = dialog();
		ListView list = d.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				list.performItemClick(null, i, i);
				d.dismiss();
				idle();
				return;
			}
		}
		throw new AssertionError("no dialog item " + item);
	}

	/** Presses the "yes" button of the dialog shown last. */
	public static void confirmDialog() {
		AlertDialog d = dialog();
		assertNotNull(d.getButton(DialogInterface.BUTTON_POSITIVE));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
