/*
 * Declares the seven chat callbacks that ChatEventFireer relays and ChatEventAdapter stubs out:
 * one for the connection state and six for received event types, each taking its message object.
 */
package com.dravizo.controller.chat;

import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.controller.chat.message.UserStoppedComposing;

import java.util.EventListener;

/**
 * Callbacks of the chat channel. They are called from the chat's own thread.
 */
public interface ChatEventListener extends EventListener {

	/**
	 * This is the only callback without a message object; the event is carried by the boolean
	 * alone.
	 */
	void connectionStateChanged(boolean connected);
	void messageBlockedMessageReceived(MessageBlocked message);
	void messageDeliveryReceiptReceived(MessageDeliveryReceipt message);
	void messageReadReceiptReceived(MessageReadReceipt message);
	void regularChatMessageReceived(RegularChatMessage message);
	void userComposingMessageReceived(UserComposing message);
	void userStoppedComposingMessageReceived(UserStoppedComposing message);
}
