package com.dravizo.model;

import android.support.annotation.Nullable;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.OLLService;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The unread content counters (announcements, campus feed channels, friend requests, inbox, social groups with
 * unread threads), the user's social groups, the current emergency announcement, and the attended events and
 * service providers waiting for a rating. The counters and the lists waiting for a rating are kept in the
 * "UnreadContentState" preferences.
 */
public class UnreadContentCounterSubModel extends AbstractSubModel {

	private static final String KEY_COUNTER_ANNOUNCEMENTS = "counter_announcements";
	private static final String KEY_COUNTER_FEED = "counter_feed";
	private static final String KEY_COUNTER_FRIEND_REQUESTS = "counter_friend_requests";
	private static final String KEY_COUNTER_INBOX = "counter_inbox";
	private static final String KEY_UNRATED_ATTENDED_EVENTS = "unrated_attended_events";
	private static final String KEY_UNRATED_SERVICE_PROVIDERS = "unrated_service_providers";

	private final List<SocialGroup> userSocialGroupsList = new ArrayList<>();

	@Nullable
	private StoreAnnouncement currentEmergencyAnnouncement = null;

	/**
	 * Null until they are read from the preferences or first added to
	 */
	@Nullable
	private List<Event> unratedAttendedEventList = null;
	@Nullable
	private List<CampusServiceProvider> unratedServiceProviderList = null;

