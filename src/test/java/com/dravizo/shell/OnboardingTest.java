package com.dravizo.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.backend.Backend;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.launch.AppLauncher;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.campusguide.OnboardingPreTourSubPage;
import com.dravizo.view.page.login.AppPretourSubPage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;
import com.dravizo.view.page.userprofile.settings.SelectSchoolSubpage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * First launch.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest extends AbstractShellTest {

	/** With no school, the pre-tour opens; a school with its own app (premium_level 3) is refused, a plain one is chosen. */
	@Test
	public void pretourRefusesOwnAppSchoolAndSelectsCampus() throws Exception {
		this.start(-1);
		assertTop(AppPretourSubPage.class);
		this.find(AppPretourSubPage.class).getView().findViewById(R.id.subpage_pretour_select_campus_button).performClick();
		SelectSchoolSubpage select = this.page(SelectSchoolSubpage.class);
		assertNotNull(select);

		Dialog before = ShadowDialog.getLatestDialog();
		this.pickSchool(select, "Lakeside", "Lakeside College");
		AlertDialog refused = dialogAfter(before);
		assertEquals(string(R.string.cannot_select_white_labeled_school, "LC"), message(refused));
		assertEquals(string(R.string.download), refused.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(-1, this.controller().getSessionManager().getUsedSchoolId());
		assertNotNull(this.find(SelectSchoolSubpage.class));
		refused.dismiss();

		this.pickSchool(select, "Northfield", "Northfield University");
		assertTrue(AppLauncher.waitFor(() -> this.find(SelectSchoolSubpage.class) == null && this.find(AppPretourSubPage.class) == null, 5000));
		assertEquals(1, this.controller().getSessionManager().getUsedSchoolId());
		assertTrue(AppLauncher.waitFor(() -> this.controller().getModel().getSchoolInfo().getSchool() != null
				&& "Northfield University".equals(this.controller().getModel().getSchoolInfo().getSchool().name), 10000));
	}

	/** "use my location" lists the schools near the device. */
	@Test
	public void locationSearchListsNearbySchool() throws Exception {
		this.start(-1);
		assertTop(AppPretourSubPage.class);
		this.find(AppPretourSubPage.class).getView().findViewById(R.id.subpage_pretour_select_campus_button).performClick();
		SelectSchoolSubpage select = this.page(SelectSchoolSubpage.class);
		AppLauncher.placeDeviceAt(this.activity.get(), 45.50, -73.57);
		select.getView().findViewById(R.id.subpage_select_school_use_location_button).performClick();
		ListView list = select.getView().findViewById(R.id.subpage_select_school_search_result);
		assertTrue(AppLauncher.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && "Northfield University".equals(list.getAdapter().getItem(0)), 10000));
	}

	/** A visitor closes the tour and stays on the campus guide; the choice is kept. */
	@Test
	public void visitorClosesTour() throws Exception {
		this.start(1);
		OnboardingPreTourSubPage tour = this.loadedTour();
		tour.getView().findViewById(R.id.subpage_onboarding_pre_tour_option_visitor_button).performClick();
		assertTrue(AppLauncher.waitFor(() -> this.find(OnboardingPreTourSubPage.class) == null, 5000));
		assertTop(CampusGuidePage.class);
		assertEquals(3, this.controller().getSettingsManager().getOnboardingChoice());
	}

	/** A student goes through the four tour pages; "Get started" opens registration. */
	@Test
	public void studentTourEndsInRegistration() throws Exception {
		this.start(1);
		OnboardingPreTourSubPage tour = this.loadedTour();
		tour.getView().findViewById(R.id.subpage_onboarding_pre_tour_option_student_button).performClick();
		assertEquals(1, this.controller().getSettingsManager().getOnboardingChoice());
		// 4 pages, or 3 without the social page: the school's flags can still be on their way when
		// the page builds itself (the model sets the configuration before its flags)
		int pages = ((OLLViewPagerWrapper) tour.getView().findViewById(R.id.subpage_onboarding_pre_tour_view_pager)).getPagesCount();
		for (int i = 0; i < pages - 1; i++) {
			tour.getView().findViewById(R.id.page_campus_guide_banner_page_bottom_button).performClick();
			AppLauncher.waitFor(() -> false, 100);
			assertNull(this.find(RegistrationSubPage.class));
		}
		tour.getView().findViewById(R.id.page_campus_guide_banner_page_bottom_button).performClick();
		assertTop(RegistrationSubPage.class);
		assertNull(this.find(OnboardingPreTourSubPage.class));
	}

	/** Waits for the tour that a logged-out first launch shows, once the school's configuration is there. */
	/** A guide without tiles, beside a union without a logo, still ends the tour's loading: without the campus wall, its page goes. */
	@Test
	public void tourOfAGuideWithoutTilesLoads() throws Exception {
		this.guideWithoutTilesOrWall = true;
		this.start(1);
		OLLViewPagerWrapper pages = this.loadedTour().getView().findViewById(R.id.subpage_onboarding_pre_tour_view_pager);
		assertTrue(AppLauncher.waitFor(() -> pages.getPagesCount() == 3, 5000));
	}

	/** Whether the school's guide is customised with no tiles at all, and its campus wall is off. */
	private boolean guideWithoutTilesOrWall;

	@Override
	void seed(Backend b) throws Exception {
		JSONObject configuration = b.find("app_configuration", 1);
		configuration.put("has_guide_customization", this.guideWithoutTilesOrWall);
		configuration.getJSONObject("feature_info").put("campus_wall_enabled", !this.guideWithoutTilesOrWall);
	}

	private OnboardingPreTourSubPage loadedTour() {
		assertTop(OnboardingPreTourSubPage.class);
		assertTrue(this.controller().getMainView().getPagesContainer().getCurrentRootPage() instanceof CampusGuidePage);
		assertTrue(AppLauncher.waitFor(() -> this.controller().getModel().getSchoolInfo().getAppConfiguration() != null, 10000));
		AppLauncher.waitFor(() -> false, 300);
		return this.find(OnboardingPreTourSubPage.class);
	}

	/** Types a search in the school search page and taps the result with that name. */
	private void pickSchool(SelectSchoolSubpage select, String search, String name) {
		EditText field = select.getView().findViewById(R.id.component_search_bar_search_edittext);
		ListView list = select.getView().findViewById(R.id.subpage_select_school_search_result);
		field.setText(search);
		assertTrue(AppLauncher.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return list.getAdapter() != null && list.getAdapter().getCount() == 1 && name.equals(list.getAdapter().getItem(0));
		}, 10000));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AppLauncher.waitFor(() -> false, 200);
	}
}
