/*
 * Shows the events the web service reports the user as verified attending, in a pull-to-refresh
 * list, and opens an event's detail page when a row is tapped. initComponents builds the adapter.
 * Its refreshQuery sends the requested range to the web service and hands the result, with the
 * same range and runnables, back to queryResult. refreshUI reads the adapter field that
 * initComponents sets, so it must not run before initComponents, which ends by calling it to load
 * the first items.
 */
package com.dravizo.view.page.events;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

/**
 * Lists, page by page, the events the user was verified to have attended. A row opens the event.
 */
public class MyAttendedEventsSubPage extends AbstractSubPage {

	/**
	 * Null until initComponents assigns it; refreshUI dereferences it.
	 */
	private AbstractFeedArrayAdapter<Event> eventsListAdapter;

	/**
	 * @param mainView the main view
	 */
	public MyAttendedEventsSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_my_attended_events;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.my_attended_events;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.MY_ATTENDED_EVENTS;
	}

	@Override
	protected void initComponents(View rootView) {
		final PullToRefreshListViewContainer listContainer = (PullToRefreshListViewContainer) rootView.findViewById(R.id.subpage_my_attended_events_listview);

		this.eventsListAdapter = new AbstractFeedArrayAdapter<Event>(this.controller.getMainActivity(), listContainer) {

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// The range and both runnables are final so the callback can pass them on
				// unchanged, tying the answer to the request that asked for it.
				MyAttendedEventsSubPage.this.controller.getWebserviceAPISubController().getUserEventVerifiedAttended(_start, _end, new GetRequestCallBack<ResourcesListResource<Event>>() {

					@Override
					protected void requestResult(ResourcesListResource<Event> _result) {
						queryResult(_start, _end, _preRunnable, _postRunnable, _result);
					}
				});
			}

			@Override
			protected int getObjectId(Event event) {
				// The server's event id is the key the adapter uses to tell rows apart.
				return event.id;
			}

			@Override
			protected View createView(int position, Event event, ViewGroup parent, View convertView) {
				return OLLListElementDisplay.getViewForEvent(MyAttendedEventsSubPage.this.controller, convertView, parent, event);
			}
		};
		listContainer.setAdapter(this.eventsListAdapter);

		listContainer.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				// the position counts the header rows, so the item comes from the list's own adapter
				Event event = (Event) listContainer.getListView().getItemAtPosition(position);
				// A position with no event does nothing: no page opens and the action callback is
				// never completed.
				if (event != null) {
					// The details page gets both the event id and its store_id.
					MyAttendedEventsSubPage.this.openPage(new EventDetailsSubPage(MyAttendedEventsSubPage.this.mainView, event.id, event.store_id));
					// Completion is reported only after the page was opened, carrying the event
					// id.
					callback.onUIActionCompleted(event.id);
				}
			}
		});

		// Must follow setAdapter, since refreshUI works through the adapter just assigned.
		this.refreshUI();
	}

	@Override
	public void refreshUI() {
		// Reloads the newest items through the adapter's refreshQuery.
		this.eventsListAdapter.refreshMostRecent();
	}

}
