package com.dravizo.androidutils.view.uicomponents;

import android.view.View;
import android.widget.AbsListView;

/**
 * Scroll listener that turns the scrolls of a list into pixel amounts: how far the list moved since the last call
 * and how far its content is scrolled from the top (counted while the first row is visible).
 */
public abstract class OLLListOnScrollDiffListener implements AbsListView.OnScrollListener {
	
	private int lastFirstVisibleItem = -1;
	
	private int lastFirstItemTop;
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		View first = view.getChildAt(0);
		if (first == null) {
			return;
		}
		int top = first.getTop();
		if (firstVisibleItem == this.lastFirstVisibleItem && top != this.lastFirstItemTop) {
			this.onScrollChangedBy(this.lastFirstItemTop - top);
		}
		else if (firstVisibleItem != this.lastFirstVisibleItem && this.lastFirstVisibleItem != -1) {
			// a row left or entered at the top: the distance is unknown beyond it, count the visible part
			this.onScrollChangedBy(firstVisibleItem > this.lastFirstVisibleItem ? first.getHeight() : -first.getHeight());
		}
		if (firstVisibleItem == 0) {
			this.onScrollFromTopChanged(view.getPaddingTop() - top);
		}
		this.lastFirstVisibleItem = firstVisibleItem;
		this.lastFirstItemTop = top;
	}
	
	/**
	 * @param diff how far the content moved up since the last call, in pixels (negative: down)
	 */
	public abstract void onScrollChangedBy(int diff);
	
	/**
	 * @param newScrollFromTop how far the content is scrolled from its top, in pixels
	 */
	public abstract void onScrollFromTopChanged(int newScrollFromTop);
}
