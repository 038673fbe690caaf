package com.dravizo.view.uidatainfo.socialgroup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.UserGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.ExecutiveProfile;
import com.dravizo.utils.Callback;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.campusdirectory.SocialGroupsMembersListSubPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * This is in charge of updating the social group members preview with the
 * logic to present the social group.
 * 
 *
 */
class SocialGroupMembersPreviewController {
	
	
	/**
	 * Cap on the regular member count shown; above it the text is the literal "100+", which must
	 * change together with this value.
	 */
	private static final int MEMBER_COUNT_MAX_NUMBER = 100;
	
	
	
	
	@NonNull private final OLLController controller;
	@NonNull private final AbstractPage parentPage;
	@NonNull private final SocialGroupMembersPreviewView membersPreviewView;
	
	private Store associatedStore = null;
	
	
	/**
	 * The social group id currently linked to this view
	 */
	private Integer socialGroupId;
	
	
	/**
	 * If true, only the join button needs to be present.
	 */
	private boolean showJoinOptionOnly;
	
	/**
	 * The list of executives of this social group
	 */
	private List<ExecutiveProfile> executiveInfo;
	
	/**
	 * If a request to join the group has been sent and is waiting for
	 * an answer from the server (can be a successful response or an error
	 * response)
	 */
	private boolean joinRequestOnGoing = false;
	
