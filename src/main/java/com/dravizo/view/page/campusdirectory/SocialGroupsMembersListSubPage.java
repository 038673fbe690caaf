/*
 * Shows a social group's people in a pull-to-refresh list. The executive profiles passed in come
 * first under a leaders header, then group members fetched page by page from the web service under
 * a members header, with any member who is also a listed executive dropped. When no group id is
 * known, the first load looks the group up by store id; it shows only executives if none exists,
 * and otherwise stores the found id for later pages and for the join request. A join bar above the
 * list sends a membership request, shows a progress bar while it runs and hides itself once the
 * model's unread-content counter reports the group. Results from web callbacks are posted to the
 * UI thread before views or the adapter list are changed.
 */
package com.dravizo.view.page.campusdirectory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.UserGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.ExecutiveProfile;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.userprofile.userpage.UserSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SocialGroupsMembersListSubPage extends AbstractSubPage {
	
	/**
	 * True from the moment a join request is sent until its callback runs; it blocks a second
	 * request and makes the join bar show the progress bar instead of the button.
	 */
	private boolean joinRequestOnGoing;
	private View joinGroupContainer;
	private View joinGroupButton;
	private View joinGroupProgressBar;

	/**
	 * Rows mix ExecutiveProfile, User and String header objects, and each row's kind is decided by
	 * its runtime type.
	 */
	private AbstractFeedArrayAdapter<Object> listAdapter;
	
	private final Store store;
	/**
	 * Set to -1 when no store is given; it is only used to look the group up when socialGroupId is
	 * not positive.
	 */
	private final int storeId;
	/**
	 * Not final: a value of zero or less is replaced by the id found through the store lookup on
	 * the first refresh, and later refreshes and the join request use that id.
	 */
	private int socialGroupId;
	
	private final List<ExecutiveProfile> executivesList;
	/**
	 * App user ids of executives who have an account; member rows with these ids are hidden
	 * because those people already appear as executives.
	 */
	private final Set<Integer> executiveAppUserIdSet;
	
	/**
	 * The executives are copied into a new list, so later changes to the caller's list do not
	 * reach this page; a null list leaves it empty.
	 */
	public SocialGroupsMembersListSubPage(MainView mainView, List<ExecutiveProfile> executivesList, Store store, int socialGroupId) {
		super(mainView);
		this.joinRequestOnGoing = false;
		this.executivesList = new ArrayList<>();
		this.executiveAppUserIdSet = new TreeSet<>();
		if (executivesList != null) {
			this.executivesList.addAll(executivesList);
			for (ExecutiveProfile executive : executivesList) {
				// An id of zero means the executive has no app account, so there is no user row to
				// hide for them.
				if (executive.exec_user_id != 0) {
					this.executiveAppUserIdSet.add(executive.exec_user_id);
				}
			}
		}
		this.store = store;
		this.storeId = (this.store == null) ? -1 : store.id;
		this.socialGroupId = socialGroupId;
	}

	@Override
	@NonNull public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SOCIAL_GROUP_MEMBERS_LIST;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_group_members_list;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.members_list;
	}

	@Override
	public void initComponents(View contentView) {
		this.joinGroupContainer = contentView.findViewById(R.id.subpage_group_members_join_group_container);
		this.joinGroupButton = contentView.findViewById(R.id.subpage_group_members_join_group_button);
		// The action only starts the request; the UI callback is completed right away, not when
		// the server answers.
		this.joinGroupButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.JOIN_GROUP) {
			@Override
			public void onClickImpl(View v, @NonNull OLLAUIActionListenerCallback callback) {
				actionJoinGroupButton();
				callback.onUIActionCompleted();
			}
		});
		this.joinGroupProgressBar = contentView.findViewById(R.id.subpage_group_members_join_group_progressbar);
		
		
		PullToRefreshListViewContainer listContainer = (PullToRefreshListViewContainer) contentView.findViewById(R.id.subpage_group_members_listview);

		// Every path through refreshQuery ends in a queryResult call, either with a list or
		// without one, using the 1-based from/to positions it was given.
		this.listAdapter = new AbstractFeedArrayAdapter<Object>(this.controller.getMainActivity(), listContainer){

			private static final int VIEW_TYPE_EXEC = 0;
			private static final int VIEW_TYPE_USER = 1;
			private static final int VIEW_TYPE_TITLE = 2;
			
			// Positions of the two header rows for the current load; -1 means not inserted yet,
			// and both are reset when a load starts at position 1.
			private int leadersTitleIndex = -1;
			private int membersTitleIndex = -1;
	
			// Only User rows go through the parent duplicate check; header and executive rows are
			// never duplicates, since getObjectId gives all of them id 0.
			@Override
			protected boolean isDuplicateObject(Object o) {
				//ignore title strings
				if (o instanceof User) {
					return super.isDuplicateObject(o);
				}
				return false;
			}
			
			@Override
			protected boolean isIgnoredObject(@NonNull Object o) {
				//ignore members that are executives
				if (o instanceof User) {
					return SocialGroupsMembersListSubPage.this.executiveAppUserIdSet.contains(((User) o).id);
				}
				return false;
			}
	
			// Every non-User row shares id 0, which is why isDuplicateObject skips them.
			@Override
			protected int getObjectId(@NonNull Object object) {
				return (object instanceof User) ? ((User) object).id : 0;
			}
	
			// When the group id is unknown, the store lookup runs first: a failed lookup ends the
			// load with no list, an empty result shows only executives, and a found group stores
			// its id and continues in refreshQuery2.
			@Override
			protected void refreshQuery(final int from, final int to, final Runnable preRunnable, final Runnable postRunnable) {
				if (SocialGroupsMembersListSubPage.this.socialGroupId <= 0) {
					//look up the social group of the store first
					SocialGroupsMembersListSubPage.this.controller.getWebserviceAPISubController().getSocialGroupByStoreId(SocialGroupsMembersListSubPage.this.storeId, 6, new GetRequestCallBack<ResourcesListResource<SocialGroup>>() {

						@Override
						protected void requestResult(@Nullable ResourcesListResource<SocialGroup> result) {
							if (result == null) {
								//request error
								queryResult(from, to, preRunnable, postRunnable);
							}
							else {
								if (result.resourcesList.isEmpty()) {
									//no social group
									List<Object> list = new ArrayList<>();
									for (int i = 0 ; i < SocialGroupsMembersListSubPage.this.executivesList.size() ; i++) {
										list.add(SocialGroupsMembersListSubPage.this.executivesList.get(i));
									}
									// All executives are passed whatever from and to are;
									// intermediateQueryResultRun later trims the list to the
									// requested count.
									intermediateQueryResult(from, to, preRunnable, postRunnable, list);
								}
								else {
									SocialGroupsMembersListSubPage.this.socialGroupId = result.resourcesList.get(0).id;
									refreshQuery2(from, to, preRunnable, postRunnable);
								}
							}
						}
					});
				}
				else {
					refreshQuery2(from, to, preRunnable, postRunnable);
				}
				
			}
			
			private void refreshQuery2(final int from, final int to, final Runnable preRunnable, final Runnable postRunnable) {
				//check if every executive is displayed first
				
				int executivesMembersStartIndex = from-executivesList.size()-2;
				// The member offset subtracts the executives and the two header rows from the list
				// position and is clamped to at least 1 below. With 3 executives, from 1 to 20
				// gives offset -4, clamped to 1, with limit 20; from 21 to 40 gives offset 16 with
				// limit 37.
				int executivesMembersLimit;
				if (from == 1) {
					//leaders count is already included in "to"
					executivesMembersLimit = to;
				}
				else {
					executivesMembersLimit = to - executivesList.size();
				}
				
				final List<Object> executivesList = new ArrayList<>();
				// Collects the executives that fall within the requested positions, so a later
				// page past the executive count gets none. The local list shadows the field of the
				// same name, which is why the field is reached through the outer class here.
				for (int i = from-1 ; i < to && i < SocialGroupsMembersListSubPage.this.executivesList.size() ; i++) {
					executivesList.add(SocialGroupsMembersListSubPage.this.executivesList.get(i));
				}
				
				// A limit of zero or less skips the member request, so the page holds executives
				// only.
				if (executivesMembersLimit > 0) {
					//get missing members
					SocialGroupsMembersListSubPage.this.controller.getWebserviceAPISubController().getUsersFromSocialGroupId(SocialGroupsMembersListSubPage.this.socialGroupId, Math.max(1, executivesMembersStartIndex), executivesMembersLimit, new GetRequestCallBack<ResourcesListResource<User>>() {

						@Override
						protected void requestResult(@Nullable ResourcesListResource<User> usersList, int statusCode, @Nullable String errorReason) {
							List<Object> list = null;
							// A not-member error is passed on as a one-element list holding null,
							// which intermediateQueryResultRun turns into a single header row; any
							// other failure leaves list null.
							if (UserGetRequestParamSet.isNotMemberErrorResponse(statusCode, errorReason)) {
								//returned error not a member
								list = new ArrayList<>();
								list.add(null);
							}
							else if (usersList != null) {
								list = new ArrayList<>();
								list.addAll(executivesList);
								list.addAll(usersList.resourcesList);
							}
							intermediateQueryResult(from, to, preRunnable, postRunnable, list);
						}
					});
				}
				else {
					//done
					intermediateQueryResult(from, to, preRunnable, postRunnable, executivesList);
				}
			}
			
			// The result is handed to the UI thread before the adapter list is changed.
			private void intermediateQueryResult(final int from, final int to, final Runnable preRunnable, final Runnable postRunnable, final List<Object> list) {
				SocialGroupsMembersListSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						intermediateQueryResultRun(from, to, preRunnable, postRunnable, list);
					}
				});
			}
			
			private void intermediateQueryResultRun(int from, int to, Runnable preRunnable, Runnable postRunnable, List<Object> list) {
				// A load from position 1 rebuilds the list from the top, so header positions from
				// an earlier load no longer apply.
				if (from == 1) {
					this.leadersTitleIndex = -1;
					this.membersTitleIndex = -1;
				}
				// A null list means a request failed, and the load ends without items.
				if (list == null) {
					queryResult(from, to, preRunnable, postRunnable);
				}
				else if (list.size() == 1 && list.get(0) == null) {
					//not a member
					list.clear();
					// The page becomes one members header with the visible-to-members text
					// appended, in place of the member rows.
					list.add(SocialGroupsMembersListSubPage.this.controller.getMainActivity().getString(getRegularMembersListHeaderTextResId(SocialGroupsMembersListSubPage.this.store)) + " - " + SocialGroupsMembersListSubPage.this.controller.getMainActivity().getString(R.string.visible_to_members));
					queryResult(from, to, preRunnable, postRunnable, list);
				}
				else {
					//store members
					if (SocialGroupsMembersListSubPage.this.store != null) {
						// For groups tied to a store, each user's member_type is set to 0 before
						// rows are built.
						for (Object o : list) {
							if (o instanceof User) {
								((User)o).member_type = 0;
							}
						}
					}
					
					
					// The leaders header goes at index 0 only on the first page, and only when the
					// first item is an executive or a special member.
					if (this.leadersTitleIndex == -1 && from == 1 && !list.isEmpty() && isObjectLeader(list.get(0))) {
						//put leaders list title
						this.leadersTitleIndex = 0;
						list.add(0, SocialGroupsMembersListSubPage.this.controller.getMainActivity().getString(getLeadersListHeaderTextResId(SocialGroupsMembersListSubPage.this.store)));
					}
					// The members header is inserted before the first regular member, and only
					// once a leaders header exists; without leaders, no members header is added.
					if (this.leadersTitleIndex != -1 && this.membersTitleIndex == -1) {
						//we have leaders title
						for (int i = 0 ; i < list.size() ; i++) {
							if (isObjectRegularMember(list.get(i))) {
								//first regular in list
								this.membersTitleIndex = i;
								list.add(i, SocialGroupsMembersListSubPage.this.controller.getMainActivity().getString(getRegularMembersListHeaderTextResId(SocialGroupsMembersListSubPage.this.store)));
								break;
							}
						}
					}
					
					// Trailing user rows that match an executive's app id are removed, scanning
					// backward so a removal does not shift unvisited indexes; index 0 is not
					// checked. The list is then cut to to+1-from items, headers included, so from
					// 1 to 20 keeps at most 20 rows.
					final int requestedToCountTotal = to+1-from;
					//Remove dupplicates executives from the end of list and ensure list has at most requestedToCountTotal items
					for (int i = list.size()-1 ; i > 0 ; i--) {
						Object o = list.get(i);
						if (o instanceof User && SocialGroupsMembersListSubPage.this.executiveAppUserIdSet.contains(((User)o).id)) {
							list.remove(i);
						}
					}
					while (!list.isEmpty() && list.size() > requestedToCountTotal) {
						list.remove(list.size()-1);
					}
					
					
					queryResult(from, to, preRunnable, postRunnable, list);
				}
			}
	
			// Adds room for all executives and the two header rows on top of the parent's count.
			@Override
			protected int getListRefreshMostRecentItemCount() {
				return super.getListRefreshMostRecentItemCount() + executivesList.size()+2;
			}
	
	
			@Override
			protected View createView(final int position, Object previousObjectViewCanBeReused, ViewGroup parent, View convertView) {
				Object object = getItem(position);
				assert(object != null);
				
				// Row kind follows the object's type; anything that is neither an executive nor a
				// user, here a header string, is drawn as a title from its toString text.
				int viewType = getItemViewType(object);
				if (viewType == VIEW_TYPE_EXEC) {
					return OLLListElementDisplay.getViewForExecutiveProfile(SocialGroupsMembersListSubPage.this.controller, convertView, parent, (ExecutiveProfile) object);
				}
				else if (viewType == VIEW_TYPE_USER) {
					return OLLListElementDisplay.getViewForUser(SocialGroupsMembersListSubPage.this.controller, convertView, parent, (User) object);
				}
				return SlidingTitleListViewAdapter.getDefaultTitleView(SocialGroupsMembersListSubPage.this.controller.getMainActivity(), convertView, parent, object.toString());
			}
	
			// Header rows cannot be selected.
			@Override
			public boolean ollIsEnabled(int position) {
				return getItemViewType(position) != VIEW_TYPE_TITLE;
			}
			
			@Override
			public int getViewTypeCount() {
				return 3;
			}
			
			@Override
			public int getItemViewType(int position) {
				return getItemViewType(getItem(position));
			}
			
			private int getItemViewType(Object o) {
				if (o instanceof ExecutiveProfile) {
					return VIEW_TYPE_EXEC;
				}
				if (o instanceof User) {
					return VIEW_TYPE_USER;
				}
				return VIEW_TYPE_TITLE;
			}
			
			// A user counts as a regular member only when it is neither a listed executive nor a
			// special member; executive profiles and strings never count.
			private boolean isObjectRegularMember(Object o) {
				if (!(o instanceof ExecutiveProfile) && o instanceof User) {
					User user = (User) o;
					return !SocialGroupsMembersListSubPage.this.executiveAppUserIdSet.contains(user.id) && !user.isSpecialMember();
				}
				return false;
			}
			
			// Executive profiles and special-member users count as leaders when deciding whether
			// to add the leaders header.
			private boolean isObjectLeader(Object o) {
				if (o instanceof ExecutiveProfile) {
					return true;
				}
				if (o instanceof User) {
					return ((User) o).isSpecialMember();
				}
				return false;
			}
		};
		listContainer.setAdapter(this.listAdapter);
		
		// Null and header rows are ignored. An executive without an app account (id 0) opens its
		// profile details page, otherwise that user's page. The tapped id is reported to the
		// callback, which is 0 for an executive without an account.
		listContainer.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(@NonNull AdapterView<?> parent, View view, int position, long id, @NonNull OLLAUIActionListenerCallback callback) {
				Object object = SocialGroupsMembersListSubPage.this.listAdapter.getItem(position);
				if (object != null && !(object instanceof String)) {
					if (object instanceof ExecutiveProfile) {
						ExecutiveProfile exec = (ExecutiveProfile) object;
						//open exec profile page or user sub page if exec has app account
						if (exec.exec_user_id == 0) {
							SocialGroupsMembersListSubPage.this.openPage(new ExecutiveProfileDetailsSubPage(SocialGroupsMembersListSubPage.this.mainView, exec));
						}
						else {
							//open userpage
							UserSubPage.openUserSubPage(SocialGroupsMembersListSubPage.this.mainView, exec.exec_user_id);
						}
						callback.onUIActionCompleted(Integer.valueOf(exec.exec_user_id));
					}
					else {
						User user = (User) object;
						UserSubPage.openUserSubPage(SocialGroupsMembersListSubPage.this.mainView, user.id);
						callback.onUIActionCompleted(Integer.valueOf(user.id));
					}
				}
			}
		});
		
		// Membership changes in the model re-run the join bar update, so the bar can reflect a new
		// membership.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void socialGroupsListChanged() {
				SocialGroupsMembersListSubPage.this.updateJoinGroupUI();
			}
		});
		
		// Sets the join bar's first state and starts the first list load.
		updateJoinGroupUI();
		this.refreshUI();
	}
	
	/**
	 * No store means a user group with the leaders wording; a store in category 16 gets the
	 * players header, and any other category gets the executives header.
	 */
	private static int getLeadersListHeaderTextResId(Store store) {
		return store == null ? R.string.store_leaders : (store.category_id == 16 ? R.string.store_players : R.string.store_executives) ;
	}
	
	/**
	 * Stores in category 16 get the fans header; user groups and other stores get members.
	 */
	private static int getRegularMembersListHeaderTextResId(Store store) {
		return store != null && store.category_id == 16 ? R.string.store_fans : R.string.members;
	}
	
	/**
	 * Returns the built summary text. The leaders part is left out when its count is null, empty
	 * or "0", and otherwise ends with ", "; a private group shows the private-members text in
	 * place of the member count. For example, a category 16 store with counts "3" and "40", not
	 * private, gives the x_players text for 3, a comma, then the x_fans text for 40.
	 */
	public static String getLeadersMembersCountTextResId(Context context, Store store, String leadersCount, String membersCount, boolean isPrivate) {
		String ret = "";
		if (store == null) {
			//user group
			ret += (Utils.isStringNullOrEmpty(leadersCount) || "0".equals(leadersCount)) ? "" : (context.getString(R.string.x_leaders, leadersCount) + ", ");
			ret += isPrivate ? context.getString(R.string.private_members) : context.getString(R.string.x_members, membersCount);
		}
		else {
			boolean isTeam = store.category_id == 16;
			ret += (Utils.isStringNullOrEmpty(leadersCount) || "0".equals(leadersCount)) ? "" : (context.getString(isTeam ? R.string.x_players : R.string.x_executives, leadersCount) + ", ");
			ret += isPrivate ? context.getString(R.string.private_members) : context.getString(isTeam ? R.string.x_fans : R.string.x_members, membersCount);
		}
		
		return ret;
	}
	
	private void actionJoinGroupButton() {
		// Stops when the controller's login check returns true or a request is already running, so
		// taps during a request send nothing.
		if (controller.actionIsPromptForLoginIfNecessary() || this.joinRequestOnGoing) {
			return;
		}
		// The flag is set before the UI update so the bar switches to the progress bar.
		this.joinRequestOnGoing = true;
		this.updateJoinGroupUI();
		// The callback clears the flag whatever the outcome, so a null or false result only
		// restores the bar.
		controller.getWebserviceAPISubController().actionSetSocialGroupMembership(this.socialGroupId, true, new Callback<Boolean>() {

			@Override
			public void result(@Nullable Boolean isMember) {
				SocialGroupsMembersListSubPage.this.joinRequestOnGoing = false;
				SocialGroupsMembersListSubPage.this.updateJoinGroupUI();
				// The list reloads only on confirmed membership. The join bar is updated here
				// and again through socialGroupsListChanged.
				if (Boolean.TRUE.equals(isMember)) {
					SocialGroupsMembersListSubPage.this.refreshUI();
				}
			}
		});
	}
	
	/**
	 * Callers include web callbacks, so the view changes are posted to the UI thread.
	 */
	private void updateJoinGroupUI() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateJoinGroupUIRun();
			}
		});
	}
	
	private void updateJoinGroupUIRun() {
		// Three states: a running request shows the progress bar in place of the button, a group
		// the model already lists hides the whole bar, and otherwise the button is shown.
		if (this.joinRequestOnGoing) {
			this.joinGroupContainer.setVisibility(View.VISIBLE);
			this.joinGroupProgressBar.setVisibility(View.VISIBLE);
			this.joinGroupButton.setVisibility(View.INVISIBLE);
		}
		else if (this.controller.getModel().getUnreadContentCounter().hasSocialGroupWithId(this.socialGroupId)) {
			this.joinGroupContainer.setVisibility(View.GONE);
		}
		else {
			this.joinGroupContainer.setVisibility(View.VISIBLE);
			this.joinGroupProgressBar.setVisibility(View.INVISIBLE);
			this.joinGroupButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Extends the parent refresh by asking the adapter to refresh its most recent items, which is
	 * also how a confirmed join reloads the member list.
	 */
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		this.listAdapter.refreshMostRecent();
	}

}
