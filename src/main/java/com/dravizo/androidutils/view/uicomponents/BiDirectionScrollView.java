/*
 * Lets the user drag the first child in both directions by scrolling this frame, clamped so the
 * content's edges never pass inside the frame. onInterceptTouchEvent records the down point and
 * takes the gesture from the children once the finger moves farther than the touch slop.
 * onTouchEvent then turns each move into a scroll step and reports each change between idle and
 * dragging to the listener. Both methods share lastX and lastY as the finger's last handled
 * position.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Frame whose content the user drags in both directions, within the content's bounds.
 */
public class BiDirectionScrollView extends FrameLayout {
	
	/** the view does not move */
	public static final int SCROLL_STATE_IDLE = 0;
	
	/** the user drags the view */
	public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
	
	/**
	 * Listener of the scroll state.
	 */
	public interface OnScrollListener {
		
		/**
		 * @param scrollState {@link #SCROLL_STATE_IDLE} or {@link #SCROLL_STATE_TOUCH_SCROLL}
		 */
		void onScrollStateChanged(int scrollState);
	}
	
	private OnScrollListener onScrollListener;
	
	private int scrollState = SCROLL_STATE_IDLE;
	
	private float lastX;
	
	private float lastY;
	
	private final int touchSlop;
	
	
	public BiDirectionScrollView(Context context) {
		this(context, null);
	}
	
	public BiDirectionScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	
	/**
	 * @param onScrollListener told of each change of the scroll state
	 */
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			this.lastX = event.getX();
			this.lastY = event.getY();
			return false;
		}
		// Example: with a slop of 8 px and a down at (100,100), a move to (105,106) is about 7.8
		// px away and stays with the child, while (106,107), about 9.2 px away, is taken.
		return event.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.hypot(event.getX() - this.lastX, event.getY() - this.lastY) > this.touchSlop;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				this.lastX = event.getX();
				this.lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				this.setScrollState(SCROLL_STATE_TOUCH_SCROLL);
				// A finger moving left from 100 to 90 gives dx 10, which scrolls 10 px further
				// right into the content.
				int dx = (int) (this.lastX - event.getX());
				int dy = (int) (this.lastY - event.getY());
				this.scrollByWithinContent(dx, dy);
				// Subtracting the truncated step keeps the fraction: last 100, x 97.6 gives dx 2,
				// so last becomes 98 and 0.4 px carries to the next move.
				this.lastX -= dx;
				this.lastY -= dy;
				break;
			// Up, cancel and any other action end the drag.
			default:
				this.setScrollState(SCROLL_STATE_IDLE);
				break;
		}
		return true;
	}
	
	private void scrollByWithinContent(int dx, int dy) {
		View content = this.getChildAt(0);
		if (content == null) {
			return;
		}
		// Content narrower than the frame gives maxX 0, which holds the horizontal scroll at 0.
		int maxX = Math.max(0, content.getWidth() - this.getWidth());
		int maxY = Math.max(0, content.getHeight() - this.getHeight());
		this.scrollTo(Math.max(0, Math.min(maxX, this.getScrollX() + dx)), Math.max(0, Math.min(maxY, this.getScrollY() + dy)));
	}
	
	private void setScrollState(int scrollState) {
		// Only a real change reaches the listener, so a run of moves reports dragging once.
		if (scrollState != this.scrollState) {
			this.scrollState = scrollState;
			if (this.onScrollListener != null) {
				this.onScrollListener.onScrollStateChanged(scrollState);
			}
		}
	}
}
