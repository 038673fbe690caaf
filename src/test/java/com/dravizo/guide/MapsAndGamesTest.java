/*
 * Robolectric tests that drive the guide app's map, tour and game pages against the backend and
 * check both the screen text and the backend's stored records. The seed step adds two rooms to the
 * first floor of campus place 1, and the map test searches among them. The tour and hunt tests set
 * the device position before any step that depends on where the student stands. Every step waits,
 * with a time limit, for the asynchronous load or dialog before tapping or asserting.
 */
package com.dravizo.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.dravizo.R;
import com.dravizo.backend.Backend;
import com.dravizo.launch.AppLauncher;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.challenges.CampusGameDetailsSubPage;
import com.dravizo.view.page.challenges.CampusGamesSubPage;
import com.dravizo.view.page.challenges.CampusToursSubPage;
import com.dravizo.view.page.challenges.TreasureHuntGameSubPage;
import com.dravizo.view.page.map.CampusMapSubPage;
import com.dravizo.view.page.map.FloorPlanSubPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The campus map and a building's floor plan, the tours with their check-ins, the campus games and
 * the treasure hunt.
 */
public class MapsAndGamesTest extends GuideAppTest {

	/** Two rooms on the library's ground floor, on its plan. */
	@Override
	protected void seed(Backend b) throws Exception {
		// The rooms go into the same sub_pois array as the floors, with floor_num 0 so that they
		// belong to the ground floor.
		JSONArray floors = b.find("campus_pois", 1).getJSONArray("sub_pois");
		// JSONObject.put returns the same object, so this one chain sets the first floor's plan
		// image and reads it back for the rooms to share.
		String plan = floors.getJSONObject(0).put("plan_img_url", "https://maps.northfield.example/library-0.png").getString("plan_img_url");
		// The two rooms have the same y offset and differ only in x, so both sit on the same plan.
		floors.put(new JSONObject().put("name", "Room 101").put("floor_num", 0).put("plan_img_url", plan).put("plan_x_offset", 0.2).put("plan_y_offset", 0.3));
		floors.put(new JSONObject().put("name", "Room 102").put("floor_num", 0).put("plan_img_url", plan).put("plan_x_offset", 0.7).put("plan_y_offset", 0.3));
	}

