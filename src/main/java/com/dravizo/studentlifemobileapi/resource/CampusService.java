package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A campus service (security, health, help desk...).
 */
public class CampusService extends AbstractResource {

	public final int id;
	public final String name;
	public final String description;
	public final String logo_url;
	public final String phone;

	/**
	 * Creates the service from the text of its JSON object.
	 */
	public CampusService(String json) throws JSONException {
		this(new JSONObject(json));
	}

	/**
	 * Reads the service; every key is required.
	 */
	public CampusService(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.name = json.getString("name");
		this.description = json.getString("description");
		this.logo_url = json.getString("logo_url");
		this.phone = json.getString("phone");
	}
}
