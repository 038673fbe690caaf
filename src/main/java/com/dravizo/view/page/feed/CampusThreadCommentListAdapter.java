/*
 * Adapts CampusWallComment items, the comments of one CampusWallThread, to the generic feed-post
 * comment list. Pages of comments are fetched from the webservice by the parent thread's id and
 * returned through a callback as a plain list. Most overrides copy a single field off the comment.
 * Like toggling, who-liked lookups, deletion and flagging go to the webservice sub-controller, and
 * likes are updated locally before their request is sent. The parent thread and the thread-list
 * adapter are passed to the base class, which exposes the parent as parentWallPost.
 */
package com.dravizo.view.page.feed;

import android.support.annotation.NonNull;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;

import java.util.List;

public class CampusThreadCommentListAdapter extends AbstractFeedPostCommentsListViewAdapter<CampusWallComment, CampusWallThread> {

	public CampusThreadCommentListAdapter(
			MainView _mainView,
			AbstractPage _wallPostListPage,
			PullToRefreshListViewContainer _pullToRefreshListViewContainer,
			AbstractFeedPostListViewAdapter<CampusWallThread> _wallPostListViewAdapter,
			CampusWallThread _parentWallPost,
			Integer itemResIDIfDefaultConstructor,
			boolean _isInsideShadowFrame) {
		super(_mainView, _wallPostListPage, _pullToRefreshListViewContainer, _wallPostListViewAdapter, _parentWallPost, itemResIDIfDefaultConstructor, _isInsideShadowFrame);
	}

	@Override
	protected void refreshQuery(int _start, int _end, final Runnable _preRunnable, final Runnable _postRunnable, final Callback<List<CampusWallComment>> _callback) {
		// Requests comments in the range _start to _end for parentWallPost.id.
		this.controller.getWebserviceAPISubController().getCampusWallComments(this.parentWallPost.id, _start, _end, new GetRequestCallBack<ResourcesListResource<CampusWallComment>>() {
			@Override
			protected void requestResult(ResourcesListResource<CampusWallComment> _resource) {
				// A null response is forwarded as a null list, so the callback must accept null;
				// otherwise only resourcesList is passed on.
				if (_resource == null) {
					_callback.result(null);
				}
				else {
					_callback.result(_resource.resourcesList);
				}
				
			}
		});
	}
	

	@Override
	protected String getCommentsButtonText(CampusWallComment _comment) {
		// Comments have no comments button of their own, so no count text is returned.
		return null;
	}

	@Override
	protected CharSequence getUserDisplayName(CampusWallComment _comment) {
		return _comment.display_name;
	}

	@Override
	protected String getUserAvatarUrl(CampusWallComment _comment) {
		return _comment.avatar_thumb;
	}

	@Override
	protected String getMessageText(CampusWallComment _comment) {
		// A comment's body text is read from its comment field, not from a message field.
		return _comment.comment;
	}

	@Override
	protected CharSequence getCategoryText(CampusWallComment _comment) {
		return null;
	}

	@Override
	protected boolean getHasImage(CampusWallComment _comment) {
		return _comment.has_image;
	}

	@Override
	protected String getImageThumbUrl(CampusWallComment _comment) {
		return _comment.image_thumb_url;
	}

	@Override
	protected String getImageUrl(CampusWallComment _comment) {
		return _comment.image_url;
	}

	@Override
	protected int getUserId(CampusWallComment _comment) {
		return _comment.user_id;
	}

	@Override
	protected int getWallPostId(CampusWallComment _comment) {
		return _comment.id;
	}

	@Override
	protected long getAddedTimeEpochSeconds(@NonNull CampusWallComment _comment) {
		return _comment.added_time;
	}

	@Override
	protected boolean isCurrentUserLike(CampusWallComment _comment) {
		// Only user_like == 1 counts as liked.
		return _comment.user_like == 1;
	}

	@Override
	protected int getLikesCount(CampusWallComment _comment) {
		return _comment.likes;
	}

	@Override
	protected void likeButtonAction(final WallPostViewHolder _holder, final CampusWallComment _comment) {

		// Toggles locally: below 1 becomes liked with count +1, otherwise it becomes unliked with
		// count -1. For example, user_like 1 with 7 likes becomes user_like 0 with 6.
		final boolean isAddingLike;
		if (_comment.user_like < 1) {
			_comment.user_like = 1;
			_comment.likes = _comment.likes + 1;
			isAddingLike = true;
		}
		else {
			_comment.user_like = 0;
			_comment.likes = _comment.likes - 1;
			isAddingLike = false;
		}
		// Updates the like button from the new values before the request, so the UI does not wait
		// for the server.
		setLikeButtonText(_comment, _comment.user_like == 1, _comment.likes, _holder);
		// Sends true when adding a like and null when removing one.
		controller.getWebserviceAPISubController().putLikeCampusWallComment(_comment.id, isAddingLike ? true : null);
	}

	@Override
	protected void performWhoLikedRequest(int _start, int _end, int _countValue, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback) {
		// Who-liked pages for comments use the campus wall comment likes request with the given
		// range and count.
		controller.getWebserviceAPISubController().getCampusWallCommentLikes(_start, _end, _countValue, _callback);
	}

	@Override
	protected void deleteAction(final CampusWallComment _comment) {
		// Removal and the delete request run together on the UI thread, and the row disappears
		// before the server replies.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CampusThreadCommentListAdapter.this.remove(_comment);
				// Deleting needs both the parent thread id and the comment id.
				controller.getWebserviceAPISubController().deleteCampusWallComment(CampusThreadCommentListAdapter.this.parentWallPost.id, _comment.id);
			}
		});
	}

	@Override
	protected void flagInappropriateAction(CampusWallComment _comment) {
		// Sends false through the like request only when user_like is 0 or above.
		if (_comment.user_like > -1) {
			controller.getWebserviceAPISubController().putLikeCampusWallComment(_comment.id, false);
		}
	}

}
