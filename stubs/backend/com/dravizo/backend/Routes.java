package com.dravizo.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stands in for the app's backend web service (test scope): the routes with rules of their own
 * (sessions, users, friend requests, feed posts and likes, groups, chat and inbox, uploads, app
 * configuration, schools, search, the token-only posts, the weather host). {@link CampusRoutes}
 * holds the campus and schedule ones, {@link ChatRoutes} the chat, {@link TweetsRoutes} the tweets.
 */
final class Routes {

	private Routes() {
	}

	/** Fills the backend's handler table. */
	static void install(Backend b) {
		b.routes.put("sessions", new Backend.Route() {
			@Override
			public Call.Reply handle(Call c) throws Exception {
				return sessions(c);
			}
		});
		b.routes.put("users", new Users());
		b.routes.put("friend_requests", new FriendRequests());
		b.routes.put("campus_threads", new Feed("campus_threads", null, null));
		b.routes.put("campus_comments", new Feed("campus_comments", "campus_threads", "campus_thread_id"));
		b.routes.put("group_threads", new Feed("group_threads", null, null));
		b.routes.put("group_comments", new Feed("group_comments", "group_threads", "group_thread_id"));
		b.routes.put("likes", new Backend.Route() {
			@Override
			public Call.Reply handle(Call c) throws Exception {
				return likes(c);
			}
		});
		b.routes.put("groups", new Groups());
		b.routes.put("post_categories", new PostCategories());
		b.routes.put("chat_messages", new ChatMessages());
		b.routes.put("inbox", new Backend.Route() {
			@Override
			public Call.Reply handle(Call c) throws Exception {
				return inbox(c);
			}
		});
		b.routes.put("gcm_registrations", new GcmRegistrations());
		b.routes.put("images", new Backend.Route() {
			@Override
			public Call.Reply handle(Call c) throws Exception {
				return images(c);
			}
		});
		b.routes.put("files", new Backend.Route() {
			@Override
			public Call.Reply handle(Call c) throws Exception {
				return Call.bytes(fileOf(c), "image/png");
			}
		});
		b.routes.put("app_configuration", new Backend.Route() {
			@Override
			public Call.Reply handle(Call c) throws Exception {
				return appConfiguration(c);
			}
		});
		b.routes.put("verify", new Backend.Route() {
			@Override
			public Call.Reply handle(Call c) throws Exception {
				return mailLink(c, "_verify_token", "Account verified.");
			}
		});
		b.routes.put("reset", new Backend.Route() {
			@Override
			public Call.Reply handle(Call c) throws Exception {
				return mailLink(c, "_reset_token", null);
			}
		});
		b.routes.put("schools", new Schools());
		b.routes.put("search", new Backend.Route() {
			@Override
			public Call.Reply handle(Call c) throws Exception {
				return search(c);
			}
		});
		b.routes.put("data", new Backend.Route() {
			@Override
			public Call.Reply handle(Call c) throws Exception {
				return Call.ok(c.backend.data.getJSONObject("weather"));
			}
		});
		for (String tokenOnly : new String[]{"device_identifiers", "app_events", "school_programs"}) {
			b.routes.put(tokenOnly, new TokenTable(tokenOnly));
		}
		CampusRoutes.install(b);
		ChatRoutes.install(b);
		TweetsRoutes.install(b);
	}

	// region helpers

	/** The internal id array of an object under a key (created when missing). */
	static JSONArray arr(JSONObject o, String key) throws JSONException {
		if (!(o.opt(key) instanceof JSONArray)) {
			o.put(key, new JSONArray());
		}
		return o.getJSONArray(key);
	}

	/** The internal map of an object under a key (created when missing). */
	static JSONObject map(JSONObject o, String key) throws JSONException {
		if (!(o.opt(key) instanceof JSONObject)) {
			o.put(key, new JSONObject());
		}
		return o.getJSONObject(key);
	}

	/** Whether an id array holds the id. */
	static boolean in(JSONArray a, int id) {
		for (int i = 0; i < a.length(); i++) {
			if (a.optInt(i) == id) {
				return true;
			}
		}
		return false;
	}

	/** Adds (true) or removes (false) an id of an id array. */
	static void set(JSONArray a, int id, boolean add) {
		for (int i = a.length() - 1; i >= 0; i--) {
			if (a.optInt(i) == id) {
				a.remove(i);
			}
		}
		if (add) {
			a.put(id);
		}
	}

	/** Writes likes, dislikes and the caller's user_like (1, 0, -1) of an object into its view. */
	static void likesView(Call c, JSONObject o, JSONObject v) throws JSONException {
		JSONObject l = map(o, "_likes");
		int likes = 0;
		int dislikes = 0;
		for (String k : Table.keys(l)) {
			if (l.getInt(k) > 0) {
				likes++;
			}
			else {
				dislikes++;
			}
		}
		v.put("likes", likes).put("dislikes", dislikes).put("user_like", l.optInt(String.valueOf(c.meId())));
	}

