/*
 * Builds the schedule root page: a collapsible weeks grid on top and, below it, either a vertical
 * list of days or a horizontal week timetable, all kept in step around one selected day. Taps and
 * scrolls in any of the three views lead to selectDay. It updates the month title, redraws the
 * week cells and scrolls the other views, skipping the view that caused the change. The weeks grid
 * height follows a three-value expand state, which changes through setMonthViewExpandState and is
 * applied by updateLayout. Schedule and model listeners refresh the adapters or the integration
 * banner on the UI thread, and initComponents must run first because it creates the views and
 * adapters they all use.
 */
package com.dravizo.view.page.schedule;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.BiDirectionScrollView;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewAdapter;
import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewContainer;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.controller.service.schedule.Week;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.controller.service.schedule.listener.OLLScheduleListener;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationInfo;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.integration.IntegrationConfigPage;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.specialevents.UpcomingTodosSubPage;
import com.dravizo.view.uicomponents.timetable.TimetableResources;
import com.dravizo.view.uicomponents.timetable.weekview.WeekView;
import com.dravizo.view.uicomponents.timetable.weekview.WeekViewAdapter;
import com.dravizo.view.uicomponents.timetable.weekview.WeekViewListener;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;

public final class SchedulePage extends AbstractRootPage
{
	/**
	 * Page params factory, used to define how this page should be loaded
	 * from other pages.
	 */
	public static final PageFactory.AbstractPageParams.AbstractPageBuilder<SchedulePage> BUILDER = new PageFactory.AbstractPageParams.AbstractPageBuilder<SchedulePage>()
	{

		// The params are ignored; the page needs only the main view.
		@Override
		public SchedulePage buildPage(MainView mainView, PageFactory.AbstractPageParams<SchedulePage> params)
		{
			// create the new page
			return new SchedulePage(mainView);
		}
		
		@Override
		public PageFactory.AbstractPageParams<SchedulePage> buildPageParams(JSONObject params)
		{
			// Returning null means the page takes no parameters; buildPage never reads the params
			// object, so a null one is accepted.
			return null; // no params
		}
	};
	
	
	
	
	/**
	 * Holds a 0/0/0 day until the selectDay posted at the end of initComponents replaces it with
	 * today; the month title, the week cells and the add layer all read this field.
	 */
	private Day currentlySelectedDay = new Day(0, 0, 0);
	
	/**
	 * Folded hides the months header and gives the weeks list zero height; semi-expanded and fully
	 * expanded show the header with the not-expanded and expanded dimension heights, as applied in
	 * updateLayout.
	 */
	private static final int EXPAND_STATE_FOLDED = 0;
	private static final int EXPAND_STATE_SEMI_EXPANDED = 1;
	private static final int EXPAND_STATE_FULLY_EXPANDED = 2;
	/**
	 * The month title click only toggles between folded and fully expanded. Semi-expanded is
	 * reached only by dragging the days list or week view while fully expanded, and dragging the
	 * weeks list brings it back to fully expanded.
	 */
	private int monthViewExpandState = EXPAND_STATE_FOLDED;
	
	private View integrationBannerContainer;
	private ViewWithFlatScaledBackground integrationBannerIcon;
	private TextView integrationBannerTitle;
	
	private SchedulePageLayerAdd layerAdd;
	private SchedulePageDrawer schedulePageDrawer;
	private TextView monthTextView;
	private View monthsHeaderView;
	private OLLAListView weeksListView;
	private OLLArrayAdapter<Week> weeksListAdapter;
	private SlidingTitleListViewContainer daysListViewContainer;
	private OLLArrayAdapter<Day> daysListAdapter;
	private WeekView horizontalWeekView;
	
	/**
	 * The view the user last started a touch scroll on. The onScroll handlers check it so that
	 * only a user drag, not a scroll caused by selectDay, changes the expand state.
	 */
	private View lastScrollingListView = null;
	/**
	 * True while the weeks list is moving; it is passed to Week.getView, so each flip of this flag
	 * needs a redraw of the week cells.
	 */
	private boolean weekListViewIsScrolling = false;
	
