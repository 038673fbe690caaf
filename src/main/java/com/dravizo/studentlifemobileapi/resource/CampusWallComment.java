/*
 * Holds one comment on a campus wall thread, parsed from JSON, and serves as the campus wall's
 * FeedPostComment. Every field is fixed at construction except the like, dislike and user-like
 * values. Those stay writable so code holding the object can change them in place, and the
 * dispatcher hands this same object to every listener.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CampusWallComment extends AbstractResource implements FeedPostComment {

    public final int id;
    public final int user_id;
    public final int campus_thread_id;
    public final String display_name;
    public final boolean is_anonymous;
    public final int post_type;
    public final String comment;
    public final boolean has_image;
    public final String image_url;
    public final String image_thumb_url;
    public final int added_time;
    public int likes;//wah that's ugly, TODO refactor this to never change
    public int dislikes;//wah that's ugly, TODO refactor this to never change
    public int user_like;//wah that's ugly, TODO refactor this to never change

    public final String avatar_thumb;
    @Nullable
    public final String school_name;
    @Nullable
    public final Integer user_status;

    public final List<SimpleUser> like_user_data;

    public CampusWallComment(String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }

    public CampusWallComment(JSONObject json) throws JSONException {
        super(json);

        this.id = json.getInt("id");
        this.user_id = json.getInt("user_id");
        this.campus_thread_id = json.getInt("campus_thread_id");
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
        // school_name and user_status may be null when absent. Keys read with getInt or getString
        // are required and throw JSONException when missing.
        this.school_name = Utils.getJSONOptionalString(json, "school_name");
        this.user_status = Utils.getJSONOptionalInteger(json, "user_status");

        // A missing like_user_data key gives an empty list rather than null, so readers can
        // iterate without a check. A present key must hold an array, or JSONException is thrown.
        if(json.has("like_user_data")) {
            this.like_user_data = SimpleUser.createListFromJSON(json.getJSONArray("like_user_data"));
        }
        else {
            this.like_user_data = new ArrayList<>();
        }
    }

}
