package com.dravizo.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dravizo.R;
import com.dravizo.controller.OLLController;
import com.dravizo.view.page.campusdirectory.CampusClubSubPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.campusguide.EmergencyNotificationSubPage;
import com.dravizo.view.page.campusguide.GlobalSearchSubPage;
import com.dravizo.view.page.campusguide.WeatherSubPage;
import com.dravizo.view.page.events.EventsSubPage;
import com.dravizo.view.page.inbox.CampusAnnouncementsSubPage;
import com.dravizo.view.page.joblisting.JobListingSubPage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;
import com.dravizo.view.page.userprofile.settings.UserSettingsSubPage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The campus guide with the sample school's own feature flags.
 */
public class CampusGuideTest extends GuideAppTest {

	@Override
	protected boolean closesEmergencyFirst() {
		return false;
	}

	private String string(int id) {
		return this.activity.get().getString(id);
	}

	/** The default tiles follow the school's flags; a tile opens its page. */
	@Test
	public void defaultTilesShowAndOpenTheirPage() {
		this.closeEmergency();
		CampusGuidePage guide = this.guide();
		this.waitText(guide, string(R.string.events));
		assertTrue(texts(guide.getView()).containsAll(Arrays.asList(string(R.string.groups_and_clubs), string(R.string.campus_map), string(R.string.tours), string(R.string.deals), string(R.string.campaigns), string(R.string.courses))));
		this.tapText(guide.getView(), string(R.string.events));
		this.waitTop(EventsSubPage.class);
	}

	/** A login tile asks a logged-out user to register, and opens once logged in. */
	@Test
	public void loginTileAsksForLoginFirst() {
		this.closeEmergency();
		CampusGuidePage guide = this.guide();
		this.waitText(guide, string(R.string.job_listing));
		this.tapText(guide.getView(), string(R.string.job_listing));
		this.waitTop(RegistrationSubPage.class);
		this.login("alice");
		this.tapText(guide.getView(), string(R.string.job_listing));
		this.waitTop(JobListingSubPage.class);
	}

	/** The weather host's answer (through the proxy) shows in the banner and the weather page; Back closes the page. */
	@Test
	public void weatherShowsTemperatureAndSunTimes() {
		CampusGuidePage guide = this.guide();
		View button = guide.getView().findViewById(R.id.page_campus_guide_banner_buttons_weather_container);
		assertTrue(until(() -> button.getVisibility() == View.VISIBLE, 10000));
		assertTrue(texts(button).contains("8\u00B0C"));
		button.performClick();
		WeatherSubPage weather = this.waitTop(WeatherSubPage.class);
		View root = weather.getView();
		assertEquals("8\u00B0C", texts(root.findViewById(R.id.subpage_weather_current_temp_textview)).get(0));
		assertFalse(texts(root.findViewById(R.id.subpage_weather_sunrise_time_textview)).get(0).isEmpty());
		this.activity.get().onBackPressed();
		assertTrue(until(() -> !(this.top() instanceof WeatherSubPage), 3000));
	}

	/** The unread announcement opens as the emergency page; the list marks it read. */
	@Test
	public void announcementsShowAndGetMarkedRead() {
		EmergencyNotificationSubPage emergency = this.waitTop(EmergencyNotificationSubPage.class);
		this.waitText(emergency, "Welcome week");
		assertEquals(1, this.controller.getModel().getUnreadContentCounter().getCurrentCounterAnnouncements());
		this.guide().getView().findViewById(R.id.page_campus_guide_banner_buttons_announcements).performClick();
		CampusAnnouncementsSubPage list = this.waitTop(CampusAnnouncementsSubPage.class);
		this.waitText(list, "Pick up your agenda at the union desk.");
		assertTrue(until(() -> this.controller.getModel().getUnreadContentCounter().getCurrentCounterAnnouncements() == 0, 5000));
	}

	/** A completed long press closes the emergency page and marks the announcement read. */
	@Test
	public void emergencyClosesOnLongPress() {
		this.closeEmergency();
		assertFalse(this.top() instanceof EmergencyNotificationSubPage);
		assertTrue(until(() -> this.controller.getModel().getUnreadContentCounter().getCurrentEmergencyAnnouncement() == null, 5000));
	}

	/** Counters refreshed (here by a login) with the same unread announcement don't bring the emergency page back over the user's page. */
	@Test
	public void sameEmergencyDoesNotReopen() {
		this.guide().getView().findViewById(R.id.header_search_button).performClick();
		this.waitTop(GlobalSearchSubPage.class);
		this.login("alice");
		until(() -> false, 1000);
		assertTrue(this.top() instanceof GlobalSearchSubPage);
	}

	/** The header search asks the backend, titles each result with its own name and opens the club it finds. */
	@Test
	public void globalSearchFindsAndOpensClub() throws Exception {
		this.closeEmergency();
		this.backend.insert("events", new JSONObject().put("school_id", 1).put("title", "Chess Open Cup").put("store_name", "Robotics Society").put("description", "")
				.put("start", 1852000000).put("end", 1852003600));
		this.guide().getView().findViewById(R.id.header_search_button).performClick();
		GlobalSearchSubPage search = this.waitTop(GlobalSearchSubPage.class);
		((EditText) search.getView().findViewById(R.id.component_search_bar_search_edittext)).setText("Chess");
		this.waitText(search, "Chess Club at Northfield");
		this.waitText(search, "Chess Open Cup");
		assertFalse(texts(search.getView()).contains("Robotics Society"));
		this.tapRow(search.getView(), "Chess Club at Northfield");
		CampusClubSubPage club = this.waitTop(CampusClubSubPage.class);
		this.waitText(club, "Chess Club");
	}

	/** The feedback button opens the school's feedback link; support mail goes to the app's address. */
	@Test
	public void feedbackAndSupportMail() {
		this.closeEmergency();
		CampusGuidePage guide = this.guide();
		this.waitText(guide, "Send feedback");
		this.tapText(guide.getView(), "Send feedback");
		Intent view = shadowOf(this.activity.get()).getNextStartedActivity();
		assertNotNull(view);
		assertEquals("https://www.northfield.example/feedback", view.getDataString());
		OLLController.actionFeedBackSuggestion(this.activity.get());
		Intent mail = shadowOf(this.activity.get()).getNextStartedActivity();
		assertNotNull(mail);
		assertEquals("support@campusplatform.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	/** The header settings open the settings hub; its unit system choice changes the weather to Fahrenheit. */
	@Test
	public void settingsHubChangesUnitSystem() {
		this.closeEmergency();
		CampusGuidePage guide = this.guide();
		View weather = guide.getView().findViewById(R.id.page_campus_guide_banner_buttons_weather_container);
		assertTrue(until(() -> weather.getVisibility() == View.VISIBLE, 10000));
		guide.getView().findViewById(R.id.header_settings_button).performClick();
		UserSettingsSubPage settings = this.waitTop(UserSettingsSubPage.class);
		settings.getView().findViewById(R.id.subpage_user_settings_unit_system_button).performClick();
		until(() -> ShadowDialog.getLatestDialog() != null, 3000);
		this.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.unit_system_imperial));
		assertEquals(1, this.controller.getSettingsManager().getUnitSystem());
		assertTrue(texts(weather).toString(), until(() -> texts(weather).contains("46\u00B0F"), 3000));
	}
}
