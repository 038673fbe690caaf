/*
 * Shows a page where the user picks which days of the week an event repeats on and the date the
 * repetition ends, starting from an optional existing repeat rule. initComponents builds the seven
 * day toggles and the end-date picker and pre-checks them from the initial rule.
 * actionValidateButton reads the same views back into a new RecurringTimeInformationList. It hands
 * that list to the subclass through recurringTimeInformationListSelected, and hands null when no
 * day is checked. The "none" button also hands null. Both paths close the page before signalling
 * the action callback, and validation relies on the fields that initComponents assigns.
 */
package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.timeobjects.RecurringTimeInformationList;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uidatainfo.time.AbstractUIDateTimeInfo;
import com.dravizo.view.uidatainfo.time.UIDateEndTimeInfo;

import java.util.GregorianCalendar;

public abstract class SelectRecurringTimeSubPage extends AbstractSubPage {

	/**
	 * May be null, meaning the event has no repeat yet; it chooses the default end date and which
	 * toggles start checked.
	 */
	private final RecurringTimeInformationList initialRecurringTimeInformation;

	/**
	 * Assigned in initComponents; on validation only its time in millis is read, as the repeat
	 * end.
	 */
	private AbstractUIDateTimeInfo recurringUntilDateInfo;
	private OnOffOptionView mondayOnOffOptionView;
	private OnOffOptionView tuesdayOffOptionView;
	private OnOffOptionView wednesdayOffOptionView;
	private OnOffOptionView thursdayOffOptionView;
	private OnOffOptionView fridayOffOptionView;
	private OnOffOptionView saturdayOffOptionView;
	private OnOffOptionView sundayOffOptionView;



