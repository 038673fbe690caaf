package com.dravizo.studentlifemobileapi;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.Advisor;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.AppEvent;
import com.dravizo.studentlifemobileapi.resource.CampusGame;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.CampusServiceCategory;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.CampusTour;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.DeviceIdentifier;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.GCMRegistrationID;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolCampaign;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseSync;
import com.dravizo.studentlifemobileapi.resource.Search;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.UserCurriculum;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.UserInbox;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.AbstractEditRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.AbstractDeleteByIntIdRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.AbstractDeleteByStringIdRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.UserChatMessageDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.UserDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditBooleanParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditLongParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObjectsArray;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.AbstractPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.AcademicAccountPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.AppEventPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.CampusWallCommentPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.CampusWallThreadPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.DeviceIdentifierPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.FriendRequestPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.GCMRegistrationIDPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.SchoolCourseIntegrationSyncPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.SchoolCoursePostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.SocialGroupCommentPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.AbstractPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.AcademicAccountPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.AppConfigurationPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.CampusGamePutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.CampusServiceProviderPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.CampusWallCommentPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.CampusWallThreadPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.EventPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.FriendRequestPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.GCMRegistrationIDPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.SocialGroupCommentPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.SocialGroupPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.SocialGroupThreadPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.SchoolCoursePutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.SocialPostCategoryPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserCalendarPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserEventPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserIntegrationSyncPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.AbstractGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.AcademicAccountGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.JobListingGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserEventGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;
import com.dravizo.studentlifemobileapi.resource.subresource.Gameplay12;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;

/**
 * The app's gateway to its web service. Each method builds its request from a param set (resource
 * path, the first set path param, "?" and the query string; edit sets send their JSON body), sends it
 * with SESSION ("Authorization: Session token") or TOKEN ("X-Api-Key") authentication as the set
 * asks, and hands every non-null callback the parsed resource, the HTTP code and, on failure, the
 * error label of the answer (null and -1 when no answer came). Requests run and callbacks are called
 * on the bridge's own worker threads. Ranges are 1-based and inclusive. A non-null {@code ns}
 * argument makes a catalogue read without a session, scoped by that school.
 */
public class SLMAPIBridge {

	private static final String SESSIONS_PATH = "/sessions";
	private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
	private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
	/** The page size of getFullResourceList. */
	private static final int FULL_LIST_PAGE = 100;

