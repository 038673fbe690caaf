package com.dravizo.androidutils.view.uicomponents.listview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Paging of a pull to refresh list: a failed page keeps the content and is asked again after a refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewContainerTest {
	
	/** the items on the server: 1 to 25 */
	private static final int SERVER_COUNT = 25;
	
	/** the items on the server when the list leaves some out: 1 to 60 */
	private int serverCount = SERVER_COUNT;
	
	/** whether the list leaves out the items of the second page (21 to 40) */
	private boolean ignoringSecondPage;
	
	private final List<int[]> asked = new ArrayList<>();
	
	private PullToRefreshListViewContainer container;
	
	private AbstractFeedArrayAdapter<Integer> adapter;
	
	/** whether the server fails the next request */
	private boolean failNext;
	
	@Before
	public void createList() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		this.container = new PullToRefreshListViewContainer(activity);
		activity.setContentView(this.container);
		this.adapter = new AbstractFeedArrayAdapter<Integer>(activity, this.container) {
			@Override
			protected void refreshQuery(int start, int end, Runnable preRunnable, Runnable postRunnable) {
				PullToRefreshListViewContainerTest.this.asked.add(new int[] { start, end });
				if (PullToRefreshListViewContainerTest.this.failNext) {
					PullToRefreshListViewContainerTest.this.failNext = false;
					this.queryResult(start, end, preRunnable, postRunnable);
					return;
				}
				List<Integer> page = new ArrayList<>();
				for (int i = start; i <= Math.min(end, PullToRefreshListViewContainerTest.this.serverCount); i++) {
					page.add(i);
				}
				this.queryResult(start, end, preRunnable, postRunnable, page);
			}
			
			@Override
			protected boolean isIgnoredObject(Integer object) {
				return PullToRefreshListViewContainerTest.this.ignoringSecondPage && object > 20 && object <= 40;
			}
			
			@Override
			protected int getObjectId(Integer object) {
				return object;
			}
			
			@Override
			protected View createView(int position, Integer object, ViewGroup parent, View convertView) {
				TextView row = new TextView(parent.getContext());
				row.setText(String.valueOf(object));
				return row;
			}
		};
		this.container.setAdapter(this.adapter);
	}
	
	/** lays the whole list out, as when the user scrolls to its end, and runs what that posted */
	private void showAllRows() {
		for (int pass = 0; pass < 3; pass++) {
			this.container.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
			this.container.layout(0, 0, 480, 20000);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
	
	private String askedRanges() {
		StringBuilder res = new StringBuilder();
		for (int[] range : this.asked) {
			res.append(Arrays.toString(range));
		}
		return res.toString();
	}
	
	@Test
	public void aFailedPageKeepsTheContentAndIsAskedAgainAfterARefresh() {
		this.adapter.refreshMostRecent();
		this.failNext = true;
		this.showAllRows();
		assertEquals("[1, 20][21, 40]", this.askedRanges());
		assertEquals(20, this.adapter.getCount());
		
		this.adapter.refreshMostRecent();
		this.showAllRows();
		assertEquals("[1, 20][21, 40][1, 20][21, 40]", this.askedRanges());
		assertEquals(SERVER_COUNT, this.adapter.getCount());
	}
	
	@Test
	public void aPageWhoseItemsAreAllLeftOutIsPassedOver() {
		this.serverCount = 60;
		this.ignoringSecondPage = true;
		this.adapter.refreshMostRecent();
		this.showAllRows();
		assertEquals("[1, 20][21, 40][41, 60][61, 80]", this.askedRanges());
		assertEquals(40, this.adapter.getCount());
	}
}
