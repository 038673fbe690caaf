/*
 * Fans each settings-change notification out to every listener registered through EventFireer;
 * because the class itself implements OLLSettingsListener, it can stand wherever one listener is
 * expected and relay the call to all of them.
 */
package com.dravizo.controller.service.settings;

import com.dravizo.utils.EventFireer;

/**
 * Utility class that holds a list of {@link OLLSettingsListener}
 * and provides methods to notify them.
 */
public class OLLSettingsFireer extends EventFireer<OLLSettingsListener> implements OLLSettingsListener{
	
	@Override
	public void unitSystemChanged() {
		// Listeners run in turn on the calling thread, so an exception thrown by one skips those
		// after it.
		for(OLLSettingsListener l : this.getListeners()){
			l.unitSystemChanged();
		}
	}

	@Override
	public void onBoardingChoiceChanged() {
		for(OLLSettingsListener l : this.getListeners()){
			l.onBoardingChoiceChanged();
		}
	}

	@Override
	public void systemCalendarsSyncSettingsChanged() {
		for(OLLSettingsListener l : this.getListeners()){
			l.systemCalendarsSyncSettingsChanged();
		}
	}

	@Override
	public void ignoreCampusGuideTilesCustomizationChanged() {
		for(OLLSettingsListener l : this.getListeners()){
			l.ignoreCampusGuideTilesCustomizationChanged();
		}
	}

	@Override
	public void uncheckedCalendarsChanged() {
		for(OLLSettingsListener l : this.getListeners()){
			l.uncheckedCalendarsChanged();
		}
	}

}
