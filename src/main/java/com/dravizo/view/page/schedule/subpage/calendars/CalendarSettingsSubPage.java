/*
 * Shows the settings for one user calendar: a color picker and a validate button for a subscribed
 * calendar, and a button that removes the calendar. The validate action sends the chosen color to
 * the schedule manager and closes the page. A schedule listener swaps in fresh copies of this
 * calendar and refreshes whenever the manager reports a change or a running modification for its
 * id. refreshUIRun then closes the page, shows the wait view, or fills in the title, options and
 * color.
 */
package com.dravizo.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.view.MainView;
import com.dravizo.view.page.feed.SocialGroupSettingsSubPage;
import com.dravizo.view.uicomponents.radiobuton.ColorSelectionRadioGroup;

public class CalendarSettingsSubPage extends SocialGroupSettingsSubPage {
	
	/**
	 * calendar
	 */
	private UserCalendar calendar;
	
	/**
	 * calendar_options_containers
	 */
	private View calendarOptionsContainer;
	
	/**
	 * Calendar color Selection radio button
	 */
	private ColorSelectionRadioGroup calendarColorSelectionView;


	
	/**
	 * The calendar is kept for display and for its id; the optional _calendarId is only passed on
	 * to the superclass.
	 */
	public CalendarSettingsSubPage(MainView view, @NonNull UserCalendar calendar, @Nullable Integer _calendarId) {
		super(view, _calendarId);
		this.calendar = calendar;
	}
	
	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback callback) {

		
		// The color is read at validation time, so whatever the radio group shows when the button
		// is pressed is what gets applied to this calendar id.
		int newCalendarColor = this.calendarColorSelectionView.getSelectedColor();
		
		this.controller.getScheduleManager().applyUserCalendarColorChange(this.calendar.id, newCalendarColor);
		
		this.closeSubPage();
		callback.onUIActionCompleted();
		
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CALENDAR_SETTINGS;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_calendar_settings;
	}
	
	@Override
	public void initComponents(View rootView) {
		
		// The options container is hidden by refreshUIRun when the calendar is not subscribed.
		this.calendarOptionsContainer = rootView.findViewById(R.id.subpage_calendar_details_calendar_options_container);
		
		
		this.calendarColorSelectionView = (ColorSelectionRadioGroup)rootView.findViewById(R.id.subpage_calendar_details_color_selection_radio);
		
		/**
		 * Unsubscribe button
		 */
		rootView.findViewById(R.id.subpage_calendar_details_unsubscribe_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CALENDAR_DETAILS_UNSUBSCRIBE_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				//UnSubscribe from Calendar
				CalendarSettingsSubPage.this.setWaitViewVisible(true);
				//delete calendar if type is 11, otherwise unsubscribe
				if(CalendarSettingsSubPage.this.calendar.type == 11){
					CalendarSettingsSubPage.this.controller.getScheduleManager().applyCalendarDelete(CalendarSettingsSubPage.this.calendar.id);
					//close page
					CalendarSettingsSubPage.this.closeSubPage();
				}
				else {
					CalendarSettingsSubPage.this.controller.getScheduleManager().applyUserCalendarUnSubscribe(CalendarSettingsSubPage.this.calendar.id);
				}
				callback.onUIActionCompleted();
			}
		});
		
		// The button stays hidden until refreshUIRun shows it for a subscribed calendar.
		this.setValidateButtonVisible(false);
		
		/**
		 * CalendarListener
		 */
		this.addScheduleListener(new OLLScheduleAdapter() {

			
			@Override
			public void calendarModificationOnGoing(int userCalendarId, boolean modificationOnGoing) {
				// Only the id is checked; the modificationOnGoing flag is ignored because
				// refreshUIRun asks the schedule manager for the current state itself.
				if (userCalendarId == CalendarSettingsSubPage.this.calendar.id) {
					CalendarSettingsSubPage.this.refreshUI();
				}
			}
			
			@Override
			public void userCalendarChanged(@NonNull UserCalendar userCalendar) {
				if (userCalendar.id == CalendarSettingsSubPage.this.calendar.id) {
					// The stored calendar is replaced so that later refreshes and color validation
					// read the updated fields.
					CalendarSettingsSubPage.this.calendar = userCalendar;
					CalendarSettingsSubPage.this.refreshUI();
				}
			}
			
		});
		

		// The superclass setup runs only after the views and listeners that refreshUIRun relies on
		// are assigned.
		super.initComponents(rootView);
	}
	
	@Override
	protected void refreshUIRun() {
		// Closing takes priority over the wait view. While a modification is running, the title,
		// options and color are left untouched and the superclass refresh is skipped.
		if (this.shouldClosePageOnRefreshRun()) {
			this.closeSubPage();
		}
		else if (this.controller.getScheduleManager().isCalendarModificationOnGoing(this.calendar.id)) {
			this.setWaitViewVisible(true);
		}
		else {
			this.setTitleComponentText(this.calendar.name);
			
			this.calendarOptionsContainer.setVisibility(this.calendar.is_subscribed ? View.VISIBLE : View.GONE);
			this.setValidateButtonVisible(this.calendar.is_subscribed);
			
			// The calendar's color string is parsed into an int color before it is selected.
			this.calendarColorSelectionView.selectColor(AndroidUtils.parseColor(this.calendar.color));
			
			super.refreshUIRun();
		}
	}
	
	@Override
	protected boolean shouldClosePageOnRefreshRun() {
		// A subscribed calendar never closes the page through this check; an unsubscribed one
		// closes it only if the superclass also agrees.
		return !this.calendar.is_subscribed && super.shouldClosePageOnRefreshRun();
	}
	
}
