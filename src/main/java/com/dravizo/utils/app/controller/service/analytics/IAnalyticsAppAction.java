package com.dravizo.utils.app.controller.service.analytics;

/**
 * A user action of the application recorded by analytics.
 */
public interface IAnalyticsAppAction {

	/**
	 * @return the id of the action, as reported to analytics
	 */
	public int getId();

	/**
	 * @return the readable name of the action
	 */
	public String getFriendlyName();
}
