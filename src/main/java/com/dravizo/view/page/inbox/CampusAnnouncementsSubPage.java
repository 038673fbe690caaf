/*
 * Lists the announcements of the school's main union in a pull-to-refresh feed, loading each page
 * from the web service by offset. initComponents builds the adapter, whose refreshQuery fetches a
 * page and hands it back through queryResult, and refreshUI asks that adapter for the most recent
 * entries. When the first page arrives, markRead records the highest announcement id in it as the
 * last one read. The page also reports every announcement notification as viewed.
 */
package com.dravizo.view.page.inbox;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the announcements of the school's main union, newest first, and marks them read once
 * shown.
 */
public class CampusAnnouncementsSubPage extends AbstractSubPage {

	/**
	 * Built in initComponents and used by refreshUI, so refreshUI must not run before
	 * initComponents, while this field is still null.
	 */
	private AbstractFeedArrayAdapter<StoreAnnouncement> announcementsListAdapter;

	/**
	 * @param mainView the main view
	 */
	public CampusAnnouncementsSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_announcements;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.campus_announcements;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_ANNOUNCEMENT_LIST;
	}

	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> _viewedNotificationList) {
		// Reports the announcement tag with ID_ALL in place of one announcement's id.
		_viewedNotificationList.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.STORE_ANNOUNCEMENT, OLLNotificationsManager.ID_ALL));
	}

	@Override
	protected void initComponents(View rootView) {
		PullToRefreshListViewContainer listContainer = (PullToRefreshListViewContainer) rootView.findViewById(R.id.subpage_campus_announcements_listview);

		this.announcementsListAdapter = new AbstractFeedArrayAdapter<StoreAnnouncement>(this.controller.getMainActivity(), listContainer) {

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// The union is read again on every query, so a change in the school info is picked
				// up by the next refresh.
				Store mainUnion = CampusAnnouncementsSubPage.this.controller.getModel().getSchoolInfo().getSchoolMainUnion();
				// without a main union the school sends no announcements
				if (mainUnion == null) {
					// queryResult is still called, with an empty list, so the adapter gets its
					// answer without any request being sent.
					queryResult(_start, _end, _preRunnable, _postRunnable, new ArrayList<StoreAnnouncement>());
					return;
				}
				// the announcements are asked from an offset: the number already listed
				CampusAnnouncementsSubPage.this.controller.getWebserviceAPISubController().getStoreAnnouncements(mainUnion.id, _start - 1, new GetRequestCallBack<ResourcesListResource<StoreAnnouncement>>() {

					@Override
					protected void requestResult(ResourcesListResource<StoreAnnouncement> _result) {
						// Only the first page, where _start is 1 and so the offset is 0, moves the
						// read mark; a later page such as _start 21, offset 20, does not. A null
						// result skips the marking but still goes to queryResult.
						if (_start == 1 && _result != null) {
							CampusAnnouncementsSubPage.this.markRead(_result);
						}
						queryResult(_start, _end, _preRunnable, _postRunnable, _result);
					}
				});
			}

			@Override
			protected int getObjectId(StoreAnnouncement announcement) {
				return announcement.id;
			}

			@Override
			protected View createView(int position, StoreAnnouncement announcement, ViewGroup parent, View convertView) {
				// sent_time is in seconds, and times 1000L gives the milliseconds the date
				// formatter takes; the long literal keeps the product from overflowing an int once
				// the seconds pass about 2,147,483.
				SimpleListElementDisplay.SLEDParams.Builder params = new SimpleListElementDisplay.SLEDParams.Builder()
						.setTitle(announcement.subject)
						.setShortDescription(Utils.getDateTimeStringFromTimeEpochMillis(announcement.sent_time * 1000L))
						.setLongDescription(announcement.message);
				return OLLListElementDisplay.getViewForListAdapter(CampusAnnouncementsSubPage.this.controller, convertView, parent, params);
			}
		};
		listContainer.setAdapter(this.announcementsListAdapter);

		this.refreshUI();
	}

	/**
	 * Marks the most recent of the announcements, and so all of them, read
	 */
	private void markRead(@NonNull ResourcesListResource<StoreAnnouncement> announcements) {
		// Starting at 0 means an empty list, or only ids of 0 or less, leaves the mark untouched.
		// For ids 12, 40 and 35 the loop keeps 40, whatever their order in the list.
		int mostRecentId = 0;
		for (StoreAnnouncement announcement : announcements.resourcesList) {
			mostRecentId = Math.max(mostRecentId, announcement.id);
		}
		if (mostRecentId > 0) {
			this.controller.getNewContentCounterViewsController().setLastMostRecentStoreAnnouncementRead(mostRecentId);
		}
	}

	@Override
	public void refreshUI() {
		this.announcementsListAdapter.refreshMostRecent();
	}

}
