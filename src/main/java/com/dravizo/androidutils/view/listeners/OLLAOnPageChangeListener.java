package com.dravizo.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

/**
 * Page listener of an {@link OLLViewPagerWrapper}: keeps the current page index, records the action that
 * {@link #getActionForPageSelect} gives for a newly selected page (in the context of the page left) and hands the
 * change to {@link #onPageChangedImpl}.
 */
public abstract class OLLAOnPageChangeListener implements ViewPager.OnPageChangeListener {
	
	@NonNull
	private final OLLViewPagerWrapper viewPager;
	
	private int currentPageIndex;
	
	
	/**
	 * @param viewPager the listened pager; its current page is the starting one
	 */
	public OLLAOnPageChangeListener(@NonNull OLLViewPagerWrapper viewPager){
		this(viewPager, viewPager.getCurrentPageByIndex());
	}
	
	/**
	 * @param viewPager the listened pager
	 * @param initialPageIndex the index of the page shown first
	 */
	public OLLAOnPageChangeListener(@NonNull OLLViewPagerWrapper viewPager, int initialPageIndex){
		this.viewPager = viewPager;
		this.currentPageIndex = initialPageIndex;
	}
	
	
	/**
	 * @return the index of the selected page
	 */
	public int getCurrentPageIndex(){
		return this.currentPageIndex;
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
	}
	
	@Override
	public void onPageScrollStateChanged(int state){
	}
	
	@Override
	public final void onPageSelected(int position){
		IAnalyticsAppAction action = this.getActionForPageSelect(position);
		if (action != null) {
			AnalyticsHandler.recordNewAppEvent(this.viewPager, this.getContextFromPageIndex(this.currentPageIndex), action);
		}
		this.currentPageIndex = position;
		this.onPageChangedImpl(position);
	}
	
	/**
	 * @param index a page index
	 * @return the action recorded when that page is selected; null records nothing
	 */
	@Nullable
	protected IAnalyticsAppAction getActionForPageSelect(Integer index){
		return null;
	}
	
	/**
	 * @param index a page index
	 * @return the analytics screen of that page; null for the current screen
	 */
	@Nullable
	protected IAnalyticsAppScreen getContextFromPageIndex(Integer index){
		return null;
	}
	
	/**
	 * Called after the selected page changed.
	 * @param position the index of the newly selected page
	 */
	protected void onPageChangedImpl(int position){
	}
	
}
