package com.dravizo.view.page.feed;

import android.support.annotation.NonNull;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;

import java.util.List;

/**
 * Comment list under one SocialGroupThread. Fetch and delete requests are keyed by
 * parentWallPost.id.
 */
public class SocialGroupThreadCommentListAdapter extends AbstractFeedPostCommentsListViewAdapter<SocialGroupComment, SocialGroupThread> {

	/**
	 * @param _mainView the main view
	 * @param _wallPostListPage the page showing the comments (used to open new pages)
	 * @param _pullToRefreshListViewContainer the list of the comments
	 * @param _wallPostListViewAdapter the adapter of the group threads, told when the comments were read
	 * @param _parentWallPost the thread the comments are under
	 * @param _notifiedPostId the id of the comment a notification points at, or null
	 * @param _notifiedContentLikeOnly true when the notification is about a like of that comment
	 */
	public SocialGroupThreadCommentListAdapter(
			MainView _mainView,
			AbstractPage _wallPostListPage,
			PullToRefreshListViewContainer _pullToRefreshListViewContainer,
			AbstractFeedPostListViewAdapter<SocialGroupThread> _wallPostListViewAdapter,
			SocialGroupThread _parentWallPost,
			Integer _notifiedPostId,
			boolean _notifiedContentLikeOnly) {
		super(_mainView, _wallPostListPage, _pullToRefreshListViewContainer, _wallPostListViewAdapter, _parentWallPost, _notifiedPostId, _notifiedContentLikeOnly);
	}

	@Override
	protected void refreshQuery(int _start, int _end, final Runnable _preRunnable, final Runnable _postRunnable, final Callback<List<SocialGroupComment>> _callback) {
		this.controller.getWebserviceAPISubController().getSocialGroupThreadComments(this.parentWallPost.id, _start, _end, new GetRequestCallBack<ResourcesListResource<SocialGroupComment>>() {
			@Override
			protected void requestResult(ResourcesListResource<SocialGroupComment> _resource) {
				_callback.result(_resource == null ? null : _resource.resourcesList);
			}
		});
	}

	@Override
	protected String getCommentsButtonText(SocialGroupComment _comment) {
		// Comments never show a comment-count button.
		return null;
	}

	@Override
	protected CharSequence getUserDisplayName(SocialGroupComment _comment) {
		return _comment.display_name;
	}

	@Override
	protected String getUserAvatarUrl(SocialGroupComment _comment) {
		return _comment.avatar_thumb;
	}

	@Override
	protected String getMessageText(SocialGroupComment _comment) {
		return _comment.comment;
	}

	@Override
	protected CharSequence getCategoryText(SocialGroupComment _comment) {
		return null;
	}

	@Override
	protected boolean getHasImage(SocialGroupComment _comment) {
		return _comment.has_image;
	}

	@Override
	protected String getImageThumbUrl(SocialGroupComment _comment) {
		return _comment.image_thumb_url;
	}

	@Override
	protected String getImageUrl(SocialGroupComment _comment) {
		return _comment.image_url;
	}

	@Override
	protected int getUserId(SocialGroupComment _comment) {
		return _comment.user_id;
	}

	@Override
	protected int getWallPostId(SocialGroupComment _comment) {
		return _comment.id;
	}

	@Override
	protected long getAddedTimeEpochSeconds(@NonNull SocialGroupComment _comment) {
		return _comment.added_time;
	}

	@Override
	protected boolean isCurrentUserLike(SocialGroupComment _comment) {
		return _comment.user_like == 1;
	}

	@Override
	protected int getLikesCount(SocialGroupComment _comment) {
		return _comment.likes;
	}

	@Override
	protected void likeButtonAction(final WallPostViewHolder _holder, final SocialGroupComment _comment) {
		// Below 1 counts as not liked, so the tap adds a like; the button changes before the request.
		final boolean isAddingLike = _comment.user_like < 1;
		_comment.user_like = isAddingLike ? 1 : 0;
		_comment.likes += isAddingLike ? 1 : -1;
		setLikeButtonText(_comment, isAddingLike, _comment.likes, _holder);
		// Adding sends true and removing sends null; false is sent only when flagging.
		controller.getWebserviceAPISubController().putLikeSocialThreadGroupComment(_comment.id, isAddingLike ? true : null);
	}

	@Override
	protected void performWhoLikedRequest(int _commentId, int _start, int _end, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback) {
		controller.getWebserviceAPISubController().getSocialGroupThreadCommentLikes(_commentId, _start, _end, _callback);
	}

	@Override
	protected void deleteAction(final SocialGroupComment _comment) {
		// The row goes on the UI thread; the delete request carries the thread id for the model notice.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SocialGroupThreadCommentListAdapter.this.remove(_comment);
				controller.getWebserviceAPISubController().deleteSocialGroupThreadComment(SocialGroupThreadCommentListAdapter.this.parentWallPost.id, _comment.id);
			}
		});
	}

	@Override
	protected void flagInappropriateAction(SocialGroupComment _comment) {
		// A dislike already recorded (-1) is not sent again.
		if (_comment.user_like > -1) {
			controller.getWebserviceAPISubController().putLikeSocialThreadGroupComment(_comment.id, false);
		}
	}

}
