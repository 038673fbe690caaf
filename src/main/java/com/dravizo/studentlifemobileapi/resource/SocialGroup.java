package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A social group: the group of a course (group_type 1, related_obj_id = course id) or of a store
 * (related_obj_id = store id), with the current user's membership.
 */
public class SocialGroup extends AbstractResource {

	public final int id;
	public final String name;
	public final String image_url;
	public final int group_type;
	public final int related_obj_id;
	/** The current user's member type, 0 when not a member. */
	public final int member_type;
	/** The lowest member type allowed to comment. */
	public final int min_commenting_member_type;
	public final int num_unread_threads;
	public boolean is_membership_visible;
	public boolean receive_notification;

	/**
	 * Creates the group from the text of its JSON object.
	 */
	public SocialGroup(String json) throws JSONException {
		this(new JSONObject(json));
	}

	/**
	 * Reads the group; every key but the two flags (default true) is required.
	 */
	public SocialGroup(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.name = json.getString("name");
		this.image_url = json.getString("image_url");
		this.group_type = json.getInt("group_type");
		this.related_obj_id = json.getInt("related_obj_id");
		this.member_type = json.getInt("member_type");
		this.min_commenting_member_type = json.getInt("min_commenting_member_type");
		this.num_unread_threads = json.getInt("num_unread_threads");
		this.is_membership_visible = Utils.getJSONOptionalBoolean(json, "is_membership_visible", true);
		this.receive_notification = Utils.getJSONOptionalBoolean(json, "receive_notification", true);
	}
}
