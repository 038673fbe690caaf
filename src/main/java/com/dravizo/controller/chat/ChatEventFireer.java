/*
 * Fans one chat event out to many listeners. The class is itself a ChatEventListener, so the code
 * that dispatches chat events can hold this single object. Each callback loops over the listeners
 * kept by EventFireer and calls the same-named method with the same argument object. The seven
 * methods share this shape and keep no state of their own, so a callback added to
 * ChatEventListener needs a matching loop here.
 */
package com.dravizo.controller.chat;

import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.controller.chat.message.UserStoppedComposing;
import com.dravizo.utils.EventFireer;

/**
 * Relays each chat event to every listener that getListeners returns, in iteration order.
 */
public class ChatEventFireer extends EventFireer<ChatEventListener> implements ChatEventListener {

	@Override
	public void connectionStateChanged(boolean connected) {
		// The loop runs on the caller's thread; an exception thrown by one listener ends it, so
		// the listeners after that one miss this event.
		for(ChatEventListener listener : this.getListeners()){
			listener.connectionStateChanged(connected);
		}
	}

	@Override
	public void messageBlockedMessageReceived(MessageBlocked message) {
		for(ChatEventListener listener : this.getListeners()){
			listener.messageBlockedMessageReceived(message);
		}
	}

	@Override
	public void messageDeliveryReceiptReceived(MessageDeliveryReceipt message) {
		for(ChatEventListener listener : this.getListeners()){
			listener.messageDeliveryReceiptReceived(message);
		}
	}

	@Override
	public void messageReadReceiptReceived(MessageReadReceipt message) {
		for(ChatEventListener listener : this.getListeners()){
			listener.messageReadReceiptReceived(message);
		}
	}

	@Override
	public void regularChatMessageReceived(RegularChatMessage message) {
		for(ChatEventListener listener : this.getListeners()){
			listener.regularChatMessageReceived(message);
		}
	}

	@Override
	public void userComposingMessageReceived(UserComposing message) {
		for(ChatEventListener listener : this.getListeners()){
			listener.userComposingMessageReceived(message);
		}
	}

	@Override
	public void userStoppedComposingMessageReceived(UserStoppedComposing message) {
		for(ChatEventListener listener : this.getListeners()){
			listener.userStoppedComposingMessageReceived(message);
		}
	}
}
