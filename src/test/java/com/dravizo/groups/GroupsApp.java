package com.dravizo.groups;

import com.dravizo.feed.FeedApp;
import com.dravizo.view.page.AbstractPage;

import org.json.JSONObject;

/**
 * The app as the group tests drive it: the feed tests' app (logged in as a sample user, without the wait
 * for the feed's channels), with the steps only the group tests need (group members, open pages).
 */
final class GroupsApp extends FeedApp {

	/** Starts the app and logs in with the sample user's email and password. */
	GroupsApp(String user) throws Exception {
		super(user, false);
	}

	/** The member record of a user in a group of the backend, or null when not a member. */
	JSONObject member(int groupId, int userId) {
		return this.backend.find("groups", groupId).optJSONObject("_members").optJSONObject(String.valueOf(userId));
	}

	/** Whether a page of that type is open. */
	boolean isOpen(Class<? extends AbstractPage> type) {
		for (AbstractPage p : this.controller.getMainView().getPagesContainer().getPagesList()) {
			if (type.isInstance(p) && !p.isKilled()) {
				return true;
			}
		}
		return false;
	}
}
