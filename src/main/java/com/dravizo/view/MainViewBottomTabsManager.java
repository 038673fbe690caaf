package com.dravizo.view;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.model.listener.OLLModelListener;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.feed.FeedPage;
import com.dravizo.view.page.inbox.InboxPage;
import com.dravizo.view.page.schedule.SchedulePage;
import com.dravizo.view.page.students.ProfilePage;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for the management of clicks and event listener for the bottom tabs mainly related to schedule changes,
 * controller model refreshes, and tabs "back" behavior
 */
class MainViewBottomTabsManager {

	private final MainView mainView;
	private final OLLController controller;

	@NonNull
	private final View rootView;

	private final MainViewBottomTab campusGuideTab;
	private final MainViewBottomTab timetableTab;
	private final MainViewBottomTab campusFeedTab;
	private final MainViewBottomTab inboxTab;
	private final MainViewBottomTab profileTab;

	private final OLLScheduleAdapter scheduleListener;
	private final OLLModelListener modelListener;

	/**
	 * Keeps track of the currently opened root page (Campus Guide, Timetable,...)
	 */
	private Class<? extends AbstractRootPage> currentRootPageClass = null;

	/**
	 * @param mainView the main view
	 * @param rootViewId the identifier for the root view
	 */
	public MainViewBottomTabsManager(MainView mainView, int rootViewId) {
		this.mainView = mainView;
		this.controller = this.mainView.getController();

		{
			// get root view
			View view = this.controller.getMainActivity().findViewById(rootViewId);
			assert view != null;
			this.rootView = view;

			// get references to the bottom tabs and setup listeners
			this.campusGuideTab = (MainViewBottomTab) this.rootView.findViewById(R.id.main_view_tab_campus);
			this.campusGuideTab.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_GUIDE_TAB) {

				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					MainViewBottomTabsManager.this.handleClickForOpenRootPage(CampusGuidePage.class, callback);
				}
			});

			this.timetableTab = (MainViewBottomTab) this.rootView.findViewById(R.id.main_view_tab_timetable);
			this.timetableTab.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.TIMETABLE_TAB) {

				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					MainViewBottomTabsManager.this.handleClickForOpenRootPage(SchedulePage.class, callback);
				}
			});

			this.campusFeedTab = (MainViewBottomTab) this.rootView.findViewById(R.id.main_view_tab_feed);
			this.campusFeedTab.setVisibility(View.GONE);
			this.campusFeedTab.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_FEED_TAB) {

				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					MainViewBottomTabsManager.this.handleClickForOpenRootPage(FeedPage.class, callback);
				}
			});

			this.inboxTab = (MainViewBottomTab) this.rootView.findViewById(R.id.main_view_tab_inbox);
			this.inboxTab.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.INBOX_TAB) {

				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					MainViewBottomTabsManager.this.handleClickForOpenRootPage(InboxPage.class, callback);
				}
			});

			this.profileTab = (MainViewBottomTab) this.rootView.findViewById(R.id.main_view_tab_profile);
			this.profileTab.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.PROFILE_TAB) {

				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					MainViewBottomTabsManager.this.handleClickForOpenRootPage(ProfilePage.class, callback);
				}
			});

		}
		{
			// attach listeners

			this.scheduleListener = new OLLScheduleAdapter() {

				@Override
				public void syncingStatusChanged() {
					MainViewBottomTabsManager.this.updateSyncingStatus();
				}
			};
			this.modelListener = new OLLModelAdapter() {

				@Override
				public void counterFeedChanged() {
					MainViewBottomTabsManager.this.updateFeedTabCounter();
				}

				@Override
				public void counterInboxChanged() {
					MainViewBottomTabsManager.this.updateInboxTabCounter();
				}

				@Override
				public void socialGroupsListChanged() {
					MainViewBottomTabsManager.this.updateProfileTabCounter();
				}

				@Override
				public void counterFriendRequestsChanged() {
					MainViewBottomTabsManager.this.updateInboxTabCounter();
				}

				@Override
				public void counterAnnouncementsChanged() {
					MainViewBottomTabsManager.this.updateCampusGuideTabCounter();
				}

				@Override
				public void schoolFeatureEnabledChanged() {
					MainViewBottomTabsManager.this.updateTabsVisibility();
				}
			};

			this.controller.getScheduleManager().addScheduleListener(this.scheduleListener);
			this.controller.getModel().addOLLModelListener(this.modelListener);
		}

		this.updateSyncingStatus();
		this.updateCampusGuideTabCounter();
		this.updateInboxTabCounter();
		this.updateFeedTabCounter();
		this.updateProfileTabCounter();

		this.updateTabsVisibility();
	}

	// opens the root page of the clicked tab, or closes its sub pages if it is already open
	private void handleClickForOpenRootPage(Class<? extends AbstractRootPage> rootPageClass, OLLAUIActionListenerCallback callback) {

		if(this.currentRootPageClass == rootPageClass) {
			if(this.mainView.getPagesContainer().getTopPage() instanceof AbstractSubPage) {
				this.mainView.pagesContainer.closeAllSubPagesWithOneAnimation();
			}
		}
		else {

			// only the campus guide tab is always possible to go to, if another tab is asking for login, prompt it
			if(rootPageClass != CampusGuidePage.class && this.controller.actionIsPromptForLoginIfNecessary()) {
				// don't open the view if need to promp log in
				callback.onUIActionCompleted();
				return;
			}

			// we don't open the same view twice
			if(this.currentRootPageClass == rootPageClass) {
				return;
			}

			if(rootPageClass == CampusGuidePage.class) {
				this.mainView.openPage(new CampusGuidePage(this.mainView));
			}
			else if(rootPageClass == FeedPage.class) {
				this.mainView.openPage(new FeedPage(this.mainView));
			}
			else if(rootPageClass == SchedulePage.class) {
				this.mainView.openPage(new SchedulePage(this.mainView));
			}
			else if(rootPageClass == InboxPage.class) {
				this.mainView.openPage(new InboxPage(this.mainView));
			}
			else if(rootPageClass == ProfilePage.class) {
				this.mainView.openPage(new ProfilePage(this.mainView));
			}
		}

		callback.onUIActionCompleted();
	}

	/**
	 * updates the campus guide tab counter
	 */
	private void updateCampusGuideTabCounter() {
		AndroidUtils.updateTextViewWithNumber(this.controller.getMainActivity(), this.campusGuideTab.getCounterTextView(), this.controller.getModel().getUnreadContentCounter().getCurrentCounterAnnouncements());
	}

	/**
	 * updates the feed tab counter
	 */
	private void updateFeedTabCounter() {
		AndroidUtils.updateTextViewWithNumber(this.controller.getMainActivity(), this.campusFeedTab.getCounterTextView(), this.controller.getModel().getUnreadContentCounter().getCurrentCounterFeed());
	}

	/**
	 * updates the inbox tab counter
	 */
	private void updateInboxTabCounter() {
		AndroidUtils.updateTextViewWithNumber(this.controller.getMainActivity(), this.inboxTab.getCounterTextView(), this.controller.getModel().getUnreadContentCounter().getCurrentCounterFriendRequests() + this.controller.getModel().getUnreadContentCounter().getCurrentCounterInbox());
	}

	/**
	 * updates the profile tab counter
	 */
	private void updateProfileTabCounter() {
		AndroidUtils.updateTextViewWithNumber(this.controller.getMainActivity(), this.profileTab.getCounterTextView(), this.controller.getModel().getUnreadContentCounter().getCurrentCounterSGFeed());
	}

	/**
	 * Updates the progress bar in Timetable tab
	 */
	private void updateSyncingStatus() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int syncingStatus = MainViewBottomTabsManager.this.controller.getScheduleManager().getSyncingStatus();
				// statuses 0 and 1 mean no sync is running
				if(syncingStatus == 0 || syncingStatus == 1) {
					MainViewBottomTabsManager.this.timetableTab.setProgressBarVisible(false);
				}
				else {
					MainViewBottomTabsManager.this.timetableTab.setProgressBarVisible(true);
				}
			}
		});
	}

	/**
	 * Changes the visibility of the feed tab based on whether the school has the campus wall enabled
	 */
	private void updateTabsVisibility() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(MainViewBottomTabsManager.this.controller.getModel().getSchoolInfo().isCampusWallEnabled()) {
					MainViewBottomTabsManager.this.campusFeedTab.setVisibility(View.VISIBLE);
				}
				else {
					MainViewBottomTabsManager.this.campusFeedTab.setVisibility(View.GONE);
				}
			}
		});
	}

	@NonNull
	public View getRootView() {
		return this.rootView;
	}

	/**
	 * Kills the bottom tabs by removing listeners
	 */
	public void kill() {
		this.controller.getScheduleManager().removeScheduleListener(this.scheduleListener);
		this.controller.getModel().removeOLLModelListener(this.modelListener);
		this.mainView.pagesContainer.setPageChangeListener(null);
	}

	/**
	 * Called when a root page is changed. Updates the selection rendering of the tabs
	 * @param rootPageClass the page class
	 */
	public void rootPageChanged(Class<? extends AbstractRootPage> rootPageClass) {

		if(this.currentRootPageClass != rootPageClass) {
			this.currentRootPageClass = rootPageClass;

			List<MainViewBottomTab> tabsToUnselect = new ArrayList<MainViewBottomTab>();
			tabsToUnselect.add(this.campusGuideTab);
			tabsToUnselect.add(this.campusFeedTab);
			tabsToUnselect.add(this.timetableTab);
			tabsToUnselect.add(this.inboxTab);
			tabsToUnselect.add(this.profileTab);

			if(rootPageClass == CampusGuidePage.class) {
				this.campusGuideTab.setSelectedRendering(true);
				tabsToUnselect.remove(this.campusGuideTab);

			}
			else if(rootPageClass == FeedPage.class) {
				this.campusFeedTab.setSelectedRendering(true);
				tabsToUnselect.remove(this.campusFeedTab);

			}
			else if(rootPageClass == SchedulePage.class) {
				this.timetableTab.setSelectedRendering(true);
				tabsToUnselect.remove(this.timetableTab);

			}
			else if(rootPageClass == InboxPage.class) {
				this.inboxTab.setSelectedRendering(true);
				tabsToUnselect.remove(this.inboxTab);

			}
			else if(rootPageClass == ProfilePage.class) {
				this.profileTab.setSelectedRendering(true);
				tabsToUnselect.remove(this.profileTab);
			}

			for(MainViewBottomTab bottomTab: tabsToUnselect) {
				bottomTab.setSelectedRendering(false);
			}
		}
	}
}