	/** Marks the items of a table listed so far as read by the caller in an object (a channel, group or thread; may be null). */
	static void markRead(Call c, JSONObject o, String items) throws JSONException {
		if (o != null) {
			int last = 0;
			for (JSONObject i : c.backend.table(items)) {
				last = Math.max(last, i.optInt("id"));
			}
			map(o, "_read").put(String.valueOf(c.meId()), last);
		}
	}

	/** The items of a table in an object (the items' key holds its id) that others added since the caller last read it. */
	static int unread(Call c, JSONObject o, String items, String key) throws JSONException {
		int read = map(o, "_read").optInt(String.valueOf(c.meId()));
		int n = 0;
		for (JSONObject i : c.backend.table(items)) {
			if (c.meId() != 0 && i.optInt(key) == o.optInt("id") && i.optInt("user_id") != c.meId() && i.optInt("id") > read) {
				n++;
			}
		}
		return n;
	}

	/** Applies a body's "like" (1 like, 0 none, -1 dislike) of the caller to an object. */
	static void like(Call c, JSONObject o, JSONObject body) throws JSONException {
		if (body.has("like")) {
			int v = body.getInt("like");
			JSONObject l = map(o, "_likes");
			if (v == 0) {
				l.remove(String.valueOf(c.meId()));
			}
			else {
				l.put(String.valueOf(c.meId()), v > 0 ? 1 : -1);
			}
		}
	}

	/** The user with that login email (or secondary email), or null. */
	static JSONObject userByEmail(Backend b, String email) throws JSONException {
		for (JSONObject u : b.table("users")) {
			if (u.optString("email").equalsIgnoreCase(email)) {
				return u;
			}
			JSONArray s = u.optJSONArray("secondary_emails");
			for (int i = 0; s != null && i < s.length(); i++) {
				if (s.getJSONObject(i).optString("secondary_email").equalsIgnoreCase(email)) {
					return u;
				}
			}
		}
		return null;
	}

	/** A user as the caller sees it: with counts and the caller's relation to it. */
	static JSONObject userView(Call c, JSONObject u) throws JSONException {
		JSONObject v = Backend.out(u);
		int id = u.getInt("id");
		int me = c.meId();
		v.put("num_friends", arr(u, "_friends").length());
		v.put("specific_gender", u.optString("gender"));
		boolean other = me != 0 && me != id;
		v.put("is_friend", other && in(arr(u, "_friends"), me));
		v.put("is_blocked", other && in(arr(c.user, "_blocked"), id));
		v.put("pending_friend_request_received", other && pending(c.backend, id, me) != null);
		v.put("pending_friend_request_sent", other && pending(c.backend, me, id) != null);
		return v;
	}

	/** The pending friend request from one user to another, or null. */
	static JSONObject pending(Backend b, int from, int to) {
		for (JSONObject r : b.table("friend_requests")) {
			if (r.optInt("from_user_id") == from && r.optInt("to_user_id") == to && r.optInt("status") == 0) {
				return r;
			}
		}
		return null;
	}

	/** Makes two users friends (true) or ends their friendship. */
	static void friends(JSONObject a, JSONObject b, boolean on) throws JSONException {
		set(arr(a, "_friends"), b.getInt("id"), on);
		set(arr(b, "_friends"), a.getInt("id"), on);
	}

	/** Whether a user is a member of a group. */
	static boolean member(JSONObject group, int userId) throws JSONException {
		return map(group, "_members").has(String.valueOf(userId));
	}

	// endregion

	/** POST: log in ({email, password_md5, school_id}; a school with "_sign_in_needs_verified_account" takes verified users only); DELETE: log out of the request's session. */
	private static Call.Reply sessions(Call c) throws Exception {
		if (c.method.equals("DELETE")) {
			c.me();
			c.backend.sessions.remove(c.session);
			return Call.none();
		}
		JSONObject body = c.body();
		JSONObject u = userByEmail(c.backend, body.optString("email"));
		if (u == null || !u.optString("email").equalsIgnoreCase(body.optString("email")) || !u.getString("_password_md5").equals(body.optString("password_md5"))) {
			throw new Call.Fail(401, "credentials");
		}
		JSONObject school = c.backend.get("schools", u.getInt("school_id"));
		if (body.has("school_id") && body.getInt("school_id") != school.getInt("id")) {
			throw new Call.Fail(403, "other_school");
		}
		if (!body.has("school_id") && school.optInt("premium_level") == 3) {
			throw new Call.Fail(403, "white_label").with("school", Backend.out(school));
		}
		if (school.optBoolean("_sign_in_needs_verified_account") && u.optInt("status") != 1) {
			throw new Call.Fail(403, "not_verified");
		}
		String token = c.backend.openSession(u.getInt("id"));
		return Call.created(new JSONObject().put("session_token", token).put("user_id", u.getInt("id")).put("email", u.getString("email")).put("school_id", school.getInt("id")));
	}

