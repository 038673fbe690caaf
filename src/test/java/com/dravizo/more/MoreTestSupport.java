package com.dravizo.more;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.dravizo.backend.Backend;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.ScheduleManager;
import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.launch.AppLauncher;
import com.dravizo.view.page.AbstractPage;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * The app started against the backend replacement and logged in as alice, with what the tests of
 * this package do through it: open pages, press views, list rows and dialog choices, read the
 * local schedule.
 */
abstract class MoreTestSupport {

	protected Backend backend;
	protected ActivityController<MainActivity> activity;
	protected OLLController controller;

	@Before
	public void startAndLogin() throws Exception {
		this.backend = AppLauncher.startBackend();
		AppLauncher.pointAppAt(this.backend, 1);
		this.activity = AppLauncher.startMainActivity();
		this.controller = this.activity.get().getController();
		this.controller.getWebserviceAPISubController().actionLogin("alice@northfield.example", "alice-pass");
		assertTrue(waitFor(() -> this.controller.getSessionManager().getConnectionState() == 2 && this.controller.getModel().getSchoolInfo().getAppConfiguration() != null));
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

	/** Waits (10 s at most) for a condition, the main looper running. */
	protected static boolean waitFor(BooleanSupplier c) {
		return AppLauncher.waitFor(c::getAsBoolean, 10000);
	}

	/** Lets the app run a moment. */
	protected static void idle() {
		AppLauncher.waitFor(() -> false, 300);
	}

	/** Waits until the schedule sync is idle. */
	protected void waitSynced() {
		idle();
		assertTrue("sync ends", AppLauncher.waitFor(() -> this.schedule().getSyncingStatus() == ScheduleManager.SYNCING_STATUS_DONE, 15000));
		idle();
	}

	protected ScheduleManager schedule() {
		return this.controller.getScheduleManager();
	}

	/** Runs a read on the schedule database's thread and returns its result. */
	protected <T> T db(Function<ScheduleDatabase, T> read) throws Exception {
		Field f = ScheduleManager.class.getDeclaredField("dataBase");
		f.setAccessible(true);
		ScheduleDatabase database = (ScheduleDatabase) f.get(this.schedule());
		List<T> out = new ArrayList<>();
		database.runOnDatabaseOperationQueueAndWait(() -> out.add(read.apply(database)));
		return out.get(0);
	}

	/** Opens a page as the app does and waits until it is shown. */
	protected <T extends AbstractPage> T open(T page) {
		this.controller.getMainView().openPage(page);
		waitFor(() -> page.getView() != null);
		idle();
		return page;
	}

	/** The open page of that type, waited for. */
	protected <T extends AbstractPage> T page(Class<T> type) {
		Object[] found = {null};
		waitFor(() -> (found[0] = this.current(type)) != null);
		assertNotNull(type.getSimpleName() + " open", found[0]);
		return type.cast(found[0]);
	}

	/** The open page of that type, or null. */
	protected <T extends AbstractPage> T current(Class<T> type) {
		T found = null;
		for (AbstractPage p : this.controller.getMainView().getPagesContainer().getPagesList()) {
			found = type.isInstance(p) ? type.cast(p) : found;
		}
		return found;
	}

	/** Clicks a view, then lets the app run a moment. */
	protected static void click(View v) {
		assertNotNull(v);
		assertTrue(v.performClick());
		idle();
	}

	/** Presses the row of a list (header rows count) whose item the test accepts. */
	protected static void clickRow(ListView list, java.util.function.Predicate<Object> test) {
		assertTrue(waitFor(() -> indexOf(list, test) >= 0));
		int at = indexOf(list, test);
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		idle();
	}

	/** The position of the first item of the list that the test accepts, or -1. */
	protected static int indexOf(ListView list, java.util.function.Predicate<Object> test) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (test.test(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	/** The latest dialog once it shows. */
	protected static AlertDialog dialog() {
		Dialog[] seen = {null};
		assertTrue("dialog", waitFor(() -> (seen[0] = ShadowDialog.getLatestDialog()) instanceof AlertDialog && seen[0].isShowing()));
		return (AlertDialog) seen[0];
	}

	/** Presses the choice with that text in the latest list dialog. */
	protected static void choose(String text) {
		ListView list = dialog().getListView();
		assertNotNull("list dialog", list);
		clickRow(list, o -> text.contentEquals(String.valueOf(o)));
	}

	/** Presses the positive button of the latest dialog. */
	protected static void confirm() {
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Text of a string resource. */
	protected String string(int id) {
		return this.activity.get().getString(id);
	}

	/** Runs the main looper (its clock too) for a while. */
	protected static void advance(long millis) {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}
}
