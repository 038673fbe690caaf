/*
 * Declares the model events the rest of the app can observe: account and configuration changes,
 * campus wall and social group thread and comment activity, counter updates, school setting
 * changes, page closing and push notifications. Extending EventListener lets the generic
 * EventFireer base hold these listeners, and the dispatcher in this package builds on that base.
 * Every method except one returns nothing; interception returns a boolean.
 */
package com.dravizo.model.listener;

import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.view.page.AbstractPage;

import java.util.EventListener;

public interface OLLModelListener extends EventListener {

    void academicAccountCourseSyncSucceeded();
    void academicAccountChanged();
    void appConfigurationChanged();
    void campusFeedPostCategoriesChanged();
    void campusGameChanged();
    void campusWallCommentsFetched(int threadId);
    void campusWallThreadCommentDeleted(int threadId, int commentId);
    void campusWallThreadCommentPosted(CampusWallComment comment);
    void campusWallThreadDeleted(int threadId);
    void campusWallThreadPosted(CampusWallThread thread);
    void counterAnnouncementsChanged();
    void counterFeedChanged();
    void counterFriendRequestsChanged();
    void counterInboxChanged();
    void emergencyAnnouncementAppeared();

    /**
     * Returning true tells the dispatcher the notification has been taken, and listeners later in
     * its list are not asked.
     */
    boolean onPushNotificationIntercepted(PushNotification pushNotification);
    void onPushNotificationReceived(PushNotification pushNotification);

    void pageClosed(AbstractPage page);
    void permanentCachedImagesUpdated();

    void schoolChanged();
    void schoolFeatureEnabledChanged();
    void schoolMainUnionChanged();
    void schoolSecurityServiceV2Changed();
    void schoolWeatherInfoChanged();

    void socialGroupThreadCommentDeleted(int threadId, int commentId);
    void socialGroupThreadCommentPosted(SocialGroupComment comment);
    void socialGroupThreadCommentsFetched(int threadId);
    void socialGroupThreadDeleted(int threadId);
    void socialGroupThreadPosted(SocialGroupThread thread);
    void socialGroupsListChanged();
}
