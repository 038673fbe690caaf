/*
 * Shows campus wall threads in the feed list, either for one social post category or for all
 * default categories. The constructor runs the parent setup, then wires the header buttons and
 * registers model listeners that refresh, remove or insert threads in the adapter as comments and
 * threads change. Each refresh first builds a comma-separated post-type query string and hands it
 * to the adapter. When no string can be built, the adapter skips its query and waits for a
 * category-change event to refresh again.
 */
package com.dravizo.view.page.feed.tabs;

import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.feed.CampusWallThreadListViewAdapter;
import com.dravizo.view.page.feed.EmptyFeedUI;
import com.dravizo.view.page.feed.IFeedPage;
import com.dravizo.view.page.feed.createmessage.CreateCWTSubPage;

import java.util.List;

public class CampusFeedUI extends AbstractFeedUI<CampusWallThread> {
	
	/**
	 * Null means no particular category: default categories are queried, every posted thread is
	 * inserted, and posting is allowed.
	 */
	private final SocialPostCategory socialPostCategory;
	
	public CampusFeedUI(OLLController controller, MainView mainView, AbstractPage _campusFeedPage, View _view, SocialPostCategory _socialPostCategory) {
		super(controller, mainView, _campusFeedPage, _view);
		this.socialPostCategory = _socialPostCategory;
		
		// Must follow the assignment above, because this ends by calling isPostable, which reads
		// socialPostCategory.
		this.initListViewAttributes();
		
		//setup model listeners
		_campusFeedPage.addModelListener(new OLLModelAdapter() {
			
			@Override
			public void campusWallCommentsFetched(int _campusWallThreadID) {
				CampusFeedUI.this.threadsListAdapter.updateItemWithId(_campusWallThreadID);
			}
			
			@Override
			public void campusWallThreadCommentDeleted(int campusWallThreadID, int commentID) {
				CampusFeedUI.this.threadsListAdapter.updateItemWithId(campusWallThreadID);
			}

			
			@Override
			public void campusWallThreadCommentPosted(CampusWallComment _comment) {
				CampusFeedUI.this.threadsListAdapter.updateItemWithId(_comment.campus_thread_id);
			}
			
			
			@Override
			public void campusWallThreadDeleted(final int _campusWallThreadID) {
				// Removal changes adapter data, so it is posted to the UI thread like the
				// insertion below.
				CampusFeedUI.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CampusFeedUI.this.threadsListAdapter.removeItemWithId(_campusWallThreadID);
					}
				});
			}
			
