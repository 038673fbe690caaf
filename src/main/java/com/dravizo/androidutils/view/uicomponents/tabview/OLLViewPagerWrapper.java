package com.dravizo.androidutils.view.uicomponents.tabview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages the user swipes between. The views declared inside it in a layout are its pages (kept by their inflated index
 * even when removed from the pager); more can be added in code. Above the pages: a header to fill and, once a page
 * has a tab text, text tabs; otherwise circles at the bottom mark the current page.
 */
public class OLLViewPagerWrapper extends FrameLayout {
	
	@NonNull
	private final SwipeableViewPager viewPager;
	
	@NonNull
	private final LinearLayout topBar;
	
	@NonNull
	private final FrameLayout headerView;
	
	@NonNull
	private final SlidingTabLayout textTabs;
	
	@NonNull
	private final OLLCircleSlidingTabLayout circleTabs;
	
	private final List<View> inflatedPages = new ArrayList<>();
	
	private final List<View> pages = new ArrayList<>();
	
	private final Map<View, String> tabTexts = new HashMap<>();
	
	private boolean tabsVisible = true;
	
	private ViewPager.OnPageChangeListener onPageChangeListener;
	
	
	public OLLViewPagerWrapper(Context context) {
		this(context, null);
	}
	
	public OLLViewPagerWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.viewPager = new SwipeableViewPager(context);
		this.viewPager.setAdapter(new PagesAdapter());
		this.addView(this.viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.topBar = new LinearLayout(context);
		this.topBar.setOrientation(LinearLayout.VERTICAL);
		this.headerView = new FrameLayout(context);
		this.topBar.addView(this.headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.textTabs = new SlidingTabLayout(context);
		this.topBar.addView(this.textTabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.addView(this.topBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		this.circleTabs = new OLLCircleSlidingTabLayout(context);
		this.addView(this.circleTabs, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		this.textTabs.setViewPager(this.viewPager);
		this.circleTabs.setViewPager(this.viewPager);
		this.pagesChanged();
	}
	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// the views declared in the layout come after the wrapper's own ones: they are the pages
		while (this.getChildCount() > 3) {
			View page = this.getChildAt(3);
			this.removeViewAt(3);
			this.inflatedPages.add(page);
			this.pages.add(page);
		}
		this.pagesChanged();
	}
	
	private void pagesChanged() {
		this.viewPager.getAdapter().notifyDataSetChanged();
		this.textTabs.populateTabs();
		this.circleTabs.populateTabs();
		boolean hasTexts = false;
		for (View page : this.pages) {
			hasTexts |= this.tabTexts.get(page) != null;
		}
		this.textTabs.setVisibility(this.tabsVisible && hasTexts ? View.VISIBLE : View.GONE);
		this.circleTabs.setVisibility(this.tabsVisible && !hasTexts && this.pages.size() > 1 ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * @return the view above the pages that callers fill
	 */
	@NonNull
	public ViewGroup getHeaderView() {
		return this.headerView;
	}
	
	/**
	 * Moves the pages below the header and text tabs, once these are laid out.
	 */
	public void updateHeaderMargin() {
		LayoutParams params = (LayoutParams) this.viewPager.getLayoutParams();
		params.topMargin = this.topBar.getHeight();
		this.viewPager.setLayoutParams(params);
	}
	
	/**
	 * @return the page declared at this index in the layout, whether or not it is still shown
	 */
	public View getInflatedPageView(int inflatedIndex) {
		return this.inflatedPages.get(inflatedIndex);
	}
	
	/**
	 * Adds a page after the others.
	 */
	public void addTabView(View page) {
		this.pages.add(page);
		this.pagesChanged();
	}
	
	/**
	 * Removes the page at this index.
	 */
	public void removeTabViewByIndex(int index) {
		this.pages.remove(index);
		this.pagesChanged();
	}
	
	/**
	 * Removes every page.
	 */
	public void clearAllTabViews() {
		this.pages.clear();
		this.pagesChanged();
	}
	
	/**
	 * @return how many pages are shown
	 */
	public int getPagesCount() {
		return this.pages.size();
	}
	
	/**
	 * @return the index of the current page
	 */
	public int getCurrentPageByIndex() {
		return this.viewPager.getCurrentItem();
	}
	
	/**
	 * Shows the page at this index.
	 */
	public void setCurrentPageByIndex(int index) {
		this.setCurrentPageByIndex(index, false);
	}
	
	/**
	 * Shows the page at this index.
	 * @param smoothScroll whether the pages slide to it
	 */
	public void setCurrentPageByIndex(int index, boolean smoothScroll) {
		this.viewPager.setCurrentItem(index, smoothScroll);
	}
	
	/**
	 * @param listener told of the page changes, in place of the previous one
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		if (this.onPageChangeListener != null) {
			this.viewPager.removeOnPageChangeListener(this.onPageChangeListener);
		}
		this.onPageChangeListener = listener;
		this.viewPager.addOnPageChangeListener(listener);
	}
	
	/**
	 * @param swipeable whether the user can swipe between pages
	 */
	public void setSwipeable(boolean swipeable) {
		this.viewPager.swipeable = swipeable;
	}
	
	/**
	 * @param context the context
	 * @param index the index of the page
	 * @param text the text of its tab
	 */
	public void setTabText(Context context, int index, String text) {
		this.tabTexts.put(this.pages.get(index), text);
		this.pagesChanged();
	}
	
	/**
	 * @param selectedColor the color marking the current page
	 * @param unselectedColor the color of the other tabs
	 */
	public void setTabsColors(int selectedColor, int unselectedColor) {
		this.textTabs.setTabsColors(selectedColor, unselectedColor);
		this.circleTabs.setTabsColors(selectedColor, unselectedColor);
	}
	
	/**
	 * @param visible whether the tabs show
	 */
	public void setTabsVisible(boolean visible) {
		this.tabsVisible = visible;
		this.pagesChanged();
	}
	
	
	/**
	 * The pager, whose swiping can be turned off.
	 */
	private static final class SwipeableViewPager extends ViewPager {
		
		boolean swipeable = true;
		
		SwipeableViewPager(Context context) {
			super(context);
		}
		
		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			return this.swipeable && super.onInterceptTouchEvent(event);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return this.swipeable && super.onTouchEvent(event);
		}
	}
	
	/**
	 * Shows the pages list.
	 */
	private final class PagesAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			return OLLViewPagerWrapper.this.pages.size();
		}
		
		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			return view == object;
		}
		
		@Override
		@NonNull
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			View page = OLLViewPagerWrapper.this.pages.get(position);
			if (page.getParent() != null) {
				((ViewGroup) page.getParent()).removeView(page);
			}
			container.addView(page);
			return page;
		}
		
		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public int getItemPosition(@NonNull Object object) {
			int index = OLLViewPagerWrapper.this.pages.indexOf(object);
			return index < 0 ? POSITION_NONE : index;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return OLLViewPagerWrapper.this.tabTexts.get(OLLViewPagerWrapper.this.pages.get(position));
		}
	}
}
