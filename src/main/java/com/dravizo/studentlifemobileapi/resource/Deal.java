package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONObject;

/**
 * A deal offered by a store.
 */
public class Deal extends AbstractResource {

	/**
	 * Creates the resource from its JSON object.
	 */
	public Deal(JSONObject json) {
		super(json);
	}
}
