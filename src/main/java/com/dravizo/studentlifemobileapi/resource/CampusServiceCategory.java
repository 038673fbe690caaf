package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONObject;

/**
 * A category of campus services.
 */
public class CampusServiceCategory extends AbstractResource {

	/**
	 * Creates the resource from its JSON object.
	 */
	public CampusServiceCategory(JSONObject json) {
		super(json);
	}
}
