package com.dravizo.studentlifemobileapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravizo.backend.Backend;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The bridge against the backend replacement, seeded from the sample data file.
 */
@RunWith(RobolectricTestRunner.class)
public class SLMAPIBridgeTest {

	private Backend backend;
	private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

	@Before
	public void startBackend() throws Exception {
		this.backend = new Backend(new String(Files.readAllBytes(Paths.get("stubs/backend/sample-data.json")), StandardCharsets.UTF_8));
		this.backend.start(0);
	}

	@After
	public void stopBackend() {
		this.backend.stop();
	}

	/** A bridge whose session events go to {@link #events}: {state, user, loggedOut} or {"error", code, object}. */
	private SLMAPIBridge bridge() {
		return new SLMAPIBridge(new SLMAPIBridgeProperties("sample-api-key", 465, this.backend.getBaseURL()), new SLMAPICallBack() {
			@Override
			public void userVerifyErrorOccurred() {
				SLMAPIBridgeTest.this.events.add(new Object[]{"verify"});
			}

			@Override
			public void networkErrorOccurred() {
				SLMAPIBridgeTest.this.events.add(new Object[]{"network"});
			}

			@Override
			public void connectionStateChanged(byte newState, User currentUser, boolean userLoggedOut) {
				SLMAPIBridgeTest.this.events.add(new Object[]{newState, currentUser, userLoggedOut});
			}

			@Override
			public void connectionErrorOccurred(int errorCode, Object errorObject) {
				SLMAPIBridgeTest.this.events.add(new Object[]{"error", errorCode, errorObject});
			}
		});
	}

	private Object[] next() throws InterruptedException {
		Object[] e = this.events.poll(20, TimeUnit.SECONDS);
		assertNotNull("no session event", e);
		return e;
	}

	/** Connects and returns the connected user. */
	private User login(SLMAPIBridge bridge, String email, String password) throws InterruptedException {
		bridge.connect(1, email, password);
		assertEquals((byte) 1, next()[0]);
		Object[] connected = next();
		assertEquals((byte) 2, connected[0]);
		return (User) connected[1];
	}

	/** What the callbacks of one request received. */
	private static final class Answer<T> {
		private final CountDownLatch done = new CountDownLatch(1);
		T result;
		int code;
		String message;

		void set(T r, int c, String m) {
			this.result = r;
			this.code = c;
			this.message = m;
			this.done.countDown();
		}

		Answer<T> await() throws InterruptedException {
			assertTrue("no answer", this.done.await(20, TimeUnit.SECONDS));
			return this;
		}

		GetRequestCallBack<T> get() {
			return new GetRequestCallBack<T>() {
				@Override
				protected void requestResult(T r, int c, String m) {
					Answer.this.set(r, c, m);
				}
			};
		}

		PostRequestCallBack<T> post() {
			return new PostRequestCallBack<T>() {
				@Override
				protected void requestResult(T r, int c, String m) {
					Answer.this.set(r, c, m);
				}
			};
		}

		PutRequestCallBack<T> put() {
			return new PutRequestCallBack<T>() {
				@Override
				protected void requestResult(T r, int c, String m) {
					Answer.this.set(r, c, m);
				}
			};
		}

		/** code 204 when the delete succeeded, else 0 */
		DeleteRequestCallBack<T> delete() {
			return new DeleteRequestCallBack<T>() {
				@Override
				public void requestResult(boolean success) {
					Answer.this.set(null, success ? 204 : 0, null);
				}
			};
		}
	}

	@Test
	public void goodPasswordConnectsAndBadPasswordIsRefused() throws Exception {
		SLMAPIBridge bridge = this.bridge();
		bridge.connect(1, "alice@northfield.example", "wrong");
		assertEquals((byte) 1, this.next()[0]);
		Object[] error = this.next();
		assertEquals("error", error[0]);
		assertEquals(1, error[1]);
		assertEquals((byte) 0, this.next()[0]);
		assertFalse(bridge.hasLoginCredentials());

		assertEquals("Alice", this.login(bridge, "alice@northfield.example", "alice-pass").firstname);
		assertTrue(bridge.hasLoginCredentials());
	}

