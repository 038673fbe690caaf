/*
 * A sliding tab layout whose tabs are blank square views and whose strip draws one circle per tab
 * instead of an underline. Every tab gets a filled circle in the unselected color. Over that, a
 * ring in the selected color thickens on the current tab and thins as the pager scrolls toward the
 * next one. Colors come from the two setters or from setTabsColors, which only updates the
 * selected color.
 */
package com.dravizo.androidutils.view.uicomponents.tabview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;

import com.dravizo.androidutils.R;

/**
 * This is used by the view pager
 * It displays small circles as tabs
 *
 */
public class OLLCircleSlidingTabLayout extends SlidingTabLayout {


	private int selectorUnselectedColor;
	private int selectorSelectedColor;

	public OLLCircleSlidingTabLayout(Context context) {
		super(context);
	}

	public OLLCircleSlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OLLCircleSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	@Override
	protected SlidingTabStrip createSlidingTabStrip(Context context) {

		// Dimension values are ints, so the division truncates before the float conversion: a
		// diameter of 21 and a border of 2 give a radius of 9.
		final float fullCircleRadius = (this.getContext().getResources().getDimensionPixelSize(R.dimen.oll_view_pager_bottom_tabs_circles_diameter) - getContext().getResources().getDimensionPixelSize(R.dimen.oll_view_pager_bottom_tabs_circles_border_thickness)) / 2;

		return new SlidingTabStrip(context) {

			// The stroke is a fraction of the radius, and the circle is inset by half the stroke
			// so the ring's outer edge stays at fullCircleRadius. For example, at 0.5 with radius
			// 9 the stroke is 4.5 and the drawn radius is 6.75. A zero percentage or a position
			// past the last tab draws nothing.
			private void drawCircleAtPosWithPercentage(Canvas canvas, Paint selectedPaint, int pos, float percentage) {

				if (percentage == 0) {
					return;
				}

				int childCount = getChildCount();
				if (!(pos >= 0 && pos < childCount)) {
					return;
				}
				final int height = getHeight();
				View currentTab = getChildAt(pos);
				int left = currentTab.getLeft();
				int right = currentTab.getRight();


				float strokeWidth = fullCircleRadius * percentage;
				selectedPaint.setStrokeWidth(strokeWidth);
				canvas.drawCircle(left + (right - left) / 2, height / 2, fullCircleRadius - strokeWidth / 2, selectedPaint);
			}

			@Override
			protected void onDraw(Canvas canvas) {

				int childCount = getChildCount();

				if (childCount > 0) {

					int height = getHeight();

					// Filled circles for all the tabs
					mSelectedIndicatorPaint.setColor(OLLCircleSlidingTabLayout.this.selectorUnselectedColor);
					mSelectedIndicatorPaint.setStyle(Paint.Style.FILL);
					for (int i = 0; i < childCount; i++) {
						View child = getChildAt(i);
						int left = child.getLeft();
						int right = child.getRight();
						canvas.drawCircle(left + (right - left) / 2, height / 2, fullCircleRadius, mSelectedIndicatorPaint);
					}

					// Toggling between the 2 tabs when selecting a tab
					mSelectedIndicatorPaint.setColor(OLLCircleSlidingTabLayout.this.selectorSelectedColor);
					mSelectedIndicatorPaint.setStyle(Paint.Style.STROKE);
					// mSelectionOffset moves from 0 to 1 during a scroll, so the current ring
					// shrinks while the next one grows; at offset 0 only the current tab's ring is
					// drawn.
					drawCircleAtPosWithPercentage(canvas, mSelectedIndicatorPaint, mSelectedPosition, 1 - mSelectionOffset);
					drawCircleAtPosWithPercentage(canvas, mSelectedIndicatorPaint, mSelectedPosition + 1, mSelectionOffset);

				}

			}
		};
	}

	@Override
	protected View createTabView(PagerAdapter pagerAdapter, OnClickListener onClickListener, int i) {

		final int tabSize = this.getContext().getResources().getDimensionPixelSize(R.dimen.oll_view_pager_bottom_tabs_height);
		// Ignores the measure specs and always takes a square of the tab-height dimension.
		View view = new View(this.getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				this.setMeasuredDimension(tabSize, tabSize);
			}
		};
		view.setOnClickListener(onClickListener);

		return view;
	}


	public void setSelectorSelectedColor(int selectorSelectedColor) {
		this.selectorSelectedColor = selectorSelectedColor;
	}

	public void setSelectorUnselectedColor(int selectorUnselectedColor) {
		this.selectorUnselectedColor = selectorUnselectedColor;
	}

	@Override
	public void setTabsColors(int selectedColor, int unselectedColor) {
		// we can ignore unselected color
		super.setTabsColors(selectedColor, unselectedColor);
		this.selectorSelectedColor = selectedColor;
	}


}
