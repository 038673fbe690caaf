package com.dravizo.more;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.dravizo.launch.AppLauncher;
import com.dravizo.schedule.ScheduleTestSupport;
import com.dravizo.view.page.AbstractPage;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;


/**
 * The app started against the backend replacement and logged in as alice, with what the tests of
 * this package do through it: open pages, press views, list rows and dialog choices, read the
 * local schedule.
 */
abstract class MoreTestSupport extends ScheduleTestSupport {

	/** After the login of ScheduleTestSupport: waits for the app configuration the pages read. */
	@Before
	public void waitForConfiguration() {
		assertTrue(waitFor(() -> this.controller.getModel().getSchoolInfo().getAppConfiguration() != null));
	}

	/** Lets the app run a moment. */
	protected static void idle() {
		AppLauncher.waitFor(() -> false, 300);
	}

	/** Opens a page as the app does and waits until its view is built. */
	@Override
	protected <T extends AbstractPage> T open(T page) {
		this.controller.getMainView().openPage(page);
		waitFor(() -> page.getView() != null);
		idle();
		return page;
	}

	/** The open page of that type, waited for. */
	@Override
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
