package com.dravizo.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the app's chat server (test scope): the chat channel between users, carried by
 * the backend as the collection {@code chat_events} (session authentication).
 * <ul>
 * <li>{@code POST /v1/chat_events {type, to_user_id, message_id, body, image}} sends an event
 * ("message", "delivered", "read", "composing", "paused") to a user; it gets the sender's address
 * {@code from} (jid), {@code from_user_id} and {@code time}. A message is kept in
 * {@code chat_messages} as the chat history; to a user who blocks the sender it is kept nowhere and
 * a "blocked" event goes back to the sender. A "read" marks the recipient's messages from the other
 * user as read.</li>
 * <li>{@code GET /v1/chat_events?since=<id>} answers {@code {last_id, events}}: the events addressed
 * to the session's user with a greater id ({@code since=-1}: none, only the last id).</li>
 * </ul>
 */
final class ChatRoutes implements Backend.Route {

	/** All events sent, in order. */
	private final List<JSONObject> events = new ArrayList<>();

	/** Adds the chat route to a backend's handler table. */
	static void install(Backend b) {
		b.routes.put("chat_events", new ChatRoutes());
	}

	@Override
	public Call.Reply handle(Call c) throws Exception {
		JSONObject me = c.me();
		if (c.method.equals("GET")) {
			long since = Long.parseLong(c.query.get("since"));
			JSONArray mine = new JSONArray();
			for (JSONObject e : this.events) {
				if (since >= 0 && e.getLong("id") > since && e.getInt("_to_user_id") == me.getInt("id")) {
					mine.put(Backend.out(e));
				}
			}
			return Call.ok(new JSONObject().put("last_id", this.events.size()).put("events", mine));
		}
		if (!c.method.equals("POST")) {
			throw new Call.Fail(405, "method");
		}

		JSONObject in = c.body();
		JSONObject to = c.backend.get("users", in.getInt("to_user_id"));
		JSONObject event = this.add(in.getString("type"), me, to, in.optString("message_id", ""));
		if (event.getString("type").equals("message")) {
			if (blocks(to, me.getInt("id"))) {
				this.events.remove(event);
				this.add("blocked", to, me, event.getString("message_id"));
			}
			else {
				event.put("body", in.getString("body"));
				event.put("image", in.isNull("image") ? null : in.get("image"));
				c.backend.insert("chat_messages", new JSONObject()
						.put("from_user_id", me.getInt("id"))
						.put("to_user_id", to.getInt("id"))
						.put("message", in.getString("body"))
						.put("time", event.getLong("time"))
						.put("is_read", 0)
						.put("has_image", !in.isNull("image"))
						.put("image_url", in.isNull("image") ? "" : in.getString("image")));
			}
		}
		else if (event.getString("type").equals("read")) {
			for (JSONObject m : c.backend.table("chat_messages")) {
				if (m.getInt("from_user_id") == to.getInt("id") && m.getInt("to_user_id") == me.getInt("id")) {
					m.put("is_read", 1);
				}
			}
		}
		return Call.created(Backend.out(event));
	}

	/** Queues an event from one user to another; its id is its position. */
	private JSONObject add(String type, JSONObject from, JSONObject to, String messageId) throws JSONException {
		JSONObject event = new JSONObject()
				.put("id", this.events.size() + 1)
				.put("type", type)
				.put("from", from.getString("jid"))
				.put("from_user_id", from.getInt("id"))
				.put("_to_user_id", to.getInt("id"))
				.put("message_id", messageId)
				.put("time", Backend.now());
		this.events.add(event);
		return event;
	}

	/** Whether a user blocks another: the ids of the users it blocks are kept in "_blocked" (as the users route keeps them). */
	private static boolean blocks(JSONObject user, int otherId) {
		JSONArray blocked = user.optJSONArray("_blocked");
		for (int i = 0; blocked != null && i < blocked.length(); i++) {
			if (blocked.optInt(i) == otherId) {
				return true;
			}
		}
		return false;
	}
}
