/*
 * Shows a pull-to-refresh list of campus events that pages from the web service and can be
 * filtered by search text. initComponents builds the whole page. It may add a check-in header row,
 * then creates the search info and the feed adapter, which read each other. The search refreshes
 * the adapter, and every adapter query reads the current search text. Tapping a row opens that
 * event's details and reports the selection to analytics. refreshUI reloads the most recent
 * events, so it needs eventsListAdapter, which exists only after initComponents has run.
 */
package com.dravizo.view.page.events;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.attendance.QRScanningSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.List;

public class EventsSubPage extends AbstractSubPage {

	// UI Components
	private PullToRefreshListViewContainer eventsListView;

	// Adapters
	private AbstractFeedArrayAdapter<Event> eventsListAdapter;

	public EventsSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	protected int getSoftInputMode() {
		return LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_events;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.events;
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_EVENT_LIST;
	}

	/**
	 * The header is inflated against the list view with attachToRoot false, so it gets the list's
	 * layout params but is not attached; the caller adds it with addHeaderView. Tapping its button
	 * opens the QR scanning page and reports the check-in action as completed.
	 */
	private View createEventListHeaderView(ListView listView) {
		View myView = this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_event_list_header, listView, false);

		View actionButton = myView.findViewById(R.id.component_event_list_header_button);
		actionButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ATTENDANCE_CHECK_IN) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback onClickCallback) {
				EventsSubPage.this.openPage(new QRScanningSubPage(EventsSubPage.this.mainView));

				onClickCallback.onUIActionCompleted();
			}

		});

		return myView;
	}

	@Override
	public void initComponents(View pageView) {
		this.eventsListView = ((PullToRefreshListViewContainer) pageView.findViewById(R.id.page_events_pulltorefreshlistview));

		// if the attendance feature is available and there are upcoming events for which attendance verification is available
		// display a button to allow user to check in to the event
		AppConfiguration appConfiguration = this.controller.getModel().getSchoolInfo().getAppConfiguration();
		// The header appears only when a configuration exists, the attendance feature is enabled
		// and at least one campus event uses attendance verification; for example, enabled with a
		// count of 0 shows no header.
		if ((appConfiguration != null) &&
				appConfiguration.feature_info.attendance_verification_enabled &&
				(appConfiguration.service_status.num_campus_events_with_attendance_verification > 0)) {
			View eventListHeaderView = createEventListHeaderView(this.eventsListView.getListView());
			// The header is added before setAdapter below, which older Android ListView versions
			// require. It also shifts row positions by one, which the item click listener must
			// allow for.
			this.eventsListView.getListView().addHeaderView(eventListHeaderView);
		}

		// Search results are not kept as a list here. performSearch only reloads the feed adapter,
		// which reads the search text itself, and it passes null to the callback once that refresh
		// finishes. searchResultListChanged is therefore left empty.
		UITitleSearchInfo uiSearchInfo = new UITitleSearchInfo<String>(this.controller.getMainActivity(), this, pageView) {

			@Override
			protected void searchResultListChanged(List<String> newFilteredList) {
				// Do nothing
			}

			@Override
			protected void performSearch(final String searchValue, final Callback<List<String>> _callback) {
				// Perform request

				EventsSubPage.this.eventsListAdapter.refreshMostRecent(new Runnable() {
					@Override
					public void run() {
						_callback.result(null);
					}
				});

			}
		};

		// Setup events list adapter
		this.eventsListAdapter = new AbstractFeedArrayAdapter<Event>(this.mainView.getController().getMainActivity(), this.eventsListView) {

			@Override
			protected void refreshQuery(int _start, int _end, final Runnable _preRunnable, final Runnable _postRunnable) {

				// The search text is read on every query, so both refreshes and paging to older
				// ranges use the filter currently typed.
				String searchText = uiSearchInfo.getCurrentSearchText();

				EventsSubPage.this.controller.getWebserviceAPISubController().getCampusEvents(_start, _end, searchText, new GetRequestCallBack<ResourcesListResource<Event>>() {
					@Override
					protected void requestResult(ResourcesListResource<Event> resource) {
						// The same range and runnables are handed back so the base adapter can
						// place the returned events and run the pre and post steps for this
						// request.
						queryResult(_start, _end, _preRunnable, _postRunnable, resource);
					}
				});
			}

			@Override
			protected int getObjectId(Event object) {
				return object.id;
			}

			@Override
			protected View createView(int position, Event object, ViewGroup parent, View convertView) {
				// Row views come from the shared display helper, which may reuse convertView.
				Event event = getItem(position);
				return OLLListElementDisplay.getViewForEvent(EventsSubPage.this.controller, convertView, parent, event);
			}
		};
		this.eventsListView.setAdapter(this.eventsListAdapter);
		this.eventsListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback onItemClickCallback) {
				// Positions here include header rows, so the item is read from the list view's own
				// adapter rather than eventsListAdapter; a row that yields null, such as the
				// check-in header, is skipped below.
				Event event = (Event) EventsSubPage.this.eventsListView.getListView().getAdapter().getItem(position);

				if (event != null) {
					EventsSubPage.this.openPage(new EventDetailsSubPage(EventsSubPage.this.mainView, event.id, event.store_id));

					AnalyticsManager.EventPropertiesBuilder eventBuilder = new AnalyticsManager.EventPropertiesBuilder();
					// The event title goes into the analytics properties, and the completion
					// callback carries the event id along with them.
					eventBuilder.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, event.title);

					onItemClickCallback.onUIActionCompleted(event.id, eventBuilder.build());
				}
			}
		});
		// Scrolling the list hides the soft keyboard that was opened for the search field.
		this.eventsListView.getListView().addOnScrollListenerHidingSoftKeyboard(uiSearchInfo.getSearchEditText());

		this.refreshUI();
	}

	@Override
	public void refreshUI() {
		// Reloads the newest events. It depends on the adapter created in initComponents, which
		// also calls this once for the first load.
		this.eventsListAdapter.refreshMostRecent();
	}

}
