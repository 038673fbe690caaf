/*
 * Shows another user's page as three tabs: profile, chat and timetable. It also offers a menu to
 * unfriend, block or unblock that user. Page state lives in PageParams: the shown user, the
 * selected tab and a stack of previously viewed user ids. This state can be rebuilt from JSON
 * through BUILDER. initComponents inflates the tab views, registers listeners and triggers
 * refreshUI. refreshUIRun then loads the current user and app configuration, creates the tabs
 * lazily and fetches the other user before refreshing each tab on the UI thread. closeSubPage and
 * openOtherUserPage push and pop the id stack, so paging between users can step back through
 * earlier profiles.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnPageChangeListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.BiDirectionScrollView;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.KillableResource;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.students.ProfilePage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserSubPage extends AbstractSubPage {

	
	
	
	/**
	 * Lets the page factory recreate this page from saved JSON params and build it from a params
	 * object.
	 */
	public static final PageFactory.AbstractPageParams.AbstractPageBuilder<UserSubPage> BUILDER = new PageFactory.AbstractPageParams.AbstractPageBuilder<UserSubPage>() {
		@Override
		public PageParams buildPageParams(JSONObject _jsonObject) throws JSONException {
			return new PageParams(_jsonObject);
		}
		@Override
		public UserSubPage buildPage(MainView _mainView, PageFactory.AbstractPageParams<UserSubPage> _params) {
			return new UserSubPage(_mainView, (PageParams) _params);
		}
	};

	/**
	 * Tab positions in the view pager; initComponents and the analytics maps use the same indexes.
	 */
	public static final Integer TAB_INDEX_PROFILE = 0;
	public static final Integer TAB_INDEX_CHAT = 1;
	public static final Integer TAB_INDEX_TIMETABLE = 2;
	
	// Analytics Map
	private static OLLAAppAction getActionForPageSelect(Integer tabIndex) {
		// Any index other than chat or timetable, including null, maps to the profile action.
		return TAB_INDEX_CHAT.equals(tabIndex) ? OLLAAppAction.OTHER_USER_CHAT_SUB_TAB :
			TAB_INDEX_TIMETABLE.equals(tabIndex) ? OLLAAppAction.OTHER_USER_TIMETABLE_SUB_TAB :
				OLLAAppAction.OTHER_USER_PROFILE_SUB_TAB;
	}

	// Analytics Map
	private static OLLAAppContext getContextFromPageIndex(Integer tabIndex) {
		// Same fallback as above: unknown or null indexes count as the profile context.
		return TAB_INDEX_CHAT.equals(tabIndex) ? OLLAAppContext.OTHER_USER_CHAT :
			TAB_INDEX_TIMETABLE.equals(tabIndex) ? OLLAAppContext.OTHER_USER_TIMETABLE :
				OLLAAppContext.OTHER_USER_PROFILE;
	}
	
	/**
	 * Does nothing for a non-positive id or when no user is signed in.
	 */
	public static void openUserSubPage(final MainView _mainView, int otherUserId) {
		OLLController controller = _mainView.getController();
		User currentUser = controller.getSessionManager().getCurrentUser();
		if (otherUserId > 0 && currentUser != null) {
			//if trying to open his own profile, simply ask user if he meant
			//to click on his own profile button, then open it if yes
			if (currentUser.id == otherUserId){
				// Opening one's own id asks for confirmation and then shows the own ProfilePage
				// instead of a UserSubPage.
				AndroidUtils.showYesNoDialogWithResId(controller.getMainActivity(),
						-1, R.string.open_own_profile_confirmation, 
						R.string.yes, R.string.no,
						new Runnable() {
					
					@Override
					public void run() {
						ProfilePage profilePage = new ProfilePage(_mainView);
						_mainView.openPage(profilePage);
					} 
				});
			}
			else {
				_mainView.openPage(new UserSubPage(_mainView, otherUserId));
			}
		}
	}
	
	
	

	
	/**
	 * Serialisable state of the page. Fields are mutable because the page updates them as the user
	 * navigates.
	 */
	public static class PageParams extends PageFactory.AbstractPageParams<UserSubPage> {
		/**
		 * Updated on every tab change, so a page rebuilt from these params reopens on the last tab
		 * viewed.
		 */
		public int tabIndex;
		public int otherUserId;
		/**
		 * Stack of earlier viewed user ids with the most recent at index 0. The list itself is
		 * mutated by push and pop.
		 */
		public final List<Integer> previousUserIds;
		
		public PageParams(int tabIndex, int otherUserId, List<Integer> previousUserIds) {
			this.tabIndex = tabIndex;
			this.otherUserId = otherUserId;
			this.previousUserIds = previousUserIds;
		}
		
		/**
		 * Reads the keys "tabIndex", "otherUserId" and "previousUserIds"; a missing int key makes
		 * getInt throw JSONException.
		 */
		public PageParams(JSONObject jsonObject) throws JSONException {
			super(jsonObject);
			this.tabIndex = jsonObject.getInt("tabIndex");
			this.otherUserId = jsonObject.getInt("otherUserId");
			this.previousUserIds = Utils.getJSONIntegerArray(jsonObject, "previousUserIds");
		}
	}
	
	
	
	
	
	private OLLAOnPageChangeListener onPageChangeListener;
	

	private OLLViewPagerWrapper viewPager;
	
	private View profileTabContent;
	private View chatTabContent;
	private View timeTableTabContent;
	
	private UserSubPageProfileTab profileTab;
	private final KillableResource<UserSubPageChatTab> chatTabRes = new KillableResource<UserSubPageChatTab>();
	private UserSubPageTimeTableTab timeTableTab;

	@Nullable
	/* package */User otherUser = null;
	
	@Nullable
	/* package */User currentUser;
	
	@Nullable
	private AppConfiguration appConfiguration;
	
	public UserSubPage(MainView _mainView, int otherUserID) {
		this(_mainView, otherUserID, null, null);
	}

	public UserSubPage(MainView _mainView, int otherUserID, @Nullable Integer tabIndex) {
		this(_mainView, otherUserID, null, tabIndex);
	}
	
	public UserSubPage(MainView _mainView, int otherUserID, @Nullable List<Integer> previousUserIds) {
		this(_mainView, otherUserID, previousUserIds, null);
	}
	
	/**
	 * A null tab index defaults to the profile tab; the history list is copied into a fresh list.
	 */
	public UserSubPage(MainView _mainView, int otherUserID, @Nullable List<Integer> previousUserIds, @Nullable Integer tabIndex) {
		this(_mainView, new PageParams(
				tabIndex == null ? TAB_INDEX_PROFILE : tabIndex,
				otherUserID, createPreviousUsersList(previousUserIds)));
	}
	
	public UserSubPage(MainView _mainView, PageParams pageParams) {
		super(_mainView, pageParams);
	}

	/**
	 * Gives each page its own mutable ArrayList, empty for null. Later push and pop on it
	 * therefore never alter the caller's list.
	 */
	private static List<Integer> createPreviousUsersList(List<Integer> previousUserIds) {
		ArrayList<Integer> res = new ArrayList<Integer>();
		if (previousUserIds != null) {
			res.addAll(previousUserIds);
		}
		return res;
	}
	
	@Override
	public PageParams getPageParams() {
		return (PageParams) super.getPageParams();
	}

	
	/**
	 * Reads the pager listener, so it must not be called before initComponents has created that
	 * listener.
	 */
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		// Analytics
		// Send the context
		return getContextFromPageIndex(this.onPageChangeListener.getCurrentPageIndex());
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_user;
	}

	public int getOtherUserId() {
		return this.getPageParams().otherUserId;
	}
	
	@Override
	public String getPageUniqueID() {
		// Appends the user id so pages for different users get distinct ids, e.g. base id plus 42
		// for user 42.
		return super.getPageUniqueID() + this.getPageParams().otherUserId;
	}

	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> result) {
		// Registers this user's NEW_CHAT_MESSAGE notifications as the ones tied to this page.
		result.add(new Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>(OLLNotificationsManager.NotificationsTag.NEW_CHAT_MESSAGE, this.getPageParams().otherUserId));
	}

	/**
	 * Tab views must be inflated here before refreshUI, because refreshUIRun builds the tab
	 * objects from them.
	 */
	@Override
	public void initComponents(View _rootView) {		
		this.viewPager = (OLLViewPagerWrapper) _rootView.findViewById(R.id.page_feed_pager);
		this.viewPager.setTabsColors(Color.WHITE, Color.WHITE);
		
		
		/***** Profile Tab *****/
		this.profileTabContent = this.viewPager.getInflatedPageView(TAB_INDEX_PROFILE);
		
		/***** Chat Tab *****/
		this.chatTabContent = this.viewPager.getInflatedPageView(TAB_INDEX_CHAT);

		/***** Schedule Tab *****/
		this.timeTableTabContent = this.viewPager.getInflatedPageView(TAB_INDEX_TIMETABLE);

		// User changed listener
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void currentUserChanged() {
				refreshUI();
			}
		});
		
		// Model Change Listener
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void appConfigurationChanged() {
				refreshUI();
			}
			@Override
			public boolean onPushNotificationIntercepted(
					PushNotification _notification) {
				// Only these two notification types, and only for the user shown here, trigger a
				// refresh.
				if (_notification.type == 201 || _notification.type == 211) {
					if (Integer.valueOf(getOtherUserId()).equals(_notification.user_id)) {
						refreshUI();
					}
				}
				
				// Returns false in every case.
				return false;
			}
		});
		
		
		// Selects the saved tab before the listener is attached, and the listener starts from the
		// same index.
		this.viewPager.setCurrentPageByIndex(Integer.valueOf(this.getPageParams().tabIndex));

		//listen to page changes
		this.onPageChangeListener = new OLLAOnPageChangeListener(this.viewPager, this.getPageParams().tabIndex) {
			@Override
			protected OLLAAppAction getActionForPageSelect(Integer tabIndex) {
				return UserSubPage.getActionForPageSelect(tabIndex);
			}
			
			@Override
			protected OLLAAppContext getContextFromPageIndex(Integer tabIndex) {
				return UserSubPage.getContextFromPageIndex(tabIndex);
			}
			
			@Override
			protected void onPageChangedImpl(int index) {
				AndroidUtils.hideSoftKeyboard(controller.getMainActivity(), view);
				// Stores the tab in the params so the saved page state follows the visible tab.
				getPageParams().tabIndex = index;
			}
		};
		this.viewPager.setOnPageChangeListener(this.onPageChangeListener);
		
		// Initial load; refreshUIRun does nothing until the current user and app configuration are
		// known.
		this.refreshUI();
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	
	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}
	
	@Override
	protected void actionContextButton(OLLAUIActionListenerCallback _UIActionCompletedCallback) {
		// Reports the action as done before the dialog opens; the choices run later.
		_UIActionCompletedCallback.onUIActionCompleted();
		
		List<AndroidUtils.MultiChoiceDialogChoice> choices = new ArrayList<AndroidUtils.MultiChoiceDialogChoice>();
		Runnable blockAction = new Runnable() {
			
			@Override
			public void run() {
				Runnable confirmAction = new Runnable() {
					@Override
					public void run() {
						// The wait view stays up until a later refresh fetches the user and hides
						// it.
						setWaitViewVisible(true);
						
						controller.getWebserviceAPISubController().putUserBlock(getPageParams().otherUserId,
								new PutRequestCallBack<User>() {
 
							@Override
							public void requestResult(User _response, int _responseCode, String _errorMessage) {
								// On an error the page stays open and is refreshed instead.
								if (_response == null) {
									refreshUI();
									return;
								}
								AndroidUtils.showMessageDialog(controller.getMainActivity(), R.string.added_to_blocklist,
										R.string.how_to_unblock_message);
								// Closing may reopen the previous user from the history stack, as
								// closeSubPage does.
								closeSubPage();
							}
						});
					}
				};
				
				AndroidUtils.showYesNoDialogWithResId(controller.getMainActivity(), -1,
						R.string.block_all_messages_question,
						R.string.yes,
						R.string.no, confirmAction);
				
			}
		};
		
		Runnable unblockAction = new Runnable() {
			
			@Override
			public void run() {
				Runnable confirmAction = new Runnable() {
					@Override
					public void run() {
						setWaitViewVisible(true);
						controller.getWebserviceAPISubController().putUserUnblock(getPageParams().otherUserId,
								new PutRequestCallBack<User>() {
 
							@Override
							public void requestResult(User _response, int _responseCode, String _errorMessage) {
								// Refreshes whatever the response, which also brings the page back
								// from the wait view.
								refreshUI();
							}
						});
					}
				};
				
				AndroidUtils.showYesNoDialogWithResId(controller.getMainActivity(), -1,
						R.string.unblock_question,
						R.string.yes,
						R.string.no, confirmAction);
				
			}

		};
		Runnable unfriendAction = new Runnable() {

			@Override
			public void run() {
				Runnable confirmAction = new Runnable() {
					@Override
					public void run() {
						setWaitViewVisible(true);
						controller.getWebserviceAPISubController().putUserUnfriend(getPageParams().otherUserId,
								new PutRequestCallBack<User>() {

									@Override
									public void requestResult(User _response, int _responseCode, String _errorMessage) {
										// Same as unblock: any response leads to a refresh.
										refreshUI();
									}
								});
					}
				};
				
				AndroidUtils.showYesNoDialogWithResId(controller.getMainActivity(), -1,
						R.string.unfriend_question,
						R.string.yes,
						R.string.no, confirmAction);
				
			}
		};
		
		// Choices depend on the last fetched otherUser; before the first fetch only Cancel is
		// offered.
		if (otherUser != null && otherUser.is_friend != null && otherUser.is_friend) {
			choices.add(new AndroidUtils.MultiChoiceDialogChoice(R.string.unfriend, OLLAAppAction.DIALOG_OPTION_UNFRIEND, unfriendAction));
		}
		
		// Block and unblock use exact Boolean checks, so a null is_blocked offers neither.
		if (otherUser != null && Boolean.FALSE.equals(otherUser.is_blocked)) {
			choices.add(new AndroidUtils.MultiChoiceDialogChoice(R.string.block, OLLAAppAction.DIALOG_OPTION_BLOCK, blockAction));
		}
		if (otherUser != null && Boolean.TRUE.equals(otherUser.is_blocked)) {
			choices.add(new AndroidUtils.MultiChoiceDialogChoice(R.string.unblock, OLLAAppAction.DIALOG_OPTION_UNBLOCK, unblockAction));
		}
		
		// Cancel is always last and has no action.
		choices.add(new AndroidUtils.MultiChoiceDialogChoice(R.string.cancel, OLLAAppAction.DIALOG_CANCEL, null));
		AndroidUtils.showMultiChoiceDialog(controller.getMainActivity(), -1, choices);
	}

	
	
	
	@Override
	public void kill() {
		super.kill();
		// Also releases the chat tab, which is held as a killable resource rather than a plain
		// field.
		this.chatTabRes.kill();
	}
	
	
	

	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		// Keeps the last non-null current user and app configuration, so a temporary null doesn't
		// clear a value already loaded.
		User newCurrentUser = this.controller.getSessionManager().getCurrentUser();
		if (newCurrentUser != null) {
			this.currentUser = newCurrentUser;
		}
		AppConfiguration newAppConfiguration = this.controller.getModel().getSchoolInfo().getAppConfiguration();
		if (newAppConfiguration != null) {
			this.appConfiguration = newAppConfiguration;
		}
		// Without both values the tabs can't be built, so the refresh stops here until a listener
		// calls it again.
		if (this.currentUser == null || this.appConfiguration == null) {
			return;
		}
		
		// Profile and timetable tabs are created once and reused by later refreshes.
		if (this.profileTab == null) {
			this.profileTab = new UserSubPageProfileTab(this.controller, this, this.profileTabContent);
		}
		
		if (this.timeTableTab == null) {
			this.timeTableTab = new UserSubPageTimeTableTab(this.controller, this, this.timeTableTabContent);
			timeTableTab.setOnScrollListener(new BiDirectionScrollView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(int _scrollState) {
					// no swiping between tabs while the timetable is being scrolled
					viewPager.setSwipeable(-1 != _scrollState &&
							1 != _scrollState);
				}
			});
		}
		
		// Fetches the shown user on every refresh; the result decides whether the page stays open.
		this.controller.getWebserviceAPISubController().getUserFromId(this.getPageParams().otherUserId, new GetRequestCallBack<User>() {
			
			@Override
			public void requestResult(final User otherUser) {
				// A null user closes the page, which may fall back to the previous user in the
				// history.
				if(otherUser == null){
					UserSubPage.this.closeSubPage();
				}
				else{
					UserSubPage.this.otherUser = otherUser;
					UserSubPage.this.setWaitViewVisible(false);

					controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							profileTab.refreshUI();

							// The chat tab is created only once otherUser is known. It receives
							// the configuration and users current at that moment.
							UserSubPageChatTab chatTabRes = UserSubPage.this.chatTabRes.getResource();
							if (UserSubPage.this.chatTabRes.getResource() == null) {
								chatTabRes = new UserSubPageChatTab(controller, mainView, UserSubPage.this, appConfiguration, currentUser, UserSubPage.this.otherUser, UserSubPage.this.chatTabContent);
								UserSubPage.this.chatTabRes.initResource(chatTabRes);
							}
							chatTabRes.refreshUI();
							timeTableTab.refreshUI();
						}
					});
				}
				
			}
		});
	}

	
	
	
	/***** Other users *****/
	@Override
	public void closeSubPage() {
		// Pops the most recent id and opens it with the rest of the stack. For example, page 9
		// with stack [7, 3] closes and opens 7 with [3].
		super.closeSubPage();
		// reopen the previously viewed user page, if any
		if (!this.getPageParams().previousUserIds.isEmpty()) {
			Integer otherUserId = this.getPageParams().previousUserIds.remove(0);
			if (otherUserId != null) {
				UserSubPage previousUserPage = new UserSubPage(this.mainView, otherUserId, this.getPageParams().previousUserIds);
				this.openPage(previousUserPage);
			}
		}
	}
	
	public void openOtherUserPage(int _otherUserId) {
		// Pushes the current id onto the history before opening the new user. For example, viewing
		// 9 with [7] and opening 12 gives page 12 with [9, 7].
		this.closeSubPageWithoutAnimation();
		this.getPageParams().previousUserIds.add(0, this.getPageParams().otherUserId);
		this.openPage(new UserSubPage(this.mainView, _otherUserId, this.getPageParams().previousUserIds));
	}

	
	
}
