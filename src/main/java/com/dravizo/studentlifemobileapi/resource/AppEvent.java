package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONObject;

/**
 * An analytics app event recorded by the web service.
 */
public class AppEvent extends AbstractResource {

	/**
	 * Creates the resource from its JSON object.
	 */
	public AppEvent(JSONObject json) {
		super(json);
	}
}
