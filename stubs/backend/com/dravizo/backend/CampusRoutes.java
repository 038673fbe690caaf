package com.dravizo.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stands in for the app's backend web service (test scope): the campus and schedule routes with
 * rules of their own (events and attendance, service providers, stores, campus games and places,
 * calendars and their events, courses, school accounts and their syncs against the data file's
 * "sis_logins", which stand for the schools' own systems).
 */
final class CampusRoutes {

	private CampusRoutes() {
	}

	/** Adds the campus and schedule routes to the handler table. */
	static void install(Backend b) {
		b.routes.put("events", new Events());
		b.routes.put("campus_service_providers", new Providers());
		b.routes.put("stores", new Liked("stores"));
		b.routes.put("store_announcements", new Table("store_announcements") {
			@Override
			protected boolean newestFirst() {
				return true;
			}
		});
		b.routes.put("campus_games", new Games());
		b.routes.put("campus_pois", new Table("campus_pois") {
			@Override
			protected JSONObject update(Call c, JSONObject o, JSONObject body) throws Exception {
				if (body.optInt("checkin") == 1) {
					Routes.map(o, "_checkins").put(String.valueOf(c.meId()), new JSONObject().put("time", Backend.now()).put("campus_tour_id", body.optInt("campus_tour_id")));
				}
				return this.view(c, o);
			}

			@Override
			protected JSONObject view(Call c, JSONObject o) throws JSONException {
				return poi(c, o);
			}
		});
		b.routes.put("campus_tours", new Table("campus_tours") {
			@Override
			protected JSONObject view(Call c, JSONObject o) throws JSONException {
				JSONArray stops = new JSONArray();
				for (int i = 0; i < o.getJSONArray("poi_ids").length(); i++) {
					stops.put(poi(c, c.backend.get("campus_pois", o.getJSONArray("poi_ids").get(i))));
				}
				return Backend.out(o).put("campus_pois", stops);
			}
		});
		for (String open : new String[] {"campus_services", "campus_service_categories"}) {
			// the campus directory is read logged out as well (the security service by the school's id)
			b.routes.put(open, new Table(open) {
				@Override
				protected void readAuth(Call c) {
				}
			});
		}
		b.routes.put("calendars", new Calendars());
		b.routes.put("curriculums", new Table("curriculums") {
			@Override
			protected boolean visible(Call c, JSONObject o) {
				return o.optInt("user_id") == c.meId();
			}
		});
		b.routes.put("user_events", new UserEvents());
		b.routes.put("school_courses", new Courses());
		b.routes.put("academic_accounts", new Accounts());
		b.routes.put("course_syncs", new Backend.Route() {
			@Override
			public Call.Reply handle(Call c) throws Exception {
				if (c.method.equals("GET")) {
					// the state the store keeps for the account's sync: 0 (idle) unless a running one is recorded,
					// since a sync here ends within its own request
					JSONObject a = mine(c, c.backend.get("academic_accounts", c.segment));
					return Call.ok(new JSONObject().put("course_sync_status", a.optInt("_course_sync_status")));
				}
				sync(c, c.body());
				return Call.ok(new JSONObject());
			}
		});
	}

	/** Fails with 404 unless the object belongs to the caller. */
	static JSONObject mine(Call c, JSONObject o) {
		if (o.optInt("user_id") != c.me().optInt("id")) {
			throw new Call.Fail(404, "not found");
		}
		return o;
	}

	/**
	 * The school system login that matches (by username and password, or by token: a login token, or
	 * the portal password that the app's native form sends as one); else 403 "account_data".
	 */
	static JSONObject sisLogin(Backend b, int school, int accountType, String username, String password, String token) {
		for (JSONObject l : b.table("sis_logins")) {
			boolean type = accountType == 0 || Arrays.asList(l.optString("account_types").split(",")).contains(String.valueOf(accountType));
			boolean login = token != null ? token.equals(l.optString("token")) || token.equals(l.optString("password")) : l.optString("username").equals(username) && l.optString("password").equals(password);
			if (l.optInt("school_id") == school && type && login) {
				return l;
			}
		}
		throw new Call.Fail(403, "account_data");
	}

	/**
	 * Runs the sync of one of the caller's school accounts ({academic_account_id, password_ciphertext
	 * | account_password | temp_password, auto_join_group}): a course account puts the login's courses
	 * in the user's timetable (a course not yet in it with its official times, in the user's calendar for their
	 * term), an events account copies its events into the user's integration calendar.
	 */
	static void sync(Call c, JSONObject body) throws JSONException {
		JSONObject a = mine(c, c.backend.get("academic_accounts", body.getInt("academic_account_id")));
		String password;
		try {
			password = body.has("password_ciphertext") ? new String(Base64.getDecoder().decode(body.getString("password_ciphertext"))) : body.optString("account_password", null);
		}
		catch (IllegalArgumentException e) {
			throw new Call.Fail(403, "account_data");
		}
		if (password == null && !a.optString("_temp_password").equals(body.optString("temp_password", "-"))) {
			throw new Call.Fail(403, "account_data");
		}
		JSONObject login = password == null ? sisLogin(c.backend, c.me().getInt("school_id"), 0, null, null, a.getString("_login_token"))
				: sisLogin(c.backend, c.me().getInt("school_id"), a.getInt("account_type"), a.getString("username"), password, null);
		JSONArray courses = login.optJSONArray("courses");
		for (int i = 0; courses != null && i < courses.length(); i++) {
			JSONObject course = c.backend.get("school_courses", courses.getInt(i));
			Routes.set(Routes.arr(course, "_enrolled"), c.meId(), true);
			JSONObject timetables = Routes.map(course, "_timetables");
			String me = String.valueOf(c.meId());
			if (!timetables.has(me)) {
				JSONArray official = Routes.arr(course, "time_info");
				JSONArray mine = Routes.arr(timetables, me);
				for (int j = 0; j < official.length(); j++) {
					JSONObject t = official.getJSONObject(j);
					mine.put(new JSONObject(t.toString()).put("calendar_id", termCalendar(c, t.getInt("calendar_id"))));
				}
			}
			for (JSONObject g : c.backend.table("groups")) {
				if (body.optInt("auto_join_group") == 1 && g.optInt("group_type") == 1 && g.optInt("related_obj_id") == course.getInt("id")) {
					Routes.map(g, "_members").put(String.valueOf(c.meId()), new JSONObject());
				}
			}
		}
		JSONArray events = login.optJSONArray("events");
		if (events != null) {
			JSONObject cal = null;
			for (JSONObject k : c.backend.table("calendars")) {
				if (k.optInt("creator_id") == c.meId() && k.optInt("type") == 10) {
					cal = k;
				}
			}
			if (cal == null) {
				cal = c.backend.insert("calendars", new JSONObject().put("creator_id", c.meId()).put("school_id", c.me().getInt("school_id")).put("name", login.optString("integration_name", "School events"))
						.put("type", 10).put("color", "#3F51B5").put("active_from", -1).put("active_until", -1));
			}
			final int calId = cal.getInt("id");
			c.backend.table("user_events").removeIf(new Predicate<JSONObject>() {
				@Override
				public boolean test(JSONObject e) {
					return e.optInt("calendar_id") == calId;
				}
			});
			for (int i = 0; i < events.length(); i++) {
				c.backend.insert("user_events", new JSONObject(events.getJSONObject(i).toString()).put("user_id", c.meId()).put("calendar_id", calId));
			}
			cal.put("last_content_edit_time", Backend.now());
		}
		a.put("last_successful_sync_time", Backend.now());
	}

	/**
	 * The school calendar itself when the caller subscribes to it, else the id of the caller's own calendar for its term
	 * (same type and dates), a copy of the school calendar made when the caller has none, as a student picking a section
	 * of that term would have.
	 */
	static int termCalendar(Call c, int schoolCalendarId) throws JSONException {
		JSONObject term = c.backend.get("calendars", schoolCalendarId);
		if (Calendars.subscribed(c, term)) {
			return schoolCalendarId;
		}
		for (JSONObject k : c.backend.table("calendars")) {
			if (k.optInt("creator_id") == c.meId() && k.optInt("type") == term.optInt("type") && k.optLong("active_from") == term.optLong("active_from")
					&& k.optLong("active_until") == term.optLong("active_until")) {
				return k.getInt("id");
			}
		}
		return c.backend.insert("calendars", new JSONObject().put("creator_id", c.meId()).put("school_id", c.me().getInt("school_id")).put("name", term.optString("name")).put("type", term.optInt("type"))
				.put("color", term.optString("color")).put("active_from", term.optLong("active_from")).put("active_until", term.optLong("active_until"))
				.put("last_content_edit_time", Backend.now())).getInt("id");
	}

	/** Campus events: attendance, check-in, likes, QR attendance verification and ratings. */
	private static final class Events extends Table {

		Events() {
			super("events");
		}

		private static JSONObject person(Call c, JSONObject e) throws JSONException {
			JSONObject people = Routes.map(e, "_people");
			String me = String.valueOf(c.meId());
			if (!people.has(me)) {
				people.put(me, new JSONObject().put("user_rating_percent", -1).put("user_feedback_text", ""));
			}
			return people.getJSONObject(me);
		}

		@Override
		protected boolean matches(Call c, JSONObject e) {
			try {
				JSONObject p = Routes.map(e, "_people").optJSONObject(String.valueOf(c.meId()));
				boolean verified = p != null && p.optInt("user_attend_verified") == 1;
				return super.matches(c, e) && (!"1".equals(c.query.get("verified_attended")) || verified) && (!"1".equals(c.query.get("not_rated")) || (verified && p.optInt("user_rating_percent") == -1));
			}
			catch (JSONException x) {
				throw new IllegalStateException(x);
			}
		}

		@Override
		protected JSONObject view(Call c, JSONObject e) throws Exception {
			JSONObject v = Backend.out(e);
			int attends = 0;
			int checkins = 0;
			int ratings = 0;
			int sum = 0;
			JSONObject people = Routes.map(e, "_people");
			for (String k : keys(people)) {
				JSONObject p = people.getJSONObject(k);
				attends += p.optInt("user_attend");
				checkins += p.optInt("user_checkin");
				if (p.optInt("user_rating_percent") >= 0) {
					ratings++;
					sum += p.getInt("user_rating_percent");
				}
			}
			v.put("attends", attends).put("checkins", checkins).put("avg_rating_percent", ratings == 0 ? e.optInt("avg_rating_percent") : sum / ratings);
			JSONObject p = people.optJSONObject(String.valueOf(c.meId()));
			for (String k : new String[]{"user_attend", "user_checkin", "user_attend_verified"}) {
				v.put(k, p == null ? 0 : p.optInt(k));
			}
			v.put("user_rating_percent", p == null ? -1 : p.optInt("user_rating_percent", -1)).put("user_feedback_text", p == null ? "" : p.optString("user_feedback_text"));
			Routes.likesView(c, e, v);
			return v;
		}

		/** Without an id: attendance verification by the event's QR code text. */
		@Override
		protected JSONObject target(Call c) throws JSONException {
			if (c.segment != null) {
				return super.target(c);
			}
			c.me();
			String qr = c.body().optString("attend_verification_data");
			for (JSONObject e : c.backend.table("events")) {
				if (qr.equals(e.optString("_qr", null))) {
					return e;
				}
			}
			throw new Call.Fail(404, "not found");
		}

		@Override
		protected JSONObject update(Call c, JSONObject e, JSONObject body) throws Exception {
			JSONObject p = person(c, e);
			if (body.has("attend_verification_data")) {
				p.put("user_attend_verified", 1).put("user_attend", 1);
			}
			for (String k : new String[]{"attend", "checkin"}) {
				if (body.has(k)) {
					p.put("user_" + k, body.getInt(k));
				}
			}
			if (body.has("user_rating_percent")) {
				if (p.optInt("user_attend_verified") != 1 || e.optInt("rating_scale_maximum") == -1) {
					throw new Call.Fail(403, "Forbidden");
				}
				p.put("user_rating_percent", Math.max(0, Math.min(100, body.getInt("user_rating_percent")))).put("user_feedback_text", body.optString("user_feedback_text"));
			}
			Routes.like(c, e, body);
			return this.view(c, e);
		}
	}

	/** Campus service providers: QR check-ins of the caller and their ratings. */
	private static final class Providers extends Table {

		Providers() {
			super("campus_service_providers");
		}

		private static List<JSONObject> checkins(Call c, JSONObject p, boolean mine) throws JSONException {
			List<JSONObject> l = new ArrayList<>();
			JSONArray a = Routes.arr(p, "_checkins");
			for (int i = 0; i < a.length(); i++) {
				if (!mine || a.getJSONObject(i).getInt("user_id") == c.meId()) {
					l.add(a.getJSONObject(i));
				}
			}
			return l;
		}

		@Override
		protected boolean matches(Call c, JSONObject p) {
			try {
				boolean unrated = false;
				for (JSONObject k : checkins(c, p, true)) {
					unrated |= k.getInt("user_rating_percent") == -1;
				}
				return super.matches(c, p) && (!"1".equals(c.query.get("not_rated")) || unrated);
			}
			catch (JSONException x) {
				throw new IllegalStateException(x);
			}
		}

		@Override
		protected JSONObject view(Call c, JSONObject p) throws Exception {
			JSONArray mine = new JSONArray();
			for (JSONObject k : checkins(c, p, true)) {
				mine.put(new JSONObject().put("verified_checkin_id", k.getInt("verified_checkin_id")).put("checkin_time", k.getLong("checkin_time")).put("user_rating_percent", k.getInt("user_rating_percent")));
			}
			int ratings = 0;
			int sum = 0;
			for (JSONObject k : checkins(c, p, false)) {
				if (k.getInt("user_rating_percent") >= 0) {
					ratings++;
					sum += k.getInt("user_rating_percent");
				}
			}
			return Backend.out(p).put("user_verified_checkins", mine).put("num_ratings", ratings).put("avg_rating_percent", ratings == 0 ? 0 : sum / ratings);
		}

		/** Without an id: a check-in by the provider's QR code text. */
		@Override
		protected JSONObject target(Call c) throws JSONException {
			if (c.segment != null) {
				return super.target(c);
			}
			c.me();
			String qr = c.body().optString("checkin_verification_data");
			for (JSONObject p : c.backend.table(this.name)) {
				if (qr.equals(p.optString("_qr", null))) {
					JSONArray a = Routes.arr(p, "_checkins");
					a.put(new JSONObject().put("verified_checkin_id", a.length() + 1).put("user_id", c.meId()).put("checkin_time", Backend.now()).put("user_rating_percent", -1));
					return p;
				}
			}
			throw new Call.Fail(404, "not found");
		}

		@Override
		protected JSONObject update(Call c, JSONObject p, JSONObject body) throws Exception {
			if (body.has("verified_checkin_id")) {
				JSONObject hit = null;
				for (JSONObject k : checkins(c, p, true)) {
					hit = k.getInt("verified_checkin_id") == body.getInt("verified_checkin_id") ? k : hit;
				}
				if (hit == null) {
					throw new Call.Fail(404, "not found");
				}
				hit.put("user_rating_percent", body.optInt("user_rating_percent")).put("user_feedback_text", body.optString("user_feedback_text"));
			}
			return this.view(c, p);
		}
	}

	/** A collection whose objects the caller likes or dislikes (stores: also favourites). */
	private static final class Liked extends Table {

		Liked(String name) {
			super(name);
		}

		@Override
		protected JSONObject view(Call c, JSONObject o) throws Exception {
			JSONObject v = Backend.out(o);
			Routes.likesView(c, o, v);
			return v.put("user_fav", Routes.in(Routes.arr(o, "_favs"), c.meId()) ? 1 : 0);
		}

		@Override
		protected JSONObject update(Call c, JSONObject o, JSONObject body) throws Exception {
			Routes.like(c, o, body);
			if (body.has("fav")) {
				Routes.set(Routes.arr(o, "_favs"), c.meId(), body.getInt("fav") == 1);
			}
			return this.view(c, o);
		}
	}

	/** A campus place as the user sees it: whether they checked in there (1 or 0). */
	private static JSONObject poi(Call c, JSONObject o) throws JSONException {
		return Backend.out(o).put("user_checkin", o.has("_checkins") && o.getJSONObject("_checkins").has(String.valueOf(c.meId())) ? 1 : 0);
	}

	/** Campus games: sharing, the player's location and taking the prize (within 50 m, once). */
	private static final class Games extends Table {

		Games() {
			super("campus_games");
		}

		@Override
		protected JSONObject update(Call c, JSONObject g, JSONObject body) throws Exception {
			long now = Backend.now();
			if (now < g.getLong("start")) {
				throw new Call.Fail(403, "game not started");
			}
			if (now > g.getLong("end") || g.has("_winner_id")) {
				throw new Call.Fail(403, "game ended");
			}
			if (body.has("ver") && body.getInt("ver") < g.optInt("_min_version")) {
				throw new Call.Fail(403, "version too low");
			}
			if (body.optInt("fb_share") == 1) {
				Routes.set(Routes.arr(g, "_shares"), c.meId(), true);
				return this.view(c, g);
			}
			double dLat = Math.toRadians(body.getDouble("latitude") - g.getDouble("_prize_latitude"));
			double dLon = Math.toRadians(body.getDouble("longitude") - g.getDouble("_prize_longitude")) * Math.cos(Math.toRadians(g.getDouble("_prize_latitude")));
			int meters = (int) (6371000 * Math.sqrt(dLat * dLat + dLon * dLon));
			if (body.optInt("take_prize") == 1) {
				if (meters > 50) {
					throw new Call.Fail(403, "Forbidden");
				}
				g.put("_winner_id", c.meId());
			}
			return new JSONObject().put("game_id", g.getInt("id")).put("distance", meters).put("prize_taken", g.has("_winner_id"));
		}
	}

	/** Calendars: the school's (creator 0) and the users' own; subscription; owners edit and delete. */
	private static final class Calendars extends Table {

		Calendars() {
			super("calendars");
		}

		@Override
		protected boolean visible(Call c, JSONObject k) {
			return k.optInt("creator_id") == 0 ? super.visible(c, k) : k.optInt("creator_id") == c.meId();
		}

		@Override
		protected boolean matches(Call c, JSONObject k) {
			boolean school = c.namespaced || "1".equals(c.query.get("school"));
			return super.matches(c, k) && (school ? k.optInt("creator_id") == 0 && (k.has("school_id") || !"0".equals(c.query.get("app_wide"))) : k.optInt("creator_id") == c.meId() || subscribed(c, k));
		}

		private static boolean subscribed(Call c, JSONObject k) {
			try {
				return Routes.in(Routes.arr(k, "_subscribers"), c.meId());
			}
			catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		protected JSONObject view(Call c, JSONObject k) throws Exception {
			return Backend.out(k).put("is_subscribed", k.optInt("creator_id") == c.meId() || subscribed(c, k));
		}

		@Override
		protected JSONObject create(Call c, JSONObject body) throws Exception {
			return c.backend.insert(this.name, body.put("creator_id", c.me().getInt("id")).put("school_id", c.me().getInt("school_id")).put("last_content_edit_time", Backend.now()));
		}

		@Override
		protected JSONObject update(Call c, JSONObject k, JSONObject body) throws Exception {
			if (body.has("subscribe")) {
				Routes.set(Routes.arr(k, "_subscribers"), c.meId(), body.getInt("subscribe") == 1);
				body.remove("subscribe");
			}
			if (body.length() > 0) {
				this.own(c, k);
				for (String key : keys(body)) {
					k.put(key, body.get(key));
				}
				k.put("last_content_edit_time", Backend.now());
			}
			return this.view(c, k);
		}

		@Override
		protected void own(Call c, JSONObject k) {
			if (k.optInt("creator_id") != c.meId()) {
				throw new Call.Fail(403, "Forbidden");
			}
		}

		/** Deletes the calendar with its events. */
		@Override
		protected void delete(Call c, JSONObject k) {
			super.delete(c, k);
			c.backend.table("user_events").removeIf(new Predicate<JSONObject>() {
				@Override
				public boolean test(JSONObject e) {
					return e.optInt("calendar_id") == k.optInt("id");
				}
			});
		}
	}

	/** Events of calendars: a calendar's (also ns_ for school calendars) or the caller's own. */
	private static final class UserEvents extends Table {

		UserEvents() {
			super("user_events");
		}

		@Override
		protected boolean visible(Call c, JSONObject e) {
			JSONObject cal = c.backend.find("calendars", e.optInt("calendar_id"));
			return e.optInt("user_id") == c.meId() || (cal != null && cal.optInt("creator_id") == 0 && (!c.namespaced || cal.optInt("school_id") == c.school()));
		}

		@Override
		protected boolean matches(Call c, JSONObject e) {
			String types = c.query.get("types");
			return (!c.query.containsKey("calendar_id") || e.optInt("calendar_id") == c.qi("calendar_id", 0))
					&& (c.query.containsKey("calendar_id") || e.optInt("user_id") == c.meId())
					&& (types == null || Arrays.asList(types.split(",")).contains(e.optString("type")))
					&& (!c.query.containsKey("end") || e.optLong("start") <= Long.parseLong(c.query.get("end")))
					&& (!c.query.containsKey("start") || e.optLong("end") >= Long.parseLong(c.query.get("start")));
		}

		@Override
		protected JSONObject create(Call c, JSONObject body) throws Exception {
			int calId = body.getInt("calendar_id"); // 0: the user's own events, in no calendar
			if (calId != 0 && c.backend.get("calendars", calId).optInt("creator_id") != c.me().getInt("id")) {
				throw new Call.Fail(403, "Forbidden");
			}
			JSONObject e = new JSONObject().put("user_id", c.meId()).put("recurring_time_info", new JSONArray());
			times(this.merge(e, body), body);
			return c.backend.insert(this.name, e);
		}

		@Override
		protected JSONObject update(Call c, JSONObject e, JSONObject body) throws Exception {
			this.own(c, e);
			times(this.merge(e, body), body);
			return this.view(c, e);
		}

		private JSONObject merge(JSONObject e, JSONObject body) throws JSONException {
			for (String k : keys(body)) {
				if (!k.startsWith("times_to_") && !k.startsWith("bulk_update")) {
					e.put(k, body.get(k));
				}
			}
			return e;
		}

		/** times_to_replace, times_to_add, times_to_remove: the recurring times of the event. */
		private static void times(JSONObject e, JSONObject body) throws JSONException {
			if (body.has("times_to_replace")) {
				e.put("recurring_time_info", body.getJSONArray("times_to_replace"));
			}
			JSONArray t = Routes.arr(e, "recurring_time_info");
			JSONArray add = body.optJSONArray("times_to_add");
			for (int i = 0; add != null && i < add.length(); i++) {
				t.put(add.get(i));
			}
			JSONArray remove = body.optJSONArray("times_to_remove");
			for (int i = t.length() - 1; remove != null && i >= 0; i--) {
				if (remove.toString().contains(t.get(i).toString())) {
					t.remove(i);
				}
			}
		}
	}

	/** School courses: search, a user's timetable courses, adding to and removing from the timetable. */
	private static final class Courses extends Table {

		Courses() {
			super("school_courses");
		}

		@Override
		protected boolean matches(Call c, JSONObject o) {
			try {
				String name = c.query.get("name");
				int user = c.qi("user_id", 0);
				if (user != 0 && user != c.meId() && c.backend.get("users", user).optInt("user_cal_share") == 0) {
					throw new Call.Fail(403, "Forbidden");
				}
				return (name == null || (o.optString("course_code") + " " + o.optString("course_name")).toLowerCase().contains(name.toLowerCase()))
						&& (user == 0 || Routes.in(Routes.arr(o, "_enrolled"), user));
			}
			catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		/**
		 * A user's timetable courses (user_id given) come with that user's times; a user enrolled without a timetable of
		 * their own (by the data file) has the course's official times.
		 */
		@Override
		protected JSONObject view(Call c, JSONObject o) throws Exception {
			String user = c.query.get("user_id");
			JSONObject timetables = o.optJSONObject("_timetables");
			return user == null || timetables == null || !timetables.has(user) ? Backend.out(o) : Backend.out(o).put("time_info", timetables.getJSONArray(user));
		}

		@Override
		protected JSONObject create(Call c, JSONObject body) throws Exception {
			return c.backend.insert(this.name, body.put("school_id", c.me().getInt("school_id")).put("course_description", body.optString("course_description")).put("time_info", new JSONArray()));
		}

		/**
		 * add_to_timetable puts the course's times given by course_time_ids and the new "times" into the caller's
		 * timetable, in the caller's calendar_id; remove_from_timetable takes the times of course_time_ids out, or
		 * the whole course when no ids are given. Answers the course with the caller's times.
		 */
		@Override
		protected JSONObject update(Call c, JSONObject o, JSONObject body) throws Exception {
			JSONObject timetables = Routes.map(o, "_timetables");
			String me = String.valueOf(c.meId());
			JSONArray mine = Routes.arr(timetables, me);
			JSONArray ids = body.optJSONArray("course_time_ids");
			boolean add = body.optInt("add_to_timetable") == 1;
			boolean whole = !add && body.optInt("remove_from_timetable") == 1 && ids == null;
			for (int i = 0; ids != null && i < ids.length(); i++) {
				dropTime(mine, ids.getInt(i));
			}
			if (add) {
				int calId = body.getInt("calendar_id");
				if (c.backend.get("calendars", calId).optInt("creator_id") != c.meId()) {
					throw new Call.Fail(403, "Forbidden");
				}
				for (int i = 0; ids != null && i < ids.length(); i++) {
					JSONObject t = timeOf(o.getJSONArray("time_info"), ids.getInt(i));
					mine.put(new JSONObject(t.toString()).put("calendar_id", calId));
				}
				JSONArray times = body.optJSONArray("times");
				for (int i = 0; times != null && i < times.length(); i++) {
					JSONObject t = new JSONObject(times.getJSONObject(i).toString());
					t.remove("local_id");
					mine.put(t.put("id", nextTimeId(c.backend)).put("school_course_id", o.getInt("id")).put("calendar_id", calId).put("added_user_id", c.meId()));
				}
			}
			if (whole) {
				timetables.remove(me);
			}
			Routes.set(Routes.arr(o, "_enrolled"), c.meId(), add || (Routes.in(Routes.arr(o, "_enrolled"), c.meId()) && !whole));
			for (JSONObject g : c.backend.table("groups")) {
				if (g.optInt("group_type") == 1 && g.optInt("related_obj_id") == o.getInt("id")) {
					if (body.optInt("auto_join_group") == 1) {
						Routes.map(g, "_members").put(String.valueOf(c.meId()), new JSONObject());
					}
					if (body.optInt("auto_leave_group") == 1) {
						Routes.map(g, "_members").remove(String.valueOf(c.meId()));
					}
				}
			}
			return Backend.out(o).put("time_info", timetables.has(me) ? mine : new JSONArray());
		}

		/** The time of that id in a list, or a 404 "not found" failure. */
		private static JSONObject timeOf(JSONArray times, int id) throws JSONException {
			for (int i = 0; i < times.length(); i++) {
				if (times.getJSONObject(i).getInt("id") == id) {
					return times.getJSONObject(i);
				}
			}
			throw new Call.Fail(404, "not found");
		}

		/** Removes the time of that id from a list. */
		private static void dropTime(JSONArray times, int id) throws JSONException {
			for (int i = times.length() - 1; i >= 0; i--) {
				if (times.getJSONObject(i).getInt("id") == id) {
					times.remove(i);
				}
			}
		}

		/** An id above those of all class times: the courses' and those the users added. */
		private static int nextTimeId(Backend b) throws JSONException {
			int max = 0;
			for (JSONObject k : b.table("school_courses")) {
				List<JSONArray> lists = new ArrayList<>();
				lists.add(Routes.arr(k, "time_info"));
				JSONObject timetables = Routes.map(k, "_timetables");
				for (String user : keys(timetables)) {
					lists.add(timetables.getJSONArray(user));
				}
				for (JSONArray l : lists) {
					for (int i = 0; i < l.length(); i++) {
						max = Math.max(max, l.getJSONObject(i).getInt("id"));
					}
				}
			}
			return max + 1;
		}
	}

	/** The caller's school accounts; the ns_ PUT trades a school login token for a login with a temporary password. */
	private static final class Accounts extends Table {

		Accounts() {
			super("academic_accounts");
		}

		@Override
		protected boolean visible(Call c, JSONObject a) {
			return a.optInt("user_id") == c.meId();
		}

		@Override
		protected Call.Reply read(Call c) throws Exception {
			c.me();
			return super.read(c);
		}

		@Override
		protected JSONObject create(Call c, JSONObject body) throws Exception {
			JSONObject me = c.me();
			for (JSONObject a : c.backend.table(this.name)) {
				if (a.optInt("user_id") == me.getInt("id") && a.optInt("account_type") == body.getInt("account_type")) {
					throw new Call.Fail(409, "exists");
				}
			}
			String password = body.optString("account_password");
			sisLogin(c.backend, me.getInt("school_id"), body.getInt("account_type"), body.optString("account_username"), password, null);
			return c.backend.insert(this.name, new JSONObject().put("user_id", me.getInt("id")).put("account_type", body.getInt("account_type")).put("username", body.getString("account_username"))
					.put("sync_interval", body.optLong("sync_interval")).put("last_successful_sync_time", 0).put("auto_auth_status", 1)
					.put("password_ciphertext", Base64.getEncoder().encodeToString(password.getBytes())));
		}

		@Override
		protected JSONObject target(Call c) throws JSONException {
			return c.segment == null ? null : mine(c, c.backend.get(this.name, c.segment));
		}

		@Override
		protected JSONObject update(Call c, JSONObject a, JSONObject body) throws Exception {
			if (a == null) {
				return this.exchange(c, body);
			}
			if (body.has("account_username") && !body.getString("account_username").equals(a.getString("username"))) {
				throw new Call.Fail(403, "username");
			}
			String password = body.optString("account_password");
			sisLogin(c.backend, c.me().getInt("school_id"), a.getInt("account_type"), a.getString("username"), password, null);
			a.put("password_ciphertext", Base64.getEncoder().encodeToString(password.getBytes())).put("sync_interval", body.optLong("sync_interval", a.optLong("sync_interval")));
			return this.view(c, a);
		}

		/** {school_id, account_password: login token}: the login's user (created when new) gets a temporary password. */
		private JSONObject exchange(Call c, JSONObject body) throws Exception {
			if (!c.namespaced) {
				throw new Call.Fail(404, "not found");
			}
			JSONObject login = sisLogin(c.backend, body.getInt("school_id"), 0, null, null, body.getString("account_password"));
			JSONObject u = Routes.userByEmail(c.backend, login.getString("email"));
			if (u == null) {
				u = c.backend.insert("users", new JSONObject().put("school_id", body.getInt("school_id")).put("email", login.getString("email")).put("firstname", login.optString("firstname"))
						.put("lastname", login.optString("lastname")).put("username", login.optString("firstname") + " " + login.optString("lastname")).put("status", 1)
						.put("looking_for", "").put("avatar_url", "").put("avatar_thumb_url", "").put("cover_photo_url", "").put("global_notify", true).put("campus_group_notify", true)
						.put("user_cal_share", 1).put("is_membership_visible", 1).put("receive_app_social_emails", true).put("read_only_fields", new JSONArray()).put("secondary_emails", new JSONArray()));
				u.put("jid", "user" + u.getInt("id") + "@chat");
			}
			String temp = c.backend.randomHex();
			u.put("_password_md5", temp);
			JSONObject account = null;
			int type = Integer.parseInt(login.optString("account_types", "5").split(",")[0]);
			for (JSONObject a : c.backend.table(this.name)) {
				account = a.optInt("user_id") == u.getInt("id") && a.optInt("account_type") == type ? a : account;
			}
			if (account == null) {
				account = c.backend.insert(this.name, new JSONObject().put("user_id", u.getInt("id")).put("account_type", type).put("username", login.getString("username"))
						.put("sync_interval", 0).put("last_successful_sync_time", 0).put("auto_auth_status", 1));
			}
			account.put("_login_token", body.getString("account_password")).put("_temp_password", temp);
			return Backend.out(account).put("username", u.getString("email")).put("temp_password", temp);
		}
	}
}
