/*
 * Maps SocialGroupThread resources onto the row contract of AbstractFeedPostListViewAdapter and
 * stays abstract for subclasses to complete. Most overrides read one field straight off the
 * thread. User actions go to the webservice sub-controller. Likes are toggled optimistically: the
 * thread's user_like and likes fields change in place and the row is redrawn before the put
 * request is sent. Deletion removes the row on the UI thread and then asks the server to delete
 * it. A single-item refresh fetches one thread by id and passes it back through queryResult.
 */
package com.dravizo.view.page.feed;

import android.support.annotation.NonNull;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.feed.comments.SocialGroupThreadCommentsSubPage;

public abstract class AbstractSocialGroupThreadListViewAdapter extends AbstractFeedPostListViewAdapter<SocialGroupThread> {

	public AbstractSocialGroupThreadListViewAdapter(
			MainView mainView,
			AbstractPage parentPage,
			PullToRefreshListViewContainer pullToRefreshListViewContainer,
			Integer itemResIDIfDefaultConstructor,
			float alpha,
			boolean isInsideShadowFrame) {
		super(mainView, parentPage, pullToRefreshListViewContainer, itemResIDIfDefaultConstructor, alpha, isInsideShadowFrame);
	}

	@Override
	protected void commentsButtonAction(SocialGroupThread _wp) {
		// Opens the comments subpage from the hosting page, built around this same thread object.
		this.parentPage.openPage(new SocialGroupThreadCommentsSubPage(this.mainView, _wp));
	}

	@Override
	protected CharSequence getCategoryText(SocialGroupThread _wp) {
		// Social group threads show no category line.
		return null;
	}

	@Override
	protected String getCommentsButtonText(SocialGroupThread _wp) {
		// The count is shown only when the thread's group is known to the unread-content counter
		// and either the user's member_type reaches min_commenting_member_type or comments already
		// exist. For example, member_type 1 against a minimum of 2 still shows "3" when there are
		// 3 comments, but gives null when there are 0.
		SocialGroup sg = controller.getModel().getUnreadContentCounter().getSocialGroupById(_wp.group_id);
		if ((sg != null) && ((sg.member_type >= sg.min_commenting_member_type) || (_wp.comment_count != 0l))) {
			return Long.toString(_wp.comment_count);
		}
		return null;
	}

	@Override
	protected CharSequence getUserDisplayName(SocialGroupThread _wp) {
		return _wp.display_name;
	}

	@Override
	protected boolean getHasImage(SocialGroupThread _wp) {
		return _wp.has_image;
	}

	@Override
	protected String getUserAvatarUrl(SocialGroupThread _wp) {
		return _wp.avatar_thumb;
	}

	@Override
	protected String getMessageText(SocialGroupThread _wp) {
		return _wp.message;
	}

	@Override
	protected String getImageThumbUrl(SocialGroupThread _wp) {
		return _wp.image_thumb_url;
	}

	@Override
	protected String getImageUrl(SocialGroupThread _wp) {
		return _wp.image_url;
	}

	@Override
	protected int getUserId(SocialGroupThread _wp) {
		return _wp.user_id;
	}

	@Override
	protected int getWallPostId(SocialGroupThread _wp) {
		return _wp.id;
	}

	@Override
	protected long getAddedTimeEpochSeconds(@NonNull SocialGroupThread _wp) {
		return _wp.added_time;
	}

	@Override
	protected boolean getHasNewComments(SocialGroupThread _wp) {
		// Any positive unread comment count flags the thread as having new comments.
		return _wp.num_unread_comments > 0;
	}

	@Override
	protected boolean isCurrentUserLike(SocialGroupThread _wp) {
		// Only the value 1 counts as liked; 0 and negative values read as not liked.
		return _wp.user_like == 1;
	}

	@Override
	protected int getLikesCount(SocialGroupThread _wp) {
		return _wp.likes;
	}

	@Override
	protected void likeButtonAction(final WallPostViewHolder _holder, final SocialGroupThread _wp) {

		// Any user_like below 1 becomes a like with count +1; otherwise the like is removed with
		// count -1. For example, 4 likes with user_like 0 becomes 5 likes with user_like 1.
		final boolean isAddingLike;
		if (_wp.user_like < 1) {
			_wp.user_like = 1;
			_wp.likes = _wp.likes + 1;
			isAddingLike = true;
		}
		else {
			_wp.user_like = 0;
			_wp.likes = _wp.likes - 1;
			isAddingLike = false;
		}
		// Redraws the holder's like button from the updated fields before the request goes out, so
		// the UI does not wait on the network.
		setLikeButtonText(_wp, _wp.user_like == 1, _wp.likes, _holder);
		// Sends true when adding a like and null when removing one; nothing here reverts the local
		// change if the request fails.
		controller.getWebserviceAPISubController().putLikeSocialGroupThread(_wp.id, isAddingLike ? true : null);
	}

	@Override
	protected void performWhoLikedRequest(int _start, int _end, int _countValue, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback) {
		controller.getWebserviceAPISubController().getSocialGroupThreadLikes(_start, _end, _countValue, _callback);
	}

	@Override
	protected void deleteAction(final SocialGroupThread _wp) {
		// Row removal and the delete request run in one UI-thread runnable, so the adapter is
		// changed on the main thread and the row disappears before the server answers.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AbstractSocialGroupThreadListViewAdapter.this.remove(_wp);
				controller.getWebserviceAPISubController().deleteSocialGroupThread(_wp.id);
			}
		});
	}

	@Override
	protected void refreshQuery(final int _itemId) {
		// Hands the fetched thread to queryResult together with the id that was requested.
		this.controller.getWebserviceAPISubController().getSocialGroupThread(_itemId, new GetRequestCallBack<SocialGroupThread>(){
			@Override
			public void requestResult(SocialGroupThread _resource) {
				queryResult(_itemId, _resource);
			}
		});
	}

	@Override
	protected void flagInappropriateAction(SocialGroupThread _wp) {
		// Sends false through the like request only when user_like is 0 or above; a user_like of
		// -1 or lower sends nothing.
		if (_wp.user_like > -1) {
			this.controller.getWebserviceAPISubController().putLikeSocialGroupThread(_wp.id, false);
		}
	}

}
