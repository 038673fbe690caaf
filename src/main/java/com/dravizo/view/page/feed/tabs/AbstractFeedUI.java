package com.dravizo.view.page.feed.tabs;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.FeedPost;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.feed.AbstractFeedPostListViewAdapter;
import com.dravizo.view.page.feed.EmptyFeedUI;

import java.util.List;

/**
 * Parent class for UI with a list of threads/posts
 */
public abstract class AbstractFeedUI<T extends FeedPost> {

	
	
	/**
	 * Controller
	 */
	final OLLController controller;
	
	/**
	 * The main view
	 */
	final MainView mainView;
	
	/**
	 * The feed page
	 */
	final AbstractPage feedPage;
	
	
	/**
	 * The list view container for the list of threads
	 */
	private final PullToRefreshListViewContainer feedPostsPullToRefreshListViewContainer;
	
	
	/**
	 * List view adapter for the threads
	 */
	final AbstractFeedPostListViewAdapter<T> threadsListAdapter;
	
	/**
	 * Post header view
	 */
	private View groupPostHeader;
	
	/**
	 * Search bar header view
	 */
	private View searchBarViewContainer;
	
	/**
	 * UI Search Info
	 */
	 private UISearchInfo<String> uiSearchInfo;
	 
	
	/**
	 * The last search string we searched for, or empty string if none
	 */
	private String currentSearchString = "";

	
	/**
	 * Constructor
	 * 
	 * @param controller
	 * @param mainView
	 * @param _feedPage
	 * @param _view
	 */
	AbstractFeedUI(OLLController controller, MainView mainView, AbstractPage _feedPage, View _view) {
		this.controller = controller;
		this.mainView = mainView;
		this.feedPage = _feedPage;
		
		
		//get threads list view
		this.feedPostsPullToRefreshListViewContainer = (PullToRefreshListViewContainer) _view.findViewById(R.id.page_feed_tab_threads_list);
		
		//set divider line between posts
		this.feedPostsPullToRefreshListViewContainer.getListView().setDivider(AndroidUtils.getDrawable(this.controller.getMainActivity(), R.drawable.list_divider_padded));
		// Header dividers are off, so no divider line is drawn under the search bar or the post
		// header rows.
		this.feedPostsPullToRefreshListViewContainer.getListView().setHeaderDividersEnabled(false);
		this.feedPostsPullToRefreshListViewContainer.getListView().setDividerHeight(1);
		
		
		//top header with the search bar
		this.createAndAddSearchHeaderView();
		
		//top header (if there is one)
		this.createAndAddTopHeaderView();
		
		//empty content empty view from the ui (footer)
		EmptyFeedUI emptyContentEmptyViewUI = new EmptyFeedUI(this.controller.getMainActivity(), this.feedPostsPullToRefreshListViewContainer.getListView());
		
		//create list adapter
		this.threadsListAdapter = this.createListAdapter(emptyContentEmptyViewUI, this.feedPostsPullToRefreshListViewContainer);
		
		//add the empty content empty view (footer)
		this.feedPostsPullToRefreshListViewContainer.getListView().addFooterView(emptyContentEmptyViewUI.getRootView());
		
		//set list adapter
		this.feedPostsPullToRefreshListViewContainer.setAdapter(this.threadsListAdapter);
	}


	/**
	 * Creates and add the search bar view
	 */
	private void createAndAddSearchHeaderView(){
		// The list is passed as parent only so the inflated header gets list layout params, which
		// setPostButtonVisible and setSearchVisible later resize. attachToRoot is false because
		// addHeaderView attaches it.
		LayoutInflater layoutInflater = AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity());
		this.searchBarViewContainer = layoutInflater.inflate(R.layout.component_search_bar_with_separator, this.feedPostsPullToRefreshListViewContainer.getListView(), false);
		
		
		// Read inside performSearch, so the search string comes from this field rather than from
		// the searchString argument.
		EditText textSearchEditText = (EditText) this.searchBarViewContainer.findViewById(R.id.component_search_bar_search_edittext);
		
