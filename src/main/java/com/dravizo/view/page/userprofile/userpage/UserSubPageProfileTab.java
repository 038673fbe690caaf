/*
 * Builds the profile tab for another user: a list whose header shows that user's profile and whose
 * rows are that user's friends. The constructor wires the header image clicks, a friendship button
 * manager, the header, the friends adapter and row clicks. refreshUI later redraws the header from
 * the parent's otherUser and reloads the friends list. Everything reads shared state on the parent
 * page (otherUser, currentUser, page params), so refreshUI has no effect until the parent has
 * loaded otherUser.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.page.feed.FullImageDisplaySubPage;
import com.dravizo.view.page.students.ProfilePageDisplay;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

class UserSubPageProfileTab {
	

	private final OLLController controller;
	private final UserSubPage parent;
	
	private final FriendshipRequestButtonManager friendshipManager;
	
	private final ListView userProfileListView;
	private final ProfilePageDisplay.ProfileHeaderView userProfileHeaderView;
	private final AbstractFeedArrayAdapter<User> userProfileListAdapter;

	
	/**
	 * constructor
	 * @param _controller
	 * @param parent
	 * @param view
	 */
	public UserSubPageProfileTab(final OLLController _controller, UserSubPage parent, View view) {
		this.controller = _controller;
		this.parent = parent;

		this.userProfileListView = (ListView) view.findViewById(R.id.subpage_user_profile_listview);
		this.userProfileHeaderView = ProfilePageDisplay.createProfileHeaderView(this.controller);
		
		//set listeners on profile avatar and cover image
		this.userProfileHeaderView.profileImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.OTHER_USER_PROFILE_IMAGE_CLICK) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {					
				// The user is read when the click happens, not when the tab is built, so it sees
				// whatever the parent has loaded since; a click before loading opens nothing and
				// reports no completed action.
				User user = UserSubPageProfileTab.this.parent.otherUser;
				if(user != null) {
					//open the image in full screen mode
					UserSubPageProfileTab.this.parent.openPage(new FullImageDisplaySubPage(_controller.getMainView(), user.avatar_url, true));
					_callback.onUIActionCompleted(user.id);
				}
			}
		});
		
		this.userProfileHeaderView.backgroundImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.OTHER_USER_COVER_IMAGE_CLICK) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {					
				User user = UserSubPageProfileTab.this.parent.otherUser;
				if(user != null) {
					String imageUrl = user.cover_photo_url;
					// A missing or empty cover photo falls back to the avatar URL, so the full
					// screen page still gets an image to show.
					if((imageUrl == null) || ("".equals(imageUrl))) {
						imageUrl = user.avatar_url;
					}
					//open the cover image in full screen mode
					UserSubPageProfileTab.this.parent.openPage(new FullImageDisplaySubPage(_controller.getMainView(), imageUrl, true));
					_callback.onUIActionCompleted(user.id);
				}
			}
		});
		
		this.friendshipManager = new FriendshipRequestButtonManager(this.controller, this.parent,
				this.userProfileHeaderView.addFriendButtonContainer,
				this.userProfileHeaderView.addFriendButton);
		
		// The header is added before setAdapter, since older Android ListView versions reject
		// addHeaderView once an adapter is set.
		this.userProfileListView.addHeaderView(this.userProfileHeaderView.getView());
		this.userProfileListAdapter = this.createUserFriendsListAdapter();
		this.userProfileListView.setAdapter(this.userProfileListAdapter);
		this.userProfileListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback callback) {
				
				// Positions count the header rows, so adapter items start at
				// getHeaderViewsCount(); with one header, position 3 maps to adapter item 2, and a
				// tap on the header itself (position 0) is ignored here.
				if(_position >= UserSubPageProfileTab.this.userProfileListView.getHeaderViewsCount()) {		
					if(UserSubPageProfileTab.this.parent.currentUser != null) {
					
						
						User user = UserSubPageProfileTab.this.userProfileListAdapter.getItem(_position - UserSubPageProfileTab.this.userProfileListView.getHeaderViewsCount());
						if(user != null) {
							// Tapping one's own row in the friend list opens no page and reports
							// no action.
							if(UserSubPageProfileTab.this.parent.currentUser.id != user.id) {
								UserSubPageProfileTab.this.parent.openOtherUserPage(user.id);
								callback.onUIActionCompleted(user.id);
							}
						}				
					}
				}
			}
		});
	}
	
	
	/**
	 * Creates the array adapter displaying the other user's friends.
	 * 
	 * @return the array adapter
	 */
	private AbstractFeedArrayAdapter<User> createUserFriendsListAdapter() {
		return new AbstractFeedArrayAdapter <User> (this.controller.getMainActivity(), this.userProfileListView) {
			@Override
			protected int getListRefreshMostRecentItemCount() {
				// Both the most recent refresh and the older-items paging ask for 50 friends per
				// request.
				return 50;
			}
			@Override
			protected int getListRefreshOlderItemCount() {
				return 50;
			}
			@Override
			protected View createView(int _position, User _value, ViewGroup _parent, View _view) {
				return OLLListElementDisplay.getViewForUser(UserSubPageProfileTab.this.controller, _view, _parent, _value);			
			}
			@Override
			protected int getObjectId(User _object) {
				return _object.id;
			}

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// Without a current user no request is sent; queryResult is still called, without
				// a resource, so the adapter is handed back its runnables for this range.
				if(UserSubPageProfileTab.this.parent.currentUser == null) {
					this.queryResult(_start, _end, _preRunnable, _postRunnable);
					return;
				}
				
				// Asks for the friends of the viewed user (otherUserId) as seen by the current
				// user, for the range _start to _end; the resource, which may be null, goes back
				// to the adapter through queryResult.
				UserSubPageProfileTab.this.controller.getWebserviceAPISubController().getUserFriends(UserSubPageProfileTab.this.parent.currentUser.id, UserSubPageProfileTab.this.parent.getPageParams().otherUserId, _start, _end, new GetRequestCallBack<ResourcesListResource<User>>() {
					@Override
					protected void requestResult(ResourcesListResource<User> _resource) {
						queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
					}
				});
			}
			
		};
	}

	
	/**
	 * Refresh the UI with the other user's data.
	 */
	void refreshUI() {
		User user = this.parent.otherUser;
		
		if(user == null) {
			return;
		}
		
		
		//refreshes the add friend button
		this.friendshipManager.refreshWithOtherUser(user);
			
		// The header update is posted to the UI thread because refreshUI may be called off it;
		// when it runs, it reads parent.otherUser again rather than the local variable.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProfilePageDisplay.updateHeaderView(UserSubPageProfileTab.this.controller, UserSubPageProfileTab.this.userProfileHeaderView, UserSubPageProfileTab.this.parent.otherUser, true);
			}
		});
		
		// Reloads the newest page of friends after the header has been queued.
		this.userProfileListAdapter.refreshMostRecent();
	}

}
