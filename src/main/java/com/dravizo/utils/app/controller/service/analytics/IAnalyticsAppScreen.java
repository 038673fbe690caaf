package com.dravizo.utils.app.controller.service.analytics;

/**
 * A screen (context) of the application in which analytics events are recorded.
 */
public interface IAnalyticsAppScreen {

	/**
	 * @return the id of the screen, as reported to analytics
	 */
	public int getId();

	/**
	 * @return the readable name of the screen
	 */
	public String getFriendlyName();
}