	private final SLMAPIBridgeProperties properties;
	private final SLMAPICallBack callBack;
	private final OkHttpClient client = new OkHttpClient();
	private final ExecutorService workers = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "SLMAPIBridge worker");
			t.setDaemon(true);
			return t;
		}
	});

	/** The requests sent and not yet answered: a logout waits for those sent before it. */
	private final Set<Future<?>> pending = Collections.newSetFromMap(new ConcurrentHashMap<Future<?>, Boolean>());

	/** The session of the logged-in user, or null. */
	@Nullable
	private volatile Session session;
	/** True from a login request until its answer. */
	private volatile boolean connecting;
	/** Open until the last login request has its answer: requests made meanwhile wait for it. */
	private volatile CountDownLatch loginEnd = new CountDownLatch(0);

	/**
	 * Pages through a list for {@link #getFullResourceList}.
	 */
	public interface FullResourceListFetcher<T extends AbstractResource> {
		/**
		 * Requests the 1-based inclusive range start..end of the list.
		 */
		void getResourceList(int start, int end, GetRequestCallBack<ResourcesListResource<T>> callback);
	}

	/**
	 * A bridge without a session; it reports nothing until a login, a logout or a request.
	 */
	public SLMAPIBridge(SLMAPIBridgeProperties properties, SLMAPICallBack callBack) {
		this.properties = properties;
		this.callBack = callBack;
	}

	// region session

	/**
	 * Logs in with an email and a password (sent as its MD5); schoolId is that of a single-school
	 * app, else null. Reports states 1, then 2 with the user, or an error and 0.
	 */
	public void connect(@Nullable Integer schoolId, String email, String password) {
		this.connectMD5(schoolId, email, Utils.stringToMD5(password));
	}

	/**
	 * Logs in with an email and the MD5 of the password (or a temporary password the service gave).
	 */
	public void connectMD5(@Nullable final Integer schoolId, final String email, final String passwordMD5) {
		final CountDownLatch end = new CountDownLatch(1);
		this.loginEnd = end;
		this.session = null;
		this.connecting = true;
		this.workers.execute(new Runnable() {
			@Override
			public void run() {
				SLMAPIBridge.this.callBack.connectionStateChanged((byte) 1, null, false);
				try {
					JSONObject body = new JSONObject().put("email", email).put("password_md5", passwordMD5).putOpt("school_id", schoolId);
					Response r = SLMAPIBridge.this.client.newCall(SLMAPIBridge.this.request(SLMAPIBridge.this.properties.wsURL + SESSIONS_PATH, false).post(RequestBody.create(MEDIA_TYPE_JSON, body.toString())).build()).execute();
					String text = r.body().string();
					if (r.code() == 201) {
						SLMAPIBridge.this.openSession(new Session(text), end);
						return;
					}
					JSONObject error = new JSONObject(text);
					String label = error.optString("message");
					int code = r.code() == 401 ? 1 : "not_verified".equals(label) ? 4 : "other_school".equals(label) ? 5 : "white_label".equals(label) ? 6 : r.code();
					SLMAPIBridge.this.connecting = false;
					SLMAPIBridge.this.callBack.connectionErrorOccurred(code, code == 6 ? ResourceFactory.createResourceFromJSON(School.class, error.getJSONObject("school")) : label);
				}
				catch (IOException e) {
					SLMAPIBridge.this.connecting = false;
					SLMAPIBridge.this.callBack.networkErrorOccurred();
				}
				catch (JSONException e) {
					SLMAPIBridge.this.connecting = false;
					SLMAPIBridge.this.callBack.connectionErrorOccurred(-1, null);
				}
				end.countDown();
				SLMAPIBridge.this.callBack.connectionStateChanged((byte) 0, null, false);
			}
		});
	}

	/**
	 * Takes back a session kept from an earlier run (the JSON of {@link #getCurrentSession()}); a
	 * session the service no longer knows is dropped at its first refused request (state 0).
	 */
	public void restoreSession(JSONObject sessionJson) throws JSONException {
		this.session = new Session(sessionJson);
	}

	/** On a worker: with the session set, reads its user, lets the requests waiting for the login go, and reports state 2, else 0. */
	private void openSession(Session newSession, CountDownLatch end) {
		this.session = newSession;
		final User[] user = new User[1];
		this.execute(new Get<User>(null) {}.id(newSession.user_id), null, new Parser<User>() {
			@Override
			public User parse(String json) throws JSONException {
				return user[0] = ResourceFactory.createResourceFromJSON(User.class, json);
			}
		});
		this.connecting = false;
		end.countDown();
		if (user[0] != null) {
			this.callBack.connectionStateChanged((byte) 2, user[0], false);
		}
		else if (this.session == newSession) {
			// no usable answer: the session is kept for the next try (a refused session was
			// dropped and reported by deliver)
			this.callBack.connectionStateChanged((byte) 0, null, false);
		}
	}

	/**
	 * @return the session of the logged-in user (to be kept for {@link #restoreSession}), or null
	 */
	@Nullable
	public Session getCurrentSession() {
		return this.session;
	}

	/**
	 * Ends the session on the service, once the requests sent before have their answers (at most
	 * 10 s), and reports state 0 as a logout.
	 */
	public void logout() {
		final Session old = this.session;
		this.session = null;
		final List<Future<?>> before = new ArrayList<>(this.pending);
		this.workers.execute(new Runnable() {
			@Override
			public void run() {
				long end = System.currentTimeMillis() + 10000;
				for (Future<?> f : before) {
					try {
						f.get(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
					}
					catch (Exception e) {
						// answered or given up: the session goes anyway
					}
				}
				if (old != null) {
					try {
						SLMAPIBridge.this.client.newCall(SLMAPIBridge.this.request(SLMAPIBridge.this.properties.wsURL + SESSIONS_PATH, false).header("Authorization", "Session " + old.session_token).delete().build()).execute().body().close();
					}
					catch (IOException e) {
						// the session stays on the service until it forgets it; nothing is kept here
					}
				}
				SLMAPIBridge.this.callBack.connectionStateChanged((byte) 0, null, true);
			}
		});
	}

	/**
	 * @return whether there is a session, or a login under way
	 */
	public boolean hasLoginCredentials() {
		return this.session != null || this.connecting;
	}

	/**
	 * Pages through a list (100 at a time, until a shorter page) and hands the whole list, or null
	 * when a page failed.
	 */
	public <T extends AbstractResource> void getFullResourceList(final FullResourceListFetcher<T> fetcher, final GetRequestCallBack<ResourcesListResource<T>> callback) {
		final List<T> all = new ArrayList<>();
		fetcher.getResourceList(1, FULL_LIST_PAGE, new GetRequestCallBack<ResourcesListResource<T>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<T> page, int code, String message) {
				if (page == null) {
					callback.requestCompleted(null, code, message);
					return;
				}
				all.addAll(page.resourcesList);
				if (page.resourcesList.size() < FULL_LIST_PAGE) {
					callback.requestCompleted(new ResourcesListResource<>(all), code, message);
					return;
				}
				fetcher.getResourceList(all.size() + 1, all.size() + FULL_LIST_PAGE, this);
			}
		});
	}

	// endregion

	// region requests

	/** Turns an answer's body into the result. */
	private interface Parser<R> {
		R parse(String body) throws JSONException;
	}

	private static <T extends AbstractResource> Parser<T> one(final Class<T> cls) {
		return new Parser<T>() {
			@Override
			public T parse(String body) throws JSONException {
				return ResourceFactory.createResourceFromJSON(cls, body);
			}
		};
	}

	private static <T extends AbstractResource> Parser<ResourcesListResource<T>> list(final Class<T> cls) {
		return new Parser<ResourcesListResource<T>>() {
			@Override
			public ResourcesListResource<T> parse(String body) throws JSONException {
				return new ResourcesListResource<>(ResourceFactory.createResourcesListFromJSON(cls, body));
			}
		};
	}

	private static Parser<PlainTextResource> plain() {
		return new Parser<PlainTextResource>() {
			@Override
			public PlainTextResource parse(String body) throws JSONException {
				return new PlainTextResource(body);
			}
		};
	}

	private Request.Builder request(String url, boolean session) {
		Request.Builder b = new Request.Builder().url(url).header("X-Api-Key", this.properties.apiKey).header("X-App-Version", String.valueOf(this.properties.appVersionCode));
		Session s = this.session;
		if (session && s != null) {
			b.header("Authorization", "Session " + s.session_token);
		}
		return b;
	}

	/**
	 * A request to a path of the web service (with its query) that carries the session's
	 * authentication, for the app's channels outside the resource model (the chat).
	 */
	public Request.Builder newSessionRequest(String pathAndQuery) {
		return this.request(this.properties.wsURL + pathAndQuery, true);
	}

	/**
	 * Sends a request on a worker thread, with the session of the moment it is called; while a
	 * login is under way, with the session it opens, once it has its answer.
	 */
	@SafeVarargs
	private final <R> void send(final AbstractHTTPRequestParamSet<?> set, @Nullable final Integer ns, final Parser<R> parser, final AbstractRequestCallBack<R>... callbacks) {
		final Request request = this.connecting ? null : this.build(set, ns);
		final CountDownLatch login = this.loginEnd;
		this.sendRequest(new Runnable() {
			@Override
			public void run() {
				if (request == null) {
					try {
						login.await();
					}
					catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				SLMAPIBridge.this.deliver(request != null ? request : SLMAPIBridge.this.build(set, ns), set.getExpectedHttpResponseCodeForSuccess(), parser, callbacks);
			}
		});
	}

	/** Runs a request's delivery on a worker thread, pending until it is done; an exception of a callback shows its stack trace. */
	private void sendRequest(Runnable delivery) {
		final FutureTask<Void> task = new FutureTask<Void>(delivery, null) {
			@Override
			protected void setException(Throwable t) {
				t.printStackTrace();
				super.setException(t);
			}
		};
		this.pending.add(task);
		this.workers.execute(new Runnable() {
			@Override
			public void run() {
				task.run();
				SLMAPIBridge.this.pending.remove(task);
			}
		});
	}

	/**
	 * Sends a request on this thread and calls the callbacks: the parsed result, the code and the
	 * body; or null, the code (-1: no answer) and the error label.
	 */
	@SafeVarargs
	private final <R> void execute(AbstractHTTPRequestParamSet<?> set, @Nullable Integer ns, Parser<R> parser, AbstractRequestCallBack<R>... callbacks) {
		this.deliver(this.build(set, ns), set.getExpectedHttpResponseCodeForSuccess(), parser, callbacks);
	}

	/** The HTTP request of a parameter set. */
	private Request build(AbstractHTTPRequestParamSet<?> set, @Nullable Integer ns) {
		String query = set.getQueryStringParams() + (ns == null ? "" : "&school_id=" + ns);
		String url = this.properties.wsURL + set.getResourcePath() + set.getPathParams() + "?" + (query.startsWith("&") ? query.substring(1) : query);
		RequestBody body = set instanceof AbstractEditRequestParamSet ? ((AbstractEditRequestParamSet<?>) set).getRequestBody() : null;
		String method = set instanceof AbstractGetRequestParamSet ? "GET" : set instanceof AbstractPostRequestParamSet ? "POST" : set instanceof AbstractPutRequestParamSet ? "PUT" : "DELETE";
		return this.request(url, set.isAuthenticationNeeded()).method(method, body).build();
	}

	@SafeVarargs
	private final <R> void deliver(Request request, int expectedCode, Parser<R> parser, AbstractRequestCallBack<R>... callbacks) {
		R result = null;
		int code = -1;
		String message = null;
		Session sent = this.session;
		if (sent != null && !("Session " + sent.session_token).equals(request.header("Authorization"))) {
			sent = null; //sent with an earlier session, or without one
		}
		try {
			Response r = this.client.newCall(request).execute();
			code = r.code();
			message = r.body().string();
			if (code == expectedCode) {
				result = code == 204 ? null : parser.parse(message);
			}
			else {
				message = label(message, r.message());
				if (code == 401 && "session".equals(message) && sent != null && this.session == sent) {
					this.session = null;
					this.connecting = false;
					this.callBack.connectionStateChanged((byte) 0, null, false);
				}
				else if (code == 403 && "not_verified".equals(message)) {
					this.callBack.userVerifyErrorOccurred();
				}
			}
		}
		catch (IOException e) {
			this.callBack.networkErrorOccurred();
		}
		catch (JSONException e) {
			message = "parse";
		}
		for (AbstractRequestCallBack<R> c : callbacks == null ? new AbstractRequestCallBack[0] : callbacks) {
			if (c != null) {
				c.requestCompleted(result, code, message);
			}
		}
	}

	/** The "message" of a JSON error body, else the reason phrase. */
	private static String label(String body, String reason) {
		try {
			return new JSONObject(body).getString("message");
		}
		catch (JSONException e) {
			return reason;
		}
	}

	/**
	 * Reads one resource by a GET set (public, as the next four, for callers that build their own sets).
	 */
	@SafeVarargs
	public final <T extends AbstractResource> void get(AbstractGetRequestParamSet<T> set, Class<T> cls, GetRequestCallBack<T>... callbacks) {
		this.send(set, null, one(cls), callbacks);
	}

	/**
	 * Reads a list by a GET set.
	 */
	@SafeVarargs
	public final <T extends AbstractResource> void getList(AbstractGetRequestParamSet<T> set, Class<T> cls, GetRequestCallBack<ResourcesListResource<T>>... callbacks) {
		this.send(set, null, list(cls), callbacks);
	}

	/**
	 * Creates a resource by a POST set.
	 */
	@SafeVarargs
	public final <T extends AbstractResource> void post(AbstractPostRequestParamSet<T> set, Class<T> cls, PostRequestCallBack<T>... callbacks) {
		this.send(set, null, one(cls), callbacks);
	}

	/**
	 * Changes a resource by a PUT set.
	 */
	@SafeVarargs
	public final <T extends AbstractResource> void put(AbstractPutRequestParamSet<T> set, Class<T> cls, PutRequestCallBack<T>... callbacks) {
		this.send(set, null, one(cls), callbacks);
	}

	/**
	 * Deletes a resource by a DELETE set.
	 */
	@SafeVarargs
	public final <T extends AbstractResource> void delete(AbstractEditRequestParamSet<T> set, DeleteRequestCallBack<T>... callbacks) {
		this.send(set, null, new Parser<T>() {
			@Override
			public T parse(String body) {
				return null;
			}
		}, callbacks);
	}

	/**
	 * GET parameters of any resource: an id or a range in the path, and named query values. Made
	 * as an anonymous subclass naming the resource type ({@code new Get<User>(ns) {}}), as the
	 * resource path is read from the direct superclass.
	 */
	abstract static class Get<T extends AbstractResource> extends AbstractGetRequestParamSet<T> {

		private final HTTPRequestPathStringParam id = new HTTPRequestPathStringParam();
		private final HTTPRequestPathIntegerRangeParam range = new HTTPRequestPathIntegerRangeParam();
		private final List<AbstractHTTPRequestQueryStringParam<?>> query = new ArrayList<>();

		/** An ns_ (TOKEN) read when ns is set. */
		Get(@Nullable Integer ns) {
			this.nsRequest = ns != null;
		}

		Get<T> id(Object value) {
			this.id.setValue(String.valueOf(value));
			return this;
		}

		Get<T> range(int start, int end) {
			this.range.setValue(start, end);
			return this;
		}

		/** Adds a query value; a null value is left out. */
		Get<T> queryParam(String name, @Nullable Object value) {
			HTTPRequestQueryStringStringParam p = new HTTPRequestQueryStringStringParam(name);
			p.setValue(value == null ? null : String.valueOf(value));
			this.query.add(p);
			return this;
		}

		@Override
		protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
			list.add(this.id);
			list.add(this.range);
		}

		@Override
		protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
			list.addAll(this.query);
		}
	}

	/**
	 * POST parameters of any resource: named body values. Made as an anonymous subclass naming the
	 * resource type, as {@link Get}.
	 */
	abstract static class Post<T extends AbstractResource> extends AbstractPostRequestParamSet<T> {

		private final List<AbstractHTTPRequestEditParam<?>> body = new ArrayList<>();
		private final int expectedCode;

		Post(int expectedCode) {
			this.expectedCode = expectedCode;
		}

		/** Adds a body value (Integer, Long, Double, Boolean, String or array); a null value is left out. */
		Post<T> bodyParam(String name, @Nullable Object value) {
			this.body.add(editParam(name, value));
			return this;
		}

		@Override
		public int getExpectedHttpResponseCodeForSuccess() {
			return this.expectedCode;
		}

		@Override
		protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> list) {
			list.addAll(this.body);
		}

		@Override
		protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		}
	}

	private static AbstractHTTPRequestEditParam<?> editParam(String name, @Nullable Object value) {
		if (value instanceof Integer) {
			HTTPRequestEditIntegerParam p = new HTTPRequestEditIntegerParam(name);
			p.setValue((Integer) value);
			return p;
		}
		if (value instanceof Long) {
			HTTPRequestEditLongParam p = new HTTPRequestEditLongParam(name);
			p.setValue((Long) value);
			return p;
		}
		if (value instanceof Double) {
			HTTPRequestEditDoubleParam p = new HTTPRequestEditDoubleParam(name);
			p.setValue((Double) value);
			return p;
		}
		if (value instanceof Boolean) {
			HTTPRequestEditBooleanParam p = new HTTPRequestEditBooleanParam(name);
			p.setValue((Boolean) value);
			return p;
		}
		if (value instanceof PrimitiveObjectsArray) {
			HTTPRequestEditArrayParam p = new HTTPRequestEditArrayParam(name);
			p.setValue((PrimitiveObjectsArray) value);
			return p;
		}
		HTTPRequestEditStringParam p = new HTTPRequestEditStringParam(name);
		p.setValue((String) value);
		return p;
	}

	private static int flag(boolean b) {
		return b ? 1 : 0;
	}

	/** The like value: TRUE like (1), null no like (0), FALSE dislike, which flags the post (-1). */
	private static int likeValue(@Nullable Boolean like) {
		return like == null ? 0 : like ? 1 : -1;
	}

	/** Recurring times as the JSON array of their objects. */
	private static PrimitiveObjectsArray times(@Nullable List<RecurringTimeInformation> times) {
		PrimitiveObjectsArray a = new PrimitiveObjectsArray();
		if (times != null) {
			for (RecurringTimeInformation t : times) {
				a.addJSONObject(t.toJSONObject());
			}
		}
		return a;
	}

	/** Ids as a JSON array. */
	private static PrimitiveObjectsArray ids(Collection<Integer> ids) {
		PrimitiveObjectsArray a = new PrimitiveObjectsArray();
		for (Integer id : ids) {
			a.addInteger(id);
		}
		return a;
	}

	private UserPutRequestParamSet userPut() {
		return new UserPutRequestParamSet(this.properties.isIntegrationDevEnv());
	}

	private UserPutRequestParamSet otherUserPut(int userId) {
		return new UserPutRequestParamSet(this.properties.isIntegrationDevEnv(), userId);
	}

	// endregion

	// region app configuration, schools

	/**
	 * Reads the app configuration of the used school (usedSchoolId -1: the user's school).
	 * triggerTraceRoute is not sent: the service has no use for it.
	 */
	public void getAppConfiguration(@Nullable Integer ns, int usedSchoolId, boolean triggerTraceRoute, GetRequestCallBack<AppConfiguration> callback) {
		this.send(new Get<AppConfiguration>(ns) {}.queryParam("school_id", ns == null && usedSchoolId != -1 ? usedSchoolId : null), ns, one(AppConfiguration.class), callback);
	}

	/**
	 * Asks for a password reset mail (TOKEN); a result means the mail was sent.
	 */
	public void putAppConfigurationRequestResetPassword(@Nullable Integer schoolId, String email, PutRequestCallBack<PlainTextResource> callback) {
		AppConfigurationPutRequestParamSet set = new AppConfigurationPutRequestParamSet();
		set.school_id.setValue(schoolId);
		set.reset_password.setValue(1);
		set.email.setValue(email);
		set.lang.setValue(Utils.getSystemLangage());
		this.send(set, null, plain(), callback);
	}

	/**
	 * Asks for a new account verification mail (TOKEN).
	 */
	public void putSendVerificationLinkRequest(@Nullable Integer schoolId, String email, PutRequestCallBack<PlainTextResource> callback) {
		AppConfigurationPutRequestParamSet set = new AppConfigurationPutRequestParamSet();
		set.school_id.setValue(schoolId);
		set.request_verification_email.setValue(1);
		set.email.setValue(email);
		set.lang.setValue(Utils.getSystemLangage());
		this.send(set, null, plain(), callback);
	}

	/** Reads a school. */
	public void getSchool(int schoolId, GetRequestCallBack<School> callback) {
		this.send(new Get<School>(null) {}.id(schoolId), null, one(School.class), callback);
	}

	/** Searches schools by name. */
	public void getSchool(String name, GetRequestCallBack<ResourcesListResource<School>> callback) {
		this.send(new Get<School>(null) {}.queryParam("name", name), null, list(School.class), callback);
	}

	/** Lists the schools near a place, nearest first. */
	public void getSchool(Double latitude, Double longitude, GetRequestCallBack<ResourcesListResource<School>> callback) {
		this.send(new Get<School>(null) {}.queryParam("latitude", latitude).queryParam("longitude", longitude), null, list(School.class), callback);
	}

	/** Reads a campus service of the school. */
	public void getCampusService(int schoolId, int campusServiceId, GetRequestCallBack<CampusService> callback) {
		this.send(new Get<CampusService>(null) {}.id(campusServiceId).queryParam("school_id", schoolId), null, one(CampusService.class), callback);
	}

	// endregion

	// region users

	/** Reads the current user. */
	@SafeVarargs
	public final void getCurrentUser(GetRequestCallBack<User>... callbacks) {
		Session s = this.session;
		this.send(new Get<User>(null) {}.id(s == null ? 0 : s.user_id), null, one(User.class), callbacks);
	}

	/** Reads a user. */
	public void getUserFromId(int userId, GetRequestCallBack<User> callback) {
		UserGetRequestParamSet set = new UserGetRequestParamSet();
		set.user_id.setValue(userId);
		this.send(set, null, one(User.class), callback);
	}

	/** Searches users by name, the first maxCount of them. */
	public void getUserListFromName(String name, int maxCount, GetRequestCallBack<ResourcesListResource<User>> callback) {
		UserGetRequestParamSet set = new UserGetRequestParamSet();
		set.name.setValue(name);
		set.start_end.setValue(1, maxCount);
		this.send(set, null, list(User.class), callback);
	}

	/** Lists the friends of the target user (the current user's when both ids are the same). */
	public void getUserFriends(int currentUserId, int targetUserId, int start, int end, GetRequestCallBack<ResourcesListResource<User>> callback) {
		UserGetRequestParamSet set = new UserGetRequestParamSet();
		set.friends_of_user_id.setValue(targetUserId);
		set.start_end.setValue(start, end);
		this.send(set, null, list(User.class), callback);
	}

	/** Lists the members of a group (403 "not_member" for a user who is not one). */
	public void getUsersFromSocialGroupId(int groupId, int start, int end, GetRequestCallBack<ResourcesListResource<User>> callback) {
		UserGetRequestParamSet set = new UserGetRequestParamSet();
		set.group_id.setValue(groupId);
		set.start_end.setValue(start, end);
		this.send(set, null, list(User.class), callback);
	}

	/** Lists the users the current user blocked. */
	public void getCurrentUserBlockList(GetRequestCallBack<ResourcesListResource<User>> callback) {
		UserGetRequestParamSet set = new UserGetRequestParamSet();
		set.blocked.setValue(1);
		this.send(set, null, list(User.class), callback);
	}

	/**
	 * Registers a user by email. Failures: 403 "email" (address not allowed), 409 "email" (account
	 * exists), 403 "age".
	 */
	public void postUser(@Nullable String deviceId, int schoolId, String email, String password, String firstName, String lastName, String gender, @Nullable String birthdate, PostRequestCallBack<User> callback) {
		this.send(new Post<User>(201) {}.bodyParam("device_identifier", deviceId).bodyParam("school_id", schoolId).bodyParam("email", email).bodyParam("password", password).bodyParam("firstname", firstName)
				.bodyParam("lastname", lastName).bodyParam("gender", gender).bodyParam("birthdate", birthdate), null, one(User.class), callback);
	}

	/**
	 * Registers a user by a school account; the user comes back with a temporary password.
	 */
	public void postUser(@Nullable String deviceId, int schoolId, int academicAccountType, String username, String password, PostRequestCallBack<User> callback) {
		this.send(new Post<User>(201) {}.bodyParam("device_identifier", deviceId).bodyParam("school_id", schoolId).bodyParam("account_type", academicAccountType).bodyParam("account_username", username)
				.bodyParam("account_password", password), null, one(User.class), callback);
	}

	/** Closes the current user's account. */
	public void deleteCurrentUser(String reason, DeleteRequestCallBack<User> callback) {
		UserDeleteRequestParamSet set = new UserDeleteRequestParamSet();
		set.reason.setValue(reason);
		this.delete(set, callback);
	}

	/** Renames the current user. */
	@SafeVarargs
	public final void putUserName(String firstName, String lastName, PutRequestCallBack<User>... callbacks) {
		UserPutRequestParamSet set = this.userPut();
		set.firstname.setValue(firstName);
		set.lastname.setValue(lastName);
		this.put(set, User.class, callbacks);
	}

	/** Sets the current user's birthday. */
	@SafeVarargs
	public final void putUserBirthday(long epochTimeMillis, PutRequestCallBack<User>... callbacks) {
		UserPutRequestParamSet set = this.userPut();
		set.birthdate.setValue(User.getBirthdateStringFromEpochTimeMillis(epochTimeMillis));
		this.put(set, User.class, callbacks);
	}

	/** Sets the current user's gender. */
	@SafeVarargs
	public final void putUserGender(String gender, PutRequestCallBack<User>... callbacks) {
		UserPutRequestParamSet set = this.userPut();
		set.gender.setValue(gender);
		this.put(set, User.class, callbacks);
	}

	/** Moves the current user to another school. */
	@SafeVarargs
	public final void putUserSchoolId(int schoolId, PutRequestCallBack<User>... callbacks) {
		UserPutRequestParamSet set = this.userPut();
		set.school_id.setValue(schoolId);
		this.put(set, User.class, callbacks);
	}

	/** Sets the current user's status text. */
	@SafeVarargs
	public final void putUserLookingFor(String lookingFor, PutRequestCallBack<User>... callbacks) {
		UserPutRequestParamSet set = this.userPut();
		set.looking_for.setValue(lookingFor);
		this.put(set, User.class, callbacks);
	}

	/** Sets the current user's cover picture ("" removes it). */
	@SafeVarargs
	public final void putUserCoverPicture(String url, PutRequestCallBack<User>... callbacks) {
		UserPutRequestParamSet set = this.userPut();
		set.cover_photo_url.setValue(url);
		this.put(set, User.class, callbacks);
	}

	/** Sets the current user's profile picture. */
	@SafeVarargs
	public final void putUserProfilePicture(String url, String thumbUrl, PutRequestCallBack<User>... callbacks) {
		UserPutRequestParamSet set = this.userPut();
		set.avatar_url.setValue(url);
		set.avatar_thumb_url.setValue(thumbUrl);
		this.put(set, User.class, callbacks);
	}

	/** Adds a secondary email (409 when another account uses it). */
	@SafeVarargs
	public final void putCurrentUserSecondaryEmailAdd(String email, PutRequestCallBack<User>... callbacks) {
		UserPutRequestParamSet set = this.userPut();
		set.secondary_email.setValue(email);
		this.put(set, User.class, callbacks);
	}

	/** Removes a secondary email. */
	@SafeVarargs
	public final void putCurrentUserSecondaryEmailRemove(String email, PutRequestCallBack<User>... callbacks) {
		UserPutRequestParamSet set = this.userPut();
		set.secondary_email.setValue(email);
		set.is_remove_secondary_email.setValue(1);
		this.put(set, User.class, callbacks);
	}

	/** Sets whether the current user gets the social emails. */
	@SafeVarargs
	public final void putCurrentUserReceiveSocialEmails(boolean receive, PutRequestCallBack<User>... callbacks) {
		UserPutRequestParamSet set = this.userPut();
		set.receive_app_social_emails.setValue(flag(receive));
		this.put(set, User.class, callbacks);
	}

	/** Sets the current user's notification choices. */
	@SafeVarargs
	public final void putCurrentUserNotificationsEnabled(boolean global, boolean campusGroup, PutRequestCallBack<User>... callbacks) {
		UserPutRequestParamSet set = this.userPut();
		set.global_notify.setValue(global);
		set.campus_group_notify.setValue(campusGroup);
		this.put(set, User.class, callbacks);
	}

	/** Sets whether others see the current user's timetable (0 or 1). */
	@SafeVarargs
	public final void putCurrentUserTimetableVisibility(int visibility, PutRequestCallBack<User>... callbacks) {
		UserPutRequestParamSet set = this.userPut();
		set.user_cal_share.setValue(visibility);
		this.put(set, User.class, callbacks);
	}

	/** Sets whether others see the current user's group memberships (0 or 1). */
	@SafeVarargs
	public final void putCurrentUserMemberShipVisibility(int visibility, PutRequestCallBack<User>... callbacks) {
		UserPutRequestParamSet set = this.userPut();
		set.is_membership_visible.setValue(visibility);
		this.put(set, User.class, callbacks);
	}

	/** Changes the current user's password (403 "password" when the current one is wrong). */
	public void putUserPassword(String newPassword, String currentPassword, PutRequestCallBack<User> callback) {
		UserPutRequestParamSet set = this.userPut();
		set.new_password.setValue(newPassword);
		set.current_password.setValue(currentPassword);
		this.put(set, User.class, callback);
	}

	/** Sets a password in place of a temporary one, given as the MD5 the service issued. */
	public void putUserPasswordFromExistingPasswordMD5(String newPassword, String currentPasswordMD5, PutRequestCallBack<User> callback) {
		this.putUserPassword(newPassword, currentPasswordMD5, callback);
	}

	/**
	 * Syncs a school account of the current user; the password is a cipher text, a token of a
	 * client-side login, or the account password.
	 */
	public void putUserAcademicAccountSync(int academicAccountId, String password, boolean clientSideAuth, boolean isCipherPassword, PutRequestCallBack<User> callback) {
		UserIntegrationSyncPutRequestParamSet set = new UserIntegrationSyncPutRequestParamSet(this.properties.isIntegrationDevEnv(), academicAccountId);
		(isCipherPassword ? set.password_ciphertext : clientSideAuth ? set.temp_password : set.account_password).setValue(password);
		this.put(set, User.class, callback);
	}

	/** Blocks a user. */
	@SafeVarargs
	public final void putUserBlock(int userId, PutRequestCallBack<User>... callbacks) {
		UserPutRequestParamSet set = this.otherUserPut(userId);
		set.block.setValue(1);
		this.put(set, User.class, callbacks);
	}

	/** Unblocks a user. */
	@SafeVarargs
	public final void putUserUnblock(int userId, PutRequestCallBack<User>... callbacks) {
		UserPutRequestParamSet set = this.otherUserPut(userId);
		set.block.setValue(0);
		this.put(set, User.class, callbacks);
	}

	/** Ends a friendship. */
	@SafeVarargs
	public final void putUserUnfriend(int userId, PutRequestCallBack<User>... callbacks) {
		UserPutRequestParamSet set = this.otherUserPut(userId);
		set.unfriend.setValue(1);
		this.put(set, User.class, callbacks);
	}

	// endregion

	// region friend requests, chat, images

	/** Sends a friend request (403 "Forbidden" when refused). */
	public void postFriendRequest(int userId, PostRequestCallBack<FriendRequest> callback) {
		FriendRequestPostRequestParamSet set = new FriendRequestPostRequestParamSet(userId);
		set.lang.setValue(Utils.getSystemLangage());
		this.post(set, FriendRequest.class, callback);
	}

	/** Lists the pending friend requests the current user received. */
	public void getFriendRequestIncoming(int start, int end, GetRequestCallBack<ResourcesListResource<FriendRequest>> callback) {
		this.send(new Get<FriendRequest>(null) {}.range(start, end), null, list(FriendRequest.class), callback);
	}

	/** Lists the pending friend requests the current user received from one user. */
	public void getFriendRequestIncoming(int fromUserId, GetRequestCallBack<ResourcesListResource<FriendRequest>> callback) {
		this.send(new Get<FriendRequest>(null) {}.queryParam("from_user_id", fromUserId), null, list(FriendRequest.class), callback);
	}

	/** Accepts or declines a friend request. */
	@SafeVarargs
	public final void putFriendRequest(int friendRequestId, boolean accept, PutRequestCallBack<PlainTextResource>... callbacks) {
		FriendRequestPutRequestParamSet set = new FriendRequestPutRequestParamSet(friendRequestId);
		set.answer.setValue(flag(accept));
		this.send(set, null, plain(), callbacks);
	}

	/** Lists the chat messages with another user, newest first. */
	@SafeVarargs
	public final void getUserChatMessages(int otherUserId, int start, int end, GetRequestCallBack<ResourcesListResource<UserChatMessage>>... callbacks) {
		this.send(new Get<UserChatMessage>(null) {}.range(start, end).queryParam("other_user_id", otherUserId), null, list(UserChatMessage.class), callbacks);
	}

	/** Deletes a chat message. */
	public void deleteChatMessage(int messageId, DeleteRequestCallBack<UserChatMessage> callback) {
		UserChatMessageDeleteRequestParamSet set = new UserChatMessageDeleteRequestParamSet();
		set.message_id.setValue(messageId);
		this.delete(set, callback);
	}

	/** Deletes the whole conversation with another user. */
	public void deleteChatMessageBulk(int otherUserId, DeleteRequestCallBack<UserChatMessage> callback) {
		UserChatMessageDeleteRequestParamSet set = new UserChatMessageDeleteRequestParamSet();
		set.other_user_id.setValue(otherUserId);
		this.delete(set, callback);
	}

	/** Lists the current user's conversations, latest first. */
	public void getCurrentUserInboxList(int start, int end, GetRequestCallBack<ResourcesListResource<UserInbox>> callback) {
		this.send(new Get<UserInbox>(null) {}.range(start, end), null, list(UserInbox.class), callback);
	}

	/** Reads one conversation. */
	public void getCurrentUserInboxById(int inboxId, GetRequestCallBack<UserInbox> callback) {
		this.send(new Get<UserInbox>(null) {}.id(inboxId), null, one(UserInbox.class), callback);
	}

	/**
	 * Uploads a PNG image (type 0 feed post, 1 chat, 2 profile, 3 cover), reporting the progress to
	 * the callbacks; the result holds the URLs it is served at.
	 */
	@SafeVarargs
	public final void postImage(final File pngFile, int imageType, final PostRequestCallBack<UploadedImage>... callbacks) {
		final RequestBody body = new RequestBody() {
			@Override
			public MediaType contentType() {
				return MEDIA_TYPE_PNG;
			}

			@Override
			public long contentLength() {
				return pngFile.length();
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				byte[] buffer = new byte[8192];
				long sent = 0;
				InputStream in = new FileInputStream(pngFile);
				try {
					for (int n; (n = in.read(buffer)) > 0; ) {
						sink.write(buffer, 0, n);
						sent += n;
						for (PostRequestCallBack<UploadedImage> c : callbacks == null ? new PostRequestCallBack[0] : callbacks) {
							if (c != null) {
								c.requestProgress((int) (100 * sent / Math.max(1, pngFile.length())));
							}
						}
					}
				}
				finally {
					in.close();
				}
			}
		};
		final String url = this.properties.wsURL + ResourceFactory.getResourcePath(UploadedImage.class) + "?type=" + imageType;
		final Request request = this.request(url, true).post(body).build();
		this.sendRequest(new Runnable() {
			@Override
			public void run() {
				SLMAPIBridge.this.deliver(request, 201, one(UploadedImage.class), callbacks);
			}
		});
	}

	// endregion

	// region campus feed

	/**
	 * Lists the campus feed threads, newest first: of the given categories (comma separated ids; all
	 * when null or empty), holding the search text, only the current user's when selfPostsOnly.
	 */
	@SafeVarargs
	public final void getCampusWallThreads(int start, int end, @Nullable String postTypes, @Nullable String searchText, boolean selfPostsOnly, GetRequestCallBack<ResourcesListResource<CampusWallThread>>... callbacks) {
		this.send(new Get<CampusWallThread>(null) {}.range(start, end).queryParam("types", postTypes).queryParam("search", searchText).queryParam("self", selfPostsOnly ? 1 : null), null, list(CampusWallThread.class), callbacks);
	}

	/** Reads a campus feed thread. */
	public void getCampusWallThread(int threadId, GetRequestCallBack<CampusWallThread> callback) {
		this.send(new Get<CampusWallThread>(null) {}.id(threadId), null, one(CampusWallThread.class), callback);
	}

	/** Posts a campus feed thread in a category. */
	@SafeVarargs
	public final void postCampusWallThread(int categoryId, String text, @Nullable String imageUrl, PostRequestCallBack<CampusWallThread>... callbacks) {
		CampusWallThreadPostRequestParamSet set = new CampusWallThreadPostRequestParamSet();
		set.message.setValue(text);
		set.post_type.setValue(categoryId);
		set.message_image_url.setValue(imageUrl);
		set.is_anonymous.setValue(0);
		set.is_global.setValue(0);
		this.post(set, CampusWallThread.class, callbacks);
	}

	/** Deletes one of the current user's campus feed threads. */
	public void deleteCampusWallThread(int threadId, DeleteRequestCallBack<CampusWallThread> callback) {
		this.delete(new AbstractDeleteByIntIdRequestParamSet<CampusWallThread>(threadId) {}, callback);
	}

	/** Likes (TRUE), dislikes (FALSE) or stops liking (null) a campus feed thread. */
	@SafeVarargs
	public final void putLikeCampusWallThread(int threadId, @Nullable Boolean like, PutRequestCallBack<CampusWallThread>... callbacks) {
		CampusWallThreadPutRequestParamSet set = new CampusWallThreadPutRequestParamSet(threadId);
		set.like.setValue(likeValue(like));
		this.put(set, CampusWallThread.class, callbacks);
	}

	/** Lists the users who like a campus feed thread. */
	public void getCampusWallThreadLikes(int threadId, int start, int end, GetRequestCallBack<ResourcesListResource<SimpleUser>> callback) {
		this.getLikes("campus_thread", threadId, start, end, callback);
	}

	private void getLikes(String objectType, int objectId, int start, int end, GetRequestCallBack<ResourcesListResource<SimpleUser>> callback) {
		this.send(new Get<SimpleUser>(null) {}.range(start, end).queryParam("obj_type", objectType).queryParam("obj_id", objectId), null, list(SimpleUser.class), callback);
	}

	/** Lists the comments of a campus feed thread, oldest first. */
	@SafeVarargs
	public final void getCampusWallComments(int threadId, int start, int end, GetRequestCallBack<ResourcesListResource<CampusWallComment>>... callbacks) {
		this.send(new Get<CampusWallComment>(null) {}.range(start, end).queryParam("thread_id", threadId), null, list(CampusWallComment.class), callbacks);
	}

	/** Reads a campus feed comment. */
	public void getCampusWallComment(int commentId, GetRequestCallBack<CampusWallComment> callback) {
		this.send(new Get<CampusWallComment>(null) {}.id(commentId), null, one(CampusWallComment.class), callback);
	}

	/** Comments a campus feed thread. */
	@SafeVarargs
	public final void postCampusWallComment(int threadId, String text, @Nullable String imageUrl, PostRequestCallBack<CampusWallComment>... callbacks) {
		CampusWallCommentPostRequestParamSet set = new CampusWallCommentPostRequestParamSet();
		set.thread_id.setValue(threadId);
		set.comment.setValue(text);
		set.comment_image_url.setValue(imageUrl);
		set.is_anonymous.setValue(0);
		this.post(set, CampusWallComment.class, callbacks);
	}

	/** Deletes one of the current user's campus feed comments. */
	public void deleteCampusWallComment(int commentId, DeleteRequestCallBack<CampusWallComment> callback) {
		this.delete(new AbstractDeleteByIntIdRequestParamSet<CampusWallComment>(commentId) {}, callback);
	}

	/** Likes, dislikes or stops liking a campus feed comment (see putLikeCampusWallThread). */
	@SafeVarargs
	public final void putLikeCampusWallComment(int commentId, @Nullable Boolean like, PutRequestCallBack<CampusWallComment>... callbacks) {
		CampusWallCommentPutRequestParamSet set = new CampusWallCommentPutRequestParamSet(commentId);
		set.like.setValue(likeValue(like));
		this.put(set, CampusWallComment.class, callbacks);
	}

	/** Lists the users who like a campus feed comment. */
	public void getCampusWallCommentLikes(int commentId, int start, int end, GetRequestCallBack<ResourcesListResource<SimpleUser>> callback) {
		this.getLikes("campus_comment", commentId, start, end, callback);
	}

	/** Lists the campus feed categories. */
	public void getSocialPostCategoriesForCampusFeed(int start, int end, GetRequestCallBack<ResourcesListResource<SocialPostCategory>> callback) {
		this.send(new Get<SocialPostCategory>(null) {}.range(start, end), null, list(SocialPostCategory.class), callback);
	}

	/** Sets whether the current user is notified of a category's posts. */
	public void putSocialPostCategoryReceiveNotifications(int categoryId, boolean receive, PutRequestCallBack<SocialPostCategory> callback) {
		SocialPostCategoryPutRequestParamSet set = new SocialPostCategoryPutRequestParamSet(categoryId);
		set.receive_notification.setValue(flag(receive));
		this.put(set, SocialPostCategory.class, callback);
	}

	// endregion

	// region social groups

	/** Lists the current user's groups (of a group type when given). */
	public void getSocialGroups(int start, int end, @Nullable Integer type, GetRequestCallBack<ResourcesListResource<SocialGroup>> callback) {
		this.send(new Get<SocialGroup>(null) {}.range(start, end).queryParam("type", type), null, list(SocialGroup.class), callback);
	}

	/** Reads a group. */
	public void getSocialGroup(int groupId, GetRequestCallBack<SocialGroup> callback) {
		this.send(new Get<SocialGroup>(null) {}.id(groupId), null, one(SocialGroup.class), callback);
	}

	/** Lists the groups of a store (a club); storeType is the store's group type. */
	@SafeVarargs
	public final void getSocialGroupByStoreId(int storeId, int storeType, GetRequestCallBack<ResourcesListResource<SocialGroup>>... callbacks) {
		this.send(new Get<SocialGroup>(null) {}.queryParam("store_id", storeId), null, list(SocialGroup.class), callbacks);
	}

	/** Lists the course groups of a calendar (term). */
	@SafeVarargs
	public final void getSocialGroupByCalendarId(int calendarId, GetRequestCallBack<ResourcesListResource<SocialGroup>>... callbacks) {
		this.send(new Get<SocialGroup>(null) {}.queryParam("calendar_id", calendarId), null, list(SocialGroup.class), callbacks);
	}

	/** Joins or leaves a group. */
	public void putSocialGroupMembership(int groupId, boolean join, PutRequestCallBack<SocialGroup> callback) {
		SocialGroupPutRequestParamSet set = new SocialGroupPutRequestParamSet(groupId);
		(join ? set.join : set.leave).setValue(1);
		this.put(set, SocialGroup.class, callback);
	}

	/** Sets whether others see the current user in a group. */
	public void putSocialGroupMembershipVisibility(int groupId, boolean visible, PutRequestCallBack<SocialGroup> callback) {
		SocialGroupPutRequestParamSet set = new SocialGroupPutRequestParamSet(groupId);
		set.is_membership_visible.setValue(flag(visible));
		this.put(set, SocialGroup.class, callback);
	}

	/** Sets whether the current user is notified of a group's posts. */
	public void putSocialGroupReceiveNotifications(int groupId, boolean receive, PutRequestCallBack<SocialGroup> callback) {
		SocialGroupPutRequestParamSet set = new SocialGroupPutRequestParamSet(groupId);
		set.receive_notification.setValue(flag(receive));
		this.put(set, SocialGroup.class, callback);
	}

	/** Lists a group's threads, newest first, holding the filter text when given. */
	@SafeVarargs
	public final void getSocialGroupThreads(int groupId, int start, int end, @Nullable String filter, GetRequestCallBack<ResourcesListResource<SocialGroupThread>>... callbacks) {
		this.send(new Get<SocialGroupThread>(null) {}.range(start, end).queryParam("group_id", groupId).queryParam("search", filter), null, list(SocialGroupThread.class), callbacks);
	}

	/** Reads a group thread. */
	public void getSocialGroupThread(int threadId, GetRequestCallBack<SocialGroupThread> callback) {
		this.send(new Get<SocialGroupThread>(null) {}.id(threadId), null, one(SocialGroupThread.class), callback);
	}

	/** Posts a thread in a group (403 "not_member" for a user who is not one). */
	@SafeVarargs
	public final void postSocialGroupThread(int groupId, String text, @Nullable String imageUrl, PostRequestCallBack<SocialGroupThread>... callbacks) {
		this.post(new Post<SocialGroupThread>(201) {}.bodyParam("group_id", groupId).bodyParam("message", text).bodyParam("message_image_url", imageUrl).bodyParam("is_anonymous", 0), SocialGroupThread.class, callbacks);
	}

	/** Deletes one of the current user's group threads. */
	public void deleteSocialGroupThread(int threadId, DeleteRequestCallBack<SocialGroupThread> callback) {
		this.delete(new AbstractDeleteByIntIdRequestParamSet<SocialGroupThread>(threadId) {}, callback);
	}

	/** Likes, dislikes or stops liking a group thread (see putLikeCampusWallThread). */
	@SafeVarargs
	public final void putLikeSocialGroupThread(int threadId, @Nullable Boolean like, PutRequestCallBack<SocialGroupThread>... callbacks) {
		SocialGroupThreadPutRequestParamSet set = new SocialGroupThreadPutRequestParamSet(threadId);
		set.like.setValue(likeValue(like));
		this.put(set, SocialGroupThread.class, callbacks);
	}

	/** Lists the users who like a group thread. */
	public void getSocialGroupThreadLikes(int threadId, int start, int end, GetRequestCallBack<ResourcesListResource<SimpleUser>> callback) {
		this.getLikes("group_thread", threadId, start, end, callback);
	}

	/** Lists the comments of a group thread, oldest first. */
	@SafeVarargs
	public final void getSocialGroupThreadComments(int threadId, int start, int end, GetRequestCallBack<ResourcesListResource<SocialGroupComment>>... callbacks) {
		this.send(new Get<SocialGroupComment>(null) {}.range(start, end).queryParam("thread_id", threadId), null, list(SocialGroupComment.class), callbacks);
	}

	/** Reads a group comment. */
	public void getSocialGroupThreadComment(int commentId, GetRequestCallBack<SocialGroupComment> callback) {
		this.send(new Get<SocialGroupComment>(null) {}.id(commentId), null, one(SocialGroupComment.class), callback);
	}

	/** Comments a group thread. */
	@SafeVarargs
	public final void postSocialGroupThreadComment(int threadId, String text, @Nullable String imageUrl, PostRequestCallBack<SocialGroupComment>... callbacks) {
		SocialGroupCommentPostRequestParamSet set = new SocialGroupCommentPostRequestParamSet();
		set.thread_id.setValue(threadId);
		set.comment.setValue(text);
		set.comment_image_url.setValue(imageUrl);
		set.is_anonymous.setValue(0);
		this.post(set, SocialGroupComment.class, callbacks);
	}

	/** Deletes one of the current user's group comments. */
	public void deleteSocialGroupThreadComment(int commentId, DeleteRequestCallBack<SocialGroupComment> callback) {
		this.delete(new AbstractDeleteByIntIdRequestParamSet<SocialGroupComment>(commentId) {}, callback);
	}

	/** Likes, dislikes or stops liking a group comment (see putLikeCampusWallThread). */
	@SafeVarargs
	public final void putLikeSocialThreadGroupComment(int commentId, @Nullable Boolean like, PutRequestCallBack<SocialGroupComment>... callbacks) {
		SocialGroupCommentPutRequestParamSet set = new SocialGroupCommentPutRequestParamSet(commentId);
		set.like.setValue(likeValue(like));
		this.put(set, SocialGroupComment.class, callbacks);
	}

	/** Lists the users who like a group comment. */
	public void getSocialGroupThreadCommentLikes(int commentId, int start, int end, GetRequestCallBack<ResourcesListResource<SimpleUser>> callback) {
		this.getLikes("group_comment", commentId, start, end, callback);
	}

	// endregion

	// region schedule

	/** Lists the current user's calendars (own and subscribed). */
	public void getCurrentUserCalendars(int start, int end, GetRequestCallBack<ResourcesListResource<UserCalendar>> callback) {
		this.send(new Get<UserCalendar>(null) {}.range(start, end), null, list(UserCalendar.class), callback);
	}

	/** Lists the school's calendars of a type, with or without the app-wide ones. */
	public void getSchoolCalendars(@Nullable Integer ns, int type, boolean includeAppWideCalendars, int start, int end, GetRequestCallBack<ResourcesListResource<UserCalendar>> callback) {
		this.send(new Get<UserCalendar>(ns) {}.range(start, end).queryParam("school", 1).queryParam("type", type).queryParam("app_wide", flag(includeAppWideCalendars)), ns, list(UserCalendar.class), callback);
	}

	/** Reads a calendar. */
	public void getUserCalendar(@Nullable Integer ns, int calendarId, GetRequestCallBack<UserCalendar> callback) {
		this.send(new Get<UserCalendar>(ns) {}.id(calendarId), ns, one(UserCalendar.class), callback);
	}

	/** Lists the current user's calendars of a type. */
	public void getUserCalendarsByType(int type, GetRequestCallBack<ResourcesListResource<UserCalendar>> callback) {
		this.send(new Get<UserCalendar>(null) {}.queryParam("type", type), null, list(UserCalendar.class), callback);
	}

	/** Lists all the events of a calendar. */
	public void getAllUserEventsForCalendarId(@Nullable Integer ns, int calendarId, GetRequestCallBack<ResourcesListResource<UserEvent>> callback) {
		UserEventGetRequestParamSet set = new UserEventGetRequestParamSet(ns != null);
		set.calendar_id.setValue(calendarId);
		this.send(set, ns, list(UserEvent.class), callback);
	}

	/** Subscribes the current user to a calendar. */
	public void putCalendarSubscribe(int calendarId, PutRequestCallBack<UserCalendar> callback) {
		UserCalendarPutRequestParamSet set = new UserCalendarPutRequestParamSet(calendarId);
		set.subscribe.setValue(1);
		this.put(set, UserCalendar.class, callback);
	}

	/** Unsubscribes the current user from a calendar. */
	public void putCalendarUnSubscribe(int calendarId, PutRequestCallBack<UserCalendar> callback) {
		UserCalendarPutRequestParamSet set = new UserCalendarPutRequestParamSet(calendarId);
		set.subscribe.setValue(0);
		this.put(set, UserCalendar.class, callback);
	}

	/** Changes one of the current user's events (its calendar and type stay). */
	public void putUserEvent(int eventId, String title, String description, String imageUrl, boolean isAllDay, long start, long end, long alertTime, List<RecurringTimeInformation> recurringTimes,
			String location, double latitude, double longitude, int extraId, int refId, int extraStatus, PutRequestCallBack<UserEvent> callback) {
		UserEventPutRequestParamSet set = new UserEventPutRequestParamSet(eventId);
		set.title.setValue(title);
		set.description.setValue(description);
		set.image_url.setValue(imageUrl);
		set.is_all_day.setValue(flag(isAllDay));
		set.start.setValue(start);
		set.end.setValue(end);
		set.alert_time.setValue(alertTime);
		set.is_recurring.setValue(flag(recurringTimes != null && !recurringTimes.isEmpty()));
		set.times_to_replace.setValue(times(recurringTimes));
		set.location.setValue(location);
		set.latitude.setValue(latitude);
		set.longitude.setValue(longitude);
		set.extra_id.setValue(extraId);
		set.ref_id.setValue(refId);
		set.extra_status.setValue(extraStatus);
		this.put(set, UserEvent.class, callback);
	}

	/** Creates an event in one of the current user's calendars. */
	public void postUserEvent(int calendarId, int type, String title, String description, String imageUrl, boolean isAllDay, long start, long end, long alertTime,
			List<RecurringTimeInformation> recurringTimes, String location, double latitude, double longitude, int extraId, int refId, int extraStatus, PostRequestCallBack<UserEvent> callback) {
		this.post(new Post<UserEvent>(201) {}.bodyParam("calendar_id", calendarId).bodyParam("type", type).bodyParam("title", title).bodyParam("description", description).bodyParam("image_url", imageUrl)
				.bodyParam("is_all_day", flag(isAllDay)).bodyParam("start", start).bodyParam("end", end).bodyParam("alert_time", alertTime).bodyParam("is_recurring", flag(recurringTimes != null && !recurringTimes.isEmpty()))
				.bodyParam("times_to_add", times(recurringTimes)).bodyParam("location", location).bodyParam("latitude", latitude).bodyParam("longitude", longitude).bodyParam("extra_id", extraId).bodyParam("ref_id", refId)
				.bodyParam("extra_status", extraStatus), UserEvent.class, callback);
	}

	/** Deletes one of the current user's events. */
	public void deleteUserEvent(int eventId, DeleteRequestCallBack<UserEvent> callback) {
		this.delete(new AbstractDeleteByIntIdRequestParamSet<UserEvent>(eventId) {}, callback);
	}

	/** Creates a calendar of the current user; the uuid is the one the device gave it. */
	public void postUserCalendar(int type, String name, long activeFrom, long activeUntil, String color, String uuid, PostRequestCallBack<UserCalendar> callback) {
		this.post(new Post<UserCalendar>(201) {}.bodyParam("type", type).bodyParam("name", name).bodyParam("active_from", activeFrom).bodyParam("active_until", activeUntil).bodyParam("color", color).bodyParam("uuid", uuid),
				UserCalendar.class, callback);
	}

	/** Changes one of the current user's calendars. */
	public void putUserCalendar(int calendarId, String name, long activeFrom, long activeUntil, String color, PutRequestCallBack<UserCalendar> callback) {
		UserCalendarPutRequestParamSet set = new UserCalendarPutRequestParamSet(calendarId);
		set.name.setValue(name);
		set.active_from.setValue(activeFrom);
		set.active_until.setValue(activeUntil);
		set.color.setValue(color);
		this.put(set, UserCalendar.class, callback);
	}

	/** Deletes one of the current user's calendars. */
	public void deleteUserCalendar(int calendarId, DeleteRequestCallBack<UserCalendar> callback) {
		this.delete(new AbstractDeleteByIntIdRequestParamSet<UserCalendar>(calendarId) {}, callback);
	}

	/** Creates a course of the current user's own. */
	public void postSchoolCourse(String courseCode, String courseName, String courseDescription, PostRequestCallBack<SchoolCourse> callback) {
		SchoolCoursePostRequestParamSet set = new SchoolCoursePostRequestParamSet(courseCode);
		set.course_name.setValue(courseName);
		set.course_description.setValue(courseDescription);
		this.post(set, SchoolCourse.class, callback);
	}

	/**
	 * Adds class times of a course to the current user's timetable, in one of the user's calendars, and joins the
	 * course's group: the course's own times by id, and new times of the user.
	 */
	public void putSchoolCourseTimesAdd(int courseId, int calendarId, Collection<Integer> courseTimeIds, List<SchoolCourseTime> newTimes, PutRequestCallBack<SchoolCourse> callback) {
		SchoolCoursePutRequestParamSet set = new SchoolCoursePutRequestParamSet(courseId);
		set.add_to_timetable.setValue(1);
		set.auto_join_group.setValue(1);
		set.calendar_id.setValue(calendarId);
		set.course_time_ids.setValue(ids(courseTimeIds));
		PrimitiveObjectsArray times = new PrimitiveObjectsArray();
		for (SchoolCourseTime time : newTimes) {
			times.addJSONObject(time.toJSONObject());
		}
		set.times.setValue(times);
		this.put(set, SchoolCourse.class, callback);
	}

	/**
	 * Removes class times from the current user's timetable; with no ids (null), the whole course, and the user
	 * leaves its group.
	 */
	public void putSchoolCourseTimesRemove(int courseId, @Nullable Collection<Integer> courseTimeIds, PutRequestCallBack<SchoolCourse> callback) {
		SchoolCoursePutRequestParamSet set = new SchoolCoursePutRequestParamSet(courseId);
		set.remove_from_timetable.setValue(1);
		if (courseTimeIds == null) {
			set.auto_leave_group.setValue(1);
		}
		else {
			set.course_time_ids.setValue(ids(courseTimeIds));
		}
		this.put(set, SchoolCourse.class, callback);
	}

	/** Reads a course (with its class times). */
	public void getSchoolCoursesById(int courseId, GetRequestCallBack<SchoolCourse> callback) {
		this.send(new Get<SchoolCourse>(null) {}.id(courseId), null, one(SchoolCourse.class), callback);
	}

	/** Searches courses by code or name. */
	public void getSchoolCoursesByName(String query, GetRequestCallBack<ResourcesListResource<SchoolCourse>> callback) {
		this.send(new Get<SchoolCourse>(null) {}.queryParam("name", query), null, list(SchoolCourse.class), callback);
	}

	/** Lists the courses of another user's timetable (403 when not shared). */
	public void getOtherUserSchoolCourses(int userId, GetRequestCallBack<ResourcesListResource<SchoolCourse>> callback) {
		this.send(new Get<SchoolCourse>(null) {}.queryParam("user_id", userId), null, list(SchoolCourse.class), callback);
	}

	/** Lists the exam times of a course. */
	public void getSchoolCourseExamTimes(@Nullable Integer ns, int courseId, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> callback) {
		this.send(new Get<SchoolCourseExamTime>(ns) {}.queryParam("school_course_id", courseId), ns, list(SchoolCourseExamTime.class), callback);
	}

	/** Lists the exam times of courses. */
	public void getSchoolCourseExamTimes(@Nullable Integer ns, Collection<Integer> courseIds, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> callback) {
		this.send(new Get<SchoolCourseExamTime>(ns) {}.queryParam("school_course_ids", Utils.objectCollectionToStringWithSeparator(courseIds, ",")), ns, list(SchoolCourseExamTime.class), callback);
	}

	/** Searches exam times by course code or name. */
	public void getSchoolCourseExamTimes(@Nullable Integer ns, String name, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> callback) {
		this.send(new Get<SchoolCourseExamTime>(ns) {}.queryParam("search", name), ns, list(SchoolCourseExamTime.class), callback);
	}

	/** Lists the material of a course. */
	public void getSchoolCourseMaterial(@Nullable Integer ns, int usedSchoolId, int courseId, GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>> callback) {
		this.send(new Get<SchoolCourseMaterial>(ns) {}.queryParam("school_course_id", courseId), ns, list(SchoolCourseMaterial.class), callback);
	}

	/** Reads course material by ids. */
	public void getSchoolCourseMaterial(@Nullable Integer ns, int usedSchoolId, Collection<String> ids, GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>> callback) {
		this.send(new Get<SchoolCourseMaterial>(ns) {}.queryParam("ids", Utils.objectCollectionToStringWithSeparator(ids, ",")), ns, list(SchoolCourseMaterial.class), callback);
	}

	/** Lists the current user's curriculum entries of a calendar (term). */
	public void getUserCurriculum(int start, int end, int calendarId, GetRequestCallBack<ResourcesListResource<UserCurriculum>> callback) {
		this.send(new Get<UserCurriculum>(null) {}.range(start, end).queryParam("calendar_id", calendarId), null, list(UserCurriculum.class), callback);
	}

	/** Lists the advisors (of a calendar when given). */
	public void getAdvisors(int start, int end, @Nullable Integer calendarId, GetRequestCallBack<ResourcesListResource<Advisor>> callback) {
		this.send(new Get<Advisor>(null) {}.range(start, end).queryParam("calendar_id", calendarId), null, list(Advisor.class), callback);
	}

	// endregion

	// region school accounts

	/** Lists the current user's school accounts of a type. */
	public void getAcademicAccount(final int accountType, GetRequestCallBack<ResourcesListResource<AcademicAccount>> callback) {
		this.send(new AcademicAccountGetRequestParamSet(this.properties.isIntegrationDevEnv()), null, new Parser<ResourcesListResource<AcademicAccount>>() {
			@Override
			public ResourcesListResource<AcademicAccount> parse(String body) throws JSONException {
				List<AcademicAccount> accounts = new ArrayList<>();
				for (AcademicAccount a : ResourceFactory.createResourcesListFromJSON(AcademicAccount.class, body)) {
					if (a.account_type == accountType) {
						accounts.add(a);
					}
				}
				return new ResourcesListResource<>(accounts);
			}
		}, callback);
	}

	/** Reads one of the current user's school accounts. */
	public void getAcademicAccountById(int accountId, GetRequestCallBack<AcademicAccount> callback) {
		AcademicAccountGetRequestParamSet set = new AcademicAccountGetRequestParamSet(this.properties.isIntegrationDevEnv());
		set.account_id.setValue(accountId);
		this.get(set, AcademicAccount.class, callback);
	}

	/** Adds a school account (409 when one of the type exists, 403 "account_data" for wrong credentials). */
	public void postAcademicAccount(int accountType, String username, String password, long syncInterval, PostRequestCallBack<AcademicAccount> callback) {
		AcademicAccountPostRequestParamSet set = new AcademicAccountPostRequestParamSet(this.properties.isIntegrationDevEnv());
		set.account_type.setValue(accountType);
		set.account_username.setValue(username);
		set.account_password.setValue(password);
		set.sync_interval.setValue(syncInterval);
		this.post(set, AcademicAccount.class, callback);
	}

	/** Changes the credentials of a school account (403 "username" for another username). */
	public void putAcademicAccount(int accountId, String username, String password, long syncInterval, PutRequestCallBack<AcademicAccount> callback) {
		AcademicAccountPutRequestParamSet set = new AcademicAccountPutRequestParamSet(this.properties.isIntegrationDevEnv(), accountId);
		set.account_username.setValue(username);
		set.account_password.setValue(password);
		set.sync_interval.setValue(syncInterval);
		this.put(set, AcademicAccount.class, callback);
	}

	/** Deletes one of the current user's school accounts. */
	public void deleteAcademicAccount(int accountId, DeleteRequestCallBack<AcademicAccount> callback) {
		this.delete(new AbstractDeleteByIntIdRequestParamSet<AcademicAccount>(accountId) {}, callback);
	}

	/**
	 * Trades the token of a school login (TOKEN, no session) for the account, whose username and
	 * temp_password then log in with connectMD5.
	 */
	public void putAcademicAccountForAuth(int usedSchoolId, String integrationToken, PutRequestCallBack<AcademicAccount> callback) {
		AcademicAccountPutRequestParamSet set = new AcademicAccountPutRequestParamSet(this.properties.isIntegrationDevEnv());
		set.school_id.setValue(usedSchoolId);
		set.account_password.setValue(integrationToken);
		this.put(set, AcademicAccount.class, callback);
	}

	/** Reads the course sync status of a school account. */
	public void getSchoolCourseSync(int accountId, GetRequestCallBack<SchoolCourseSync> callback) {
		this.send(new Get<SchoolCourseSync>(null) {}.id(accountId), null, one(SchoolCourseSync.class), callback);
	}

	/**
	 * Starts the course sync of a school account (200); the password is a cipher text (usingAPIAuth),
	 * a token of a client-side login, or the account password.
	 */
	public void postSchoolCourseSync(int accountId, String password, boolean clientSideAuth, boolean usingAPIAuth, PostRequestCallBack<PlainTextResource> callback) {
		SchoolCourseIntegrationSyncPostRequestParamSet set = new SchoolCourseIntegrationSyncPostRequestParamSet(this.properties.isIntegrationDevEnv(), accountId);
		(usingAPIAuth ? set.password_ciphertext : clientSideAuth ? set.temp_password : set.account_password).setValue(password);
		this.send(set, null, plain(), callback);
	}

	/** Starts the events sync of a school account (200), as postSchoolCourseSync. */
	public void postUserEventIntegrationSync(int accountId, String password, boolean clientSideAuth, boolean usingAPIAuth, PostRequestCallBack<PlainTextResource> callback) {
		this.send(new Post<SchoolCourseSync>(200) {}.bodyParam("academic_account_id", accountId).bodyParam(usingAPIAuth ? "password_ciphertext" : clientSideAuth ? "temp_password" : "account_password", password), null, plain(), callback);
	}

	// endregion

	// region events, campus services

	/** Lists the campus events (holding the search text when given). */
	public void getCampusEvents(@Nullable Integer ns, int start, int end, @Nullable String searchText, GetRequestCallBack<ResourcesListResource<Event>> callback) {
		this.send(new Get<Event>(ns) {}.range(start, end).queryParam("search", searchText), ns, list(Event.class), callback);
	}

	/** Lists the events of a club (store). */
	public void getEventsForCampusClub(@Nullable Integer ns, int storeId, int start, int end, GetRequestCallBack<ResourcesListResource<Event>> callback) {
		this.send(new Get<Event>(ns) {}.range(start, end).queryParam("store_id", storeId), ns, list(Event.class), callback);
	}

	/** Reads an event. */
	public void getEvent(@Nullable Integer ns, int eventId, GetRequestCallBack<Event> callback) {
		this.send(new Get<Event>(ns) {}.id(eventId), ns, one(Event.class), callback);
	}

	/** Tells that the current user means to attend an event. */
	public void putEventAttendIntention(int eventId, PutRequestCallBack<Event> callback) {
		EventPutRequestParamSet set = new EventPutRequestParamSet(eventId);
		set.attend.setValue(1);
		this.put(set, Event.class, callback);
	}

	/** Verifies the current user's attendance by the text of the event's QR code. */
	@SafeVarargs
	public final void putEventAttendVerification(String qrText, PutRequestCallBack<Event>... callbacks) {
		EventPutRequestParamSet set = new EventPutRequestParamSet();
		set.attend_verification_method.setValue(Event.ATTEND_VERIFICATION_METHOD_USER_QR_SCAN);
		set.attend_verification_data.setValue(qrText);
		this.put(set, Event.class, callbacks);
	}

	/** Rates an attended event (percent) with a feedback text. */
	@SafeVarargs
	public final void putEventBasicFeedback(int eventId, int ratingPercent, @Nullable String feedbackText, PutRequestCallBack<Event>... callbacks) {
		EventPutRequestParamSet set = new EventPutRequestParamSet(eventId);
		set.user_rating_percent.setValue(ratingPercent);
		set.user_feedback_text.setValue(feedbackText);
		this.put(set, Event.class, callbacks);
	}

	/** Lists the events the current user's attendance was verified at (only the unrated ones when asked). */
	public void getUserEventVerifiedAttended(int start, int end, boolean notRatedOnly, GetRequestCallBack<ResourcesListResource<Event>> callback) {
		this.send(new Get<Event>(null) {}.range(start, end).queryParam("verified_attended", 1).queryParam("not_rated", notRatedOnly ? 1 : null), null, list(Event.class), callback);
	}

	/** Lists the service providers the current user checked in with and has not rated. */
	public void getAllServiceProviderFeedbackNotRated(GetRequestCallBack<ResourcesListResource<CampusServiceProvider>> callback) {
		this.send(new Get<CampusServiceProvider>(null) {}.queryParam("not_rated", 1), null, list(CampusServiceProvider.class), callback);
	}

	/** Reads a service provider. */
	public void getCampusServiceProvider(int providerId, GetRequestCallBack<CampusServiceProvider> callback) {
		this.send(new Get<CampusServiceProvider>(null) {}.id(providerId), null, one(CampusServiceProvider.class), callback);
	}

	/** Checks the current user in with a service provider by the text of its QR code. */
	public void putCampusServiceProviderQRContent(String qrText, PutRequestCallBack<CampusServiceProvider> callback) {
		CampusServiceProviderPutRequestParamSet set = new CampusServiceProviderPutRequestParamSet();
		set.checkin_verification_method.setValue(Event.ATTEND_VERIFICATION_METHOD_USER_QR_SCAN);
		set.checkin_verification_data.setValue(qrText);
		this.put(set, CampusServiceProvider.class, callback);
	}

	/** Rates a check-in with a service provider (percent) with a feedback text. */
	@SafeVarargs
	public final void putCampusServiceProviderFeedback(int providerId, int verifiedCheckinId, int ratingPercent, @Nullable String feedbackText, PutRequestCallBack<CampusServiceProvider>... callbacks) {
		CampusServiceProviderPutRequestParamSet set = new CampusServiceProviderPutRequestParamSet();
		set.service_provider_id.setValue(providerId);
		set.verified_checkin_id.setValue(verifiedCheckinId);
		set.user_rating_percent.setValue(ratingPercent);
		set.user_feedback_text.setValue(feedbackText);
		this.put(set, CampusServiceProvider.class, callbacks);
	}

	/** Lists the campus services (of a category when categoryId is above 0, holding the search text when given). */
	public void getCampusServices(int categoryId, @Nullable String orderId, @Nullable String userLocation, @Nullable String searchText, int start, int end, GetRequestCallBack<ResourcesListResource<CampusService>> callback) {
		this.send(new Get<CampusService>(null) {}.range(start, end).queryParam("category_id", categoryId > 0 ? categoryId : null).queryParam("search", searchText), null, list(CampusService.class), callback);
	}

	/** Lists the categories of a campus service. */
	public void getCampusServicesCategories(int campusServiceId, GetRequestCallBack<ResourcesListResource<CampusServiceCategory>> callback) {
		this.send(new Get<CampusServiceCategory>(null) {}.queryParam("campus_service_id", campusServiceId > 0 ? campusServiceId : null), null, list(CampusServiceCategory.class), callback);
	}

	// endregion

	// region directory, map, links, deals, campaigns, games, tours, jobs, search

	/** Reads a store. */
	public void getStore(@Nullable Integer ns, int storeId, GetRequestCallBack<Store> callback) {
		this.send(new Get<Store>(ns) {}.id(storeId), ns, one(Store.class), callback);
	}

	/** Lists the stores (of a category when given; near a place when given). */
	public void getStores(@Nullable Integer ns, @Nullable Integer storeType, @Nullable Double latitude, @Nullable Double longitude, int start, int end, @Nullable String orderId,
			GetRequestCallBack<ResourcesListResource<Store>> callback) {
		this.send(new Get<Store>(ns) {}.range(start, end).queryParam("category_id", storeType).queryParam("latitude", latitude).queryParam("longitude", longitude), ns, list(Store.class), callback);
	}

	/** Lists a store's announcements, newest first, 20 from the offset. */
	public void getStoreAnnouncements(@Nullable Integer ns, int storeId, int offset, GetRequestCallBack<ResourcesListResource<StoreAnnouncement>> callback) {
		this.send(new Get<StoreAnnouncement>(ns) {}.range(offset + 1, offset + 20).queryParam("store_id", storeId), ns, list(StoreAnnouncement.class), callback);
	}

	/** Lists the campus places. */
	@SafeVarargs
	public final void getCampusPOIs(@Nullable Integer ns, int start, int end, @Nullable String orderId, GetRequestCallBack<ResourcesListResource<CampusPOI>>... callbacks) {
		this.send(new Get<CampusPOI>(ns) {}.range(start, end), ns, list(CampusPOI.class), callbacks);
	}

	/** Reads a campus place (of a type when given). */
	public void getCampusPOI(@Nullable Integer ns, int poiId, @Nullable Integer type, GetRequestCallBack<CampusPOI> callback) {
		this.send(new Get<CampusPOI>(ns) {}.id(poiId).queryParam("type", type), ns, one(CampusPOI.class), callback);
	}

	/** Lists the campus links (only the given ids when not null). */
	@SafeVarargs
	public final void getCampusLinks(@Nullable Integer ns, int start, int end, @Nullable List<Integer> ids, @Nullable String orderId, GetRequestCallBack<ResourcesListResource<CampusLink>>... callbacks) {
		this.send(new Get<CampusLink>(ns) {}.range(start, end).queryParam("ids", ids == null ? null : Utils.objectCollectionToStringWithSeparator(ids, ",")), ns, list(CampusLink.class), callbacks);
	}

	/** Reads a campus link. */
	public void getCampusLink(@Nullable Integer ns, int linkId, GetRequestCallBack<CampusLink> callback) {
		this.send(new Get<CampusLink>(ns) {}.id(linkId), ns, one(CampusLink.class), callback);
	}

	/** Lists the deals for a target audience. */
	@SafeVarargs
	public final void getDeals(@Nullable Integer ns, int start, int end, int dealTarget, GetRequestCallBack<ResourcesListResource<Deal>>... callbacks) {
		this.send(new Get<Deal>(ns) {}.range(start, end).queryParam("deal_target", dealTarget), ns, list(Deal.class), callbacks);
	}

	/** Reads a deal. */
	public void getDealById(@Nullable Integer ns, int dealId, GetRequestCallBack<Deal> callback) {
		this.send(new Get<Deal>(ns) {}.id(dealId), ns, one(Deal.class), callback);
	}

	/** Lists the school campaigns. */
	@SafeVarargs
	public final void getSchoolCampaigns(@Nullable Integer ns, int start, int end, GetRequestCallBack<ResourcesListResource<SchoolCampaign>>... callbacks) {
		this.send(new Get<SchoolCampaign>(ns) {}.range(start, end), ns, list(SchoolCampaign.class), callbacks);
	}

	/** Reads a school campaign. */
	public void getSchoolCampaign(@Nullable Integer ns, int campaignId, GetRequestCallBack<SchoolCampaign> callback) {
		this.send(new Get<SchoolCampaign>(ns) {}.id(campaignId), ns, one(SchoolCampaign.class), callback);
	}

	/** Lists the campus games. */
	@SafeVarargs
	public final void getCampusGames(@Nullable Integer ns, int start, int end, GetRequestCallBack<ResourcesListResource<CampusGame>>... callbacks) {
		this.send(new Get<CampusGame>(ns) {}.range(start, end), ns, list(CampusGame.class), callbacks);
	}

	/** Reads a campus game. */
	public void getCampusGame(int gameId, GetRequestCallBack<CampusGame> callback) {
		this.send(new Get<CampusGame>(null) {}.id(gameId), null, one(CampusGame.class), callback);
	}

	/** Tells that the current user shared a campus game. */
	@SafeVarargs
	public final void putCampusGameShared(int gameId, PutRequestCallBack<CampusGame>... callbacks) {
		CampusGamePutRequestParamSet set = new CampusGamePutRequestParamSet(gameId);
		set.fb_share.setValue(1);
		this.put(set, CampusGame.class, callbacks);
	}

	/**
	 * Sends the player's place in a campus game. Failures: 403 "game not started", "game ended",
	 * "version too low".
	 */
	@SafeVarargs
	public final void putCampusGameCurrentUserLocation(int gameId, double latitude, double longitude, PutRequestCallBack<Gameplay12>... callbacks) {
		this.send(this.gamePlay(gameId, latitude, longitude), null, one(Gameplay12.class), callbacks);
	}

	/** Takes the prize of a campus game at the player's place (as putCampusGameCurrentUserLocation). */
	@SafeVarargs
	public final void putCampusGameTakePrize(int gameId, double latitude, double longitude, PutRequestCallBack<Gameplay12>... callbacks) {
		CampusGamePutRequestParamSet set = this.gamePlay(gameId, latitude, longitude);
		set.take_prize.setValue(1);
		this.send(set, null, one(Gameplay12.class), callbacks);
	}

	private CampusGamePutRequestParamSet gamePlay(int gameId, double latitude, double longitude) {
		CampusGamePutRequestParamSet set = new CampusGamePutRequestParamSet(gameId);
		set.ver.setValue(this.properties.appVersionCode);
		set.latitude.setValue(latitude);
		set.longitude.setValue(longitude);
		return set;
	}

	/** Lists the campus tours. */
	@SafeVarargs
	public final void getCampusTours(@Nullable Integer ns, int start, int end, GetRequestCallBack<ResourcesListResource<CampusTour>>... callbacks) {
		this.send(new Get<CampusTour>(ns) {}.range(start, end), ns, list(CampusTour.class), callbacks);
	}

	/** Reads a campus tour. */
	public void getCampusTour(@Nullable Integer ns, int tourId, GetRequestCallBack<CampusTour> callback) {
		this.send(new Get<CampusTour>(ns) {}.id(tourId), ns, one(CampusTour.class), callback);
	}

	/** Lists the job listings (the filter set may be null). */
	@SafeVarargs
	public final void getJobListings(int start, int end, @Nullable JobListingGetRequestParamSet filter, GetRequestCallBack<ResourcesListResource<JobListing>>... callbacks) {
		JobListingGetRequestParamSet set = filter == null ? new JobListingGetRequestParamSet() : filter;
		set.start_end.setValue(start, end);
		this.getList(set, JobListing.class, callbacks);
	}

	/** Reads a job listing. */
	public void getJobListings(int jobListingId, GetRequestCallBack<JobListing> callback) {
		JobListingGetRequestParamSet set = new JobListingGetRequestParamSet();
		set.job_listing_id.setValue(jobListingId);
		this.get(set, JobListing.class, callback);
	}

	/** Searches events, stores, links, places, services, job listings and users. */
	public void getSearch(@Nullable Integer ns, String query, GetRequestCallBack<ResourcesListResource<Search>> callback) {
		this.send(new Get<Search>(ns) {}.queryParam("query", query), ns, list(Search.class), callback);
	}

	// endregion

	// region analytics

	/** Registers this device for the analytics (TOKEN); the result's id names it afterwards. */
	public void postDeviceIdentifier(String osVersion, String deviceModel, PostRequestCallBack<DeviceIdentifier> callback) {
		DeviceIdentifierPostRequestParamSet set = new DeviceIdentifierPostRequestParamSet();
		set.os_ver.setValue(osVersion);
		set.device_model.setValue(deviceModel);
		this.post(set, DeviceIdentifier.class, callback);
	}

	/** Sends app events of a device and user (TOKEN). */
	public void postAppEvents(int deviceIdentifierId, int userId, PrimitiveObjectsArray appEvents, PostRequestCallBack<AppEvent> callback) {
		AppEventPostRequestParamSet set = new AppEventPostRequestParamSet();
		set.device_identifier.setValue(deviceIdentifierId);
		set.user_id.setValue(userId);
		set.app_events.setValue(appEvents);
		this.post(set, AppEvent.class, callback);
	}

	// endregion

	// region push notifications

	/** Registers the device's push registration id (409 when known already). */
	public void postPushNotificationsRegistration(String registrationId, String osVersion, String deviceModel, PostRequestCallBack<GCMRegistrationID> callback) {
		GCMRegistrationIDPostRequestParamSet set = new GCMRegistrationIDPostRequestParamSet(registrationId);
		set.is_activated.setValue(1);
		set.os_ver.setValue(osVersion);
		set.device_model.setValue(deviceModel);
		this.post(set, GCMRegistrationID.class, callback);
	}

	/** Activates or deactivates a push registration id for the current user. */
	public void putGCMRegistrationID(String registrationId, boolean activated, PutRequestCallBack<GCMRegistrationID> callback) {
		GCMRegistrationIDPutRequestParamSet set = new GCMRegistrationIDPutRequestParamSet(registrationId);
		set.is_activated.setValue(flag(activated));
		this.put(set, GCMRegistrationID.class, callback);
	}

	/** Removes a push registration id. */
	public void deletePushNotificationsRegistration(String registrationId, @Nullable DeleteRequestCallBack<GCMRegistrationID> callback) {
		this.delete(new AbstractDeleteByStringIdRequestParamSet<GCMRegistrationID>(registrationId) {}, callback);
	}

	// endregion
}
