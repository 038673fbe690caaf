/*
 * Drives the signed-in app through the Profile tab, the settings pages and the notification
 * settings by clicking views and filling fields, then checks each change in the backend
 * replacement's user record, in the session's current user or in the settings manager. Each test
 * gets its own SignedInApp, built before it and stopped after it. Helpers reach pages through the
 * same tabs and header buttons a user presses, then poll with SignedInApp.waitFor until a page, a
 * text or a stored value appears, because the app answers clicks asynchronously. A false result
 * from waitFor becomes an assertion failure.
 */
package com.dravizo.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.backend.Backend;
import com.dravizo.inbox.SignedInApp;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.feed.FeedPage;
import com.dravizo.view.page.students.ProfilePage;
import com.dravizo.view.page.userprofile.ImageCroppingSubPage;
import com.dravizo.view.page.userprofile.settings.AddSchoolEmailSubPage;
import com.dravizo.view.page.userprofile.settings.ChangePasswordSubPage;
import com.dravizo.view.page.userprofile.settings.EditProfileSubPage;
import com.dravizo.view.page.userprofile.settings.EditProfileUserNameSubPage;
import com.dravizo.view.page.userprofile.settings.PrivacySettingsSubPage;
import com.dravizo.view.page.userprofile.settings.UpdateStatusSubPage;
import com.dravizo.view.page.userprofile.settings.UserAccountEmailsSubPage;
import com.dravizo.view.page.userprofile.settings.UserSettingsSubPage;
import com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * My profile and the settings, with alice signed in; each change is checked on
 * the backend replacement (or in the app's settings where the job keeps it on the device).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * The running app under test: its controller, backend replacement and activity are what every
	 * test and helper reads, and it is replaced for each test.
	 */
	private SignedInApp app;

	@Before
	public void start() throws Exception {
		// Runs before each test, so every test works on an app returned by its own call to
		// SignedInApp.start.
		this.app = SignedInApp.start("alice@northfield.example", "alice-pass");
	}

	@After
	public void stop() {
		// JUnit runs this after each test, failed ones included, so one test's app is never left
		// running into the next.
		this.app.stop();
	}

	/** The Profile tab shows my name, my tappable status and my friends, and no friend request button. */
	@Test
	public void profileTabShowsMeAndMyFriends() {
		ProfilePage profile = this.openProfile();
		// The name may be drawn only after the page opens, so the check is repeated until it holds
		// or waitFor gives up.
		assertTrue(this.app.waitFor(() -> SignedInApp.shows(profile.getView(), "Alice Martin")));
		for (int id : new int[] {R.id.component_profile_header_name_textview, R.id.component_profile_header_status_textview}) {
			// getGlobalVisibleRect returns true only when part of the view is actually on screen,
			// which proves more than a non-null view.
			assertTrue(this.app.waitFor(() -> profile.getView().findViewById(id).getGlobalVisibleRect(new Rect())));
		}
		// On one's own profile the add-friend container must not be shown.
		assertFalse(profile.getView().findViewById(R.id.component_profile_header_add_friend_button_container).isShown());
		ListView friends = ((PullToRefreshListViewContainer) profile.getView().findViewById(R.id.page_students_pulllistview)).getListView();
		// SignedInApp.find gives the row index of the first matching item, or a negative value, so
		// a row holding the User with id 2 must appear.
		assertTrue(this.app.waitFor(() -> SignedInApp.find(friends, o -> o instanceof User && ((User) o).id == 2) >= 0));
	}

	/** A new profile picture (through the crop step) and a new cover reach the backend; the cover can be removed. */
	@Test
	public void photoButtonChangesPicturesAndRemovesCover() throws Exception {
		ProfilePage profile = this.openProfile();
		// The profile-picture choice leads to the crop page, which must be validated before
		// anything is uploaded.
		this.pickPicture(profile, R.string.change_profile_picture);
		assertTrue(this.app.waitFor(() -> this.app.page(ImageCroppingSubPage.class) != null && this.app.page(ImageCroppingSubPage.class).getView() != null));
		this.app.page(ImageCroppingSubPage.class).getView().findViewById(R.id.header_validate_button).performClick();
		// A "/files/" path in avatar_url shows that the backend now holds an uploaded file rather
		// than the old value.
		assertTrue(this.app.waitFor(() -> this.alice().optString("avatar_url").contains("/files/")));

		this.pickPicture(profile, R.string.change_cover);
		assertTrue(this.app.waitFor(() -> this.alice().optString("cover_photo_url").contains("/files/")));
		// The session's own user must also carry the cover before the photo button is pressed
		// again to delete it.
		assertTrue(this.app.waitFor(() -> !this.app.controller.getSessionManager().getCurrentUser().cover_photo_url.isEmpty()));
		profile.getView().findViewById(R.id.header_photo_button).performClick();
		// Pressing the photo button again with a cover set offers this delete choice in the
		// dialog.
		this.app.chooseInDialog(this.string(R.string.delete_cover));
		assertTrue(this.app.waitFor(() -> this.alice().optString("cover_photo_url").isEmpty()));
	}

	/** The status typed on UpdateStatusSubPage becomes my "looking for". */
	@Test
	public void statusUpdateReachesBackend() {
		ProfilePage profile = this.openProfile();
		profile.getView().findViewById(R.id.component_profile_header_status_textview).performClick();
		UpdateStatusSubPage page = this.waitForPage(UpdateStatusSubPage.class);
		((EditText) page.getView().findViewById(R.id.subpage_update_status_edittext)).setText("Study group for CS 101");
		// Validating sends the typed text, which the backend keeps as looking_for.
		page.getView().findViewById(R.id.header_validate_button).performClick();
		assertTrue(this.app.waitFor(() -> "Study group for CS 101".equals(this.alice().optString("looking_for"))));
		assertTrue(this.app.waitFor(() -> SignedInApp.shows(profile.getView(), "Study group for CS 101")));
	}

	/** The profile's edit button leads to the name editor and the gender; both reach the backend and show; the add-address page offers the school's domain. */
	@Test
	public void editProfileNameReachesBackend() {
		ProfilePage profile = this.openProfile();
		profile.getView().findViewById(R.id.header_edit_button).performClick();
		// The edit button opens EditProfileSubPage, and the name and gender editors are reached
		// from there.
		EditProfileSubPage edit = this.waitForPage(EditProfileSubPage.class);
		edit.getView().findViewById(R.id.subpage_user_profile_edit_name_button).performClick();
		EditProfileUserNameSubPage name = this.waitForPage(EditProfileUserNameSubPage.class);
		((EditText) name.getView().findViewById(R.id.subpage_user_profile_edit_name_firstname_textview)).setText("Alicia");
		((EditText) name.getView().findViewById(R.id.subpage_user_profile_edit_name_lastname_textview)).setText("Marin");
		name.getView().findViewById(R.id.header_validate_button).performClick();
		// One validate sends both names, so both fields are checked in the same wait.
		assertTrue(this.app.waitFor(() -> "Alicia".equals(this.alice().optString("firstname")) && "Marin".equals(this.alice().optString("lastname"))));
		assertTrue(this.app.waitFor(() -> SignedInApp.shows(edit.getView(), "Alicia Marin")));
		edit.getView().findViewById(R.id.subpage_user_profile_edit_gender_textview).performClick();
		this.app.chooseInDialog("Female");
		// The shown label "Female" is stored in lower case, both on the backend and on the
		// session's current user.
		assertTrue(this.app.waitFor(() -> "female".equals(this.alice().optString("gender")) && this.app.controller.getSessionManager().getCurrentUser().specific_gender.equals("female")));
		assertTrue(this.app.waitFor(() -> SignedInApp.shows(edit.getView(), "Female")));

		edit.getView().findViewById(R.id.subpage_user_profile_edit_emails_button).performClick();
		this.waitForPage(UserAccountEmailsSubPage.class).getView().findViewById(R.id.header_add_button).performClick();
		AddSchoolEmailSubPage add = this.waitForPage(AddSchoolEmailSubPage.class);
		// The add-address page must show the domain of the address used to sign in.
		assertTrue(this.app.waitFor(() -> SignedInApp.shows(add.getView(), "@northfield.example")));
	}

	/** A wrong current password is refused; the right one changes it; a temporary password is replaced without it. */
	@Test
	public void changePasswordWithCurrentOrTemporaryPassword() throws Exception {
		UserSettingsSubPage settings = this.openSettings();
		settings.getView().findViewById(R.id.subpage_user_settings_change_password_button).performClick();
		ChangePasswordSubPage page = this.waitForPage(ChangePasswordSubPage.class);
		this.fillPassword(page, "wrong-pass", "new-pass-1");
		// A wrong current password is answered with the incorrect-password dialog.
		assertTrue(this.app.waitFor(() -> this.dialogShows(this.string(R.string.incorrect_password))));
		// The stored hash is still that of the old password, so the refused change wrote nothing.
		assertEquals(Backend.md5("alice-pass"), this.alice().getString("_password_md5"));
		this.fillPassword(page, "alice-pass", "new-pass-1");
		// Hashes are compared through Backend.md5, because the backend keeps only the hash of the
		// password.
		assertTrue(this.app.waitFor(() -> Backend.md5("new-pass-1").equals(this.alice().optString("_password_md5"))));
		// the app clears the stored temporary password when it closes the page on success: wait for that first
		assertTrue(this.app.waitFor(() -> this.app.page(ChangePasswordSubPage.class) == null));

		// an account made with a temporary password: the page opens by itself and needs no current password
		this.alice().put("_password_md5", "0123456789abcdef0123456789abcdef");
		// The same hash is put in the backend and in the settings manager, so the account's
		// password and the stored temporary one agree.
		this.app.controller.getSettingsManager().setTempPasswordMD5("0123456789abcdef0123456789abcdef");
		// With a temporary password stored, this call is expected to open ChangePasswordSubPage by
		// itself, which the next line waits for.
		ChangePasswordSubPage.promptForTempPasswordChangeIfNeeded(this.app.controller.getMainView());
		ChangePasswordSubPage changePasswordPage = this.waitForPage(ChangePasswordSubPage.class);
		// A null current password makes fillPassword leave that field untouched.
		this.fillPassword(changePasswordPage, null, "new-pass-2");
		assertTrue(this.app.waitFor(() -> Backend.md5("new-pass-2").equals(this.alice().optString("_password_md5"))));
		// After success the stored temporary hash is cleared to an empty string.
		assertTrue(this.app.waitFor(() -> this.app.controller.getSettingsManager().getTempPasswordMD5().isEmpty()));
	}

	/** The labelled switches show (the memberships one too, next to the groups); the timetable one reaches the backend; closing the account deletes it and logs out. */
	@Test
	public void privacySettingsAndClosingTheAccount() {
		UserSettingsSubPage settings = this.openSettings();
		settings.getView().findViewById(R.id.subpage_user_settings_privacy_button).performClick();
		PrivacySettingsSubPage page = this.waitForPage(PrivacySettingsSubPage.class);
		OnOffOptionView timetable = (OnOffOptionView) page.getView().findViewById(R.id.subpage_user_profile_edit_privacy_timetable_onoffoptionview);
		// The timetable switch is enabled and on once the privacy settings have loaded.
		assertTrue(this.app.waitFor(() -> timetable.isEnabled() && timetable.isChecked()));
		OnOffOptionView memberships = (OnOffOptionView) page.getView().findViewById(R.id.subpage_user_profile_edit_privacy_groups_onoffoptionview);
		// The memberships switch is only checked after the groups container has been filled.
		assertTrue(this.app.waitFor(() -> ((ViewGroup) page.getView().findViewById(R.id.subpage_user_profile_edit_privacy_groups_container)).getChildCount() > 0));
		assertTrue(memberships.isShown() && this.string(R.string.show_group_memberships).contentEquals(memberships.getTextView().getText()));
		assertEquals(this.string(R.string.share_my_timetable), timetable.getTextView().getText().toString());
		timetable.setChecked(false);
		// The check accepts the flag written either as 0 or as false.
		assertTrue(this.app.waitFor(() -> "0 false".contains(this.alice().optString("user_cal_share"))));

		page.getView().findViewById(R.id.subpage_user_profile_edit_privacy_close_account).performClick();
		assertTrue(this.app.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		// The first EditText found in the dialog's view tree holds the reason for closing.
		EditText reason = this.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
		reason.setText("Graduated");
		this.app.confirmDialog();
		// Confirming removes the user record with id 1 from the backend.
		assertTrue(this.app.waitFor(() -> this.app.backend.find("users", 1) == null));
		// The reason typed must be recorded in the account_closures table.
		assertTrue(this.app.backend.table("account_closures").toString().contains("Graduated"));
		// Closing the account also ends the session: there is no current user.
		assertTrue(this.app.waitFor(() -> this.app.controller.getSessionManager().getCurrentUser() == null));
	}

	/** The Feed gear's labelled switches: e-mail digests go to the backend, chat notifications stay on the device. */
	@Test
	public void notificationSettingsKeepChoices() {
		this.app.activity.get().findViewById(R.id.main_view_tab_feed).performClick();
		// The Feed page's gear opens the notification settings, not the general settings.
		this.waitForPage(FeedPage.class).getView().findViewById(R.id.header_settings_button).performClick();
		NotificationSettingsSubPage page = this.waitForPage(NotificationSettingsSubPage.class);
		OnOffOptionView email = (OnOffOptionView) page.getView().findViewById(R.id.subpage_user_profile_notification_settings_email_notifications_onoffsettingsview);
		OnOffOptionView chat = (OnOffOptionView) page.getView().findViewById(R.id.subpage_user_profile_notification_settings_chat_notifications_onoffsettingsview);
		assertTrue(this.app.waitFor(() -> email.isEnabled() && email.isChecked()));
		assertEquals(this.string(R.string.email_digests), email.getTextView().getText().toString());
		assertEquals(this.string(R.string.chat_notifications), chat.getTextView().getText().toString());
		email.setChecked(false);
		// The e-mail digest flag reaches the backend as receive_app_social_emails.
		assertTrue(this.app.waitFor(() -> "0 false".contains(this.alice().optString("receive_app_social_emails"))));
		chat.setChecked(!chat.isChecked());
		// The chat switch is kept only by the settings manager, so it is compared right away
		// without waiting on the backend.
		assertEquals(chat.isChecked(), this.app.controller.getSettingsManager().isChatNotifications());
	}

	/** The settings page shows the version, sets the unit system and logs out. */
	@Test
	public void otherSettingsUnitSystemVersionAndLogOut() {
		UserSettingsSubPage settings = this.openSettings();
		// The version text must contain at least one digit.
		assertTrue(((TextView) settings.getView().findViewById(R.id.subpage_user_settings_version_textview)).getText().toString().matches(".*\\d.*"));
		settings.getView().findViewById(R.id.subpage_user_settings_unit_system_button).performClick();
		this.app.chooseInDialog(this.string(R.string.unit_system_imperial));
		// Choosing imperial stores unit system 1 in the settings manager.
		assertEquals(1, this.app.controller.getSettingsManager().getUnitSystem());

		settings.getView().findViewById(R.id.subpage_user_settings_logout_button).performClick();
		this.app.confirmDialog();
		// Confirming the logout dialog leaves no current user.
		assertTrue(this.app.waitFor(() -> this.app.controller.getSessionManager().getCurrentUser() == null));
	}

	private ProfilePage openProfile() {
		// Pressing the Profile tab opens ProfilePage, which is then waited for.
		this.app.activity.get().findViewById(R.id.main_view_tab_profile).performClick();
		return this.waitForPage(ProfilePage.class);
	}

	/** The settings, from the Campus Guide's gear as the app opens them. */
	private UserSettingsSubPage openSettings() {
		// The Campus Guide page must be open first, because its gear is the way to the settings.
		CampusGuidePage guide = this.waitForPage(CampusGuidePage.class);
		guide.getView().findViewById(R.id.header_settings_button).performClick();
		return this.waitForPage(UserSettingsSubPage.class);
	}

	private <T extends AbstractPage> T waitForPage(Class<T> type) {
		// The page must exist and have its view built; the type name is the failure message.
		assertTrue(type.getSimpleName(), this.app.waitFor(() -> this.app.page(type) != null && this.app.page(type).getView() != null));
		return this.app.page(type);
	}

	/** Photo button, the choice, then a picture from the library (a picked image the activity receives). */
	private void pickPicture(ProfilePage profile, int choice) {
		// Opens the photo dialog, picks which picture to change, then the library.
		profile.getView().findViewById(R.id.header_photo_button).performClick();
		this.app.chooseInDialog(this.string(choice));
		this.app.chooseInDialog(this.string(R.string.photo_library));
		Activity activity = this.app.activity.get();
		// The library choice must have started an activity for a result; its intent is answered
		// below.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 40 by 30 PNG is made in memory to serve as the picked image.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// Registers the PNG bytes for that content URI, so the app can read the image when it
		// opens the URI.
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		// Delivers RESULT_OK with the URI as data, as the picker would return it.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private void fillPassword(ChangePasswordSubPage page, String current, String next) {
		// Null skips the current-password field, for the temporary-password case where the page
		// does not need it.
		if (current != null) {
			((TextView) page.getView().findViewById(R.id.subpage_user_profile_edit_password_current_textview)).setText(current);
		}
		((TextView) page.getView().findViewById(R.id.subpage_user_profile_edit_password_new_textview)).setText(next);
		((TextView) page.getView().findViewById(R.id.subpage_user_profile_edit_password_confirm_textview)).setText(next);
		// The new password goes in both the new and confirm fields before validating.
		page.getView().findViewById(R.id.header_validate_button).performClick();
	}

	private boolean dialogShows(String text) {
		// True only when the latest dialog is showing and its view tree shows that text.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && SignedInApp.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	private <T extends View> T find(View v, Class<T> type) {
		// Searches depth first: the view itself comes first, then each child in order, and the
		// first match wins.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				T t = this.find(((android.view.ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		// No view of that type in the tree.
		return null;
	}

	private JSONObject alice() {
		// Read fresh from the backend on each call, so waits see changes as soon as they land.
		return this.app.backend.find("users", 1);
	}

	private String string(int id) {
		// Resolves a string resource through the running activity.
		return this.app.activity.get().getString(id);
	}
}
