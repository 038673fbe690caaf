/*
 * Shows the current user's own feed posts. It reuses FeedCategorySubPage with no category and
 * supplies a CampusFeedUI whose list adapter is limited to the user's posts. Posting is turned off
 * in both the UI and the adapter, searching is turned off in the UI, and the page reports its own
 * analytics context and title.
 */
package com.dravizo.view.page.feed;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.feed.tabs.CampusFeedUI;

/**
 * The "My feed Posts" Page
 *
 */
public class MyFeedPostsSubPage extends FeedCategorySubPage {

	public MyFeedPostsSubPage(MainView mainView) {
		// A null category means the page is not tied to a single channel.
		super(mainView, null);
	}

	@NonNull
	@Override
	protected CampusFeedUI createCampusFeedUI(final @NonNull View rootView) {

		return new CampusFeedUI(this.controller, this.mainView, this, rootView, null) {

			@Override
			protected CampusWallThreadListViewAdapter createListAdapter(@NonNull EmptyFeedUI emptyFeedUI, @NonNull PullToRefreshListViewContainer postList){

				return new CampusWallThreadListViewAdapter(MyFeedPostsSubPage.this.mainView, MyFeedPostsSubPage.this, this, postList, emptyFeedUI, null, false) {
					// Override to only show their posts
					@Override
					protected boolean isSelfPostsOnly() {
						// Restricts the adapter's list to posts by the current user.
						return true;
					}

					// Override to disallow posting
					@Override
					protected boolean isPostable() {
						return false;
					}

				};
			}

			@Override
			protected boolean isPostable() {
				// Returning false here and in the adapter turns posting off at both levels.
				return false;
			}

			@Override
			protected boolean isSearchable(){
				// This list cannot be searched.
				return false;
			}
		};

	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.MY_FEED_POSTS;
	}

	@Override
	protected int getTitleStringResId() {
		return com.dravizo.R.string.my_feed_posts;
	}

}