	public SelectRecurringTimeSubPage(MainView mainView, RecurringTimeInformationList initialRecurringTimeInformation) {
		super(mainView);
		this.initialRecurringTimeInformation = initialRecurringTimeInformation;
	}


	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_recurring_time;
	}


	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.USER_EVENT_DETAILS_RECURRING_TIMES;
	}


	@Override
	protected int getTitleStringResId() {
		return R.string.repeat;
	}


	@Override
	public void initComponents(View _rootView) {
		//on none button selected
		_rootView.findViewById(R.id.subpage_select_recurring_time_none_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SELECT_RECURRING_TIME_NONE_BUTTON) {

			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _onUIActionCompletedCallback) {
				// Null tells the subclass "no recurrence", the same result as validating with
				// every day unchecked.
				recurringTimeInformationListSelected(null);
				closeSubPage();
				_onUIActionCompletedCallback.onUIActionCompleted();
			}
		});

		// The base for the default end date comes from the schedule manager's notion of today
		// rather than the device clock.
		GregorianCalendar todaysGregorianCalendar = this.controller.getScheduleManager().getTodaysDay().getGregorianCalendar();

		GregorianCalendar defaultUntilDate;
		if(this.initialRecurringTimeInformation == null) {
			// Cloned so that adding a month does not move the calendar object held by the schedule
			// manager.
			defaultUntilDate = (GregorianCalendar) todaysGregorianCalendar.clone();
			// GregorianCalendar is lenient by default, so month overflow rolls forward: December
			// (11) + 1 becomes January of the next year, and January 31 + 1 month normalizes into
			// early March.
			defaultUntilDate.set(GregorianCalendar.MONTH, defaultUntilDate.get(GregorianCalendar.MONTH) + 1);	//month from now
		}
		else {
			// The existing rule's end instant replaces the fresh calendar's current time entirely,
			// so only the time zone of the new calendar matters.
			defaultUntilDate = new GregorianCalendar();
			defaultUntilDate.setTimeInMillis(this.initialRecurringTimeInformation.endDayStartTimeMillis);
		}

		//simple date picker
		this.recurringUntilDateInfo = new UIDateEndTimeInfo(this.controller.getMainActivity(), defaultUntilDate, _rootView, 1) {

			@Override
			protected int getTextViewTextResId() {
				return R.string.repeat_until;
			}
		};

		// Checkboxes
		this.mondayOnOffOptionView = (OnOffOptionView) _rootView.findViewById(R.id.subpage_select_recurring_time_checkbox_monday);
		this.tuesdayOffOptionView = (OnOffOptionView) _rootView.findViewById(R.id.subpage_select_recurring_time_checkbox_tuesday);
		this.wednesdayOffOptionView = (OnOffOptionView) _rootView.findViewById(R.id.subpage_select_recurring_time_checkbox_wednesday);
		this.thursdayOffOptionView = (OnOffOptionView) _rootView.findViewById(R.id.subpage_select_recurring_time_checkbox_thursday);
		this.fridayOffOptionView = (OnOffOptionView) _rootView.findViewById(R.id.subpage_select_recurring_time_checkbox_friday);
		this.saturdayOffOptionView = (OnOffOptionView) _rootView.findViewById(R.id.subpage_select_recurring_time_checkbox_saturday);
		this.sundayOffOptionView = (OnOffOptionView) _rootView.findViewById(R.id.subpage_select_recurring_time_checkbox_sunday);


		// Toggles start unchecked, so with no initial rule every day is off; contains() is tested
		// with GregorianCalendar day constants, so selectedDaysOfWeek holds those codes.
		if(this.initialRecurringTimeInformation != null) {

			if(this.initialRecurringTimeInformation.selectedDaysOfWeek.contains(GregorianCalendar.MONDAY)) {
				this.mondayOnOffOptionView.setChecked(true);
			}
			if(this.initialRecurringTimeInformation.selectedDaysOfWeek.contains(GregorianCalendar.TUESDAY)) {
				this.tuesdayOffOptionView.setChecked(true);
			}
			if(this.initialRecurringTimeInformation.selectedDaysOfWeek.contains(GregorianCalendar.WEDNESDAY)) {
				this.wednesdayOffOptionView.setChecked(true);
			}
			if(this.initialRecurringTimeInformation.selectedDaysOfWeek.contains(GregorianCalendar.THURSDAY)) {
				this.thursdayOffOptionView.setChecked(true);
			}
			if(this.initialRecurringTimeInformation.selectedDaysOfWeek.contains(GregorianCalendar.FRIDAY)) {
				this.fridayOffOptionView.setChecked(true);
			}
			if(this.initialRecurringTimeInformation.selectedDaysOfWeek.contains(GregorianCalendar.SATURDAY)) {
				this.saturdayOffOptionView.setChecked(true);
			}
			if(this.initialRecurringTimeInformation.selectedDaysOfWeek.contains(GregorianCalendar.SUNDAY)) {
				this.sundayOffOptionView.setChecked(true);
			}
		}

	}


	/**
	 * Builds the rule from the picker's end time and the seven toggle states, in Monday-to-Sunday
	 * constructor order.
	 */
	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback _onUIActionCompletedCallback) {

		//get selected days of week
		RecurringTimeInformationList recurringTime = new RecurringTimeInformationList(
				this.recurringUntilDateInfo.getTimeInMillis(),
				this.mondayOnOffOptionView.isChecked(),
				this.tuesdayOffOptionView.isChecked(),
				this.wednesdayOffOptionView.isChecked(),
				this.thursdayOffOptionView.isChecked(),
				this.fridayOffOptionView.isChecked(),
				this.saturdayOffOptionView.isChecked(),
				this.sundayOffOptionView.isChecked());

		// A rule with no day selected is treated as no rule at all, so the subclass never receives
		// an empty day set.
		if(recurringTime.selectedDaysOfWeek.isEmpty()) {
			//just return null
			this.recurringTimeInformationListSelected(null);
		}
		else {
			this.recurringTimeInformationListSelected(recurringTime);
		}

		// The page closes before the completion callback fires, matching the order used by the
		// "none" button.
		this.closeSubPage();

		_onUIActionCompletedCallback.onUIActionCompleted();
	}



	/**
	 * Receives either null or a list whose selectedDaysOfWeek is non-empty.
	 */
	protected abstract void recurringTimeInformationListSelected(RecurringTimeInformationList selectedRecurringTimeInformation);

}
