package com.dravizo.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dravizo.R;
import com.dravizo.backend.Backend;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.view.page.campaign.SchoolCampaignDetailsSubPage;
import com.dravizo.view.page.campaign.SchoolCampaignsSubPage;
import com.dravizo.view.page.campusdirectory.AdvisorsSubPage;
import com.dravizo.view.page.campusdirectory.CampusClubSubPage;
import com.dravizo.view.page.campusdirectory.CampusServicesSubPage;
import com.dravizo.view.page.campusdirectory.SocialGroupsMembersListSubPage;
import com.dravizo.view.page.campusdirectory.StoreListSubPage;
import com.dravizo.view.page.campusguide.CampusSecurityV2SubPage;
import com.dravizo.view.page.campuslinks.CampusLinksSubPage;
import com.dravizo.view.page.joblisting.JobListingDetailsSubPage;
import com.dravizo.view.page.joblisting.JobListingSubPage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;
import com.dravizo.view.page.map.CampusMapSubPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The directory: clubs, groups, the union's tweets, services, deals, advisors, links, jobs and
 * campaigns.
 */
public class DirectoryTest extends GuideAppTest {

	/** Alice follows the fall term (the advisors' term). */
	@Override
	protected void seed(Backend b) throws Exception {
		b.find("calendars", 1).put("_subscribers", new JSONArray().put(1));
	}

	private Intent nextIntent() {
		return shadowOf(this.activity.get()).getNextStartedActivity();
	}

	private void tapDialogRow(String text) {
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		this.tapRow(dialog.getWindow().getDecorView(), text);
	}

	/** The clubs list opens a club's page with its title, group, events and tab labels, no gear for a visitor; Back closes it. */
	@Test
	public void clubsListOpensClubPage() {
		StoreListSubPage clubs = this.open(new StoreListSubPage(this.mainView, Integer.valueOf(Store.CATEGORY_ID_CAMPUS_CLUB)));
		this.waitText(clubs, "Chess Club");
		this.tapRow(clubs.getView(), "Chess Club");
		CampusClubSubPage club = this.waitTop(CampusClubSubPage.class);
		this.waitText(club, "Chess Club");
		this.waitText(club, "Chess Night");
		this.waitText(club, this.activity.get().getString(R.string.club_details));
		assertTrue(texts(club.getView()).containsAll(Arrays.asList(this.activity.get().getString(R.string.store_tab_twitter), this.activity.get().getString(R.string.store_tab_plus))));
		assertNotEquals(View.VISIBLE, club.getView().findViewById(R.id.header_settings_button).getVisibility());
		this.activity.get().onBackPressed();
		assertTrue(until(() -> this.top() == clubs, 3000));
	}

	/** The members of a club's group show to its members only; a student joins from the list and sees them. */
	@Test
	public void joinGroupFromMembersList() throws Exception {
		this.login("alice");
		SocialGroupsMembersListSubPage members = this.open(new SocialGroupsMembersListSubPage(this.mainView, new ArrayList<>(), null, 1));
		this.waitText(members, this.activity.get().getString(R.string.members) + " - " + this.activity.get().getString(R.string.visible_to_members));
		assertFalse(texts(members.getView()).contains("Bob Nguyen"));
		members.getView().findViewById(R.id.subpage_group_members_join_group_button).performClick();
		assertTrue(until(() -> this.backend.find("groups", 1).optJSONObject("_members").has("1"), 5000));
		this.waitText(members, "Bob Nguyen");
		this.waitText(members, "Alice Martin");
	}

	/** The club page's members preview asks a visitor to log in; a student joins there and opens the members, hidden ones left out. */
	@Test
	public void joinGroupFromClubPage() throws Exception {
		this.backend.find("groups", 1).getJSONObject("_members").put("3", new JSONObject().put("is_membership_visible", false));
		CampusClubSubPage club = this.open(new CampusClubSubPage(this.mainView, 2));
		String join = this.activity.get().getString(R.string.join_group);
		this.waitText(club, join);
		this.tapText(club.getView(), join);
		this.waitTop(RegistrationSubPage.class);
		this.login("alice");
		this.tapText(club.getView(), join);
		assertTrue(until(() -> this.backend.find("groups", 1).optJSONObject("_members").has("1"), 5000));
		club.getView().findViewById(R.id.subpage_store_group_members_preview).performClick();
		SocialGroupsMembersListSubPage members = this.waitTop(SocialGroupsMembersListSubPage.class);
		this.waitText(members, "Bob Nguyen");
		this.waitText(members, "Alice Martin");
		assertFalse(texts(members.getView()).contains("Carol Singh"));
	}

	/** The union page's Twitter tab shows the account's tweets. */
	@Test
	public void unionTwitterTabShowsTweets() {
		CampusClubSubPage union = this.open(new CampusClubSubPage(this.mainView, 1, CampusClubSubPage.TAB_CODE_TWITTER));
		this.waitText(union, "Free coffee at the union today!");
	}

