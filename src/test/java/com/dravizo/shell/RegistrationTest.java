package com.dravizo.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.launch.AppLauncher;
import com.dravizo.view.MainView;
import com.dravizo.view.page.login.registration.RegistrationSubPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Creating an account with e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends AbstractShellTest {

	/** The form creates the account on the backend and the user is logged in with it. */
	@Test
	public void createAccountLogsIn() throws Exception {
		View form = this.openForm();
		Dialog before = ShadowDialog.getLatestDialog();
		this.fill(form, "erin@northfield.example", "erin-pass");
		AlertDialog done = dialogAfter(before);
		assertEquals(string(R.string.registration_successful_with_email, "erin@northfield.example"), message(done));
		assertTrue(AppLauncher.waitFor(() -> this.controller().getSessionManager().getConnectionState() == 2, 10000));
		assertEquals("erin@northfield.example", this.controller().getSessionManager().getCurrentUser().email);
		JSONObject erin = this.backend.find("users", this.controller().getSessionManager().getCurrentUser().id);
		assertEquals("Erin", erin.getString("firstname"));
		assertEquals("male", erin.getString("gender"));
		assertTrue(AppLauncher.waitFor(() -> this.find(RegistrationSubPage.class) == null, 5000));
	}

	/** A short password is refused on the phone; a domain the school doesn't allow and a taken e-mail get their messages. */
	@Test
	public void registrationErrorsShowTheirMessages() throws Exception {
		View form = this.openForm();
		int users = this.backend.table("users").size();
		Dialog before = ShadowDialog.getLatestDialog();
		this.fill(form, "erin@northfield.example", "12345");
		AlertDialog d = dialogAfter(before);
		assertEquals(string(R.string.password_too_short), message(d));
		d.dismiss();

		this.fill(form, "erin@elsewhere.example", "erin-pass");
		AlertDialog domain = dialogAfter(d);
		assertEquals(string(R.string.invalid_email_domain, "@northfield.example"), message(domain));
		domain.dismiss();

		this.fill(form, "alice@northfield.example", "erin-pass");
		assertEquals(string(R.string.registration_failed_with_email, "alice@northfield.example"), message(dialogAfter(domain)));
		assertEquals(users, this.backend.table("users").size());
		assertNull(this.controller().getSessionManager().getCurrentUser());
		assertNotNull(this.find(RegistrationSubPage.class));
	}

	/**
	 * Opens the e-mail form as the app does when the school's sign-on can't be used (the school of
	 * the sample data has one, so a locked tab opens the sign-on form: see {@link SsoTest}).
	 */
	private View openForm() throws Exception {
		this.start(1);
		assertTrue(AppLauncher.waitFor(() -> this.controller().getModel().getSchoolInfo().getSchool() != null
				&& this.controller().getModel().getSchoolInfo().getAppConfiguration() != null, 10000));
		MainView mainView = this.controller().getMainView();
		mainView.openPage(new RegistrationSubPage(mainView, this.controller().getModel().getSchoolInfo().getSchool(), true, false, true));
		assertTop(RegistrationSubPage.class);
		return this.find(RegistrationSubPage.class).getView();
	}

	/** Fills the form (the first gender choice, "male") and presses "Create account". */
	private void fill(View form, String email, String password) {
		((TextView) form.findViewById(R.id.subpage_create_new_profile_sign_up_email_input_edittext)).setText(email);
		((TextView) form.findViewById(R.id.subpage_create_new_profile_sign_up_password_input_edittext)).setText(password);
		((TextView) form.findViewById(R.id.subpage_create_new_profile_sign_up_first_name_input_edittext)).setText("Erin");
		((TextView) form.findViewById(R.id.subpage_create_new_profile_sign_up_last_name_input_edittext)).setText("Stone");
		Dialog before = ShadowDialog.getLatestDialog();
		form.findViewById(R.id.subpage_create_new_profile_sign_up_selected_gender_textview).performClick();
		AlertDialog genders = dialogAfter(before);
		ListView list = genders.getListView();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AppLauncher.waitFor(() -> false, 100);
		form.findViewById(R.id.subpage_create_new_profile_create_account).performClick();
	}
}
