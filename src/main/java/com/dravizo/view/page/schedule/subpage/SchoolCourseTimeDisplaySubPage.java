/*
 * Shows the details of one scheduled course time using the shared event display layout, with the
 * description and reminder sections hidden and the action button opening the course's own subpage.
 * Refreshing looks up the school course info for the event id, then fills title, time range,
 * location and calendar from the scheduled event itself on the UI thread. The fetched info only
 * decides whether the fields are filled; either way the wait view is hidden afterwards. The map
 * location view is killed together with the page.
 */
package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLRippleTouchFeedbackView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPage;

/**
 * Subpage used to display information
 * about a school course time
 *
 */
public class SchoolCourseTimeDisplaySubPage extends AbstractSubPage {
	
	@NonNull
	private final ScheduledEventInfo scheduledEventInfo;
	
	private EventFieldsDisplay eventFieldsDisplay;


	/**
	 * @param mainView
	 * @param scheduledEventInfo
	 */
	public SchoolCourseTimeDisplaySubPage(@NonNull MainView mainView, @NonNull ScheduledEventInfo scheduledEventInfo) {
		super(mainView);
		this.scheduledEventInfo = scheduledEventInfo;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SCHOOL_COURSE_TIME;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_user_event_display;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.course_time_details;
	}
	
	@Override
	protected void initComponents(View parentView) {
		
		// The page only displays a course time, so the edit button is hidden.
		setEditButtonVisible(false);
		
		this.eventFieldsDisplay = new EventFieldsDisplay(this.controller, parentView);
		
		//no description
		this.eventFieldsDisplay.descriptionContainer.setVisibility(View.GONE);
		
		//no reminder
		this.eventFieldsDisplay.reminderContainer.setVisibility(View.GONE);
		
		this.eventFieldsDisplay.actionButton.setText(R.string.open_course_details);
		this.eventFieldsDisplay.actionButton.setOllStyle(new OLLRippleTouchFeedbackView.Attrs(this.controller.getMainActivity(), null, 0));
		this.eventFieldsDisplay.actionButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.OPEN_COURSE_DETAILS) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				// The event id of a course time is used as the school course id, cast to int, the
				// same id refreshUIImpl looks up.
				openPage(new SchoolCourseSubPage(SchoolCourseTimeDisplaySubPage.this.mainView, (int)SchoolCourseTimeDisplaySubPage.this.scheduledEventInfo.eventId));
				callback.onUIActionCompleted();
			}
		});
		
		// Fields are only filled by refreshUIRun, so without this call the page would keep the
		// layout's defaults.
		refreshUI();//Refreshes the UI to get the information of the school course
	}
	
	@Override
	public synchronized void kill() {
		super.kill();
		
		// Stops the map location view together with the page, since it was initialised separately
		// in EventFieldsDisplay.
		if(this.eventFieldsDisplay.locationView != null){
			this.eventFieldsDisplay.locationView.kill();
		}
	}
	
	@Override
	protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
		this.controller.getScheduleManager().getSchoolCourseInfo((int) this.scheduledEventInfo.eventId, new Callback<SchoolCourseInfo>() {
			@Override
			public void result(@Nullable final SchoolCourseInfo _result) {
				SchoolCourseTimeDisplaySubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {//Refreshes the UI on the UI thread
					@Override
					public void run() {
						refreshUIRun(_result);
					}
				});
				// Runs on the callback's thread right after posting, so the end runnable can
				// execute before refreshUIRun has updated the views.
				_refreshEndRunnable.run();
			}
		});
	}
	
	/** called to refresh the UI once the school course info has been retrieved */
	private void refreshUIRun(@Nullable SchoolCourseInfo _result){
		
		// When no course info is found, the views keep their previous contents, but the wait view
		// is still hidden below.
		if(_result != null){
			
			this.eventFieldsDisplay.titleTextView.setText(this.scheduledEventInfo.eventName);
				
			//Sets the time string
			String timeStr = Utils.getDateTimeStringFromTimeEpochMillis(this.scheduledEventInfo.eventStartTimeMillis) + " - " + Utils.getDateTimeStringFromTimeEpochMillis(this.scheduledEventInfo.eventEndTimeMillis);
			this.eventFieldsDisplay.timeTextView.setText(timeStr);
			
			//Displays or hide the map preview depending if a location for the event is specified or not
			if(Utils.isStringNullOrEmpty(this.scheduledEventInfo.locationText) && this.scheduledEventInfo.latitude == 0 && this.scheduledEventInfo.longitude == 0){
				this.eventFieldsDisplay.locationContainer.setVisibility(View.GONE);
			}else{
				this.eventFieldsDisplay.locationContainer.setVisibility(View.VISIBLE);
				this.eventFieldsDisplay.locationView.setSelectedLocation(this.controller, this.scheduledEventInfo.locationText, this.scheduledEventInfo.latitude, this.scheduledEventInfo.longitude);
			}

			//Displays or hide the related calendar depending if an associated calendar is specified or not
			if(this.scheduledEventInfo.associatedUserCalendar == null){
				this.eventFieldsDisplay.calendarContainer.setVisibility(View.GONE);
			}else{
				this.eventFieldsDisplay.calendarContainer.setVisibility(View.VISIBLE);
				this.eventFieldsDisplay.calendarTextView.setText(this.scheduledEventInfo.associatedUserCalendar.name);
			}
		}
		
		setWaitViewVisible(false);//Hides the loading indicator
	}
	

}
