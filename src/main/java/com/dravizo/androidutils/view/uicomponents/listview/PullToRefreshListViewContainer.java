package com.dravizo.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.dravizo.androidutils.AndroidUtils;

/**
 * Holds a list filled by an {@link AbstractFeedArrayAdapter}. Pulling the list down from its top asks the adapter for
 * the most recent items again; the adapter asks for the next range itself when its last row shows.
 */
public class PullToRefreshListViewContainer extends FrameLayout {
	
	private static final int PULL_DISTANCE_DIP = 80;
	
	@NonNull
	private final OLLAListView listView;
	
	private AbstractFeedArrayAdapter<?> adapter;
	
	/** where the current pull started, or NaN when there is none */
	private float pullStartY = Float.NaN;
	
	private long lastPullToRefreshStartTime;
	
	
	public PullToRefreshListViewContainer(Context context) {
		this(context, null);
	}
	
	public PullToRefreshListViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.listView = new OLLAListView(context);
		this.addView(this.listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	
	/**
	 * @return the list
	 */
	@NonNull
	public OLLAListView getListView() {
		return this.listView;
	}
	
	/**
	 * @param adapter fills the list (a feed adapter, or a wrapper of one such as an inverted list) and is
	 *            asked again for the most recent items on a pull
	 */
	public void setAdapter(ListAdapter adapter) {
		this.adapter = (AbstractFeedArrayAdapter<?>) (adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter);
		this.listView.setAdapter(adapter);
	}
	
	/**
	 * @return when the user last pulled the list to refresh it (epoch millis), 0 if never
	 */
	public long getLastPullToRefreshStartTime() {
		return this.lastPullToRefreshStartTime;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				this.pullStartY = this.isListAtTop() ? event.getY() : Float.NaN;
				break;
			case MotionEvent.ACTION_UP:
				if (this.adapter != null && event.getY() - this.pullStartY >= AndroidUtils.dipToPixels(this.getContext(), PULL_DISTANCE_DIP)) {
					this.lastPullToRefreshStartTime = System.currentTimeMillis();
					this.adapter.refreshMostRecent();
				}
				this.pullStartY = Float.NaN;
				break;
			case MotionEvent.ACTION_CANCEL:
				this.pullStartY = Float.NaN;
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(event);
	}
	
	private boolean isListAtTop() {
		return this.listView.getFirstVisiblePosition() == 0 && (this.listView.getChildCount() == 0 || this.listView.getChildAt(0).getTop() >= this.listView.getPaddingTop());
	}
}
