/*
 * Robolectric tests that drive the app as Bob through GroupsApp. Each test gets a newly started,
 * logged-in app from the setup method and stops it afterwards. Most tests open the profile tab,
 * then reach the Chess Club wall through chessClubWall, which returns the wall view that later
 * steps keep reading. Some tests change records in the backend replacement before the wall loads,
 * so the app's first load already sees them. Each action is then checked in two places: in the
 * list adapters on screen, and in the backend's collections, waiting wherever the app answers
 * asynchronously.
 */
package com.dravizo.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.view.page.campusdirectory.StoreListSubPage;
import com.dravizo.view.page.feed.SocialGroupFeedSubPage;
import com.dravizo.view.page.feed.SocialGroupSettingsSubPage;
import com.dravizo.view.page.feed.WhoLikedSubPage;
import com.dravizo.view.page.feed.comments.SocialGroupThreadCommentsSubPage;
import com.dravizo.view.page.feed.createmessage.CreateSGTCommentSubPage;
import com.dravizo.view.page.feed.createmessage.CreateSGTSubPage;
import com.dravizo.view.page.students.MyGroupsSubPage;
import com.dravizo.view.page.students.ProfilePage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Social groups as the sample user Bob, a member of the Chess Club and of the
 * CS 101 course group, sees and uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialGroupsTest {

	/**
	 * List ids for the wall's posts and the comments page. GroupsApp.adapter and row unwrap a
	 * HeaderViewListAdapter, so the positions used with these ids count from the first item and
	 * skip any header rows.
	 */
	private static final int WALL = R.id.page_feed_tab_threads_list;
	private static final int COMMENTS = R.id.campus_feed_thread_comments_list;

	/**
	 * Set anew by each test's setup and stopped by its teardown, so no app state carries over from
	 * one test to the next.
	 */
	private GroupsApp app;

	@Before
	public void start() throws Exception {
		// The constructor passes false for the channel wait, so it only idles after sign-in. It
		// still waits for the emergency page to open before any test step runs.
		this.app = new GroupsApp("bob");
	}

	@After
	public void stop() {
		// Pauses, stops and destroys the activity, then stops the backend replacement.
		this.app.stop();
	}

	/** Profile, "My groups", then the Chess Club row: its wall, once its first page is shown. */
	private View chessClubWall() {
		View profile = this.app.page(ProfilePage.class).getView();
		GroupsApp.waitFor(() -> {
			GroupsApp.clickText(profile, "My groups");
			return true;
		});
		View groups = this.app.page(MyGroupsSubPage.class).getView();
		// The groups list fills after the page opens, so the count is read only once rows exist.
		// Reading it before that could see zero.
		GroupsApp.waitFor(() -> GroupsApp.adapter(groups, R.id.subpage_my_groups_listview).getCount() > 0);
		// Bob belongs to two groups, but the list shows only the Chess Club.
		assertEquals(1, GroupsApp.adapter(groups, R.id.subpage_my_groups_listview).getCount()); //the course group is left out
		assertEquals("Chess Club", ((SocialGroup) GroupsApp.adapter(groups, R.id.subpage_my_groups_listview).getItem(0)).name);
		android.widget.ListView list = GroupsApp.list(groups, R.id.subpage_my_groups_listview);
		// list.getAdapter() here is the raw adapter, headers included, so the first group's
		// position is the header count. For example, with one header row the Chess Club sits at
		// position 1, and that is the position a tap would report.
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
		View wall = this.app.page(SocialGroupFeedSubPage.class).getView();
		// Waits for the wall's first page of posts, then idles so that pending work after that
		// load has run before the caller inspects the wall.
		GroupsApp.waitFor(() -> GroupsApp.adapter(wall, WALL).getCount() > 0);
		GroupsApp.idle();
		return wall;
	}

	/** "My groups" of the profile lists Bob's groups; a group opens its wall with its posts. */
	@Test
	public void myGroupsOpensGroupWall() {
		// chessClubWall waits for ProfilePage, so the profile tab has to be opened first.
		this.app.activity.get().findViewById(R.id.main_view_tab_profile).performClick();
		View wall = this.chessClubWall();
		assertEquals("Chess Club", GroupsApp.text(wall, R.id.header_title_textview));
		assertEquals(1, GroupsApp.adapter(wall, WALL).getCount());
		View row = GroupsApp.row(wall, WALL, 0);
		assertEquals("Tournament on Friday!", GroupsApp.text(row, R.id.component_wallpost_message_content_text));
		assertEquals("Bob Nguyen", GroupsApp.text(row, R.id.component_wallpost_user_name_text));
		// Bob may post in the Chess Club, so the wall shows its new-message button.
		assertTrue(wall.findViewById(R.id.page_feed_social_group_post_header_new_message_button).isShown());
	}

	/** A message posted from the wall reaches the backend in the group and tops the wall. */
	@Test
	public void postInGroup() {
		this.app.activity.get().findViewById(R.id.main_view_tab_profile).performClick();
		View wall = this.chessClubWall();
		wall.findViewById(R.id.page_feed_social_group_post_header_new_message_button).performClick();
		View page = this.app.page(CreateSGTSubPage.class).getView();
		((EditText) page.findViewById(R.id.new_message_textfield)).setText("Who brings the clocks?");
		page.findViewById(R.id.header_validate_button).performClick();
		// Posting is asynchronous. stored scans the whole collection and compares string forms, so
		// it finds the record as soon as the backend holds it.
		GroupsApp.waitFor(() -> this.app.stored("group_threads", "message", "Who brings the clocks?") != null);
		// Group 1 and user 2 are the ids these tests use for the Chess Club and for Bob.
		assertEquals(1, this.app.stored("group_threads", "message", "Who brings the clocks?").optInt("group_id"));
		assertEquals(2, this.app.stored("group_threads", "message", "Who brings the clocks?").optInt("user_id"));
		// The new post must top the wall. Together with the sample post, that makes two rows.
		GroupsApp.waitFor(() -> "Who brings the clocks?".equals(((SocialGroupThread) GroupsApp.adapter(wall, WALL).getItem(0)).message));
		assertEquals(2, GroupsApp.adapter(wall, WALL).getCount());
	}

	/** A comment on a group post is stored, counted and shown on the post's comments page. */
	@Test
	public void commentInGroup() throws Exception {
		this.app.activity.get().findViewById(R.id.main_view_tab_profile).performClick();
		View wall = this.chessClubWall();
		// row builds a fresh row view through the adapter's getView with no recycled view, and the
		// click goes to that view's comments container.
		GroupsApp.row(wall, WALL, 0).findViewById(R.id.component_wallpost_comments_container).performClick();
		View comments = this.app.page(SocialGroupThreadCommentsSubPage.class).getView();
		GroupsApp.waitFor(() -> comments.findViewById(R.id.campus_feed_thread_comment_button).getVisibility() == View.VISIBLE);
		GroupsApp.waitFor(() -> GroupsApp.adapter(comments, COMMENTS).getCount() == 1); //the post alone: the first load is in, so its answer cannot replace the new comment
		comments.findViewById(R.id.campus_feed_thread_comment_button).performClick();
		View write = this.app.page(CreateSGTCommentSubPage.class).getView();
		((EditText) write.findViewById(R.id.new_message_textfield)).setText("I will!");
		write.findViewById(R.id.header_validate_button).performClick();
		GroupsApp.waitFor(() -> this.app.stored("group_comments", "comment", "I will!") != null);
		assertEquals(1, this.app.stored("group_comments", "comment", "I will!").getInt("group_thread_id"));
		// The backend raised thread 1's comment count from 0 to 1.
		assertEquals(1, this.app.backend.find("group_threads", 1).getInt("comment_count"));
		GroupsApp.waitFor(() -> GroupsApp.adapter(comments, COMMENTS).getCount() == 2); //the post, then its comment
		assertEquals("I will!", GroupsApp.text(GroupsApp.row(comments, COMMENTS, 1), R.id.component_wallpost_message_content_text));
		// The wall's row for the post shows the new comment count.
		GroupsApp.waitFor(() -> "1".equals(GroupsApp.text(GroupsApp.row(wall, WALL, 0), R.id.component_wallpost_comments_button_text)));
	}

	/** Like and unlike reach the backend; "who liked" lists the likers. */
	@Test
	public void likeUnlikeAndWhoLikedInGroup() throws Exception {
		// _likes maps user ids (as strings) to a value: 1 for a like here, and -1 for a flag in
		// deleteOwnAndFlagOthersInGroup. Seeding Alice's like before the wall loads makes Bob's
		// like the second one, so the text reads "2 likes".
		this.app.backend.find("group_threads", 1).put("_likes", new JSONObject().put("1", 1));
		this.app.activity.get().findViewById(R.id.main_view_tab_profile).performClick();
		View wall = this.chessClubWall();
		GroupsApp.row(wall, WALL, 0).findViewById(R.id.component_wallpost_like_button_container).performClick();
		GroupsApp.waitFor(() -> this.app.backend.find("group_threads", 1).optJSONObject("_likes").optInt("2") == 1);
		assertEquals("2 likes", GroupsApp.text(GroupsApp.row(wall, WALL, 0), R.id.component_wallpost_like_button_text));

		// Clicking the like text, not the like container, opens the list of likers.
		GroupsApp.row(wall, WALL, 0).findViewById(R.id.component_wallpost_like_button_text).performClick();
		View liked = this.app.page(WhoLikedSubPage.class).getView();
		GroupsApp.waitFor(() -> GroupsApp.adapter(liked, R.id.subpage_who_liked_listview).getCount() == 2);
		ListAdapter a = GroupsApp.adapter(liked, R.id.subpage_who_liked_listview);
		// Compared as sets, since the test does not fix the order of the two likers.
		assertEquals(new HashSet<>(Arrays.asList("Alice Martin", "Bob Nguyen")), new HashSet<>(Arrays.asList(((SimpleUser) a.getItem(0)).username, ((SimpleUser) a.getItem(1)).username)));
		// Back returns to the wall; idling lets the wall settle before its row is rebuilt.
		this.app.activity.get().onBackPressed();
		GroupsApp.idle();

		GroupsApp.row(wall, WALL, 0).findViewById(R.id.component_wallpost_like_button_container).performClick();
		// Unliking removes Bob's key instead of storing 0, and the count drops back to Alice's
		// single like.
		GroupsApp.waitFor(() -> !this.app.backend.find("group_threads", 1).optJSONObject("_likes").has("2"));
		assertEquals("1 likes", GroupsApp.text(GroupsApp.row(wall, WALL, 0), R.id.component_wallpost_like_button_text));
	}

	/** The more button deletes Bob's own group post and flags another's (a dislike). */
	@Test
	public void deleteOwnAndFlagOthersInGroup() throws Exception {
		JSONObject alices = new JSONObject().put("user_id", 1).put("group_id", 1).put("school_id", 1).put("display_name", "Alice Martin").put("is_anonymous", 0)
				.put("post_type", 0).put("message", "Can I join?").put("has_image", 0).put("image_url", "").put("image_thumb_url", "").put("added_time", 1851330000)
				.put("comment_count", 0).put("last_comment_time", -1).put("num_unread_comments", 0).put("avatar_thumb", "").put("school_name", "Northfield University");
		// Alice's post is inserted before the wall loads. The test expects it at row 0 and Bob's
		// post 1 at row 1.
		int other = this.app.backend.insert("group_threads", alices).getInt("id");
		this.app.activity.get().findViewById(R.id.main_view_tab_profile).performClick();
		View wall = this.chessClubWall();
		assertEquals(2, GroupsApp.adapter(wall, WALL).getCount());
		GroupsApp.row(wall, WALL, 1).findViewById(R.id.component_wallpost_more_button).performClick();
		// Deleting takes two dialogs: the list of choices, then a confirmation.
		GroupsApp.chooseInDialog("Delete post");
		GroupsApp.confirmDialog();
		GroupsApp.waitFor(() -> this.app.backend.find("group_threads", 1) == null);
		GroupsApp.waitFor(() -> GroupsApp.adapter(wall, WALL).getCount() == 1);

		// After the deletion only Alice's post is left, at row 0.
		GroupsApp.row(wall, WALL, 0).findViewById(R.id.component_wallpost_more_button).performClick();
		GroupsApp.chooseInDialog("Flag post");
		GroupsApp.confirmDialog();
		// A flag is stored in _likes as -1 under Bob's id.
		GroupsApp.waitFor(() -> this.app.backend.find("group_threads", other).optJSONObject("_likes").optInt("2") == -1);
	}

	/** The gear of the wall opens the group settings; each option reaches the backend; leaving closes the page. */
	@Test
	public void groupSettingsAndLeaving() throws Exception {
		this.app.activity.get().findViewById(R.id.main_view_tab_profile).performClick();
		View wall = this.chessClubWall();
		wall.findViewById(R.id.header_settings_button).performClick();
		View settings = this.app.page(SocialGroupSettingsSubPage.class).getView();
		// find returns the option's TextView. The option view itself is its parent.
		OnOffOptionView notifications = (OnOffOptionView) GroupsApp.find(settings, "Group notifications").getParent();
		OnOffOptionView visible = (OnOffOptionView) GroupsApp.find(settings, "Show my membership").getParent();
		assertTrue(notifications.isChecked());
		assertTrue(visible.isChecked());

		GroupsApp.clickText(settings, "Group notifications");
		// optBoolean defaults to true, so a missing field counts as on. The wait ends only once
		// the backend stores false.
		GroupsApp.waitFor(() -> !this.app.member(1, 2).optBoolean("receive_notification", true));
		GroupsApp.clickText(settings, "Show my membership");
		GroupsApp.waitFor(() -> !this.app.member(1, 2).optBoolean("is_membership_visible", true));
		// The settings page is looked up anew rather than reusing visible, so the check applies to
		// whichever settings page is open at that moment.
		GroupsApp.waitFor(() -> !((OnOffOptionView) GroupsApp.find(this.app.page(SocialGroupSettingsSubPage.class).getView(), "Show my membership").getParent()).isChecked());

		GroupsApp.clickText(this.app.page(SocialGroupSettingsSubPage.class).getView(), "Leave group");
		GroupsApp.confirmDialog();
		// member returns null once Bob's id is gone from the group's _members.
		GroupsApp.waitFor(() -> this.app.member(1, 2) == null);
		GroupsApp.waitFor(() -> !this.app.isOpen(SocialGroupSettingsSubPage.class));
		// After leaving, the unread counter no longer holds group 1.
		assertNull(this.app.controller.getModel().getUnreadContentCounter().getSocialGroupById(1));
		// The wall stays behind the closed settings page, without its new-message button now that
		// Bob is not a member.
		assertFalse(wall.findViewById(R.id.page_feed_social_group_post_header_new_message_button).isShown());

		// Back leaves the wall for My groups. With no groups left, the list is empty and "Browse
		// groups" leads to the store list page.
		this.app.activity.get().onBackPressed();
		View groups = this.app.page(MyGroupsSubPage.class).getView();
		GroupsApp.waitFor(() -> GroupsApp.adapter(groups, R.id.subpage_my_groups_listview).getCount() == 0 && GroupsApp.find(groups, "Browse groups") != null);
		GroupsApp.clickText(groups, "Browse groups");
		this.app.page(StoreListSubPage.class);
	}

	/** The wall's search narrows its posts; a search without a match says so. */
	@Test
	public void wallSearch() throws Exception {
		// Copies post 1's record through its JSON text, so the insert gets a separate object that
		// differs only in its message.
		this.app.backend.insert("group_threads", new JSONObject(this.app.backend.find("group_threads", 1).toString()).put("message", "Pizza after the match"));
		this.app.activity.get().findViewById(R.id.main_view_tab_profile).performClick();
		View wall = this.chessClubWall();
		assertEquals(2, GroupsApp.adapter(wall, WALL).getCount());
		EditText search = wall.findViewById(R.id.component_search_bar_search_edittext);
		search.setText("pizza");
		// The search runs as delayed work, so later moves the main looper's clock 2000 ms ahead
		// and then idles. The lowercase "pizza" is expected to match "Pizza after the match".
		GroupsApp.later(2000);
		GroupsApp.waitFor(() -> GroupsApp.adapter(wall, WALL).getCount() == 1);
		assertEquals("Pizza after the match", ((SocialGroupThread) GroupsApp.adapter(wall, WALL).getItem(0)).message);
		search.setText("castling");
		GroupsApp.later(2000);
		// A search with no match empties the list and shows the "No posts found" text.
		GroupsApp.waitFor(() -> GroupsApp.adapter(wall, WALL).getCount() == 0 && GroupsApp.find(wall, "No posts found") != null);
		assertTrue(GroupsApp.find(wall, "No posts found").isShown());
	}

	/** A member below the group's commenting rank reads the wall and its comments but can neither post nor comment. */
	@Test
	public void memberBelowCommentingRankOnlyReads() throws Exception {
		// The group's commenting rank and the thread's comment count are changed before the wall
		// loads. The count is 1 so that it matches the single comment inserted next.
		this.app.backend.find("groups", 1).put("min_commenting_member_type", 2);
		this.app.backend.find("group_threads", 1).put("comment_count", 1);
		this.app.backend.insert("group_comments", new JSONObject().put("user_id", 1).put("group_thread_id", 1).put("display_name", "Alice Martin").put("is_anonymous", 0)
				.put("post_type", 0).put("comment", "Count me in").put("has_image", 0).put("image_url", "").put("image_thumb_url", "").put("added_time", 1851330000)
				.put("avatar_thumb", "").put("school_name", "Northfield University"));
		this.app.activity.get().findViewById(R.id.main_view_tab_profile).performClick();
		View wall = this.chessClubWall();
		// The new-message button hides only after the app has read the group's commenting rank,
		// hence the wait.
		GroupsApp.waitFor(() -> !wall.findViewById(R.id.page_feed_social_group_post_header_new_message_button).isShown());
		View row = GroupsApp.row(wall, WALL, 0);
		assertEquals("1", GroupsApp.text(row, R.id.component_wallpost_comments_button_text));
		row.findViewById(R.id.component_wallpost_comments_container).performClick();
		View comments = this.app.page(SocialGroupThreadCommentsSubPage.class).getView();
		GroupsApp.waitFor(() -> GroupsApp.adapter(comments, COMMENTS).getCount() == 2);
		assertEquals("Count me in", GroupsApp.text(GroupsApp.row(comments, COMMENTS, 1), R.id.component_wallpost_message_content_text));
		// The comments are readable, but the comment button is gone.
		assertEquals(View.GONE, comments.findViewById(R.id.campus_feed_thread_comment_button).getVisibility());
	}

	/** A setting the backend refuses (Bob was removed from the group meanwhile) springs back. */
	@Test
	public void refusedSettingSpringsBack() throws Exception {
		this.app.activity.get().findViewById(R.id.main_view_tab_profile).performClick();
		View wall = this.chessClubWall();
		wall.findViewById(R.id.header_settings_button).performClick();
		View settings = this.app.page(SocialGroupSettingsSubPage.class).getView();
		OnOffOptionView notifications = (OnOffOptionView) GroupsApp.find(settings, "Group notifications").getParent();
		// Bob is removed from the group's members after the settings page has loaded, so the
		// backend refuses the next change.
		this.app.backend.find("groups", 1).optJSONObject("_members").remove("2");
		notifications.performClick();
		// The switch flips off at once, before the backend answers. The wait then expects it
		// enabled and on again after the refusal.
		assertFalse(notifications.isChecked());
		GroupsApp.waitFor(() -> notifications.isEnabled() && notifications.isChecked());
	}
}
