/*
 * Drives the campus feed screens of a running app signed in as the first sample user, with FeedApp
 * supplying the app, its backend tables and view helpers such as adapter, row, text, idle and
 * waitFor. Most tests first call feed, which opens the feed tab and waits until its list shows
 * rows. They then act through clicks, dialogs or text input and check both the screen and the
 * stored backend rows. Loads run asynchronously, so counts are polled with waitFor, and idle or
 * later let pending work or a delayed search finish before a value is read. The seed data gives
 * one post in a default channel, one in Housing and three drawer entries.
 */
package com.dravizo.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.view.page.feed.FeedCategorySubPage;
import com.dravizo.view.page.feed.FeedPage;
import com.dravizo.view.page.feed.FullImageDisplaySubPage;
import com.dravizo.view.page.feed.MyFeedPostsSubPage;
import com.dravizo.view.page.feed.WhoLikedSubPage;
import com.dravizo.view.page.feed.comments.FeedCommentsSubPage;
import com.dravizo.view.page.feed.createmessage.CreateCWTCommentSubPage;
import com.dravizo.view.page.feed.createmessage.CreateCWTSubPage;
import com.dravizo.view.page.students.ProfilePage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.Proxy;

/**
 * The campus feed as the sample user Alice sees and uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class CampusFeedTest {

	/**
	 * The thread list's view id, which the feed tab, a channel page and the my-posts page all use.
	 */
	private static final int LIST = R.id.page_feed_tab_threads_list;

	/**
	 * A new app per test, already signed in as the first sample user; stop releases it.
	 */
	private FeedApp app;

	@Before
	public void start() throws Exception {
		this.app = new FeedApp("alice");
	}

	@After
	public void stop() {
		this.app.stop();
	}

	/** The feed tab, once its first page is shown. */
	private View feed() {
		View root = this.app.tab(R.id.main_view_tab_feed, FeedPage.class).getView();
		// Waits until the first page of posts has at least one row.
		FeedApp.waitFor(() -> FeedApp.adapter(root, LIST).getCount() > 0);
		// Lets the rest of the load finish, so counts read afterwards are final and not partial.
		FeedApp.idle();
		return root;
	}

	/** The feed tab lists the school's posts of the default channels, newest first. */
	@Test
	public void feedTabListsPostsOfDefaultChannels() {
		View root = this.feed();
		ListAdapter a = FeedApp.adapter(root, LIST);
		assertEquals(1, a.getCount()); //thread 2 is in Housing, no default channel
		View row = FeedApp.row(root, LIST, 0);
		// Row 0 is the only post; its text, poster name and channel label come from the seed data.
		assertEquals("Anyone up for a study group in the library?", FeedApp.text(row, R.id.component_wallpost_message_content_text));
		assertEquals("Bob Nguyen", FeedApp.text(row, R.id.component_wallpost_user_name_text));
		assertEquals("General", FeedApp.text(row, R.id.component_wallpost_category_text));
	}

	/** A sign-in reads the channels itself (no return to the foreground): one the school added since is there after the next sign-in, before the feed is opened. */
	@Test
	public void signInReadsTheChannels() throws Exception {
		// The new channel belongs to school 1 and is default and postable, so a sign-in must pick
		// it up.
		this.app.backend.insert("post_categories", new JSONObject().put("school_id", 1).put("name", "Sports").put("description", "Teams and games").put("type", 0)
				.put("is_default", true).put("is_postable", true));
		// Signs in as another sample user directly through the controller, without the activity
		// leaving and re-entering the foreground.
		this.app.controller.getWebserviceAPISubController().actionLogin("bob@northfield.example", "bob-pass");
		// Two seeded channels plus the new one make three.
		FeedApp.waitFor(() -> this.app.controller.getModel().getSchoolInfo().getCampusFeedPostCategories().size() == 3);
	}

	/** Reaching the end of the list loads the next page; the search text narrows the feed. */
	@Test
	public void feedLoadsNextPageAndSearches() throws Exception {
		// Adds 55 posts by user 3 in channel 1, on top of the seeded ones.
		for (int i = 1; i <= 55; i++) {
			this.app.addThread("campus_threads", 3, "Carol Singh", "Note " + i, 1, "");
		}
		View root = this.feed();
		// A page holds 50 rows, and the newest post, Note 55, comes first.
		assertEquals(50, FeedApp.adapter(root, LIST).getCount());
		assertEquals("Note 55", ((CampusWallThread) FeedApp.adapter(root, LIST).getItem(0)).message);
		// Asking for row 49, the last loaded one, reaches the end of the list and loads the next
		// page.
		FeedApp.row(root, LIST, 49);
		// 55 added posts plus seeded thread 1 make 56 rows; thread 1 is the oldest, so it ends the
		// list at index 55.
		FeedApp.waitFor(() -> FeedApp.adapter(root, LIST).getCount() == 56);
		assertEquals(1, ((CampusWallThread) FeedApp.adapter(root, LIST).getItem(55)).id);

		((EditText) root.findViewById(R.id.component_search_bar_search_edittext)).setText("library");
		// The search is applied after a delay, so 2 s are let pass before polling.
		FeedApp.later(2000);
		// Only thread 1's text matches "library".
		FeedApp.waitFor(() -> FeedApp.adapter(root, LIST).getCount() == 1);
		assertEquals(1, ((CampusWallThread) FeedApp.adapter(root, LIST).getItem(0)).id);

		// the search emptied: the whole feed again
		((EditText) root.findViewById(R.id.component_search_bar_search_edittext)).setText("");
		FeedApp.later(2000);
		// Clearing the search returns the first page of 50 rows.
		FeedApp.waitFor(() -> FeedApp.adapter(root, LIST).getCount() == 50);
	}

	/** What others posted since alice last listed a channel, a group or a thread counts as unread, until she lists it. */
	@Test
	public void unreadCountsFollowWhatOthersPostedSinceTheLastRead() throws Exception {
		View root = this.feed();
		// A new post by user 2 in channel 2, which the signed-in user has not listed since.
		this.app.addThread("campus_threads", 2, "Bob Nguyen", "Sublet in March", 2, "");
		// A new group post by user 2, counted on the profile tab's badge.
		this.app.addThread("group_threads", 2, "Bob Nguyen", "Homework 3 is out", 2, "");
		// A copy of comment 1 with only its author changed to user 2 and its thread changed to 2.
		this.app.backend.insert("campus_comments", new JSONObject(this.app.backend.find("campus_comments", 1).toString()).put("user_id", 2).put("campus_thread_id", 2));
		// Going to the background and back makes the app recount unread items for the bottom
		// badges.
		this.app.activity.pause().stop().restart().start().resume();
		TextView feedBadge = this.app.activity.get().findViewById(R.id.main_view_tab_feed).findViewById(R.id.main_view_bottom_tab_counter_textview);
		TextView groupsBadge = this.app.activity.get().findViewById(R.id.main_view_tab_profile).findViewById(R.id.main_view_bottom_tab_counter_textview);
		// Each badge shows one unread item and is visible.
		FeedApp.waitFor(() -> "1".contentEquals(feedBadge.getText()) && feedBadge.getVisibility() == View.VISIBLE && "1".contentEquals(groupsBadge.getText()) && groupsBadge.getVisibility() == View.VISIBLE);

		// alice opens Housing: Bob's post is read there, and her own post shows his comment as new
		ListView drawer = root.findViewById(R.id.page_feed_drawer_listview);
		// The drawer must list its three entries before one is picked; entry 2 is Housing.
		FeedApp.waitFor(() -> drawer.getAdapter().getCount() == 3);
		drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
		View channel = this.app.page(FeedCategorySubPage.class).getView();
		FeedApp.waitFor(() -> FeedApp.adapter(channel, LIST).getCount() == 2);
		// Index 1 is the older thread 2, whose one unread comment is the copy added above.
		assertEquals(1, ((CampusWallThread) FeedApp.adapter(channel, LIST).getItem(1)).num_unread_comments);
		// After the channel has been listed, another round trip through the background clears the
		// feed badge.
		this.app.activity.pause().stop().restart().start().resume();
		FeedApp.waitFor(() -> feedBadge.getVisibility() != View.VISIBLE);
	}

	/** The drawer lists the channels; a channel opens its own feed. */
	@Test
	public void channelFromDrawerShowsItsPosts() {
		View root = this.feed();
		ListView drawer = root.findViewById(R.id.page_feed_drawer_listview);
		FeedApp.waitFor(() -> drawer.getAdapter().getCount() == 3);
		// Entry 2 of the drawer is the Housing channel.
		assertEquals("Housing", ((com.dravizo.studentlifemobileapi.resource.SocialPostCategory) drawer.getAdapter().getItem(2)).name);
		drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
		View channel = this.app.page(FeedCategorySubPage.class).getView();
		FeedApp.waitFor(() -> FeedApp.adapter(channel, LIST).getCount() > 0);
		FeedApp.idle();
		// The channel page lists only Housing's single seeded post.
		assertEquals(1, FeedApp.adapter(channel, LIST).getCount());
		assertEquals("Room available near campus from January.", ((CampusWallThread) FeedApp.adapter(channel, LIST).getItem(0)).message);
	}

	/** A message posted from the feed reaches the backend in the chosen channel and tops the feed. */
	@Test
	public void postMessageToChannel() throws Exception {
		View root = this.feed();
		// The plain new-message button opens the composer without an image.
		root.findViewById(R.id.page_feed_social_group_post_header_new_message_button).performClick();
		View page = this.app.page(CreateCWTSubPage.class).getView();
		((EditText) page.findViewById(R.id.new_message_textfield)).setText("Lost keys near the gym");
		page.findViewById(R.id.header_validate_button).performClick();
		// The stored row is found by its message text once the post reaches the backend.
		FeedApp.waitFor(() -> this.app.stored("campus_threads", "message", "Lost keys near the gym") != null);
		JSONObject t = this.app.stored("campus_threads", "message", "Lost keys near the gym");
		// The stored row must have post_type 1 and be owned by user 1, the signed-in user.
		assertEquals(1, t.getInt("post_type"));
		assertEquals(1, t.getInt("user_id"));
		// The new post becomes row 0 of the feed without a manual refresh.
		FeedApp.waitFor(() -> "Lost keys near the gym".equals(((CampusWallThread) FeedApp.adapter(root, LIST).getItem(0)).message));
	}

	/** A photo picked from the gallery uploads at once; the post carries its URL, which serves the file back. */
	@Test
	public void postPhotoUploadsAndServesItBack() throws Exception {
		View root = this.feed();
		root.findViewById(R.id.page_feed_social_group_post_header_new_message_with_image_button).performClick();
		View page = this.app.page(CreateCWTSubPage.class).getView();
		// Choosing the gallery entry in the source dialog starts a pick activity for a result.
		FeedApp.chooseInDialog("Photo library");
		Activity activity = this.app.activity.get();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		byte[] png = FeedApp.png();
		// The picked URI is backed by the PNG bytes, so the app can read the photo from the
		// content resolver.
		shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png));
		// Delivers the pick result to the activity as the gallery would.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		// The image preview shows once the photo is attached to the draft.
		FeedApp.waitFor(() -> page.findViewById(R.id.new_message_view_image_button).getVisibility() == View.VISIBLE);
		page.findViewById(R.id.header_validate_button).performClick();
		// The post has no text, so its row is found by the has_image flag.
		FeedApp.waitFor(() -> this.app.stored("campus_threads", "has_image", 1) != null);
		String url = this.app.stored("campus_threads", "has_image", 1).getString("image_url");
		// Opened with no proxy so the request goes straight to the stored URL.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			// A 200 status with a non-empty body shows the uploaded file is stored and served
			// back.
			assertTrue(in.readAllBytes().length > 0);
		}
	}

	/** A comment written on a post is stored, counted and shown on the comments page. */
	@Test
	public void commentOnPost() throws Exception {
		View root = this.feed();
		FeedApp.row(root, LIST, 0).findViewById(R.id.component_wallpost_comments_container).performClick();
		View comments = this.app.page(FeedCommentsSubPage.class).getView();
		FeedApp.waitFor(() -> FeedApp.adapter(comments, R.id.campus_feed_thread_comments_list).getCount() > 0);
		FeedApp.idle();
		int before = FeedApp.adapter(comments, R.id.campus_feed_thread_comments_list).getCount();
		comments.findViewById(R.id.campus_feed_thread_comment_button).performClick();
		View write = this.app.page(CreateCWTCommentSubPage.class).getView();
		((EditText) write.findViewById(R.id.new_message_textfield)).setText("Which room?");
		write.findViewById(R.id.header_validate_button).performClick();
		FeedApp.waitFor(() -> this.app.stored("campus_comments", "comment", "Which room?") != null);
		assertEquals(1, this.app.stored("campus_comments", "comment", "Which room?").getInt("campus_thread_id"));
		assertEquals(2, this.app.backend.find("campus_threads", 1).getInt("comment_count"));
		FeedApp.waitFor(() -> FeedApp.adapter(comments, R.id.campus_feed_thread_comments_list).getCount() == before + 1);
	}

	/** Like and unlike reach the backend; "who liked" lists the likers once each. */
	@Test
	public void likeUnlikeAndWhoLiked() throws Exception {
		// Adds user 3 as a liker of thread 1 before the feed loads, next to the signed-in user's
		// seeded like.
		this.app.backend.find("campus_threads", 1).getJSONObject("_likes").put("3", 1);
		View root = this.feed();
		// The first click unlikes, since the signed-in user already likes thread 1.
		FeedApp.row(root, LIST, 0).findViewById(R.id.component_wallpost_like_button_container).performClick();
		FeedApp.waitFor(() -> !this.app.backend.find("campus_threads", 1).optJSONObject("_likes").has("1"));
		// The row is fetched again after the change; with only user 3 left the label reads "1
		// likes".
		View row = FeedApp.row(root, LIST, 0);
		assertEquals("1 likes", FeedApp.text(row, R.id.component_wallpost_like_button_text));
		row.findViewById(R.id.component_wallpost_like_button_container).performClick();
		// The second click likes again, stored as 1 under key "1".
		FeedApp.waitFor(() -> this.app.backend.find("campus_threads", 1).optJSONObject("_likes").optInt("1") == 1);

		// A click on the like count text, not on the button, opens the list of who liked.
		FeedApp.row(root, LIST, 0).findViewById(R.id.component_wallpost_like_button_text).performClick();
		View liked = this.app.page(WhoLikedSubPage.class).getView();
		FeedApp.waitFor(() -> FeedApp.adapter(liked, R.id.subpage_who_liked_listview).getCount() > 0);
		FeedApp.idle();
		ListAdapter a = FeedApp.adapter(liked, R.id.subpage_who_liked_listview);
		// Two likers, each listed once, the signed-in user first and then user 3.
		assertEquals(2, a.getCount());
		assertEquals("Alice Martin", ((SimpleUser) a.getItem(0)).username);
		assertEquals("Carol Singh", ((SimpleUser) a.getItem(1)).username);
	}

	/** The more button deletes one's own post and flags another's (a dislike). */
	@Test
	public void deleteOwnPostAndFlagOthers() throws Exception {
		// addThread returns the new post's id; being newest, it is row 0 of the feed.
		int own = this.app.addThread("campus_threads", 1, "Alice Martin", "Selling a bike", 1, "");
		View root = this.feed();
		assertEquals(own, ((CampusWallThread) FeedApp.adapter(root, LIST).getItem(0)).id);
		FeedApp.row(root, LIST, 0).findViewById(R.id.component_wallpost_more_button).performClick();
		// Own posts offer delete in the menu, and confirmDialog accepts the confirmation.
		FeedApp.chooseInDialog("Delete post");
		FeedApp.confirmDialog();
		// The post is removed from the backend and the feed falls back to the one seeded post.
		FeedApp.waitFor(() -> this.app.backend.find("campus_threads", own) == null);
		FeedApp.waitFor(() -> FeedApp.adapter(root, LIST).getCount() == 1);

		FeedApp.row(root, LIST, 0).findViewById(R.id.component_wallpost_more_button).performClick();
		// On another user's post, the menu offers flag instead of delete.
		FeedApp.chooseInDialog("Flag post");
		FeedApp.confirmDialog();
		// Flagging writes -1 under key "1" in the post's likes and leaves the post itself stored.
		FeedApp.waitFor(() -> this.app.backend.find("campus_threads", 1).optJSONObject("_likes").optInt("1") == -1);
		assertNotNull(this.app.backend.find("campus_threads", 1));
	}

	/** A post's image opens full screen; share hands the image file to a share chooser. */
	@Test
	public void imageFullScreenAndShare() throws Exception {
		// An image-only post by user 2, whose image URL comes from uploading a PNG to the backend.
		this.app.addThread("campus_threads", 2, "Bob Nguyen", "", 1, this.app.upload(FeedApp.png()));
		View root = this.feed();
		FeedApp.row(root, LIST, 0).findViewById(R.id.component_wallpost_message_image_container).performClick();
		FullImageDisplaySubPage full = this.app.page(FullImageDisplaySubPage.class);
		assertEquals(View.VISIBLE, full.getView().findViewById(R.id.header_share_button).getVisibility());
		// Both storage permissions are granted before sharing.
		shadowOf(this.app.activity.get().getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
		full.getView().findViewById(R.id.header_share_button).performClick();
		FeedApp.waitFor(() -> shadowOf(this.app.activity.get()).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(this.app.activity.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent in EXTRA_INTENT, which must send a PNG as a
		// stream.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/png", share.getType());
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** "My feed posts" of the profile shows only the user's own posts. */
	@Test
	public void myPostsShowsOnlyOwnPosts() throws Exception {
		int own = this.app.addThread("campus_threads", 1, "Alice Martin", "Selling a bike", 1, "");
		View profile = this.app.tab(R.id.main_view_tab_profile, ProfilePage.class).getView();
		// The lambda clicks and returns true, so the click runs through waitFor and the wait ends
		// right after it.
		FeedApp.waitFor(() -> { FeedApp.clickText(profile, "My feed posts"); return true; });
		View mine = this.app.page(MyFeedPostsSubPage.class).getView();
		FeedApp.waitFor(() -> FeedApp.adapter(mine, LIST).getCount() > 0);
		FeedApp.idle();
		// Exactly one row, the post added above.
		assertEquals(1, FeedApp.adapter(mine, LIST).getCount());
		assertEquals(own, ((CampusWallThread) FeedApp.adapter(mine, LIST).getItem(0)).id);
		// The my-posts page hides the new-message button.
		assertFalse(mine.findViewById(R.id.page_feed_social_group_post_header_new_message_button).isShown());
	}
}
