package com.dravizo.view.page;

import android.support.annotation.NonNull;

import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;

/**
 * The page of a bottom tab (Campus Guide, Timetable, Campus Feed, Inbox, Profile). Opening one
 * closes every other page but the emergency page; it shows without animation above the tabs and
 * is never closed by the back button.
 */
public abstract class AbstractRootPage extends AbstractPage {
	
	/**
	 * @param mainView the main view the page is shown in
	 */
	protected AbstractRootPage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	/**
	 * @param mainView the main view the page is shown in
	 * @param pageInitialParams the params the page is rebuilt from when the UI state is restored
	 */
	protected AbstractRootPage(@NonNull MainView mainView, PageFactory.AbstractPageParams pageInitialParams) {
		super(mainView, pageInitialParams);
	}
	
	@Override
	public int getInAnimation() {
		return ANIMATION_NONE;
	}
	
	@Override
	public int getOutAnimation() {
		return ANIMATION_NONE;
	}
	
}
