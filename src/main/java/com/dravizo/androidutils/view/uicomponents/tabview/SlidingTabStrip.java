package com.dravizo.androidutils.view.uicomponents.tabview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs of a {@link SlidingTabLayout}; it draws the selection indicator under the selected tab, sliding
 * towards the next one as the pages scroll.
 */
public class SlidingTabStrip extends LinearLayout {
	
	private static final float INDICATOR_HEIGHT_DIP = 3;
	
	/** paints the selection indicator */
	protected final Paint mSelectedIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/** the selected tab */
	protected int mSelectedPosition;
	
	/** how far the pages are scrolled towards the next tab, 0 to 1 */
	protected float mSelectionOffset;
	
	private final float indicatorHeight;
	
	
	public SlidingTabStrip(Context context) {
		super(context);
		this.setWillNotDraw(false);
		this.indicatorHeight = INDICATOR_HEIGHT_DIP * context.getResources().getDisplayMetrics().density;
	}
	
	
	/**
	 * Moves the indicator.
	 * @param position the selected tab
	 * @param positionOffset how far the pages are scrolled towards the next tab
	 */
	void onViewPagerPageChanged(int position, float positionOffset) {
		this.mSelectedPosition = position;
		this.mSelectionOffset = positionOffset;
		this.invalidate();
	}
	
	/**
	 * @param color the color of the indicator
	 */
	void setSelectedIndicatorColor(int color) {
		this.mSelectedIndicatorPaint.setColor(color);
		this.invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (this.mSelectedPosition >= this.getChildCount()) {
			return;
		}
		View selected = this.getChildAt(this.mSelectedPosition);
		float left = selected.getLeft();
		float right = selected.getRight();
		if (this.mSelectionOffset > 0 && this.mSelectedPosition + 1 < this.getChildCount()) {
			View next = this.getChildAt(this.mSelectedPosition + 1);
			left += this.mSelectionOffset * (next.getLeft() - left);
			right += this.mSelectionOffset * (next.getRight() - right);
		}
		canvas.drawRect(left, this.getHeight() - this.indicatorHeight, right, this.getHeight(), this.mSelectedIndicatorPaint);
	}
}
