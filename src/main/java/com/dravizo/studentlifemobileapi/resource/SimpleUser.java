package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The short form of a user shown in like lists: id, name and avatar.
 */
public class SimpleUser extends AbstractResource {

	public final int id;
	public final String username;
	public final String avatar_thumb_url;

	/**
	 * Creates the short form of a user known locally.
	 */
	public SimpleUser(int id, String username, String avatarThumbUrl) {
		this.id = id;
		this.username = username;
		this.avatar_thumb_url = avatarThumbUrl;
	}

	/**
	 * Reads the user; every key is required.
	 */
	public SimpleUser(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.username = json.getString("username");
		this.avatar_thumb_url = json.getString("avatar_thumb_url");
	}

	/**
	 * @return the users of the array, in order
	 */
	public static List<SimpleUser> createListFromJSON(JSONArray array) throws JSONException {
		return ResourceFactory.createResourcesListFromJSON(SimpleUser.class, array);
	}
}
