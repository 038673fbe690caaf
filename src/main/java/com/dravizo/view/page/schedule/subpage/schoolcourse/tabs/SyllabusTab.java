/*
 * Builds and fills a course page's syllabus tab: one list holding due dates, official exam times
 * and other course events, each group under a title row, plus a floating add menu over it. The
 * owner hands in data through updateTodos, updateExamTimesListRun and
 * updateCourseAssociatedEvents, which only store it. It then calls refreshListAdapterSyllabusRun
 * to rebuild the adapter from what was stored; nothing new shows before that call. The adapter
 * mixes item kinds and tells them apart by runtime type, and the tap handler uses the same checks.
 * interceptBackButtonAction lets the owner close the add menu on back.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourse.tabs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dravizo.OLLAppBranding;
import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.fabmenuoverlay.FABMenuOption;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.UserEventEditSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseExamTimesSubPage;
import com.dravizo.view.uicomponents.OLLFABMenuOverlay;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * The syllabus tab of a course page: the course's due dates, its official exam times and its
 * other events (from integrations), under a title each. Its add button creates a due date or a
 * test for the course.
 */
public class SyllabusTab {
	
	private final MainView mainView;
	private final OLLController controller;
	/**
	 * Shared with the course page; supplies the course's local id for events made from the add
	 * menu.
	 */
	private final CoursePageCommonInfo coursePageCommonInfo;
	
	private final OLLArrayAdapter<Object> syllabusListAdapter;
	private final OLLFABMenuOverlay fabOverlay;
	
	/**
	 * These three lists keep the last data handed in, so a refresh can rebuild the adapter without
	 * reloading anything.
	 */
	private final List<TodoEventInfo> todos = new ArrayList<>();
	private final List<UserEvent> courseAssociatedEvents = new ArrayList<>();
	private final List<SchoolCourseExamTime> examTimes = new ArrayList<>();
	
