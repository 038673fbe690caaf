/*
 * Parses a comment posted in a group thread from JSON. Every key except user_status is required
 * and throws JSONException when missing. The fields are final except likes, dislikes and
 * user_like, so the vote counts and the viewer's own vote can be changed in place after parsing
 * without rebuilding the object.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SocialGroupComment extends AbstractResource implements FeedPostComment{
	public final int id;
	public final int user_id;
	public final int group_thread_id;
	public final String display_name;
	public final boolean is_anonymous;
	public final int post_type;
	public final String comment;
	public final boolean has_image;
	public final String image_url;
	public final String image_thumb_url;
	public final int added_time;
	/**
	 * This field and the two below are non-final, so code holding a comment can change the counts
	 * or the viewer's vote locally.
	 */
	public int likes;
	public int dislikes;
	public int user_like;
	
	public final String avatar_thumb;
	
	@Nullable
	public final Integer user_status; //user_status is optional
	
	
	public SocialGroupComment(String json) throws JSONException{
		this(new JSONObject(json));
	}
	/**
	 * Booleans come through Utils.getJSONBoolean rather than json.getBoolean. The only optional
	 * read is user_status, which may stay null.
	 */
	public SocialGroupComment(JSONObject json) throws JSONException{
		super(json);
		this.id = json.getInt("id");
		this.user_id = json.getInt("user_id");
		this.group_thread_id = json.getInt("group_thread_id");
		this.display_name = json.getString("display_name");
		this.is_anonymous = Utils.getJSONBoolean(json, "is_anonymous");
		this.post_type = json.getInt("post_type");
		this.comment = json.getString("comment");
		this.has_image = Utils.getJSONBoolean(json, "has_image");
		this.image_url = json.getString("image_url");
		this.image_thumb_url = json.getString("image_thumb_url");
		this.added_time = json.getInt("added_time");
		this.likes = json.getInt("likes");
		this.dislikes = json.getInt("dislikes");
		this.user_like = json.getInt("user_like");
		this.avatar_thumb = json.getString("avatar_thumb");
		this.user_status = Utils.getJSONOptionalInteger(json, "user_status");
	}
}
