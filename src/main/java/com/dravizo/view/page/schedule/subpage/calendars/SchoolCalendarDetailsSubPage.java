/*
 * Shows one school calendar and its events, sorted by start time. refreshUIImpl asks the schedule
 * manager for the calendar; if it has it, the events also come from the schedule, else the web
 * service gives the calendar and then its events. Every path ends in showCalendar, which on the UI
 * thread stores the calendar, sets the subscribe and settings buttons, fills the list and then
 * runs the refresh end runnable. The two buttons act only on that stored calendar, so they do
 * nothing before a refresh has shown one. A schedule listener refreshes the page whenever the
 * manager reports a change for this calendar id.
 */
package com.dravizo.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A school calendar and its events. The user subscribes to it (its events then join the schedule)
 * or unsubscribes; a subscribed calendar has settings (colour, unsubscribe). A subscribed
 * calendar is read from the schedule, another one from the web service.
 */
public class SchoolCalendarDetailsSubPage extends AbstractSubPage {
	
	/**
	 * Used both as the schedule manager's local id and as the web service id, and compared with
	 * the ids passed to the schedule listener.
	 */
	private final int calendarId;
	
	/**
	 * Written only by showCalendar on the UI thread; null before the first refresh ends or when
	 * neither source has the calendar.
	 */
	@Nullable
	private UserCalendar calendar = null;
	
	private TextView subscribeButton;
	private TextView emptyTextView;
	private OLLArrayAdapter<UserEvent> eventsAdapter;
	
	/**
	 * @param mainView the main view
	 * @param calendarId the calendar's id (a school calendar's local id is its id)
	 */
	public SchoolCalendarDetailsSubPage(@NonNull MainView mainView, int calendarId) {
		super(mainView);
		this.calendarId = calendarId;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_simple_list;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.school_calendars;
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SCHOOL_CALENDAR_EVENTS_TAB;
	}
	
