package com.dravizo.view.uidatainfo.time;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Abstract UI element that provides a way to let the user select a date/time or a date or a time
 */
public abstract class AbstractUIDateTimeInfo{
	
	/** Mode to use when components for both the date and time selection should be displayed */
	private static final int MODE_DISPLAY_DAY_AND_TIME = 0;
	/** Mode to use when only a component for the date selection should be displayed */
	public static final int MODE_DISPLAY_DAY_ONLY = 1;
	/** Mode to use when only a component for the time selection should be displayed */
	private static final int MODE_DISPLAY_TIME_ONLY = 2;
	/** Mode to use when only a component for the initial date selection should be displayed and the state should be set to ongoing. */
	public static final int MODE_DISPLAY_DAY_ONLY_INITIALLY_ONGOING = 3;
	
	
	private AbstractUIDateTimeInfoChangeListener selectedDateChangeListener;
	
	// ongoing stuff
	private boolean onGoing = false;
	
	// current date time stuff
	private int year = 0;
	private int month = 0;
	private int dayOfMonth = 0;
	private int hourOfDay = 0;
	private int minute = 0;
	
	// ui 
	private final Button dateDayButton;
	private final Button dateTimeButton;
	
	
	/**
	 * Creates the info with only a component for the time selection (using MODE_DISPLAY_TIME_ONLY)
	 * @param activity the activity in which the DateTimePickDialog should be displayed
	 * @param initial_hourOfDay the initial time's hour of day
	 * @param initial_minute the initial time's minute
	 * @param parentView the parent view for the created UI
	 */
	AbstractUIDateTimeInfo(final Activity activity, int initial_hourOfDay, int initial_minute, View parentView){
		// The current date fills the date fields, but time-only mode never calls setDateDay, so
		// year, month and dayOfMonth stay 0 and only the hour and minute are used.
		this(activity, hourMinuteToGregorianCalendar(initial_hourOfDay, initial_minute), parentView, MODE_DISPLAY_TIME_ONLY);
	}
	
	
	
	
	/**
	 * Creates the info with only by using the MODE_DISPLAY_DAY_AND_TIME mode
	 * @param activity the activity in which the DateTimePickDialog should be displayed
	 * @param initialDate the initial date used
	 * @param parentView the parent view for the created UI
	 */
	AbstractUIDateTimeInfo(final Activity activity, GregorianCalendar initialDate, View parentView){
		this(activity, initialDate, parentView, MODE_DISPLAY_DAY_AND_TIME);
	}
	
	
	/**
	 * Creates the info by using the given mode
	 * @param activity the activity in which the DateTimePickDialog should be displayed
	 * @param initialDate the initial date used
	 * @param parentView the parent view for the created UI
	 * @param mode MODE_DISPLAY_DAY_ONLY, MODE_DISPLAY_DAY_AND_TIME, MODE_DISPLAY_DAY_ONLY_INITIALLY_ONGOING or MODE_DISPLAY_TIME_ONLY
	 */
	AbstractUIDateTimeInfo(final Activity activity, GregorianCalendar initialDate, View parentView, int mode){
		
		// date
		this.dateDayButton = (Button) parentView.findViewById(this.getDateDayButtonResId());
		// The background is applied even to a button that is hidden below, so every mode gets the
		// same styling.
		OLLRFBGDrawable.createSquareLightBgNoBorder(this.dateDayButton);
		
		
		if(mode == MODE_DISPLAY_TIME_ONLY){
			this.dateDayButton.setVisibility(View.GONE);
		}
		else{
			// The month is zero-based here as in Calendar.MONTH, and DatePickerDialog uses the
			// same convention, so values pass through unchanged.
			this.dateDayButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DATE_SELECTION_DAY_BUTTON) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					
					// init date picker dialog
					DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {						
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) {
							AbstractUIDateTimeInfo.this.setDateDay(year, monthOfYear, dayOfMonth);
							
							// notify listener if required
							if(AbstractUIDateTimeInfo.this.selectedDateChangeListener != null){
								AbstractUIDateTimeInfo.this.selectedDateChangeListener.selectedDateChanged();
							}
						}
					};
					DatePickerDialog dialog = new DatePickerDialog(AndroidUtils.getDateTimePickerDialogContext(activity), listener, AbstractUIDateTimeInfo.this.year, AbstractUIDateTimeInfo.this.month, AbstractUIDateTimeInfo.this.dayOfMonth);
					
