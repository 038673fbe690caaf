/*
 * Represents a calendar date by year, Calendar-style month and day of month, compares dates by
 * those three numbers, and renders one ListView row listing that date's scheduled events. getView
 * reuses or creates the row, returns the event view holders it used last time to a pool kept in
 * the ListView's tag, and then fills a fresh events layout either from a given list or from an
 * asynchronous schedule query. addEventsListToLayout draws holders from that pool, adds all-day
 * events before timed ones, and fills each holder's text, checkbox and click action, which depends
 * on the event's type.
 */
package com.dravizo.controller.service.schedule;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.systemcalendars.SystemEventInfo;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.challenges.CampusGameDetailsSubPage;
import com.dravizo.view.page.schedule.CalendarEventDisplay.CalendarEventViewHolder;
import com.dravizo.view.page.schedule.subpage.SchoolCourseTimeDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class Day
{

	/**
	 * Kept as the tag of each row view. It remembers which event view holders that row currently
	 * shows, so they can be returned to the shared pool when the row is rebound.
	 */
	private static class DayViewHolder
	{
		final List<CalendarEventViewHolder> eventViews = new ArrayList<>();
		
		public DayViewHolder()
		{
		}
	}
	
	/**
	 * month uses Calendar numbering starting at 0, since it is passed straight to
	 * GregorianCalendar and read back from Calendar.MONTH.
	 */
	public final int year, month, dayOfMonth;
	
	private final GregorianCalendar gregorianCalendar;
	
	public Day(int year, int month, int dayOfMonth)
	{
		this.year = year;
		this.month = month;
		this.dayOfMonth = dayOfMonth;
		// The calendar is set to midnight of the date. The lenient calendar normalizes
		// out-of-range values such as dayOfMonth 32 into the next month, but the public fields
		// keep the raw numbers, and equals and hashCode compare those.
		this.gregorianCalendar = new GregorianCalendar(this.year, this.month, this.dayOfMonth);
	}
	
	public Day(long timeMillis)
	{
		this(Utils.timeMillisToGregorianCalendar(timeMillis));
	}
	
	/**
	 * Only YEAR, MONTH and DAY_OF_MONTH are read, so any time of day in the given calendar, or in
	 * the millis passed to the other constructor, is dropped.
	 */
	public Day(GregorianCalendar gregorianCalendar)
	{
		this(gregorianCalendar.get(Calendar.YEAR), gregorianCalendar.get(Calendar.MONTH), gregorianCalendar.get(Calendar.DAY_OF_MONTH));
	}

	
	/**
	 * 
	 * @param controller
	 * @param mainView
	 * @param dayGregorianCalendar
	 * @param dayViewHolder
	 * @param viewHolderList: List of recyclable event view holders.  
	 * @param eventsLayout: used as basis for the layout of all the user event views.
	 * @param eventInfoList
	 */
	private static void addEventsListToLayout(final OLLController controller, MainView mainView, GregorianCalendar dayGregorianCalendar,
			DayViewHolder dayViewHolder, java.util.List<CalendarEventViewHolder> viewHolderList, LinearLayout eventsLayout, java.util.List<ScheduledEventInfo> eventInfoList)
	{
		// A detached eventsLayout means the row was rebound after this call was scheduled, so
		// nothing is added. An empty list leaves the layout empty.
		if (eventsLayout.getParent() != null && eventInfoList.size() != 0)
		{
			long latestEndInMillis = dayGregorianCalendar.getTimeInMillis();
			
			final long dayStartInMillis = dayGregorianCalendar.getTimeInMillis();
			// Midnight of the following day. Day + 1 relies on the lenient calendar to roll over,
			// so the 31st of a 31-day month gives the 1st of the next month.
			final long dayEndInMillis = (new GregorianCalendar(dayGregorianCalendar.get(Calendar.YEAR), dayGregorianCalendar.get(Calendar.MONTH), dayGregorianCalendar.get(Calendar.DAY_OF_MONTH) + 1)).getTimeInMillis();
			
			List<ScheduledEventInfo> currDayValidSEIList = new ArrayList<>();
			// Walking backwards adds all-day events in the reverse of their list order, and they
			// are all added before any timed event.
			for (int i = eventInfoList.size() - 1; i >= 0; i--)
			{
				ScheduledEventInfo seiCurr = eventInfoList.get(i);
				if (isSEIAllDay(seiCurr, dayStartInMillis, dayEndInMillis))
				{
					currDayValidSEIList.add(seiCurr);
				}
			}
			
			//Adding all day events
			for (ScheduledEventInfo seiCurr : currDayValidSEIList)
			{
				// Each event takes a pooled holder or a new one, and the holder is recorded in
				// this row's DayViewHolder so the next bind can return it to the pool.
				CalendarEventViewHolder calendarEventViewHolder = getOrCreateRecyclableEventViewHolder(controller, dayViewHolder, viewHolderList);
				setEventViewHolderRootViewListener(mainView, calendarEventViewHolder.rootView, seiCurr);				
				
				setEventViewHolderContentFromEventInfo(controller, calendarEventViewHolder, dayStartInMillis, dayEndInMillis, seiCurr);
				
				eventsLayout.addView(calendarEventViewHolder.rootView);
			}
			
			//Adding regular events
			for (int i = 0; i < eventInfoList.size(); i++)
			{
				ScheduledEventInfo seiCurr = eventInfoList.get(i);
				if (!isSEIAllDay(seiCurr, dayStartInMillis, dayEndInMillis))
				{
					if (seiCurr.eventEndTimeMillis > latestEndInMillis)
					{
						latestEndInMillis = seiCurr.eventEndTimeMillis;
					}
					
					CalendarEventViewHolder calendarEventViewHolder = getOrCreateRecyclableEventViewHolder(controller, dayViewHolder, viewHolderList);
					setEventViewHolderRootViewListener(mainView, calendarEventViewHolder.rootView, seiCurr);
					
					setEventViewHolderContentFromEventInfo(controller, calendarEventViewHolder, dayStartInMillis, dayEndInMillis, seiCurr);
					
					eventsLayout.addView(calendarEventViewHolder.rootView);
				}
			}
			
			// Resets the height to WRAP_CONTENT after the children are added, so the layout sizes
			// to the rows it now holds.
			eventsLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}
	
	
	public static String getDayTitle(Day day)
	{
		return Utils.getDateStringWithoutYearFromTimeMillis(day.getGregorianCalendar().getTime().getTime());
	}
	
	/**
	 * Takes holders from the front of the pool and creates one only when the pool is empty. Either
	 * way the holder is registered with the day before it is returned.
	 */
	private static CalendarEventViewHolder getOrCreateRecyclableEventViewHolder(OLLController controller, DayViewHolder dayViewHolder, List<CalendarEventViewHolder> recyclableEventViews)
	{
		CalendarEventViewHolder calendarEventViewHolder;
		if (recyclableEventViews.isEmpty() == true)
		{
			calendarEventViewHolder = CalendarEventViewHolder.getViewHolder(controller.getMainView(), null, null);
		}
		else
		{
			calendarEventViewHolder = recyclableEventViews.remove(0);
		}
		
		//add view holder to the day view holder (so views can be recycled later)
		dayViewHolder.eventViews.add(calendarEventViewHolder);
		
		return calendarEventViewHolder;
	}
	
	/**
	 * 
	 * @param _controller: Controller of the application
	 * @param _connectedView
	 * @param listView
	 * @param day: the day to get the events of
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public static View getView(OLLController _controller, MainView _connectedView, ListView listView, Day day, View convertView, ViewGroup parent)
	{
		return getView(_controller, _connectedView, listView, day, convertView, parent, null);
	}
	
	/**
	 * 
	 * @param _controller: Controller of the application
	 * @param _connectedView
	 * @param listView
	 * @param day: the day to get the events of
	 * @param convertView
	 * @param parent
	 * @param _scheduledEventInfoList: List of scheduledEventInfo to be directly loaded into the view
	 * @return
	 */
	public static View getView(OLLController _controller, MainView _connectedView, ListView listView, Day day, View convertView, ViewGroup parent, java.util.List<ScheduledEventInfo> _scheduledEventInfoList)
	{
		final GregorianCalendar _dayGregorianCalendar = day.getGregorianCalendar();
		final LinearLayout dayView;
		
		if (convertView == null)
		{
			dayView = new LinearLayout(parent.getContext());
			dayView.setOrientation(LinearLayout.VERTICAL);
			dayView.setTag(new DayViewHolder());
		}
		else
		{
			dayView = (LinearLayout) convertView;
		}
		
		// Rows made here and rows passed back in as convertView both carry a DayViewHolder tag, so
		// the cast assumes convertView came from this method.
		final DayViewHolder dayViewHolder = (DayViewHolder)dayView.getTag();
		
		
		// The row holds only its events layout at index 0. Emptying that layout detaches the
		// recycled event views so they can be added to another parent. Removing the layout makes
		// its getParent() null, so callbacks still pending from a previous bind see it as detached
		// and skip.
		if (dayView.getChildCount() > 0)
		{
			((ViewGroup)dayView.getChildAt(0)).removeAllViews();
			dayView.removeViewAt(0);
		}
		
		// One pool is shared by every row of the ListView and stored in its tag, created on the
		// first bind.
		List<CalendarEventViewHolder> recyclableEventViews = (List<CalendarEventViewHolder>)listView.getTag();
		if (recyclableEventViews == null)
		{
			recyclableEventViews = new ArrayList<CalendarEventViewHolder>();
			listView.setTag(recyclableEventViews);
		}
		
		// Returns the holders this row showed last time to the pool before the new events take
		// holders again.
		if (dayViewHolder.eventViews.isEmpty() == false)
		{
			recyclableEventViews.addAll(dayViewHolder.eventViews);
			dayViewHolder.eventViews.clear();
		}
		
		// A new layout for each bind, so a pending callback can tell by its parent whether its own
		// layout is still shown.
		final LinearLayout eventsLayout = new LinearLayout(parent.getContext());
		eventsLayout.setOrientation(LinearLayout.VERTICAL);
		dayView.addView(eventsLayout);
		eventsLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		//If the event info list is provided, add the events immediately.
		if (_scheduledEventInfoList == null)
		{
			final java.util.List<CalendarEventViewHolder> eventViewHolders = recyclableEventViews;
			
			//If returning with result, check the view is still attached to UI,
			//if it is, render the eventInfo passed into the page
			//Otherwise, don't do anything since it won't be displayed anymore
			_controller.getScheduleManager().getUserEvents(
					day,
					dayView, 
					new CallbackNN<List<ScheduledEventInfo>>()
					{
						@Override
						public void result(@NonNull final List<ScheduledEventInfo> _eventsResultList)
						{
							// Checked once on the callback's thread to skip stale results, and
							// again inside addEventsListToLayout on the UI thread, where views may
							// be changed.
							if (eventsLayout.getParent() != null)
							{
								_controller.getMainActivity().runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										addEventsListToLayout(_controller, _connectedView, _dayGregorianCalendar, dayViewHolder, eventViewHolders, eventsLayout, _eventsResultList);
									}
								});
							}
						}
				
				});
		}
		else
		{
			addEventsListToLayout(_controller, _connectedView, _dayGregorianCalendar, dayViewHolder,
					recyclableEventViews, eventsLayout, _scheduledEventInfoList);
		}
		
		return dayView;
	}
	
	/**
	 * Flagged all-day events always count. Otherwise an event counts only if it covers the whole
	 * day: starting at or before midnight and ending at or after the next midnight, such as 23:00
	 * the day before until 01:00 the day after.
	 */
	private static boolean isSEIAllDay(ScheduledEventInfo _sei, long dayStartInMillis, long dayEndInMillis)
	{
		return _sei.isAllDay == true ? true : _sei.eventStartTimeMillis <= dayStartInMillis && _sei.eventEndTimeMillis >= dayEndInMillis;
	}
	
	/**
	 * Holders are recycled, so every branch sets visibility and text explicitly. Otherwise a
	 * holder would keep content from the event it showed before.
	 */
	private static void setEventViewHolderContentFromEventInfo(@NonNull final OLLController _controller,
			@NonNull final CalendarEventViewHolder _calendarEventViewHolder,
			long dayStartInMillis, long dayEndInMillis, @NonNull final ScheduledEventInfo _eventInfo)
	{
		final boolean isTodo = _eventInfo.isTodo();
		
		_calendarEventViewHolder.colorBandView.setBackgroundColor(_eventInfo.color);
		
		if (isTodo)
		{
			_calendarEventViewHolder.checkboxContainer.setVisibility(View.VISIBLE);
			// The listener is cleared before setChecked, because setChecked fires the listener.
			// Otherwise restoring the state would call applyTodoCompleted for the previously bound
			// event.
			_calendarEventViewHolder.checkbox.setOnCheckedChangeListener(null);
			// The box is checked only when extraStatus equals 1.
			boolean isChecked = Utils.isObjectsEqual(_eventInfo.extraStatus, 1);
			_calendarEventViewHolder.checkbox.setChecked(isChecked);
			_calendarEventViewHolder.checkbox.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.TODO_LIST_ELEMENT_CHECK) {
				
				@Override
				protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback listener)
				{
					_controller.getScheduleManager().applyTodoCompleted((int)_eventInfo.eventId, isChecked);
					listener.onUIActionCompleted();
				}
			});
		}
		else
		{
			_calendarEventViewHolder.checkboxContainer.setVisibility(View.GONE);
		}
		
		_calendarEventViewHolder.titleTextView.setText(_eventInfo.eventName);
		
		if (isTodo)
		{
			_calendarEventViewHolder.timeTextView.setText(_eventInfo.getEventStartTimeString());
		}
		else if(_eventInfo.isAllDay)
		{ 
			_calendarEventViewHolder.timeTextView.setText(R.string.all_day);
		}
		else if (_eventInfo.eventStartTimeMillis <= dayStartInMillis
				&& _eventInfo.eventEndTimeMillis >= dayEndInMillis)
		{
			_calendarEventViewHolder.timeTextView.setText(R.string.all_day);
		}
		else if (_eventInfo.eventStartTimeMillis < dayStartInMillis)
		{
			final String dateString = _controller.getMainActivity().getString(R.string.until) + ' ' + _eventInfo.getEventEndTimeString();
			_calendarEventViewHolder.timeTextView.setText(dateString);
		}
		else if (_eventInfo.eventEndTimeMillis > dayEndInMillis)
		{
			final String dateString = _controller.getMainActivity().getString(R.string.from) + ' ' + _eventInfo.getEventStartTimeString();
			_calendarEventViewHolder.timeTextView.setText(dateString);
		}
		else
		{
			final String dateString = _eventInfo.getEventStartTimeString() + " - " + _eventInfo.getEventEndTimeString();
			_calendarEventViewHolder.timeTextView.setText(dateString);
		}
		
		if (isTodo)
		{
			_calendarEventViewHolder.infoTextContainer.setVisibility(View.GONE);
		}
		// School course event
		else if (_eventInfo.eventInfoType == 0)
		{
			if (_eventInfo.associatedSchoolCourseInfo != null && _eventInfo.associatedSchoolCourseInfo.course != null)
			{
				if (Utils.isStringNullOrEmpty(_eventInfo.associatedSchoolCourseInfo.course.course_name) == false)
				{
					_calendarEventViewHolder.infoTextContainer.setVisibility(View.VISIBLE);
					_calendarEventViewHolder.infoTextTextView.setText(_eventInfo.associatedSchoolCourseInfo.course.course_name);	
				}
				else
				{
					_calendarEventViewHolder.infoTextContainer.setVisibility(View.GONE);
				}
			}
			else
			{
				_calendarEventViewHolder.infoTextContainer.setVisibility(View.GONE);
			}
		}
		else
		{
			if (_eventInfo.associatedUserCalendar != null)
			{
				_calendarEventViewHolder.infoTextContainer.setVisibility(View.VISIBLE);
				_calendarEventViewHolder.infoTextTextView.setText(_eventInfo.associatedUserCalendar.name);
			}
			else if (_eventInfo.associatedSchoolCourseInfo != null)
			{
				if (_eventInfo.associatedSchoolCourseInfo.course != null)
				{
					if (Utils.isStringNullOrEmpty(_eventInfo.associatedSchoolCourseInfo.course.course_code) == false)
					{
						_calendarEventViewHolder.infoTextContainer.setVisibility(View.VISIBLE);
						_calendarEventViewHolder.infoTextTextView.setText(_eventInfo.associatedSchoolCourseInfo.course.course_code);	
					}
					else
					{
						_calendarEventViewHolder.infoTextContainer.setVisibility(View.GONE);
					}
				}
				else
				{
					_calendarEventViewHolder.infoTextContainer.setVisibility(View.GONE);
				}
			}
			else
			{
				_calendarEventViewHolder.infoTextContainer.setVisibility(View.GONE);
			}	
		}
		
		if (Utils.isStringNullOrEmpty(_eventInfo.locationText))
		{
			_calendarEventViewHolder.locationContainer.setVisibility(View.GONE);
		}
		else
		{
			_calendarEventViewHolder.locationContainer.setVisibility(View.VISIBLE);
			_calendarEventViewHolder.locationTextView.setText(_eventInfo.locationText);
		}
		
		//Directions button is always hidden
		_calendarEventViewHolder.directionsButton.setVisibility(View.GONE);
	}
	
	/**
	 * Sets the click listener of the event row, or clears it if the event has no click action
	 * @param mainView
	 * @param rootView
	 * @param _sei
	 */
	private static void setEventViewHolderRootViewListener(MainView mainView, View rootView, ScheduledEventInfo _sei)
	{
		setEventViewHolderRootViewListener(mainView, rootView, _sei, null);
	}
	
	/**
	 * Sets the click listener of the event row, or clears it if the event has no click action
	 * @param mainView
	 * @param rootView
	 * @param _sei
	 * @param tagId
	 */
	private static void setEventViewHolderRootViewListener(MainView mainView, View rootView, final ScheduledEventInfo _sei, Long tagId)
	{
		// No click action means the listener is cleared and the background made transparent, so a
		// recycled row does not keep the previous event's click behaviour or highlight.
		Runnable onclickRunnable = createScheduledEventInfoClickListener(mainView, _sei, tagId);
		if (onclickRunnable == null)
		{
			rootView.setOnClickListener(null);
			rootView.setBackgroundColor(Color.TRANSPARENT);
			return;
		}
		
		final Runnable onclickRunnableFinal = onclickRunnable;
		rootView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
			
			@Override
			public void onClickImpl(View clickedView, OLLAUIActionListenerCallback listener)
			{
				onclickRunnableFinal.run();
				// The clicked event's id is passed back to the action listener callback.
				listener.onUIActionCompleted(_sei == null ? null : (int)_sei.eventId);
			}
		});
		
		OLLRFBGDrawable.createSquareLightBgNoBorder(rootView);
	}
	
	/**
	 * eventType 20 is checked first and takes precedence over eventInfoType. Info types 0, 1 and 2
	 * then open a course page, a user event page or the system calendar. Any other value, or a
	 * null event, returns null. extraId is not read.
	 */
	public static Runnable createScheduledEventInfoClickListener(final MainView _mainView, final ScheduledEventInfo _sei, Long extraId)
	{
		Runnable ret = null;
		if (_sei != null)
		{		
			// Campus game event
			if (_sei.eventType == 20)
			{
				ret = new Runnable()
				{
					@Override
					public void run()
					{
						_mainView.getPagesContainer().openPage(new CampusGameDetailsSubPage(_mainView, _sei.eventExtraId));
					}
				};
			}
			// School course event
			else if (_sei.eventInfoType == 0)
			{
				ret = new Runnable() {
					
					@Override
					public void run()
					{
						_mainView.getPagesContainer().openPage(new SchoolCourseTimeDisplaySubPage(_mainView, _sei));
					}
				};
			}
			// User event
			else if (_sei.eventInfoType == 1)
			{
				ret = new Runnable() {
					
					@Override
					public void run()
					{	
						_mainView.getPagesContainer().openPage(new UserEventDisplaySubPage(_mainView, (int)_sei.eventId));
					}
				};
			}
			// System calendar event
			else if (_sei.eventInfoType == 2)
			{
				ret = new Runnable() {
					
					@Override
					public void run()
					{
						// Catches any Throwable, such as ActivityNotFoundException when no app
						// handles the view intent, and only prints it.
						try
						{
							Uri eventsUri = SystemEventInfo.getCalendarEventsContentUri();
							// Builds the system calendar event URI by appending eventId to the
							// events content URI.
							Uri calendarEventUri = ContentUris.withAppendedId(eventsUri, _sei.eventId);
							Intent intent = new Intent(Intent.ACTION_VIEW).setData(calendarEventUri);
							_mainView.getController().getMainActivity().startActivity(intent);
						}
						catch (Throwable t)
						{
							t.printStackTrace();
						}
					}
				};
			}
		}
		
		return ret;
	}

	@Override
	public boolean equals(Object o)
	{
		boolean ret = false;
		if (o != null && o instanceof Day)
		{
			Day oDay = (Day)o;
			// Dates are equal when the three raw fields match. The calendar is not compared.
			ret = this.year == oDay.year && this.month == oDay.month && this.dayOfMonth == oDay.dayOfMonth;
		}
		
		return ret;
	}
	
	@Override
	public int hashCode()
	{
		// Combines the same three fields that equals compares, so equal days always hash the same.
		return (this.year * 31 + this.month) * 31 + this.dayOfMonth;
	}
	
	/**
	 * Returns the stored instance itself. Changing it would change what getDayTitle and getView
	 * use for this Day, but not its year, month and dayOfMonth fields.
	 */
	public GregorianCalendar getGregorianCalendar()
	{
		return this.gregorianCalendar;
	}
}
