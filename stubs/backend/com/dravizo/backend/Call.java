package com.dravizo.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stands in for the app's backend web service (test scope): one HTTP request as the routes see it,
 * with the replies and errors they answer with.
 */
public final class Call {

	/** HTTP method (GET, POST, PUT, DELETE). */
	public final String method;
	/** Collection name: the first path segment after the base path, without its "ns_" prefix. */
	public final String name;
	/** The one path segment after the collection ("12", "1-20", a string id), or null. */
	public final String segment;
	/** True for the "ns_" twin of a collection (TOKEN authentication, scoped by school_id). */
	public final boolean namespaced;
	/** Decoded query string parameters. */
	public final Map<String, String> query;
	/** Raw request body. */
	public final byte[] raw;
	/** The user of the request's session, or null. */
	public final JSONObject user;
	/** True when the request carries the app's API key. */
	public final boolean token;
	/** The session token of the request, or null. */
	public final String session;
	/** The backend that serves the request. */
	public final Backend backend;

	Call(Backend backend, String method, String name, String segment, boolean namespaced, Map<String, String> query, byte[] raw, JSONObject user, boolean token, String session) {
		this.backend = backend;
		this.method = method;
		this.name = name;
		this.segment = segment;
		this.namespaced = namespaced;
		this.query = query;
		this.raw = raw;
		this.user = user;
		this.token = token;
		this.session = session;
	}

	/** The request body as a JSON object ({} when empty). */
	public JSONObject body() throws JSONException {
		return this.raw.length == 0 ? new JSONObject() : new JSONObject(new String(this.raw, java.nio.charset.StandardCharsets.UTF_8));
	}

	/** The session's user; fails with 401 "session" without a session. */
	public JSONObject me() {
		if (this.user == null) {
			throw new Fail(401, "session");
		}
		return this.user;
	}

	/** The session user's id, or 0 without a session. */
	public int meId() {
		return this.user == null ? 0 : this.user.optInt("id");
	}

	/** The path segment as an int id, or null when absent or a range. */
	public Integer id() {
		return this.segment == null || !this.segment.matches("\\d+") ? null : Integer.valueOf(this.segment);
	}

	/** The path segment as a 1-based inclusive range {start, end}, or null. */
	public int[] range() {
		if (this.segment == null || !this.segment.matches("\\d+-\\d+")) {
			return null;
		}
		String[] p = this.segment.split("-");
		return new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1])};
	}

	/** Query parameter as an int, or the default when absent. */
	public int qi(String key, int def) {
		String v = this.query.get(key);
		return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
	}

	/** The school the request is scoped by: the ns school_id, else the session user's school, else -1. */
	public int school() {
		if (this.namespaced || this.user == null) {
			return this.qi("school_id", -1);
		}
		return this.user.optInt("school_id", -1);
	}

	/** A reply: status code and body. */
	public static final class Reply {
		final int code;
		final byte[] body;
		final String type;

		Reply(int code, byte[] body, String type) {
			this.code = code;
			this.body = body;
			this.type = type;
		}
	}

	/** 200 with a JSON object or array. */
	public static Reply ok(Object json) {
		return json(200, json);
	}

	/** 201 with a JSON object. */
	public static Reply created(Object json) {
		return json(201, json);
	}

	/** 204 with no body. */
	public static Reply none() {
		return new Reply(204, new byte[0], null);
	}

	/** Any code with a JSON body. */
	public static Reply json(int code, Object json) {
		return new Reply(code, json.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	/** Bytes with a content type. */
	public static Reply bytes(byte[] body, String type) {
		return new Reply(200, body, type);
	}

	/** An error answer: {"message": label}, thrown from anywhere in a route. */
	public static final class Fail extends RuntimeException {
		final int code;
		final JSONObject json = new JSONObject();

		/** Error with a label. */
		public Fail(int code, String label) {
			super(label);
			this.code = code;
			try {
				this.json.put("message", label);
			}
			catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		/** Adds a field to the error body. */
		public Fail with(String key, Object value) throws JSONException {
			this.json.put(key, value);
			return this;
		}
	}

	/** A JSON array of the given objects. */
	public static JSONArray array(Iterable<JSONObject> items) {
		JSONArray a = new JSONArray();
		for (JSONObject o : items) {
			a.put(o);
		}
		return a;
	}
}