	UnreadContentCounterSubModel(OLLService ollService, OLLModel model) {
		super(ollService, model);
		String eventsJson = AndroidUtils.getSharedPreferenceString(ollService, MainActivity.PREF_FILE_NAME_UNREAD_CONTENT_STATE, KEY_UNRATED_ATTENDED_EVENTS, null);
		String providersJson = AndroidUtils.getSharedPreferenceString(ollService, MainActivity.PREF_FILE_NAME_UNREAD_CONTENT_STATE, KEY_UNRATED_SERVICE_PROVIDERS, null);
		try {
			if (eventsJson != null) {
				JSONArray array = new JSONArray(eventsJson);
				this.unratedAttendedEventList = new ArrayList<>();
				for (int i = 0; i < array.length(); i++) {
					this.unratedAttendedEventList.add(new Event(array.getJSONObject(i)));
				}
			}
			if (providersJson != null) {
				JSONArray array = new JSONArray(providersJson);
				this.unratedServiceProviderList = new ArrayList<>();
				for (int i = 0; i < array.length(); i++) {
					this.unratedServiceProviderList.add(new CampusServiceProvider(array.getJSONObject(i)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int getCounter(String key) {
		return AndroidUtils.getSharedPreferenceInteger(this.ollService, MainActivity.PREF_FILE_NAME_UNREAD_CONTENT_STATE, key, 0);
	}

	private void setCounter(String key, int value) {
		AndroidUtils.writeIntegerSharedPreference(this.ollService, MainActivity.PREF_FILE_NAME_UNREAD_CONTENT_STATE, key, value);
	}

	private void saveList(String key, @Nullable List<? extends AbstractResource> list) {
		AndroidUtils.writeStringSharedPreference(this.ollService, MainActivity.PREF_FILE_NAME_UNREAD_CONTENT_STATE, key, list == null ? null : AbstractResource.resourceListToJSONArray(list).toString());
	}

	/* Counters */

	/**
	 * @return the number of unread announcements
	 */
	public int getCurrentCounterAnnouncements() {
		return this.getCounter(KEY_COUNTER_ANNOUNCEMENTS);
	}

	/**
	 * @param count the number of unread announcements
	 */
	public void setCurrentCounterAnnouncements(int count) {
		this.setCounter(KEY_COUNTER_ANNOUNCEMENTS, count);
		this.model.fireer.counterAnnouncementsChanged();
	}

	/**
	 * @return the number of campus feed channels with unread posts
	 */
	public int getCurrentCounterFeed() {
		return this.getCounter(KEY_COUNTER_FEED);
	}

	/**
	 * @param count the number of campus feed channels with unread posts
	 */
	public void setCurrentCounterFeed(int count) {
		this.setCounter(KEY_COUNTER_FEED, count);
		this.model.fireer.counterFeedChanged();
	}

	/**
	 * @return the number of incoming friend requests
	 */
	public int getCurrentCounterFriendRequests() {
		return this.getCounter(KEY_COUNTER_FRIEND_REQUESTS);
	}

	/**
	 * @param count the number of incoming friend requests
	 */
	public void setCurrentCounterFriendRequests(int count) {
		this.setCounter(KEY_COUNTER_FRIEND_REQUESTS, count);
		this.model.fireer.counterFriendRequestsChanged();
	}

	/**
	 * @return the number of unread chat messages
	 */
	public int getCurrentCounterInbox() {
		return this.getCounter(KEY_COUNTER_INBOX);
	}

	/**
	 * @param count the number of unread chat messages
	 */
	public void setCurrentCounterInbox(int count) {
		this.setCounter(KEY_COUNTER_INBOX, count);
		this.model.fireer.counterInboxChanged();
	}

	/**
	 * @return the number of the user's social groups with unread threads
	 */
	public int getCurrentCounterSGFeed() {
		int count = 0;
		for (SocialGroup group : this.getUserSocialGroupsList()) {
			if (group.num_unread_threads > 0) {
				count++;
			}
		}
		return count;
	}

	/* Emergency announcement */

	/**
	 * @return the unread emergency announcement, null when there is none
	 */
	@Nullable
	public StoreAnnouncement getCurrentEmergencyAnnouncement() {
		return this.currentEmergencyAnnouncement;
	}

	/**
	 * @param announcement the unread emergency announcement, null when there is none; the listeners
	 *            hear of it when it is another one than before
	 */
	public void setCurrentEmergencyAnnouncement(@Nullable StoreAnnouncement announcement) {
		StoreAnnouncement previous = this.currentEmergencyAnnouncement;
		this.currentEmergencyAnnouncement = announcement;
		if (announcement != null && (previous == null || previous.id != announcement.id)) {
			this.model.fireer.emergencyAnnouncementAppeared();
		}
	}

	/* Social groups */

	/**
	 * @return a copy of the list of the user's social groups
	 */
	public List<SocialGroup> getUserSocialGroupsList() {
		synchronized (this.userSocialGroupsList) {
			return new ArrayList<>(this.userSocialGroupsList);
		}
	}

	/**
	 * @param groups the user's social groups
	 */
	public void setUserSocialGroupsList(List<SocialGroup> groups) {
		synchronized (this.userSocialGroupsList) {
			this.userSocialGroupsList.clear();
			this.userSocialGroupsList.addAll(groups);
		}
		this.model.fireer.socialGroupsListChanged();
	}

	/**
	 * @return the user's social group with the given id, null if the user is not a member
	 */
	@Nullable
	public SocialGroup getSocialGroupById(int groupId) {
		for (SocialGroup group : this.getUserSocialGroupsList()) {
			if (group.id == groupId) {
				return group;
			}
		}
		return null;
	}

	/**
	 * @return the user's social group of the given store, null if the user is not a member
	 */
	@Nullable
	public SocialGroup getSocialGroupByStoreId(int storeId) {
		for (SocialGroup group : this.getUserSocialGroupsList()) {
			// 1: course group, whose related object is a course; the other groups relate to a store
			if (group.group_type != 1 && group.related_obj_id == storeId) {
				return group;
			}
		}
		return null;
	}

	/**
	 * @return true if the user is a member of the social group
	 */
	public boolean hasSocialGroupWithId(int groupId) {
		return this.getSocialGroupById(groupId) != null;
	}

	/* Attended events waiting for a rating */

	/**
	 * @return true once the list of attended events waiting for a rating is known
	 */
	public synchronized boolean isUnratedAttendedEventListInitialized() {
		return this.unratedAttendedEventList != null;
	}

	/**
	 * @return a copy of the attended events waiting for a rating
	 */
	public synchronized List<Event> getUnratedAttendedEventList() {
		return this.unratedAttendedEventList == null ? new ArrayList<Event>() : new ArrayList<>(this.unratedAttendedEventList);
	}

	/**
	 * Adds (or replaces, by id) an attended event waiting for a rating
	 */
	public synchronized void addUnratedAttendedEventToList(Event event) {
		this.removeUnratedAttendedEventFromList(event.id);
		this.unratedAttendedEventList.add(event);
		this.saveList(KEY_UNRATED_ATTENDED_EVENTS, this.unratedAttendedEventList);
	}

	/**
	 * @param events the attended events waiting for a rating, as the web service lists them
	 */
	public synchronized void setUnratedAttendedEventList(List<Event> events) {
		this.unratedAttendedEventList = new ArrayList<>(events);
		this.saveList(KEY_UNRATED_ATTENDED_EVENTS, this.unratedAttendedEventList);
	}

	/**
	 * Removes the event from the attended events waiting for a rating
	 */
	public synchronized void removeUnratedAttendedEventFromList(int eventId) {
		List<Event> list = this.getUnratedAttendedEventList();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).id == eventId) {
				list.remove(i);
			}
		}
		this.unratedAttendedEventList = list;
		this.saveList(KEY_UNRATED_ATTENDED_EVENTS, list);
	}

	/* Service providers waiting for a rating */

	/**
	 * @return true once the list of service providers waiting for a rating is known
	 */
	public synchronized boolean isUnratedServiceProviderInitialized() {
		return this.unratedServiceProviderList != null;
	}

	/**
	 * @return a copy of the service providers waiting for a rating
	 */
	public synchronized List<CampusServiceProvider> getUnratedServiceProviderList() {
		return this.unratedServiceProviderList == null ? new ArrayList<CampusServiceProvider>() : new ArrayList<>(this.unratedServiceProviderList);
	}

	/**
	 * Adds (or replaces, by id) a service provider waiting for a rating
	 */
	public synchronized void addUnratedServiceProviderToList(CampusServiceProvider serviceProvider) {
		this.removeUnratedServiceProviderFromList(serviceProvider.id);
		this.unratedServiceProviderList.add(serviceProvider);
		this.saveList(KEY_UNRATED_SERVICE_PROVIDERS, this.unratedServiceProviderList);
	}

	/**
	 * @param serviceProviders the service providers waiting for a rating, as the web service lists them
	 */
	public synchronized void setUnratedServiceProviderList(List<CampusServiceProvider> serviceProviders) {
		this.unratedServiceProviderList = new ArrayList<>(serviceProviders);
		this.saveList(KEY_UNRATED_SERVICE_PROVIDERS, this.unratedServiceProviderList);
	}

	/**
	 * Removes the service provider from the service providers waiting for a rating
	 */
	public synchronized void removeUnratedServiceProviderFromList(int serviceProviderId) {
		List<CampusServiceProvider> list = this.getUnratedServiceProviderList();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).id == serviceProviderId) {
				list.remove(i);
			}
		}
		this.unratedServiceProviderList = list;
		this.saveList(KEY_UNRATED_SERVICE_PROVIDERS, list);
	}

	/**
	 * Clears every counter and list
	 */
	void onUserLogout() {
		synchronized (this) {
			this.unratedAttendedEventList = null;
			this.unratedServiceProviderList = null;
			this.saveList(KEY_UNRATED_ATTENDED_EVENTS, null);
			this.saveList(KEY_UNRATED_SERVICE_PROVIDERS, null);
		}
		this.currentEmergencyAnnouncement = null;
		this.setUserSocialGroupsList(new ArrayList<SocialGroup>());
		this.setCurrentCounterAnnouncements(0);
		this.setCurrentCounterFeed(0);
		this.setCurrentCounterFriendRequests(0);
		this.setCurrentCounterInbox(0);
	}
}