	/**
	 * Baseline day and minute position of the week view. When the view settles, the difference
	 * from these is recorded as scroll analytics, and selectDay resets them after its own jumps so
	 * those are not counted.
	 */
	private int currentDayIndex;
	private int currentMinuteIndex;
	
	public SchedulePage(MainView mainView)
	{
		super(mainView);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext()
	{
		// An open add layer takes priority; otherwise the drawer's display mode picks between the
		// week view and list view contexts.
		return layerAdd.isOpen() ? OLLAAppContext.ADD_USER_EVENT : schedulePageDrawer.isHorizontalDisplay() ? 
			OLLAAppContext.TIMETABLE_WEEK_VIEW : OLLAAppContext.TIMETABLE_LIST_VIEW;
	}
	
	@Override
	public int getLayoutID()
	{
		return R.layout.page_schedule;
	}

	@Override
	public AbstractPage.MultiPaneMode getMultiPaneMode()
	{
		return AbstractPage.MultiPaneMode.ON_SUBPAGE_OPEN;
	}
	
	/**
	 * Every schedule change, whatever its argument, ends in one full adapter refresh; only a cache
	 * invalidation also empties the week view cache first.
	 */
	private OLLScheduleListener createScheduleListener(){
		return new OLLScheduleAdapter(){
			@Override
			public void scheduleDBCacheInvalidated()
			{
				horizontalWeekView.clearCache(); // clear to force refresh of all data
				refreshAllDataSet();
			}
			
			@Override
			public void schoolCoursesChanged(){
				refreshAllDataSet();
			}
			
			@Override
			public void userCalendarAdded(UserCalendar calendar) {
				refreshAllDataSet();
			}

			@Override
			public void userCalendarChanged(@NonNull UserCalendar calendar) {
				refreshAllDataSet();
			}

			@Override
			public void userCalendarRemoved(int userCalendarID) {
				refreshAllDataSet();
			}

			@Override
			public void userEventChanged(UserEvent userEvent) {
				refreshAllDataSet();
			}

			@Override
			public void userEventRemoved(int userEventID) {
				refreshAllDataSet();
			}
		};
	}
	/**
	 * Adapters must be notified on the UI thread, so both notify calls are posted there; the
	 * adapters read straight from the schedule manager, so notifying is enough to show new data.
	 */
	private void refreshAllDataSet(){
		controller.getMainActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				daysListAdapter.notifyDataSetChanged();	
				weeksListAdapter.notifyDataSetChanged();	
			}
		});
	}
	
	/**
	 * scrollingView is the view whose own scroll produced this day, or null for taps and the today
	 * button; that view is not scrolled, so the user's drag is not fought.
	 */
	private void selectDay(Day day, Object scrollingView)
	{
		this.currentlySelectedDay = day;
		
		// Update date text view
		updateMonthTextView();
		
		// Force refresh of all day cells
		weeksListAdapter.notifyDataSetChanged();
		
		
		// Scroll month list view
		int weekIndex = controller.getScheduleManager().getWeekIndex(day);
		// If the target week is at or above the first visible row, it becomes the first row. If it
		// is below the last row, it is placed near the bottom: first 10, last 15, week 20 gives 20
		// - max(4, 1) = 16 as the new first row.
		int first = weeksListView.getFirstVisiblePosition();
		int last = weeksListView.getLastVisiblePosition();
		
		if (first >= weekIndex){
			weeksListView.setSelection(weekIndex);
		}
		else if (last < weekIndex){
			int position = weekIndex - Math.max((last - first) - 1, 1);
			weeksListView.setSelection(position);
		}
		// Patch dirt fix to make month show
		else if (last == weekIndex && (last - first) % 2 == 0){
			weeksListView.setSelection(weekIndex + 1 - (last - first));
		}
		
		// Scroll day list view
		int dayIndex = controller.getScheduleManager().getDayIndex(day);
		// After a programmatic jump, the week view's own day and minute indexes are read back as
		// the analytics baseline, so this jump is not recorded as a user scroll.
		if (scrollingView != horizontalWeekView){
			horizontalWeekView.scrollToDayIndex(dayIndex);
			currentDayIndex = horizontalWeekView.getCurrentDayIndex();
			currentMinuteIndex = horizontalWeekView.getCurrentMinuteIndex();
		}
		// The list moves only when it was not the source and is not already at the day. The fling
		// is stopped first so leftover momentum does not carry the list past the new position.
		if (scrollingView != daysListViewContainer && daysListViewContainer.getListView().getFirstVisiblePosition() != dayIndex){
			AndroidUtils.stopFlingOnListView(daysListViewContainer.getListView());
			daysListViewContainer.getListView().setSelection(dayIndex);
		}
	}
	
	/**
	 * Equal states are ignored, so the onScroll handlers that call this on every scroll frame
	 * cause a relayout only on a real change.
	 */
	private void setMonthViewExpandState(int expandState){
		if (monthViewExpandState != expandState){
			monthViewExpandState = expandState;
			updateLayout();
		}
	}
	
	/**
	 * Posted to the UI thread because it touches views and is also called from the model listener.
	 */
	private void updateIntegrationBanner(){
		controller.getMainActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				updateIntegrationBannerRun();
			}
		});		
	}
	private void updateIntegrationBannerRun(){
		final AcademicAccountInfo eventsAcademicAccountInfo = this.controller.getAcademicAccountManager().getEventsAcademicAccountInfo();
		
		final IntegrationInfo integrationInfo = eventsAcademicAccountInfo.getIntegrationInfo();
		AcademicAccount account = eventsAcademicAccountInfo.getAcademicAccount();
		
		
		
		// The banner shows only when integration info exists and either the account status is not
		// 4, or an account is present whose auto_auth_status is zero or below; a status other than
		// 4 shows it even with no account.
		if (integrationInfo != null &&
				(eventsAcademicAccountInfo.getAccountStatus() != 4 ||
				(account != null &&	account.auto_auth_status <= 0))
			){
			
			integrationBannerContainer.setVisibility(View.VISIBLE);
			
			integrationBannerIcon.setPaintColor(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()));
			integrationBannerIcon.setPaintPressedColor(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()));
			integrationBannerTitle.setText(this.controller.getMainActivity().getString(R.string.connect_x, integrationInfo.integration_short_name));	
			
			OLLRFBGDrawable.createSquareLightBgBorder(integrationBannerContainer);
			
			// The click listener is replaced on each update and captures the info objects read
			// just above, so a click opens the config page for the account as of the last banner
			// refresh.
			integrationBannerContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.TIMETABLE_INTEGRATION_BANNER){
				@Override
				public void onClickImpl(View v, final OLLAUIActionListenerCallback callback)
				{
					mainView.openPage(new IntegrationConfigPage(mainView, eventsAcademicAccountInfo, integrationInfo));
					callback.onUIActionCompleted();
				}
			});
		}
		else{
			integrationBannerContainer.setVisibility(View.GONE);	
		}
	}
	
	@Override
	public void initComponents(View view)
	{
		// Created first because updateLayout and getAnalyticsCurrentContext both read its display
		// mode.
		this.schedulePageDrawer = new SchedulePageDrawer(this.mainView, this, view);
		
		// init integration banner
		this.integrationBannerContainer = view.findViewById(R.id.schedule_page_integration_banner);
		this.integrationBannerIcon = (ViewWithFlatScaledBackground) view.findViewById(R.id.schedule_page_integration_banner_icon);
		this.integrationBannerTitle = (TextView) view.findViewById(R.id.schedule_page_integration_banner_title);
		
		// The override reads the field live, so the add layer always gets the current selection
		// rather than the day at creation time.
		this.layerAdd = new SchedulePageLayerAdd(controller, mainView, view){
			@Override
			protected Day getCurrentlySelectedDay() {
				return currentlySelectedDay;
			}
		};
		
		
		
		
		
		// Setup top panel
		view.findViewById(R.id.schedule_page_month_textview_container).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SHOW_HIDE_MONTH_BUTTON){			
			@Override
			public void onClickImpl(View v, final OLLAUIActionListenerCallback callback)
			{
				// The fling is stopped and the scroll flags are cleared before toggling, so
				// leftover scroll callbacks are not taken as a user drag that would change the
				// state just chosen.
				AndroidUtils.stopFlingOnListView(weeksListView);
				weekListViewIsScrolling = false;
				lastScrollingListView = null;
				
				if (monthViewExpandState == EXPAND_STATE_FOLDED){
					setMonthViewExpandState(EXPAND_STATE_FULLY_EXPANDED);
				}
				else{
					setMonthViewExpandState(EXPAND_STATE_FOLDED);
				}
				callback.onUIActionCompleted();
			}
		});
		
		monthTextView = (TextView) view.findViewById(R.id.schedule_page_month_textview);
		
		monthsHeaderView = view.findViewById(R.id.schedule_page_months_header);
		
		view.findViewById(R.id.schedule_page_today_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.JUMP_TO_TODAY_BUTTON){
			@Override
			public void onClickImpl(View v, final OLLAUIActionListenerCallback callback)
			{
				AndroidUtils.stopFlingOnListView(weeksListView);
				weekListViewIsScrolling = false;
				// The selection runs on a later pass of the UI loop, after this click handling
				// ends, and the action is reported complete only once the selection is done.
				SchedulePage.this.view.post(new Runnable(){
					@Override
					public void run() {
						selectDay(controller.getScheduleManager().getTodaysDay(), null);
						callback.onUIActionCompleted();
					}
				});
			}
		});
		
		((TextView)view.findViewById(R.id.schedule_page_today_button_text)).setText(Integer.toString(controller.getScheduleManager().getTodaysDay().dayOfMonth));
		view.findViewById(R.id.schedule_page_todos_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.TODOS_HEADER_BUTTON){
			@Override
			public void onClickImpl(View v, final OLLAUIActionListenerCallback callback)
			{
				openPage(new UpcomingTodosSubPage(mainView));
				callback.onUIActionCompleted();
			}
		});
		
		// setup weeks list view
		weeksListView = (OLLAListView) view.findViewById(R.id.schedule_page_weeks_listview);
		
		// bring the button view and list separator view in front of the listview (this is a pretty dirt fix)
		view.findViewById(R.id.schedule_page_top_container).bringToFront();
		view.findViewById(R.id.schedule_page_lists_separator).bringToFront();
		
		// Count and items come from the schedule manager on every call, with no local copy, so
		// notifyDataSetChanged alone refreshes the grid.
		weeksListAdapter = new OLLArrayAdapter<Week>(controller.getMainActivity(), android.R.layout.simple_list_item_1){
			@Override
			public int getCount()
			{
				return controller.getScheduleManager().getWeekCount();
			}
			
			@Override
			public Week getItem(int position)
			{
				return controller.getScheduleManager().getWeek(position);
			}
			
			@Override
			public @NonNull View ollGetView(int position, View convertView, ViewGroup parent)
			{
				// Each week cell gets the selected day and the scrolling flag. A tapped day is
				// selected with a null source, so both the weeks list and the lower view scroll to
				// it.
				return Week.getView(controller, getItem(position), convertView, parent, currentlySelectedDay, weekListViewIsScrolling, new Week.OnDayClickListener(){
					@Override
					public void dayClicked(GregorianCalendar date)
					{
						selectDay(new Day(date), null);
					}
				});
			}
		};
		weeksListView.setAdapter(weeksListAdapter);
		
		
		// setup days list view with the sliding list view
		this.daysListViewContainer = (SlidingTitleListViewContainer) view.findViewById(R.id.schedule_page_days_listview_container);
		this.daysListViewContainer.getListView().setVerticalScrollBarEnabled(false);
		// Every row has a title (hasTitleView is always true) showing Day.getDayTitle, and items
		// again come from the schedule manager on each call.
		this.daysListAdapter = new SlidingTitleListViewAdapter<Day>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1)
		{
			@Override
			public int getCount()
			{
				return controller.getScheduleManager().getDayCount();
			}

			@Override
			public Day getItem(int position)
			{
				return controller.getScheduleManager().getDay(position);
			}
			
			@Override
			protected View getViewWithoutTitle(int position, View convertView, ViewGroup parent)
			{
				return Day.getView(controller, mainView, daysListViewContainer.getListView(), getItem(position), convertView, parent);
			}

			@Override
			protected View getTitleView(int position, View convertView, ViewGroup parent)
			{
				String dayTitle = Day.getDayTitle(getItem(position));
				
				DefaultTitleViewHolder holder = getDefaultTitleViewHolder(controller.getMainActivity(), convertView, parent, dayTitle);
				
				AndroidUtils.createDummyInterceptingClickListener(holder.rootView);
				
				return holder.rootView;
			}

			@Override
			public boolean ollIsEnabled(int position)
			{
				return true;
			}

			@Override
			protected boolean hasTitleView(int position)
			{
				return true;
			}
		};
		this.daysListViewContainer.getListView().setAdapter(this.daysListAdapter);
		
		// Registered only after both adapters exist, because refreshAllDataSet notifies both of
		// them.
		addScheduleListener(createScheduleListener());
		
		
		// Setup scroll listeners
		weeksListView.addOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Acts only when the user last dragged the weeks list and the grid is not folded,
				// so a semi-expanded grid grows to fully expanded while the user scrolls it.
				if (lastScrollingListView == weeksListView && monthViewExpandState != EXPAND_STATE_FOLDED){
					setMonthViewExpandState(EXPAND_STATE_FULLY_EXPANDED);
				}
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// if schedule starts or stops scrolling, we need to refresh the weeks view elements to fit between
				// the currently selected day, and the ordinary layout
				if(weekListViewIsScrolling && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					weekListViewIsScrolling = false;
					weeksListAdapter.notifyDataSetChanged();
				}
				else if(!weekListViewIsScrolling && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					weekListViewIsScrolling = true;
					weeksListAdapter.notifyDataSetChanged();
				}
				
				// when we touch and scroll, stop inertia of the list
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
					AndroidUtils.stopFlingOnListView(daysListViewContainer.getListView());
					horizontalWeekView.breakCurrentScrollGestureUntilNextPress();
					lastScrollingListView = weeksListView;
				}
			}
		});
		
		daysListViewContainer.getListView().addOnScrollListener(new AbsListView.OnScrollListener(){
			
			// Starts at -1 so the first onScroll always selects a day; after that, selection
			// happens only when the top row changes, not on every pixel.
			private int lastFirstVisibleItem = -1;
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Dragging the days list while the grid is fully expanded shrinks it to
				// semi-expanded, leaving more room for the days.
				if (lastScrollingListView == daysListViewContainer.getListView() && monthViewExpandState == EXPAND_STATE_FULLY_EXPANDED){
					setMonthViewExpandState(EXPAND_STATE_SEMI_EXPANDED);
				}
				
				if (lastFirstVisibleItem != firstVisibleItem){
					lastFirstVisibleItem = firstVisibleItem;
					
					Day day = controller.getScheduleManager().getDay(firstVisibleItem);
					// The container is passed as the source, so selectDay leaves this list alone;
					// a setSelection from selectDay that lands here again therefore does not loop.
					selectDay(day, daysListViewContainer);
				}
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// when we touch and scroll, stop inertia of the list
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
					// A finger drag on the days list halts the weeks list and records this list as
					// the source for the expand-state checks.
					AndroidUtils.stopFlingOnListView(weeksListView);
					weekListViewIsScrolling = false;
					lastScrollingListView = daysListViewContainer.getListView();	
				}
			}
		});
		
		// Setup horizontal week view
		horizontalWeekView = (WeekView) view.findViewById(R.id.schedule_page_horizontal_weekview);
		
		horizontalWeekView.setAdapter(new WeekViewAdapter(){

			

			// Events are added to the returned list only when the callback runs on the main
			// thread. From any other thread, the adapter calls notifyDataSetChanged instead, so
			// the week view asks again. The list holds whatever was added by the time
			// getUserEvents returns.
			private List<ScheduledEventInfo> getEventsForDay(Day day){
			    List<ScheduledEventInfo> result = new ArrayList<>();
			    
				controller.getScheduleManager().getUserEvents(day, horizontalWeekView, new CallbackNN<List<ScheduledEventInfo>>(){
					@Override
					public void result(@NonNull List<ScheduledEventInfo> events){
						if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
							result.addAll(events);
						}
						else{
							notifyDataSetChanged();
						}
					}
				});
				
				return result;
	    	}
			
			
			// a and b are the start of the day and of the next day in epoch millis. A null event
			// is never all-day, and a flagged event always is. Bounds are inclusive, so a type 1
			// event from exactly midnight to the next midnight counts.
			private boolean isAllDayEvent(long a, long b,ScheduledEventInfo event){
			    if(event == null){
			       return false;
                }
				if(event.isAllDay){
					return true;
				}
				// type 1 events covering the whole day are shown as all-day events
				if(event.eventInfoType == 1 && event.eventStartTimeMillis <= a && event.eventEndTimeMillis >= b){
					return true;
				}
				return false;
	    	}
			// Builds the bounds from the day and the same day plus one; a day of month past the
			// month's end is passed to Day as is.
			private boolean isAllDayEvent(Day day,ScheduledEventInfo event){
			    long startTime = day.getGregorianCalendar().getTimeInMillis();
			    Day tmpDay = new Day(day.year, day.month, day.dayOfMonth + 1);
				long endDay = tmpDay.getGregorianCalendar().getTimeInMillis();
				return isAllDayEvent(startTime, endDay, event);
	    	}

            @Override
            public double getCurrentHourOfDay()
            {
                return controller.getScheduleManager().getCurrentHourOfDay();
            }

            @Override
			public Day getDay(int dayIndex)
			{
				return controller.getScheduleManager().getDay(dayIndex);
			}

			@Override
			public int getDayCount()
			{
				return controller.getScheduleManager().getDayCount();
			}

			@Override
			public boolean isToday(int dayIndex)
			{
				// Today is found by comparing indexes, so it depends on getDayIndex mapping
				// today's Day to the same index the week view uses.
				return dayIndex == controller.getScheduleManager().getDayIndex(controller.getScheduleManager().getTodaysDay());
			}

			@Override
			public List<TimeSlot> getTimeSlotsForDay(int dayIndex)
			{
				Day day = getDay(dayIndex);
				
				List<ScheduledEventInfo> oneDayEvents = getEventsForDay(day);
		    	List<TimeSlot> timeSlots = new ArrayList<>();
		    	long dayStart = day.getGregorianCalendar().getTimeInMillis();
				long nextDayStart = new Day(day.year, day.month, day.dayOfMonth + 1).getGregorianCalendar().getTimeInMillis();
		    	for(ScheduledEventInfo event: oneDayEvents){
	    			if(isAllDayEvent(dayStart, nextDayStart, event)){
		    			continue;
		    		}
		    		if(event.isTodo()){
		    		    continue;
                    }
					double startTime;
					if(event.eventStartTimeMillis < dayStart){
						startTime = -1;
					}
					else{
						startTime = TimetableResources.epochTimeMillisToHourOfDay(event.eventStartTimeMillis);
					}
					double endTime;
					if(event.eventEndTimeMillis >= nextDayStart){
						endTime = 25;
					}
					else{
						endTime =  TimetableResources.epochTimeMillisToHourOfDay(event.eventEndTimeMillis);
					}
					String eventTitle = event.eventName;
					int color = event.color;
					timeSlots.add(new TimeSlot(startTime, endTime, eventTitle, color, event));
		    	}
		    	return timeSlots;
			}

			@Override
			public List<TimeSlot> getSpecialHeaderTimeSlotsForDay(int dayIndex)
			{
				List<TimeSlot> result = new ArrayList<>();
				Day day = this.getDay(dayIndex);
				List<ScheduledEventInfo> events = getEventsForDay(day);
				for(ScheduledEventInfo event : events){
					if(isAllDayEvent(day, event)){
						result.add(new TimeSlot(0,0,event.eventName, event.color, event));
					}
				}
				
				
				final List<TodoEventInfo> todos = new ArrayList<>();
				
				(controller.getScheduleManager()).getTodos(day, new CallbackNN<List<TodoEventInfo>>(){
					@Override
					public void result(@NonNull List<TodoEventInfo> todoArray){
						if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
							todos.addAll(todoArray);
						}
						else{
							notifyDataSetChanged();
						}
					}
				});
				
				for(TodoEventInfo todo : todos) {
					result.add(new TimeSlot(0, 0, todo.getTodoTitle(), AppBranding.getBrandingColorForUIControl(controller.getMainActivity()), todo));
				}
				
				return result;
				 
			}

			@Override
			public void timeslotClicked(TimeSlot timeSlot)
			{
				if(timeSlot == null || timeSlot.associatedObject == null){
					return;
				}
				if(timeSlot.associatedObject instanceof TodoEventInfo){
					TodoEventInfo todo = (TodoEventInfo) timeSlot.associatedObject;
					mainView.getPagesContainer().openPage(new UserEventDisplaySubPage(mainView, todo.getEventId()));
				}
				else if (timeSlot.associatedObject instanceof ScheduledEventInfo){
				    ScheduledEventInfo event = (ScheduledEventInfo) timeSlot.associatedObject;
					Runnable clickListener = Day.createScheduledEventInfoClickListener(mainView, event, null);
					if (clickListener != null){
						OLLAAppContext context = controller.getCurrentAnalyticsContext(horizontalWeekView);
						clickListener.run();
						AnalyticsHandler.recordNewAppEvent(horizontalWeekView, context, OLLAAppAction.WEEKVIEW_ELEMENT_CLICK);
					}
				}
			}
		});
		
		horizontalWeekView.setOnScrollListener(new BiDirectionScrollView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(int scrollState)
			{
				// 1: touch scroll, 0: idle
				if (scrollState == 1){
					AndroidUtils.stopFlingOnListView(weeksListView);
					weekListViewIsScrolling = false;
				}
				
				// A drag starting while fully expanded marks the week view as the source and
				// shrinks the grid. On idle, day and minute changes are compared with the
				// baseline: settling two days later records a horizontal delta of 2, and the new
				// position becomes the baseline.
				if (scrollState == 1 && monthViewExpandState == EXPAND_STATE_FULLY_EXPANDED){
					
					lastScrollingListView = horizontalWeekView;
					setMonthViewExpandState(EXPAND_STATE_SEMI_EXPANDED);
				}
				else if (scrollState == 0){
					int dayIndex = horizontalWeekView.getCurrentDayIndex();
		    		int currentMinuteIndex = horizontalWeekView.getCurrentMinuteIndex();
					if (dayIndex != currentDayIndex){
						int delta = dayIndex - currentDayIndex;
						AnalyticsHandler.recordNewAppEvent(horizontalWeekView, OLLAAppAction.HORIZONTAL_SCROLL, delta);
						currentDayIndex = dayIndex;
		    		}
		    		if (currentMinuteIndex != SchedulePage.this.currentMinuteIndex){
		    			int delta = currentMinuteIndex - SchedulePage.this.currentMinuteIndex;
		    			AnalyticsHandler.recordNewAppEvent(horizontalWeekView, OLLAAppAction.VERTICAL_SCROLL, delta);
		    			SchedulePage.this.currentMinuteIndex = currentMinuteIndex;
		    		}
				}
			}
		});
		// Day changes reported by the week view select with the week view as source, so selectDay
		// does not scroll it back.
		horizontalWeekView.setWeekViewListener(new WeekViewListener(){

			@Override
			public void currentDayIndexChanged(int dayIndex)
			{
				Day day = controller.getScheduleManager().getDay(dayIndex);
				selectDay(day, horizontalWeekView);
			}
		});
		
		
		
		// Any academic account change re-evaluates the banner, which is posted to the UI thread.
		addModelListener(new OLLModelAdapter(){
			@Override
			public void academicAccountChanged() {
				updateIntegrationBanner();
			}
		});
		
		
		
		
		// Update views with defaults values
		updateLayout();
		// Today is selected through post so that the first and last visible positions read by
		// selectDay come from a list that has been laid out.
		updateIntegrationBanner();
		weeksListView.post(new Runnable(){
			@Override
			public void run() {
				selectDay(controller.getScheduleManager().getTodaysDay(),null);
			}
		});
	}
	
	
	private void updateMonthTextView(){
		String title = Utils.getMonthAndYearString(currentlySelectedDay.getGregorianCalendar());
		this.monthTextView.setText(title);
	}
	
	
	
	@Override
	public boolean interceptBackButtonAction()
	{
		// The drawer gets the first chance; the add layer is asked only if the drawer does not
		// handle the back press.
		return schedulePageDrawer.interceptBackButtonAction() || (layerAdd != null && layerAdd.interceptBackButtonAction()) ;
	}

	/**
	 * Shows exactly one of the days list and the week view, then sets the weeks list height from
	 * the expand state: zero when folded, and a dimension resource otherwise.
	 */
	void updateLayout(){
		// show/hide timetable views
		if (this.schedulePageDrawer.isHorizontalDisplay()){
			this.daysListViewContainer.setVisibility(View.GONE);
			this.horizontalWeekView.setVisibility(View.VISIBLE);
			horizontalWeekView.postInvalidate();
		}
		else{
			this.horizontalWeekView.setVisibility(View.GONE);
			this.daysListViewContainer.setVisibility(View.VISIBLE);
		}
		
		float semiExpandedSize = 0;
		
		// expand/fold month view parts
		if (this.monthViewExpandState == EXPAND_STATE_FOLDED){
			this.monthsHeaderView.setVisibility(View.GONE);
			semiExpandedSize = 0;
		}
		else if (this.monthViewExpandState == EXPAND_STATE_FULLY_EXPANDED ){
			this.monthsHeaderView.setVisibility(View.VISIBLE);
			semiExpandedSize = controller.getMainActivity().getResources().getDimension(R.dimen.schedule_weeks_list_expanded_size);
		}
		else{
			this.monthsHeaderView.setVisibility(View.VISIBLE);
			semiExpandedSize = controller.getMainActivity().getResources().getDimension(R.dimen.schedule_weeks_list_not_expanded_size);
		}
		
		this.weeksListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) semiExpandedSize));
		
	}

	@Override
	public void viewAdded()
	{
		super.viewAdded();
		
		// The onboarding subpage opens only when the manager asks for a prompt and the events
		// account has integration info; otherwise nothing opens.
		boolean shouldPrompt = this.controller.getAcademicAccountManager().shouldPromptForEventIntegration();
		if (shouldPrompt){
			AcademicAccountInfo eventsAcademicAccountInfo = this.controller.getAcademicAccountManager().getEventsAcademicAccountInfo();
			IntegrationInfo integrationInfo = eventsAcademicAccountInfo.getIntegrationInfo();
			
			if (integrationInfo != null){
				this.openPage(new SISOnboardingSubPage(this.mainView, eventsAcademicAccountInfo, integrationInfo));
			}
		}
	}
	
}
