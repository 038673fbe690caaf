package com.dravizo.view.uidatainfo.time;

/**
 * Interface to be notified of the fact that a date or time has been changed using a AbstractUIDateTimeInfo
 */
interface AbstractUIDateTimeInfoChangeListener {

	
	/**
	 * Called when a date or time has been changed
	 */
	void selectedDateChanged();
	
	
}
