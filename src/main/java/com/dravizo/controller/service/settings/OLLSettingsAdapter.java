package com.dravizo.controller.service.settings;

/**
 * Adapter class that implements {@link OLLSettingsListener} with empty methods.
 */
public class OLLSettingsAdapter implements OLLSettingsListener{
	
	/**
	 * The empty bodies let a subclass override only the callbacks it cares about.
	 */
	@Override
	public void unitSystemChanged() {
		//Nothing to do
	}

	@Override
	public void onBoardingChoiceChanged() {
		//Nothing to do
	}

	@Override
	public void systemCalendarsSyncSettingsChanged() {
		//Nothing to do
	}

	@Override
	public void ignoreCampusGuideTilesCustomizationChanged() {
		//Nothing to do
	}

	@Override
	public void uncheckedCalendarsChanged() {
		//Nothing to do
	}

}