	/** Users: registration, the current user's changes, relations to other users, account closing. */
	private static final class Users extends Table {

		Users() {
			super("users");
		}

		@Override
		protected Call.Reply read(Call c) throws Exception {
			JSONObject me = c.me();
			if (c.id() != null) {
				return Call.ok(userView(c, c.backend.get("users", c.id())));
			}
			String name = c.query.get("name");
			int friendsOf = c.qi("friends_of_user_id", 0);
			JSONObject group = c.query.containsKey("group_id") ? c.backend.get("groups", c.query.get("group_id")) : null;
			if (group != null && !member(group, me.getInt("id"))) {
				throw new Call.Fail(403, "not_member");
			}
			JSONArray friends = friendsOf == 0 ? null : arr(c.backend.get("users", friendsOf), "_friends");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject u : c.backend.table("users")) {
				int id = u.getInt("id");
				if ((name == null || (u.optString("firstname") + " " + u.optString("lastname") + " " + u.optString("username")).toLowerCase().contains(name.toLowerCase()))
						&& (friends == null || in(friends, id))
						&& (group == null || member(group, id) && (id == me.getInt("id") || map(group, "_members").getJSONObject(String.valueOf(id)).optBoolean("is_membership_visible", true)))
						&& (!"1".equals(c.query.get("blocked")) || in(arr(me, "_blocked"), id))) {
					l.add(userView(c, u));
				}
			}
			return Call.ok(Call.array(page(c, l)));
		}

		/** Registration by email and password, or by an integration (school account) login. */
		@Override
		protected JSONObject create(Call c, JSONObject body) throws Exception {
			JSONObject school = c.backend.get("schools", body.getInt("school_id"));
			JSONObject u = new JSONObject().put("school_id", school.getInt("id")).put("looking_for", "").put("avatar_url", "").put("avatar_thumb_url", "")
					.put("cover_photo_url", "").put("global_notify", true).put("campus_group_notify", true).put("user_cal_share", 1)
					.put("is_membership_visible", 1).put("receive_app_social_emails", true).put("read_only_fields", new JSONArray()).put("secondary_emails", new JSONArray());
			String temp = null;
			if (body.has("account_type")) {
				// a web sign-in sends no username and its token as the password
				String username = body.optString("account_username");
				JSONObject login = CampusRoutes.sisLogin(c.backend, school.getInt("id"), body.getInt("account_type"), username, body.optString("account_password"), username.isEmpty() ? body.optString("account_password") : null);
				if (userByEmail(c.backend, login.getString("email")) != null) {
					throw new Call.Fail(409, "email");
				}
				temp = c.backend.randomHex();
				u.put("email", login.getString("email")).put("firstname", login.optString("firstname")).put("lastname", login.optString("lastname"))
						.put("status", 1).put("_password_md5", temp).put("read_only_fields", new JSONArray(Arrays.asList("firstname", "lastname")));
			}
			else {
				String email = body.getString("email");
				if (userByEmail(c.backend, email) != null) {
					throw new Call.Fail(409, "email");
				}
				JSONArray suffixes = school.optJSONArray("allowed_email_suffixes");
				boolean allowed = suffixes == null || suffixes.length() == 0;
				for (int i = 0; !allowed && i < suffixes.length(); i++) {
					allowed = email.toLowerCase().endsWith(suffixes.getString(i).toLowerCase());
				}
				if (!allowed) {
					throw new Call.Fail(403, "email");
				}
				String birthdate = body.optString("birthdate", "");
				if (!birthdate.isEmpty()) {
					Calendar limit = Calendar.getInstance();
					limit.add(Calendar.YEAR, -13);
					if (birthdate.compareTo(String.format("%tF", limit)) > 0) {
						throw new Call.Fail(403, "age");
					}
				}
				u.put("email", email).put("firstname", body.optString("firstname")).put("lastname", body.optString("lastname")).put("gender", body.optString("gender"))
						.put("birthdate", birthdate).put("status", 0).put("_password_md5", Backend.md5(body.getString("password")));
			}
			u.put("username", (u.getString("firstname") + " " + u.getString("lastname")).trim());
			c.backend.insert("users", u);
			u.put("jid", "user" + u.getInt("id") + "@chat");
			return temp == null ? u : new JSONObject(u.toString()).put("temp_password", temp);
		}

		@Override
		protected JSONObject view(Call c, JSONObject o) throws Exception {
			return c.user == null ? Backend.out(o) : userView(c, o);
		}

		@Override
		protected JSONObject target(Call c) throws JSONException {
			return c.segment == null ? c.me() : c.backend.get("users", c.segment);
		}