		this.uiSearchInfo = new UISearchInfo<String>(
				this.controller.getMainActivity(),
				this.searchBarViewContainer,
				0,
				R.id.component_search_bar_search_edittext,
				R.id.component_search_bar_progressbar,
				R.id.component_search_bar_clear_search_button
				) {
			
			// Search results are never shown as a list; searching reloads the feed instead, so
			// result lists are ignored.
			@Override
			protected void searchResultListChanged(List<String> list){
				//ignore
			}
			
			@Override
			protected void performSearch(String searchString, Callback<List<String>> _callback) {
				// The adapter field is assigned in the constructor only after this header is
				// built, so a search that fires before then does nothing.
				if(AbstractFeedUI.this.threadsListAdapter != null){
					//remember current search string
					AbstractFeedUI.this.currentSearchString = textSearchEditText.getText().toString();
					
					//search in list
					AbstractFeedUI.this.refreshUI(new Runnable() {
						@Override
						public void run() {
							// Passes a null list because there are no results, only a signal that
							// the reload has finished.
							_callback.result(null);
						}
					});
				}
			}
		};
		
		
		// Added before the top header, so the search bar is always the first row of the list.
		this.feedPostsPullToRefreshListViewContainer.getListView().addHeaderView(this.searchBarViewContainer);
		
	}
	
	/**
	 * Creates and add top header view
	 */
	private void createAndAddTopHeaderView(){
		
		// A subclass may supply its own top header; null selects the default post header.
		View topHeaderView = this.createTopHeaderView(this.controller, this.feedPostsPullToRefreshListViewContainer.getListView());
		
		if(topHeaderView == null){
			
			View headerPostButton = this.createPostHeaderView(this.controller, this.feedPostsPullToRefreshListViewContainer.getListView());
			//add header post button view
			this.feedPostsPullToRefreshListViewContainer.getListView().addHeaderView(headerPostButton);
			// Set in both branches because initListViewAttributes and the visibility setters
			// dereference it. A custom top header must therefore contain the
			// page_feed_social_group_post_header_view id.
			this.groupPostHeader = headerPostButton;
		}
		else{
			//add header top view
			this.feedPostsPullToRefreshListViewContainer.getListView().addHeaderView(topHeaderView);
			
			//post button
			this.groupPostHeader = topHeaderView.findViewById(R.id.page_feed_social_group_post_header_view);
		}
		
	}

	/**
	 * Method called to create the post header view
	 * @return post header view
	 */
	private View createPostHeaderView(OLLController controller, OLLAListView _listView){
		LayoutInflater layoutInflater = AndroidUtils.getLayoutInflaterFromContext(controller.getMainActivity());
		return layoutInflater.inflate(R.layout.page_feed_social_group_post_header, _listView, false);
	}

	/**
	 * @return the loadable image for the current user avatar, or null if no user
	 */
	@Nullable
	private AndroidImageLoaderUtils.OLLLoadableImage getUserAvatarImage(){
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		// Null when there is no session user.
		return currentUser == null ? null : new AndroidImageLoaderUtils.OLLLoadableImage(currentUser.avatar_thumb_url);
	}
	
	/**
	 * Method called to create the top header view. Returns null by default
	 * @return top header view
	 */
	View createTopHeaderView(OLLController _controller, ListView _listView) {
		// Default: no custom header, so the plain post header is used.
		return null;
	}


	
	/**
	 * Method called to create the list adapter from the implementation
	 * @return list adapter
	 */
	protected abstract AbstractFeedPostListViewAdapter<T> createListAdapter(EmptyFeedUI emptyContentEmptyViewUI, PullToRefreshListViewContainer _listViewContainer);
	
	/**
	 * Method called when it is possible to post
	 * @return true if possible to post
	 */
	protected abstract boolean isPostable();
	
	/**
	 * Method called when it is possible to search
	 * @return true if possible to use the search bar
	 */
	protected abstract boolean isSearchable();

	
	/**
	 * @return the current search string, or empty string if no search
	 */
	public String getSearchText(){
		// Empty string when nothing has been searched yet.
		return this.currentSearchString;
	}
	
	
	/**
	 * Refresh with no follow-up action.
	 */
	public final void refreshUI(){
		this.refreshUI(null);
	}

	/**
	 * Refresh the UI with the latest posts
	 */
	void refreshUI(final Runnable _postRefreshRunnable){
		//update UI List
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Adapter changes run on the UI thread. The list is cleared first so the reload
				// replaces the old posts instead of adding to them.
				if(AbstractFeedUI.this.threadsListAdapter != null){
					AbstractFeedUI.this.threadsListAdapter.clear();
					AbstractFeedUI.this.threadsListAdapter.refreshMostRecent(_postRefreshRunnable);
				}
			}
		});
	}
	
	/**
	 * Subclasses must call this once after their own fields are set, because isPostable and
	 * isSearchable are evaluated here.
	 */
	void initListViewAttributes(){
		// The page-up button sits in the container's parent layout, not inside the list.
		View viewParent = (View) this.feedPostsPullToRefreshListViewContainer.getParent();
		
		//"page up" button
		final Button scrollAtStartButton = (Button) viewParent.findViewById(R.id.page_feed_tab_page_up_button);
		scrollAtStartButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FEED_JUMP_TO_START_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
				// Jumps only when the list has more than one row.
				if(AbstractFeedUI.this.feedPostsPullToRefreshListViewContainer.getListView().getCount() > 1){
					// The fling is stopped first so it does not carry the list away from the top
					// after the jump.
					AndroidUtils.stopFlingOnListView(AbstractFeedUI.this.feedPostsPullToRefreshListViewContainer.getListView());
					AbstractFeedUI.this.feedPostsPullToRefreshListViewContainer.getListView().setSelection(0);
				}
				_callback.onUIActionCompleted();
			}
		});
		
		// Hidden until the scroll rules below show it.
		scrollAtStartButton.setVisibility(View.INVISIBLE);
		
	
		//forward scrolling to the search info and toggle the page up button
		this.feedPostsPullToRefreshListViewContainer.getListView().addOnScrollListener(new AbsListView.OnScrollListener() {
			
			// Starts at -1, so the first scroll seen past the threshold counts as downward and
			// keeps the button hidden.
			private int lastItemIndex = -1;
			private int lastItemScrollY = 0;
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				if(AbstractFeedUI.this.uiSearchInfo != null){
					AbstractFeedUI.this.uiSearchInfo.getOnListViewScrollListener().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				
				// toggle page up button visibility
				
				if(firstVisibleItem < MIN_ROW_COUNT_FOR_SCROLL_TO_TOP_SHOWING){
					// Always hidden within the first rows. The last index and offset are not
					// updated here, so older values carry over when scrolling back past the
					// threshold.
					AndroidUtils.setViewVisibleWithFadeAnimation(scrollAtStartButton, View.INVISIBLE);
				}
				else{
					View firstChild = AbstractFeedUI.this.feedPostsPullToRefreshListViewContainer.getListView().getChildAt(0);
			        // There may be no laid-out child yet, and then nothing changes.
			        if (firstChild != null){
			        	// Pixels the first visible row has scrolled above the top; a child top of
			        	// -30 gives 30.
			        	int itemScrollY = -firstChild.getTop();
			        	// Scrolling toward the start (a lower index, or the same index with a
			        	// smaller offset) shows the button. For example, (12, 40) followed by (12,
			        	// 25) shows it.
			        	if(this.lastItemIndex > firstVisibleItem || (this.lastItemIndex == firstVisibleItem && this.lastItemScrollY > itemScrollY)){
							AndroidUtils.setViewVisibleWithFadeAnimation(scrollAtStartButton, View.VISIBLE);
						}
						// Scrolling toward the end hides it. An unchanged position leaves it as it
						// was.
						if(this.lastItemIndex < firstVisibleItem || (this.lastItemIndex == firstVisibleItem && this.lastItemScrollY < itemScrollY)){
							AndroidUtils.setViewVisibleWithFadeAnimation(scrollAtStartButton, View.INVISIBLE);
						}
						
						
			        	this.lastItemIndex = firstVisibleItem;
						this.lastItemScrollY = itemScrollY;
			        }
				}
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(AbstractFeedUI.this.uiSearchInfo != null){
					AbstractFeedUI.this.uiSearchInfo.getOnListViewScrollListener().onScrollStateChanged(view, scrollState);
				}
			}
		});
		
		

		//set user avatar image
		WebRoundImageView imageView = (WebRoundImageView) this.groupPostHeader.findViewById(R.id.page_feed_social_group_post_header_user_avatar_imageview);
		// A null image is passed when no user is logged in.
		imageView.setImage(this.getUserAvatarImage());

		//listeners for header buttons
		final View addThreadButton = this.groupPostHeader.findViewById(R.id.page_feed_social_group_post_header_new_message_button);
		final View addPhotoButton = this.groupPostHeader.findViewById(R.id.page_feed_social_group_post_header_new_message_with_image_button);
		
		//click add post
		addThreadButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.POST_MESSAGE_TEXT) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
				// The UI action is reported completed only when posting is allowed.
				if (AbstractFeedUI.this.isPostable()) {
					actionAddButton();
					_callback.onUIActionCompleted();
				}
			}
		});
		
		//click add photo post
		addPhotoButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.POST_MESSAGE_IMAGE) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
				if (AbstractFeedUI.this.isPostable()) {
					// The post page opens before the picture picker.
					actionAddButton();
					//launch select picture menu
					AbstractFeedUI.this.controller.selectPictureFromCameraOrGalery(0);
					_callback.onUIActionCompleted();
				}
				
			}
		});
		
		// Applied after the listeners are set, from the current postable and searchable state.
		this.setPostButtonVisible(this.isPostable());
		this.setSearchVisible(this.isSearchable());
	}

	/**
	 * First visible row index from which the "page up" button may show
	 */
	private static final int MIN_ROW_COUNT_FOR_SCROLL_TO_TOP_SHOWING = 10;




	/**
	 * Method called when the "new post" button is clicked
	 */
	protected abstract void actionAddButton();

	
	
	/**
	 * @param _isPostButtonVisible if the post button is visible
	 */
	void setPostButtonVisible(boolean _isPostButtonVisible){
		// Visible only when both requested and allowed. Height below follows the argument alone,
		// so a requested but non-postable header stays invisible at full height.
		boolean isVisible = _isPostButtonVisible && this.isPostable();
		this.groupPostHeader.setVisibility(isVisible?View.VISIBLE:View.INVISIBLE);
		
		ViewGroup.LayoutParams finalLayoutParams = this.groupPostHeader.getLayoutParams();
		if(finalLayoutParams != null){
			if(_isPostButtonVisible){
				finalLayoutParams.height = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 70);
			}
			else{
				// Collapsed to 1 pixel instead of removing the header, so header row positions
				// stay unchanged.
				finalLayoutParams.height = 1;
			}
			this.groupPostHeader.setLayoutParams(finalLayoutParams);
		}
	}
	
	/**
	 * @param _isSearchBarVisible if the search bar is visible
	 */
	void setSearchVisible(boolean _isSearchBarVisible){
		// Same rule as the post header: visibility needs both flags, height follows the argument
		// only.
		boolean isVisible = _isSearchBarVisible && this.isSearchable();
		this.searchBarViewContainer.setVisibility(isVisible?View.VISIBLE:View.INVISIBLE);
		
		ViewGroup.LayoutParams finalLayoutParams = this.searchBarViewContainer.getLayoutParams();
		if(finalLayoutParams != null){
			if(_isSearchBarVisible){
				finalLayoutParams.height = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 48);
			}
			else{
				finalLayoutParams.height = 1;
			}
			this.searchBarViewContainer.setLayoutParams(finalLayoutParams);
		}
		
	}
}
