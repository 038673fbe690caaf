package com.dravizo.view.page.categories;

import android.support.annotation.NonNull;
import android.widget.TextView;

import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;

/**
 * The category choice of a page: the page's title becomes a drop-down that lists the categories
 * (for example the terms of TermSubPage) and switches the page to the one picked.
 */
public final class CategorySelectionSubPage {
	
	private CategorySelectionSubPage() {
	}
	
	/**
	 * Makes the page's title a drop-down: a tap on the title runs the listener, which shows the
	 * choices. Does nothing when the page has no title view.
	 * 
	 * @param mainView the main view the page is shown in
	 * @param page the page whose title is the drop-down; its view must be built
	 * @param listener shows the categories and applies the choice
	 */
	public static void setTitleDropDownClickListener(@NonNull MainView mainView, @NonNull AbstractPage page, @NonNull final OLLAOnClickListener listener) {
		final TextView titleView = page.getTitleView();
		if (titleView != null) {
			mainView.getController().getMainActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					titleView.setClickable(true);
					titleView.setOnClickListener(listener);
				}
			});
		}
	}
	
}
