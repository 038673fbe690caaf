/*
 * Shows feed posts in a pull-to-refresh list and routes the user's clicks to actions that
 * subclasses implement. createView inflates a row or reuses one, stores a WallPostViewHolder as
 * the row's tag, and calls buildViewElement to fill its views and attach click listeners. Every
 * post field is read through the abstract getters at the end of the class. A notified post id
 * passed to the constructor is used twice: setSelectionAfterAdding scrolls to that post, and
 * shouldPlayHighlightAnimation fades a colored background on its row once and then clears the id.
 * The scroll can only find the post if it runs before that row is first built.
 */
package com.dravizo.view.page.feed;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.FeedPost;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.userprofile.userpage.UserSubPage;

import java.util.List;

/**
 * T is the post resource type. The adapter reads no FeedPost fields directly; it casts getItem
 * results to T and passes them to the abstract getters.
 */
public abstract class AbstractFeedPostListViewAdapter<T extends FeedPost> extends AbstractFeedArrayAdapter<T> {
	
	// parent view and controller
	final MainView mainView;
	/**
	 * Taken from the parent view. Its main activity supplies the colors, strings, dialogs and the
	 * layout inflater used below.
	 */
	protected final OLLController controller;
	
	/**
	 * Opens the full-image page and the who-liked page on top of the page that owns this list.
	 */
	final AbstractPage parentPage;
	
	/**
	 * Id of the wall post that was pushed, if any
	 */
	private Integer notifiedPostId;
	
	/**
	 * Passed to setSelectionFromTop as the row's distance from the top of the list. The cast to
	 * int truncates it, so 12.9 becomes 12.
	 */
	private final float notifiedPostIndexOffSet;
	/**
	 * When true, the highlight fades only the like button container instead of the whole row.
	 */
	private final boolean notifiedContentLikeOnly;
	
	
	
	AbstractFeedPostListViewAdapter(MainView _parentView, AbstractPage _parentPage, PullToRefreshListViewContainer _pullToRefreshContainer, Integer _notifiedPostId, float _notifiedPostIndexOffSet, boolean _notifiedContentLikeOnly){
		// The superclass gets the main activity as its context, along with the pull-to-refresh
		// container that holds the list.
		super(_parentView.getController().getMainActivity(), _pullToRefreshContainer);
		this.mainView = _parentView;
		this.controller = _parentView.getController();
		this.parentPage = _parentPage;
		this.notifiedPostId = _notifiedPostId;
		this.notifiedPostIndexOffSet = _notifiedPostIndexOffSet;
		this.notifiedContentLikeOnly = _notifiedContentLikeOnly;
	}
	
	/**
	 * @return The number of items we get with a default refresh (clear = true)
	 */
	@Override
	protected int getListRefreshMostRecentItemCount(){
		// A clearing refresh asks for a fixed page of 50 posts.
		return 50;
	}
	
	public void hideContentEmptyView() {
		// no content empty view
	}
	
	/**
	 * After an initial refresh, to know which post is the post incoming from the notification
	 * @return the index of the notified post, or null if it is not in the list
	 */
	Integer getNotifiedPostIndexAfterClearRefresh(){
		final Integer[] pos = new Integer[]{null};
		if(this.notifiedPostId != null){
			// The count is read once before the loop. If the list shrinks while the loop runs,
			// getItem can throw, and the catch block below reports the old and new counts.
			int count = this.getCount();
			for(int index = 0; index < count; index++){
				try{
					// The cast from getItem is unchecked. Example: with notifiedPostId 42 and post
					// ids [10, 42, 7], the loop stops at index 1 and the method returns 1.
					if(this.notifiedPostId.equals(this.getWallPostId((T) getItem(index)))){
						pos[0] = index;
						break;
					}
				}catch(Throwable t){
					t.printStackTrace();
					AnalyticsManager.logExceptionWithGA(this.controller.getMainActivity(), t);
					int newCount = this.getCount();
					Throwable t2 = new RuntimeException("AbstractFeedPostListViewAdapter.getNotifiedPostIndexAfterClearRefresh: count changed from " + count + " to " + newCount);
					AnalyticsManager.logExceptionWithGA(this.controller.getMainActivity(), t2);
					// The first failure ends the search. pos stays null, so no scroll takes place.
					break;
				}
				
			}
		}
		return pos[0];
	}

	
	
