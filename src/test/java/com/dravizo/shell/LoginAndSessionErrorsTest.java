package com.dravizo.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.dravizo.R;
import com.dravizo.launch.AppLauncher;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.view.page.login.ForgotPasswordSubPage;
import com.dravizo.view.page.login.LoginSubPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

/**
 * Login errors and recovery: a bad password, a forgotten password, the verification link and the
 * session error dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAndSessionErrorsTest extends AbstractShellTest {

	/** A wrong password offers recovery; the mailed link gives a password that logs in. */
	@Test
	public void wrongPasswordOffersRecoveryThatLogsInAgain() throws Exception {
		this.start(1);
		Dialog before = ShadowDialog.getLatestDialog();
		this.signIn("alice@northfield.example", "wrong-pass");
		AlertDialog bad = dialogAfter(before);
		assertEquals(string(R.string.error_bad_credentials_with_email), message(bad));
		assertTrue(AppLauncher.waitFor(() -> this.controller().getSessionManager().getConnectionState() == 0, 10000));
		assertNotNull(this.find(LoginSubPage.class));

		pressPositive(bad);
		assertEquals(string(R.string.an_email_has_been_sent_reset), message(dialogAfter(bad)));
		String password = this.follow(this.mailTo("alice@northfield.example", "/reset/")).replace("Your new password: ", "");
		this.logIn("alice@northfield.example", password);
	}

	/** After a failed try, the login page opened again is pre-filled with the last e-mail used, not the password. */
	@Test
	public void loginPagePrefillsLastEmail() throws Exception {
		this.start(1);
		Dialog before = ShadowDialog.getLatestDialog();
		this.signIn("bob@northfield.example", "wrong-pass");
		dialogAfter(before).dismiss();
		this.activity.get().onBackPressed();
		assertTrue(AppLauncher.waitFor(() -> this.find(LoginSubPage.class) == null, 5000));
		this.controller().getMainView().openPage(new LoginSubPage(this.controller().getMainView()));
		View root = this.page(LoginSubPage.class).getView();
		assertEquals("bob@northfield.example", ((EditText) root.findViewById(R.id.login_email_input)).getText().toString());
		assertEquals("", ((EditText) root.findViewById(R.id.login_passwd_input)).getText().toString());
	}

	/** The forgot-password page mails a reset link, and tells when the address is unknown. */
	@Test
	public void forgotPasswordPageMailsResetLinkOrFails() throws Exception {
		this.start(1);
		this.controller().getMainView().openPage(new LoginSubPage(this.controller().getMainView()));
		this.page(LoginSubPage.class).getView().findViewById(R.id.subpage_login_forgot_password_button).performClick();
		ForgotPasswordSubPage forgot = this.page(ForgotPasswordSubPage.class);
		View root = forgot.getView();
		EditText email = root.findViewById(R.id.forgot_pass_email_edittext);

		email.setText("nobody@northfield.example");
		Dialog before = ShadowDialog.getLatestDialog();
		root.findViewById(R.id.header_validate_button).performClick();
		AlertDialog failed = dialogAfter(before);
		assertEquals(string(R.string.make_sure_email_address), message(failed));
		assertTrue(this.backend.table("mails").isEmpty());

		email.setText("bob@northfield.example");
		root.findViewById(R.id.header_validate_button).performClick();
		assertEquals(string(R.string.an_email_has_been_sent_reset), message(dialogAfter(failed)));
		assertNotNull(this.mailTo("bob@northfield.example", "/reset/"));
		assertTrue(AppLauncher.waitFor(() -> this.find(ForgotPasswordSubPage.class) == null, 5000));
	}

	/** An action that needs a verified account offers to re-send the link; following it verifies the account. */
	@Test
	public void unverifiedUserResendsVerificationLink() throws Exception {
		this.start(1);
		this.logIn("carol@northfield.example", "carol-pass");
		Dialog before = ShadowDialog.getLatestDialog();
		this.controller().getWebserviceAPISubController().postCampusWallThread(1, "Hello", null, new PostRequestCallBack<CampusWallThread>() {
		});
		AlertDialog verify = dialogAfter(before);
		assertEquals(string(R.string.error_action_requires_account_verification), message(verify));
		pressPositive(verify);
		assertEquals(string(R.string.verification_link_sent, "carol@northfield.example"), message(dialogAfter(verify)));
		this.follow(this.mailTo("carol@northfield.example", "/verify/"));
		assertEquals(1, this.backend.find("users", 3).getInt("status"));
	}

	/** Login refused (code 4): at a school that takes verified accounts only, an unverified one is offered the link, which is mailed. */
	@Test
	public void unverifiedAccountIsOfferedTheLinkAtSignIn() throws Exception {
		this.start(2);
		Dialog before = ShadowDialog.getLatestDialog();
		this.signIn("fay@lakeside.example", "fay-pass");
		AlertDialog verify = dialogAfter(before);
		assertEquals(string(R.string.error_trial_expired), message(verify));
		pressPositive(verify);
		assertEquals(string(R.string.verification_link_sent, "fay@lakeside.example"), message(dialogAfter(verify)));
		assertNotNull(this.mailTo("fay@lakeside.example", "/verify/"));
		assertNull(this.controller().getSessionManager().getCurrentUser());
	}

	/** Login refused (code 5): an account of another school can't sign in to this school's app; the dialog offers support. */
	@Test
	public void otherSchoolAccountIsRefused() throws Exception {
		this.start(1);
		Dialog before = ShadowDialog.getLatestDialog();
		this.signIn("dan@lakeside.example", "dan-pass");
		AlertDialog d = dialogAfter(before);
		assertEquals(string(R.string.cannot_connect_to_different_school), message(d));
		assertEquals(string(R.string.contact_support), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertNull(this.controller().getSessionManager().getCurrentUser());
	}

	/** Login refused (code 6): in the multi-school app, an account of a school with its own app gets "download"; the store opens. */
	@Test
	public void whiteLabelSchoolAccountIsSentToItsApp() throws Exception {
		this.start(-1);
		Dialog before = ShadowDialog.getLatestDialog();
		this.signIn("dan@lakeside.example", "dan-pass");
		AlertDialog d = dialogAfter(before);
		assertEquals(string(R.string.cannot_connect_to_white_labeled_school), message(d));
		pressPositive(d);
		Intent store = shadowOf(this.activity.get()).getNextStartedActivity();
		assertEquals("market://details?id=edu.lakeside.app", store.getDataString());
		assertNull(this.controller().getSessionManager().getCurrentUser());
	}

	/** No network: a login without network shows the "no internet" toast. */
	@Test
	public void loginWithoutNetworkShowsToast() throws Exception {
		this.start(1);
		this.backend.stop();
		this.backend = null;
		this.signIn("alice@northfield.example", "alice-pass");
		assertTrue(AppLauncher.waitFor(() -> string(R.string.error_no_internet).equals(ShadowToast.getTextOfLatestToast()), 10000));
		// the bridge tells of the error before it reports the state
		assertTrue(AppLauncher.waitFor(() -> this.controller().getSessionManager().getConnectionState() == 0, 10000));
	}

	/** The link of the last mail the backend sent to that address (containing the path part). */
	private String mailTo(String to, String kind) throws Exception {
		List<JSONObject> mails = this.backend.table("mails");
		for (int i = mails.size() - 1; i >= 0; i--) {
			if (to.equals(mails.get(i).getString("to")) && mails.get(i).getString("link").contains(kind)) {
				return mails.get(i).getString("link");
			}
		}
		throw new AssertionError("no mail to " + to);
	}

	/** Opens a mailed link as the user's browser would; returns the page text. */
	private String follow(String link) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection(Proxy.NO_PROXY);
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
			return s.useDelimiter("\\A").next();
		}
	}
}
