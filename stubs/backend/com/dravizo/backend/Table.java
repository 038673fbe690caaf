package com.dravizo.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for the app's backend web service (test scope): the plain route of one collection.
 * GET by id or as a list (filtered by the query parameters that name a field, "search" text, "ids";
 * scoped by school; cut to the 1-based inclusive range of the path), POST creates, PUT merges the
 * body's fields, DELETE removes. Routes with more rules override the hooks.
 */
public class Table implements Backend.Route {

	/** Query parameters that are no field filter. */
	private static final Set<String> NOT_FILTERS = new HashSet<>(Arrays.asList("school_id", "integration_env_status", "lang", "search", "ids", "order", "name", "latitude", "longitude"));

	/** The collection. */
	protected final String name;

	/** A route for that collection. */
	public Table(String name) {
		this.name = name;
	}

	@Override
	public Call.Reply handle(Call c) throws Exception {
		switch (c.method) {
			case "GET":
				return this.read(c);
			case "POST":
				return Call.created(this.view(c, this.create(c, c.body())));
			case "PUT":
				return Call.ok(this.update(c, this.target(c), c.body()));
			case "DELETE":
				this.delete(c, this.target(c));
				return Call.none();
			default:
				throw new Call.Fail(405, "method");
		}
	}

	/** The object a PUT or DELETE names by its id. */
	protected JSONObject target(Call c) throws JSONException {
		c.me();
		JSONObject o = c.backend.get(this.name, c.segment);
		if (!this.visible(c, o)) {
			throw new Call.Fail(404, "not found");
		}
		return o;
	}

	/** GET: one object by id, or the list (whole, or the path's range). */
	protected Call.Reply read(Call c) throws Exception {
		if (!c.namespaced) {
			this.readAuth(c);
		}
		if (c.segment != null && c.range() == null) {
			JSONObject o = c.backend.get(this.name, c.segment);
			if (!this.visible(c, o)) {
				throw new Call.Fail(404, "not found");
			}
			return Call.ok(this.view(c, o));
		}
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : this.list(c)) {
			if (this.visible(c, o) && this.matches(c, o)) {
				l.add(this.view(c, o));
			}
		}
		return Call.ok(Call.array(page(c, l)));
	}

	/** The objects a list draws from. */
	protected List<JSONObject> list(Call c) throws Exception {
		List<JSONObject> l = new ArrayList<>(c.backend.table(this.name));
		if (this.newestFirst()) {
			Collections.reverse(l);
		}
		return l;
	}

	/** The part of a list that the path's 1-based inclusive range asks for. */
	public static List<JSONObject> page(Call c, List<JSONObject> l) {
		int[] r = c.range();
		if (r == null) {
			return l;
		}
		int from = Math.max(0, r[0] - 1);
		return from >= l.size() ? new ArrayList<JSONObject>() : l.subList(from, Math.min(l.size(), r[1]));
	}

	/** Authentication of a GET that is no ns_ request: a session. */
	protected void readAuth(Call c) {
		c.me();
	}

	/** Lists newest first. */
	protected boolean newestFirst() {
		return false;
	}

	/** Whether the caller may see the object: objects of a school only from that school. */
	protected boolean visible(Call c, JSONObject o) {
		return !o.has("school_id") || c.school() == -1 || o.optInt("school_id") == c.school();
	}

	/** Whether the object passes the query's filters. */
	protected boolean matches(Call c, JSONObject o) {
		for (String k : c.query.keySet()) {
			String v = c.query.get(k);
			if (!NOT_FILTERS.contains(k) && o.has(k) && !same(o.opt(k), v)) {
				return false;
			}
		}
		String s = c.query.get("search");
		if (s != null && !s.isEmpty() && !(o.optString("name") + " " + o.optString("title") + " " + o.optString("description") + " " + o.optString("message") + " " + o.optString("course_code") + " " + o.optString("course_name")).toLowerCase().contains(s.toLowerCase())) {
			return false;
		}
		String ids = c.query.get("ids");
		return ids == null || ids.isEmpty() || Arrays.asList(ids.split(",")).contains(o.optString("id"));
	}

	/** A stored value against a query value (booleans also as 0/1). */
	static boolean same(Object stored, String v) {
		if (stored instanceof Boolean) {
			return stored.equals("1".equals(v) || "true".equals(v));
		}
		if (stored instanceof Number && v.matches("-?\\d+(\\.\\d+)?")) {
			return ((Number) stored).doubleValue() == Double.parseDouble(v);
		}
		return String.valueOf(stored).equals(v);
	}

	/** The object as the caller gets it. */
	protected JSONObject view(Call c, JSONObject o) throws Exception {
		return Backend.out(o);
	}

	/** POST: stores the body as a new object of the caller (and its school). */
	protected JSONObject create(Call c, JSONObject body) throws Exception {
		body.put("user_id", c.me().getInt("id"));
		if (c.school() != -1) {
			body.put("school_id", c.school());
		}
		return c.backend.insert(this.name, body);
	}

	/** PUT: merges the body's fields into the object; only its owner may. Returns the view. */
	protected JSONObject update(Call c, JSONObject o, JSONObject body) throws Exception {
		this.own(c, o);
		for (String k : keys(body)) {
			o.put(k, body.get(k));
		}
		return this.view(c, o);
	}

	/** DELETE: removes the object; only its owner may. */
	protected void delete(Call c, JSONObject o) {
		this.own(c, o);
		c.backend.table(this.name).remove(o);
	}

	/** Fails with 403 "Forbidden" unless the caller owns the object. */
	protected void own(Call c, JSONObject o) {
		if (o.has("user_id") && o.optInt("user_id") != c.meId()) {
			throw new Call.Fail(403, "Forbidden");
		}
	}

	/** The keys of an object. */
	public static List<String> keys(JSONObject o) {
		List<String> l = new ArrayList<>();
		for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
			l.add(it.next());
		}
		return l;
	}
}