	/**
	 * @param mainView the main view
	 * @param rootContentView the tab's page of the course page's pager (a FrameLayout)
	 * @param coursePageCommonInfo the course page's shared state
	 */
	public SyllabusTab(@NonNull final MainView mainView, @NonNull View rootContentView, @NonNull final CoursePageCommonInfo coursePageCommonInfo) {
		this.mainView = mainView;
		this.controller = mainView.getController();
		this.coursePageCommonInfo = coursePageCommonInfo;
		
		// Made before the list view so it can be set at once and read by the click listener below.
		this.syllabusListAdapter = this.createSyllabusListAdapter();
		ListView listView = new ListView(rootContentView.getContext());
		listView.setAdapter(this.syllabusListAdapter);
		listView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			
			@Override
			protected void onItemClickImpl(@NonNull AdapterView<?> parent, View view, int position, long id, @NonNull OLLAUIActionListenerCallback callback) {
				// The adapter marks title rows as not enabled, and actionItemClicked ignores any
				// item it does not know in any case.
				SyllabusTab.this.actionItemClicked(SyllabusTab.this.syllabusListAdapter.getItem(position));
				callback.onUIActionCompleted();
			}
		});
		
		this.fabOverlay = new OLLFABMenuOverlay(rootContentView.getContext());
		List<FABMenuOption> options = new ArrayList<>();
		// Category colors 0 and 1 tint the two options; the test option passes event type 12 to
		// the edit page and the due-date option passes 13.
		options.add(new FABMenuOption(R.drawable.flat_icon_calendar_test, OLLAppBranding.getCategoryColorForIndex(this.controller.getMainActivity(), 0), R.string.new_test, new Runnable() {
			
			@Override
			public void run() {
				SyllabusTab.this.openNewCourseEventPage(12);
			}
		}, OLLAAppAction.NEW_EXAM_TIME_BUTTON));
		options.add(new FABMenuOption(R.drawable.flat_icon_calendar_todo, OLLAppBranding.getCategoryColorForIndex(this.controller.getMainActivity(), 1), R.string.new_due_date, new Runnable() {
			
			@Override
			public void run() {
				SyllabusTab.this.openNewCourseEventPage(13);
			}
		}, OLLAAppAction.NEW_TODO_BUTTON));
		this.fabOverlay.setFABMenuOptionList(this.controller.getMainActivity(), options);
		
		ViewGroup container = (ViewGroup) rootContentView;
		// The list is added first and the full-size overlay second, so the overlay is drawn above
		// the list in the FrameLayout.
		container.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this.fabOverlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	private void openNewCourseEventPage(int userEventType) {
		// The new event starts at the time createNextHourStartTimeMillis gives and is tied to this
		// course by its local id.
		this.mainView.openPage(new UserEventEditSubPage(this.mainView, Long.valueOf(UserEventEditSubPage.createNextHourStartTimeMillis()), userEventType, this.coursePageCommonInfo.schoolCourseLocalId));
	}
	
	private OLLArrayAdapter<Object> createSyllabusListAdapter() {
		return new OLLArrayAdapter<Object>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			
			// 0: a due date or an event, 1: an exam time, 2: a section title
			@Override
			public int getItemViewType(int position) {
				Object item = this.getItem(position);
				// Due dates and plain events share type 0 because both are drawn as calendar event
				// rows.
				if (item instanceof TodoEventInfo || item instanceof UserEvent) {
					return 0;
				}
				// Anything that is neither of those nor an exam time is a title string, type 2.
				return item instanceof SchoolCourseExamTime ? 1 : 2;
			}
			
			@Override
			public int getViewTypeCount() {
				// Must cover every value getItemViewType returns (0, 1 and 2), so a recycled view
				// of one kind is not handed to another.
				return 3;
			}
			
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				Object item = this.getItem(position);
				// A due date is drawn with its calendar and course info; a plain event is drawn
				// from the event alone.
				if (item instanceof TodoEventInfo) {
					TodoEventInfo todo = (TodoEventInfo) item;
					return CalendarEventDisplay.CalendarEventViewHolder.getViewHolderRootView(SyllabusTab.this.mainView, parent, convertView,
							CalendarEventDisplay.DisplayableUserEvent.create(SyllabusTab.this.controller, todo.getUserEvent(), todo.getAssociatedUserCalendar(), todo.getAssociatedSchoolCourseInfo()));
				}
				if (item instanceof UserEvent) {
					return CalendarEventDisplay.CalendarEventViewHolder.getViewHolderRootView(SyllabusTab.this.mainView, parent, convertView,
							CalendarEventDisplay.DisplayableUserEvent.create(SyllabusTab.this.controller, (UserEvent) item));
				}
				if (item instanceof SchoolCourseExamTime) {
					SchoolCourseExamTime examTime = (SchoolCourseExamTime) item;
					// The exam row's title names the section, and its description is the start
					// time, in epoch seconds, shown without the year.
					return SimpleListElementDisplay.getViewForListAdapter(SyllabusTab.this.controller.getMainActivity(), convertView, parent,
							new SimpleListElementDisplay.SLEDParams.Builder()
									.setLayout(SimpleListElementDisplay.RowLayout.SMALL_ROW)
									.setTitle(SyllabusTab.this.controller.getMainActivity().getString(R.string.section_x_exam, examTime.section_name))
									.setShortDescription(Utils.getDateTimeStringWithoutYearFromTimeEpochSeconds(examTime.start_time)));
				}
				// Only title rows get here; they are the strings added by addSection, shown
				// through toString.
				SimpleListElementDisplay.SimpleListTitleViewHolder titleViewHolder = OLLListElementDisplay.getTitleViewHolderForListAdapter(SyllabusTab.this.controller, convertView, parent);
				titleViewHolder.titleTextView.setText(item.toString());
				return titleViewHolder.rootView;
			}
			
			@Override
			protected boolean ollIsEnabled(int position) {
				// Title rows, type 2, are not enabled, so only content rows respond to taps.
				return this.getItemViewType(position) != 2;
			}
		};
	}
	
	private void actionItemClicked(Object item) {
		if (item instanceof TodoEventInfo) {
			// A due date opens by its event id; a plain event opens from the event object itself.
			this.mainView.openPage(new UserEventDisplaySubPage(this.mainView, ((TodoEventInfo) item).getEventId()));
		}
		else if (item instanceof UserEvent) {
			this.mainView.openPage(new UserEventDisplaySubPage(this.mainView, (UserEvent) item));
		}
		else if (item instanceof SchoolCourseExamTime) {
			// Any exam row opens the page of all exam times, given a copy so a later
			// updateExamTimesListRun does not change that page's list.
			this.mainView.openPage(new SchoolCourseExamTimesSubPage(this.mainView, new ArrayList<>(this.examTimes)));
		}
	}
	
	/**
	 * @param todos the course's due dates, or null if they could not be read
	 */
	public void updateTodos(@Nullable List<TodoEventInfo> todos) {
		// Cleared first, so a null argument leaves the section empty instead of stale.
		this.todos.clear();
		if (todos != null) {
			this.todos.addAll(todos);
		}
	}
	
	/**
	 * @param events the course's events; its due dates among them are shown by {@link #updateTodos}
	 */
	public void updateCourseAssociatedEvents(@NonNull List<UserEvent> events) {
		this.courseAssociatedEvents.clear();
		for (UserEvent event : events) {
			if (event.type != 13) {
				this.courseAssociatedEvents.add(event);
			}
		}
	}
	
	/**
	 * @param resource the course's official exam times, or null if they could not be read
	 */
	public void updateExamTimesListRun(@Nullable ResourcesListResource<SchoolCourseExamTime> resource) {
		this.examTimes.clear();
		// Null, a failed read, leaves no exam times, so the exams section and its title disappear
		// on the next refresh.
		if (resource != null) {
			this.examTimes.addAll(resource.resourcesList);
		}
	}
	
	/**
	 * Rebuilds the list from the last due dates, exam times and events given
	 */
	public void refreshListAdapterSyllabusRun() {
		// The order of the three calls below is the order on screen: due dates, exam times, then
		// events.
		this.syllabusListAdapter.clear();
		this.addSection(R.string.my_due_dates, this.todos);
		this.addSection(R.string.my_exams, this.examTimes);
		this.addSection(R.string.events, this.courseAssociatedEvents);
		// The stored lists only take effect here; the update methods alone do not notify the list.
		this.syllabusListAdapter.notifyDataSetChanged();
	}
	
	private void addSection(int titleResId, List<?> items) {
		// An empty group adds nothing, not even its title, so no heading stands alone; if all
		// three are empty the list is empty.
		if (!items.isEmpty()) {
			this.syllabusListAdapter.add(this.controller.getMainActivity().getString(titleResId));
			this.syllabusListAdapter.addAll(items);
		}
	}
	
	/**
	 * Closes the add menu if it is open
	 * 
	 * @return true if the menu was open
	 */
	public boolean interceptBackButtonAction() {
		// Returns true only when it closed the menu, telling the caller the back press was used.
		if (this.fabOverlay.isMenuOpen()) {
			this.fabOverlay.closeMenu();
			return true;
		}
		return false;
	}
	
}
