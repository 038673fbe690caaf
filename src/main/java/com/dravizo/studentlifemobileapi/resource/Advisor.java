package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An academic advisor of the current user.
 */
public class Advisor extends AbstractResource {

	public final int id;
	public final String name;
	public final String email;
	public final String phone;

	/**
	 * Reads the advisor; every key is required.
	 */
	public Advisor(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.name = json.getString("name");
		this.email = json.getString("email");
		this.phone = json.getString("phone");
	}
}
