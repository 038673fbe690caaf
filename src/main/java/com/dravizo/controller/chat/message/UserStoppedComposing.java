package com.dravizo.controller.chat.message;

import org.json.JSONObject;

/**
 * Tells that the other user stopped typing a message to the current user.
 */
public class UserStoppedComposing extends AbstractChatMessage {

	/**
	 * @param _json the event
	 */
	public UserStoppedComposing(JSONObject _json) {
		super(_json);
	}
}
