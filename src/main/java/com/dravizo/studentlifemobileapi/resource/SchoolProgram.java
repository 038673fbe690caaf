package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONObject;

/**
 * A study program of a school.
 */
public class SchoolProgram extends AbstractResource {

	/**
	 * Creates the resource from its JSON object.
	 */
	public SchoolProgram(JSONObject json) {
		super(json);
	}
}
