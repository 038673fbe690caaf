package com.dravizo.androidutils.view.uicomponents.tabview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tabs of a {@link ViewPager}: one tab per page (by default its title), the selected one marked by the strip's
 * indicator; a click on a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {
	
	private static final int TAB_PADDING_DIP = 12;
	
	private final SlidingTabStrip tabStrip;
	
	private ViewPager viewPager;
	
	private int selectedColor;
	
	private int unselectedColor;
	
	private ViewPager.OnPageChangeListener pageChangeListener;
	
	
	public SlidingTabLayout(Context context) {
		this(context, null);
	}
	
	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setHorizontalScrollBarEnabled(false);
		this.setFillViewport(true);
		this.tabStrip = this.createSlidingTabStrip(context);
		this.tabStrip.setGravity(Gravity.CENTER_HORIZONTAL);
		this.addView(this.tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	
	/**
	 * @return the strip holding the tabs
	 */
	protected SlidingTabStrip createSlidingTabStrip(Context context) {
		return new SlidingTabStrip(context);
	}
	
	/**
	 * @return the tab of a page, calling the listener when clicked; by default the page title
	 */
	protected View createTabView(PagerAdapter pagerAdapter, OnClickListener onClickListener, int i) {
		TextView tab = new TextView(this.getContext());
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TAB_PADDING_DIP, this.getResources().getDisplayMetrics());
		tab.setPadding(padding, padding, padding, padding);
		tab.setGravity(Gravity.CENTER);
		tab.setText(pagerAdapter.getPageTitle(i));
		tab.setOnClickListener(onClickListener);
		tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return tab;
	}
	
	/**
	 * Shows the tabs of a pager and follows its pages.
	 */
	public void setViewPager(ViewPager viewPager) {
		if (this.viewPager != null && this.pageChangeListener != null) {
			this.viewPager.removeOnPageChangeListener(this.pageChangeListener);
		}
		this.viewPager = viewPager;
		this.pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				SlidingTabLayout.this.tabStrip.onViewPagerPageChanged(position, positionOffset);
			}
			
			@Override
			public void onPageSelected(int position) {
				SlidingTabLayout.this.tabStrip.onViewPagerPageChanged(position, 0);
				SlidingTabLayout.this.updateTabsColors();
			}
		};
		viewPager.addOnPageChangeListener(this.pageChangeListener);
		this.populateTabs();
	}
	
	/**
	 * Builds the tabs again from the pages of the pager.
	 */
	public void populateTabs() {
		this.tabStrip.removeAllViews();
		final PagerAdapter adapter = this.viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int page = i;
			this.tabStrip.addView(this.createTabView(adapter, new OnClickListener() {
				@Override
				public void onClick(View v) {
					SlidingTabLayout.this.viewPager.setCurrentItem(page);
				}
			}, i));
		}
		this.tabStrip.onViewPagerPageChanged(this.viewPager.getCurrentItem(), 0);
		this.updateTabsColors();
	}
	
	/**
	 * @param selectedColor the color of the selected tab and indicator
	 * @param unselectedColor the color of the other tabs
	 */
	public void setTabsColors(int selectedColor, int unselectedColor) {
		this.selectedColor = selectedColor;
		this.unselectedColor = unselectedColor;
		this.tabStrip.setSelectedIndicatorColor(selectedColor);
		this.updateTabsColors();
	}
	
	private void updateTabsColors() {
		int selected = this.viewPager == null ? -1 : this.viewPager.getCurrentItem();
		for (int i = 0; i < this.tabStrip.getChildCount(); i++) {
			View tab = this.tabStrip.getChildAt(i);
			if (tab instanceof TextView) {
				((TextView) tab).setTextColor(i == selected ? this.selectedColor : this.unselectedColor);
			}
		}
	}
}
