package com.dravizo.controller.chat.message;

import org.json.JSONObject;

/**
 * Tells that the other user is typing a message to the current user.
 */
public class UserComposing extends AbstractChatMessage {

	/**
	 * @param _json the event
	 */
	public UserComposing(JSONObject _json) {
		super(_json);
	}
}
