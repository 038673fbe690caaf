package com.dravizo.model;

import com.dravizo.OLLAppConstants;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.OLLService;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.listener.OLLModelFireer;
import com.dravizo.model.listener.OLLModelListener;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.view.page.AbstractPage;

/**
 * The DRAVIZO high level data model, holding the sub models
 * as well as methods to fire change events.
 */
public class OLLModel implements OLLModelInterface{
	
	private final OLLService ollService;
	
	/**
	 * Events holder
	 */
	final OLLModelFireer fireer;

	/**
	 * Constructor
	 * @param newOllService
	 */
	public OLLModel(OLLService newOllService){
		this.ollService = newOllService;
		
		// The fireer must exist before the sub-models are built, since they receive this model
		// during construction.
		this.fireer = new OLLModelFireer();
		
		// The sub-models get a partially constructed model: later fields such as
		// unreadContentCounter are still null while earlier constructors run. Constructor order
		// therefore matters.
		this.schoolInfo = new SchoolInfoSubModel(ollService, this);
		this.unreadContentCounter = new UnreadContentCounterSubModel(ollService, this);
		this.userRatingChoice = new UserRatingChoiceSubModel(ollService, this);
	}
	
	@Override
	public void addOLLModelListener(OLLModelListener listener) {
		this.fireer.addListener(listener);
	}

	public final SchoolInfoSubModel schoolInfo;
	
	/**
	 * @return the {@link SchoolInfoSubModel}
	 */
	@Override
	public SchoolInfoSubModel getSchoolInfo(){
		return this.schoolInfo;
	}
	
	boolean getSharedPreferenceBoolean(String key, boolean defaultValue){
		// All model preferences share the "Model" store, so keys must be unique across the
		// sub-models.
		return AndroidUtils.getSharedPreferenceBoolean(ollService, "Model", key, defaultValue);
	}
	
	String getSharedPreferenceString(String key, String defaultValue){
		return AndroidUtils.getSharedPreferenceString(ollService, "Model", key, defaultValue);
	}
	
	public final UnreadContentCounterSubModel unreadContentCounter;
	
	@Override
	public UnreadContentCounterSubModel getUnreadContentCounter() {
		return this.unreadContentCounter;
	}

	private final UserRatingChoiceSubModel userRatingChoice;
	
	@Override
	public UserRatingChoiceSubModel getUserRatingChoice() {
		return this.userRatingChoice;
	}

	/**
	 * @return true if the user is allowed to change the used school in the settings,
	 * return false otherwise
	 */
	@Override
	public boolean isUsedSchoolChangeable() {
		// The school can only be changed while no user is logged in, and never in a white-labeled
		// instance.
		return this.ollService.getSessionManager().getCurrentUser() == null && !OLLAppConstants.isWhiteLabeledAppInstance(this.ollService);
	}
	
	/**
	 * Called when the user is being logged out.
	 */
	public void onUserLogout(){
		// userRatingChoice is not reset here, so its state survives a logout.
		this.schoolInfo.onUserLogout();
		this.unreadContentCounter.onUserLogout();
	}
	
	void writeBooleanSharedPreference(String key, boolean value){
		// This writes to the same "Model" store that the getters read from.
		AndroidUtils.writeBooleanSharedPreference(this.ollService, "Model", key, value);
	}
	
	void writeStringSharedPreference(String key, String value){
		AndroidUtils.writeStringSharedPreference(this.ollService, "Model", key, value);
	}


	/**
	 * Remove an OLL model Listener
	 */
	@Override
	public void removeOLLModelListener(OLLModelListener listener) {
		this.fireer.removeListener(listener);
	}
	
	/**
	 * Method to be called when a page has been closed
	 * @param page		the page that has been closed
	 */
	public void notifyPageClosed(AbstractPage page){
		this.fireer.pageClosed(page);
	}
	
	/**
	 * Call this method to signal that a academic account has been added/changed/deleted 
	 */
	public void notifyAcademicAccountChanged(){
		this.fireer.academicAccountChanged();
	}
	
