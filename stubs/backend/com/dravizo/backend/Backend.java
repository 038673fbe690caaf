package com.dravizo.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend web service (test scope): a small HTTP server on 127.0.0.1 with
 * an in-memory store seeded from a JSON data file. Requests go to {@code /v1/<collection>[/<id or
 * start-end>]?<query>} (a {@code /v1/ns_<collection>} twin reads without a session, scoped by
 * {@code school_id}); TOKEN authentication is the header {@code X-Api-Key}, SESSION authentication
 * {@code Authorization: Session <token>} from {@code POST /v1/sessions}. Uploaded files are served
 * back under {@code /files/}. Every collection is served by the route of the one handler table
 * {@link #routes}, or by a plain {@link Table} route when the data file holds it.
 * <p>
 * Start alone: {@code java com.dravizo.backend.Backend [port] [data file]} (class path: test classes
 * + android-all for org.json), defaults 8080 and stubs/backend/sample-data.json.
 */
public final class Backend {

	/** The one handler table: collection name (or top-level path) to route. */
	public final Map<String, Route> routes = new HashMap<>();
	/**
	 * The store: collection name to its objects, in insertion order. Requests and the store's methods
	 * hold this backend's lock; a collection is copied on write, so a test walking it (on its own
	 * thread) sees a steady snapshot while requests change it.
	 */
	final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
	/** Session token to user id. */
	final Map<String, Integer> sessions = new HashMap<>();
	/** Uploaded files by name. */
	final Map<String, byte[]> files = new HashMap<>();
	/** Single objects of the data file (e.g. "weather"). */
	final JSONObject data;
	/** The API key that TOKEN requests carry. */
	final String apiKey;
	private final Map<String, Integer> lastIds = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	/** A route of the handler table. */
	public interface Route {
		/** Answers one request. */
		Call.Reply handle(Call c) throws Exception;
	}

	/**
	 * Builds the store from the data file's JSON: every top-level array is a collection; a user's
	 * "password" is kept as its MD5.
	 */
	public Backend(String dataJson) throws JSONException {
		this.data = new JSONObject(dataJson);
		this.apiKey = this.data.getString("api_key");
		for (Iterator<String> it = this.data.keys(); it.hasNext(); ) {
			String key = it.next();
			JSONArray a = this.data.optJSONArray(key);
			if (a != null) {
				List<JSONObject> list = this.table(key);
				for (int i = 0; i < a.length(); i++) {
					JSONObject o = a.getJSONObject(i);
					list.add(o);
					this.lastIds.put(key, Math.max(this.lastIds.getOrDefault(key, 0), o.optInt("id")));
				}
			}
		}
		for (JSONObject u : this.table("users")) {
			if (u.has("password")) {
				u.put("_password_md5", md5((String) u.remove("password")));
			}
		}
		Routes.install(this);
	}

	/**
	 * Starts the backend: {@code [port] [data file]}.
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String file = args.length > 1 ? args[1] : "stubs/backend/sample-data.json";
		Backend b = new Backend(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		b.start(port);
		System.out.println("Backend on " + b.getBaseURL() + " (API key " + b.apiKey + ", data " + file + ")");
	}

	/** Listens on 127.0.0.1 (port 0: any free port); returns the port. */
	public int start(int port) throws IOException {
		this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		this.server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Backend.this.exchange(ex);
			}
		});
		this.server.setExecutor(Executors.newCachedThreadPool());
		this.server.start();
		return this.server.getAddress().getPort();
	}

	/** Stops listening. */
	public void stop() {
		this.server.stop(0);
	}

	/** The web service URL the app is given. */
	public String getBaseURL() {
		return "http://127.0.0.1:" + this.server.getAddress().getPort() + "/v1";
	}

	private void exchange(HttpExchange ex) throws IOException {
		Call.Reply r;
		try {
			r = this.dispatch(ex);
		}
		catch (Call.Fail f) {
			r = Call.json(f.code, f.json);
		}
		catch (Exception e) {
			e.printStackTrace();
			r = Call.json(500, new Call.Fail(500, String.valueOf(e)).json);
		}
		if (r.type != null) {
			ex.getResponseHeaders().set("Content-Type", r.type);
		}
		ex.sendResponseHeaders(r.code, r.code == 204 ? -1 : r.body.length);
		OutputStream out = ex.getResponseBody();
		try {
			out.write(r.body);
		}
		finally {
			out.close();
		}
	}

	private Call.Reply dispatch(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		byte[] raw = readAll(ex.getRequestBody());
		Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
		String[] parts = path.replaceFirst("^/+", "").split("/");
		if (!parts[0].equals("v1")) { //other hosts and files: the route of the whole path
			Route top = this.routes.get(parts[0]);
			if (top == null) {
				throw new Call.Fail(404, "not found");
			}
			synchronized (this) {
				return top.handle(new Call(this, ex.getRequestMethod(), parts[0], parts.length > 1 ? path.substring(parts[0].length() + 2) : null, false, q, raw, null, false, null));
			}
		}
		if (parts.length < 2) {
			throw new Call.Fail(404, "not found");
		}
		boolean ns = parts[1].startsWith("ns_");
		String name = ns ? parts[1].substring(3) : parts[1];
		String seg = parts.length > 2 ? URLDecoder.decode(parts[2], "UTF-8") : null;
		boolean token = this.apiKey.equals(ex.getRequestHeaders().getFirst("X-Api-Key"));
		if (!token) {
			throw new Call.Fail(401, "api_key");
		}
		synchronized (this) {
			JSONObject user = null;
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			String session = !ns && auth != null && auth.startsWith("Session ") ? auth.substring(8) : null;
			if (session != null) {
				Integer uid = this.sessions.get(session);
				user = uid == null ? null : this.find("users", uid);
				if (user == null) {
					throw new Call.Fail(401, "session");
				}
			}
			Call c = new Call(this, ex.getRequestMethod(), name, seg, ns, q, raw, user, token, session);
			Route route = this.routes.get(name);
			if (route == null) {
				if (!this.tables.containsKey(name)) {
					throw new Call.Fail(404, "not found");
				}
				route = new Table(name);
				this.routes.put(name, route);
			}
			return route.handle(c);
		}
	}

	/** The collection of that name (created empty when missing). */
	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> table = this.tables.get(name);
		if (table == null) {
			table = new CopyOnWriteArrayList<>();
			this.tables.put(name, table);
		}
		return table;
	}

	/** The object with that id in a collection, or null. */
	public synchronized JSONObject find(String name, Object id) {
		for (JSONObject o : this.table(name)) {
			if (String.valueOf(id).equals(o.opt("id") == null ? null : String.valueOf(o.opt("id")))) {
				return o;
			}
		}
		return null;
	}

	/** The object with that id, or a 404 "not found" failure. */
	public JSONObject get(String name, Object id) {
		JSONObject o = this.find(name, id);
		if (o == null) {
			throw new Call.Fail(404, "not found");
		}
		return o;
	}

	/** Adds an object to a collection under the next id. */
	public synchronized JSONObject insert(String name, JSONObject o) throws JSONException {
		int id = this.lastIds.getOrDefault(name, 0) + 1;
		this.lastIds.put(name, id);
		o.put("id", id);
		this.table(name).add(o);
		return o;
	}

	/** The URL of an uploaded file. */
	public String fileURL(String name) {
		return "http://127.0.0.1:" + this.server.getAddress().getPort() + "/files/" + name;
	}

	/** Opens a session for a user; returns its token. */
	public synchronized String openSession(int userId) {
		String t = this.randomHex();
		this.sessions.put(t, userId);
		return t;
	}

	/** 32 random hex digits. */
	public String randomHex() {
		byte[] b = new byte[16];
		this.random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x & 0xff));
		}
		return s.toString();
	}

	/** A copy without the internal ("_") fields. */
	public static JSONObject out(JSONObject o) throws JSONException {
		JSONObject r = new JSONObject();
		for (Iterator<String> it = o.keys(); it.hasNext(); ) {
			String k = it.next();
			if (!k.startsWith("_")) {
				r.put(k, o.get(k));
			}
		}
		return r;
	}

	/** Lower-case hex MD5 of a text. */
	public static String md5(String s) {
		try {
			StringBuilder r = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				r.append(String.format("%02x", x & 0xff));
			}
			return r.toString();
		}
		catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Seconds since the epoch. */
	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String p : raw.split("&")) {
				if (!p.isEmpty()) {
					int i = p.indexOf('=');
					q.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}
}
