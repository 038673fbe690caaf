/*
 * Keeps a copy of the title of the topmost list row floating over a list filled by a
 * SlidingTitleListViewAdapter. Each scroll calls updatePinnedTitle, which walks back from the
 * first visible position to the nearest titled row. It asks the adapter for that title, passing
 * the pinned view for reuse, and shows it in an overlay above the list. When the next row starts a
 * title, the overlay slides up by the overlap, so the new title seems to push the old one away.
 */
package com.dravizo.androidutils.view.uicomponents.slidingtitlelistview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;

/**
 * Holds a list of a {@link SlidingTitleListViewAdapter}, with the title of the top row pinned above it; the next
 * title pushes the pinned one up as it arrives.
 */
public class SlidingTitleListViewContainer extends FrameLayout {
	
	@NonNull
	private final OLLAListView listView;
	
	@NonNull
	private final FrameLayout pinnedTitleContainer;
	
	
	public SlidingTitleListViewContainer(Context context) {
		this(context, null);
	}
	
	public SlidingTitleListViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.listView = new OLLAListView(context);
		this.addView(this.listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.pinnedTitleContainer = new FrameLayout(context);
		// Added after the list, so it is drawn over it.
		this.addView(this.pinnedTitleContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.listView.addOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				SlidingTitleListViewContainer.this.updatePinnedTitle(firstVisibleItem);
			}
		});
	}
	
	
	/**
	 * @return the list
	 */
	@NonNull
	public OLLAListView getListView() {
		return this.listView;
	}
	
	private void updatePinnedTitle(int firstVisibleItem) {
		ListAdapter adapter = this.listView.getAdapter();
		// Also hides the overlay on an empty list, where any first visible position is at or past
		// the count of 0.
		if (!(adapter instanceof SlidingTitleListViewAdapter) || firstVisibleItem >= adapter.getCount()) {
			this.pinnedTitleContainer.setVisibility(View.GONE);
			return;
		}
		SlidingTitleListViewAdapter<?> titledAdapter = (SlidingTitleListViewAdapter<?>) adapter;
		int titlePosition = firstVisibleItem;
		// For example, with titles at 0 and 3 and position 5 first, this stops at 3; with no
		// earlier title it ends at -1.
		while (titlePosition >= 0 && !titledAdapter.hasTitleView(titlePosition)) {
			titlePosition--;
		}
		if (titlePosition < 0) {
			this.pinnedTitleContainer.setVisibility(View.GONE);
			return;
		}
		View current = this.pinnedTitleContainer.getChildAt(0);
		View title = titledAdapter.getTitleView(titlePosition, current, this.pinnedTitleContainer);
		// The overlay's child is swapped only when the adapter built a new view instead of reusing
		// the one it was given.
		if (title != current) {
			this.pinnedTitleContainer.removeAllViews();
			this.pinnedTitleContainer.addView(title);
		}
		this.pinnedTitleContainer.setVisibility(View.VISIBLE);
		// the next row's title pushes the pinned one up
		View nextRow = this.listView.getChildAt(1);
		int nextPosition = firstVisibleItem + 1;
		int offset = 0;
		if (nextRow != null && nextPosition < adapter.getCount() && titledAdapter.hasTitleView(nextPosition)) {
			// With a 40px overlay and the next row's top at 25, the offset is -15; at 60 it is
			// min(0, 20) = 0.
			offset = Math.min(0, nextRow.getTop() - this.pinnedTitleContainer.getHeight());
		}
		this.pinnedTitleContainer.setTranslationY(offset);
	}
}
