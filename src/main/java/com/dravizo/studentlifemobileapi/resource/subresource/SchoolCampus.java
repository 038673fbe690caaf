package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONObject;

/**
 * A campus of a multi-campus school.
 */
public class SchoolCampus extends AbstractResource.AbstractSubResource {

	/**
	 * Creates the campus from its JSON object.
	 */
	public SchoolCampus(JSONObject json) {
		super(json);
	}
}
