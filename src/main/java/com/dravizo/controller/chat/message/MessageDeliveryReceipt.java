package com.dravizo.controller.chat.message;

import org.json.JSONObject;

/**
 * Tells that the other user's app received a message of the current user.
 */
public class MessageDeliveryReceipt extends AbstractChatMessage {

	/** When the message was received, in epoch seconds */
	public final long received;
	
	/**
	 * @param _json the event
	 */
	public MessageDeliveryReceipt(JSONObject _json) {
		super(_json);
		this.received = _json.optLong("time");
	}
}