			@Override
			public void campusWallThreadPosted(final CampusWallThread _campusWallThread) {
				//only manage if there is no category, or the proper social post category
				if(CampusFeedUI.this.socialPostCategory == null || CampusFeedUI.this.socialPostCategory.id == _campusWallThread.post_type){
					CampusFeedUI.this.controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Inserting the thread first, then hiding the empty view, then
							// notifying makes the new thread appear at the top in one redraw.
							CampusFeedUI.this.threadsListAdapter.insertAtStart(_campusWallThread);
							CampusFeedUI.this.threadsListAdapter.hideContentEmptyView();
							CampusFeedUI.this.threadsListAdapter.notifyDataSetChanged();
						}
					});
				}
			}
			
			@Override
			public boolean onPushNotificationIntercepted(PushNotification _pushNotification) {
				// Only type 2 notifications that carry an object id refresh the matching thread;
				// the method returns false in every case.
				if (_pushNotification.type == 2){
					if(_pushNotification.extra_obj_id != null){
						CampusFeedUI.this.threadsListAdapter.updateItemWithId(_pushNotification.extra_obj_id);
					}
				}
				return false;
			}
			
		});
	}
	
	/**
	 * @return the campus feed post type query string
	 */
	@Nullable
	private String getPostTypesQueryString(){
		
		//post categories to use for query
		List<SocialPostCategory> campusFeedPostCategories;
		
		// Without a category, the school's categories are filtered to the default ones. Removal
		// runs backwards so indexes not yet visited stay valid.
		if(this.socialPostCategory == null){
			
			//We don't have a particular post category, use all the post categories that are default
			
			//get all the available post categories
			campusFeedPostCategories = this.controller.getModel().getSchoolInfo().getCampusFeedPostCategories();
			
			
			//remove not default
			for(int i = campusFeedPostCategories.size() - 1; i >= 0; i--){
				if(!campusFeedPostCategories.get(i).is_default){
					campusFeedPostCategories.remove(i);
				}
			}
			
			// Null tells refreshQuery and actionAddButton that there are no post types.
			if(campusFeedPostCategories.isEmpty()){
				return null;
			}
			
			//make this query string string with the post categories comma separated
			
			StringBuilder builder = new StringBuilder();
			// The flag is false only before the first id, so a comma precedes every later id: ids
			// 3, 7 and 9 give "3,7,9".
			boolean first = false;
			for(SocialPostCategory postCategory : campusFeedPostCategories){
				if(first){
					builder.append(",");
				}
				first = true;
				builder.append(postCategory.id);
			}
			
			return builder.toString();
		}
		else{
			// A single category yields just its id, e.g. "5".
			return "" + this.socialPostCategory.id;
		}
	}

	/**
	 * @return the list adapter for this
	 */
	@Override
	protected CampusWallThreadListViewAdapter createListAdapter(EmptyFeedUI emptyFeedUI, PullToRefreshListViewContainer _listViewContainer){
		IFeedPage iFeedPage = (IFeedPage) this.feedPage;
		return new CampusWallThreadListViewAdapter(this.mainView, this.feedPage, this, _listViewContainer, emptyFeedUI, iFeedPage.getNotifiedPostId(), iFeedPage.isNotifiedContentLikeOnly()) {
			
			// Registered only while there are no post types. On a category change it unregisters
			// itself and refreshes, unless the page is killed.
			private final OLLModelAdapter modelListener = new OLLModelAdapter(){
				@Override
				public void campusFeedPostCategoriesChanged() {
					if(!CampusFeedUI.this.feedPage.isKilled()){
						controller.getModel().removeOLLModelListener(modelListener);
						CampusFeedUI.this.refreshUI();
					}
				}
			};
			
			@Override
			protected void refreshQuery(int _startIndex, int _numberOfItemsToRead, Runnable onSuccessCallback, Runnable onFailureCallback) {
				
				// With no post types, no query runs and neither callback is invoked. The listener
				// is removed before being added so repeated refreshes don't register it twice.
				if(Utils.isStringNullOrEmpty(CampusFeedUI.this.getPostTypesQueryString())){
					
					CampusFeedUI.this.controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(!CampusFeedUI.this.feedPage.isKilled()){
								controller.getModel().removeOLLModelListener(modelListener);
								CampusFeedUI.this.feedPage.addModelListener(modelListener);
							}
						}
					});
				}
				else{
					super.refreshQuery(_startIndex, _numberOfItemsToRead, onSuccessCallback, onFailureCallback);
				}
				
			}
			
			@Override
			protected boolean isPostable() {
				return CampusFeedUI.this.isPostable();
			}
		};
	}
	
	@Override
	protected boolean isPostable(){
		// Postable when there is no category or the category itself is postable.
		return this.socialPostCategory == null || this.socialPostCategory.is_postable;
	}

	@Override
	public void actionAddButton() {
		// Also requires a post type, so the create page is not opened while no categories exist.
		if (this.isPostable() && !Utils.isStringNullOrEmpty(this.getPostTypesQueryString())) {
			this.feedPage.openPage(new CreateCWTSubPage(this.mainView, this.socialPostCategory));
		}
	}
	
	@Override
	protected boolean isSearchable() {
		// The search bar is always available on this tab.
		return true;
	}

	/**
	 * The parent's no-argument refreshUI and its search callback both land here. The query string
	 * is set before super so that refreshMostRecent queries the current categories.
	 */
	@Override
	public void refreshUI(final Runnable _postRefreshRunnable) {
		//refresh only if there's a list
		if(this.threadsListAdapter != null){
			//set post type
			String postTypesQueryString = this.getPostTypesQueryString();
			
			((CampusWallThreadListViewAdapter) this.threadsListAdapter).setPostTypesQueryString(postTypesQueryString);
		
			super.refreshUI(_postRefreshRunnable);
		}
	}


}
