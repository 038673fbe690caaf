/*
 * Sends each model event to every listener registered with it, and is itself a listener, so code
 * that raises an event calls one object instead of many. The listeners come from the inherited
 * getListeners(). Each method loops over them in the order returned and calls the same method with
 * the same arguments, passing event objects and ids through unchanged. Push-notification
 * interception is the one exception: it stops at the first listener that claims the notification
 * and reports whether any did. A listener that throws ends the loop, so the listeners after it
 * miss that event.
 */
package com.dravizo.model.listener;

import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.utils.EventFireer;
import com.dravizo.view.page.AbstractPage;

/**
 * Implementation of {@link OLLModelListener} to fire all the
 * {@link OLLModelListener} added to this class
 */
public class OLLModelFireer extends EventFireer<OLLModelListener> implements OLLModelListener {

    /**
     * Calls go out one after another on the caller's thread, before this method returns. With no
     * listeners the call does nothing.
     */
    @Override
    public void academicAccountChanged() {
        for(OLLModelListener listener : this.getListeners()){
            listener.academicAccountChanged();
        }
    }

    @Override
    public void academicAccountCourseSyncSucceeded() {
        for(OLLModelListener listener : this.getListeners()){
            listener.academicAccountCourseSyncSucceeded();
        }
    }

    @Override
    public void appConfigurationChanged() {
        for(OLLModelListener listener : this.getListeners()){
            listener.appConfigurationChanged();
        }
    }

    @Override
    public void campusFeedPostCategoriesChanged() {
        for(OLLModelListener listener : this.getListeners()){
            listener.campusFeedPostCategoriesChanged();
        }
    }

    @Override
    public void campusGameChanged() {
        for(OLLModelListener listener : this.getListeners()){
            listener.campusGameChanged();
        }
    }

    /**
     * Only the thread id is forwarded; no comment data travels with this event.
     */
    @Override
    public void campusWallCommentsFetched(int threadId) {
        for(OLLModelListener listener : this.getListeners()){
            listener.campusWallCommentsFetched(threadId);
        }
    }

    /**
     * Both ids are forwarded as given, so a listener can tell which comment of which thread was
     * removed.
     */
    @Override
    public void campusWallThreadCommentDeleted(int threadId, int commentId) {
        for(OLLModelListener listener : this.getListeners()){
            listener.campusWallThreadCommentDeleted(threadId, commentId);
        }
    }

    /**
     * The same comment object reaches every listener. Its like counts are mutable, so a listener
     * that changes them changes what later listeners see.
     */
    @Override
    public void campusWallThreadCommentPosted(CampusWallComment comment) {
        for(OLLModelListener listener : this.getListeners()){
            listener.campusWallThreadCommentPosted(comment);
        }
    }

    @Override
    public void campusWallThreadDeleted(int threadId) {
        for(OLLModelListener listener : this.getListeners()){
            listener.campusWallThreadDeleted(threadId);
        }
    }

    @Override
    public void campusWallThreadPosted(CampusWallThread thread) {
        for(OLLModelListener listener : this.getListeners()){
            listener.campusWallThreadPosted(thread);
        }
    }

    @Override
    public void counterAnnouncementsChanged() {
        for(OLLModelListener listener : this.getListeners()){
            listener.counterAnnouncementsChanged();
        }
    }

    @Override
    public void counterFeedChanged() {
        for(OLLModelListener listener : this.getListeners()){
            listener.counterFeedChanged();
        }
    }

    @Override
    public void counterFriendRequestsChanged() {
        for(OLLModelListener listener : this.getListeners()){
            listener.counterFriendRequestsChanged();
        }
    }

    @Override
    public void counterInboxChanged() {
        for(OLLModelListener listener : this.getListeners()){
            listener.counterInboxChanged();
        }
    }

    @Override
    public void emergencyAnnouncementAppeared() {
        for(OLLModelListener listener : this.getListeners()){
            listener.emergencyAnnouncementAppeared();
        }
    }

    /**
     * Walks the listeners until one claims the notification. For example, with listeners A, B and
     * C where A returns false and B returns true, C is never asked and the result is true. If all
     * return false, or there are no listeners, the result is false.
     */
    @Override
    public boolean onPushNotificationIntercepted(PushNotification pushNotification) {
        // Starting at false gives the result for an empty list. The variable is overwritten by
        // every listener asked, so the value returned is the last answer received.
        boolean intercepted = false;
        for(OLLModelListener listener : this.getListeners()){
            intercepted = listener.onPushNotificationIntercepted(pushNotification);
            // Breaking here makes interception exclusive: a listener that consumes the
            // notification keeps it from the listeners after it.
            if(intercepted){
                break;
            }
        }
        return intercepted;
    }

    /**
     * Unlike interception, every listener receives this call whatever the others do. This method
     * does not check interception itself, so any ordering between the two calls is up to the
     * caller.
     */
    @Override
    public void onPushNotificationReceived(PushNotification pushNotification) {
        for(OLLModelListener listener : this.getListeners()){
            listener.onPushNotificationReceived(pushNotification);
        }
    }

    @Override
    public void pageClosed(AbstractPage page) {
        for(OLLModelListener listener : this.getListeners()){
            listener.pageClosed(page);
        }
    }

    @Override
    public void permanentCachedImagesUpdated() {
        for(OLLModelListener listener : this.getListeners()){
            listener.permanentCachedImagesUpdated();
        }
    }

    @Override
    public void schoolChanged() {
        for(OLLModelListener listener : this.getListeners()){
            listener.schoolChanged();
        }
    }

    @Override
    public void schoolFeatureEnabledChanged() {
        for(OLLModelListener listener : this.getListeners()){
            listener.schoolFeatureEnabledChanged();
        }
    }

    @Override
    public void schoolMainUnionChanged() {
        for(OLLModelListener listener : this.getListeners()){
            listener.schoolMainUnionChanged();
        }
    }

    @Override
    public void schoolSecurityServiceV2Changed() {
        for(OLLModelListener listener : this.getListeners()){
            listener.schoolSecurityServiceV2Changed();
        }
    }

    @Override
    public void schoolWeatherInfoChanged() {
        for(OLLModelListener listener : this.getListeners()){
            listener.schoolWeatherInfoChanged();
        }
    }

    /**
     * Social group events mirror the campus wall ones above: ids for deletions and fetches, and
     * the parsed object for new posts and comments.
     */
    @Override
    public void socialGroupThreadCommentDeleted(int threadId, int commentId) {
        for(OLLModelListener listener : this.getListeners()){
            listener.socialGroupThreadCommentDeleted(threadId, commentId);
        }
    }

    @Override
    public void socialGroupThreadCommentPosted(SocialGroupComment comment) {
        for(OLLModelListener listener : this.getListeners()){
            listener.socialGroupThreadCommentPosted(comment);
        }
    }

    @Override
    public void socialGroupThreadCommentsFetched(int threadId) {
        for(OLLModelListener listener : this.getListeners()){
            listener.socialGroupThreadCommentsFetched(threadId);
        }
    }

    @Override
    public void socialGroupThreadDeleted(int threadId) {
        for(OLLModelListener listener : this.getListeners()){
            listener.socialGroupThreadDeleted(threadId);
        }
    }

    @Override
    public void socialGroupThreadPosted(SocialGroupThread thread) {
        for(OLLModelListener listener : this.getListeners()){
            listener.socialGroupThreadPosted(thread);
        }
    }

    @Override
    public void socialGroupsListChanged() {
        for(OLLModelListener listener : this.getListeners()){
            listener.socialGroupsListChanged();
        }
    }

}
