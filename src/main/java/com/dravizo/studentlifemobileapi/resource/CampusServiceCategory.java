package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category of campus services.
 */
public class CampusServiceCategory extends AbstractResource {

	public final int id;
	public final String name;

	/**
	 * Creates the resource from its JSON object; every key is required.
	 */
	public CampusServiceCategory(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.name = json.getString("name");
	}
}
