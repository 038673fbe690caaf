/*
 * Shows the user's upcoming campus events, taken from the schedule manager, in a pull-to-refresh
 * list and opens an event's detail page on a tap. The adapter built in initComponents ignores the
 * requested range when it fetches: it asks the schedule manager for the upcoming events and passes
 * that list, with the original range and runnables, to queryResult. Rows show each UserEvent's
 * image, title, start time and location. Rows are keyed by local_id, while detail pages open by
 * extra_id. refreshUI uses the adapter that initComponents creates, and initComponents calls it
 * last to load the list.
 */
package com.dravizo.view.page.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.List;

/**
 * Lists the campus events of the user's schedule that have not ended yet, earliest first. A row
 * opens the event.
 */
public class MyUpcomingEventsSubPage extends AbstractSubPage {

	/**
	 * Null until initComponents runs, so refreshUI must come after it.
	 */
	private AbstractFeedArrayAdapter<UserEvent> eventsListAdapter;

	/**
	 * @param mainView the main view
	 */
	public MyUpcomingEventsSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_my_upcoming_events;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.my_upcoming_events;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.MY_UPCOMING_EVENTS;
	}

	@Override
	protected void initComponents(View rootView) {
		final PullToRefreshListViewContainer listContainer = (PullToRefreshListViewContainer) rootView.findViewById(R.id.subpage_my_upcoming_events_listview);

		this.eventsListAdapter = new AbstractFeedArrayAdapter<UserEvent>(this.controller.getMainActivity(), listContainer) {

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// the schedule holds them all: one page
				MyUpcomingEventsSubPage.this.controller.getScheduleManager().getUpcomingCampusEvents(new Callback<List<UserEvent>>() {

					@Override
					public void result(@Nullable List<UserEvent> _events) {
						// The list may be null, as the annotation allows, and reaches queryResult
						// as is, together with the range first requested.
						queryResult(_start, _end, _preRunnable, _postRunnable, _events);
					}
				});
			}

			@Override
			protected int getListRefreshMostRecentItemCount() {
				// The largest int means the most-recent refresh asks for no fixed count, matching
				// a source that returns everything at once.
				return Integer.MAX_VALUE;
			}

			@Override
			protected int getObjectId(UserEvent event) {
				// local_id keys the rows; it is not the event id used to open details.
				return event.local_id;
			}

			@Override
			protected View createView(int position, UserEvent event, ViewGroup parent, View convertView) {
				// event.start is in seconds. Multiplying by 1000L keeps the product in long, so a
				// value such as 1,700,000,000 does not overflow int on its way to milliseconds.
				SimpleListElementDisplay.SLEDParams.Builder params = new SimpleListElementDisplay.SLEDParams.Builder()
						.setIcon(new OLLLoadableImage(event.image_url))
						.setTitle(event.title)
						.setShortDescription(Utils.timeMilisToMediumDateTimeFormat(event.start * 1000L))
						.setLongDescription(event.location);
				return OLLListElementDisplay.getViewForListAdapter(MyUpcomingEventsSubPage.this.controller, convertView, parent, params);
			}
		};
		listContainer.setAdapter(this.eventsListAdapter);

		listContainer.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				UserEvent event = (UserEvent) listContainer.getListView().getItemAtPosition(position);
				// Positions without a UserEvent open nothing and report no completion.
				if (event != null) {
					// a campus event of the schedule keeps the event's id in extra_id
					MyUpcomingEventsSubPage.this.openPage(new EventDetailsSubPage(MyUpcomingEventsSubPage.this.mainView, event.extra_id));
					callback.onUIActionCompleted(event.extra_id);
				}
			}
		});

		// Runs after setAdapter so the first load goes through the new adapter.
		this.refreshUI();
	}

	@Override
	public void refreshUI() {
		this.eventsListAdapter.refreshMostRecent();
	}

}
