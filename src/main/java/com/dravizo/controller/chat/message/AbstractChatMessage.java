package com.dravizo.controller.chat.message;

import org.json.JSONObject;

/**
 * A chat event received from the chat channel. Every event tells who it comes from, by chat
 * address (the sender's jid).
 */
public abstract class AbstractChatMessage {

	/** The chat address (jid) of the sender */
	public final String from;
	
	/**
	 * Reads the fields common to all chat events from their JSON form
	 * 
	 * @param _json the event
	 */
	AbstractChatMessage(JSONObject _json) {
		this.from = _json.optString("from", null);
	}
}
