package com.dravizo.controller.chat.message;

import org.json.JSONObject;

/**
 * Tells that the other user read the messages of the current user.
 */
public class MessageReadReceipt extends AbstractChatMessage {

	/**
	 * @param _json the event
	 */
	public MessageReadReceipt(JSONObject _json) {
		super(_json);
	}
}
