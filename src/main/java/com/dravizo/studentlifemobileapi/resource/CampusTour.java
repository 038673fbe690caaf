package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONObject;

/**
 * A campus tour: a walk through campus points of interest.
 */
public class CampusTour extends AbstractResource {

	/**
	 * Creates the resource from its JSON object.
	 */
	public CampusTour(JSONObject json) {
		super(json);
	}
}
