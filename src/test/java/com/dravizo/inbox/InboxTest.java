package com.dravizo.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.UserInbox;
import com.dravizo.view.page.inbox.InboxPage;
import com.dravizo.view.page.inbox.SelectMessageRecipientSubPage;
import com.dravizo.view.page.students.ProfilePage;
import com.dravizo.view.page.students.SearchStudentsSubPage;
import com.dravizo.view.page.userprofile.userpage.UserSubPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The inbox, friend requests, chat between two users, other students' pages
 * and the student search, with alice signed in to the app and bob or carol acting straight on the
 * backend.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

	private SignedInApp app;

	@Before
	public void start() throws Exception {
		this.app = SignedInApp.start("alice@northfield.example", "alice-pass");
	}

	@After
	public void stop() {
		this.app.stop();
	}

	/** Requests above the conversations; accepting one makes friends, rejecting one declines it. */
	@Test
	public void inboxListsFriendRequestsAndAnswersThem() throws Exception {
		this.app.http("POST", "/friend_requests", this.app.sessionOf("carol@northfield.example", "carol-pass"), "{\"recipient_user_id\":1}");
		this.app.backend.insert("friend_requests", new JSONObject().put("from_user_id", 4).put("to_user_id", 1).put("message", "").put("status", 0));
		ListView list = this.openInbox();
		// the conversations and the requests are read apart: wait for both
		assertTrue(this.app.waitFor(() -> SignedInApp.find(list, o -> o instanceof UserInbox) > 0 && SignedInApp.find(list, o -> o instanceof User) > 0));
		assertEquals(this.app.activity.get().getString(R.string.friend_requests), list.getAdapter().getItem(0));
		int carol = SignedInApp.find(list, o -> o instanceof User && ((User) o).id == 3);
		int dan = SignedInApp.find(list, o -> o instanceof User && ((User) o).id == 4);
		assertTrue(carol > 0 && dan > 0 && SignedInApp.find(list, o -> o instanceof UserInbox && ((UserInbox) o).other_user_id == 2) > dan);
		// a request row names the sender beside its buttons, with no (empty) unread counter
		View request = SignedInApp.row(list, carol);
		assertTrue(SignedInApp.shows(request, "Carol Singh") && SignedInApp.shows(request, "Accept"));
		assertFalse(request.findViewById(R.id.component_inbox_list_element_display_unread_counter_textview).getVisibility() == View.VISIBLE);

		request.findViewById(R.id.component_inbox_list_element_display_friend_request_accept_button).performClick();
		assertTrue(this.app.waitFor(() -> this.backend("users", 1).optJSONArray("_friends").toString().contains("3")));
		assertTrue(this.app.waitFor(() -> SignedInApp.find(list, o -> o instanceof User && ((User) o).id == 3) < 0 && SignedInApp.find(list, o -> o instanceof User) >= 0));
		SignedInApp.row(list, SignedInApp.find(list, o -> o instanceof User)).findViewById(R.id.component_inbox_list_element_display_friend_request_reject_button).performClick();
		assertTrue(this.app.waitFor(() -> this.request(4, 1).optInt("status") == 2));
		assertTrue(this.app.waitFor(() -> SignedInApp.find(list, o -> o instanceof User) < 0 && SignedInApp.find(list, o -> o instanceof UserInbox) >= 0));
		assertFalse(this.backend("users", 1).optJSONArray("_friends").toString().contains("4"));
	}

	/** The "+" lists the friends; picking one opens the chat with that friend. */
	@Test
	public void newMessageOpensChatWithPickedFriend() {
		this.openInbox();
		ViewGroup fab = (ViewGroup) this.app.page(InboxPage.class).getView().findViewById(R.id.page_inbox_fab_menu_overlay);
		for (int i = 0; i < fab.getChildCount(); i++) {
			if (fab.getChildAt(i).hasOnClickListeners() && fab.getChildAt(i).getVisibility() == View.VISIBLE) {
				fab.getChildAt(i).performClick();
			}
		}
		assertTrue(this.app.waitFor(() -> this.app.page(SelectMessageRecipientSubPage.class) != null && this.app.page(SelectMessageRecipientSubPage.class).getView() != null));
		ListView list = ((PullToRefreshListViewContainer) this.app.page(SelectMessageRecipientSubPage.class).getView().findViewById(R.id.subpage_select_message_recipient_listview)).getListView();
		assertTrue(this.app.waitFor(() -> SignedInApp.find(list, o -> o instanceof User && ((User) o).id == 2) >= 0));
		int bob = SignedInApp.find(list, o -> o instanceof User && ((User) o).id == 2);
		list.performItemClick(SignedInApp.row(list, bob), bob, bob);
		assertTrue(this.app.waitFor(() -> this.app.page(UserSubPage.class) != null));
		assertEquals(2, this.app.page(UserSubPage.class).getOtherUserId());
		assertEquals(UserSubPage.TAB_INDEX_CHAT.intValue(), this.app.page(UserSubPage.class).getPageParams().tabIndex);
	}

	/** Alice and bob exchange messages, read receipts and typing state through the chat channel. */
	@Test
	public void chatExchangesMessagesReceiptsAndTyping() throws Exception {
		String bob = this.app.sessionOf("bob@northfield.example", "bob-pass");
		ListView inbox = this.openInbox();
		assertTrue(this.app.waitFor(() -> SignedInApp.find(inbox, o -> o instanceof UserInbox) >= 0));
		int row = SignedInApp.find(inbox, o -> o instanceof UserInbox);
		inbox.performItemClick(SignedInApp.row(inbox, row), row, row);
		assertTrue(this.app.waitFor(() -> this.app.page(UserSubPage.class) != null && this.app.page(UserSubPage.class).getView() != null));
		View page = this.app.page(UserSubPage.class).getView();
		ListView chat = (ListView) page.findViewById(R.id.page_component_chat_list);
		assertTrue(this.app.waitFor(() -> this.chatHas(chat, "See you at the library?")));
		// alice has read bob's message: the backend marks it, bob is told
		assertTrue(this.app.waitFor(() -> this.backend("chat_messages", 1).optInt("is_read") == 1));
		assertTrue(this.app.waitFor(() -> this.eventsTo(bob).contains("\"type\":\"read\"")));

		// bob types, then writes
		this.app.http("POST", "/chat_events", bob, "{\"type\":\"composing\",\"to_user_id\":1}");
		assertTrue(this.app.waitFor(() -> SignedInApp.find(chat, o -> o instanceof UserChatMessage && ((UserChatMessage) o).id == -1) >= 0));
		this.app.http("POST", "/chat_events", bob, "{\"type\":\"message\",\"to_user_id\":1,\"message_id\":\"b1\",\"body\":\"Yes, at three\"}");
		this.app.http("POST", "/chat_events", bob, "{\"type\":\"paused\",\"to_user_id\":1}");
		assertTrue(this.app.waitFor(() -> this.chatHas(chat, "Yes, at three") && SignedInApp.find(chat, o -> o instanceof UserChatMessage && ((UserChatMessage) o).id == -1) < 0));

		// alice types, then sends
		EditText input = (EditText) page.findViewById(R.id.page_component_chat_input_textview);
		input.setText("On my way");
		assertTrue(this.app.waitFor(() -> this.eventsTo(bob).contains("\"type\":\"composing\"")));
		page.findViewById(R.id.page_component_chat_send_text_button).performClick();
		assertTrue(this.app.waitFor(() -> this.eventsTo(bob).contains("\"body\":\"On my way\"")));
		assertTrue(this.app.waitFor(() -> this.chatHas(chat, "On my way")));

		// bob reads it: alice sees "Read" under her message
		this.app.http("POST", "/chat_events", bob, "{\"type\":\"read\",\"to_user_id\":1,\"message_id\":\"\"}");
		String read = this.app.activity.get().getString(R.string.chat_message_status_read);
		assertTrue(this.app.waitFor(() -> SignedInApp.shows(SignedInApp.row(chat, SignedInApp.find(chat, o -> o instanceof UserChatMessage && "On my way".equals(((UserChatMessage) o).message))), read)));
	}

	/** Once the signed-in app is started again, its chat receives: it acknowledges bob's message. */
	@Test
	public void chatReceivesAfterRestart() throws Exception {
		String bob = this.app.sessionOf("bob@northfield.example", "bob-pass");
		this.app = this.app.restart();
		// a message sent before the channel's first poll is not for it: bob writes until one is acknowledged
		for (int i = 0; i < 10 && !this.eventsTo(bob).contains("\"type\":\"delivered\""); i++) {
			this.app.http("POST", "/chat_events", bob, "{\"type\":\"message\",\"to_user_id\":1,\"message_id\":\"r" + i + "\",\"body\":\"Back?\"}");
			this.app.waitFor(() -> this.eventsTo(bob).contains("\"type\":\"delivered\""), 2000);
		}
		assertTrue(this.eventsTo(bob).contains("\"type\":\"delivered\""));
	}

	/** Once alice has read the chat, messages that came while it was open too, the inbox counts none of them unread. */
	@Test
	public void readChatLeavesNothingUnreadInInbox() throws Exception {
		String bob = this.app.sessionOf("bob@northfield.example", "bob-pass");
		UserSubPage page = this.app.open(new UserSubPage(this.app.controller.getMainView(), 2, UserSubPage.TAB_INDEX_CHAT));
		ListView chat = (ListView) page.getView().findViewById(R.id.page_component_chat_list);
		assertTrue(this.app.waitFor(() -> this.chatHas(chat, "See you at the library?")));
		for (String m : new String[] {"Room 204", "Bring the notes"}) {
			this.app.http("POST", "/chat_events", bob, "{\"type\":\"message\",\"to_user_id\":1,\"message_id\":\"" + m + "\",\"body\":\"" + m + "\"}");
		}
		// the app has told the backend that it read them all (whichever form the backend keeps that in)
		assertTrue(this.app.waitFor(() -> this.chatHas(chat, "Bring the notes")
				&& this.app.backend.table("chat_messages").stream().allMatch(m -> m.optBoolean("is_read") || m.optInt("is_read") == 1)));
		page.closeSubPage();
		ListView inbox = this.openInbox();
		assertTrue(this.app.waitFor(() -> SignedInApp.find(inbox, o -> o instanceof UserInbox) >= 0));
		assertEquals(0, ((UserInbox) inbox.getAdapter().getItem(SignedInApp.find(inbox, o -> o instanceof UserInbox))).num_unread);
	}

	/** A message to a user who blocks the sender is not delivered; the sender gets the "blocked" notice. */
	@Test
	public void messageToUserWhoBlocksShowsBlockedNotice() throws Exception {
		this.app.http("PUT", "/users/1", this.app.sessionOf("carol@northfield.example", "carol-pass"), "{\"block\":1}");
		UserSubPage page = this.app.open(new UserSubPage(this.app.controller.getMainView(), 3, UserSubPage.TAB_INDEX_CHAT));
		EditText input = (EditText) page.getView().findViewById(R.id.page_component_chat_input_textview);
		assertTrue(this.app.waitFor(() -> SignedInApp.shows(page.getView(), "Carol Singh")));
		input.setText("Hello Carol");
		page.getView().findViewById(R.id.page_component_chat_send_text_button).performClick();
		String blocked = this.app.activity.get().getString(R.string.chat_message_blocked_toast_message);
		assertTrue(this.app.waitFor(() -> blocked.equals(ShadowToast.getTextOfLatestToast())));
		for (JSONObject m : this.app.backend.table("chat_messages")) {
			assertFalse(m.optInt("to_user_id") == 3);
		}
	}

	/** A long press on a conversation deletes it on the backend and from the list. */
	@Test
	public void longPressDeletesConversation() {
		ListView list = this.openInbox();
		assertTrue(this.app.waitFor(() -> SignedInApp.find(list, o -> o instanceof UserInbox) >= 0));
		int row = SignedInApp.find(list, o -> o instanceof UserInbox);
		list.getOnItemLongClickListener().onItemLongClick(list, SignedInApp.row(list, row), row, row);
		this.app.chooseInDialog(this.app.activity.get().getString(R.string.delete_conversation));
		this.app.confirmDialog();
		assertTrue(this.app.waitFor(() -> this.app.backend.table("chat_messages").isEmpty()));
		assertTrue(this.app.waitFor(() -> SignedInApp.find(list, o -> o instanceof UserInbox) < 0));
	}

	/** Another student's page shows the profile, the friends and the timetable; one's own id offers the Profile tab. */
	@Test
	public void otherStudentPageShowsProfileFriendsAndTimetable() throws Exception {
		this.backend("school_courses", 2).getJSONArray("_enrolled").put(2);
		UserSubPage.openUserSubPage(this.app.controller.getMainView(), 2);
		assertTrue(this.app.waitFor(() -> this.app.page(UserSubPage.class) != null && this.app.page(UserSubPage.class).getView() != null));
		View page = this.app.page(UserSubPage.class).getView();
		assertTrue(this.app.waitFor(() -> SignedInApp.shows(page, "Bob Nguyen")));
		ListView friends = (ListView) page.findViewById(R.id.subpage_user_profile_listview);
		assertTrue(this.app.waitFor(() -> SignedInApp.find(friends, o -> o instanceof User && ((User) o).id == 1) >= 0));
		OLLViewPagerWrapper tabs = (OLLViewPagerWrapper) page.findViewById(R.id.page_feed_pager);
		tabs.setCurrentPageByIndex(UserSubPage.TAB_INDEX_TIMETABLE);
		View timetable = tabs.getInflatedPageView(UserSubPage.TAB_INDEX_TIMETABLE);
		TextView semester = (TextView) timetable.findViewById(R.id.subpage_user_timetable_calendar_selection_button);
		assertTrue(this.app.waitFor(() -> timetable.findViewById(R.id.subpage_user_timetable_container).getVisibility() == View.VISIBLE && "Fall term".contentEquals(semester.getText())));

		UserSubPage.openUserSubPage(this.app.controller.getMainView(), 1);
		this.app.confirmDialog();
		assertTrue(this.app.waitFor(() -> this.app.page(ProfilePage.class) != null));
	}

	/** The friend button sends a request; the page menu unfriends, blocks and unblocks. */
	@Test
	public void friendButtonAndMenuChangeTheRelation() throws Exception {
		UserSubPage carol = this.app.open(new UserSubPage(this.app.controller.getMainView(), 3));
		View button = carol.getView().findViewById(R.id.component_profile_header_add_friend_button);
		String send = this.app.activity.get().getString(R.string.send_friend_request);
		// the layout's default text already reads so: wait until the page has loaded carol and armed the button
		assertTrue(this.app.waitFor(() -> SignedInApp.shows(carol.getView(), send) && button.hasOnClickListeners()));
		button.performClick();
		assertTrue(this.app.waitFor(() -> this.request(1, 3) != null));
		String sent = this.app.activity.get().getString(R.string.request_sent);
		assertTrue(this.app.waitFor(() -> SignedInApp.shows(carol.getView(), sent)));
		carol.closeSubPage();

		UserSubPage bob = this.app.open(new UserSubPage(this.app.controller.getMainView(), 2));
		assertTrue(this.app.waitFor(() -> SignedInApp.shows(bob.getView(), "Bob Nguyen")));
		this.menu(bob, R.string.unfriend);
		assertTrue(this.app.waitFor(() -> !this.backend("users", 1).optJSONArray("_friends").toString().contains("2")));
		assertTrue(this.app.waitFor(() -> SignedInApp.shows(bob.getView(), send)));
		this.menu(bob, R.string.block);
		assertTrue(this.app.waitFor(() -> this.backend("users", 1).optJSONArray("_blocked").toString().contains("2")));

		UserSubPage again = this.app.open(new UserSubPage(this.app.controller.getMainView(), 2));
		assertTrue(this.app.waitFor(() -> SignedInApp.shows(again.getView(), "Bob Nguyen")));
		this.menu(again, R.string.unblock);
		assertTrue(this.app.waitFor(() -> !this.backend("users", 1).optJSONArray("_blocked").toString().contains("2")));
	}

	/** The Profile tab's search finds students by name and opens one. */
	@Test
	public void searchStudentsByName() {
		this.app.activity.get().findViewById(R.id.main_view_tab_profile).performClick();
		assertTrue(this.app.waitFor(() -> this.app.page(ProfilePage.class) != null && this.app.page(ProfilePage.class).getView() != null));
		this.app.activity.get().findViewById(R.id.component_profile_header_friends_search_button).performClick();
		assertTrue(this.app.waitFor(() -> this.app.page(SearchStudentsSubPage.class) != null && this.app.page(SearchStudentsSubPage.class).getView() != null));
		View page = this.app.page(SearchStudentsSubPage.class).getView();
		((EditText) page.findViewById(R.id.component_search_bar_search_edittext)).setText("sing");
		ListView results = (ListView) page.findViewById(R.id.subpage_search_listview);
		assertTrue(this.app.waitFor(() -> SignedInApp.find(results, o -> o instanceof User && ((User) o).id == 3) >= 0));
		assertEquals(-1, SignedInApp.find(results, o -> o instanceof User && ((User) o).id != 3));
		int carol = SignedInApp.find(results, o -> o instanceof User);
		results.performItemClick(SignedInApp.row(results, carol), carol, carol);
		assertTrue(this.app.waitFor(() -> this.app.page(UserSubPage.class) != null));
		assertEquals(3, this.app.page(UserSubPage.class).getOtherUserId());
	}

	/** Opens the Inbox tab as its button does; returns its list. */
	private ListView openInbox() {
		this.app.activity.get().findViewById(R.id.main_view_tab_inbox).performClick();
		assertTrue(this.app.waitFor(() -> this.app.page(InboxPage.class) != null && this.app.page(InboxPage.class).getView() != null));
		return ((PullToRefreshListViewContainer) this.app.page(InboxPage.class).getView().findViewById(R.id.page_students_inbox_list)).getListView();
	}

	/** Presses the page's context button, the menu choice, and confirms. */
	private void menu(UserSubPage page, int choice) {
		View context = page.getView().findViewById(R.id.header_context_button);
		assertNotNull(context);
		context.performClick();
		this.app.chooseInDialog(this.app.activity.get().getString(choice));
		this.app.confirmDialog();
	}

	private boolean chatHas(ListView chat, String text) {
		return SignedInApp.find(chat, o -> o instanceof UserChatMessage && text.equals(((UserChatMessage) o).message)) >= 0;
	}

	private JSONObject backend(String table, int id) {
		return this.app.backend.find(table, id);
	}

	/** The friend request from one user to another, or null. */
	private JSONObject request(int from, int to) {
		for (JSONObject r : this.app.backend.table("friend_requests")) {
			if (r.optInt("from_user_id") == from && r.optInt("to_user_id") == to) {
				return r;
			}
		}
		return null;
	}

	/** The chat events sent to a user so far (JSON text), as that user's device polls them. */
	private String eventsTo(String session) {
		try {
			JSONArray events = new JSONObject(this.app.http("GET", "/chat_events?since=0", session, null)).getJSONArray("events");
			return events.toString();
		}
		catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
