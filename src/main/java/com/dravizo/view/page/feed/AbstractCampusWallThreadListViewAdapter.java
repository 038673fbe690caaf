/*
 * Adapts campus wall threads to the generic feed post list by mapping each thread field to the
 * base class's getters. It also routes the comments, delete, flag, like, who-liked and single-item
 * refresh actions to the web service sub-controller. The constructor copies the school's post
 * categories into two parallel arrays, which getCategoryText searches. Likes and deletions change
 * the local entry first and then send the request. user_like is read as 1 for liked;
 * likeButtonAction sets 1 or 0, and flagging is skipped when it is -1.
 */
package com.dravizo.view.page.feed;

import android.support.annotation.NonNull;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.feed.comments.FeedCommentsSubPage;

import java.util.List;

/**
 * Abstract list view adapter display Campus Wall Threads
 */
public abstract class AbstractCampusWallThreadListViewAdapter extends AbstractFeedPostListViewAdapter<CampusWallThread> {
	
	/**
	 * These are parallel arrays: index i holds a category's name and its id as a decimal string.
	 * They are filled once at construction, so category changes made later are not seen by this
	 * adapter.
	 */
	private final String[] tagsStrings;
	private final String[] tagsValueStrings;

	/**
	 * @param _mainView Main View
	 * @param _parentPage the parent Page (used to open new pages)
	 * @param _listview List view
	 */
	public AbstractCampusWallThreadListViewAdapter(MainView _mainView, AbstractPage _parentPage, PullToRefreshListViewContainer _listview, Integer notifiedPostId, int _listPaddingTop, boolean _isNestedList) {
		super(_mainView, _parentPage, _listview, notifiedPostId, _listPaddingTop, _isNestedList);
		
		
		List<SocialPostCategory> socialPostCategories = this.controller.getModel().getSchoolInfo().getCampusFeedPostCategories();
		this.tagsStrings = new String[socialPostCategories.size()];
		this.tagsValueStrings = new String[socialPostCategories.size()];
		for (int i = 0; i < socialPostCategories.size(); i++) {
			SocialPostCategory socialPostCategory = socialPostCategories.get(i);
			this.tagsStrings[i] = socialPostCategory.name;
			this.tagsValueStrings[i] = "" + socialPostCategory.id;
		}
	}

	@Override
	protected void commentsButtonAction(CampusWallThread entry) {
		// Open SubPage
		this.parentPage.openPage(new FeedCommentsSubPage(this.mainView, entry));
	}

	@Override
	protected void deleteAction(final CampusWallThread cwt) {
		// The thread is removed from the adapter on the UI thread and then the delete request is
		// sent. Nothing shown here restores the row if the request fails.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AbstractCampusWallThreadListViewAdapter.this.remove(cwt);
				AbstractCampusWallThreadListViewAdapter.this.controller.getWebserviceAPISubController().deleteCampusWallThread(cwt.id);
			}
		});
	}

	
	@Override
	protected void flagInappropriateAction(CampusWallThread cwt) {
		// Flagging sends a dislike (false) unless user_like is already -1. The entry itself is not
		// changed here, so flagging again sends the request again.
		if(cwt.user_like > -1) { // flag it by sending a dislike
			this.controller.getWebserviceAPISubController().putLikeCampusWallThread(cwt.id, false);
		}
	}
	
	@Override
	protected long getAddedTimeEpochSeconds(@NonNull CampusWallThread entry) {
		return entry.added_time;
	}


	@Override
	protected CharSequence getCategoryText(CampusWallThread entry) {
		// Both sides are compared as decimal strings in a linear search. If no category id matches
		// post_type, for example post_type 7 with no category 7, the result is null.
		for (int i = 0; i < this.tagsValueStrings.length; i++) {
			if (this.tagsValueStrings[i].equals("" + entry.post_type)) {
				return this.tagsStrings[i];
			}
		}
		return null;
	}



	@Override
	protected String getCommentsButtonText(CampusWallThread entry) {
		return "" + entry.comment_count;
	}

	@Override
	protected boolean getHasImage(CampusWallThread entry) {
		return entry.has_image;
	}

	@Override
	protected boolean getHasNewComments(CampusWallThread entry) {
		return (entry.num_unread_comments > 0);
	}

	@Override
	protected String getImageThumbUrl(CampusWallThread entry) {
		return entry.image_thumb_url;
	}

	@Override
	protected String getImageUrl(CampusWallThread entry) {
		return entry.image_url;
	}


	@Override
	protected int getLikesCount(CampusWallThread entry) {
		return entry.likes;
	}

	@Override
	protected String getMessageText(CampusWallThread entry) {
		return entry.message;
	}
	

	@Override
	protected String getUserAvatarUrl(CampusWallThread entry) {
		return entry.avatar_thumb;
	}

	@Override
	protected CharSequence getUserDisplayName(CampusWallThread entry) {
		return entry.display_name;
	}

	@Override
	protected int getUserId(CampusWallThread entry) {
		return entry.user_id;
	}

	@Override
	protected int getWallPostId(CampusWallThread entry) {
		return entry.id;
	}

	@Override
	protected boolean isCurrentUserLike(CampusWallThread entry) {
		return (entry.user_like == 1);
	}

	@Override
	protected void likeButtonAction(WallPostViewHolder holder, CampusWallThread entry) {
		// This toggle gives 1 if user_like is below 1 and 0 otherwise. From 0 or -1 it becomes 1
		// and likes goes up by 1; from 1 it becomes 0 and likes goes down by 1. A change from
		// disliked to liked adds only 1.
		int likeCount;
		// Toggle user likes
		if (entry.user_like < 1) {
			likeCount = 1;
			entry.user_like = likeCount;
		} else {
			likeCount = -1;
			entry.user_like = 0;
		}

		// Update
		entry.likes += likeCount;

		// Update bottom text
		boolean hasBeenLikedByCurrentUser = entry.user_like == 1;
		this.setLikeButtonText(entry, hasBeenLikedByCurrentUser, entry.likes, holder);

		// Perform request
		this.controller.getWebserviceAPISubController().putLikeCampusWallThread(entry.id, likeCount == 1 ? true : null);
	}

	@Override
	protected void performWhoLikedRequest(int _start, int _end, int _itemId, GetRequestCallBack<ResourcesListResource<SimpleUser>> callback) {
		this.controller.getWebserviceAPISubController().getCampusWallThreadLikes(_start, _end, _itemId, callback);
	}

	@Override
	protected void refreshQuery(final int _itemId) {
		// Reloads a single thread by id and passes it to queryResult, so one row can be updated
		// without reloading the list.
		this.controller.getWebserviceAPISubController().getCampusWallThread(_itemId, new GetRequestCallBack<CampusWallThread>() {
			@Override
			public void requestResult(CampusWallThread result) {
				queryResult(_itemId, result);
			}
		});
	}

}
