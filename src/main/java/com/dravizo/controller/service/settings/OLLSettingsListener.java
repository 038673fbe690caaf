package com.dravizo.controller.service.settings;

/**
 * Interface of the listener of the different settings modifications
 */
public interface OLLSettingsListener {

	/**
	 * Called when the unit system setting changes
	 */
	public void unitSystemChanged();
	
	/**
	 * Called when the onboarding choice changes
	 */
	public void onBoardingChoiceChanged();
	
	/**
	 * Called when the sync of the system calendars settings changes
	 */
	public void systemCalendarsSyncSettingsChanged();
	
	/**
	 * Called when the ignore campus guide tiles customization setting changes
	 */
	public void ignoreCampusGuideTilesCustomizationChanged();
	
	/**
	 * Called when the list of unchecked calendars in the schedule changes
	 */
	public void uncheckedCalendarsChanged();
	
}
