package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat message between two users. message_ref_id is the id the chat channel gave a message
 * sent from this device, null for one read from the web service.
 */
public class UserChatMessage extends AbstractResource {

	public final int id;
	@Nullable
	public String message_ref_id;
	public final int from_user_id;
	public final int to_user_id;
	public final String message;
	/** Time of the message in epoch seconds. */
	public final long time;
	public final boolean has_image;
	@Nullable
	public final String image_url;
	public boolean is_read;

	/**
	 * Creates a message sent or received through the chat channel.
	 */
	public UserChatMessage(int id, @Nullable String messageRefId, int fromUserId, int toUserId, String message, long timeSecs, boolean hasImage, @Nullable String imageUrl, boolean isRead) {
		this.id = id;
		this.message_ref_id = messageRefId;
		this.from_user_id = fromUserId;
		this.to_user_id = toUserId;
		this.message = message;
		this.time = timeSecs;
		this.has_image = hasImage;
		this.image_url = imageUrl;
		this.is_read = isRead;
	}

	/**
	 * Reads the message; image_url and message_ref_id are optional.
	 */
	public UserChatMessage(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.message_ref_id = Utils.getJSONOptionalString(json, "message_ref_id");
		this.from_user_id = json.getInt("from_user_id");
		this.to_user_id = json.getInt("to_user_id");
		this.message = json.getString("message");
		this.time = json.getLong("time");
		this.has_image = Utils.getJSONBoolean(json, "has_image");
		this.image_url = Utils.getJSONOptionalString(json, "image_url");
		this.is_read = Utils.getJSONBoolean(json, "is_read");
	}
}
