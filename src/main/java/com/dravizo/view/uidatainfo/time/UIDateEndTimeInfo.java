package com.dravizo.view.uidatainfo.time;

import android.app.Activity;
import android.view.View;

import com.dravizo.R;

import java.util.GregorianCalendar;

/**
 * The end date and time selector of a date selector component (its label and its day and time
 * buttons).
 */
public class UIDateEndTimeInfo extends AbstractUIDateTimeInfo {
	
	/**
	 * Shows only the time button
	 * 
	 * @param activity the activity the picker dialogs are shown in
	 * @param initialHourOfDay the initial hour of day
	 * @param initialMinute the initial minute
	 * @param parentView the view holding the date selector component
	 */
	public UIDateEndTimeInfo(Activity activity, int initialHourOfDay, int initialMinute, View parentView) {
		super(activity, initialHourOfDay, initialMinute, parentView);
	}
	
	/**
	 * Shows the day and time buttons
	 * 
	 * @param activity the activity the picker dialogs are shown in
	 * @param initialDate the initial date and time
	 * @param parentView the view holding the date selector component
	 */
	public UIDateEndTimeInfo(Activity activity, GregorianCalendar initialDate, View parentView) {
		super(activity, initialDate, parentView);
	}
	
	/**
	 * @param activity the activity the picker dialogs are shown in
	 * @param initialDate the initial date and time
	 * @param parentView the view holding the date selector component
	 * @param mode one of the AbstractUIDateTimeInfo display modes
	 */
	public UIDateEndTimeInfo(Activity activity, GregorianCalendar initialDate, View parentView, int mode) {
		super(activity, initialDate, parentView, mode);
	}
	
	@Override
	protected int getTextViewResId() {
		return R.id.component_date_selector_end_textview;
	}
	
	@Override
	protected int getTextViewTextResId() {
		return R.string.until;
	}
	
	@Override
	protected int getDateDayButtonResId() {
		return R.id.component_date_selector_end_day_button;
	}
	
	@Override
	protected int getDateTimeButtonResId() {
		return R.id.component_date_selector_end_time_button;
	}
	
}