	@Override
	protected void initComponents(View rootView) {
		this.emptyTextView = (TextView) rootView.findViewById(R.id.subpage_simple_list_empty_textview);
		this.emptyTextView.setText(R.string.no_events_in_calendar);
		
		// One button serves both to subscribe and to unsubscribe; showCalendar sets its text from
		// is_subscribed and hides it while no calendar is shown.
		this.subscribeButton = (TextView) rootView.findViewById(R.id.subpage_simple_list_action_button);
		this.subscribeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CALENDAR_DETAILS_UNSUBSCRIBE_BUTTON) {
			
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				SchoolCalendarDetailsSubPage.this.actionSubscribeButton();
				// Reports the calendar id even when actionSubscribeButton ignored the tap.
				callback.onUIActionCompleted(SchoolCalendarDetailsSubPage.this.calendarId);
			}
		});
		
		this.eventsAdapter = new OLLArrayAdapter<UserEvent>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				return CalendarEventDisplay.CalendarEventViewHolder.getViewHolderRootView(SchoolCalendarDetailsSubPage.this.mainView, parent, convertView,
						CalendarEventDisplay.DisplayableUserEvent.create(SchoolCalendarDetailsSubPage.this.controller, this.getItem(position)));
			}
		};
		ListView listView = (ListView) rootView.findViewById(R.id.subpage_simple_list_listview);
		listView.setAdapter(this.eventsAdapter);
		listView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			
			@Override
			protected void onItemClickImpl(@NonNull AdapterView<?> parent, View view, int position, long id, @NonNull OLLAUIActionListenerCallback callback) {
				// The adapter holds the events in the sorted order set by showCalendar, so the row
				// position indexes it directly.
				UserEvent userEvent = SchoolCalendarDetailsSubPage.this.eventsAdapter.getItem(position);
				SchoolCalendarDetailsSubPage.this.openPage(new UserEventDisplaySubPage(SchoolCalendarDetailsSubPage.this.mainView, userEvent));
				callback.onUIActionCompleted(userEvent.id);
			}
		});
		
		// Each callback filters on calendarId; after a removal, getCalendar no longer finds the
		// calendar, so the refresh falls back to the web service.
		this.addScheduleListener(new OLLScheduleAdapter() {
			
			@Override
			public void calendarModificationOnGoing(int userCalendarId, boolean modificationOnGoing) {
				if (userCalendarId == SchoolCalendarDetailsSubPage.this.calendarId) {
					SchoolCalendarDetailsSubPage.this.refreshUI();
				}
			}
			
			@Override
			public void userCalendarChanged(@NonNull UserCalendar userCalendar) {
				if (userCalendar.id == SchoolCalendarDetailsSubPage.this.calendarId) {
					SchoolCalendarDetailsSubPage.this.refreshUI();
				}
			}
			
			@Override
			public void userCalendarRemoved(int userCalendarLocalId) {
				if (userCalendarLocalId == SchoolCalendarDetailsSubPage.this.calendarId) {
					SchoolCalendarDetailsSubPage.this.refreshUI();
				}
			}
		});
		
		this.refreshUI();
	}
	
	/**
	 * Subscribes to the calendar, or unsubscribes from it
	 */
	private void actionSubscribeButton() {
		// Reads the field once, so the null check and the is_subscribed test use the same
		// calendar.
		UserCalendar shownCalendar = this.calendar;
		// Ignores taps while the manager is still applying a change to this calendar, so a second
		// subscribe or unsubscribe cannot start on top of it.
		if (shownCalendar != null && !this.controller.getScheduleManager().isCalendarModificationOnGoing(this.calendarId)) {
			if (shownCalendar.is_subscribed) {
				this.controller.getScheduleManager().applyUserCalendarUnSubscribe(this.calendarId);
			} else {
				this.controller.getScheduleManager().applyUserCalendarSubscribe(this.calendarId);
			}
			// Refreshes at once so the wait view shows and the button is disabled while the change
			// runs.
			this.refreshUI();
		}
	}
	
	/**
	 * The settings of a subscribed calendar
	 */
	@Override
	protected void actionSettingsButton(OLLAUIActionListenerCallback callback) {
		// Null before the first load or when the calendar was not found; the analytics callback
		// completes either way.
		if (this.calendar != null) {
			this.openPage(new CalendarSettingsSubPage(this.mainView, this.calendar, this.calendarId));
		}
		callback.onUIActionCompleted();
	}
	
	/**
	 * Reads the calendar and its events: from the schedule when the calendar is there, else from
	 * the web service
	 */
	@Override
	protected void refreshUIImpl(final Runnable refreshEndRunnable) {
		// showCalendar hides this wait view again, or keeps it shown while a modification is
		// ongoing.
		this.setHeaderWaitViewVisible(true);
		this.controller.getScheduleManager().getCalendar(this.calendarId, new Callback<UserCalendar>() {
			
			@Override
			public void result(@Nullable UserCalendar localCalendar) {
				if (localCalendar != null) {
					SchoolCalendarDetailsSubPage.this.controller.getScheduleManager().getAllUserEventsForCalendarId(SchoolCalendarDetailsSubPage.this.calendarId, new CallbackNN<List<UserEvent>>() {
						
						@Override
						public void result(@NonNull List<UserEvent> events) {
							SchoolCalendarDetailsSubPage.this.showCalendar(localCalendar, events, refreshEndRunnable);
						}
					});
				} else {
					// The schedule does not have the calendar, so both the calendar and its events
					// come from the web service.
					SchoolCalendarDetailsSubPage.this.refreshFromWebService(refreshEndRunnable);
				}
			}
		});
	}
	
	private void refreshFromWebService(final Runnable refreshEndRunnable) {
		this.controller.getWebserviceAPISubController().getUserCalendarFromId(this.calendarId, new GetRequestCallBack<UserCalendar>() {
			
			@Override
			protected void requestResult(@Nullable final UserCalendar remoteCalendar) {
				if (remoteCalendar == null) {
					// No calendar from either source: an empty list is shown, the subscribe and
					// settings buttons are hidden, and the refresh still ends.
					SchoolCalendarDetailsSubPage.this.showCalendar(null, new ArrayList<UserEvent>(), refreshEndRunnable);
					return;
				}
				SchoolCalendarDetailsSubPage.this.controller.getWebserviceAPISubController().getAllUserEventsForCalendarId(SchoolCalendarDetailsSubPage.this.calendarId, new GetRequestCallBack<ResourcesListResource<UserEvent>>() {
					
					@Override
					protected void requestResult(ResourcesListResource<UserEvent> resource) {
						// A failed events request still shows the calendar, with an empty list.
						SchoolCalendarDetailsSubPage.this.showCalendar(remoteCalendar, resource == null ? new ArrayList<UserEvent>() : resource.resourcesList, refreshEndRunnable);
					}
				});
			}
		});
	}
	
	private void showCalendar(@Nullable final UserCalendar shownCalendar, @NonNull final List<UserEvent> events, final Runnable refreshEndRunnable) {
		// Sorts the given list in place on the calling thread, before posting to the UI thread;
		// for starts 300, 100 and 200 the rows show 100, 200, 300.
		Collections.sort(events, new Comparator<UserEvent>() {
			
			@Override
			public int compare(UserEvent e1, UserEvent e2) {
				return Long.compare(e1.start, e2.start);
			}
		});
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SchoolCalendarDetailsSubPage page = SchoolCalendarDetailsSubPage.this;
				page.calendar = shownCalendar;
				// Read when the result is shown, not when the refresh began, so a modification
				// that started or ended meanwhile is reflected.
				boolean modifying = page.controller.getScheduleManager().isCalendarModificationOnGoing(page.calendarId);
				page.setHeaderWaitViewVisible(modifying);
				if (shownCalendar != null) {
					// Without a calendar the title keeps the page's string resource.
					page.setTitleComponentText(shownCalendar.name);
				}
				page.subscribeButton.setVisibility(shownCalendar == null ? View.GONE : View.VISIBLE);
				page.subscribeButton.setEnabled(!modifying);
				// For example, a subscribed calendar gets the remove text and a visible settings
				// button; an unsubscribed one gets the add text and no settings button.
				page.subscribeButton.setText(shownCalendar != null && shownCalendar.is_subscribed ? R.string.remove_from_my_schedule : R.string.add_to_my_schedule);
				page.setSettingsButtonVisible(shownCalendar != null && shownCalendar.is_subscribed);
				
				page.eventsAdapter.clear();
				page.eventsAdapter.addAll(events);
				page.emptyTextView.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
				// Run last so the refresh ends only after the list and buttons are updated.
				refreshEndRunnable.run();
			}
		});
	}
	
}