	// ****************************************************************************************************
	//
	// ************************************** POST LIST VIEW **********************************************
	//
	// ****************************************************************************************************

	/**
	 * To build the whole post view
	 * @param _post
	 * @param _viewHolder
	 */
	void buildViewElement(final T _post, final WallPostViewHolder _viewHolder){

		
		// comments
		String commentsButtonText = getCommentsButtonText(_post);
		// A null text from the subclass hides the comments button entirely.
		if(commentsButtonText == null){
			_viewHolder.commentsButtonContainer.setVisibility(View.GONE);
		}else{
			_viewHolder.commentsButtonContainer.setVisibility(View.VISIBLE);
			
			final int brandingColor;
			// The button icon and its text share one color: the control color when there are new
			// comments, light gray otherwise.
			if(getHasNewComments(_post)){
				brandingColor = AndroidUtils.getColor(controller.getMainActivity(), R.color.ui_control_base_color);
			}else{
				brandingColor = AndroidUtils.getColor(controller.getMainActivity(), R.color.light_gray2);
			}
			_viewHolder.commentsButton.setPaintColor(brandingColor);
			_viewHolder.commentsButtonText.setTextColor(brandingColor);
			_viewHolder.commentsButtonText.setText(commentsButtonText);
		}
		

		// set like Button text
		setLikeButtonText(_post, isCurrentUserLike(_post), getLikesCount(_post), _viewHolder);
		
		// fill message content layout
		String messageText = getMessageText(_post);
		// A message that is only whitespace counts as no message, and its text view is hidden.
		boolean hasMessage = !Utils.isTrimmedStringNullOrEmpty(messageText);
		if(hasMessage){
			_viewHolder.messageText.setVisibility(View.VISIBLE);
			_viewHolder.messageText.setText(messageText);
		}else{
			_viewHolder.messageText.setVisibility(View.GONE);
		}
		
		// set image
		boolean hasImage = getHasImage(_post);
		// Rows are recycled, so every branch resets its view. Setting a null URL for a post
		// without an image clears a picture left over from the previous post.
		if(hasImage){
			_viewHolder.messageImageContainer.setVisibility(View.VISIBLE);
			_viewHolder.messageImage.setBitmapUrl(getImageThumbUrl(_post));
		}else{
			_viewHolder.messageImageContainer.setVisibility(View.GONE);
			_viewHolder.messageImage.setBitmapUrl(null);
		}
		
		// If necessary, add separator between message and image
		_viewHolder.messageImageTextSeparator.setVisibility((hasMessage && hasImage) ? View.VISIBLE : View.GONE);
				
		// set post date
		_viewHolder.setPostDateEpochSeconds(getAddedTimeEpochSeconds(_post));	
		
		// set user name
		_viewHolder.userNameText.setText(getUserDisplayName(_post));
		
		// category name
		CharSequence categoryName = getCategoryText(_post);
		if(categoryName == null){
			// make sure the category text is not shown
			_viewHolder.categoryText.setVisibility(View.GONE);
		}else{
			_viewHolder.categoryText.setVisibility(View.VISIBLE);
			_viewHolder.categoryText.setText(categoryName);
		}
		
		
		
		// Set the user picture
		_viewHolder.userProfilePicture.setBitmapUrl(null); //trigger refresh since image can be refresh before
		_viewHolder.userProfilePicture.setBitmapUrl(getUserAvatarUrl(_post));
		
		
		// USER AVATAR AND NAME CLICKABLE
		final int userId = getUserId(_post);
		// Only user ids above zero make the avatar and name clickable. The else branch removes the
		// listener so that a recycled row cannot open the previous post's user.
		if(userId > 0){
			// setup the click on the user avatar and name
			
			_viewHolder.userProfilePictureAndTextContainer.setEnabled(true);
			_viewHolder.userProfilePictureAndTextContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FEED_USER) {				
				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
					// go to the user page
					UserSubPage.openUserSubPage(mainView, userId);
					_callback.onUIActionCompleted();
				}
			});
		}else{
			// make the user avatar and name not clickable
			
			_viewHolder.userProfilePictureAndTextContainer.setEnabled(false);
			_viewHolder.userProfilePictureAndTextContainer.setOnClickListener(null);
		}
		
		


				
		// *************************************** BUTTONS CLICK HANDLERS **************************************************
		
		
		
		// ******* IMAGE CLICK *****
		_viewHolder.messageImageContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FEED_IMAGE) {	
			// Opens the full-size image URL, not the thumbnail shown in the row, and reports the
			// post id when the action completes.
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				parentPage.openPage(new FullImageDisplaySubPage(mainView, getImageUrl(_post), true));
				_callback.onUIActionCompleted(getWallPostId(_post));
			}
		});
		
		// ******* LIKE BUTTON *******
		_viewHolder.likeButtonContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.THREAD_COMMENT_LIKE) {
			// The subclass receives the view holder, so it can update the like button in place.
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				likeButtonAction(_viewHolder, _post);
				_callback.onUIActionCompleted();
			}
        });
		
		
		// ******* MORE BUTTON ************
		_viewHolder.moreButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.MORE_BUTTON) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				moreButtonAction(_post);
				_callback.onUIActionCompleted();
			}
        });
		
		// ******** COMMENTS BUTTON POSITION **************
		OLLAOnClickListener commentsClickListener = new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
			// Only the comments container carries this listener. It reports the post id like the
			// image click does.
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				commentsButtonAction(_post);
				_callback.onUIActionCompleted(getWallPostId(_post));
			}
        };
        
		_viewHolder.commentsButtonContainer.setOnClickListener(commentsClickListener);
		
	}
	
	/**
	 * The like button was pressed
	 * @param _viewHolder
	 * @param _post
	 */
	protected abstract void likeButtonAction(final WallPostViewHolder _viewHolder, final T _post);
	
	/**
	 * The more button was pressed
	 * @param _post
	 */
	private void moreButtonAction(final T _post){
		// Builds two choices: delete for the author, flag for anyone else, plus a cancel choice
		// that has no action. Delete and flag each ask for yes/no confirmation before calling the
		// abstract action.
		final Runnable deleteOption = new Runnable(){
			@Override
			public void run() {
				final Runnable confirmDeleteCallback = new Runnable(){
					@Override
					public void run() {
						deleteAction(_post);
					}
				};
				AndroidUtils.showYesNoDialogWithResId(controller.getMainActivity(), R.string.question_confirm_delete_title, R.string.question_confirm_delete_message, R.string.yes, R.string.no, confirmDeleteCallback);
			}
		};
			
		final Runnable flagInappropriateOption = new Runnable(){
			@Override
			public void run() {
				final Runnable confirmFlagInappropriateCallback = new Runnable() {
					@Override
					public void run() {
						flagInappropriateAction(_post);
					}
				};
				AndroidUtils.showYesNoDialogWithResId(controller.getMainActivity(), R.string.question_confirm_flag_post_title, R.string.question_confirm_flag_post_message, R.string.yes, R.string.no, confirmFlagInappropriateCallback);
			}
		};
			
		// Slot 0 holds delete or flag, and slot 1 holds cancel.
		AndroidUtils.MultiChoiceDialogChoice[] multiChoices = new AndroidUtils.MultiChoiceDialogChoice[2];
				
		if(isDeleteOptionAvailable(_post)){

			multiChoices[0] = new AndroidUtils.MultiChoiceDialogChoice(R.string.delete_post, OLLAAppAction.DIALOG_OPTION_DELETE_POST, deleteOption);

		}else{

			multiChoices[0] = new AndroidUtils.MultiChoiceDialogChoice(R.string.flag_post, OLLAAppAction.DIALOG_OPTION_FLAG_POST, flagInappropriateOption);

		}
		multiChoices[1] = new AndroidUtils.MultiChoiceDialogChoice(R.string.cancel, OLLAAppAction.DIALOG_CANCEL, null);
		// display a multi choice dialog
		AndroidUtils.showMultiChoiceDialog(controller.getMainActivity(), -1, multiChoices);
	}
	
	/**
	 * Check if it is possible to delete a post
	 * @param _post
	 * @return true if current user is allowed to see the delete post option
	 */
	private boolean isDeleteOptionAvailable(final T _post) {
		// Delete is offered only when a user is signed in and that user's id equals the post
		// author's id; everyone else gets the flag option.
		User user = controller.getSessionManager().getCurrentUser();
		return user != null && user.id == getUserId(_post);
	}
	
	
	/**
	 * The delete button was pressed
	 * @param _post
	 */
	protected abstract void deleteAction(final T _post);
	
	/**
	 * The flag inappropriate button was pressed
	 * @param _post
	 */
	protected abstract void flagInappropriateAction(final T _post);
	
	
	/**
	 * The comments button was pressed
	 * @param _post
	 */
	protected abstract void commentsButtonAction(final T _post);
	
	
	/**
	 * The like count button was pressed
	 * @param _feedObjectId
	 * @param _currentUserLike
	 */
	private void likeCountButtonAction(final int _feedObjectId, final User _currentUserLike){
		// When the current user has liked the post, that user is added locally at the top of the
		// first page, and the request is shrunk to make room. Example with a _start of 1 treated
		// as the first page: _start 1 and _count 20 request start 1 and count 19, then the user is
		// prepended for 20 rows. _start 21 and _count 20 request start 20 and count 19.
		WhoLikedSubPage wholikedSubPage = new WhoLikedSubPage(mainView){

			@Override
			protected void refreshQuery(final int _start, final int _count, final Callback<List<SimpleUser>> _callback) {
				int start = _start;
				int count = _count;
				if(_currentUserLike != null){
					if(_start == 1){
						count--;
					}else{
						start--;
						count--;
					}
				}
				
				//remove known like user
				GetRequestCallBack<ResourcesListResource<SimpleUser>> callBack = new GetRequestCallBack<ResourcesListResource<SimpleUser>>() {
					@Override
					protected void requestResult(ResourcesListResource<SimpleUser> _result) {
						// A null result is passed on as null, and nothing is prepended.
						if(_result == null){
							_callback.result(null);
						}else{
							// Checks the caller's _start, not the adjusted start, so the user is
							// prepended only on the first page.
							if(_currentUserLike != null && _start == 1){
								_result.resourcesList.add(0, new SimpleUser(_currentUserLike.id, _currentUserLike.username, _currentUserLike.avatar_thumb_url));
							}
							_callback.result(_result.resourcesList);
						}
					}
				};
				performWhoLikedRequest(_feedObjectId, start, count, callBack);
			};
		};
		this.parentPage.openPage(wholikedSubPage);
	}
	protected abstract void performWhoLikedRequest(int _feedObjectId, int _start, int _count, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callBack);
	
	/**
	 * The like state picks the icon and its tint: a full icon in red, or an outline icon in light
	 * gray. The label comes from the x_likes string formatted with the count.
	 */
	void setLikeButtonText(final T _cwt, final boolean _isLike, final int _likeCount, final WallPostViewHolder _viewHolder){
		if(_isLike){
			_viewHolder.likeButton.setPaintColor(AndroidUtils.getColor(controller.getMainActivity(), R.color.red));
			AndroidImageLoaderUtils.loadImageIntoImageView(controller.getMainActivity(), _viewHolder.likeButton, R.drawable.flat_button_like_full);
		}else{
			_viewHolder.likeButton.setPaintColor(AndroidUtils.getColor(controller.getMainActivity(), R.color.light_gray2));
			AndroidImageLoaderUtils.loadImageIntoImageView(controller.getMainActivity(), _viewHolder.likeButton, R.drawable.flat_button_like);
		}
		String likeStr = controller.getMainActivity().getString(R.string.x_likes,_likeCount);
		_viewHolder.likeButtonText.setText(likeStr);
		
		// Only a positive count makes the label open the who-liked page. With zero likes,
		// setEnabled(false) alone blocks clicks, and any listener from an earlier binding stays
		// attached.
		if(_likeCount > 0){
			_viewHolder.likeButtonText.setEnabled(true);
			_viewHolder.likeButtonText.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FEED_LIKE_DETAILS_BUTTON) {				
				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
					// The like state is checked again at click time, so a like toggled after
					// binding still decides whether the current user is prepended.
					int objectId = getObjectId(_cwt);
					likeCountButtonAction(objectId, isCurrentUserLike(_cwt) ? controller.getSessionManager().getCurrentUser() : null);
					_callback.onUIActionCompleted(objectId);
				}
			});
			_viewHolder.likeButtonText.setTextColor(AndroidUtils.getColor(controller.getMainActivity(), R.color.ui_control_base_color));
		}else{
			_viewHolder.likeButtonText.setEnabled(false);
			int color = AndroidUtils.getColor(controller.getMainActivity(), R.color.light_gray2);
			_viewHolder.likeButtonText.setTextColor(color);
		}
	}
	
	/**
	 * The superclass identifies items by object id, which here is the wall post id.
	 */
	@Override
	protected int getObjectId(T _t) {
		return getWallPostId(_t);
	}
	
	/**
	 * @return the post view for this position
	 */
	@Override 
	protected View createView(int _position, T _item, ViewGroup parent, View convertView){
		// A ProgressBar is never reused as a post row. A new post layout is inflated instead, and
		// its holder is stored as the tag that is read back below.
		if(convertView == null || convertView instanceof ProgressBar){
			convertView = controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_wallpost, parent, false);
			convertView.setTag(new WallPostViewHolder(convertView));
		}
		
		WallPostViewHolder viewHolder = (WallPostViewHolder) convertView.getTag();
		buildViewElement(_item, viewHolder);
		
		// True for at most one bind per notified id, because the check clears the id.
		if(shouldPlayHighlightAnimation(_item)){
			final View returnView = notifiedContentLikeOnly ? viewHolder.likeButtonContainer : viewHolder.rootView;
			
			//perform background color fading
			{
				final View finalView = returnView;
				final int animationDurationMs = 3000;
				final int noAlpha = 0;
				final int fullAlpha = 255;
				int decimalColor = AppBranding.getBrandingColorForUIControl(controller.getMainActivity());
				final int redSourceColor = Color.red(decimalColor);
				final int greenSourceColor = Color.green(decimalColor);
				final int blueSourceColor = Color.blue(decimalColor);

				// An AlphaAnimation from 0 to 0 serves only as a 3-second timer. The override
				// never calls super and instead fades the background alpha from 255 to 0 in the
				// branding color; at an interpolated time of 0.5, the alpha is (int)127.5 = 127.
				Animation animation = new AlphaAnimation(noAlpha, noAlpha){
					@Override
				    protected void applyTransformation(float _interpolatedTime, Transformation _t) {	 
				        int newAlpha = (int) (fullAlpha * (1 - _interpolatedTime));
				        finalView.setBackgroundColor(Color.argb(newAlpha, redSourceColor, greenSourceColor, blueSourceColor));
				    }
				};				 
				animation.setDuration(animationDurationMs);
				// setFillAfter(false): the animation's own transformation is not held after it
				// ends.
				animation.setFillAfter(false);

				returnView.startAnimation(animation);
			}
		}else{
			// A recycled row may still be fading or keep a leftover color. Both possible highlight
			// targets have their animation and background cleared.
			viewHolder.likeButtonContainer.clearAnimation();
			viewHolder.rootView.clearAnimation();
			viewHolder.likeButtonContainer.setBackgroundDrawable(null);
			viewHolder.rootView.setBackgroundDrawable(null);
		}
		
		
		return convertView;
	}
	
	
	@Override
	protected void setSelectionAfterAdding(int _start, int _count) {
		// _start and _count are ignored. Only the notified post's position matters, and it is null
		// once the highlight has cleared the id.
		final Integer pos = getNotifiedPostIndexAfterClearRefresh();
		if(pos != null){
			// Posted to the list's queue, so the selection is applied after the list has handled
			// the added items.
			this.listView.post(new Runnable() {
				
				@Override
				public void run() {
					// List positions count header views, so the header count is added to the
					// adapter index. Math.max keeps the position at zero or above.
					listView.setSelectionFromTop(Math.max(0,pos + listView.getHeaderViewsCount()),(int) notifiedPostIndexOffSet);
				}
			});
		}
	}
	
	/**
	 * A one-shot check: the first matching row clears notifiedPostId, so rebinding that row never
	 * replays the fade.
	 */
	private boolean shouldPlayHighlightAnimation(T _post){
		boolean shouldPlay = false;
		if(notifiedPostId != null && notifiedPostId.equals(this.getWallPostId(_post))){
			//Should only happens once
			notifiedPostId = null;
			shouldPlay = true;
		}
		return shouldPlay;
	}
	
	
	/**
	 * Decides the like icon, and whether the current user is put first in the who-liked list.
	 */
	protected abstract boolean isCurrentUserLike(T _wallPost);
	
	
	// *************************************** ABSTRACT DATA ACCESS FUNCTION **************************************

	
	protected abstract int getWallPostId(T _wallPost);
	protected abstract String getMessageText(T _wallPost);
	protected abstract boolean getHasImage(T _wallPost);
	protected abstract String getImageUrl(T _wallPost);
	protected abstract String getImageThumbUrl(T _wallPost);
	protected abstract int getLikesCount(T _wallPost);
	protected abstract CharSequence getCategoryText(T _wallPost);
	protected abstract String getUserAvatarUrl(T _wallPost);
	/**
	 * Compared with the signed-in user's id to offer delete. It must be above zero for the avatar
	 * and name to link to a profile.
	 */
	protected abstract int getUserId(T _wallPost);
	protected abstract CharSequence getUserDisplayName(T _wallPost);
	/**
	 * Seconds since the epoch; the holder formats this time without the year.
	 */
	protected abstract long getAddedTimeEpochSeconds(@NonNull T _wallPost);
	protected abstract boolean getHasNewComments(T _wallPost);
	
	/**
	 * Returning null hides the comments button.
	 */
	protected abstract String getCommentsButtonText(T _wallPost);
	
	
	

	/**
	 * Looks up the views of one component_wallpost row once, when the row is inflated. createView
	 * stores the holder as the row's tag, so binding a recycled row needs no new lookups.
	 */
	public static class WallPostViewHolder {
		
		public final View rootView;
		public final View bottomButtonsContainer;
		public final View commentsButtonContainer;
		public final ViewWithFlatScaledBackground commentsButton;
		public final TextView commentsButtonText;
		public final View likeButtonContainer;
		public final ViewWithFlatScaledBackground likeButton;
		public final TextView likeButtonText;
		public final View moreButton;
		public final TextView messageText;
		public final View messageImageContainer;
		public final WebImageView messageImage;
		/**
		 * Private, so the date is set only through setPostDateEpochSeconds, which does the
		 * formatting.
		 */
		private final TextView postDateText;
		public final TextView userNameText;
		public final TextView categoryText;
		public final WebRoundImageView userProfilePicture;
		public final View messageImageTextSeparator;
		public final View userProfilePictureAndTextContainer;
		
		/**
		 * To get all the elements in the view
		 * @param _rootView
		 */
		public WallPostViewHolder(View _rootView){
			
			rootView = _rootView;
			bottomButtonsContainer = rootView.findViewById(R.id.component_wallpost_bottom_buttons_container);
			commentsButtonContainer = rootView.findViewById(R.id.component_wallpost_comments_container);
			commentsButton = (ViewWithFlatScaledBackground) rootView.findViewById(R.id.component_wallpost_comments_button);
			commentsButtonText = (TextView) rootView.findViewById(R.id.component_wallpost_comments_button_text);
			moreButton = rootView.findViewById(R.id.component_wallpost_more_button);
			likeButtonContainer = rootView.findViewById(R.id.component_wallpost_like_button_container);
			likeButton = (ViewWithFlatScaledBackground) rootView.findViewById(R.id.component_wallpost_like_button);
			likeButtonText = (TextView) rootView.findViewById(R.id.component_wallpost_like_button_text);
			messageText = (TextView) rootView.findViewById(R.id.component_wallpost_message_content_text);
			messageImageContainer = rootView.findViewById(R.id.component_wallpost_message_image_container);
			messageImage = (WebImageView) rootView.findViewById(R.id.component_wallpost_message_image);
			messageImageTextSeparator = rootView.findViewById(R.id.component_wallpost_message_content_image_text_separator);
			postDateText = (TextView) rootView.findViewById(R.id.component_wallpost_post_date_text);
			userNameText = (TextView) rootView.findViewById(R.id.component_wallpost_user_name_text);
			categoryText = (TextView) rootView.findViewById(R.id.component_wallpost_category_text);
			userProfilePicture = (WebRoundImageView) rootView.findViewById(R.id.component_wallpost_user_profile_image);
			userProfilePictureAndTextContainer = rootView.findViewById(R.id.component_wallpost_user_profile_picture_and_text_container);
		}
		
		/**
		 * @param _postDateEpochSeconds
		 */
		public void setPostDateEpochSeconds(long _postDateEpochSeconds) {
			// Converts epoch seconds to a date-time string that leaves out the year.
			postDateText.setText(Utils.getDateTimeStringWithoutYearFromTimeEpochSeconds(_postDateEpochSeconds));
		}

		
	}
	
}
