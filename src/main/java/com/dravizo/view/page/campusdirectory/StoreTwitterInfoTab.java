/*
 * Shows a store's tweets in a pull-to-refresh list whose rows reuse the wall post layout. The
 * whole tweet list is fetched from the Twitter controller when a load starts at position 1, and
 * later page requests end at once with no items. Rows cannot be selected, but tapping a tweet's
 * image opens a full-screen image page.
 */
package com.dravizo.view.page.campusdirectory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.TwitterSubController.TweetInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.feed.AbstractFeedPostListViewAdapter.WallPostViewHolder;
import com.dravizo.view.page.feed.FullImageDisplaySubPage;

import java.util.List;

class StoreTwitterInfoTab {

	/**
	 * Holds the tweet rows; refreshUI delegates to it.
	 */
	private final AbstractFeedArrayAdapter<TweetInfo> listAdapter;
	

	public StoreTwitterInfoTab(final OLLController controller, final MainView mainView, final Store store, PullToRefreshListViewContainer listContainer) {
		
		this.listAdapter = new AbstractFeedArrayAdapter<TweetInfo>(controller.getMainActivity(), listContainer) {
			
			@Override
			public boolean ollIsEnabled(int position) {
				return false;
			}
			
			// The object's hash code serves as its id, since the adapter asks for an int per row.
			@Override
			protected int getObjectId(@NonNull TweetInfo object) {
				//not the best but...
				return object.hashCode();
			}
			
			@Override
			protected void refreshQuery(final int from, final int to, final Runnable preRunnable, final Runnable postRunnable) {
				// The callback result is posted to the UI thread before queryResult runs, and a
				// null list is passed on as it is.
				if (from == 1) {
					controller.getTwitterController().getTwitterTweetInfos(store, new Callback<List<TweetInfo>>() {

						@Override
						public void result(@Nullable final List<TweetInfo> tweetInfos) {
							controller.getMainActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									queryResult(from, to, preRunnable, postRunnable, tweetInfos);
								}
							});
						}
					});
				}
				else {
					//all tweets are fetched on the first call, so we don't need to do anything here
					queryResult(from, to, preRunnable, postRunnable);
				}
			}
			
			@Override
			protected View createView(int position, @Nullable final TweetInfo tweetInfo, ViewGroup parent, View convertView) {
				// The holder is built and the message's bottom padding widened by 8 dp only when a
				// view is inflated; recycled views keep both, so the padding is not added twice.
				if (convertView == null) {
					convertView = controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_wallpost, parent, false);
					WallPostViewHolder viewHolder = new WallPostViewHolder(convertView);
					viewHolder.messageText.setPadding(viewHolder.messageText.getPaddingLeft(), viewHolder.messageText.getPaddingTop(), viewHolder.messageText.getPaddingRight(), (int)(viewHolder.messageText.getPaddingBottom()+AndroidUtils.dipToPixels(controller.getMainActivity(), 8)));
					convertView.setTag(viewHolder);
				}
				WallPostViewHolder viewHolder = (WallPostViewHolder) convertView.getTag();
				
				// The profile area is disabled and its listener cleared, so tapping the avatar or
				// name does nothing for a tweet.
				viewHolder.userProfilePictureAndTextContainer.setEnabled(false);
				viewHolder.userProfilePictureAndTextContainer.setOnClickListener(null);
				viewHolder.userProfilePicture.setBitmapUrl(tweetInfo.tweetPosterAvatar);
				viewHolder.userNameText.setText(tweetInfo.tweetTitle);
				viewHolder.categoryText.setVisibility(View.GONE);
				
				// Tweet times are in milliseconds and the holder takes seconds, so 1500 ms becomes
				// 1 s with the remainder dropped.
				viewHolder.setPostDateEpochSeconds(tweetInfo.tweetDateEpochMillis/1000);
				
				viewHolder.messageText.setText(tweetInfo.tweetMessage);
				
				// Without an image URL the bitmap is cleared, so a recycled row does not keep an
				// older tweet's image, and the container is hidden.
				if (tweetInfo.tweetImageMediaUrl == null) {
					viewHolder.messageImage.setBitmapUrl(null);
					viewHolder.messageImageContainer.setVisibility(View.GONE);
				}
				else {
					viewHolder.messageImage.setBitmapUrl(tweetInfo.tweetImageMediaUrl);
					// A new listener is set on each bind, so a tap opens the image of the tweet
					// now shown in this row.
					viewHolder.messageImageContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.TWITTER_FEED_IMAGE_CLICK) {
						@Override
						public void onClickImpl(View v, @NonNull OLLAUIActionListenerCallback callback) {
							mainView.openPage(new FullImageDisplaySubPage(mainView, tweetInfo.tweetImageMediaUrl, true));
							callback.onUIActionCompleted();
						}
					});
					viewHolder.messageImageContainer.setVisibility(View.VISIBLE);
				}
				
				// Wall post action buttons do not apply to tweets and stay hidden.
				viewHolder.bottomButtonsContainer.setVisibility(View.GONE);
				
				return convertView;
			}
		};
		
		listContainer.setAdapter(this.listAdapter);
		
		// Starts the first load as soon as the adapter is attached.
		this.refreshUI();
	}
	
	public void refreshUI() {
		this.listAdapter.refreshMostRecent();
	}
}
