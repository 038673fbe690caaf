package com.dravizo.view.uidatainfo;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.page.AbstractPage;

/**
 * A search bar in a page's header. The header search button opens it in place of the title; the
 * back button, or {@link #closeSearch()}, empties and closes it.
 *
 * @param <T> the type of the search results
 */
public abstract class UITitleSearchInfo<T> extends UISearchInfo<T> {
	
	private final Activity activity;
	private final View titleView;
	private final View searchBarContainer;
	private final EditText searchEditText;
	
	/**
	 * @param activity the activity
	 * @param page the page whose header holds the search bar; its back button closes the search
	 * @param pageView the page's view
	 */
	public UITitleSearchInfo(Activity activity, AbstractPage page, View pageView) {
		super(activity, pageView, R.id.component_search_bar_search_edittext, R.id.component_search_bar_progressbar, R.id.component_search_bar_clear_search_button);
		this.activity = activity;
		this.titleView = page.getTitleView();
		this.searchBarContainer = pageView.findViewById(R.id.header_search_bar_container);
		this.searchEditText = (EditText) pageView.findViewById(R.id.component_search_bar_search_edittext);
		this.searchBarContainer.setVisibility(View.GONE);
		
		pageView.findViewById(R.id.header_search_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SEARCH_HEADER_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				UITitleSearchInfo.this.openSearch();
				callback.onUIActionCompleted();
			}
		});
		page.setTitleSearchInfo(this);
	}
	
	private boolean isSearchOpen() {
		return this.searchBarContainer.getVisibility() == View.VISIBLE;
	}
	
	private void openSearch() {
		this.searchBarContainer.setVisibility(View.VISIBLE);
		if (this.titleView != null) {
			this.titleView.setVisibility(View.GONE);
		}
		AndroidUtils.showSoftKeyboardWithCursorAtTheEnd(this.activity, this.searchEditText);
	}
	
	/**
	 * Empties the search text and shows the title again
	 */
	public void closeSearch() {
		this.searchEditText.setText("");
		AndroidUtils.hideSoftKeyboard(this.activity, this.searchEditText);
		this.searchBarContainer.setVisibility(View.GONE);
		if (this.titleView != null) {
			this.titleView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Closes the search if it is open
	 * 
	 * @return true if the back action closed the search
	 */
	public boolean interceptBackButtonAction() {
		if (this.isSearchOpen()) {
			this.closeSearch();
			return true;
		}
		return false;
	}
	
	/**
	 * @return the search text field
	 */
	public EditText getSearchEditText() {
		return this.searchEditText;
	}
	
}
