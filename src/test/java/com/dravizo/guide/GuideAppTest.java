package com.dravizo.guide;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.LongPressableButton;
import com.dravizo.backend.Backend;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.launch.AppLauncher;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.campusguide.EmergencyNotificationSubPage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app started against the backend replacement for the campus guide, directory and map tests,
 * with the few steps they share: log in, wait for a page, read what a page shows, tap a text or a row.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GuideAppTest {

	protected Backend backend;
	protected ActivityController<MainActivity> activity;
	protected OLLController controller;
	protected MainView mainView;

	@Before
	public void startApp() throws Exception {
		this.backend = AppLauncher.startBackend();
		this.seed(this.backend);
		AppLauncher.pointAppAt(this.backend, 1);
		this.activity = AppLauncher.startMainActivity();
		this.controller = this.activity.get().getController();
		this.mainView = this.controller.getMainView();
		assertTrue(until(() -> this.controller.getModel().getSchoolInfo().getAppConfiguration() != null, 10000));
		// the sample's unread union announcement opens as the emergency page once it arrives
		until(() -> this.top() instanceof EmergencyNotificationSubPage, 10000);
		if (this.closesEmergencyFirst()) {
			this.closeEmergency();
		}
	}

	/** Whether the test starts with the emergency page closed, as a user reads past it; true by default. */
	protected boolean closesEmergencyFirst() {
		return true;
	}

	/** Closes the emergency page (the top page) as the user does: a long press on its close button. */
	protected void closeEmergency() {
		AbstractPage emergency = this.top();
		assertTrue(emergency instanceof EmergencyNotificationSubPage);
		long now = SystemClock.uptimeMillis();
		emergency.getView().findViewById(R.id.subpage_emergency_notification_close_button).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LongPressableButton.LONG_PRESS_DURATION_MS + 100));
		until(() -> !this.mainView.getPagesContainer().getPagesList().contains(emergency), 3000);
	}

	@After
	public void stopApp() {
		this.activity.pause().stop().destroy();
		this.backend.stop();
	}

	/** Changes the sample data before the app starts; nothing by default. */
	protected void seed(Backend b) throws Exception {
	}

	/**
	 * Runs the main looper, its clock moving with real time (delayed work such as a search typed
	 * comes due), until the condition holds or the time is up; returns whether it holds.
	 */
	protected static boolean until(BooleanSupplier condition, long millis) {
		return AppLauncher.waitForInRealTime(condition, millis);
	}

	/** Logs the user in with the sample password of the first name of the e-mail. */
	protected void login(String name) {
		this.controller.getWebserviceAPISubController().actionLogin(name + "@northfield.example", name + "-pass");
		assertTrue(until(() -> this.controller.getSessionManager().getConnectionState() == 2, 10000));
	}

	/** Opens the page as the app does and waits until it shows. */
	protected <T extends AbstractPage> T open(T page) {
		this.mainView.openPage(page);
		until(() -> false, 200);
		return page;
	}

	/** Waits until a page of the type is the top page, and returns it. */
	protected <T extends AbstractPage> T waitTop(Class<T> type) {
		until(() -> type.isInstance(this.top()), 10000);
		assertTrue("top page is " + this.top(), type.isInstance(this.top()));
		return type.cast(this.top());
	}

	/** The campus guide page (the home tab's root page). */
	protected CampusGuidePage guide() {
		CampusGuidePage guide = AppLauncher.pageOfType(this.controller, CampusGuidePage.class);
		assertNotNull("no campus guide", guide);
		return guide;
	}

	protected AbstractPage top() {
		return this.mainView.getPagesContainer().getTopPage();
	}

	/** Waits until the page shows the text (in its views or its list rows). */
	protected void waitText(AbstractPage page, String text) {
		until(() -> texts(page.getView()).contains(text), 10000);
		assertTrue("'" + text + "' not in " + texts(page.getView()), texts(page.getView()).contains(text));
	}

	/** Every text a view tree shows (its root, even if covered, included), list rows included (as their adapters draw them). */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out, true);
		return out;
	}

	private static void collect(View v, List<String> out, boolean root) {
		if (v == null || (!root && v.getVisibility() != View.VISIBLE)) {
			return;
		}
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			Adapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				collect(adapter.getView(i, null, list), out, false);
			}
		}
		else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out, false);
			}
		}
	}

	/** Taps the row that shows the text, in the first list of the tree that has one. */
	protected void tapRow(View root, String text) {
		AdapterView<?> list = findList(root, text);
		assertNotNull("no row '" + text + "' in " + texts(root), list);
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (texts(row).contains(text)) {
				list.performItemClick(row, i, adapter.getItemId(i));
				until(() -> false, 200);
				return;
			}
		}
	}

	private static AdapterView<?> findList(View v, String text) {
		if (v instanceof AdapterView && texts(v).contains(text)) {
			return (AdapterView<?>) v;
		}
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdapterView<?> found = findList(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the clickable view (or its nearest clickable parent) that shows the text, list rows as their adapters draw them included. */
	protected void tapText(View root, String text) {
		View v = findText(root, text);
		assertNotNull("no '" + text + "' in " + texts(root), v);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		until(() -> false, 200);
	}

	private static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				View found = findText(adapter.getView(i, null, (ViewGroup) v), text);
				if (found != null) {
					return found;
				}
			}
		}
		else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
