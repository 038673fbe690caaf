package com.dravizo.controller.chat.message;

import org.json.JSONObject;

/**
 * A text or picture message sent by another user.
 */
public class RegularChatMessage extends AbstractChatMessage {

	/** The unique id the sender gave the message */
	public final String id;
	
	/** The text of the message ("-" for a picture message) */
	public final String body;
	
	/** The url of the picture of the message, null for a text message */
	public final String image;
	
	/**
	 * @param _json the event
	 */
	public RegularChatMessage(JSONObject _json) {
		super(_json);
		this.id = _json.optString("message_id", null);
		this.body = _json.optString("body", "");
		this.image = _json.optString("image", null);
	}
}
