package com.dravizo.view.uidatainfo.time;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Lets the user pick a birthday no later than MIN_USER_AGE_YEARS before today and shows it in a
 * text view.
 */
public class UIBirthdayInfo {
	
	private static final int MIN_USER_AGE_YEARS = 13;
	
	private final Context context;
	
	// current date time stuff
	private boolean birthdaySelected = false;
	private int year = 0;
	private int month = 0;
	private int dayOfMonth = 0;
	
	// ui 
	private final TextView birthdayTextView;
	
	/**
	 * Creates the birthday info bound to the given text view
	 * @param activity the activity in which the DatePickerDialog should be displayed
	 * @param parentView the parent view containing the text view
	 * @param textResId the resource id of the birthday text view
	 */
	public UIBirthdayInfo(final Activity activity, View parentView, int textResId){
		this.context = activity;
		
		// init textView
		this.birthdayTextView = (TextView) parentView.findViewById(textResId);
		this.initBirthDayInfo(activity);
	}
	
	/**
	 * Inits the UIBirthdayInfo
	 * @param activity
	 */ 
	private void initBirthDayInfo(final Activity activity) {
		this.birthdayTextView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.BIRTHDAY_SELECTION) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				UIBirthdayInfo.this.actionClickBirthdayTextview(activity);
				callback.onUIActionCompleted();
			}
		});
	}
	
	
	/**
	 * Action bound to the click of birthdayTextView
	 * @param activity
	 */
	private void actionClickBirthdayTextview(final Activity activity) {
		// get max time of birthday
		final GregorianCalendar maxTime = new GregorianCalendar();
		// Only the year is shifted, so the cutoff keeps today's month, day and time of day.
		maxTime.set(Calendar.YEAR, maxTime.get(Calendar.YEAR) - MIN_USER_AGE_YEARS);
		
		// A year of 0 means nothing has been set yet, and the picker then opens on the latest
		// allowed birthday.
		if(this.year == 0){
			this.year = maxTime.get(Calendar.YEAR);
			this.month = maxTime.get(Calendar.MONTH);
			this.dayOfMonth = maxTime.get(Calendar.DAY_OF_MONTH);
		}
		
		// init date picker dialog
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {						
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The picked date is midnight while maxTime carries the current time of day, so a
				// birthday exactly MIN_USER_AGE_YEARS ago is accepted.
				if(new GregorianCalendar(year, monthOfYear, dayOfMonth).after(maxTime)){
					AndroidUtils.showShortToastMessage(activity, R.string.selected_birthday_too_recent);
				}
				else{
					UIBirthdayInfo.this.setTime(new GregorianCalendar(year, monthOfYear, dayOfMonth));
					// Only a user pick sets this flag; setTime alone leaves
					// getSelectedBirthdayTimeMillis returning null.
					UIBirthdayInfo.this.birthdaySelected = true;
					UIBirthdayInfo.this.selectedBirthdayChanged();
				}
			}
		};
		DatePickerDialog dialog = new DatePickerDialog(AndroidUtils.getDateTimePickerDialogContext(activity), listener, this.year, this.month, this.dayOfMonth);
		
		// show dialog
		AndroidUtils.showDialog(activity, dialog);
	}
	
	
	
	/**
	 * Stub method, to be override
	 * Called when the selected birthday is changed
	 */
	protected void selectedBirthdayChanged(){
		//stub
	}
	
	
	
	/**
	 * Allows to set the current selected day
	 * @param calendar
	 */
	public void setTime(GregorianCalendar calendar) {
		// A null calendar only changes the text and leaves the stored date fields as they were.
		if (calendar == null) {
			this.birthdayTextView.setText(this.context.getString(R.string.undefined));
		} else {
			this.year = calendar.get(Calendar.YEAR);
			this.month = calendar.get(Calendar.MONTH);
			this.dayOfMonth = calendar.get(Calendar.DATE);
			
			long timeMillis = calendar.getTimeInMillis();
			
			this.birthdayTextView.setText(Utils.getMediumDateFormat().format(Long.valueOf(timeMillis)));
		}
	}
	
	
	/** @return the timeInMillis of the currently selected day */
	public Long getSelectedBirthdayTimeMillis() {
		if(this.birthdaySelected) {
			// The result is rebuilt at local midnight, dropping any time of day from the calendar
			// given to setTime.
			return new GregorianCalendar(this.year, this.month, this.dayOfMonth).getTimeInMillis();
		}
		return null;
	}
	
	
}
