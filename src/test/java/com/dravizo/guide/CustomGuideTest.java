/*
 * Runs the campus guide against a school that sets its own tiles, changed in seed before the app
 * starts: one group named "Our picks" with four tiles, one of them a featured in-app security
 * link, plus a promo site URL. The tests check that these tiles replace the defaults and open
 * their pages, that a user setting brings the defaults back, that the featured tile shows the
 * banner's emergency button leading to a phone call, and that invite shares the promo site.
 */
package com.dravizo.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.dravizo.R;
import com.dravizo.backend.Backend;
import com.dravizo.view.page.campaign.SchoolCampaignDetailsSubPage;
import com.dravizo.view.page.campusdirectory.CampusClubSubPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.campusguide.CampusSecurityV2SubPage;
import com.dravizo.view.page.events.EventsSubPage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The campus guide of a school that sets its own tiles, a featured security tile and a promo site
 *.
 */
public class CustomGuideTest extends GuideAppTest {

	/**
	 * The base class calls this after the backend starts and before the app is pointed at it, so
	 * the app loads these changes with its first configuration.
	 */
	@Override
	protected void seed(Backend b) throws Exception {
		b.find("schools", 1).put("promo_site_url", "https://nfu.example/app");
		JSONObject security = new JSONObject().put("id", 0).put("name", "Safety").put("description", "").put("link_type", 3)
				.put("link_url", "dravizo://campus_security_service").put("link_params", "{\"id\":1}").put("img_url", "").put("open_in_browser", 0);
		// The tests expect type 0 to open the events page, type 5 with "[1]" the union's club page
		// and type 3 with "[1]" the campaign page after login; Safety has rank -1 and
		// featured_rank 1 and is expected to show as the banner's emergency button.
		JSONArray tiles = new JSONArray()
				.put(tile(50, "Union news", 1, 5, "[1]"))
				.put(tile(51, "Green Campus", 2, 3, "[1]"))
				.put(tile(3, "Happenings", 3, 0, ""))
				.put(tile(52, "Safety", -1, 7, security.toString()).put("featured_rank", 1));
		// The customization only takes effect with has_guide_customization set to true.
		b.find("app_configuration", 1).put("has_guide_customization", true)
				.put("guide_customization", new JSONArray().put(new JSONObject().put("id", 1).put("name", "Our picks").put("tiles", tiles)));
	}

	/**
	 * Builds a tile row with an empty description, image and colour.
	 */
	private static JSONObject tile(int id, String name, int rank, int type, String extra) throws Exception {
		return new JSONObject().put("id", id).put("name", name).put("description", "").put("rank", rank).put("img_url", "").put("color", "").put("type", type).put("extra_info", extra);
	}

	/** The school's tiles replace the defaults; each type opens its page, the campaign tile only after login. */
	@Test
	public void schoolTilesReplaceDefaultsAndOpenTheirPages() {
		CampusGuidePage guide = this.guide();
		this.waitText(guide, "Union news");
		assertTrue(texts(guide.getView()).contains("Our picks"));
		// Deals is one of the default tiles, so its absence shows the defaults were replaced.
		assertFalse(texts(guide.getView()).contains(this.activity.get().getString(R.string.deals)));
		this.tapText(guide.getView(), "Happenings");
		this.waitTop(EventsSubPage.class);
		this.tapText(guide.getView(), "Union news");
		this.waitText(this.waitTop(CampusClubSubPage.class), "Northfield Students' Union");
		this.tapText(guide.getView(), "Green Campus");
		// A logged-out user gets registration instead of the campaign.
		this.waitTop(RegistrationSubPage.class);
		this.login("alice");
		this.tapText(guide.getView(), "Green Campus");
		this.waitText(this.waitTop(SchoolCampaignDetailsSubPage.class), "Reduce, reuse, recycle.");
	}

	/** The user's setting to ignore the school's tiles brings the defaults back. */
	@Test
	public void ignoringCustomisationShowsDefaults() {
		CampusGuidePage guide = this.guide();
		this.waitText(guide, "Union news");
		// Changed while the page is showing; the wait below relies on the guide rebuilding its
		// tiles.
		this.controller.getSettingsManager().setIgnoreCampusGuideTilesCustomization(true);
		this.waitText(guide, this.activity.get().getString(R.string.deals));
		assertFalse(texts(guide.getView()).contains("Union news"));
	}

	/** The featured security tile shows the banner's emergency button; its page calls security. */
	@Test
	public void securityButtonCallsCampusSecurity() {
		View emergency = this.guide().getView().findViewById(R.id.page_campus_guide_banner_container_emergency);
		// The failure message prints the security service and the featured-tile flag.
		assertTrue(this.controller.getModel().getSchoolInfo().getSchoolSecurityServiceV2() + " " + this.controller.getModel().getSchoolInfo().getAppConfiguration().hasFeaturedSecurityTile(), until(() -> emergency.getVisibility() == View.VISIBLE, 10000));
		// The page is expected to start ACTION_CALL, so the permission is granted first.
		shadowOf(this.activity.get().getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		emergency.performClick();
		CampusSecurityV2SubPage security = this.waitTop(CampusSecurityV2SubPage.class);
		this.waitText(security, "Campus Security");
		this.tapText(security.getView(), "CALL 555-0199");
		Intent call = shadowOf(this.activity.get()).getNextStartedActivity();
		assertNotNull(call);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-0199", call.getDataString());
	}

	/** Invite shares a text with the school's promo site. */
	@Test
	public void inviteSharesPromoSite() {
		CampusGuidePage guide = this.guide();
		View invite = guide.getView().findViewById(R.id.campus_guide_footer_invite_button);
		// Waits up to 10 seconds because the button shows only once the school's data arrives.
		assertTrue(until(() -> invite != null && invite.getVisibility() == View.VISIBLE, 10000));
		invite.performClick();
		Intent share = shadowOf(this.activity.get()).getNextStartedActivity();
		assertNotNull(share);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://nfu.example/app"));
	}
}
