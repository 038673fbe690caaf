package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONObject;

/**
 * A material (document, link) of a school course.
 */
public class SchoolCourseMaterial extends AbstractResource {

	/**
	 * Creates the resource from its JSON object.
	 */
	public SchoolCourseMaterial(JSONObject json) {
		super(json);
	}
}
