package com.dravizo.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.dravizo.androidutils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * List view that tells several scroll listeners and remembers when the user last started scrolling it (the row
 * touch feedback ignores presses made before that).
 */
public class OLLAListView extends ListView {
	
	private final List<OnScrollListener> onScrollListeners = new ArrayList<>();
	
	private long lastScrollStartTime;
	
	
	public OLLAListView(Context context) {
		super(context);
		this.init();
	}
	
	public OLLAListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}
	
	public OLLAListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init();
	}
	
	
	private void init() {
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState != SCROLL_STATE_IDLE) {
					OLLAListView.this.lastScrollStartTime = System.currentTimeMillis();
				}
				for (OnScrollListener listener : new ArrayList<>(OLLAListView.this.onScrollListeners)) {
					listener.onScrollStateChanged(view, scrollState);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				for (OnScrollListener listener : new ArrayList<>(OLLAListView.this.onScrollListeners)) {
					listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}
	
	/**
	 * @param listener also told of the scrolls of this list
	 */
	public void addOnScrollListener(OnScrollListener listener) {
		this.onScrollListeners.add(listener);
	}
	
	/**
	 * Hides the soft keyboard of a field whenever the user starts scrolling this list.
	 * @param editText the field
	 */
	public void addOnScrollListenerHidingSoftKeyboard(final EditText editText) {
		this.addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					AndroidUtils.hideSoftKeyboard(view.getContext(), editText);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	/**
	 * @return when the user last started scrolling the list (epoch millis), 0 if never
	 */
	public long getLastScrollStartTime() {
		return this.lastScrollStartTime;
	}
}