	/** The services directory lists services by category; a tap calls the service. */
	@Test
	public void servicesListAndCall() {
		shadowOf(this.activity.get().getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		CampusServicesSubPage services = this.open(new CampusServicesSubPage(this.mainView, null, null));
		this.waitText(services, "Safety");
		this.waitText(services, "Campus Security");
		this.tapRow(services.getView(), "Campus Security");
		Intent call = this.nextIntent();
		assertNotNull(call);
		assertEquals("tel:555-0199", call.getDataString());
	}

	/** The deals list shows a deal; a tap shows its details. */
	@Test
	public void dealsListShowsDeal() {
		StoreListSubPage deals = this.open(new StoreListSubPage(this.mainView, (Integer) null));
		this.waitText(deals, "10% off at the union cafe");
		this.tapRow(deals.getView(), "10% off at the union cafe");
		assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Show your student card."), 5000));
	}

	/** Advisors of the student's term; a tap offers to e-mail them. */
	@Test
	public void advisorsListAndMail() {
		this.login("alice");
		// the schedule sync the app runs when its activity starts brings the followed term
		this.controller.getScheduleManager().startFullSync();
		AtomicInteger terms = new AtomicInteger();
		assertTrue(until(() -> {
			this.controller.getScheduleManager().getSemestersList(l -> terms.set(l.size()));
			return terms.get() > 0;
		}, 10000));
		AdvisorsSubPage advisors = this.open(new AdvisorsSubPage(this.mainView));
		this.waitText(advisors, "Pat Morgan");
		this.tapRow(advisors.getView(), "Pat Morgan");
		this.tapDialogRow(this.activity.get().getString(R.string.advisor_email_contact_choice_label));
		Intent mail = this.nextIntent();
		assertNotNull(mail);
		assertEquals("advising@northfield.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	/** The campus links list opens a browser link in the browser. */
	@Test
	public void campusLinksOpenInBrowser() {
		CampusLinksSubPage links = this.open(new CampusLinksSubPage(this.mainView));
		this.waitText(links, "Course registration");
		this.tapRow(links.getView(), "Course registration");
		Intent view = this.nextIntent();
		assertNotNull(view);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://portal.northfield.example", view.getDataString());
	}

	/** A link into the app opens the page it names: a campus service's page, the map on a place. */
	@Test
	public void campusLinksOpenAppPages() throws Exception {
		this.backend.insert("campus_services", new JSONObject().put("school_id", 1).put("category_id", 1).put("name", "Health Centre").put("description", "Nurses on call")
				.put("logo_url", "").put("phone", "555-0142"));
		this.backend.insert("campus_pois", new JSONObject().put("school_id", 1).put("name", "Sports Centre").put("description", "").put("latitude", 45.51).put("longitude", -73.58)
				.put("sub_pois", new JSONArray()));
		for (String[] link : new String[][] {{"Health", "campus_service"}, {"Sports Centre on the map", "campus_poi"}}) {
			this.backend.insert("campus_links", new JSONObject().put("school_id", 1).put("name", link[0]).put("description", "").put("link_type", 3)
					.put("link_url", "dravizo://" + link[1]).put("link_params", "{\"id\":2}").put("img_url", "").put("open_in_browser", 0));
		}
		CampusLinksSubPage links = this.open(new CampusLinksSubPage(this.mainView));
		this.waitText(links, "Health");
		this.tapRow(links.getView(), "Health");
		this.waitText(this.waitTop(CampusSecurityV2SubPage.class), "Health Centre");
		this.activity.get().onBackPressed();
		this.tapRow(links.getView(), "Sports Centre on the map");
		this.waitText(this.waitTop(CampusMapSubPage.class), "Sports Centre");
	}

	/** The job listings open a job's details with how to apply, also for a job open to no particular year. */
	@Test
	public void jobListingDetails() throws Exception {
		this.backend.find("job_listings", 1).put("year_of_study", new JSONArray());
		this.login("alice");
		JobListingSubPage jobs = this.open(new JobListingSubPage(this.mainView));
		this.waitText(jobs, "Library assistant");
		this.tapRow(jobs.getView(), "Library assistant");
		JobListingDetailsSubPage details = this.waitTop(JobListingDetailsSubPage.class);
		this.waitText(details, "Email your CV.");
		this.waitText(details, "Shelving and front desk.");
	}

	/** The campaigns list opens a campaign with its description and links. */
	@Test
	public void campaignDetails() {
		this.login("alice");
		SchoolCampaignsSubPage campaigns = this.open(new SchoolCampaignsSubPage(this.mainView));
		this.waitText(campaigns, "Green Campus");
		this.tapRow(campaigns.getView(), "Green Campus");
		SchoolCampaignDetailsSubPage details = this.waitTop(SchoolCampaignDetailsSubPage.class);
		this.waitText(details, "Reduce, reuse, recycle.");
	}
}
