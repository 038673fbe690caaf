/*
 * Parses a group wall thread from JSON, with its author, message, optional image, timestamps and
 * comment counters. Every key except school_name and user_status is required, so a missing one
 * throws JSONException. Most fields are final. likes, dislikes and user_like are mutable, so the
 * vote state can be updated in place after construction.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SocialGroupThread extends AbstractResource implements FeedPostThread{
	public final int id;
	public final int user_id;
	public final int group_id;
	public final int school_id;
	public final String display_name;
	public final boolean is_anonymous;
	public final int post_type;
	public final String message;
	public final boolean has_image;
	public final String image_url;
	public final String image_thumb_url;
	public final int added_time;
	/**
	 * comment_count, last_comment_time and num_unread_comments are snapshots taken at parse time
	 * and are final, so changes to them need a new object parsed from fresh JSON.
	 */
	public final int comment_count;
	public final int last_comment_time;
	public final int num_unread_comments;
	/**
	 * Only these three counters are non-final. Code that changes votes locally writes them
	 * directly.
	 */
	public int likes;
	public int dislikes;
	public int user_like;
	
	public final String avatar_thumb;
	
	@Nullable
	public final String school_name; //school_name is optional
	@Nullable
	public final Integer user_status; //user_status is optional
	
	
	public SocialGroupThread(String json) throws JSONException{
		this(new JSONObject(json));
	}
	/**
	 * Required fields use the throwing JSONObject getters. The last two reads use the optional
	 * helpers and may leave school_name or user_status null.
	 */
	public SocialGroupThread(JSONObject json) throws JSONException{
		super(json);
		this.id = json.getInt("id");
		this.user_id = json.getInt("user_id");
		this.group_id = json.getInt("group_id");
		this.school_id = json.getInt("school_id");
		this.display_name = json.getString("display_name");
		this.is_anonymous = Utils.getJSONBoolean(json, "is_anonymous");
		this.post_type = json.getInt("post_type");
		this.message = json.getString("message");
		this.has_image = Utils.getJSONBoolean(json, "has_image");
		this.image_url = json.getString("image_url");
		this.image_thumb_url = json.getString("image_thumb_url");
		this.added_time = json.getInt("added_time");
		this.comment_count = json.getInt("comment_count");
		this.last_comment_time = json.getInt("last_comment_time");	
		this.num_unread_comments = json.getInt("num_unread_comments");
		this.likes = json.getInt("likes");
		this.dislikes = json.getInt("dislikes");
		this.user_like = json.getInt("user_like");
		this.avatar_thumb = json.getString("avatar_thumb");
		this.school_name = Utils.getJSONOptionalString(json, "school_name");
		this.user_status = Utils.getJSONOptionalInteger(json, "user_status");
	}
}
