/*
 * Lists the comments under one parent feed post and appends the parent post as an extra final row
 * once the end of the comment feed has been reached. That last row is drawn by the parent post
 * list's adapter, with its background, click handling and action buttons removed. After the first
 * non-null comment load, this adapter asks the parent list's adapter to reload that post, for
 * example to refresh its comment count. Subclasses supply the five-argument refreshQuery and the
 * field mappings. Selection is moved toward the end after items are added, so the newest rows stay
 * in view.
 */
package com.dravizo.view.page.feed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.FeedPost;
import com.dravizo.studentlifemobileapi.resource.FeedPostComment;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;

import java.util.List;

/**
 * Abstract List View Adapter to display comments below a specific feed post
 */
public abstract class AbstractFeedPostCommentsListViewAdapter<T extends FeedPostComment, V extends FeedPost> extends AbstractFeedPostListViewAdapter<T> {

	// the adapter to the wall post list view
	private final AbstractFeedPostListViewAdapter<V> wallPostListViewAdapter;

	// the parent wall post containing these comments
	final V parentWallPost;

	/**
	 * firstQuery stays true until a load returns a non-null list, so the parent post is refreshed
	 * only once per adapter.
	 */
	private boolean firstQuery = true;

	AbstractFeedPostCommentsListViewAdapter(MainView _mainView, AbstractPage _parentPage, PullToRefreshListViewContainer _listView, AbstractFeedPostListViewAdapter<V> _wallPostListViewAdapter, V _parentWallPost, Integer positionAfterClearRefresh, boolean _isNestedList) {
		// The list has no top padding (0.0f).
		super(_mainView, _parentPage, _listView, positionAfterClearRefresh, 0.0f, _isNestedList);
		this.wallPostListViewAdapter = _wallPostListViewAdapter;
		this.parentWallPost = _parentWallPost;
	}

	@Override
	protected int getListRefreshOlderItemCount() {
		// Returns 100 as the older-item count the base adapter uses for this comments list.
		return 100;
	}

