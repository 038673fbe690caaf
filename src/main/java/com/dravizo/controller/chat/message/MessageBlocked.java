package com.dravizo.controller.chat.message;

import org.json.JSONObject;

/**
 * Tells that a message of the current user was refused because its recipient blocks the user.
 */
public class MessageBlocked extends AbstractChatMessage {

	/** The unique id of the refused message */
	public final String uniqueId;
	
	/**
	 * @param _json the event
	 */
	public MessageBlocked(JSONObject _json) {
		super(_json);
		this.uniqueId = _json.optString("message_id", null);
	}
}
