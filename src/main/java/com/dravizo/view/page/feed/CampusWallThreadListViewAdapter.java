/*
 * Loads pages of campus wall threads filtered by a post-types string, the feed UI's current search
 * text and an own-posts flag. It drives an EmptyFeedUI placeholder from the first page's result.
 * Each result goes to the base adapter's queryResult first; then, only for a request starting at
 * 1, the placeholder is shown or hidden on the UI thread. Subclasses choose through isPostable
 * which empty message appears.
 */
package com.dravizo.view.page.feed;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.feed.tabs.AbstractFeedUI;

public abstract class CampusWallThreadListViewAdapter extends AbstractCampusWallThreadListViewAdapter {
	
	public String getPostTypesQueryString() {
		return postTypesQueryString;
	}

	public void setPostTypesQueryString(String _postTypesQueryString) {
		this.postTypesQueryString = _postTypesQueryString;
	}

	/**
	 * Null until set; passed unchanged to the threads request as the post-type filter.
	 */
	private String postTypesQueryString = null;
	private final AbstractFeedUI feedUI;
	private final EmptyFeedUI emptyFeedUI;
	
	public CampusWallThreadListViewAdapter(
			MainView _mainView,
			AbstractPage _wallPostListPage,
			AbstractFeedUI _feedUI,
			PullToRefreshListViewContainer _pullToRefreshListViewContainer,
			EmptyFeedUI emptyFeedUI,
			Integer itemResIDIfDefaultConstructor,
			boolean isInsideShadowFrame) {
		
		super(_mainView, _wallPostListPage, _pullToRefreshListViewContainer, itemResIDIfDefaultConstructor, 0, isInsideShadowFrame);
		this.feedUI = _feedUI;
		this.emptyFeedUI = emptyFeedUI;
	}
	
	protected abstract boolean isPostable();
	
	/**
	 * Package-private hook; it returns false here, so all posts are requested unless a subclass
	 * overrides it.
	 */
	boolean isSelfPostsOnly() {
		return false;
	}

	@Override
	protected void refreshQuery(int _start, int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
		
		// Captured before the request, so the empty message matches the search text that was
		// actually sent, even if the field changes while the request runs.
		final String usedSearchText = this.feedUI.getSearchText();
		
		this.controller.getWebserviceAPISubController().getCampusWallThreads(_start, _end, this.postTypesQueryString, usedSearchText, this.isSelfPostsOnly(), new GetRequestCallBack<ResourcesListResource<CampusWallThread>>() {
			@Override
			protected void requestResult(final ResourcesListResource<CampusWallThread> _resource) {
				
				CampusWallThreadListViewAdapter.this.queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
				// Only the first page decides the placeholder; later pages never touch it.
				if (_start == 1) {
					controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A null response also hides the placeholder; only a non-null, empty
							// list shows it.
							if ((_resource == null) || (_resource.resourcesList.isEmpty() == false)) {
								emptyFeedUI.setUIState(controller.getMainActivity(), false, -1, -1);
							} else {
								// A non-empty search gives the no-results text; otherwise
								// isPostable picks between the two empty-feed texts.
								int message;
								if (!Utils.isStringNullOrEmpty(usedSearchText)) {
									message = R.string.wall_posts_no_results_message;
								} else if (isPostable()) {
									message = R.string.wall_posts_empty_message;
								} else {
									message = R.string.wall_posts_empty_not_postable_message;
								}
								
								emptyFeedUI.setUIState(controller.getMainActivity(), true, R.drawable.flat_placeholder_wall, message);
							}
						}
					});
				}
			}
		});
	}
	
	@Override
	public void hideContentEmptyView() {
		// The -1 ids are not read by setUIState when hiding.
		this.emptyFeedUI.setUIState(this.controller.getMainActivity(), false, -1, -1);
	}
}