	@Override
	protected final void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
		// This method is final, so every load goes through this wrapper. The subclass must call
		// the callback, and a null list is still passed to queryResult.
		this.refreshQuery(_start, _end, _preRunnable, _postRunnable, new Callback<List<T>>() {

			@Override
			public void result(@Nullable List<T> result) {
				queryResult(_start, _end, _preRunnable, _postRunnable, result);

				// A null result leaves firstQuery set, so the parent refresh waits for a later
				// non-null load.
				if (AbstractFeedPostCommentsListViewAdapter.this.firstQuery && (result != null)) {
					// Refresh wall posts comments count if necessary
					AbstractFeedPostCommentsListViewAdapter.this.firstQuery = false;
					AbstractFeedPostCommentsListViewAdapter.this.wallPostListViewAdapter.updateItemWithId(AbstractFeedPostCommentsListViewAdapter.this.wallPostListViewAdapter.getWallPostId(AbstractFeedPostCommentsListViewAdapter.this.parentWallPost));
				}
			}
		});
	}

	/**
	 * @param callback -- Should be called from abstract class using queryResult(_start, _end, _preRunnable, _postRunnable, list);
	 */
	protected abstract void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable, final Callback<List<T>> callback);

	@Override
	protected final int getListWaitViewPosition() {
		return -1;
	}

	@Override
	public final int getCount() {
		// With the end reached there is one extra row for the parent post. For example, 5 comments
		// give a count of 6, and position 5 is the parent.
		return this.endReached ? super.getCount() + 1 : super.getCount();
	}

	@NonNull
	@Override
	public final View ollGetView(int position, View convertView, ViewGroup parent) {

		if (this.endReached && ((this.getCount() - 1) == position)) {
			// Special case, it's the position for the parent wall post
			final View postView = this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_wallpost, parent, false);

			WallPostViewHolder wallHolder = new WallPostViewHolder(postView);
			postView.setTag(wallHolder);

			// Build view using parent wall post
			this.wallPostListViewAdapter.buildViewElement(this.parentWallPost, wallHolder);

			// The parent row is made non-interactive: it has no background or click handler, and
			// its like, more and comments controls are hidden.
			wallHolder.rootView.setBackgroundDrawable(null);
			wallHolder.rootView.setOnClickListener(null);

			wallHolder.likeButtonContainer.setVisibility(View.GONE);
			wallHolder.moreButton.setVisibility(View.GONE);
			wallHolder.commentsButtonContainer.setVisibility(View.GONE);

			return postView;
		} else {
			// A recycled view may be a former parent row with hidden buttons, so the like and more
			// buttons are shown again. The comments button stays hidden because comments have
			// none. The tag must be a WallPostViewHolder.
			if (convertView != null) {
				WallPostViewHolder wallHolder = (WallPostViewHolder) convertView.getTag();

				wallHolder.likeButtonContainer.setVisibility(View.VISIBLE);
				wallHolder.moreButton.setVisibility(View.VISIBLE);
				wallHolder.commentsButtonContainer.setVisibility(View.GONE);
			}

			return super.ollGetView(position, convertView, parent);
		}
	}

	@Override
	protected abstract void deleteAction(T entry);

	@Override
	protected abstract void flagInappropriateAction(T entry);

	@Override
	protected abstract int getWallPostId(T entry);

	@Override
	protected abstract String getMessageText(T entry);

	@Override
	protected abstract CharSequence getCategoryText(T entry);

	@Override
	protected abstract String getImageUrl(T entry);

	@Override
	protected abstract String getUserAvatarUrl(T entry);

	@Override
	protected abstract boolean getHasImage(T entry);

	@Override
	protected abstract boolean isCurrentUserLike(T entry);

	@Override
	protected abstract CharSequence getUserDisplayName(T entry);

	@Override
	protected abstract int getUserId(T entry);

	@Override
	protected abstract String getCommentsButtonText(T entry);

	@Override
	protected abstract int getLikesCount(T entry);

	@Override
	protected abstract void likeButtonAction(WallPostViewHolder holder, T entry);

	@Override
	protected abstract void performWhoLikedRequest(int _start, int _end, int _itemId, GetRequestCallBack<ResourcesListResource<SimpleUser>> callback);

	@Override
	protected final boolean getHasNewComments(T entry) {
		return false;
	}

	/**
	 * Comment rows hide the comments button, so nothing here is expected to call this method.
	 */
	@Override
	protected final void commentsButtonAction(T entry) {
		// Should not be called since the comments button is hidden
	}

	@Override
	protected final Integer getPositionAfterClearRefresh() {
		// Returns the last position. That is the parent post row when the end has been reached and
		// otherwise the last comment.
		return this.getCount() - 1;
	}

	@Override
	protected final void setSelectionAfterAdding(int addedStartIndex, int addedCount) {
		// Selection runs in a posted Runnable, after the list has taken in the new items. Without
		// a notified index it selects count minus headers, clamped at 0; for example, 12 rows with
		// 1 header gives 11. With index 3 it counts back from the end: 12 - 3 - 1 = 8.
		final Integer _notifiedPostIndex = this.getNotifiedPostIndexAfterClearRefresh();
		if (_notifiedPostIndex == null) {
			this.listView.post(new Runnable() {
				@Override
				public void run() {
					// Make sure the user can see most recent entries at all time
					AbstractFeedPostCommentsListViewAdapter.this.listView.setSelection(Math.max(0, AbstractFeedPostCommentsListViewAdapter.this.listView.getCount() - AbstractFeedPostCommentsListViewAdapter.this.listView.getHeaderViewsCount()));
				}
			});
		} else {
			this.listView.post(new Runnable() {
				@Override
				public void run() {
					// Make sure the user can see most recent entries at all time
					AbstractFeedPostCommentsListViewAdapter.this.listView.setSelection(AbstractFeedPostCommentsListViewAdapter.this.listView.getCount() - _notifiedPostIndex.intValue() - AbstractFeedPostCommentsListViewAdapter.this.listView.getHeaderViewsCount());
				}
			});
		}
	}
}
