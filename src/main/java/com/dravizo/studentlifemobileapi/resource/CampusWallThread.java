/*
 * Holds one campus wall thread parsed from JSON as a FeedPostThread. It carries author and school
 * data, the message and optional image, comment counts and times, and votes. Only likes and
 * user_like can change after construction; dislikes is final here, unlike in the wall comment
 * class.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CampusWallThread extends AbstractResource implements FeedPostThread {


    public final int id;
    public final int user_id;
    public final int school_id;
    public final String display_name;
    public final boolean is_anonymous;
    public final boolean is_global;
    public final int post_type;
    public final String message;
    public final boolean has_image;
    public final String image_url;
    public final String image_thumb_url;
    /**
     * added_time and last_comment_time are read as int, so the server's values must fit in 32
     * bits.
     */
    public final int added_time;
    public final int comment_count;
    public final int last_comment_time;
    public final int num_unread_comments;
    public int likes;//wah that's ugly, TODO refactor this to never change
    public final int dislikes;
    public int user_like;//wah that's ugly, TODO refactor this to never change

    public final String avatar_thumb;
    @Nullable
    public final String school_name;
    @Nullable
    public final Integer user_status;

    public final List<SimpleUser> like_user_data;

    public CampusWallThread(String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }

    public CampusWallThread(JSONObject json) throws JSONException {
        super(json);

        this.id = json.getInt("id");
        this.user_id = json.getInt("user_id");
        this.school_id = json.getInt("school_id");
        this.display_name = json.getString("display_name");
        this.is_anonymous = Utils.getJSONBoolean(json, "is_anonymous");
        this.is_global = Utils.getJSONBoolean(json, "is_global");
        this.post_type = json.getInt("post_type");
        this.message = json.getString("message");
        this.has_image = Utils.getJSONBoolean(json, "has_image");
        this.image_url = json.getString("image_url");
        this.image_thumb_url = json.getString("image_thumb_url");
        this.added_time = json.getInt("added_time");
        // comment_count and num_unread_comments keep the values the server sent. Because they are
        // final, posting or deleting a comment never updates them on this object.
        this.comment_count = json.getInt("comment_count");
        this.last_comment_time = json.getInt("last_comment_time");
        this.num_unread_comments = json.getInt("num_unread_comments");
        this.likes = json.getInt("likes");
        this.dislikes = json.getInt("dislikes");
        this.user_like = json.getInt("user_like");
        this.avatar_thumb = json.getString("avatar_thumb");
        // school_name and user_status may be null when absent. Keys read with getInt or getString
        // throw JSONException if missing.
        this.school_name = Utils.getJSONOptionalString(json, "school_name");
        this.user_status = Utils.getJSONOptionalInteger(json, "user_status");

        // A missing like_user_data gives an empty list, never null; a present value must be an
        // array.
        if(json.has("like_user_data")) {
            this.like_user_data = SimpleUser.createListFromJSON(json.getJSONArray("like_user_data"));
        }
        else {
            this.like_user_data = new ArrayList<>();
        }
    }

}