	/**
	 * The list of members of the social group for this query view, not counting
	 * the executive informations
	 */
	private List<User> socialGroupQueryMembersList = null;
	
	
	/**
	 * Constructor
	 * 
	 * @param controller
	 * @param parentPage
	 * @param membersPreviewView
	 */
	SocialGroupMembersPreviewController(@NonNull OLLController controller,
			@NonNull AbstractPage parentPage,
			@NonNull SocialGroupMembersPreviewView membersPreviewView) {
		this.controller = controller;
		this.parentPage = parentPage;
		this.membersPreviewView = membersPreviewView;
		
		
		
		parentPage.addModelListener(new OLLModelAdapter() {
			@Override
			public void socialGroupsListChanged() {
				refreshHeaderViewMembers();
			}
		});
		
		parentPage.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void connectionStateChanged() {
				// Refreshes only when the connection state is 2; other state changes are ignored.
				if (SocialGroupMembersPreviewController.this.controller.getSessionManager().getConnectionState() == 2) {
					refreshHeaderViewMembers();
				}
			}
		});
		
		this.membersPreviewView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SHOW_MEMBERS) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionShowMembersList();
				callback.onUIActionCompleted(SocialGroupMembersPreviewController.this.socialGroupId);
			}
		});
		this.membersPreviewView.joinGroupButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.JOIN_GROUP) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionJoinGroupButton();
				callback.onUIActionCompleted();
			}
		});
	}
	
	
	
	private void actionJoinGroupButton() {
		// Stops here when a login prompt is shown; the join is not retried after login.
		if (controller.actionIsPromptForLoginIfNecessary()) {
			return;
		}
		
		// Ignores taps while a join request is pending, so at most one membership request is in
		// flight.
		if ((this.socialGroupId == null) || this.joinRequestOnGoing) {
			return;
		}
		// Set before updateMembersView so the progress bar replaces the join button at once.
		this.joinRequestOnGoing = true;
		updateMembersView();
		
		this.controller.getWebserviceAPISubController().actionSetSocialGroupMembership(this.socialGroupId, true, new Callback<Boolean>() {
			@Override
			public void result(@Nullable Boolean value) {
				// Cleared whatever the result value is, including null. The refresh then re-reads
				// membership from the model.
				joinRequestOnGoing = false;
				refreshHeaderViewMembers();
			}
		});
	}
	
	
	/**
	 * Shows the list of members
	 */
	private void actionShowMembersList() {
		if (this.socialGroupId == null || executiveInfo == null) {
			//Don't do anything yet as we don't have the social group
			return;
		}
		
		this.parentPage.openPage(new SocialGroupsMembersListSubPage(this.controller.getMainView(), this.executiveInfo, this.associatedStore, this.socialGroupId));
	}
	
	
	/**
	 * Refreshes the members header view
	 */
	private void refreshHeaderViewMembers() {
		// Captured in a final local so the async callbacks below keep refreshing the group they
		// were started for, even if setSocialGroupId changes the field in the meantime.
		final Integer usedSocialGroupId = this.socialGroupId;
		
		if (usedSocialGroupId == null) {
			updateMembersView();
		} else {
			// A null executiveInfo means executives are not loaded yet. setSocialGroupId fills it
			// only when a store is passed in, so otherwise the group (and possibly its store) is
			// looked up first.
			if (this.executiveInfo == null) {
				
				// Getting the social group from the model, or from the webservice if the model doesn't have it
				SocialGroup group = this.controller.getModel().getUnreadContentCounter().getSocialGroupById(usedSocialGroupId);
				if (group == null) {
					GetRequestCallBack<SocialGroup> getSocialGroupCallBack = new GetRequestCallBack<SocialGroup>() {
						@Override
						protected void requestResult(SocialGroup result) {
							refreshHeaderViewMembers(usedSocialGroupId, result);
						}
					};
					this.controller.getWebserviceAPISubController().getSocialGroup(usedSocialGroupId, getSocialGroupCallBack);
				} else {
					refreshHeaderViewMembers(usedSocialGroupId, group);
				}
			} else {
				//we already have that information
				updateMembersListBeforeTopHeaderView(usedSocialGroupId, this.executiveInfo);
			}
		}
	}
	
	/**
	 * Called after the executive profile list is first constructed
	 * 
	 * @param usedSocialGroupId
	 * @param group
	 */
	private void refreshHeaderViewMembers(@NonNull final Integer usedSocialGroupId, @Nullable SocialGroup group) {
		// A missing group still loads the member list, with no executives and no store.
		if (group == null) {
			this.associatedStore = null;
			this.executiveInfo = new ArrayList<>();
			updateMembersListBeforeTopHeaderView(usedSocialGroupId, this.executiveInfo);
			return;
		}
		
		if (group.group_type != 6) {
			this.associatedStore = null;
			//if it's not a store, we have everything to update the UI
			//no need to get the store manager infos from webservice
			this.executiveInfo = new ArrayList<>();
			updateMembersListBeforeTopHeaderView(usedSocialGroupId, this.executiveInfo);
			return;
		}
		
		//if it's a store, we need to get the leaders numbers
		//Getting the associated related object id
		GetRequestCallBack<Store> getStoreCallBack = new GetRequestCallBack<com.dravizo.studentlifemobileapi.resource.Store>() {
			@Override
			protected void requestResult(com.dravizo.studentlifemobileapi.resource.Store result) {
				//it's a store, let's see the executive information
				associatedStore = result;
				
				executiveInfo = new ArrayList<>();
				// A null store result still continues with an empty executive list.
				if (result != null) {
					executiveInfo.addAll(result.executive_info);
				}
				updateMembersListBeforeTopHeaderView(usedSocialGroupId, executiveInfo);
			}
		};
		this.controller.getWebserviceAPISubController().getStore(group.related_obj_id, getStoreCallBack);
	}
	
	
	
	/**
	 * Refreshes the members list and calls {@link #updateMembersView()} with the new data
	 * 
	 * @param usedSocialGroupId
	 * @param executiveInfo
	 */
	private void updateMembersListBeforeTopHeaderView(@NonNull final Integer usedSocialGroupId,
			@NonNull final List<ExecutiveProfile> executiveInfo) {
		GetRequestCallBack<ResourcesListResource<User>> getMembersCallBack = new GetRequestCallBack<ResourcesListResource<User>>() {
			@Override
			protected void requestResult(ResourcesListResource<User> result, int errorCode, String message) {
				// Rebuilt on every response. A not-member response leaves exactly one null entry,
				// which updateMembersViewRun reads as "count hidden" and draws as a visibility-off
				// placeholder.
				socialGroupQueryMembersList = new ArrayList<>();
				if (UserGetRequestParamSet.isNotMemberErrorResponse(errorCode, message)) {
					//the user is not a member of the group
					//the members are hidden behind a single placeholder entry
					socialGroupQueryMembersList.add(null);
				} else if (result != null) {
					socialGroupQueryMembersList.addAll(result.resourcesList);
				}
				
				updateMembersView();
			}
		};
		// request MEMBER_COUNT_MAX_NUMBER + executiveInfo.size()
		// to make sure that we can exclude the executiveInfo from the list
		this.controller.getWebserviceAPISubController().getUsersFromSocialGroupId(usedSocialGroupId, 1, MEMBER_COUNT_MAX_NUMBER + executiveInfo.size() + 1, getMembersCallBack);
	}
	
	
	
	//=======================================================================================================================
	// Main members view
	//=======================================================================================================================
	private void updateMembersView() {
		// Request callbacks call this too, so the view work is posted to the UI thread, where
		// Android requires view changes.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateMembersViewRun();
			}
		});
	}
	
	
	@SuppressWarnings("null")
	private void updateMembersViewRun() {
		User connectedUser = this.controller.getSessionManager().getCurrentUser();
		
		if (this.socialGroupId == null) {
			//If there is no social group, remove the whole header
			this.membersPreviewView.countTextView.setVisibility(View.GONE);
			this.membersPreviewView.avatarsLineImagesView.setVisibility(View.GONE);
			this.membersPreviewView.spacingView.setVisibility(View.GONE);
			this.membersPreviewView.progressBar.setVisibility(View.GONE);
			this.membersPreviewView.joinGroupButton.setVisibility(View.GONE);
			
			this.membersPreviewView.setVisibility(View.GONE);
			return;
		}
		
		// Logged-out users see only the join button; tapping it goes through the login prompt.
		if (connectedUser == null) {
			//If there is a social group but no connected user
			this.membersPreviewView.countTextView.setVisibility(View.GONE);
			this.membersPreviewView.avatarsLineImagesView.setVisibility(View.GONE);
			this.membersPreviewView.spacingView.setVisibility(View.GONE);
			this.membersPreviewView.progressBar.setVisibility(View.GONE);
			this.membersPreviewView.joinGroupButton.setVisibility(View.VISIBLE);
			
			this.membersPreviewView.setVisibility(View.VISIBLE);
			return;
		}
		
		//If there is a social group and the current user is logged in, show the preview of the members
		this.membersPreviewView.countTextView.setVisibility((this.showJoinOptionOnly) ? View.GONE : View.VISIBLE);
		this.membersPreviewView.avatarsLineImagesView.setVisibility((this.showJoinOptionOnly) ? View.GONE : View.VISIBLE);
		this.membersPreviewView.setVisibility(View.VISIBLE);
		
		// Membership comes from the model's group list, not from the members response.
		boolean isMemberOfSocialGroup = this.controller.getModel().getUnreadContentCounter().hasSocialGroupWithId(this.socialGroupId);
		if (this.joinRequestOnGoing) {
			//If there is a social group but it's currently being joined
			this.membersPreviewView.spacingView.setVisibility((this.showJoinOptionOnly) ? View.GONE : View.VISIBLE);
			this.membersPreviewView.progressBar.setVisibility(View.VISIBLE);
			this.membersPreviewView.joinGroupButton.setVisibility(View.GONE);
			this.membersPreviewView.setVisibility(View.VISIBLE);
		} else {
			if (isMemberOfSocialGroup) {
				//If there is a social group, but the user is already a member of that social group
				this.membersPreviewView.spacingView.setVisibility(View.GONE);
				this.membersPreviewView.progressBar.setVisibility(View.GONE);
				this.membersPreviewView.joinGroupButton.setVisibility(View.GONE);
				this.membersPreviewView.setVisibility((this.showJoinOptionOnly) ? View.GONE : View.VISIBLE);
			} else {
				//If there is a social group and the user is not already a member
				this.membersPreviewView.spacingView.setVisibility((this.showJoinOptionOnly) ? View.GONE : View.VISIBLE);
				this.membersPreviewView.progressBar.setVisibility(View.GONE);
				this.membersPreviewView.joinGroupButton.setVisibility(View.VISIBLE);
				this.membersPreviewView.setVisibility(View.VISIBLE);
			}
		}
		
		// Avatars and counts are drawn only once both executives and members have arrived, and
		// never in join-only mode.
		if (this.executiveInfo == null) {
			return;
		}
		if (this.socialGroupQueryMembersList == null) {
			return;
		}
		if (this.showJoinOptionOnly) {
			return;
		}
		
		//else we need to update both the number of leaders and the numbers of regular members
		//exclude the special members from the regular member list
		{
			// Profiles with exec_user_id 0 are skipped, so they never match a member.
			Set<Integer> executiveUserIds = new TreeSet<>();
			for (ExecutiveProfile profile : this.executiveInfo) {
				if (profile.exec_user_id != 0) {
					executiveUserIds.add(profile.exec_user_id);
				}
			}
			
			Iterator<User> it = this.socialGroupQueryMembersList.iterator();
			while (it.hasNext()) {
				User user = it.next();
				// The null placeholder is kept so the hidden-count case is still detected below.
				if (user == null) {
					continue;
				}
				
				//Removing the member if this member is an executive member
				if (executiveUserIds.contains(user.id)) {
					// Removes from the stored list itself, through the iterator to avoid a
					// ConcurrentModificationException.
					it.remove();
				}
			}
		}

		//How many images can we accomodate?
		int memberMaxCount = socialGroupQueryMembersList.size() + executiveInfo.size();
		
		float interImageMargin = this.controller.getMainActivity().getResources().getDimension(R.dimen.LineMultiCachedImageView_inter_image_margin);
		View viewLayoutWidthProxy = (View) this.membersPreviewView.avatarsLineImagesView.getParent();
		int widthTest = viewLayoutWidthProxy.getMeasuredWidth() - viewLayoutWidthProxy.getPaddingLeft() - viewLayoutWidthProxy.getPaddingRight();
		
		
		float width = AndroidUtils.dipToPixels(this.controller.getMainActivity(), 48);
		// For example, an inner width of 360 px, 48 dp at density 2 (96 px) and an 8 px margin
		// give 360 / 104 = 3 images. Before layout the measured width is 0, so nothing is shown.
		int imagesCountToDisplay = (int) (widthTest / (width + interImageMargin));
		//Don't show too many image as imagesCountToDisplay can be really big on tablets
		imagesCountToDisplay = Math.min(imagesCountToDisplay, memberMaxCount);
		
		ViewGroup.LayoutParams layoutParams = this.membersPreviewView.avatarsLineImagesView.getLayoutParams();
		// Sized to exactly the images shown, so the row does not stretch to the full width.
		layoutParams.width = (int)((width + interImageMargin) * imagesCountToDisplay);
		this.membersPreviewView.avatarsLineImagesView.setLayoutParams(layoutParams);
		

		List<String> images = new ArrayList<>();
		int executivesCount = this.executiveInfo.size();
		
		int shownImagesCount = 0;
		{
			int i = 0;
			// Executives take slots first, then regular members fill what is left.
			while (i < this.executiveInfo.size() && shownImagesCount < imagesCountToDisplay) {
				images.add(this.executiveInfo.get(i).profile_pic_url);
				++i;
				++shownImagesCount;
			}
		}
		
		if (this.associatedStore == null) { //if it's not a store
			//Increment the executive info with the special members as they will appear first in the member list too
			for (User user : this.socialGroupQueryMembersList) {
				if (user != null && user.isSpecialMember()) {
					++executivesCount;
				}
			}
		}
		
		
		
		int i = 0;
		while (i < socialGroupQueryMembersList.size() && shownImagesCount < imagesCountToDisplay) {
			User user = this.socialGroupQueryMembersList.get(i);
			if (user == null) {
				images.add(AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.ic_visibility_off));
			} else {
				images.add(user.avatar_thumb_url);
			}
			
			++i;
			++shownImagesCount;
		}
		

		this.membersPreviewView.avatarsLineImagesView.setImagesUrls(images);
		this.membersPreviewView.avatarsLineImagesView.setStarredAvatarsCount(executivesCount);
		
		
		String executivesCountText = Integer.toString(executivesCount);
		String countText;
		// A single null entry means the user is not a member, so no regular count is given.
		if (this.socialGroupQueryMembersList.size() == 1 && this.socialGroupQueryMembersList.get(0) == null) {
			//The user cannot see the count
			//pass in null as a regular member count
			countText = SocialGroupsMembersListSubPage.getLeadersMembersCountTextResId(this.controller.getMainActivity(), this.associatedStore,
					executivesCountText, null, true);
		} else {
			String membersCountText;
			if (this.socialGroupQueryMembersList.size() > MEMBER_COUNT_MAX_NUMBER) {
				membersCountText = "100+";
			} else {
				// memberMaxCount includes executives. For example, 10 remaining members, 2
				// executives and 3 special members in a non-store group give 12 - 5 = 7.
				membersCountText = Integer.toString(memberMaxCount - executivesCount);
			}
			countText = SocialGroupsMembersListSubPage.getLeadersMembersCountTextResId(this.controller.getMainActivity(), this.associatedStore,
					executivesCountText, membersCountText, false);
		}
		this.membersPreviewView.countTextView.setText(countText);
	}
	
	
	
	
	//=======================================================================================================================
	// Public setters
	//=======================================================================================================================
	
	/**
	 * Sets whether only the join option should be shown, and hides the members preview
	 * 
	 * @param _showJoinOptionOnly
	 */
	void setShowJoinOptionOnly(boolean _showJoinOptionOnly) {
		// Only hides the preview. The flag takes effect the next time updateMembersViewRun runs.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showJoinOptionOnly = _showJoinOptionOnly;
				
				membersPreviewView.countTextView.setVisibility(View.GONE);
				membersPreviewView.avatarsLineImagesView.setVisibility(View.GONE);
				membersPreviewView.spacingView.setVisibility(View.GONE);
				
				membersPreviewView.setVisibility(View.GONE);
			}
		});
	}
	
	
	/**
	 * Sets the social group id this view should be linked to
	 * and refreshes the members view.
	 * 
	 * @param _socialGroupId
	 * @param _associatedStore
	 */
	void setSocialGroupId(@Nullable Integer _socialGroupId, @Nullable Store _associatedStore) {
		// A passed store supplies executives up front and skips the group and store lookups.
		// Without one, executiveInfo is cleared so they are fetched again.
		this.socialGroupId = _socialGroupId;
		this.associatedStore = _associatedStore;
		if (this.associatedStore == null) {
			this.executiveInfo = null;
		} else {
			this.executiveInfo = this.associatedStore.executive_info;
		}
		// Shows the header state at once, before the refresh's requests return.
		updateMembersView();
		refreshHeaderViewMembers();
	}
}
