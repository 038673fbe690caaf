/*
 * Parses one post category from JSON. receive_notification is the only optional key and the only
 * mutable field, so a subscription toggle can be stored on the existing object. Unlike its
 * siblings this class is not final.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialPostCategory extends AbstractResource{


	public final int id;
	public final String name;
	public final String description;
	public final int type;
	public final boolean is_default;
	public final boolean is_postable;
	public final int user_num_unread;
	public boolean receive_notification;

	public SocialPostCategory(String json) throws JSONException{
		this(new JSONObject(json));
	}

	public SocialPostCategory (JSONObject json) throws JSONException{
		super(json);

		this.id = json.getInt("id");
		this.name = json.getString("name");
		this.description = json.getString("description");
		this.type = json.getInt("type");
		// These two flags use json.getBoolean directly, which accepts a boolean or the string
		// "true"/"false" and throws JSONException for anything else.
		this.is_default = json.getBoolean("is_default");
		this.is_postable = json.getBoolean("is_postable");
		this.user_num_unread = json.getInt("user_num_unread");
		// An absent key defaults to true, so notifications count as on unless the JSON says
		// otherwise.
		this.receive_notification = Utils.getJSONOptionalBoolean(json, "receive_notification", true);
	}
}
