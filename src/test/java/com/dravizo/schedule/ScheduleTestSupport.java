package com.dravizo.schedule;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dravizo.backend.Backend;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.ScheduleManager;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.launch.AppLauncher;
import com.dravizo.view.page.AbstractPage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The app started against the backend replacement and logged in as alice, with the schedule
 * helpers the schedule job tests share.
 */
public abstract class ScheduleTestSupport {

	protected Backend backend;
	protected ActivityController<MainActivity> activity;
	protected OLLController controller;

	@Before
	public void startAndLogin() throws Exception {
		this.backend = AppLauncher.startBackend();
		AppLauncher.pointAppAt(this.backend, 1);
		this.activity = AppLauncher.startMainActivity();
		this.controller = this.activity.get().getController();
		assertNotNull(this.controller);
		this.controller.getWebserviceAPISubController().actionLogin("alice@northfield.example", "alice-pass");
		assertTrue(AppLauncher.waitFor(() -> this.controller.getSessionManager().getConnectionState() == 2, 10000));
		this.waitSynced();
	}

	@After
	public void stop() {
		try {
			this.activity.pause().stop().destroy();
		}
		finally {
			this.backend.stop();
		}
	}

	/** The schedule manager of the running app. */
	protected ScheduleManager schedule() {
		return this.controller.getScheduleManager();
	}

	/** Waits until the schedule sync is idle (with a pause so that a queued sync can start). */
	protected void waitSynced() {
		AppLauncher.waitFor(() -> false, 200);
		assertTrue("sync ends", AppLauncher.waitFor(() -> this.schedule().getSyncingStatus() == ScheduleManager.SYNCING_STATUS_DONE, 15000));
		AppLauncher.waitFor(() -> false, 100);
	}

	/** What the timetable shows on a day. */
	protected List<ScheduledEventInfo> eventsOn(Day day) {
		List<ScheduledEventInfo> out = new ArrayList<>();
		boolean[] done = {false};
		// a view of its own for each request: the schedule answers only the newest request of a view
		this.schedule().getUserEvents(day, new View(this.activity.get()), r -> {
			out.addAll(r);
			done[0] = true;
		});
		assertTrue(waitFor(() -> done[0]));
		return out;
	}

	/** The names of the events that the timetable shows in the week around today. */
	protected List<String> weekAroundToday() {
		List<String> shown = new ArrayList<>();
		int todayIndex = schedule().getDayIndex(schedule().getTodaysDay());
		for (int i = todayIndex - 3; i <= todayIndex + 3; i++) {
			for (ScheduledEventInfo e : eventsOn(schedule().getDay(i))) {
				shown.add(e.eventName);
			}
		}
		return shown;
	}

	/** The schedule database of the running app. */
	protected ScheduleDatabase database() throws Exception {
		Field f = ScheduleManager.class.getDeclaredField("dataBase");
		f.setAccessible(true);
		return (ScheduleDatabase) f.get(this.schedule());
	}

	/** Runs a read on the schedule database's thread and returns its result. */
	protected <T> T db(Function<ScheduleDatabase, T> read) throws Exception {
		ScheduleDatabase database = this.database();
		List<T> out = new ArrayList<>();
		database.runOnDatabaseOperationQueueAndWait(() -> out.add(read.apply(database)));
		return out.get(0);
	}

	/** Opens a page as the app does and waits until it is shown. */
	protected <T extends AbstractPage> T open(T page) {
		this.controller.getMainView().openPage(page);
		AppLauncher.waitFor(() -> false, 300);
		return page;
	}

	/** The open page of the given type, waited for. */
	protected <T extends AbstractPage> T page(Class<T> type) {
		Object[] found = {null};
		AppLauncher.waitFor(() -> {
			for (AbstractPage p : this.controller.getMainView().getPagesContainer().getPagesList()) {
				found[0] = type.isInstance(p) ? p : found[0];
			}
			return found[0] != null;
		}, 5000);
		assertNotNull(type.getSimpleName() + " open", found[0]);
		return type.cast(found[0]);
	}

	/** Clicks a view of a page, then lets the app run a moment. */
	protected void click(View root, int id) {
		View v = root.findViewById(id);
		assertNotNull("view " + id, v);
		assertTrue(v.performClick());
		AppLauncher.waitFor(() -> false, 300);
	}

	/** Clicks the clickable view that holds the text (a TextView of the tree or its nearest clickable parent). */
	protected void clickText(View root, String text) {
		View v = findText(root, text);
		assertNotNull("text " + text, v);
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		assertTrue(v.performClick());
		AppLauncher.waitFor(() -> false, 300);
	}

	/** The first TextView of the tree that shows the text, or null. */
	protected static View findText(View v, String text) {
		if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View r = findText(g.getChildAt(i), text);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/** The backend objects of a collection that match. */
	protected List<JSONObject> rows(String table, java.util.function.Predicate<JSONObject> match) {
		List<JSONObject> r = new ArrayList<>();
		synchronized (this.backend) {
			for (JSONObject o : this.backend.table(table)) {
				if (match.test(o)) {
					r.add(o);
				}
			}
		}
		return r;
	}

	/** Waits for a condition, the main looper running. */
	protected static boolean waitFor(Supplier<Boolean> c) {
		return AppLauncher.waitFor(c::get, 10000);
	}
}