		/** The current user's own fields, password, secondary emails, school account sync; or block/unfriend of another user. */
		@Override
		protected JSONObject update(Call c, JSONObject u, JSONObject body) throws Exception {
			JSONObject me = c.me();
			if (u != me) {
				if (body.has("block")) {
					set(arr(me, "_blocked"), u.getInt("id"), body.getInt("block") == 1);
					if (body.getInt("block") == 1) {
						friends(me, u, false);
					}
				}
				if (body.optInt("unfriend") == 1) {
					friends(me, u, false);
				}
				return userView(c, u);
			}
			if (body.has("new_password")) {
				String current = body.optString("current_password");
				if (!Backend.md5(current).equals(me.getString("_password_md5")) && !current.equals(me.getString("_password_md5"))) {
					throw new Call.Fail(403, "password");
				}
				me.put("_password_md5", Backend.md5(body.getString("new_password")));
			}
			if (body.has("secondary_email")) {
				String email = body.getString("secondary_email");
				JSONArray s = arr(me, "secondary_emails");
				if (body.optInt("is_remove_secondary_email") == 1) {
					for (int i = s.length() - 1; i >= 0; i--) {
						if (s.getJSONObject(i).getString("secondary_email").equalsIgnoreCase(email)) {
							s.remove(i);
						}
					}
				}
				else if (userByEmail(c.backend, email) != null) {
					throw new Call.Fail(409, "email");
				}
				else {
					s.put(new JSONObject().put("secondary_email", email));
				}
			}
			if (body.has("academic_account_id")) {
				CampusRoutes.sync(c, body);
			}
			JSONArray readOnly = arr(me, "read_only_fields");
			for (String k : keys(body)) {
				if (me.has(k) && !k.startsWith("_") && !Arrays.asList("id", "email", "status", "secondary_emails", "read_only_fields").contains(k) && !readOnly.toString().contains("\"" + k + "\"")) {
					me.put(k, body.get(k));
				}
			}
			if (body.has("firstname") || body.has("lastname")) {
				me.put("username", (me.getString("firstname") + " " + me.getString("lastname")).trim());
			}
			return userView(c, me);
		}

