package com.dravizo.view.page.feed.tabs;

import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.OLLController;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.feed.AbstractSocialGroupThreadListViewAdapter;
import com.dravizo.view.page.feed.EmptyFeedUI;
import com.dravizo.view.page.feed.IFeedPage;
import com.dravizo.view.page.feed.createmessage.CreateSGTSubPage;

/**
 * The wall of one social group, searchable; members allowed to comment may post in it. It loads
 * itself when built and follows the group's threads posted, deleted and commented.
 */
public class SocialGroupFeedUI extends AbstractFeedUI<SocialGroupThread> {

	private final int socialGroupId;

	/**
	 * @param controller the controller
	 * @param mainView the main view
	 * @param _feedPage the page holding the wall, an {@link IFeedPage}
	 * @param _view the view holding the wall's list and "page up" button
	 * @param _socialGroupId the id of the group
	 */
	public SocialGroupFeedUI(OLLController controller, MainView mainView, AbstractPage _feedPage, View _view, int _socialGroupId) {
		super(controller, mainView, _feedPage, _view);
		this.socialGroupId = _socialGroupId;

		// isPostable reads socialGroupId, which is only assigned after super returns.
		this.initListViewAttributes();

		_feedPage.addModelListener(new OLLModelAdapter() {

			@Override
			public void socialGroupsListChanged() {
				// Membership decides whether posting is allowed.
				SocialGroupFeedUI.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SocialGroupFeedUI.this.setPostButtonVisible(SocialGroupFeedUI.this.isPostable());
					}
				});
			}

			@Override
			public void socialGroupThreadPosted(final SocialGroupThread _thread) {
				if (_thread.group_id == SocialGroupFeedUI.this.socialGroupId) {
					SocialGroupFeedUI.this.controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SocialGroupFeedUI.this.threadsListAdapter.insertAtStart(_thread);
							SocialGroupFeedUI.this.threadsListAdapter.hideContentEmptyView();
						}
					});
				}
			}

			@Override
			public void socialGroupThreadDeleted(int _threadId) {
				SocialGroupFeedUI.this.threadsListAdapter.removeItemWithId(_threadId);
			}

			@Override
			public void socialGroupThreadCommentPosted(SocialGroupComment _comment) {
				SocialGroupFeedUI.this.threadsListAdapter.updateItemWithId(_comment.group_thread_id);
			}

			@Override
			public void socialGroupThreadCommentDeleted(int _threadId, int _commentId) {
				SocialGroupFeedUI.this.threadsListAdapter.updateItemWithId(_threadId);
			}

			@Override
			public void socialGroupThreadCommentsFetched(int _threadId) {
				SocialGroupFeedUI.this.threadsListAdapter.updateItemWithId(_threadId);
			}
		});

		this.refreshUI();
	}

	@Override
	protected AbstractSocialGroupThreadListViewAdapter createListAdapter(final EmptyFeedUI _emptyFeedUI, PullToRefreshListViewContainer _listViewContainer) {
		// The page holding a wall must implement IFeedPage.
		IFeedPage iFeedPage = (IFeedPage) this.feedPage;
		return new AbstractSocialGroupThreadListViewAdapter(this.mainView, this.feedPage, _listViewContainer, iFeedPage.getNotifiedPostId(), iFeedPage.getNotifiedPostOffSet(), iFeedPage.isNotifiedContentLikeOnly()) {

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// Captured before the request, so the empty message matches the text searched.
				final String usedSearchText = SocialGroupFeedUI.this.getSearchText();
				this.controller.getWebserviceAPISubController().getSocialGroupThreads(SocialGroupFeedUI.this.socialGroupId, _start, _end, usedSearchText, new GetRequestCallBack<ResourcesListResource<SocialGroupThread>>() {
					@Override
					protected void requestResult(final ResourcesListResource<SocialGroupThread> _resource) {
						queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
						// Only the first page decides whether the placeholder shows.
						if (_start == 1) {
							controller.getMainActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									boolean empty = _resource != null && _resource.resourcesList.isEmpty();
									int message = !Utils.isStringNullOrEmpty(usedSearchText) ? R.string.wall_posts_no_results_message
											: (SocialGroupFeedUI.this.isPostable() ? R.string.wall_posts_empty_message : R.string.wall_posts_empty_not_postable_message);
									_emptyFeedUI.setUIState(controller.getMainActivity(), empty, R.drawable.flat_placeholder_wall, message);
								}
							});
						}
					}
				});
			}

			@Override
			public void hideContentEmptyView() {
				_emptyFeedUI.setUIState(this.controller.getMainActivity(), false, -1, -1);
			}
		};
	}

	/**
	 * Posting needs the same member type as commenting in the group.
	 */
	@Override
	protected boolean isPostable() {
		SocialGroup group = this.controller.getModel().getUnreadContentCounter().getSocialGroupById(this.socialGroupId);
		return group != null && group.member_type >= group.min_commenting_member_type;
	}

	@Override
	protected boolean isSearchable() {
		return true;
	}

	@Override
	protected void actionAddButton() {
		this.feedPage.openPage(new CreateSGTSubPage(this.mainView, this.socialGroupId));
	}

}
