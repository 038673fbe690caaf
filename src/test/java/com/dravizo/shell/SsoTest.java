package com.dravizo.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.backend.Backend;
import com.dravizo.launch.AppLauncher;
import com.dravizo.view.page.campuslinks.AbstractSubPageWithWebView;
import com.dravizo.view.page.login.integration.IntegrationNativeViewAuthSubPage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Iterator;

/**
 * Registering with the school's sign-on: the sample school's portal allows
 * registration (a native login form), so a locked tab opens the sign-on registration.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoTest extends AbstractShellTest {

	/** Portal credentials create the account (with a temporary password) and log the user in. */
	@Test
	public void portalAccountRegistersAndLogsIn() throws Exception {
		this.start(1);
		this.backend.table("sis_logins").add(new JSONObject().put("school_id", 1).put("account_types", "1,5").put("username", "fpark").put("password", "portal-pass-3")
				.put("token", "portal-token-frank").put("email", "frank@northfield.example").put("firstname", "Frank").put("lastname", "Park").put("courses", new JSONArray()));
		this.portalSignIn("fpark", "portal-pass-3");
		assertTrue(this.shown(string(R.string.registration_successful)));
		assertTrue(AppLauncher.waitFor(() -> this.controller().getSessionManager().getConnectionState() == 2
				&& this.controller().getSessionManager().getCurrentUser() != null, 10000));
		assertEquals("frank@northfield.example", this.controller().getSessionManager().getCurrentUser().email);
		assertEquals("Frank", this.backend.find("users", this.controller().getSessionManager().getCurrentUser().id).getString("firstname"));
		assertNull(this.find(RegistrationSubPage.class));
		assertTrue(AppLauncher.waitFor(() -> this.backend.table("academic_accounts").stream().anyMatch(a -> "fpark".equals(a.optString("username"))), 10000));
	}

	/** Portal credentials of someone who already has an account get the "already registered" message. */
	@Test
	public void existingPortalAccountIsRefused() throws Exception {
		this.start(1);
		Dialog before = ShadowDialog.getLatestDialog();
		this.portalSignIn("amartin", "portal-pass");
		AlertDialog exists = dialogAfter(before);
		assertEquals(string(R.string.registration_failed_with_no_email), message(exists));
		assertNull(this.controller().getSessionManager().getCurrentUser());
		exists.dismiss();
	}

	/** Where the portal signs users in, the portal login of an existing account signs that user in. */
	@Test
	public void portalSignInOfExistingAccountLogsIn() throws Exception {
		this.portal.put("allow_app_auth", true);
		this.start(1);
		this.portalSignIn("amartin", "portal-pass");
		this.assertSignedIn("alice@northfield.example");
	}

	/** The portal's web sign-in (its session cookie as token, read once the page matches the pattern, a URL with a query) of an existing account signs that user in. */
	@Test
	public void portalWebSignInOfExistingAccountLogsIn() throws Exception {
		this.portal.put("allow_app_auth", true).put("integration_type", 5).put("client_auth", new JSONArray().put(new JSONObject().put("url", "https://portal.northfield.example/login")
				.put("match_field", "response.url").put("match_str", "https://portal.northfield.example/home?sso=*").put("temp_password", "response.headers.cookies.sid")));
		this.start(1);
		this.portalSignIn(null, null);
		assertTrue(AppLauncher.waitFor(() -> this.controller().getMainView().getPagesContainer().getTopPage() instanceof AbstractSubPageWithWebView, 5000));
		WebView web = this.controller().getMainView().getPagesContainer().getTopPage().getView().findViewById(R.id.subpage_integration_auth_webview);
		CookieManager.getInstance().setCookie("https://portal.northfield.example/home", "sid=portal-token-alice");
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://portal.northfield.example/home?sso=done");
		this.assertSignedIn("alice@northfield.example");
	}

	/** Values of the school's portal integration that a test sets before the app starts. */
	private final JSONObject portal = new JSONObject();

	@Override
	void seed(Backend b) throws Exception {
		JSONObject integration = b.find("schools", 1).getJSONArray("integration_info").getJSONObject(0);
		for (Iterator<String> k = this.portal.keys(); k.hasNext(); ) {
			String key = k.next();
			integration.put(key, this.portal.get(key));
		}
	}

	private void assertSignedIn(String email) {
		assertTrue(AppLauncher.waitFor(() -> this.controller().getSessionManager().getConnectionState() == 2 && this.controller().getSessionManager().getCurrentUser() != null, 15000));
		assertEquals(email, this.controller().getSessionManager().getCurrentUser().email);
	}

	/** Opens the sign-on registration from a locked tab and signs in to the portal form (none: the web sign-in). */
	private void portalSignIn(String username, String password) {
		assertTrue(AppLauncher.waitFor(() -> this.controller().getModel().getSchoolInfo().getSchool() != null
				&& this.controller().getModel().getSchoolInfo().getAppConfiguration() != null
				&& this.controller().getAcademicAccountManager().getRegistrationAcademicAccountInfo() != null, 10000));
		this.activity.get().findViewById(R.id.main_view_tab_profile).performClick();
		assertTop(RegistrationSubPage.class);
		Dialog before = ShadowDialog.getLatestDialog();
		View page = this.find(RegistrationSubPage.class).getView();
		View auth = page.findViewById(R.id.subpage_create_new_profile_int_auth_button);
		(auth != null ? auth : page.findViewById(R.id.component_integration_sign_in_header_sign_in_button)).performClick();
		AlertDialog prompt = dialogAfter(before);
		assertEquals("Add your portal account", message(prompt));
		pressPositive(prompt);
		if (username == null) {
			return;
		}
		IntegrationNativeViewAuthSubPage form = this.page(IntegrationNativeViewAuthSubPage.class);
		assertNotNull(form);
		View root = form.getView();
		((TextView) root.findViewById(R.id.login_email_input)).setText(username);
		((TextView) root.findViewById(R.id.login_passwd_input)).setText(password);
		root.findViewById(R.id.subpage_login_sign_in_button).performClick();
	}
}