		/** Closes the current user's account (the reason is kept). */
		@Override
		protected void delete(Call c, JSONObject u) {
			c.backend.table("users").remove(c.me());
			c.backend.sessions.values().removeIf(new Predicate<Integer>() {
				@Override
				public boolean test(Integer id) {
					return id == c.meId();
				}
			});
			c.backend.table("account_closures").add(new JSONObject(Map.of("user_id", c.meId(), "reason", new String(c.raw, StandardCharsets.UTF_8))));
		}
	}

	/** Friend requests: sending, the incoming pending ones, answering. */
	private static final class FriendRequests extends Table {

		FriendRequests() {
			super("friend_requests");
		}

		@Override
		protected List<JSONObject> list(Call c) throws Exception {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject r : c.backend.table("friend_requests")) {
				if (r.optInt("to_user_id") == c.meId() && r.optInt("status") == 0 && (!c.query.containsKey("from_user_id") || r.optInt("from_user_id") == c.qi("from_user_id", 0))) {
					l.add(r);
				}
			}
			return l;
		}

		@Override
		protected boolean matches(Call c, JSONObject o) {
			return true;
		}

		@Override
		protected JSONObject view(Call c, JSONObject r) throws Exception {
			int other = r.getInt("from_user_id") == c.meId() ? r.getInt("to_user_id") : r.getInt("from_user_id");
			return new JSONObject().put("id", r.getInt("id")).put("other_user", userView(c, c.backend.get("users", other)));
		}

		@Override
		protected JSONObject create(Call c, JSONObject body) throws Exception {
			JSONObject me = c.me();
			JSONArray to = body.has("recipient_user_id_list") ? body.getJSONArray("recipient_user_id_list") : new JSONArray().put(body.getInt("recipient_user_id"));
			JSONObject r = null;
			for (int i = 0; i < to.length(); i++) {
				JSONObject u = c.backend.get("users", to.getInt(i));
				int id = u.getInt("id");
				if (id == me.getInt("id") || in(arr(me, "_friends"), id) || in(arr(me, "_blocked"), id) || in(arr(u, "_blocked"), me.getInt("id"))) {
					throw new Call.Fail(403, "Forbidden");
				}
				r = pending(c.backend, me.getInt("id"), id);
				if (r == null) {
					r = c.backend.insert("friend_requests", new JSONObject().put("from_user_id", me.getInt("id")).put("to_user_id", id).put("message", body.optString("message")).put("status", 0));
				}
			}
			return r;
		}

		/** Answer 1 accepts (the two become friends), 0 declines. */
		@Override
		protected JSONObject update(Call c, JSONObject r, JSONObject body) throws Exception {
			if (r.getInt("to_user_id") != c.meId() || r.getInt("status") != 0) {
				throw new Call.Fail(404, "not found");
			}
			boolean accept = body.optInt("answer") == 1;
			r.put("status", accept ? 1 : 2);
			if (accept) {
				friends(c.me(), c.backend.get("users", r.getInt("from_user_id")), true);
			}
			return new JSONObject();
		}

		@Override
		protected boolean visible(Call c, JSONObject o) {
			return true;
		}
	}

	/** Threads and comments of the campus feed and of groups, with their likes and comment counts. */
	private static final class Feed extends Table {

		private final String parent;
		private final String parentKey;

		Feed(String name, String parent, String parentKey) {
			super(name);
			this.parent = parent;
			this.parentKey = parentKey;
		}

		@Override
		protected boolean newestFirst() {
			return this.parent == null;
		}

		@Override
		protected boolean visible(Call c, JSONObject o) {
			return this.parent != null || o.optInt("is_global") == 1 || super.visible(c, o);
		}

		@Override
		protected boolean matches(Call c, JSONObject o) {
			String types = c.query.get("types");
			return super.matches(c, o)
					&& (this.parentKey == null || !c.query.containsKey("thread_id") || o.optInt(this.parentKey) == c.qi("thread_id", 0))
					&& (types == null || types.isEmpty() || Arrays.asList(types.split(",")).contains(o.optString("post_type")))
					&& (!"1".equals(c.query.get("self")) || o.optInt("user_id") == c.meId());
		}

		@Override
		protected JSONObject view(Call c, JSONObject o) throws Exception {
			JSONObject v = Backend.out(o);
			likesView(c, o, v);
			if (this.parent == null) {
				v.put("num_unread_comments", unread(c, o, this.name.replace("threads", "comments"), this.name.replace("threads", "thread_id")));
			}
			return v;
		}

		/** A list marks what it shows as read by the caller: its thread's comments, its group's threads, its channels' threads. */
		@Override
		protected Call.Reply read(Call c) throws Exception {
			Call.Reply r = super.read(c);
			if (c.segment == null || c.range() != null) {
				if (this.parent != null) {
					markRead(c, c.backend.find(this.parent, c.query.get("thread_id")), this.name);
				}
				else if (this.name.equals("group_threads")) {
					markRead(c, c.backend.find("groups", c.query.get("group_id")), this.name);
				}
				else if (c.query.get("types") != null && !"1".equals(c.query.get("self"))) {
					for (String type : c.query.get("types").split(",")) {
						markRead(c, c.backend.find("post_categories", type), this.name);
					}
				}
			}
			return r;
		}

		@Override
		protected JSONObject create(Call c, JSONObject body) throws Exception {
			JSONObject me = c.me();
			if (me.optInt("status") != 1) {
				throw new Call.Fail(403, "not_verified");
			}
			boolean anonymous = body.optInt("is_anonymous") == 1;
			String image = body.optString(this.parent == null ? "message_image_url" : "comment_image_url", "");
			JSONObject o = new JSONObject().put("user_id", me.getInt("id")).put("display_name", anonymous ? "Anonymous" : me.optString("username"))
					.put("is_anonymous", anonymous ? 1 : 0).put("post_type", body.optInt("post_type")).put("has_image", image.isEmpty() ? 0 : 1)
					.put("image_url", image).put("image_thumb_url", image).put("added_time", Backend.now()).put("avatar_thumb", anonymous ? "" : me.optString("avatar_thumb_url"))
					.put("school_name", c.backend.get("schools", me.getInt("school_id")).getString("name"));
			if (this.parent == null) {
				o.put("message", body.getString("message")).put("school_id", me.getInt("school_id")).put("comment_count", 0).put("last_comment_time", -1).put("num_unread_comments", 0);
				if (this.name.equals("group_threads")) {
					JSONObject group = c.backend.get("groups", body.getInt("group_id"));
					if (!member(group, me.getInt("id"))) {
						throw new Call.Fail(403, "not_member");
					}
					o.put("group_id", group.getInt("id"));
				}
				else {
					o.put("is_global", body.optInt("is_global"));
				}
			}
			else {
				JSONObject thread = c.backend.get(this.parent, body.getInt("thread_id"));
				thread.put("comment_count", thread.getInt("comment_count") + 1).put("last_comment_time", Backend.now());
				o.put("comment", body.getString("comment")).put(this.parentKey, thread.getInt("id"));
			}
			return c.backend.insert(this.name, o);
		}

		/** The caller's like, or the author's image. */
		@Override
		protected JSONObject update(Call c, JSONObject o, JSONObject body) throws Exception {
			like(c, o, body);
			if (body.has("message_image_url")) {
				this.own(c, o);
				o.put("image_url", body.getString("message_image_url")).put("image_thumb_url", body.getString("message_image_url")).put("has_image", 1);
			}
			return this.view(c, o);
		}

		/** The author removes a post (a thread with its comments). */
		@Override
		protected void delete(Call c, JSONObject o) {
			super.delete(c, o);
			try {
				if (this.parent != null) {
					JSONObject thread = c.backend.find(this.parent, o.getInt(this.parentKey));
					if (thread != null) {
						thread.put("comment_count", thread.getInt("comment_count") - 1);
					}
				}
				else {
					String comments = this.name.replace("threads", "comments");
					final String key = this.name.replace("threads", "thread_id");
					c.backend.table(comments).removeIf(new Predicate<JSONObject>() {
						@Override
						public boolean test(JSONObject k) {
							return k.optInt(key) == o.optInt("id");
						}
					});
				}
			}
			catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** GET ?obj_type=campus_thread|campus_comment|group_thread|group_comment&obj_id=: the users who like it. */
	private static Call.Reply likes(Call c) throws Exception {
		c.me();
		JSONObject o = c.backend.get(c.query.get("obj_type") + "s", c.query.get("obj_id"));
		JSONObject l = map(o, "_likes");
		List<JSONObject> users = new ArrayList<>();
		for (String k : Table.keys(l)) {
			JSONObject u = c.backend.find("users", k);
			if (l.getInt(k) > 0 && u != null) {
				users.add(new JSONObject().put("id", u.getInt("id")).put("username", u.optString("username")).put("avatar_thumb_url", u.optString("avatar_thumb_url")));
			}
		}
		return Call.ok(Call.array(Table.page(c, users)));
	}

	/** Social groups and their members (join, leave, notification and visibility choices). */
	private static final class Groups extends Table {

		Groups() {
			super("groups");
		}

		@Override
		protected boolean matches(Call c, JSONObject g) {
			try {
				if (c.query.containsKey("store_id")) {
					return g.optInt("group_type") != 1 && g.optInt("related_obj_id") == c.qi("store_id", 0);
				}
				if (c.query.containsKey("calendar_id")) {
					JSONObject course = c.backend.find("school_courses", g.optInt("related_obj_id"));
					return g.optInt("group_type") == 1 && course != null && course.optJSONArray("time_info").toString().matches(".*\"calendar_id\":" + c.query.get("calendar_id") + "\\b.*");
				}
				return member(g, c.meId()) && (!c.query.containsKey("type") || g.optInt("group_type") == c.qi("type", 0));
			}
			catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		protected JSONObject view(Call c, JSONObject g) throws Exception {
			JSONObject m = map(g, "_members").optJSONObject(String.valueOf(c.meId()));
			return Backend.out(g).put("member_type", m == null ? 0 : 1).put("num_unread_threads", unread(c, g, "group_threads", "group_id"))
					.put("receive_notification", m == null || m.optBoolean("receive_notification", true))
					.put("is_membership_visible", m == null || m.optBoolean("is_membership_visible", true));
		}

		@Override
		protected JSONObject update(Call c, JSONObject g, JSONObject body) throws Exception {
			String me = String.valueOf(c.meId());
			JSONObject members = map(g, "_members");
			if (body.optInt("join") == 1 && !members.has(me)) {
				members.put(me, new JSONObject());
			}
			if (body.optInt("leave") == 1) {
				members.remove(me);
			}
			for (String k : new String[]{"receive_notification", "is_membership_visible"}) {
				if (body.has(k)) {
					if (!members.has(me)) {
						throw new Call.Fail(403, "not_member");
					}
					members.getJSONObject(me).put(k, body.getInt(k) == 1);
				}
			}
			return this.view(c, g);
		}
	}

	/** Campus feed post categories, with the caller's notification choice. */
	private static final class PostCategories extends Table {

		PostCategories() {
			super("post_categories");
		}

		@Override
		protected JSONObject view(Call c, JSONObject o) throws Exception {
			return Backend.out(o).put("receive_notification", !in(arr(o, "_muted"), c.meId())).put("user_num_unread", unread(c, o, "campus_threads", "post_type"));
		}

		@Override
		protected JSONObject update(Call c, JSONObject o, JSONObject body) throws Exception {
			set(arr(o, "_muted"), c.meId(), body.optInt("receive_notification", 1) == 0);
			return this.view(c, o);
		}
	}

	/** Chat messages between the caller and another user (newest first); reading marks them read. */
	private static final class ChatMessages extends Table {

		ChatMessages() {
			super("chat_messages");
		}

		@Override
		protected boolean newestFirst() {
			return true;
		}

		@Override
		protected boolean visible(Call c, JSONObject m) {
			int other = c.qi("other_user_id", 0);
			int me = c.meId();
			return (m.optInt("from_user_id") == me && (other == 0 || m.optInt("to_user_id") == other)) || (m.optInt("to_user_id") == me && (other == 0 || m.optInt("from_user_id") == other));
		}

		@Override
		protected boolean matches(Call c, JSONObject o) {
			return true;
		}

		@Override
		protected Call.Reply read(Call c) throws Exception {
			Call.Reply r = super.read(c);
			for (JSONObject m : c.backend.table(this.name)) {
				if (m.optInt("to_user_id") == c.meId() && (c.segment != null ? m.optString("id").equals(c.segment) : m.optInt("from_user_id") == c.qi("other_user_id", 0))) {
					m.put("is_read", 1);
				}
			}
			return r;
		}

		@Override
		protected void own(Call c, JSONObject o) {
		}

		/** DELETE /id: one message; DELETE ?other_user_id=: the whole conversation. */
		@Override
		public Call.Reply handle(Call c) throws Exception {
			if (c.method.equals("DELETE") && c.segment == null) {
				c.me();
				c.backend.table(this.name).removeIf(new Predicate<JSONObject>() {
					@Override
					public boolean test(JSONObject m) {
						return ChatMessages.this.visible(c, m);
					}
				});
				return Call.none();
			}
			return super.handle(c);
		}
	}

	/** The caller's conversations (id = the other user's id), latest first. */
	private static Call.Reply inbox(Call c) throws Exception {
		int me = c.me().getInt("id");
		Map<Integer, JSONObject> boxes = new LinkedHashMap<>();
		List<JSONObject> messages = new ArrayList<>(c.backend.table("chat_messages"));
		for (int i = messages.size() - 1; i >= 0; i--) {
			JSONObject m = messages.get(i);
			int other = m.getInt("from_user_id") == me ? m.getInt("to_user_id") : m.getInt("from_user_id");
			JSONObject u = c.backend.find("users", other);
			if ((m.getInt("from_user_id") == me || m.getInt("to_user_id") == me) && u != null) {
				JSONObject box = boxes.get(other);
				if (box == null) {
					box = new JSONObject().put("id", other).put("other_user_id", other).put("other_user", userView(c, u)).put("last_message", m.getString("message"))
							.put("last_message_time", m.getLong("time")).put("num_unread", 0);
					boxes.put(other, box);
				}
				if (m.getInt("to_user_id") == me && m.optInt("is_read") == 0) {
					box.put("num_unread", box.getInt("num_unread") + 1);
				}
			}
		}
		if (c.id() != null) {
			JSONObject box = boxes.get(c.id());
			if (box == null) {
				throw new Call.Fail(404, "not found");
			}
			return Call.ok(box);
		}
		return Call.ok(Call.array(Table.page(c, new ArrayList<>(boxes.values()))));
	}

	/** POST ?type=: the body is the image; it is served back under /files/. */
	private static Call.Reply images(Call c) throws Exception {
		c.me();
		String file = c.backend.randomHex() + ".png";
		c.backend.files.put(file, c.raw);
		String url = c.backend.fileURL(file);
		return Call.created(c.backend.insert("images", new JSONObject().put("user_id", c.meId()).put("image_type", c.qi("type", 0)).put("image_url", url).put("image_thumb_url", url)));
	}

	private static byte[] fileOf(Call c) {
		byte[] f = c.segment == null ? null : c.backend.files.get(c.segment);
		if (f == null) {
			throw new Call.Fail(404, "not found");
		}
		return f;
	}

	/** GET: the app configuration of the school; PUT (API key): password reset or verification mail. */
	private static Call.Reply appConfiguration(Call c) throws Exception {
		if (c.method.equals("GET")) {
			int school = c.namespaced ? c.school() : c.qi("school_id", c.me().optInt("school_id"));
			for (JSONObject o : c.backend.table("app_configuration")) {
				if (o.optInt("school_id") == school) {
					return Call.ok(Backend.out(o));
				}
			}
			throw new Call.Fail(404, "not found");
		}
		JSONObject body = c.body();
		JSONObject u = userByEmail(c.backend, body.optString("email"));
		if (u == null || (body.has("school_id") && u.getInt("school_id") != body.getInt("school_id"))) {
			throw new Call.Fail(404, "email");
		}
		boolean verify = body.optInt("request_verification_email") == 1;
		if (verify && u.optInt("status") == 1) {
			throw new Call.Fail(409, "verified");
		}
		String token = c.backend.randomHex();
		u.put(verify ? "_verify_token" : "_reset_token", token);
		c.backend.table("mails").add(new JSONObject().put("to", u.getString("email")).put("link", c.backend.fileURL("").replace("/files/", verify ? "/verify/" : "/reset/") + token));
		System.out.println("Backend mail to " + u.getString("email") + ": " + c.backend.table("mails").get(c.backend.table("mails").size() - 1).getString("link"));
		return Call.ok(new JSONObject());
	}

	/** GET /verify/token verifies the account; GET /reset/token gives a new password. */
	private static Call.Reply mailLink(Call c, String key, String done) throws Exception {
		for (JSONObject u : c.backend.table("users")) {
			if (c.segment != null && c.segment.equals(u.optString(key, null))) {
				u.remove(key);
				String text = done;
				if (done == null) {
					String password = c.backend.randomHex().substring(0, 10);
					u.put("_password_md5", Backend.md5(password));
					text = "Your new password: " + password;
				}
				else {
					u.put("status", 1);
				}
				return Call.bytes(text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
			}
		}
		throw new Call.Fail(404, "not found");
	}

	/** Schools (no session needed): by id, by name, near a place (200 km, nearest first). */
	private static final class Schools extends Table {

		Schools() {
			super("schools");
		}

		@Override
		protected void readAuth(Call c) {
		}

		@Override
		protected List<JSONObject> list(Call c) throws Exception {
			List<JSONObject> l = new ArrayList<>();
			String name = c.query.get("name");
			for (JSONObject s : c.backend.table("schools")) {
				if ((name == null || (s.optString("name") + " " + s.optString("short_name")).toLowerCase().contains(name.toLowerCase()))
						&& (!c.query.containsKey("latitude") || km(c, s) < 200)) {
					l.add(s);
				}
			}
			if (c.query.containsKey("latitude")) {
				l.sort(new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return Double.compare(km(c, a), km(c, b));
					}
				});
			}
			return l;
		}

		private static double km(Call c, JSONObject s) {
			double lat = Math.toRadians(Double.parseDouble(c.query.get("latitude")));
			double lat2 = Math.toRadians(s.optDouble("latitude"));
			double dLon = Math.toRadians(s.optDouble("longitude") - Double.parseDouble(c.query.get("longitude")));
			return 6371 * Math.acos(Math.min(1, Math.sin(lat) * Math.sin(lat2) + Math.cos(lat) * Math.cos(lat2) * Math.cos(dLon)));
		}
	}

	/** GET ?query=: events, stores, links, places, services, job listings and users whose name holds the text. */
	private static Call.Reply search(Call c) throws Exception {
		if (!c.namespaced) {
			c.me();
		}
		String text = c.query.getOrDefault("query", "").toLowerCase();
		List<JSONObject> l = new ArrayList<>();
		String[][] sources = {{"events", "event", "title"}, {"stores", "store", "name"}, {"campus_links", "campus_link", "name"}, {"campus_pois", "campus_poi", "name"},
				{"campus_services", "campus_service", "name"}, {"job_listings", "job_listing", "title"}, {"users", "user", "username"}};
		for (String[] s : sources) {
			for (JSONObject o : c.backend.table(s[0])) {
				boolean school = !o.has("school_id") || o.optInt("school_id") == c.school();
				if (school && !text.isEmpty() && o.optString(s[2]).toLowerCase().contains(text) && (!s[1].equals("user") || !c.namespaced)) {
					l.add(new JSONObject().put("id", o.getInt("id")).put("obj_type", s[1]).put("name", o.optString(s[2])).put("secondary_name", o.optString("secondary_name", ""))
							.put("description", o.optString("description", "")).put("img_url", o.optString("img_url", o.optString("logo_url", o.optString("avatar_thumb_url", ""))))
							.put("latitude", o.optDouble("latitude", 0)).put("longitude", o.optDouble("longitude", 0)).put("start", o.optLong("start", -1)).put("end", o.optLong("end", -1))
							.put("category", o.optInt("category_id", -1)));
				}
			}
		}
		return Call.ok(Call.array(Table.page(c, l)));
	}

	/** Push registration ids of the users' devices, named by the registration id (409 when known). */
	private static final class GcmRegistrations extends Table {

		GcmRegistrations() {
			super("gcm_registrations");
		}

		private static JSONObject byRegistrationId(Call c, String id) {
			for (JSONObject o : c.backend.table("gcm_registrations")) {
				if (o.optString("registration_id").equals(id)) {
					return o;
				}
			}
			return null;
		}

		@Override
		protected JSONObject create(Call c, JSONObject body) throws Exception {
			if (byRegistrationId(c, body.getString("registration_id")) != null) {
				throw new Call.Fail(409, "exists");
			}
			return c.backend.insert(this.name, body.put("user_id", c.me().getInt("id")));
		}

		@Override
		protected JSONObject target(Call c) {
			c.me();
			JSONObject o = byRegistrationId(c, c.segment);
			if (o == null) {
				throw new Call.Fail(404, "not found");
			}
			return o;
		}

		@Override
		protected JSONObject update(Call c, JSONObject o, JSONObject body) throws Exception {
			o.put("user_id", c.meId()).put("is_activated", body.optInt("is_activated"));
			return this.view(c, o);
		}

		@Override
		protected void own(Call c, JSONObject o) {
		}
	}

	/** Collections posted with the API key alone (device identifiers, app events, school programs). */
	private static final class TokenTable extends Table {

		TokenTable(String name) {
			super(name);
		}

		@Override
		protected JSONObject create(Call c, JSONObject body) throws Exception {
			return c.backend.insert(this.name, body);
		}

		@Override
		protected JSONObject target(Call c) {
			return c.backend.get(this.name, c.segment);
		}
	}
}