					//Handling the dialog
					AndroidUtils.showDialog(activity, dialog);
					// The action is reported complete once the dialog is shown, not when the user
					// picks a date.
					callback.onUIActionCompleted();
				}
			});
			
			// init selected info
			this.setDateDay(initialDate.get(Calendar.YEAR), initialDate.get(Calendar.MONTH), initialDate.get(Calendar.DATE));
		}

		// time
		this.dateTimeButton = (Button) parentView.findViewById(this.getDateTimeButtonResId());
		OLLRFBGDrawable.createSquareLightBgNoBorder(this.dateTimeButton);
		
		// Day-only modes hide the time button but still keep hourOfDay and minute at 0, which
		// getTimeInMillis then uses.
		if(mode == MODE_DISPLAY_DAY_ONLY || mode == MODE_DISPLAY_DAY_ONLY_INITIALLY_ONGOING){ 
			this.dateTimeButton.setVisibility(View.GONE);
		}
		else{
			this.dateTimeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DATE_SELECTION_TIME_BUTTON) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					// init time picker dialog
					TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							
							AbstractUIDateTimeInfo.this.setDateTime(hourOfDay, minute);
							
							// notify listener if required
							if(AbstractUIDateTimeInfo.this.selectedDateChangeListener != null){
								AbstractUIDateTimeInfo.this.selectedDateChangeListener.selectedDateChanged();
							}
						}
					};
					TimePickerDialog dialog = new TimePickerDialog(AndroidUtils.getDateTimePickerDialogContext(activity), listener, AbstractUIDateTimeInfo.this.hourOfDay, AbstractUIDateTimeInfo.this.minute, Utils.is24HourLocale());
					
					//handling the dialog
					AndroidUtils.showDialog(activity, dialog);
					callback.onUIActionCompleted();
				}
			});
			
			// init selected info
			this.setDateTime(initialDate.get(Calendar.HOUR_OF_DAY), initialDate.get(Calendar.MINUTE));
		}
		
		
		// title
		((TextView) parentView.findViewById(this.getTextViewResId())).setText(this.getTextViewTextResId());
		
		// This must run after setDateDay, which clears onGoing and overwrites the day button text.
		if(mode == MODE_DISPLAY_DAY_ONLY_INITIALLY_ONGOING){
			// consider that in this mode, the action is ongoing by default
			this.onGoing = true;
			this.dateDayButton.setText(R.string.ongoing);
		}
		
	}
	
	
	
	abstract protected int getTextViewResId(); 
	abstract protected int getTextViewTextResId(); 
	
	abstract protected int getDateDayButtonResId(); 
	abstract protected int getDateTimeButtonResId();
	

	
	
	/** Converts the hourMinute parameters into a gregorian calendar object */
	private static GregorianCalendar hourMinuteToGregorianCalendar(int hourOfDay, int minute){
		// create calendar
		GregorianCalendar calendar = new GregorianCalendar();
		// Seconds and milliseconds keep their current values, but only the hour and minute are
		// read back.
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		return calendar;
	}
	
	
	/** updates the currently selected date */
	private void setDateDay(int year, int month, int dayOfMonth){
		// consider that it's not ongoing anymore
		this.onGoing = false;
		
		// update local data
		this.year = year;
		this.month = month;
		this.dayOfMonth = dayOfMonth;
		
		// update UI
		this.dateDayButton.setText(Utils.getShortDateFormat().format(new GregorianCalendar(this.year, this.month, this.dayOfMonth).getTime()));
	}
	
	
	/** updates the currently selected time */
	private void setDateTime(int hourOfDay, int minute){
		// update local data
		this.hourOfDay = hourOfDay;
		this.minute = minute;
		
		// update UI
		GregorianCalendar calendar = new GregorianCalendar();
		// The date part is today's, and only the selected hour and minute are taken from the
		// stored fields.
		calendar.set(Calendar.HOUR_OF_DAY, this.hourOfDay);
		calendar.set(Calendar.MINUTE, this.minute);
		this.dateTimeButton.setText(Utils.getTimeOfDayString(calendar.getTime()));
	}
	
	
	/**
	 * Set the visibility of the time button
	 * @param visible whether or not the time button should be visible
	 */
	public void setTimeButtonVisible(boolean visible) {
		if (this.dateTimeButton != null) {
			// INVISIBLE keeps the button's layout space, unlike the GONE used in the constructor,
			// and setting it visible also shows a button the mode hid.
			this.dateTimeButton.setVisibility( visible ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	
	/**
	 * Allows to set the change listener
	 * @param selectedDateChangeListener
	 */
	public void setSelectedDateChangeListener(AbstractUIDateTimeInfoChangeListener selectedDateChangeListener) {
		this.selectedDateChangeListener = selectedDateChangeListener;
	}
	
	
	/**
	 * Allows to set the current selected day
	 * @param calendar
	 */
	public void setTime(GregorianCalendar calendar) {
		// The mode is not checked, so hidden buttons still get their fields and text updated;
		// setDateDay also clears the ongoing state. The calendar must not be null.
		if(this.dateDayButton != null && this.dateDayButton.getVisibility() == View.GONE){
			// time-only mode: the value is the offset from midnight that getTimeInMillis gives
			long offset = ((calendar.getTimeInMillis() % 86400000L) + 86400000L) % 86400000L;
			this.setDateTime((int) (offset / 3600000L), (int) ((offset / 60000L) % 60));
			return;
		}
		if(this.dateDayButton != null){
			this.setDateDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		}
		
		if(this.dateTimeButton != null){
			this.setDateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
		}
	}
	
	
	/** @return the year of the currently selected date */
	public int getYear() {
		return this.year;
	}
	
	
	/** @return the month of the currently selected date */
	public int getMonth() {
		return this.month;
	}
	
	
	/** @return the dayOfMonth of the currently selected date */
	public int getDayOfMonth() {
		return this.dayOfMonth;
	}
	
	
	/** @return the hourOfDay of the currently selected date */
	public int getHourOfDay() {
		return this.hourOfDay;
	}
	
	
	/** @return the minute of the currently selected date */
	public int getMinute() {
		return this.minute;
	}
	
	
	/** @return the currently selected time time, in milliseconds UTC (if dateButton is null only uses hh:mm) */
	public long getTimeInMillis() {
		long result;
		// -1 is the ongoing marker, and callers must check for it before treating the result as an
		// instant.
		if(this.isOnGoing()) {
			result = -1;
		}
		else if(this.dateDayButton == null || this.dateDayButton.getVisibility() == View.GONE){
			
			// This is an offset from midnight, not an instant. For example, 14:30 gives
			// 14*3,600,000 + 30*60,000 = 52,200,000 ms, and the largest value, 23:59, still fits
			// in an int.
			result = this.hourOfDay * 3600 * 1000 + this.minute * 60 * 1000;
		}
		else{
			// The constructor sets the time to midnight local time, so seconds and milliseconds
			// are 0 and the result depends on the default time zone.
			GregorianCalendar calendar = new GregorianCalendar(this.year, this.month, this.dayOfMonth);
			calendar.set(Calendar.HOUR_OF_DAY, this.hourOfDay);
			calendar.set(Calendar.MINUTE, this.minute);
			result = calendar.getTimeInMillis();
		}
		
		return result;
	}
	
	
	/**
	 * @return if currently selected action is ongoing
	 */
	boolean isOnGoing() {
		return this.onGoing;
	}
	
	
	/**
	 * Enables or disables the date time buttons of the infos (only the buttons that are visible)
	 * @param enabled
	 */
	public void setButtonsEnabled(boolean enabled){
		if(this.dateDayButton != null){
			this.dateDayButton.setEnabled(enabled);
		}
		if(this.dateTimeButton != null){
			this.dateTimeButton.setEnabled(enabled);
		}
	}
	
	
}
