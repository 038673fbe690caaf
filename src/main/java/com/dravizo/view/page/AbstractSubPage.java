package com.dravizo.view.page;

import android.support.annotation.NonNull;

import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;

/**
 * A page opened on top of a root page (or of another sub page). It slides in from the right and
 * is closed by its header back or close button.
 */
public abstract class AbstractSubPage extends AbstractPage {
	
	/**
	 * @param mainView the main view the page is shown in
	 */
	protected AbstractSubPage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	/**
	 * @param mainView the main view the page is shown in
	 * @param pageInitialParams the params the page is rebuilt from when the UI state is restored
	 */
	protected AbstractSubPage(@NonNull MainView mainView, PageFactory.AbstractPageParams pageInitialParams) {
		super(mainView, pageInitialParams);
	}
	
	@Override
	public int getInAnimation() {
		return ANIMATION_BOTH_PAGES_SLIDE_LEFT;
	}
	
	@Override
	public int getOutAnimation() {
		return ANIMATION_BOTH_PAGES_SLIDE_RIGHT;
	}
	
	/**
	 * The header back button closes the page.
	 */
	@Override
	void actionBackButton(OLLAUIActionListenerCallback _callback) {
		this.closeSubPage();
		_callback.onUIActionCompleted();
	}
	
	/**
	 * The header close button closes the page.
	 */
	@Override
	void actionCloseButton(OLLAUIActionListenerCallback _callback) {
		this.closeSubPage();
		_callback.onUIActionCompleted();
	}
	
}