	private void tapDialogRow(String text) {
		// Dialogs open asynchronously after a row tap, so the wait of up to 5000 ms is for one
		// that is showing and already contains the text; tapping earlier could hit no dialog or an
		// older one.
		assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text), 5000));
		this.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	/** The map tile lists the places; a building's floor opens its plan, where a room number search finds the room. */
	@Test
	public void mapFloorPlanAndRoomSearch() {
		CampusGuidePage guide = this.guide();
		this.waitText(guide, this.activity.get().getString(R.string.campus_map));
		this.tapText(guide.getView(), this.activity.get().getString(R.string.campus_map));
		CampusMapSubPage map = this.waitTop(CampusMapSubPage.class);
		this.waitText(map, "Main Library");
		this.tapRow(map.getView(), "Main Library");
		// The label is built from the building name and floor 0, which matches the floor the seed
		// gave rooms to.
		String floor = this.activity.get().getString(R.string.poi_floor_name, "Main Library", 0);
		this.tapDialogRow(floor);
		FloorPlanSubPage plan = this.waitTop(FloorPlanSubPage.class);
		((EditText) plan.getView().findViewById(R.id.component_search_bar_search_edittext)).setText("101");
		View results = plan.getView().findViewById(R.id.subpage_floor_plan_search_result_listview);
		assertTrue(until(() -> texts(results).contains("Room 101"), 5000));
		// Room 102 is on the same floor and plan, so its absence shows that the query filters by
		// name rather than listing the whole floor.
		assertFalse(texts(results).contains("Room 102"));
	}

	/** A tour's stop checks the student in where they stand; the backend records it and the stop shows it; Back leads to the tours. */
	@Test
	public void tourStopCheckIn() throws Exception {
		this.login("alice");
		// The check-in records where the student stands, so the position is set before any page
		// opens.
		AppLauncher.placeDeviceAt(this.activity.get(), 45.504, -73.577);
		CampusToursSubPage tours = this.open(new CampusToursSubPage(this.mainView));
		this.waitText(tours, "Freshman tour");
		this.tapRow(tours.getView(), "Freshman tour");
		// Tapping a tour pushes a second CampusToursSubPage with its stops; identity tells it
		// apart from the first.
		assertTrue(until(() -> this.top() instanceof CampusToursSubPage && this.top() != tours, 5000));
		this.waitText((CampusToursSubPage) this.top(), "Main Library");
		this.tapRow(this.top().getView(), "Main Library");
		this.tapDialogRow(this.activity.get().getString(R.string.check_in));
		assertTrue(until(() -> this.backend.find("campus_pois", 1).has("_checkins"), 10000));
		// The record is keyed "1" on place 1 and must name tour 1, the tour that was tapped.
		assertEquals(1, this.backend.find("campus_pois", 1).getJSONObject("_checkins").getJSONObject("1").getInt("campus_tour_id"));
		this.waitText(this.top(), this.activity.get().getString(R.string.checked_in));
		this.activity.get().onBackPressed();
		// Back pops only the stop list, so the first tours page is on top again.
		assertTrue("Back from the stops leads to the tours", until(() -> this.top() == tours, 5000));
	}

	/** The challenges list opens the hunt; the player sees the distance, and takes the prize once there. */
	@Test
	public void treasureHuntTakePrize() throws Exception {
		this.login("alice");
		CampusGamesSubPage games = this.open(new CampusGamesSubPage(this.mainView));
		this.waitText(games, "Treasure Hunt");
		this.tapRow(games.getView(), "Treasure Hunt");
		CampusGameDetailsSubPage details = this.waitTop(CampusGameDetailsSubPage.class);
		View play = details.getView().findViewById(R.id.subpage_campus_game_details_play_button);
		assertTrue(until(() -> play.getVisibility() == View.VISIBLE, 5000));
		AppLauncher.placeDeviceAt(this.activity.get(), 45.5045, -73.5775);
		play.performClick();
		TreasureHuntGameSubPage hunt = this.waitTop(TreasureHuntGameSubPage.class);
		View take = hunt.getView().findViewById(R.id.subpage_treasure_hunt_game_take_prize_button);
		assertTrue(until(() -> take.getVisibility() == View.VISIBLE, 10000));
		this.waitText(hunt, this.activity.get().getString(R.string.game_prize_distance, 0));
		take.performClick();
		this.waitText(hunt, this.activity.get().getString(R.string.game_you_took_the_prize));
		// Winner id 1 is the signed-in user, whose take was accepted.
		assertEquals(1, this.backend.find("campus_games", 1).getInt("_winner_id"));
	}

	/** Far from the prize the backend refuses it; once another player has won, the hunt tells the game ended. */
	@Test
	public void treasureHuntRefusals() throws Exception {
		this.login("alice");
		AppLauncher.placeDeviceAt(this.activity.get(), 45.51, -73.58);
		TreasureHuntGameSubPage hunt = this.open(new TreasureHuntGameSubPage(this.mainView, 1));
		View take = hunt.getView().findViewById(R.id.subpage_treasure_hunt_game_take_prize_button);
		assertTrue(until(() -> take.getVisibility() == View.VISIBLE, 10000));
		take.performClick();
		this.waitText(hunt, this.activity.get().getString(R.string.game_could_not_take_prize));
		assertFalse(this.backend.find("campus_games", 1).has("_winner_id"));
		// Writing a winner straight into the record stands for another player's win, with no app
		// action involved.
		this.backend.find("campus_games", 1).put("_winner_id", 2);
		AppLauncher.placeDeviceAt(this.activity.get(), 45.52, -73.59);
		this.waitText(hunt, this.activity.get().getString(R.string.game_ended));
		// Once the game has ended, the take button is gone, not merely hidden.
		assertEquals(View.GONE, take.getVisibility());
	}
}
