/*
 * Base subpage for editing one class time: its days of the week, start and end time, location and,
 * when no calendar id is given, a new semester. On validate it builds one SchoolCourseTime per
 * selected day, all with the same times and location. It passes these, the initial list and the
 * optional semester to the subclass's schoolCourseTimeChangeListChanged, then closes the page.
 * Delete passes an empty new list instead. When the first initial time has added_user_id 0, every
 * control is locked and validate does nothing. initComponents creates the helpers that
 * actionValidateButton reads, so it must run first.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourse;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.DaysOfWeekSelectionView;
import com.dravizo.view.uidatainfo.UIMapLocationInfo;
import com.dravizo.view.uidatainfo.UISemesterInfo;
import com.dravizo.view.uidatainfo.time.UIDateEndTimeInfo;
import com.dravizo.view.uidatainfo.time.UIDateIntervalInfo;
import com.dravizo.view.uidatainfo.time.UIDateStartTimeInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectCourseTimeSubPage extends AbstractSubPage {
	
	/**
	 * Lets the day selector work in UserEvent day codes by converting Gregorian weekday codes
	 * through UserEvent.
	 */
	private static final DaysOfWeekSelectionView.DayCodeConverter DAY_CODE_CONVERTER = new DaysOfWeekSelectionView.DayCodeConverter() {
		@Override
		public int gregorianToCustomDayCode(int gregorianCode) {
			return UserEvent.getDayCodeFromGregorianCode(gregorianCode);
		}
	};
	
	private DaysOfWeekSelectionView daysOfWeekSelectionView;
	private UIDateStartTimeInfo startTimeInfo;
	private UIDateEndTimeInfo endTimeInfo;
	private UIMapLocationInfo mapLocationInfo;
	private UISemesterInfo semesterInfo;
	
	/**
	 * When this is null, the page shows semester fields and builds a new semester on validate.
	 * Otherwise, new times are tied to this existing calendar.
	 */
	@Nullable private final Integer calendarId;
	private final int schoolCourseId;
	/**
	 * The times being edited. The first element supplies the start time, end time, location and
	 * section, while every element contributes its day_of_week to the day selection.
	 */
	private final List<SchoolCourseTime> initialSchoolCourseTimeList;

	public SelectCourseTimeSubPage(MainView mainView, @Nullable Integer calendarId, int schoolCourseId, List<SchoolCourseTime> initialSchoolCourseTimeList) {
		super(mainView);
		this.calendarId = calendarId;
		this.schoolCourseId = schoolCourseId;
		this.initialSchoolCourseTimeList = initialSchoolCourseTimeList;
	}

	private void actionButtonDeleteClassTime() {
		// An empty new list with no semester tells the subclass to drop every initial time.
		SelectCourseTimeSubPage.this.schoolCourseTimeChangeListChanged(null, new ArrayList<SchoolCourseTime>(), this.initialSchoolCourseTimeList);
		SelectCourseTimeSubPage.this.closeSubPage();
	}
	
	@Nullable
	private String getSectionName(){
		String sectionName = null;
		// Only the first time's section name is used. A null or empty name returns null, which
		// keeps the default title.
		if(this.initialSchoolCourseTimeList != null && !this.initialSchoolCourseTimeList.isEmpty()){
			String section_name = this.initialSchoolCourseTimeList.get(0).section_name;
			if(section_name != null && !"".equals(section_name)){
				sectionName = this.controller.getMainActivity().getString(R.string.section) + " " + section_name;
			}
		}
		
		return sectionName;
	}
	
	private boolean isAllowModifications(){
		//We allow modifications if:
		// - there are no schoolCourseTime in the list
		// or
		// - the first schoolCourseTime was added by a user (added_user_id != 0)
		return this.initialSchoolCourseTimeList == null || this.initialSchoolCourseTimeList.isEmpty() || this.initialSchoolCourseTimeList.get(0).added_user_id != 0;
	}
	
	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback olluiActionListenerCallback) {
		
		// When the times are read-only, validation returns without building or passing anything.
		if(!this.isAllowModifications()){
			//modifications are not allowed, return
			return;
		}
		
		UserCalendar semester = null;
		// semesterInfo exists only when calendarId is null. Its dates are converted from
		// milliseconds to seconds, so 1,700,000,000,000 ms becomes 1,700,000,000.
		if(this.semesterInfo != null){
			if(Utils.isStringNullOrEmpty(this.semesterInfo.getName())){
				AndroidUtils.showMessageDialog(this.controller.getMainActivity(), R.string.semester_name_cannot_be_empty);
				return;
			}
			semester = new UserCalendar(0, 0, 1, this.semesterInfo.getStartDateMillis() / 1000, this.semesterInfo.getEndDateMillis() / 1000, this.semesterInfo.getName(), "");
		}
		
		List<SchoolCourseTime> newSchoolCourseTimeList = new ArrayList<SchoolCourseTime>();
		
		// Times are stored as seconds since midnight, so 14:30 becomes 14*3600 + 30*60 = 52200.
		long startTimeSecondsOfDay = this.startTimeInfo.getHourOfDay() * 3600 + this.startTimeInfo.getMinute() * 60;
		long endTimeSecondsOfDay = this.endTimeInfo.getHourOfDay() * 3600 + this.endTimeInfo.getMinute() * 60;
		
		
		String location = this.mapLocationInfo.getSelectedLocationDescription();
		Double latitude = this.mapLocationInfo.getSelectedLocationLatitude();
		Double longitude = this.mapLocationInfo.getSelectedLocationLongitude();
		
		// One entry per selected day, each with id 0 and the same times and location. A null
		// calendarId becomes 0, and missing coordinates become 0.0.
		for(Integer selectedDayCode : this.daysOfWeekSelectionView.getSelectedDaysCodeList()){
			newSchoolCourseTimeList.add(new SchoolCourseTime(0, this.calendarId == null ? 0 : this.calendarId, this.schoolCourseId, 1, -1, -1, startTimeSecondsOfDay, endTimeSecondsOfDay, selectedDayCode, location, latitude == null ? 0.0 : latitude.doubleValue(), longitude == null ? 0.0 : longitude.doubleValue()));
		}
		
		// With no day selected, a message is shown and the page stays open.
		if(newSchoolCourseTimeList.isEmpty()){//no day selected
			AndroidUtils.showMessageDialog(this.controller.getMainActivity(), R.string.you_must_select_at_least_one_day);
			return;
		}
		
		//the two lists can be different
		this.schoolCourseTimeChangeListChanged(semester, newSchoolCourseTimeList, this.initialSchoolCourseTimeList);
		this.closeSubPage();
		olluiActionListenerCallback.onUIActionCompleted();
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADD_CLASS_TIME;
	}
	
	/**
	 * The page layout
	 */
	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_class_time;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.class_time;
	}
	
	@Override
	public void initComponents(View rootView) {
		
		if(this.calendarId == null){//will request a calendar from the user, using an UISemesterInfo object
			this.semesterInfo = new UISemesterInfo(this.controller, null, rootView.findViewById(R.id.component_semester_info_edition_container));
		}else{//we will use an existing semester (the one from this.calendarId), so we don't allow changing the UISemesterInfo component
			rootView.findViewById(R.id.subpage_select_class_time_selection_ui_semester_view).setVisibility(View.GONE);
		}
		
		View rootContainer = rootView.findViewById(R.id.subpage_select_class_time_root_container);
		
		View dateTimeContainer = rootView.findViewById(R.id.subpage_select_class_time_date_time_container);
		
		String sectionName = this.getSectionName();
		if(sectionName != null){
			this.setTitleComponentText(sectionName);
		}
		
		this.daysOfWeekSelectionView = dateTimeContainer.findViewById(R.id.subpage_select_class_time_delete_class_time_days_selection_view);
		this.daysOfWeekSelectionView.setDayCodeConverter(SelectCourseTimeSubPage.DAY_CODE_CONVERTER);
		
		// Only the first time is read for hours, minutes and location, on the assumption that the
		// times in the list share them.
		SchoolCourseTime initialSchoolCourseTime = this.initialSchoolCourseTimeList.isEmpty() ? null : this.initialSchoolCourseTimeList.get(0);
		boolean hideDateTimeContainer;
		int initialStartHour;
		int initialStartMinute;
		int initialEndHour;
		int initialEndMinute;
		
		if(initialSchoolCourseTime == null){
			//default start time of 9:00, end time of 10:00 and no days of week selected
			initialStartHour = 9;
			initialStartMinute = 0;
			initialEndHour = 10;
			initialEndMinute = 0;
			hideDateTimeContainer = false;
		}else{
			List<Integer> selectedDaysOfWeek = new ArrayList<Integer>();
			for(SchoolCourseTime schoolCourseTime : this.initialSchoolCourseTimeList){
				selectedDaysOfWeek.add(schoolCourseTime.day_of_week);
			}
			this.daysOfWeekSelectionView.setSelectedDaysCodeList(selectedDaysOfWeek);
			
			// Decodes seconds of day back to a clock time: 52200 / 3600 = 14 and (52200 / 60) % 60
			// = 870 % 60 = 30, which gives 14:30.
			initialStartHour = (int)(initialSchoolCourseTime.start_time / 3600);
			initialStartMinute = (int)((initialSchoolCourseTime.start_time / 60) % 60);
			initialEndHour = (int)(initialSchoolCourseTime.end_time / 3600);
			initialEndMinute = (int)((initialSchoolCourseTime.end_time / 60) % 60);
			// If any initial time has day_of_week -1, the date and time container is hidden.
			hideDateTimeContainer = selectedDaysOfWeek.contains(-1);
		}

		this.startTimeInfo = new UIDateStartTimeInfo(this.controller.getMainActivity(), initialStartHour, initialStartMinute, dateTimeContainer);
		this.endTimeInfo = new UIDateEndTimeInfo(this.controller.getMainActivity(), initialEndHour, initialEndMinute, dateTimeContainer);
		new UIDateIntervalInfo(this.startTimeInfo, this.endTimeInfo);
		
		if(hideDateTimeContainer){
			dateTimeContainer.setVisibility(View.GONE);
		}else{
			dateTimeContainer.setVisibility(View.VISIBLE);
		}
		
		// The map location helper is only created while the page is alive. If it is never created,
		// kill() skips it because it checks for null.
		if(!this.killed){
			String location;
			Double latitude;
			Double longitude;
			if(initialSchoolCourseTime == null){
				location = null;
				latitude = null;
				longitude = null;
			}else{
				location = initialSchoolCourseTime.location;
				latitude = initialSchoolCourseTime.latitude;
				longitude = initialSchoolCourseTime.longitude;
			}
			this.mapLocationInfo = new UIMapLocationInfo(this.mainView, this, rootContainer, R.id.subpage_select_class_time_select_location_view, location, latitude, longitude);
		}
		
		// With no initial times there is nothing to delete, so the whole delete button container
		// is hidden.
		if(this.initialSchoolCourseTimeList.isEmpty()){//no class time
			rootContainer.findViewById(R.id.subpage_select_class_time_delete_class_time_button_container).setVisibility(View.GONE);
		}else{
			rootContainer.findViewById(R.id.subpage_select_class_time_delete_class_time_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CLASS_TIME_DETAILS_DELETE) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback olluiActionListenerCallback) {
					SelectCourseTimeSubPage.this.actionButtonDeleteClassTime();
					olluiActionListenerCallback.onUIActionCompleted();
				}
			});
		}
		
		//we may disable modifications
		if(!this.isAllowModifications()){
			//disable modifications
			
			this.setValidateButtonVisible(false);
			
			// For read-only times, the day selector and both time buttons are locked and the map
			// select and unselect buttons are hidden, which matches the early return in
			// actionValidateButton.
			this.daysOfWeekSelectionView.setEditable(false);
			
			dateTimeContainer.findViewById(R.id.component_date_selector_start_time_button).setEnabled(false);
			dateTimeContainer.findViewById(R.id.component_date_selector_end_time_button).setEnabled(false);
			
			rootContainer.findViewById(R.id.component_selected_map_location_select_button).setVisibility(View.GONE);
			rootContainer.findViewById(R.id.component_selected_map_location_unselect_button).setVisibility(View.GONE);
		}
	}
	
	@Override
	public synchronized void kill() {
		super.kill();
		
		if(this.mapLocationInfo != null){
			this.mapLocationInfo.kill();
		}
	}
	
	/**
	 * 
	 * @param userCalendar semester to create/modify. null if we want to modify an existing one or create/modify nothing (the course is going to be added to an existing semester)
	 */
	protected abstract void schoolCourseTimeChangeListChanged(UserCalendar userCalendar, List<SchoolCourseTime> newList, List<SchoolCourseTime> initialList);
	
}
