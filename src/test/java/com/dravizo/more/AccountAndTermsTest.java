package com.dravizo.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.backend.Backend;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.resource.Advisor;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCurriculum;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.integration.AcademicAccountDetailsPage;
import com.dravizo.view.page.integration.IntegrationConfigPage;
import com.dravizo.view.page.login.integration.IntegrationNativeViewAuthSubPage;
import com.dravizo.view.page.schedule.SchedulePage;
import com.dravizo.view.page.schedule.subpage.calendars.TermSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPage;
import com.dravizo.view.page.students.ProfilePage;
import com.dravizo.view.page.userprofile.settings.SelectSchoolSubpage;
import com.dravizo.view.page.userprofile.settings.UserSettingsSubPage;
import com.dravizo.view.page.userprofile.userpage.CurriculumDetailsSubPage;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The school account from its page, the terms page and the change of school in
 * the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountAndTermsTest extends MoreTestSupport {

	private AcademicAccountInfo courses() {
		return this.controller.getAcademicAccountManager().getCoursesAcademicAccountInfo();
	}

	/** The clickable view that shows the text (the view or its nearest clickable parent). */
	private static View clickable(View root, String text) {
		View v = findShownText(root, text);
		assertNotNull("text " + text, v);
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static View findShownText(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View r = findShownText(((android.view.ViewGroup) v).getChildAt(i), text);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/** Profile's integration row → the integration page → "Connect with Portal" → the two prompts → the sign-in page, filled. */
	private IntegrationConfigPage signIn(String password) {
		this.activity.get().findViewById(R.id.main_view_tab_profile).performClick();
		ProfilePage profile = page(ProfilePage.class);
		assertTrue(waitFor(() -> findShownText(profile.getView(), this.activity.get().getString(R.string.integration_connect_action_text, "Portal")) != null));
		click(clickable(profile.getView(), this.activity.get().getString(R.string.integration_connect_action_text, "Portal")));
		IntegrationConfigPage config = page(IntegrationConfigPage.class);
		click(config.getView().findViewById(R.id.component_integration_sign_in_header_sign_in_button));
		confirm(); // "Sync your courses"
		confirm(); // "Add your portal account"
		IntegrationNativeViewAuthSubPage auth = page(IntegrationNativeViewAuthSubPage.class);
		((TextView) auth.getView().findViewById(R.id.login_email_input)).setText("amartin");
		((TextView) auth.getView().findViewById(R.id.login_passwd_input)).setText(password);
		click(auth.getView().findViewById(R.id.subpage_login_sign_in_button));
		return config;
	}

	/**
	 * The account is connected from the integration page; the page then shows the account
	 * row with the username, and the row opens the account details, whose "Last sync" row shows its time;
	 * the portal's courses then show in the timetable.
	 */
	@Test
	public void schoolAccountIsConnectedFromItsPage() {
		IntegrationConfigPage config = signIn("portal-pass");
		assertTrue(waitFor(() -> courses().getAccountStatus() == AcademicAccountInfo.ACCOUNT_CONFIGURED_VALID));
		assertEquals(1, this.backend.table("academic_accounts").stream().filter(a -> a.optInt("user_id") == 1 && "amartin".equals(a.optString("username"))).count());
		assertTrue(waitFor(() -> findShownText(config.getView(), "amartin") != null));
		click(clickable(config.getView(), "amartin"));
		AcademicAccountDetailsPage details = page(AcademicAccountDetailsPage.class);
		assertTrue(waitFor(() -> courses().getSyncStatus() == AcademicAccountInfo.SYNC_FINISHED_SUCCESS));
		assertTrue(waitFor(() -> findShownText(details.getView(), courses().getLastSuccessfullSyncTimeToString()) != null));
		// the portal's MATH 140, which alice did not have, comes down with the full sync that follows and shows this week
		assertTrue(waitFor(() -> {
			try {
				return db(d -> d.getSchoolCourseRun(2)) != null;
			}
			catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}));
		this.waitSynced();
		this.activity.get().findViewById(R.id.main_view_tab_timetable).performClick();
		page(SchedulePage.class);
		assertTrue(weekAroundToday().contains("MATH 140"));
	}

	/** A wrong portal password is refused with a message; no account is stored. */
	@Test
	public void wrongPortalPasswordShowsAnError() {
		signIn("wrong");
		assertTrue(waitFor(() -> courses().getAccountStatus() != AcademicAccountInfo.ACCOUNT_WORKING));
		TextView message = dialog().findViewById(android.R.id.message);
		assertEquals(string(R.string.integration_error_message_credentials), message.getText().toString());
		assertTrue(courses().getAccountStatus() != AcademicAccountInfo.ACCOUNT_CONFIGURED_VALID);
		assertEquals(0, this.backend.table("academic_accounts").stream().filter(a -> a.optInt("user_id") == 1).count());
	}

	/**
	 * The integration page's "current term" row opens the term with its curricula, advisors
	 * and courses; a curriculum opens its details, a course its page. The course comes through the
	 * school account's sync, in the school's term that alice subscribes to.
	 */
	@Test
	public void termShowsCurriculaAdvisorsAndCourses() throws Exception {
		long now = Backend.now();
		JSONObject term;
		synchronized (this.backend) {
			term = this.backend.insert("calendars", new JSONObject().put("creator_id", 0).put("school_id", 1).put("name", "Winter term").put("type", 10).put("color", "#3F51B5")
					.put("active_from", now - 86400).put("active_until", now + 90 * 86400).put("_subscribers", new JSONArray().put(1)));
			this.backend.insert("curriculums", new JSONObject().put("user_id", 1).put("calendar_id", term.getInt("id")).put("name", "Major in Mathematics").put("faculty_name", "Science")
					.put("program_id", 4).put("program_name", "Mathematics").put("degree_name", "B.Sc.").put("academic_status", "undergraduate").put("curriculum_type", 0).put("year_of_study", 2));
			this.backend.insert("advisors", new JSONObject().put("school_id", 1).put("calendar_id", term.getInt("id")).put("name", "Sam Lee").put("email", "sam@northfield.example").put("phone", "555-0101"));
			JSONArray official = this.backend.find("school_courses", 2).getJSONArray("time_info");
			official.put(new JSONObject(official.getJSONObject(0).toString()).put("id", 30).put("calendar_id", term.getInt("id")).put("calendar_name", "Winter term")
					.put("active_from", term.getLong("active_from")).put("active_until", term.getLong("active_until")));
		}
		this.schedule().startFullSync(); // the term comes down as it would at the start
		this.waitSynced();
		IntegrationConfigPage config = signIn("portal-pass");
		assertTrue(waitFor(() -> courses().getSyncStatus() == AcademicAccountInfo.SYNC_FINISHED_SUCCESS));
		this.waitSynced();
		// the school's term stays the one term of its dates: no copy of it is made for alice
		assertEquals(1, this.backend.table("calendars").stream().filter(k -> "Winter term".equals(k.optString("name"))).count());

		assertTrue(waitFor(() -> findShownText(config.getView(), "Winter term") != null));
		click(clickable(config.getView(), string(R.string.current_term)));
		TermSubPage termPage = page(TermSubPage.class);
		ListView list = ((PullToRefreshListViewContainer) termPage.getView().findViewById(R.id.subpage_term_listview)).getListView();
		assertTrue(waitFor(() -> indexOf(list, o -> o instanceof SchoolCourse) >= 0));
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o == null) {
				continue; // the list's header and footer
			}
			shown.add(o instanceof UserCurriculum ? ((UserCurriculum) o).degree_name : o instanceof Advisor ? ((Advisor) o).name : o instanceof SchoolCourse ? ((SchoolCourse) o).course_code : String.valueOf(o));
		}
		// the advisor and the course share the id 2: both are listed
		assertEquals(List.of(string(R.string.curricula), "B.Sc.", string(R.string.advisors), "Sam Lee", string(R.string.courses), "MATH 140"), shown);

		clickRow(list, o -> o instanceof UserCurriculum);
		CurriculumDetailsSubPage details = page(CurriculumDetailsSubPage.class);
		assertTrue(waitFor(() -> findShownText(details.getView(), "Mathematics") != null && findShownText(details.getView(), "Science") != null));
		details.closeSubPage();
		idle();
		clickRow(list, o -> o instanceof SchoolCourse);
		SchoolCourseSubPage course = page(SchoolCourseSubPage.class);
		TextView title = course.getView().findViewById(R.id.header_title_textview);
		assertTrue(waitFor(() -> "MATH 140".contentEquals(title.getText())));
	}

	/** "change school" in the settings finds a school by name; choosing it moves the account and the app to it. */
	@Test
	public void schoolIsChangedFromTheSettings() {
		CampusGuidePage guide = page(CampusGuidePage.class);
		click(guide.getView().findViewById(R.id.header_settings_button));
		UserSettingsSubPage settings = page(UserSettingsSubPage.class);
		click(settings.getView().findViewById(R.id.subpage_user_settings_change_school_button));
		List<Integer> usedWhenUserTold = new java.util.concurrent.CopyOnWriteArrayList<>();
		this.controller.getSessionManager().addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void currentUserChanged() {
				usedWhenUserTold.add(AccountAndTermsTest.this.controller.getSessionManager().getUsedSchoolId());
			}
		});
		SelectSchoolSubpage select = page(SelectSchoolSubpage.class);
		((TextView) select.getView().findViewById(R.id.component_search_bar_search_edittext)).setText("Lakeside");
		advance(2000); // the search waits for typing to pause
		ListView results = select.getView().findViewById(R.id.subpage_select_school_search_result);
		clickRow(results, o -> "Lakeside College".equals(o));
		assertTrue(waitFor(() -> this.backend.find("users", 1).optInt("school_id") == 2));
		assertTrue(waitFor(() -> this.controller.getSessionManager().getUsedSchoolId() == 2));
		assertEquals(Integer.valueOf(2), this.controller.getSessionManager().getCurrentUser().school_id);
		// the listeners hear of the moved user with the new school in use, so no refresh asks for the old school
		assertEquals(Integer.valueOf(2), usedWhenUserTold.get(usedWhenUserTold.size() - 1));
		assertTrue(waitFor(() -> this.controller.getModel().getSchoolInfo().getSchool().id == 2));
	}
}
