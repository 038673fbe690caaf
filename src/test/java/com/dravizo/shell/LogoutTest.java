/*
 * Drives a logged-in user through logout and checks that each piece of session state is gone: the
 * backend session, the push registration row, a changed setting, a WebView cookie and the profile
 * page. A restart then checks that the logged-out state persists. The helpers read the app's
 * private push flag by reflection, count the backend's registration rows, and replay the old
 * session token against the backend.
 */
package com.dravizo.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.dravizo.R;
import com.dravizo.controller.service.OLLService;
import com.dravizo.launch.AppLauncher;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.students.ProfilePage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends AbstractShellTest {

	/** Logout ends the session on the backend, drops the push registration, the local settings, cookies and saved pages; a restart stays logged out. */
	@Test
	public void logoutClearsSessionAndLocalState() throws Exception {
		this.start(1);
		this.logIn("alice@northfield.example", "alice-pass");
		// the app removes a registration once it knows of it: when the backend's answer has reached it
		assertTrue(AppLauncher.waitFor(() -> this.registrationsOf(1) == 1 && this.appKnowsItsRegistration(), 10000));
		// Captured before logout so the old token can be replayed against the backend afterwards.
		String token = ((Session) this.controller().getSessionManager().getCurrentSession()).session_token;
		this.activity.get().findViewById(R.id.main_view_tab_profile).performClick();
		assertTop(ProfilePage.class);
		// Set to false so that reading true after logout shows the setting was reset.
		this.controller().getSettingsManager().setChatNotifications(false);
		// Planted so its absence after logout proves cookies were cleared.
		CookieManager.getInstance().setCookie("http://portal.northfield.example", "sid=1");

		this.activity.get().actionLogout();

		assertTrue(AppLauncher.waitFor(() -> this.controller() != null && this.controller().getSessionManager().getCurrentUser() == null
				&& this.controller().getSessionManager().getConnectionState() == 0, 10000));
		assertTrue(AppLauncher.waitFor(() -> this.registrationsOf(1) == 0, 10000));
		// A 401 means the backend no longer accepts the old token.
		assertEquals(401, this.status(token));
		assertTrue(this.controller().getSettingsManager().isChatNotifications());
		assertNull(CookieManager.getInstance().getCookie("http://portal.northfield.example"));
		// The condition is never true, so this is a plain 300 ms pause that lets page removal
		// settle before checking.
		AppLauncher.waitFor(() -> false, 300);
		assertNull(this.find(ProfilePage.class));
		assertTrue(this.controller().getMainView().getPagesContainer().getCurrentRootPage() instanceof CampusGuidePage);

		this.restart();
		assertNull(this.controller().getSessionManager().getCurrentUser());
		// State 2 is what the tests wait for after a successful login.
		assertFalse(this.controller().getSessionManager().getConnectionState() == 2);
		assertNull(this.find(ProfilePage.class));
	}

	private boolean appKnowsItsRegistration() {
		try {
			// Reads OLLService's private pushNotificationsManager, then that object's
			// gcmRegisteredOnWSBridge flag.
			Field manager = OLLService.class.getDeclaredField("pushNotificationsManager");
			manager.setAccessible(true);
			Field registered = manager.getType().getDeclaredField("gcmRegisteredOnWSBridge");
			registered.setAccessible(true);
			return registered.getBoolean(manager.get(this.activity.get().getService()));
		}
		catch (ReflectiveOperationException e) {
			// A reflective failure fails the test instead of reading as false.
			throw new AssertionError(e);
		}
	}

	private int registrationsOf(int userId) {
		int n = 0;
		for (JSONObject o : this.backend.table("gcm_registrations")) {
			// optInt gives 0 for a row without user_id, so such rows never count for a positive
			// id.
			n += o.optInt("user_id") == userId ? 1 : 0;
		}
		return n;
	}

	/** The backend's answer to a request of the current user with that session. */
	private int status(String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(this.backend.getBaseURL() + "/users/1").openConnection(Proxy.NO_PROXY);
		// The API key comes from the sample data file, so the request differs from a valid one
		// only in its session.
		c.setRequestProperty("X-Api-Key", new JSONObject(new String(Files.readAllBytes(Paths.get(AppLauncher.SAMPLE_DATA)), StandardCharsets.UTF_8)).getString("api_key"));
		c.setRequestProperty("Authorization", "Session " + token);
		// getResponseCode sends the request; no body is read.
		return c.getResponseCode();
	}
}
