/*
 * Base page for a list of events of type T, with each row drawn through the calendar event view
 * holder. initComponents sets up the add button, the footer, the adapter and a schedule listener,
 * and refreshRun fills the adapter created there. A refresh happens when the view is added and
 * when the schedule reports a cache invalidation, an event change or a removal. Each refresh asks
 * the subclass for events through a callback, then replaces the adapter contents on the UI thread
 * and hides the wait view. Subclasses supply the events, the display conversion, the row click
 * handling, the event id for analytics, the add button visibility and the footer.
 */
package com.dravizo.view.page.schedule.subpage.specialevents;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.uicomponents.OLLFABMenuOverlay;

import java.util.List;

public abstract class SpecialEventsAbstractSubPage<T> extends AbstractSubPage {


	/**
	 * Created in initComponents and refilled on each refresh; it is null before initComponents
	 * runs.
	 */
	private OLLArrayAdapter<T> eventsListAdapter;
	
	
	SpecialEventsAbstractSubPage(MainView mainView) {
		super(mainView);
	}


	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_special_events;
	}
	
	@Override
	public int getInAnimation() {
		return 2;
	}
	
	@Override
	public int getOutAnimation() {
		return 3;
	}
	
	
	
	
	@Override
	public void viewAdded() {
		super.viewAdded();

		// Loads the list as soon as the view is added, instead of waiting for a schedule
		// notification.
		this.refreshUI();
	}


	

	@Override
	public void refreshUI(){
		super.refreshUI();
		
		// The callback may arrive off the UI thread, so the result is posted to the UI thread
		// before the adapter is touched.
		this.getEvents(new Callback<List<T>>() {


			@Override
			public void result(@Nullable final List<T> result) {
				SpecialEventsAbstractSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						SpecialEventsAbstractSubPage.this.refreshRun(result);
						// The wait view is hidden only after the new rows are in place.
						SpecialEventsAbstractSubPage.this.setWaitViewVisible(false);
					}

				});
			}

		});
	}

	
	private void refreshRun(final List<T> events) {
		// Clearing first makes each refresh a full replacement, so repeated refreshes do not
		// duplicate rows.
		this.eventsListAdapter.clear();
		for (T event : events) {
			this.eventsListAdapter.add(event);
		}
		
		// One notification after all adds redraws the list once with the new contents.
		this.eventsListAdapter.notifyDataSetChanged();
	}
	

	/**
	 * Implementations deliver the events to show, in display order, through the callback.
	 */
	protected abstract void getEvents(Callback<List<T>> callback);

	
	
	
	
	protected abstract CalendarEventDisplay.DisplayableUserEvent toDisplayableUserEvent(T event);
	
	
	protected abstract boolean isRedAddButtonVisible();
	protected abstract void addListViewFooter(ListView listView);

	protected abstract void eventRowClicked(T eventRowIndex);
	/**
	 * Receives the tapped item, which may be null, and its result is passed to the analytics
	 * callback.
	 */
	protected abstract Integer getEventId(@Nullable T eventRowIndex);
	
	
	@Override
	public void initComponents(final View rootView) {
		OLLFABMenuOverlay overlay = (OLLFABMenuOverlay) rootView.findViewById(R.id.subpage_special_events_fab_overlay);
		// When hidden, the overlay is set to GONE and gets no click listener.
		if(this.isRedAddButtonVisible()) {
			overlay.setVisibility(View.VISIBLE);
			overlay.setOnAddButtonClickListener(this.controller.getMainActivity(), new OLLAOnClickListener(OLLAAppAction.ADD_BUTTON) {
				@Override
				public void onClickImpl(final View v, final OLLAUIActionListenerCallback callback) {
					SpecialEventsAbstractSubPage.this.actionAddButton(callback);
				}
			});
		} else {
			overlay.setVisibility(View.GONE);
		}
		
		
		final ListView eventsListView = (ListView) rootView.findViewById(R.id.subpage_special_events_listview);
		// The footer is added before setAdapter, which older Android ListView versions require.
		this.addListViewFooter(eventsListView);

		
		this.eventsListAdapter = new OLLArrayAdapter<T>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@NonNull
			@Override
			public View ollGetView(final int position, final View convertView, final ViewGroup parent) {
				// Each row converts its T item through the subclass and passes convertView along,
				// so the view holder can reuse recycled rows.
				return CalendarEventDisplay.CalendarEventViewHolder.getViewHolderRootView(SpecialEventsAbstractSubPage.this.controller.getMainView(), parent, convertView, toDisplayableUserEvent(this.getItem(position)));
			}
		};
		
		
		
		eventsListView.setAdapter(this.eventsListAdapter);
		eventsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(final AdapterView<?> parent, final View view, final int position, final long id, final OLLAUIActionListenerCallback callback) {
				
				// The item is read back from the list view by position, handed to the subclass,
				// and its id is reported as the completed action.
				final T event = (T) eventsListView.getItemAtPosition(position);
				eventRowClicked(event);
				callback.onUIActionCompleted(getEventId(event));
			}
		});
		
		
		
		
		// Each of the three schedule notifications triggers a full reload through refreshUI rather
		// than a targeted update.
		this.addScheduleListener(new OLLScheduleAdapter(){

			@Override
			public void scheduleDBCacheInvalidated() {
				SpecialEventsAbstractSubPage.this.refreshUI();
			}
			
			@Override
			public void userEventChanged(final UserEvent userEvent) {
				SpecialEventsAbstractSubPage.this.refreshUI();
			}
						
			@Override
			public void userEventRemoved(final int local_id) {
				SpecialEventsAbstractSubPage.this.refreshUI();
			}
			
			
					
			
		});
	}



}
