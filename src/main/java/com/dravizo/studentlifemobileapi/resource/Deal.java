package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A deal offered by a store.
 */
public class Deal extends AbstractResource {

	public final int id;
	public final String title;
	public final String description;
	public final String img_url;
	public final String store_name;

	/**
	 * Creates the resource from its JSON object; every key is required.
	 */
	public Deal(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.title = json.getString("title");
		this.description = json.getString("description");
		this.img_url = json.getString("img_url");
		this.store_name = json.getString("store_name");
	}
}
