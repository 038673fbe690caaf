/*
 * Gives a listener in which every callback does nothing, so a subclass overrides only the events
 * it cares about and gets no-ops for the rest. The one callback with a result is the
 * push-notification interception hook, and it answers false, so a listener built on this class
 * lets notifications pass on unless it overrides that method. Instances are meant to be registered
 * with the dispatcher that implements the same interface and forwards each event to its listeners.
 */
package com.dravizo.model.listener;

import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.view.page.AbstractPage;

/**
 * {@link OLLModelListener} adapter with empty methods that can be used to
 * listen only to the methods we are interested in.
 */
public class OLLModelAdapter implements OLLModelListener {

    /**
     * Every override below, like this one, has an empty body, so overriding one method leaves all
     * the others silent.
     */
    @Override
    public void academicAccountChanged() {
    }
    @Override
    public void academicAccountCourseSyncSucceeded() {
    }
    @Override
    public void appConfigurationChanged() {
    }
    @Override
    public void campusFeedPostCategoriesChanged() {
    }
    @Override
    public void campusGameChanged() {
    }
    @Override
    public void campusWallCommentsFetched(int threadId) {
    }
    @Override
    public void campusWallThreadCommentDeleted(int threadId, int commentId) {
    }
    @Override
    public void campusWallThreadCommentPosted(CampusWallComment comment) {
    }
    @Override
    public void campusWallThreadDeleted(int threadId) {
    }
    @Override
    public void campusWallThreadPosted(CampusWallThread thread) {
    }
    @Override
    public void counterAnnouncementsChanged() {
    }
    @Override
    public void counterFeedChanged() {
    }
    @Override
    public void counterFriendRequestsChanged() {
    }
    @Override
    public void counterInboxChanged() {
    }
    @Override
    public void emergencyAnnouncementAppeared() {
    }
    /**
     * Returning false matters to the dispatcher, which keeps asking later listeners until one
     * returns true. An adapter subclass that does not override this therefore never stops a
     * notification from reaching the other listeners.
     */
    @Override
    public boolean onPushNotificationIntercepted(PushNotification pushNotification) {
        return false;
    }
    @Override
    public void onPushNotificationReceived(PushNotification pushNotification) {
    }
    @Override
    public void pageClosed(AbstractPage page) {
    }
    @Override
    public void permanentCachedImagesUpdated() {
    }
    @Override
    public void schoolChanged() {
    }
    @Override
    public void schoolFeatureEnabledChanged() {
    }
    @Override
    public void schoolMainUnionChanged() {
    }
    @Override
    public void schoolSecurityServiceV2Changed() {
    }
    @Override
    public void schoolWeatherInfoChanged() {
    }
    @Override
    public void socialGroupThreadCommentDeleted(int threadId, int commentId) {
    }
    @Override
    public void socialGroupThreadCommentPosted(SocialGroupComment comment) {
    }
    @Override
    public void socialGroupThreadCommentsFetched(int threadId) {
    }
    @Override
    public void socialGroupThreadDeleted(int threadId) {
    }
    @Override
    public void socialGroupThreadPosted(SocialGroupThread thread) {
    }
    @Override
    public void socialGroupsListChanged() {
    }

}
