package com.dravizo.controller;

import android.os.Handler;
import android.os.Looper;

import com.dravizo.controller.chat.ChatEventFireer;
import com.dravizo.controller.chat.ChatEventListener;
import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.controller.chat.message.UserStoppedComposing;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.OLLModel;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Callback;
import com.dravizo.utils.queue.RunnableQueue;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The chat channel between users: messages, delivery and read receipts, typing state. It goes
 * through the web service's {@code /chat_events} resource, with the session's authentication of the
 * bridge ({@code SLMAPIBridge.newSessionRequest}):
 * {@code POST} sends an event {@code {type, to_user_id, message_id, body, image}} to a user
 * (type "message", "delivered", "read", "composing" or "paused"), {@code GET ?since=<id>} answers
 * {@code {last_id, events}} with the events addressed to the current user after that id ({@code
 * since=-1} gives only the last id), each with its {@code from} address (the sender's jid) and
 * {@code from_user_id}; a message to a user who blocks the sender comes back as a "blocked" event.
 * While a user is connected, a thread polls the events and fires them to the
 * {@link ChatEventListener}s.
 */
public class ChatSubController extends AbstractSubController {

	private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
	
	/** Pause between two polls of the events */
	private static final long POLL_INTERVAL_MILLIS = 1000;
	
	/** Time without typing after which the other user is told the typing stopped */
	private static final long COMPOSING_PAUSE_MILLIS = 5000;
	
	private final OkHttpClient httpClient = new OkHttpClient();
	private final ChatEventFireer fireer = new ChatEventFireer();
	
	/** Sends the events in order, in background */
	private final RunnableQueue sendQueue = new RunnableQueue("ChatSubController-send-queue");
	
	/** Ids of the users the current user is typing to, with when the typing pauses (epoch millis) */
	private final Map<Integer, Long> composingPauseTimes = new HashMap<>();
	
	private final OLLSessionManagerAdapter sessionManagerListener;
	
	/** The polling thread of the current connection, null while no user is connected */
	private volatile Thread receiver = null;
	
	
	ChatSubController(OLLController _controller, OLLModel _model) {
		super(_controller, _model);
		
		// the channel is open while a user is connected
		this.sessionManagerListener = new OLLSessionManagerAdapter() {
			@Override
			public void connectionStateChanged() {
				updateConnection();
			}
			
			@Override
			public void currentUserChanged() {
				updateConnection();
			}
		};
		this.controller.getSessionManager().addSessionManagerListener(this.sessionManagerListener);
		// the bridge is set once the controller is built (WebserviceAPISubController.init): a user
		// still connected from the last run is served from then on
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				updateConnection();
			}
		});
	}
	
	
	/**
	 * Starts polling when a user is connected (state 2), stops when none is
	 */
	private synchronized void updateConnection() {
		boolean userConnected = this.controller.getSessionManager().getConnectionState() == 2 && this.controller.getSessionManager().getCurrentUser() != null;
		if (userConnected && this.receiver == null) {
			this.receiver = new Thread(new Runnable() {
				@Override
				public void run() {
					receive(Thread.currentThread());
				}
			}, "ChatSubController-receiver");
			this.receiver.start();
		} else if (!userConnected && this.receiver != null) {
			this.receiver.interrupt();
			this.receiver = null;
		}
	}
	
	
	/**
	 * Polls the events until the thread is no longer the receiver; tells the listeners when the
	 * channel gets or loses its connection
	 */
	private void receive(Thread _self) {
		long lastEventId = -1;
		boolean connected = false;
		
		while (this.receiver == _self) {
			try {
				JSONObject answer = this.request(this.controller.getWebserviceAPISubController().getWsAPIBridge().newSessionRequest("/chat_events?since=" + lastEventId));
				if (!connected) {
					connected = true;
					this.fireer.connectionStateChanged(true);
				}
				JSONArray events = answer.getJSONArray("events");
				for (int i = 0; i < events.length(); i++) {
					this.dispatch(events.getJSONObject(i));
				}
				lastEventId = answer.getLong("last_id");
			} catch (IOException e) {
				e.printStackTrace();
				if (connected) {
					connected = false;
					this.fireer.connectionStateChanged(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (connected) {
					connected = false;
					this.fireer.connectionStateChanged(false);
				}
			}
			
			this.sendExpiredComposingPauses();
			
			try {
				Thread.sleep(POLL_INTERVAL_MILLIS);
			} catch (InterruptedException e) {
				break;
			}
		}
		
		if (connected) {
			this.fireer.connectionStateChanged(false);
		}
	}
	
	
	/**
	 * Fires a received event to the listeners; a message is acknowledged to its sender
	 */
	private void dispatch(JSONObject _event) throws JSONException {
		switch (_event.getString("type")) {
			case "message":
				RegularChatMessage message = new RegularChatMessage(_event);
				this.send(event("delivered", _event.getInt("from_user_id"), message.id), null);
				this.fireer.regularChatMessageReceived(message);
				this.controller.getNewContentCounterViewsController().startUpdateCounterInbox();
				break;
			case "delivered":
				this.fireer.messageDeliveryReceiptReceived(new MessageDeliveryReceipt(_event));
				break;
			case "read":
				this.fireer.messageReadReceiptReceived(new MessageReadReceipt(_event));
				break;
			case "composing":
				this.fireer.userComposingMessageReceived(new UserComposing(_event));
				break;
			case "paused":
				this.fireer.userStoppedComposingMessageReceived(new UserStoppedComposing(_event));
				break;
			case "blocked":
				this.fireer.messageBlockedMessageReceived(new MessageBlocked(_event));
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Sends an HTTP request of the chat and reads its JSON answer
	 * 
	 * @throws IOException when there is no answer or the answer is an error
	 */
	private JSONObject request(Request.Builder _request) throws IOException, JSONException {
		Response response = this.httpClient.newCall(_request.build()).execute();
		String content = response.body().string();
		if (!response.isSuccessful()) {
			throw new IOException("Chat request failed: " + response.code() + " " + content);
		}
		return new JSONObject(content);
	}
	
	
	/**
	 * @return a chat event to send to a user
	 */
	private static Map<String, Object> event(String _type, int _toUserId, String _messageId) {
		Map<String, Object> event = new LinkedHashMap<>();
		event.put("type", _type);
		event.put("to_user_id", _toUserId);
		event.put("message_id", _messageId);
		return event;
	}
	
	
	/**
	 * Sends an event in background
	 * 
	 * @param _callback receives whether the web service took the event, may be null
	 */
	private void send(final Map<String, Object> _event, final Callback<Boolean> _callback) {
		this.sendQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				boolean sent;
				try {
					ChatSubController.this.request(ChatSubController.this.controller.getWebserviceAPISubController().getWsAPIBridge().newSessionRequest("/chat_events")
							.post(RequestBody.create(JSON_MEDIA_TYPE, new JSONObject(_event).toString())));
					sent = true;
				} catch (Throwable e) {
					e.printStackTrace();
					sent = false;
				}
				if (_callback != null) {
					_callback.result(sent);
				}
			}
		});
	}
	
	
	/**
	 * Tells the other user that the current user stopped typing, if typing
	 */
	private void stopComposing(int _otherUserId) {
		synchronized (this.composingPauseTimes) {
			if (this.composingPauseTimes.remove(_otherUserId) != null) {
				this.send(event("paused", _otherUserId, null), null);
			}
		}
	}
	
	
	/**
	 * Tells the users whose typing pause time passed that the current user stopped typing
	 */
	private void sendExpiredComposingPauses() {
		synchronized (this.composingPauseTimes) {
			for (Iterator<Map.Entry<Integer, Long>> it = this.composingPauseTimes.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry<Integer, Long> entry = it.next();
				if (entry.getValue() <= System.currentTimeMillis()) {
					it.remove();
					this.send(event("paused", entry.getKey(), null), null);
				}
			}
		}
	}
	
	
	/**
	 * Sends a message to another user
	 * 
	 * @param _text the text of the message ("-" for a picture)
	 * @param _imageUrl the url of the picture of the message, null for a text message
	 * @param _otherUser the recipient
	 * @param _callback receives true once the web service took the message, false when it could not
	 *        be sent
	 * @return the unique id of the message
	 */
	public String actionSendMessage(String _text, String _imageUrl, User _otherUser, Callback<Boolean> _callback) {
		this.stopComposing(_otherUser.id);
		
		String messageId = UUID.randomUUID().toString();
		Map<String, Object> message = event("message", _otherUser.id, messageId);
		message.put("body", _text);
		message.put("image", _imageUrl);
		this.send(message, _callback);
		return messageId;
	}
	
	
	/**
	 * Tells another user that the current user read the messages of their chat, and marks them read
	 * 
	 * @param _messageId the id of the last message read, "" for the whole chat
	 * @param _otherUser the other user of the chat
	 */
	public void actionNotifyMessageRead(String _messageId, User _otherUser) {
		this.send(event("read", _otherUser.id, _messageId), new Callback<Boolean>() {
			@Override
			public void result(Boolean _sent) {
				if (Boolean.TRUE.equals(_sent)) {
					ChatSubController.this.controller.getNewContentCounterViewsController().startUpdateCounterInbox();
				}
			}
		});
	}
	
	
	/**
	 * Tells another user that the current user is typing; the typing ends with a message or after a
	 * pause without typing
	 * 
	 * @param _otherUser the user typed to
	 */
	public void actionComposingText(User _otherUser) {
		synchronized (this.composingPauseTimes) {
			if (this.composingPauseTimes.put(_otherUser.id, System.currentTimeMillis() + COMPOSING_PAUSE_MILLIS) == null) {
				this.send(event("composing", _otherUser.id, null), null);
			}
		}
	}
	
	
	/**
	 * @param _listener the listener of the chat events
	 */
	public void addChatEventListener(ChatEventListener _listener) {
		this.fireer.addListener(_listener);
	}
	
	
	/**
	 * @param _listener the listener of the chat events
	 */
	public void removeChatEventListener(ChatEventListener _listener) {
		this.fireer.removeListener(_listener);
	}
	
	
	@Override
	void kill(boolean _clearSessionData) {
		this.controller.getSessionManager().removeSessionManagerListener(this.sessionManagerListener);
		synchronized (this) {
			if (this.receiver != null) {
				this.receiver.interrupt();
				this.receiver = null;
			}
		}
		this.sendQueue.kill();
	}
}