	/**
	 * Call this method to signal that a academic account course sync has succeeded
	 */
	public void notifyAcademicAccountCourseSyncSucceeded(){
		this.fireer.academicAccountCourseSyncSucceeded();
	}
	
	
	/**
	 * Method that will be called when the the permanent image cache is updated
	 */
	public void notifyPermanentCachedImagesUpdated() {
		this.fireer.permanentCachedImagesUpdated();
	}
	
	/**
	 * Method that will be called when a social group thread has been deleted
	 * @param threadId		the id of the thread who has been deleted
	 */
	public void notifySocialGroupThreadDeleted(int threadId) {
		this.fireer.socialGroupThreadDeleted(threadId);
	}
	
	/**
	 * Method that will be called when a social group thread comment has been deleted
	 * @param threadId		the id of the thread who had the comment deleted
	 * @param commentId		the id of the comment who has been deleted
	 */
	public void notifySocialGroupThreadCommentDeleted(int threadId, int commentId) {
		this.fireer.socialGroupThreadCommentDeleted(threadId, commentId);
	}
	
	/**
	 * Method that will be called when a social group thread comments have been fetched
	 * @param threadId		the id of the thread who had the comments fetched
	 */
	public void notifySocialGroupThreadCommentsFetched(int threadId) {
		this.fireer.socialGroupThreadCommentsFetched(threadId);
	}
	
	/**
	 * Method that will be called when a social group thread has been posted
	 * @param newThread		the thread who has been posted
	 */
	public void notifySocialGroupThreadPosted(SocialGroupThread newThread) {
		this.fireer.socialGroupThreadPosted(newThread);
	}
	
	/**
	 * Method to be called when a social group thread comment has been posted
	 * @param newComment	the comment who has been posted
	 */
	public void notifySocialGroupThreadCommentPosted(SocialGroupComment newComment) {
		this.fireer.socialGroupThreadCommentPosted(newComment);
	}
	
	/**
	 * Method that will be called when a campus wall thread has been deleted
	 * @param threadId		the id of the thread who has been deleted
	 */
	public void notifyCampusWallThreadDeleted(int threadId) {
		this.fireer.campusWallThreadDeleted(threadId);		
	}
	
	/**
	 * Method that will be called when a campus wall thread comment has been deleted
	 * @param threadId		the id of the thread who had the comment deleted
	 * @param commentId		the id of the comment who has been deleted
	 */
	public void notifyCampusWallThreadCommentDeleted(int threadId, int commentId) {
		this.fireer.campusWallThreadCommentDeleted(threadId, commentId);
	}
	
	/**
	 * Method that will be called when a campus wall thread comments have been fetched
	 * @param threadId		the id of the thread who had the comments fetched
	 */
	public void notifyCampusWallCommentsFetched(int threadId) {
		this.fireer.campusWallCommentsFetched(threadId);
	}
	
	/**
	 * Method that will be called when a campus wall thread has been posted
	 * @param newThread		the thread who has been posted
	 */
	public void notifyCampusWallThreadPosted(CampusWallThread newThread) {
		this.fireer.campusWallThreadPosted(newThread);
	}
	
	/**
	 * Method to be called when a campus wall thread comment has been posted
	 * @param newComment	the comment who has been posted
	 */
	public void notifyCampusWallCommentPosted(CampusWallComment newComment) {
		this.fireer.campusWallThreadCommentPosted(newComment);
	}
	
	/**
	 * Method to be called when a campus game has changed
	 */
	public void notifyCampusGameChanged(){
		this.fireer.campusGameChanged();
	}
	
	/**
	 * Notify the model that a push notification was been received
	 * @param pushNotification
	 * @return true if the notification has been treated by a listener, false otherwise
	 */
	public boolean notifyPushNotificationReceived(PushNotification pushNotification){
		// Listeners get a chance to intercept the notification first. onPushNotificationReceived
		// is only fired when none of them treats it. The return value only reports interception.
		boolean treated = this.fireer.onPushNotificationIntercepted(pushNotification);
		if(!treated){
			this.fireer.onPushNotificationReceived(pushNotification);
		}
		return treated;
	}
	
	
}