	@Test
	public void keptSessionIsRestoredAfterRestartUntilLogout() throws Exception {
		SLMAPIBridge first = this.bridge();
		User alice = this.login(first, "alice@northfield.example", "alice-pass");
		JSONObject kept = new JSONObject(first.getCurrentSession().toJSONString());

		SLMAPIBridge restarted = this.bridge();
		restarted.restoreSession(kept);
		Answer<User> me = new Answer<>();
		restarted.getCurrentUser(me.get());
		assertEquals(alice.id, me.await().result.id);

		first.logout();
		Object[] loggedOut = this.next();
		assertEquals((byte) 0, loggedOut[0]);
		assertEquals(true, loggedOut[2]);
		Answer<User> refused = new Answer<>();
		restarted.getCurrentUser(refused.get());
		assertEquals(401, refused.await().code);
		assertEquals((byte) 0, this.next()[0]);
		assertFalse(restarted.hasLoginCredentials());
	}

	@Test
	public void catalogueIsReadWithoutSessionOnlyAsNsRequest() throws Exception {
		SLMAPIBridge bridge = this.bridge();
		Answer<ResourcesListResource<Event>> ns = new Answer<>();
		bridge.getCampusEvents(1, 1, 10, null, ns.get());
		assertEquals(2, ns.await().result.resourcesList.size());

		Answer<ResourcesListResource<Event>> plain = new Answer<>();
		bridge.getCampusEvents(null, 1, 10, null, plain.get());
		assertNull(plain.await().result);
		assertEquals(401, plain.code);
	}

	@Test
	public void feedIsPagedByInclusiveRangesNewestFirst() throws Exception {
		SLMAPIBridge bridge = this.bridge();
		this.login(bridge, "alice@northfield.example", "alice-pass");
		Answer<ResourcesListResource<CampusWallThread>> first = new Answer<>();
		bridge.getCampusWallThreads(1, 1, null, null, false, first.get(), null);
		assertEquals(1, first.await().result.resourcesList.size());
		assertEquals(2, first.result.resourcesList.get(0).id);

		Answer<ResourcesListResource<CampusWallThread>> rest = new Answer<>();
		bridge.getCampusWallThreads(2, 3, null, null, false, rest.get());
		assertEquals(1, rest.await().result.resourcesList.size());
		assertEquals(1, rest.result.resourcesList.get(0).id);
	}

	@Test
	public void postedThreadReadsBackAndOnlyItsAuthorDeletesIt() throws Exception {
		SLMAPIBridge bridge = this.bridge();
		this.login(bridge, "alice@northfield.example", "alice-pass");
		Answer<CampusWallThread> posted = new Answer<>();
		bridge.postCampusWallThread(2, "Quiet room for rent", null, posted.post());
		assertEquals(201, posted.await().code);

		Answer<CampusWallThread> read = new Answer<>();
		bridge.getCampusWallThread(posted.result.id, read.get());
		assertEquals("Quiet room for rent", read.await().result.message);

		Answer<CampusWallThread> othersPost = new Answer<>();
		bridge.deleteCampusWallThread(1, othersPost.delete());
		assertEquals(0, othersPost.await().code);
		Answer<CampusWallThread> own = new Answer<>();
		bridge.deleteCampusWallThread(posted.result.id, own.delete());
		assertEquals(204, own.await().code);
		Answer<CampusWallThread> gone = new Answer<>();
		bridge.getCampusWallThread(posted.result.id, gone.get());
		assertEquals(404, gone.await().code);
	}

	@Test
	public void likeDislikeAndRemovedLikeAreCountedOncePerUser() throws Exception {
		SLMAPIBridge bridge = this.bridge();
		this.login(bridge, "bob@northfield.example", "bob-pass");
		int[][] expected = {{1, 1, 0}, {-1, 0, 1}, {0, 0, 0}};
		Boolean[] likes = {Boolean.TRUE, Boolean.FALSE, null};
		for (int i = 0; i < likes.length; i++) {
			Answer<CampusWallThread> a = new Answer<>();
			bridge.putLikeCampusWallThread(2, likes[i], a.put());
			CampusWallThread t = a.await().result;
			assertEquals(expected[i][0], t.user_like);
			assertEquals(expected[i][1], t.likes);
			assertEquals(expected[i][2], t.dislikes);
		}
	}

	@Test
	public void unverifiedUserIsToldToVerifyBeforePosting() throws Exception {
		SLMAPIBridge bridge = this.bridge();
		this.login(bridge, "carol@northfield.example", "carol-pass");
		Answer<CampusWallThread> posted = new Answer<>();
		bridge.postCampusWallThread(1, "Hello", null, posted.post());
		assertEquals(403, posted.await().code);
		assertEquals("not_verified", posted.message);
		assertEquals("verify", this.next()[0]);
	}
}
