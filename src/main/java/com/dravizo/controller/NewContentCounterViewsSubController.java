package com.dravizo.controller;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.OLLModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;

import java.util.List;

/**
 * Keeps the unread content counters of the model (the badges of the tabs and of the campus guide
 * banner) up to date: unread chat messages, incoming friend requests, the user's social groups,
 * unread campus feed channels and the main union's announcements (with the emergency one); with them
 * the attended events and service providers waiting for a rating. They are
 * fetched on connection, when the app comes to the foreground and when a push tells of new content.
 */
public class NewContentCounterViewsSubController extends AbstractSubController {

	/** Key, in the unread content state preferences, of the id of the last announcement read */
	private static final String PREF_KEY_LAST_READ_ANNOUNCEMENT_ID = "lastMostRecentStoreAnnouncementRead";
	
	private final OLLSessionManagerAdapter sessionManagerListener;
	private final OLLActivityListener activityListener;
	private final OLLModelAdapter modelListener;
	
	NewContentCounterViewsSubController(OLLController _controller, OLLModel _model) {
		super(_controller, _model);
		
		this.sessionManagerListener = new OLLSessionManagerAdapter() {
			@Override
			public void connectionStateChanged() {
				startUpdateAllCounters();
			}
		};
		this.controller.getSessionManager().addSessionManagerListener(this.sessionManagerListener);
		
		this.activityListener = new OLLActivityAdapter() {
			@Override
			public void activityForegroundStatusChanged(boolean _isForeground) {
				if (_isForeground) {
					startUpdateAllCounters();
				}
			}
		};
		this.controller.getMainActivity().addOLLActivityListener(this.activityListener);
		
		this.modelListener = new OLLModelAdapter() {
			@Override
			public void campusFeedPostCategoriesChanged() {
				updateCounterFeed();
			}
			
			@Override
			public void schoolMainUnionChanged() {
				startUpdateCounterAnnouncements();
			}
			
			@Override
			public boolean onPushNotificationIntercepted(PushNotification _notification) {
				// a push tells of new content: refresh the counter it concerns
				if (_notification.type == -1) {
					startUpdateCounterInbox();
				} else if (_notification.type == 201 || _notification.type == 211) {
					startUpdateCounterFriends();
				} else if (_notification.type >= 5 && _notification.type <= 8) {
					startUpdateSocialGroups();
				} else if (_notification.type == 301) {
					startUpdateCounterAnnouncements();
				}
				// never claims the notification
				return false;
			}
		};
		this.model.addOLLModelListener(this.modelListener);
		
		this.startUpdateAllCounters();
		this.updateCounterFeed();
	}
	
	
	/**
	 * Refreshes every counter; those of the user only while connected
	 */
	private void startUpdateAllCounters() {
		this.startUpdateCounterAnnouncements();
		// 2: connected
		if (this.controller.getSessionManager().getConnectionState() == 2) {
			this.startUpdateCounterInbox();
			this.startUpdateCounterFriends();
			this.startUpdateSocialGroups();
			this.startUpdateUnratedLists();
		}
	}
	
	
	/**
	 * Fetches the attended events and the service providers waiting for a rating (also those verified elsewhere)
	 */
	private void startUpdateUnratedLists() {
		this.controller.getWebserviceAPISubController().getAllUserEventVerifiedAttendedNotRated(new Callback<List<Event>>() {
			@Override
			public void result(List<Event> _events) {
				if (_events != null) {
					NewContentCounterViewsSubController.this.model.getUnreadContentCounter().setUnratedAttendedEventList(_events);
				}
			}
		});
		this.controller.getWebserviceAPISubController().getAllServiceProviderFeedbackNotRated(new Callback<List<CampusServiceProvider>>() {
			@Override
			public void result(List<CampusServiceProvider> _serviceProviders) {
				if (_serviceProviders != null) {
					NewContentCounterViewsSubController.this.model.getUnreadContentCounter().setUnratedServiceProviderList(_serviceProviders);
				}
			}
		});
	}
	
	
	/**
	 * Fetches the number of unread chat messages
	 */
	public void startUpdateCounterInbox() {
		this.controller.getWebserviceAPISubController().getCurrentUserInboxUnreadCount(new CallbackNN<Integer>() {
			@Override
			public void result(Integer _count) {
				NewContentCounterViewsSubController.this.model.getUnreadContentCounter().setCurrentCounterInbox(_count);
			}
		});
	}
	
	
	/**
	 * Fetches the number of incoming friend requests
	 */
	public void startUpdateCounterFriends() {
		this.controller.getWebserviceAPISubController().getFriendRequestIncoming(1, 100, new GetRequestCallBack<ResourcesListResource<FriendRequest>>() {
			@Override
			protected void requestResult(ResourcesListResource<FriendRequest> _result) {
				if (_result != null) {
					NewContentCounterViewsSubController.this.model.getUnreadContentCounter().setCurrentCounterFriendRequests(_result.resourcesList.size());
				}
			}
		});
	}
	
	
	/**
	 * Fetches the social groups of the user (with their unread threads)
	 */
	public void startUpdateSocialGroups() {
		this.startUpdateSocialGroups(null);
	}
	
	
	/**
	 * Fetches the social groups of the user (with their unread threads)
	 * 
	 * @param _callback called once the groups are fetched or could not be, may be null
	 */
	public void startUpdateSocialGroups(final Callback<Void> _callback) {
		this.controller.getWebserviceAPISubController().getUserSocialGroups(new Callback<List<SocialGroup>>() {
			@Override
			public void result(List<SocialGroup> _groups) {
				if (_groups != null) {
					NewContentCounterViewsSubController.this.model.getUnreadContentCounter().setUserSocialGroupsList(_groups);
				}
				if (_callback != null) {
					_callback.result(null);
				}
			}
		});
	}
	
	
	/**
	 * Counts the campus feed channels that have unread posts
	 */
	private void updateCounterFeed() {
		int unreadChannels = 0;
		List<SocialPostCategory> categories = this.model.getSchoolInfo().getCampusFeedPostCategories();
		if (categories != null) {
			for (SocialPostCategory category : categories) {
				if (category.user_num_unread > 0) {
					unreadChannels++;
				}
			}
		}
		this.model.getUnreadContentCounter().setCurrentCounterFeed(unreadChannels);
	}
	
	
	/**
	 * Fetches the announcements of the school's main union: those newer than the last one read are
	 * counted, and the most recent one, while unread, is the emergency announcement.
	 */
	private void startUpdateCounterAnnouncements() {
		Store mainUnion = this.model.getSchoolInfo().getSchoolMainUnion();
		if (mainUnion == null) {
			return;
		}
		
		this.controller.getWebserviceAPISubController().getStoreAnnouncements(mainUnion.id, 0, new GetRequestCallBack<ResourcesListResource<StoreAnnouncement>>() {
			@Override
			protected void requestResult(ResourcesListResource<StoreAnnouncement> _result) {
				if (_result == null) {
					return;
				}
				
				int lastReadId = getLastReadAnnouncementId();
				int unreadCount = 0;
				StoreAnnouncement mostRecentUnread = null;
				for (StoreAnnouncement announcement : _result.resourcesList) {
					if (announcement.id > lastReadId) {
						unreadCount++;
						if (mostRecentUnread == null || announcement.id > mostRecentUnread.id) {
							mostRecentUnread = announcement;
						}
					}
				}
				NewContentCounterViewsSubController.this.model.getUnreadContentCounter().setCurrentCounterAnnouncements(unreadCount);
				NewContentCounterViewsSubController.this.model.getUnreadContentCounter().setCurrentEmergencyAnnouncement(mostRecentUnread);
			}
		});
	}
	
	
	private int getLastReadAnnouncementId() {
		return AndroidUtils.getSharedPreferenceInteger(this.controller.getMainActivity(), MainActivity.PREF_FILE_NAME_UNREAD_CONTENT_STATE, PREF_KEY_LAST_READ_ANNOUNCEMENT_ID, 0);
	}
	
	
	/**
	 * Marks the announcement and all older ones as read, then counts the unread ones again
	 * 
	 * @param _announcementId the id of the announcement read
	 */
	public void setLastMostRecentStoreAnnouncementRead(int _announcementId) {
		if (_announcementId > this.getLastReadAnnouncementId()) {
			AndroidUtils.writeIntegerSharedPreference(this.controller.getMainActivity(), MainActivity.PREF_FILE_NAME_UNREAD_CONTENT_STATE, PREF_KEY_LAST_READ_ANNOUNCEMENT_ID, _announcementId);
		}
		this.startUpdateCounterAnnouncements();
	}
	
	
	@Override
	void kill(boolean _clearSessionData) {
		this.controller.getSessionManager().removeSessionManagerListener(this.sessionManagerListener);
		this.controller.getMainActivity().removeOLLActivityListener(this.activityListener);
		this.model.removeOLLModelListener(this.modelListener);
	}
}
