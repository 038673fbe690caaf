/*
 * Lets a listener subclass handle only some chat events. Every ChatEventListener callback here has
 * an empty body, so a subclass that overrides only regularChatMessageReceived silently ignores
 * connection changes, receipts, blocks and typing notices.
 */
package com.dravizo.controller.chat;

import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.controller.chat.message.UserStoppedComposing;

/**
 * No-op implementation, so listeners override only the callbacks they need.
 */
public class ChatEventAdapter implements ChatEventListener {

	/**
	 * Connection changes are dropped here, so a subclass that tracks whether the chat is online
	 * must override this method itself.
	 */
	@Override
	public void connectionStateChanged(boolean connected) {}

	@Override
	public void messageBlockedMessageReceived(MessageBlocked message) {}

	@Override
	public void messageDeliveryReceiptReceived(MessageDeliveryReceipt message) {}

	@Override
	public void messageReadReceiptReceived(MessageReadReceipt message) {}

	@Override
	public void regularChatMessageReceived(RegularChatMessage message) {}

	@Override
	public void userComposingMessageReceived(UserComposing message) {}

	@Override
	public void userStoppedComposingMessageReceived(UserStoppedComposing message) {}
}
