package com.dravizo.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.dravizo.view.uicomponents.timetable.TimetableResources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A row of seven toggle buttons, one per day of the week, Monday first. Days are given and read
 * as the caller's day codes, which a {@link DayCodeConverter} maps from Gregorian day codes.
 */
public class DaysOfWeekSelectionView extends LinearLayout {
	
	/**
	 * Maps Gregorian day codes (Calendar.SUNDAY to Calendar.SATURDAY) to the caller's day codes
	 */
	public interface DayCodeConverter {
		int gregorianToCustomDayCode(int gregorianCode);
	}
	
	private static final int[] GREGORIAN_DAYS = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
	
	private final ToggleButton[] dayButtons = new ToggleButton[GREGORIAN_DAYS.length];
	
	private DayCodeConverter dayCodeConverter;
	
	public DaysOfWeekSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < GREGORIAN_DAYS.length; i++) {
			ToggleButton dayButton = new ToggleButton(context);
			String dayName = TimetableResources.getDayOfWeekShortStringFromGregorianIndex(context.getResources(), GREGORIAN_DAYS[i]);
			dayButton.setText(dayName);
			dayButton.setTextOn(dayName);
			dayButton.setTextOff(dayName);
			dayButton.setGravity(Gravity.CENTER);
			this.addView(dayButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			this.dayButtons[i] = dayButton;
		}
	}
	
	/**
	 * @param dayCodeConverter the converter to the caller's day codes
	 */
	public void setDayCodeConverter(DayCodeConverter dayCodeConverter) {
		this.dayCodeConverter = dayCodeConverter;
	}
	
	/**
	 * @return the day codes of the selected days, Monday first
	 */
	public List<Integer> getSelectedDaysCodeList() {
		List<Integer> selectedDaysCodeList = new ArrayList<Integer>();
		for (int i = 0; i < GREGORIAN_DAYS.length; i++) {
			if (this.dayButtons[i].isChecked()) {
				selectedDaysCodeList.add(this.dayCodeConverter.gregorianToCustomDayCode(GREGORIAN_DAYS[i]));
			}
		}
		return selectedDaysCodeList;
	}
	
	/**
	 * Selects exactly the days whose codes are in the list
	 * 
	 * @param selectedDaysCodeList the day codes of the days to select
	 */
	public void setSelectedDaysCodeList(List<Integer> selectedDaysCodeList) {
		for (int i = 0; i < GREGORIAN_DAYS.length; i++) {
			this.dayButtons[i].setChecked(selectedDaysCodeList.contains(this.dayCodeConverter.gregorianToCustomDayCode(GREGORIAN_DAYS[i])));
		}
	}
	
	/**
	 * @param editable false to keep the selection from being changed
	 */
	public void setEditable(boolean editable) {
		for (ToggleButton dayButton : this.dayButtons) {
			dayButton.setEnabled(editable);
		}
	}
	
}
