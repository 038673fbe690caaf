/*
 * Wraps the web-service bridge that the service owns and adds app-specific side effects around its
 * requests. Most methods pass their arguments straight to SLMAPIBridge. Many also pass an extra
 * intermediate callback, which refreshes the session's current user, calls the model's notify
 * hooks or restarts new-content counters next to the caller's own callback. init must run before
 * any request: it takes the bridge from the service and registers one session listener and one
 * activity listener, and kill removes them a single time, logging out only on a complete kill.
 * Requests that change the current user register a modifier token with the session manager and
 * remove it when the response comes in. Requests that may run before login pass the school id from
 * getSchoolIdToUseForNSRequest, which turns to null once credentials exist or the session is
 * connected.
 */
package com.dravizo.controller;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.dravizo.OLLAppConstants;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.OLLService;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.OLLModel;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.Advisor;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusGame;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.CampusServiceCategory;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.CampusTour;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolCampaign;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.studentlifemobileapi.resource.Search;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.UserCurriculum;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.UserInbox;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.CampusPOIPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.JobListingGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.Gameplay12;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WebserviceAPISubController extends AbstractSubController {


	/**
	 * Holds the listener that init registers, so that kill can remove that same instance. The
	 * integration-token login registers its own local listener and does not touch this field.
	 */
	private OLLSessionManagerAdapter sessionManagerListener;
	/**
	 * Null until init copies it from the service. Every request method dereferences it without a
	 * check, so calling them before init throws. kill treats a null bridge as "init never ran" and
	 * does nothing.
	 */
	private SLMAPIBridge wsAPIBridge;

	/**
	 * Stored for the same reason as sessionManagerListener: kill needs the exact instance to
	 * unregister it from the main activity.
	 */
	private OLLActivityListener activityListener ;
	
	/**
	 * Set to true by kill and never reset. init checks it first, so a killed sub controller cannot
	 * register its listeners again or pick up a new bridge.
	 */
	private boolean killed = false;


	
	
	
	
	/**
	 * Ids of the upload tasks whose progress is reported through updateUploadTaskProgress.
	 */
	public static final class ImageUploadRequestId{
		
		/**
		 * These values are passed to the controller's updateUploadTaskProgress and
		 * endUploadTaskProgress as the key of an upload task, so two uploads with the same id
		 * share one progress entry. PROFILE and COVER are the ids the picture handlers below use.
		 */
		public static final int CAMPUS_FEED = 1;
		public static final int CHAT = 2;
		public static final int PROFILE = 3;
		public static final int COVER = 4;
		
	}
	

	
	/**
	 * Constructor
	 * @param controller
	 * @param model
	 */
	public WebserviceAPISubController(OLLController controller, OLLModel model){
		// No bridge is available yet at this point; it is filled in later by init(OLLService).
		super(controller, model);
	}
	
	
	
	
	
	/* ****************************
	 * Access to internal fields
	 * ****************************/


	/**
	 * Domain gatekeeper
	 * @return
	 */
	public SLMAPIBridge getWsAPIBridge() {
		// Returns null before init. Callers get the same bridge instance the service holds, not a
		// copy made by this class.
		return this.wsAPIBridge;
	}
	
	
	
	
	
	/* **************************
	 * AbstractSubController methods
	 ************************** */
	
	
	/**
	 * Initializes the sub controller with the given service
	 * @param service
	 */
	public void init(OLLService service){

		// Re-initialising after kill would register listeners that nothing removes again, so a
		// killed instance stays inert.
		if(this.killed){
			return;
		}
		
		//get the ws api bridge from the service
		this.wsAPIBridge = service.getWsAPIBridge();

		//observe connection state changes
		this.sessionManagerListener = new OLLSessionManagerAdapter(){

			@Override
			public void connectionStateChanged() {
				//2: connected
				if(WebserviceAPISubController.this.controller.getSessionManager().getConnectionState() == 2){
					// Runs on every change into state 2, including later reconnects, so the app
					// state is saved each time a connection is made and not only at the first
					// login.
					WebserviceAPISubController.this.controller.saveAppState();
				}
			}

		};
		// The listener is registered only after wsAPIBridge is set, because the session can report
		// a state change at once and saveAppState may rely on the bridge.
		this.controller.getSessionManager().addSessionManagerListener(this.sessionManagerListener);
		
		
		this.activityListener = new OLLActivityAdapter() {

			@Override
			public void activityForegroundStatusChanged(boolean isInForeground) {
				
				//if we went to the foreground, then refresh the current user
				if(isInForeground){
					// Passes through getCurrentUser(null). Besides replacing the session's current
					// user, this may send a request that turns notifications back on.
					refreshCurrentUserFromWS();
				}
				
			}

			@Override
			public void imageSelected(Bitmap bitmap, int imageType){
				//1: cover picture, 2: profile picture
				if(imageType == 1){
					// Any other imageType value is ignored, and a null bitmap is dropped later
					// inside the two processing methods.
					processBitmapResultForCoverPicture(bitmap);
				}else if(imageType == 2){
					processBitmapResultForProfilePicture(bitmap);
				}
			}

		};
		this.controller.getMainActivity().addOLLActivityListener(this.activityListener);
		
	}


	@Override
	void kill(boolean complete) {
		
		// The bridge check stops kill from unregistering listeners that init never registered. The
		// killed check makes a second kill call do nothing.
		if(this.killed || this.wsAPIBridge == null){
			return;
		}
		
		this.killed = true;
		
		// Both listeners are removed before logging out, so the connection-state change caused by
		// logout no longer triggers saveAppState through this sub controller.
		this.controller.getSessionManager().removeSessionManagerListener(this.sessionManagerListener);
		this.controller.getMainActivity().removeOLLActivityListener(this.activityListener);

		if(complete){
			// A partial kill (complete == false) only detaches the listeners and leaves the bridge
			// session as it is.
			this.wsAPIBridge.logout();
		}
		
	}
	
	
	
	/**
	 * @return 	Whether there are appropriate login credentials to perform a request that needs authentication
	 */
	private boolean hasLoginCredentials(){
		// Needs an initialised bridge; it is used only as one input of
		// getSchoolIdToUseForNSRequest.
		return this.wsAPIBridge.hasLoginCredentials();
	}

	
	
	private Integer getSchoolIdToUseForNSRequest(){
		//only use the school id, when we are not connected to a WS (so before/during the login)
		//to get the app configuration, login
		
		
		int usedSchoolId = this.controller.getSessionManager().getUsedSchoolId();
		
		//2: connected
		boolean useSchoolId = this.hasLoginCredentials() == false && this.controller.getSessionManager().getConnectionState() != 2 && usedSchoolId != -1;

		// The school id is sent only while there are no credentials, the state is not connected
		// (2) and a school is chosen. Example: no credentials, state 1, usedSchoolId 7 gives 7.
		// The same case in state 2 gives null, and usedSchoolId -1 gives null in any state.
		return useSchoolId ? usedSchoolId : null;
	}

	
	
	
	
	
	/* ****************************
	 * Callbacks
	 * ****************************/
	
	
	
	
	private PutRequestCallBack<User> createIntermediateUserPutCallback(){
		// A fresh Object per call acts as an identity token. Each token is registered with the
		// session manager here and removed only by this callback's result, so each callback must
		// be used for exactly one request.
		final Object modifierObject = new Object();
		
		this.controller.getSessionManager().addCurrentUserModifierObject(modifierObject);
		return new PutRequestCallBack<User>(){
			public void requestResult(final User result, int responseCode, String responseMessage){
				
				// The token is removed for every result, including failed and canceled ones. This
				// happens before setCurrentUser, so the user change is reported with no modifier
				// pending for this request.
				WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(modifierObject);
				
				// A failed request leaves the cached current user as it was; only a returned User
				// replaces it.
				if(result != null){
					WebserviceAPISubController.this.controller.getSessionManager().setCurrentUser(result);
				}
			}
		};
	}
	
	
	
	
	
	
	
	/* ****************************
	 * Domain gatekeepers
	 * ****************************/
	
	
	public void actionLogin(String email, String password){
		
		// Uses the school id configured for the app on this activity. A value of -1 becomes "no
		// school" in the three-argument overload.
		this.actionLogin(email, password, OLLAppConstants.getSchoolId(this.controller.getMainActivity()));
	}


	public void actionLogin(String email, String password, int schoolId){
		
		// The email is cached on the controller before the connect call, so it is already set when
		// connection-state listeners run.
		this.controller.cachedUserEmailAddress = email;
		
		// -1 means "no school" and becomes null, so the bridge receives either a real id or
		// nothing.
		Integer schoolId_ = schoolId == -1 ? null : schoolId;
		
		this.wsAPIBridge.connect(schoolId_, email, password);
	}

	/**
	 * Calls the passwordMD5 version of connect on ws api bridge 
	 * @param email
	 * @param passwordMD5
	 */
	public void actionLoginMD5(String email, String passwordMD5){
		
		this.controller.cachedUserEmailAddress = email;
		
		// Same school-id rule as actionLogin: the app-configured id, with -1 turned into null. An
		// explicit school id cannot be passed here.
		int schoolId = OLLAppConstants.getSchoolId(this.controller.getMainActivity());
		Integer schoolId_ = schoolId == -1 ? null : schoolId;
		
		this.wsAPIBridge.connectMD5(schoolId_, email, passwordMD5);
	}
	
	
	public void actionLoginWithIntegrationToken(final String _integrationToken, @Nullable final Runnable _onFinishRunnable){
		// The blocking login sequence runs in the background behind a "connecting" wait dialog,
		// because actionLoginWithIntegrationTokenRun waits on request completion and on
		// connection-state changes.
		this.controller.runTaskInBackgroundWithWaitDialog(-1, com.dravizo.R.string.connecting, new Runnable() {
			
			@Override
			public void run() {
				actionLoginWithIntegrationTokenRun(_integrationToken, _onFinishRunnable);
			}
		});
	}
	
	
	/**
	 * Blocks the calling thread and is only started through actionLoginWithIntegrationToken. First
	 * it exchanges the integration token for an academic account, then it logs in with that
	 * account's username and temp_password through the MD5 login, and then it waits until the
	 * session leaves state 1. _onFinishRunnable runs on every path that returns, success or
	 * failure.
	 */
	private void actionLoginWithIntegrationTokenRun(String integrationToken, @Nullable final Runnable _onFinishRunnable){

		// Single-element arrays let the anonymous callback and listener hand results back to this
		// method, since captured locals must be final.
		final AcademicAccount[] academicAccountRes = new AcademicAccount[]{null};
		
		// The error dialog is shown only for a real failure. A canceled request (response code -1)
		// ends quietly and still reaches _onFinishRunnable through the null check below.
		PutRequestCallBack<AcademicAccount> callBack = new PutRequestCallBack<AcademicAccount>() {

			@Override
			protected void requestResult(@Nullable AcademicAccount result, int responseCode, String responseMessage) {
				academicAccountRes[0] = result;
				//-1: canceled request
				if(result == null && responseCode != -1){
					AndroidUtils.showMessageDialog(WebserviceAPISubController.this.controller.getMainActivity(), com.dravizo.R.string.integration_error_message_server);
				}
			}
		};
		
		//exchange the integration token for an academic account with temporary credentials
		this.wsAPIBridge.putAcademicAccountForAuth(this.controller.getSessionManager().getUsedSchoolId(), integrationToken, callBack);
		
		// Blocks until the PUT has delivered its result, so academicAccountRes[0] is set when it
		// is read next.
		callBack.waitForRequestCompletion();
		
		
		
		
		// Without an account there is nothing to log in with, so the method finishes at once.
		if(academicAccountRes[0] == null){
			if(_onFinishRunnable != null ){
				_onFinishRunnable.run();
			}
			return;
		}
		
		
		
		
		// Starts as null and becomes true or false on each connection-state change. The wait loop
		// below ends only once it is TRUE.
		final Boolean[] connectionStateConnectingHappened = new Boolean[]{null};
		
		// The local listener sets the flag to true on any state other than 1 (connecting).
		// Example: a change to 2 or 0 ends the wait, while a change to 1 keeps it waiting.
		OLLSessionManagerAdapter sessionManagerListener = new OLLSessionManagerAdapter(){

			@Override
			public void connectionStateChanged() {
				// The flag is written before the monitor is taken, and the waiting loop re-reads
				// it after each wake-up, so a value written before the wait starts is still seen.
				byte connectionState = WebserviceAPISubController.this.controller.getSessionManager().getConnectionState();
				//1: connecting
				connectionStateConnectingHappened[0] = connectionState != 1;
				// notifyAll needs the array's monitor; it wakes the thread waiting in the loop
				// below.
				synchronized (connectionStateConnectingHappened) {
					connectionStateConnectingHappened.notifyAll();
				}
			}

		
		};
		
		
		// Registered before the login call, so the change that the login causes cannot happen
		// before anyone listens for it.
		this.controller.getSessionManager().addSessionManagerListener(sessionManagerListener);
		
		try {
		// The monitor is held across the login call and up to the wait, so a notifyAll from the
		// listener cannot come between the login call and the first check of the flag.
		synchronized (connectionStateConnectingHappened) {

			
			// The account's temp_password is passed as the password hash, so the MD5 variant of
			// connect is used.
			actionLoginMD5(academicAccountRes[0].username, academicAccountRes[0].temp_password);
			
			
			synchronized (connectionStateConnectingHappened) {
				// The loop exits only once the flag is exactly TRUE. A null or false value leads
				// to another wait, which also covers wake-ups that bring no new state.
				while(Boolean.TRUE.equals(connectionStateConnectingHappened[0]) == false){
					
					Utils.waitOnObject(connectionStateConnectingHappened);
				}
			}
		}
		} finally {
			// The listener is removed even if the login or the wait throws, so no stale listener
			// stays on the session manager.
			this.controller.getSessionManager().removeSessionManagerListener(sessionManagerListener);
		}
		
		
		
		// Waits on the same PUT callback once more before reporting completion to the caller.
		callBack.waitForRequestCompletion();
		
		if(_onFinishRunnable != null){
			_onFinishRunnable.run();
		}
		
	}
	
	
	/**
	 * Before login, the request carries the chosen school id as its first argument. The used
	 * school id is always passed as well, whether or not the first argument is null.
	 */
	public void getAppConfiguration(boolean _triggerTraceRoute, GetRequestCallBack<AppConfiguration> _callback){
		
		this.wsAPIBridge.getAppConfiguration(this.getSchoolIdToUseForNSRequest(), this.controller.getSessionManager().getUsedSchoolId(), _triggerTraceRoute, _callback);
	}

	
	
	/**
	 * Holds a current-user modifier token from the membership PUT until the caller is told the
	 * result. After a successful join or leave, the caller is told only once the social-group
	 * counters have been refreshed.
	 */
	public void actionSetSocialGroupMembership(final int _groupId, final boolean _joining, final Callback<Boolean> _callback){
		
		// The token lets the session manager see that the current user may change while the
		// membership request and counter update are running.
		final Object modifierObject = new Object();
		this.controller.getSessionManager().addCurrentUserModifierObject(modifierObject);
		
		this.actionJoinSocialGroup_s(_groupId, _joining, new Callback<Boolean>() {
			
			@Override
			public void result(@Nullable final Boolean _result) {
				
				if(Boolean.TRUE.equals(_result)) {
					// only fetch social group if we joined or left one, to update new content counter
					WebserviceAPISubController.this.controller.newContentCounterViewsController.startUpdateSocialGroups(new Callback<Void>(){
						@Override
						public void result(@Nullable Void ignored) {
							// On success the token is removed only when startUpdateSocialGroups
							// reports back, and always before the caller's callback runs.
							WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(modifierObject);
							_callback.result(_result);
						}
					});
				}else{
					// A failed or rejected request (result false or null) removes the token and
					// reports at once, with no counter update.
					WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(modifierObject);
					_callback.result(_result);
				}
			}
		});
	}
	
	
	
	/**
	 * Both branches reject a group id of 0 or less by reporting false without sending a request;
	 * otherwise they differ only in the join flag.
	 */
	private void actionJoinSocialGroup_s(int _groupId,
			boolean _joining,
			final Callback<Boolean> _callback) {

		if (_joining) {
			// Example: _groupId 0 with _joining true reports false at once and sends no PUT.
			if(_groupId <= 0){
				_callback.result(false);
				return;
			}
			this.actionJoinSocialGroupPut(_groupId, true, _callback);
		}else{
			if(_groupId <= 0){
				_callback.result(false);
				return;
			}
			this.actionJoinSocialGroupPut(_groupId, false, _callback);
		}
	}
	

	/**
	 * Turns the SocialGroup response into a Boolean: true when the server returned a group, false
	 * on any failure.
	 */
	private void actionJoinSocialGroupPut(int _groupId,
			boolean _joining,
			final Callback<Boolean> _callback) {

		this.actionSetSocialGroupMemberShipPut(_groupId, _joining,
				new PutRequestCallBack<SocialGroup>(){
			protected void requestResult(SocialGroup result) {
				_callback.result(result != null);
			}
		});
	}





	/**
	 * Thin forwarder; the _join flag chooses between joining and leaving on the server side.
	 */
	private void actionSetSocialGroupMemberShipPut(int _groupId,
			boolean _join,
			PutRequestCallBack<SocialGroup> _callback) {
		this.wsAPIBridge.putSocialGroupMembership(_groupId, _join, _callback);
	}
	
	

	
	
	/**
	 * Gets the user object of the current user
	 */
	private void getCurrentUser(GetRequestCallBack<User> _callback){
		// The bridge gets an internal callback and the caller's callback. The internal one stores
		// the returned user as the session's current user. _callback may be null, as
		// refreshCurrentUserFromWS passes.
		this.wsAPIBridge.getCurrentUser(
				new GetRequestCallBack<User>(){
					public void requestResult(User result, int responseCode, String responseMessage){

						// A failed fetch leaves the cached current user unchanged and sends no
						// follow-up request.
						if(result != null){
							WebserviceAPISubController.this.controller.getSessionManager().setCurrentUser(result);


							//also enable notifications if we were told that they were disabled
							if(Boolean.TRUE.equals(result.global_notify) == false || Boolean.TRUE.equals(result.campus_group_notify) == false){
								// Runs when either flag is false or null. Example: global_notify
								// true and campus_group_notify null still turns both on. The PUT
								// uses an intermediate callback, so its answer replaces the
								// current user again.
								WebserviceAPISubController.this.putCurrentUserEnableNotifications();
							}

						}

					}
				}, _callback);
	}
	
	
	/**
	 * When the id is the current user's, the request goes through getCurrentUser, so the session's
	 * cached user is refreshed as a side effect and notifications may be turned back on.
	 */
	public void getUserFromId(int userId, GetRequestCallBack<User> _callback){

		User cUser = this.controller.getSessionManager().getCurrentUser();
		// A null current user (not logged in) always takes the plain getUserFromId path.
		if(cUser != null && cUser.id == userId){
			this.getCurrentUser(_callback);
			return;
		}

		this.wsAPIBridge.getUserFromId(userId, _callback);
	}








	/* **************************
	 * Chat
	 ************************** */

	public void getUserChatMessages(int chatId, final int _start, int count, GetRequestCallBack<ResourcesListResource<UserChatMessage>> _callback) {
		// The second callback restarts the inbox counter only after a successful fetch with start
		// value 1, that is, when the first page is loaded. Paging further does not trigger it.
		this.wsAPIBridge.getUserChatMessages(chatId, _start, count, _callback, new GetRequestCallBack<ResourcesListResource<UserChatMessage>>(){

			public void requestResult(ResourcesListResource<UserChatMessage> result, int responseCode, String responseMessage) {

				if(result != null && _start == 1){
					WebserviceAPISubController.this.controller.getNewContentCounterViewsController().startUpdateCounterInbox();
				}
			}
		});
	}

	public void deleteChatMessage(int _messageId, DeleteRequestCallBack<UserChatMessage> _callback) {
		this.wsAPIBridge.deleteChatMessage(_messageId, _callback);
	}

	/**
	 * Deletes messages in bulk by inbox id rather than by message id.
	 */
	public void deleteChatMessageBulk(int _inboxId, DeleteRequestCallBack<UserChatMessage> _callback){
		this.wsAPIBridge.deleteChatMessageBulk(_inboxId, _callback );
	}

	/**
	 * Sums num_unread over the inboxes returned for start 1 and count 100, so only inboxes in that
	 * first page are counted. Example: inboxes with 2, 0 and 5 unread report 7. A failed request
	 * reports 0. _callback may be null, and then nothing is reported.
	 */
	public void getCurrentUserInboxUnreadCount(final CallbackNN<Integer> _callback){
		this.wsAPIBridge.getCurrentUserInboxList(1, 100, new GetRequestCallBack<ResourcesListResource<UserInbox>>(){
			protected void requestResult(ResourcesListResource<UserInbox> result) {
				// Failure gives 0 rather than null, so callers of this CallbackNN always receive a
				// number.
				if(result == null){
					if(_callback != null){
						_callback.result(0);
					}
				}else{

					int unreadCount = 0;
					// Assumes resourcesList is non-null whenever the result is non-null; an empty
					// list gives a count of 0.
					for(UserInbox userInbox : result.resourcesList){
						unreadCount += userInbox.num_unread;
					}

					if(_callback != null){
						_callback.result(unreadCount);
					}
				}
			}
		});
	}


	public void getCurrentUserInbox(int start, int count, GetRequestCallBack<ResourcesListResource<UserInbox>> _callback) {
		this.wsAPIBridge.getCurrentUserInboxList(start, count, _callback);
	}

	public void getCurrentUserInboxById(int id, GetRequestCallBack<UserInbox> _callback) {
		this.wsAPIBridge.getCurrentUserInboxById(id, _callback);
	}









	/* **************************
	 *  Images
	 ************************** */

	public void postImage(final int _internalAppRequestId, final Bitmap _image, final int _imageType, final PostRequestCallBack<UploadedImage> _callback){

		// Progress is reset to 0 on the calling thread before the background work starts, so the
		// progress entry exists before the file is written.
		this.controller.updateUploadTaskProgress(_internalAppRequestId, 0);
		// Encoding the bitmap and writing the file happen off the calling thread. The bridge
		// callbacks report progress against the same _internalAppRequestId.
		this.controller.runTaskInBackground(new Runnable() {

			public void run() {
				try {
					// The bitmap goes to a temporary PNG file because the bridge uploads a File.
					// It is deleted when the upload ends or is skipped; deleteOnExit is a fallback. PNG is lossless, so the
					// quality argument 100 has no effect on the output.
					final File file = File.createTempFile("img", ".png");
					file.deleteOnExit();
					FileOutputStream out = new FileOutputStream(file);
					// compress returns false when the bitmap could not be written; then no upload
					// happens.
					boolean image_saved=_image.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();

					if(image_saved){
						// The internal callback is handed to the bridge together with the caller's
						// _callback. It forwards progress and, on any result, ends the progress
						// entry and deletes the temporary file.
						WebserviceAPISubController.this.wsAPIBridge.postImage(file, _imageType, new PostRequestCallBack<UploadedImage>(){
							public void requestProgress(int progress){
								WebserviceAPISubController.this.controller.updateUploadTaskProgress(_internalAppRequestId, progress);	
							}

							public void requestResult(UploadedImage result,int responseCode, String responseMessage){
								// Runs for success and failure alike, so the progress indicator
								// never stays open after the server responds.
								WebserviceAPISubController.this.controller.endUploadTaskProgress(_internalAppRequestId);
								file.delete();
							}

						}, _callback);
					}else{
						// When encoding fails, the progress entry is closed and the file removed.
						// The caller's _callback is not called on this path.
						WebserviceAPISubController.this.controller.endUploadTaskProgress(_internalAppRequestId);
						file.delete();
					}

				} catch (Throwable e) {
					// Any exception while writing or uploading is only printed. The caller's
					// callback is not called on this path either.
					e.printStackTrace();
				}
			}
		});
	}




	/**
	 * Uploads the bitmap as image type 2 under task id PROFILE, then sets the returned URLs as the
	 * current user's profile picture. A modifier token covers both requests and is removed after a
	 * failed upload or after the PUT result.
	 */
	private void processBitmapResultForProfilePicture(final Bitmap _bitmap){
		if(_bitmap != null){
			final Object modifierObject = new Object();
			// The token is registered before the upload starts and is removed on every path that
			// reaches a server response.
			this.controller.getSessionManager().addCurrentUserModifierObject(modifierObject);
			//2: profile image type
			this.postImage(ImageUploadRequestId.PROFILE, _bitmap, 2, new PostRequestCallBack<UploadedImage>(){
				@Override
				public void requestResult(UploadedImage result,
						int responseCode, String responseMessage) {
					// A failed upload ends the flow here; no profile PUT is sent.
					if(result == null){
						WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(modifierObject);
						return;
					}

					// Both the full URL and the thumbnail URL from the upload are passed; the
					// intermediate user callback created inside putCurrentUserProfilePicture
					// updates the cached user.
					WebserviceAPISubController.this.controller.getWebserviceAPISubController().putCurrentUserProfilePicture(result.image_url, result.image_thumb_url, new PutRequestCallBack<User>(){
						public void requestResult(User result,
								int responseCode, String responseMessage) {
							// The token is removed whatever the PUT result is.
							WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(modifierObject);								}
					});
				}
			});
		}
	}
	
	/**
	 * Passes no callback; the effect is the current-user update and the possible notification
	 * re-enable inside getCurrentUser.
	 */
	void refreshCurrentUserFromWS(){
		this.getCurrentUser(null);
	}

	/**
	 * Turns on both the global and the campus-group notification flags in one PUT. The answer
	 * replaces the current user through the intermediate callback.
	 */
	private void putCurrentUserEnableNotifications(){
		this.wsAPIBridge.putCurrentUserNotificationsEnabled(true, true, this.createIntermediateUserPutCallback());
	}

	/**
	 * The intermediate callback updates the session's user and the caller's _callback is passed on
	 * next to it.
	 */
	private void putCurrentUserProfilePicture(String image_url, String image_thumb_url, PutRequestCallBack<User> _callback) {
		this.wsAPIBridge.putUserProfilePicture(image_url, image_thumb_url, this.createIntermediateUserPutCallback(), _callback);
	}
	

	/**
	 * Same flow as the profile picture, but with image type 3, task id COVER and only the full
	 * image URL set as cover. The modifier token is removed after a failed upload or after the
	 * cover PUT answers.
	 */
	private void processBitmapResultForCoverPicture(final Bitmap _bitmap){
		if(_bitmap != null){
			final Object modifierObject = new Object();
			// Registered before the upload so the pending current-user change is visible for the
			// whole upload-then-PUT sequence.
			this.controller.getSessionManager().addCurrentUserModifierObject(modifierObject);

			
			//3: cover image type
			this.controller.getWebserviceAPISubController().postImage(ImageUploadRequestId.COVER, _bitmap, 3, new PostRequestCallBack<UploadedImage>(){
				@Override
				public void requestResult(UploadedImage result,
						int responseCode, String responseMessage) {

					// No cover PUT is sent when the upload returned nothing.
					if(result == null){
						WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(modifierObject);
						return;
					}
					
					//we now have to set the image to be this user's cover picture
                    WebserviceAPISubController.this.controller.getWebserviceAPISubController().putCurrentUserCoverPicture(result.image_url, new PutRequestCallBack<User>(){

						@Override
						protected void requestResult(User result) {
							// Removed on success and failure of the PUT alike, so the token never
							// outlives the request pair.
							WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(modifierObject);	
						}
					});
				}
			});
		}
	}





	/* **************************
	 * Current User
	 ************************** */


	public void deleteCurrentUserAccount(String password, DeleteRequestCallBack<User> _callback) {
		// The password is sent along with the delete request. The session's current user is not
		// changed here.
		this.wsAPIBridge.deleteCurrentUser(password, _callback);
	}

	/**
	 * Each putCurrentUser* setter below sends one field change with its own intermediate callback.
	 * A returned User replaces the session's current user, and a modifier token is held while the
	 * request is pending.
	 */
	public void putCurrentUserTimetableVisibility(int _timeTableVisibility){
		this.wsAPIBridge.putCurrentUserTimetableVisibility(_timeTableVisibility, this.createIntermediateUserPutCallback());
	}

	public void putCurrentUserMemberShipVisibility(int _memberShipVisibility) {
		this.wsAPIBridge.putCurrentUserMemberShipVisibility(_memberShipVisibility, this.createIntermediateUserPutCallback());
	}


	public void putCurrentUserSchoolId(int schoolId) {
		this.wsAPIBridge.putUserSchoolId(schoolId, this.createIntermediateUserPutCallback());
	}

	public void putCurrentUserName(String firstName, String lastName){
		this.wsAPIBridge.putUserName(firstName, lastName, this.createIntermediateUserPutCallback());
	}
	
	
	/**
	 * In the setters that take a caller callback, that callback is passed to the bridge as well,
	 * so both receive the result.
	 */
	public void putCurrentUserBirthday(long bday, PutRequestCallBack<User> _callback) {
		this.wsAPIBridge.putUserBirthday(bday, this.createIntermediateUserPutCallback(), _callback);
	}

	public void putCurrentUserGender(String gender){
		this.wsAPIBridge.putUserGender(gender, this.createIntermediateUserPutCallback());
	}

	
	
	public void putCurrentUserSecondaryEmailAdd(String _email, PutRequestCallBack<User> _callback){
		this.wsAPIBridge.putCurrentUserSecondaryEmailAdd(_email, this.createIntermediateUserPutCallback(), _callback);
	}
	
	public void putCurrentUserSecondaryEmailRemove(String _email){
		this.wsAPIBridge.putCurrentUserSecondaryEmailRemove(_email, this.createIntermediateUserPutCallback());
	}
	

	
	public void putCurrentUserReceiveSocialEmails(boolean _bool, PutRequestCallBack<User> _callback){
		this.wsAPIBridge.putCurrentUserReceiveSocialEmails(_bool, this.createIntermediateUserPutCallback(), _callback);
	}
	
	public void putCurrentUserLookingFor(String _lookingFor, PutRequestCallBack<User> _callback) {
		this.wsAPIBridge.putUserLookingFor(_lookingFor,this.createIntermediateUserPutCallback(), _callback);
	}
	
	public void putCurrentUserCoverPicture(String cover_url, PutRequestCallBack<User> _callback) {
		this.wsAPIBridge.putUserCoverPicture(cover_url, this.createIntermediateUserPutCallback(), _callback);
	}
	





	public void postCreateProfile(int schoolId, String firstName, String lastName, String emailAddress, String password, String gender, Long birthdate, final PostRequestCallBack<User> _callback){

		//pass birthdate as string
		String birthdateString = birthdate == null ? null : User.getBirthdateStringFromEpochTimeMillis(birthdate);
		
		// The birthdate is sent as a string built by User.getBirthdateStringFromEpochTimeMillis,
		// and a null birthdate stays null. The device id from getCurrentDeviceId goes with the new
		// profile.
		this.wsAPIBridge.postUser(this.getCurrentDeviceId(), schoolId, firstName, lastName, emailAddress, password, gender, birthdateString, _callback);
	}

	public void postCreateProfile(int schoolId, int provider_fbook, String firstName, String lastName, final PostRequestCallBack<User> _callback){
		// Variant that takes a provider value in place of email and password; it also sends the
		// device id.
		this.wsAPIBridge.postUser(this.getCurrentDeviceId(), schoolId, provider_fbook, firstName, lastName, _callback);
	}

	
	/**
	 * An analytics device identifier of 0 is treated as "none" and gives null; any other value is
	 * sent as its decimal string, for example 4821 gives "4821".
	 */
	private @Nullable String getCurrentDeviceId(){
		//get the current device id in order to send it to the WS
		int delegateDeviceIdentifierId = this.controller.getMainActivity().getService().getAnalyticsManager().getDeviceIdentifierId();
		return delegateDeviceIdentifierId == 0 ? null : Integer.toString(delegateDeviceIdentifierId);	
	}
	
	
	public void putCurrentPassword(String currentPassword, String newPassword, PutRequestCallBack<User> _callback){
		// The callback gets the result directly; this path does not update the session's current
		// user.
		this.wsAPIBridge.putUserPassword(currentPassword, newPassword, _callback);
	}
	
	public void putCurrentPasswordFromExistingPasswordMD5(String currentPasswordMD5, String newPassword, PutRequestCallBack<User> _callback){
		this.wsAPIBridge.putUserPasswordFromExistingPasswordMD5(currentPasswordMD5, newPassword, _callback);
	}

	public void getSchool(int schoolId, GetRequestCallBack<School> _callback) {
		this.wsAPIBridge.getSchool(schoolId, _callback);
	}

	public void getSchool(String name, GetRequestCallBack<ResourcesListResource<School>> _callback) {
		this.wsAPIBridge.getSchool(name, _callback);
	}


	/**
	 * Fetches the list of schools near a location
	 * @param latitude
	 * @param longitude
	 * @param _callback
	 */
	public void getSchool(Double latitude, Double longitude, GetRequestCallBack<ResourcesListResource<School>> _callback) {
		// Null coordinates are passed on as they are; the bridge decides how to handle them.
		this.wsAPIBridge.getSchool(latitude, longitude, _callback);
	}


	public void getUserListFromName(String name, GetRequestCallBack<ResourcesListResource<User>> _callback) {
		// The name search asks for at most 50 users.
		this.wsAPIBridge.getUserListFromName(name, 50, _callback);
	}

	public void postFriendRequest(int _userId, PostRequestCallBack<FriendRequest> _callback) {
		this.wsAPIBridge.postFriendRequest(_userId, _callback);
	}




	/**
	 * The intermediate callback refreshes the current user only when a request was accepted and
	 * the server answered. The friends counter is restarted after every result, including declines
	 * and failures.
	 */
	public void putFriendRequest(int _userId, final boolean _accept, PutRequestCallBack<PlainTextResource> _callback){
		this.wsAPIBridge.putFriendRequest(_userId, _accept, new PutRequestCallBack<PlainTextResource>() {

			public void requestResult(PlainTextResource result, int responseCode, String responseMessage) {

				if(_accept && result != null){
					WebserviceAPISubController.this.refreshCurrentUserFromWS();
				}

				// Not inside the result check, so the counter is updated even when the request
				// failed or was canceled.
				WebserviceAPISubController.this.controller.getNewContentCounterViewsController().startUpdateCounterFriends();
			}
		}, _callback);
	}

	public void getFriendRequestIncoming(int _start, int _count, GetRequestCallBack<ResourcesListResource<FriendRequest>> _callback) {
		this.wsAPIBridge.getFriendRequestIncoming(_start, _count, _callback);
	}

	public void getFriendRequestIncoming(int _count, GetRequestCallBack<ResourcesListResource<FriendRequest>> _callback) {
		this.wsAPIBridge.getFriendRequestIncoming(_count, _callback);
	}

	public void getCurrentUserBlockList(GetRequestCallBack<ResourcesListResource<User>> _callback) {
		this.wsAPIBridge.getCurrentUserBlockList(_callback);
	}

	/**
	 * Blocking changes the current user's relations, so a successful block refetches the current
	 * user. The caller's _callback receives the result too.
	 */
	public void putUserBlock(int user, final PutRequestCallBack<User> _callback){
		this.wsAPIBridge.putUserBlock(user, new PutRequestCallBack<User>(){
			public void requestResult(User result, int responseCode, String responseMessage) {

				if(result != null){
					WebserviceAPISubController.this.refreshCurrentUserFromWS();
				}

			}
		}, _callback);
	}

	/**
	 * Same pattern as putUserBlock: a successful unfriend refetches the current user.
	 */
	public void putUserUnfriend(int user, final PutRequestCallBack<User> _callback){
		this.wsAPIBridge.putUserUnfriend(user, new PutRequestCallBack<User>(){
			public void requestResult(User result, int responseCode, String responseMessage) {

				if(result != null){
					WebserviceAPISubController.this.refreshCurrentUserFromWS();
				}

			}
		}, _callback);
	}

	/**
	 * Unlike block and unfriend, unblocking does not refresh the current user here.
	 */
	public void putUserUnblock(int user, PutRequestCallBack<User> _callback){
		this.wsAPIBridge.putUserUnblock(user, _callback);
	}


	public void getUserFriends(int userId, int start, int count, int listType, GetRequestCallBack<ResourcesListResource<User>> _callback) {
		this.wsAPIBridge.getUserFriends(userId, start, count, listType, _callback);
	}


	public void getUsersFromSocialGroupId(int _parentId, int _start, int _count, GetRequestCallBack<ResourcesListResource<User>> _callback) {
		this.wsAPIBridge.getUsersFromSocialGroupId(_parentId, _start, _count, _callback);
	}

	public void getUserEventVerifiedAttended(int _start, int _count, GetRequestCallBack<ResourcesListResource<Event>> _callback) {
		this.wsAPIBridge.getUserEventVerifiedAttended(_start, _count, false, _callback);
	}
	
	/**
	 * Collects every attended and verified event across all pages and keeps only those that
	 * support rating. A failed fetch reports null, which callers can tell apart from an empty
	 * list.
	 */
	public void getAllUserEventVerifiedAttendedNotRated(final Callback<List<Event>> _eventCallback){
		
		// The fetcher is called by getFullResourceList with successive start and count values.
		// Each page is requested with the third argument set to true, where
		// getUserEventVerifiedAttended passes false.
		SLMAPIBridge.FullResourceListFetcher<Event> fullFetcher = new SLMAPIBridge.FullResourceListFetcher<Event>(){
			@Override
			public void getResourceList(int start, int count, GetRequestCallBack<ResourcesListResource<Event>> _callback) {
				WebserviceAPISubController.this.wsAPIBridge.getUserEventVerifiedAttended(start, count, true, _callback);
				
			}
		};
		
		WebserviceAPISubController.this.wsAPIBridge.getFullResourceList(fullFetcher, new GetRequestCallBack<ResourcesListResource<Event>>(){
			@Override
			protected void requestResult(@Nullable ResourcesListResource<Event> result) {
				// null goes to the caller for a failed fetch; an empty list means the fetch worked
				// and nothing matched.
				if(result == null){
					_eventCallback.result(null);
					return;
				}
				
				
				List<Event> res = new ArrayList<Event>();
				for(Event event : result.resourcesList){
					//-1: rating not supported
					if(event.rating_scale_maximum != -1){
						// Events with rating_scale_maximum -1 are left out. Example: events with
						// maximums 5, -1 and 10 give a list of two.
						res.add(event);
					}
				}
				_eventCallback.result(res);
			}
		});
	}






	/* **************************
	 * User
	 ************************** */
	public void getUserCurriculum(int _userId, int _start, int _count, GetRequestCallBack<ResourcesListResource<UserCurriculum>> _callback) {
		this.wsAPIBridge.getUserCurriculum(_userId, _start, _count, _callback);
	}

	public void getOtherUserSchoolCourses(int _userId, GetRequestCallBack<ResourcesListResource<SchoolCourse>> _callback) {
		this.wsAPIBridge.getOtherUserSchoolCourses(_userId, _callback);
	}






	/* **************************
	 * Social Groups
	 ************************** */

	public void getSocialGroupThreads(int socialGroupId, final int _start, int count, String filter, GetRequestCallBack<ResourcesListResource<SocialGroupThread>> _callback) {
		// After a successful fetch with start value 1, the social-group counters are restarted so
		// they reflect the newly loaded first page.
		this.wsAPIBridge.getSocialGroupThreads(socialGroupId,  _start, count, filter, _callback, new GetRequestCallBack<ResourcesListResource<SocialGroupThread>>(){
			protected void requestResult(ResourcesListResource<SocialGroupThread> result) {

				if(result != null && _start == 1){
					WebserviceAPISubController.this.controller.getNewContentCounterViewsController().startUpdateSocialGroups();
				}
			}
		});
	}


	public void getSocialGroupThread(int _postId, GetRequestCallBack<SocialGroupThread> _callback) {
		this.wsAPIBridge.getSocialGroupThread(_postId, _callback);
	}


	public void getSocialGroup(int _groupId, GetRequestCallBack<SocialGroup> _callback) {
		this.wsAPIBridge.getSocialGroup(_groupId, _callback);
	}


	/**
	 * The varargs callbacks are passed to the bridge unchanged, so several callbacks can receive
	 * the same result.
	 */
	public void getSocialGroupByCalendarId(int _id, GetRequestCallBack<ResourcesListResource<SocialGroup>>... _callback) {
		this.wsAPIBridge.getSocialGroupByCalendarId(_id, _callback);
	}

	public void getSocialGroupByStoreId(int _id, int _storeType, GetRequestCallBack<ResourcesListResource<SocialGroup>>... _callback){
		this.wsAPIBridge.getSocialGroupByStoreId(_id, _storeType, _callback);
	}

	public void getSocialGroupThreadComments(final int _parentId, final int _start, int _count, GetRequestCallBack<ResourcesListResource<SocialGroupComment>> _callback) {
		// The model is told about fetched comments only for start value 1 and a non-null result.
		// For later pages null is passed in place of the second callback.
		this.wsAPIBridge.getSocialGroupThreadComments(_parentId, _start, _count, _callback, _start == 1 ? new GetRequestCallBack<ResourcesListResource<SocialGroupComment>>(){
			@Override
			protected void requestResult(ResourcesListResource<SocialGroupComment> result) {
				if(result != null){
					WebserviceAPISubController.this.controller.getModelImpl().notifySocialGroupThreadCommentsFetched(_parentId);
				}
			}
		} : null);
	}


	public void getSocialGroupThreadComment(int _commentId, GetRequestCallBack<SocialGroupComment> _callback) {
		this.wsAPIBridge.getSocialGroupThreadComment(_commentId, _callback);
	}

	public void getSocialGroupThreadLikes(int _commentId, int _start, int _count, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback) {
		this.wsAPIBridge.getSocialGroupThreadLikes(_commentId, _start, _count, _callback);
	}



	public void getSocialGroupThreadCommentLikes(int _commentId, int _start, int _count, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback) {
		this.wsAPIBridge.getSocialGroupThreadCommentLikes(_commentId, _start, _count, _callback);
	}

	/**
	 * On success the model is told about the new comment, next to the caller's _callback.
	 */
	public void postSocialGroupThreadComment(int _postId, String _text, String _attachment, PostRequestCallBack<SocialGroupComment> _callback) {
		this.wsAPIBridge.postSocialGroupThreadComment(_postId, _text, _attachment, new PostRequestCallBack<SocialGroupComment>(){
			@Override
			protected void requestResult(SocialGroupComment result) {
				if(result != null){
					WebserviceAPISubController.this.controller.getModelImpl().notifySocialGroupThreadCommentPosted(result);
				}
			}
		}, _callback);
	}

	/**
	 * A posted thread is reported to the model the same way, and only when the server returned it.
	 */
	public void postSocialGroupThread(int _groupId, String _text, String _attachment, PostRequestCallBack<SocialGroupThread> _callback) {
		this.wsAPIBridge.postSocialGroupThread(_groupId, _text, _attachment, new PostRequestCallBack<SocialGroupThread>(){
			@Override
			protected void requestResult(SocialGroupThread result) {
				if(result != null){
					WebserviceAPISubController.this.controller.getModelImpl().notifySocialGroupThreadPosted(result);
				}
			}
		}, _callback);
	}


	/**
	 * There is no caller callback. The model is told only when the delete result is true, so a
	 * failed delete leaves the thread in the model.
	 */
	public void deleteSocialGroupThread(final int _postId) {
		this.wsAPIBridge.deleteSocialGroupThread(_postId, new DeleteRequestCallBack<SocialGroupThread>(){
			@Override
			public void requestResult(boolean result) {
				if(result){
					WebserviceAPISubController.this.controller.getModelImpl().notifySocialGroupThreadDeleted(_postId);
				}
			}
		});
	}


	/**
	 * The thread id is used only for the model notification; the delete request itself takes only
	 * the comment id.
	 */
	public void deleteSocialGroupThreadComment(final int _postId, final int _commentId) {
		this.wsAPIBridge.deleteSocialGroupThreadComment(_commentId, new DeleteRequestCallBack<SocialGroupComment>(){
			@Override
			public void requestResult(boolean result) {
				if(result){
					WebserviceAPISubController.this.controller.getModelImpl().notifySocialGroupThreadCommentDeleted(_postId, _commentId);
				}
			}
		});
	}

	public void putSocialGroupMembershipVisibility(int socialGroupId, boolean visible, PutRequestCallBack<SocialGroup> _callback){
		this.wsAPIBridge.putSocialGroupMembershipVisibility(socialGroupId, visible, _callback);
	}


	public void putSocialGroupReceiveNotifications(int socialGroupId, boolean receive, PutRequestCallBack<SocialGroup> _callback){
		this.wsAPIBridge.putSocialGroupReceiveNotifications(socialGroupId, receive, _callback);
	}


	public void putLikeSocialGroupThread(int _threadId, Boolean _unlike){
		// Sent with no callback, so the outcome of the like or unlike is not reported anywhere
		// here.
		this.wsAPIBridge.putLikeSocialGroupThread(_threadId, _unlike, null);
	}

	public void putLikeSocialThreadGroupComment(int _commentId, Boolean _unlike){
		this.wsAPIBridge.putLikeSocialThreadGroupComment(_commentId, _unlike, null);
	}

	public void getUserSocialGroups(Callback<List<SocialGroup>> _allSocialGroups){
		// Served through the service's getUserSocialGroups with a null first argument rather than
		// through the bridge.
		this.controller.getMainActivity().getService().getUserSocialGroups(null, _allSocialGroups);
	}
	



	/* **************************
	 * Calendars
	 ************************** */
	public void getSchoolCalendars(int _type, boolean _showOOLALaCalendars, int _start, int _count, GetRequestCallBack<ResourcesListResource<UserCalendar>> _callback){
		// Calendar and event lookups send the pre-login school id from
		// getSchoolIdToUseForNSRequest; once logged in, that argument is null.
		this.wsAPIBridge.getSchoolCalendars(getSchoolIdToUseForNSRequest(),_type, _showOOLALaCalendars, _start, _count, _callback);
	}

	public void getAllUserEventsForCalendarId(int _calendarId, GetRequestCallBack<ResourcesListResource<UserEvent>> _callback) {
		this.wsAPIBridge.getAllUserEventsForCalendarId(getSchoolIdToUseForNSRequest(), _calendarId, _callback);
	}

	public void getUserCalendarFromId(int _calendarId, GetRequestCallBack<UserCalendar> _callback) {
		this.wsAPIBridge.getUserCalendar(getSchoolIdToUseForNSRequest(), _calendarId, _callback);
	}

	public void getUserCalendarsByType(int calendarType, GetRequestCallBack<ResourcesListResource<UserCalendar>> _callback) {
		// Does not send the pre-login school id.
		this.wsAPIBridge.getUserCalendarsByType(calendarType, _callback);
	}



	/* **************************
	 * Social Group Post Category
	 ************************** */

	public void putSocialPostCategoryReceiveNotifications(int socialGroupId, boolean receive, PutRequestCallBack<SocialPostCategory> _callback){
		this.wsAPIBridge.putSocialPostCategoryReceiveNotifications(socialGroupId, receive, _callback);
	}





	/* **************************
	 * Advisors
	 ************************** */

	public void getAdvisors(int _start, int _count, Integer filter, GetRequestCallBack<ResourcesListResource<Advisor>> _callback) {
		this.wsAPIBridge.getAdvisors( _start, _count, filter, _callback);
	}














	/* **************************
	 * Campus POI
	 ************************** */

	public void getCampusPOIs(int _start, int _count, String _orderId, GetRequestCallBack<ResourcesListResource<CampusPOI>> _callback) {
		this.wsAPIBridge.getCampusPOIs(getSchoolIdToUseForNSRequest(), _start, _count, _orderId, _callback);
	}

	public void getCampusPOI(int _poid, Integer type, GetRequestCallBack<CampusPOI> _callback) {
		this.wsAPIBridge.getCampusPOI(getSchoolIdToUseForNSRequest(), _poid, type, _callback);
	}

	/**
	 * Checks the current user in at a campus POI, as a stop of a campus tour
	 * @param _poiId the id of the POI
	 * @param _tourId the id of the tour
	 * @param _latitude the user's latitude
	 * @param _longitude the user's longitude
	 * @param _callback the callback for the updated POI
	 */
	public void putCampusPOICheckin(int _poiId, int _tourId, double _latitude, double _longitude, PutRequestCallBack<CampusPOI> _callback) {
		// Builds a PUT for the given POI id with four fields set: checkin set to 1, the tour id
		// and the position. It goes through the bridge's generic put with the CampusPOI type.
		CampusPOIPutRequestParamSet paramSet = new CampusPOIPutRequestParamSet(_poiId);
		paramSet.checkin.setValue(1);
		paramSet.campus_tour_id.setValue(_tourId);
		paramSet.latitude.setValue(_latitude);
		paramSet.longitude.setValue(_longitude);
		this.wsAPIBridge.put(paramSet, CampusPOI.class, _callback);
	}




	/* **************************
	 * Search
	 ************************** */
	public void getSearch(String _query, GetRequestCallBack<ResourcesListResource<Search>> _callback) {
		// The search carries the pre-login school id, so it can be scoped to the chosen school
		// before login.
		this.wsAPIBridge.getSearch(getSchoolIdToUseForNSRequest(), _query, _callback);
	}




	/* **************************
	 * Generic Events
	 ************************** */

	public void getCampusEvents(int _start, int _count, String _order, GetRequestCallBack<ResourcesListResource<Event>> _callback) {
		this.wsAPIBridge.getCampusEvents(getSchoolIdToUseForNSRequest(), _start, _count, _order, _callback);
	}

	public void getEventsForCampusClub(int _clubId, int _start, int _count, GetRequestCallBack<ResourcesListResource<Event>> _callback) {
		this.wsAPIBridge.getEventsForCampusClub(getSchoolIdToUseForNSRequest(), _clubId, _start, _count, _callback);
	}

	public void getEvent(int _eventId, GetRequestCallBack<Event> _callback) {
		this.wsAPIBridge.getEvent(getSchoolIdToUseForNSRequest(), _eventId, _callback);
	}

	public void putEventAttendIntention(int eventId, PutRequestCallBack<Event> _callback) {
		// Only the event id is sent; there is no intermediate callback.
		this.wsAPIBridge.putEventAttendIntention(eventId, _callback);
	}

	public void putEventAttendVerification(String _qr_code, PutRequestCallBack<Event> _callback){
		this.wsAPIBridge.putEventAttendVerification(_qr_code, new PutRequestCallBack<Event>(){
			@Override
			protected void requestResult(@Nullable Event result) {
				//-1: no user rating yet / rating not supported
				if(result != null && Integer.valueOf(-1).equals(result.user_rating_percent) && result.rating_scale_maximum != -1){
					// An event joins the unrated list only when the user's rating is exactly -1
					// and the event supports rating. A null user_rating_percent fails the equals
					// check and is not added.
					WebserviceAPISubController.this.controller.getModel().getUnreadContentCounter().addUnratedAttendedEventToList(result);
				}
			}
		}, _callback);
	}

	public void putEventBasicFeedback(int _eventId, int _rating, String _status, PutRequestCallBack<Event> _callback) {
		this.wsAPIBridge.putEventBasicFeedback(_eventId, _rating, _status, new PutRequestCallBack<Event>(){
			@Override
			protected void requestResult(@Nullable Event result) {
				if(result != null){
					// After feedback succeeds, the event is removed from the unrated list by the
					// id in the server's answer.
					WebserviceAPISubController.this.controller.getModel().getUnreadContentCounter().removeUnratedAttendedEventFromList(result.id);
				}
			}
		}, _callback);
	}

	public void putSendVerificationLinkRequest(String email, PutRequestCallBack<PlainTextResource> _callback) {
		int usedSchoolId = this.controller.getSessionManager().getUsedSchoolId();
		// Unlike getSchoolIdToUseForNSRequest, this sends the used school id whether or not the
		// user is logged in; only -1 becomes null. putAppConfigurationRequestResetPassword uses
		// the same rule.
		this.wsAPIBridge.putSendVerificationLinkRequest(usedSchoolId == -1 ? null : usedSchoolId, email, _callback);
	}

	public void putAppConfigurationRequestResetPassword(String email, PutRequestCallBack<PlainTextResource> _callback) {
		int usedSchoolId = this.controller.getSessionManager().getUsedSchoolId();
		this.wsAPIBridge.putAppConfigurationRequestResetPassword(usedSchoolId == -1 ? null : usedSchoolId, email, _callback);
	}




	/* **************************
	 * Campus feed posts
	 ************************** */

	public void postCampusWallComment(int _postId, String _text, String _attachment, PostRequestCallBack<CampusWallComment> _callback) {
		// A posted campus-wall comment is reported to the model only when the server returned it;
		// the caller's callback gets the result as well.
		this.wsAPIBridge.postCampusWallComment(_postId, _text, _attachment, new PostRequestCallBack<CampusWallComment>(){
			@Override
			protected void requestResult(CampusWallComment result) {
				if(result != null){
					WebserviceAPISubController.this.controller.getModelImpl().notifyCampusWallCommentPosted(result);
				}
			}
		}, _callback);
	}


	public void postCampusWallThread(int _catId, String _text, String _attachment, PostRequestCallBack<CampusWallThread> _callback) {
		// Same pattern for new campus-wall threads.
		this.wsAPIBridge.postCampusWallThread(_catId, _text, _attachment, new PostRequestCallBack<CampusWallThread>(){
			@Override
			protected void requestResult(CampusWallThread result) {
				if(result != null){
					WebserviceAPISubController.this.controller.getModelImpl().notifyCampusWallThreadPosted(result);
				}
			}
		}, _callback);

	}





	/* **************************
	 * Campus feed 
	 ************************** */

	public void getCampusWallComments(final int _postId, final int _start, final int _count, GetRequestCallBack<ResourcesListResource<CampusWallComment>> _callback) {
		// As with social-group comments, only a successful fetch with start value 1 notifies the
		// model; other pages pass null as the extra callback.
		this.wsAPIBridge.getCampusWallComments(_postId, _start, _count, _callback, _start == 1 ? new GetRequestCallBack<ResourcesListResource<CampusWallComment>>(){
			@Override
			protected void requestResult(ResourcesListResource<CampusWallComment> result) {
				if(result != null){
					WebserviceAPISubController.this.controller.getModelImpl().notifyCampusWallCommentsFetched(_postId);
				}
			}
		}: null);
	}

	public void getCampusWallThreads(final int _start, int _count, String _orderId, String _catId, boolean _pagination, final GetRequestCallBack<ResourcesListResource<CampusWallThread>> _callback) {
		this.wsAPIBridge.getCampusWallThreads(_start, _count, _orderId, _catId, _pagination, _callback, new GetRequestCallBack<ResourcesListResource<CampusWallThread>>(){
			@Override
			protected void requestResult(ResourcesListResource<CampusWallThread> result) {
				// The post categories refresh starts for every start-1 answer, including failed
				// ones, because the result is not checked here.
				if(_start == 1){
					WebserviceAPISubController.this.controller.schoolInfoController.startCampusFeedPostCategoriesUpdate();
				}

			}
		});
	}

	public void getCampusWallCommentLikes(int _commentId, int _start, int _count, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback) {
		this.wsAPIBridge.getCampusWallCommentLikes(_commentId, _start, _count, _callback);
	}

	public void getCampusWallThreadLikes(int _postId, int _start, int _count, GetRequestCallBack<ResourcesListResource<SimpleUser>> _callback) {
		this.wsAPIBridge.getCampusWallThreadLikes(_postId, _start, _count, _callback);
	}

	public void getCampusWallComment(int _commentId, GetRequestCallBack<CampusWallComment> _callback) {
		this.wsAPIBridge.getCampusWallComment(_commentId, _callback);
	}

	public void getCampusWallThread(int _postOd, GetRequestCallBack<CampusWallThread> _callback) {
		this.wsAPIBridge.getCampusWallThread(_postOd, _callback);
	}

	public void getCampusFeedPostCategories(GetRequestCallBack<ResourcesListResource<SocialPostCategory>> _callback) {
		// Asks for up to 1000 categories from start 1 in one request.
		this.wsAPIBridge.getSocialPostCategoriesForCampusFeed(1, 1000, _callback);
	}




	public void putLikeCampusWallComment(int _commentId, Boolean unlike) {
		// Fire-and-forget like requests. putLikeCampusWallThread passes no callback argument at
		// all, while the comment version passes null.
		this.wsAPIBridge.putLikeCampusWallComment(_commentId, unlike, null);
	}

	public void putLikeCampusWallThread(int _postId, Boolean unlike){
		this.wsAPIBridge.putLikeCampusWallThread(_postId, unlike);
	}

	public void deleteCampusWallComment(final int _postId, final int _commentId) {
		this.wsAPIBridge.deleteCampusWallComment(_commentId, new DeleteRequestCallBack<CampusWallComment>(){
			@Override
			public void requestResult(boolean result) {
				if(result){
					// The model is told about a deleted comment only on success, with both the
					// thread id and the comment id.
					WebserviceAPISubController.this.controller.getModelImpl().notifyCampusWallThreadCommentDeleted(_postId, _commentId);
				}
			}
		});
	}

	public void deleteCampusWallThread(final int _postId) {
		this.wsAPIBridge.deleteCampusWallThread(_postId, new DeleteRequestCallBack<CampusWallThread>(){
			@Override
			public void requestResult(boolean result) {
				if(result){
					WebserviceAPISubController.this.controller.getModelImpl().notifyCampusWallThreadDeleted(_postId);
				}
			}
		});
	}





	public void getCampusLink(int _calendarId, GetRequestCallBack<CampusLink> _callback){
		this.wsAPIBridge.getCampusLink(getSchoolIdToUseForNSRequest(), _calendarId, _callback);
	}



	public void getCampusLinks(int _start, int _count, List<Integer> _idList, String _order, GetRequestCallBack<ResourcesListResource<CampusLink>> _callback) {
		// The id list and order are passed on unchanged, together with the pre-login school id.
		this.wsAPIBridge.getCampusLinks(getSchoolIdToUseForNSRequest(), _start, _count, _idList, _order, _callback);
	}



	public void getDeals(int _start, int _count, int dealTarget, GetRequestCallBack<ResourcesListResource<Deal>> _callback) {
		// Deal and campaign requests all carry the pre-login school id.
		this.wsAPIBridge.getDeals(getSchoolIdToUseForNSRequest(), _start, _count, dealTarget, _callback);
	}

	public void getDealById(int _claimId, GetRequestCallBack<Deal> _callback) {
		this.wsAPIBridge.getDealById(getSchoolIdToUseForNSRequest(), _claimId, _callback);
	}



	/***
	 * School courses methods
	 */
	public void getSchoolCourseById(int _courseId, GetRequestCallBack<SchoolCourse> _callback) {
		// The by-id course lookup and the course-name search send no school id.
		this.wsAPIBridge.getSchoolCoursesById(_courseId, _callback);
	}

	public void getSchoolCourseExamTimes(int _courseId, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> _callback){
		// The three overloads differ only in the key: one course id, a set of ids, or a name.
		this.wsAPIBridge.getSchoolCourseExamTimes(getSchoolIdToUseForNSRequest(), _courseId, _callback);
	}
	
	public void getSchoolCourseExamTimes(Set<Integer> ids, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> _callback){
		this.wsAPIBridge.getSchoolCourseExamTimes(getSchoolIdToUseForNSRequest(), ids, _callback);
	}
	
	public void getSchoolCourseExamTimes(String name, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> _callback){
		this.wsAPIBridge.getSchoolCourseExamTimes(getSchoolIdToUseForNSRequest(), name, _callback);
	}


	public void getCourseMaterialList(int _schoolCourseId, GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>> callback){
		// Sends both the pre-login school id and the used school id, as getAppConfiguration does.
		this.wsAPIBridge.getSchoolCourseMaterial(getSchoolIdToUseForNSRequest(), this.controller.getSessionManager().getUsedSchoolId(), _schoolCourseId, callback);
	}

	public void getCourseMaterialList(Set<String> ids, GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>> callback){
		this.wsAPIBridge.getSchoolCourseMaterial(getSchoolIdToUseForNSRequest(), this.controller.getSessionManager().getUsedSchoolId(), ids, callback);
	}
	
	public void getSchoolCourseByName(String query, GetRequestCallBack<ResourcesListResource<SchoolCourse>> _callback){
		this.wsAPIBridge.getSchoolCoursesByName(query, _callback);
	}


	public void getSchoolCampaigns(int _start, int _count, GetRequestCallBack<ResourcesListResource<SchoolCampaign>> _callback) {
		this.wsAPIBridge.getSchoolCampaigns(getSchoolIdToUseForNSRequest(), _start, _count, _callback);
	}

	public void getSchoolCampaign(int _claimId, GetRequestCallBack<SchoolCampaign> _callback) {
		this.wsAPIBridge.getSchoolCampaign(getSchoolIdToUseForNSRequest(), _claimId, _callback);
	}


	

	/**
	 * Fetches the list of all the service providers for the user which they have not provided feedback 
	 * @param _unratedServiceProvidersCallback
	 */
	public void getAllServiceProviderFeedbackNotRated(final Callback<List<CampusServiceProvider>> _unratedServiceProvidersCallback) {
		// Unwraps the page: a failed request reports null and a successful one reports
		// resourcesList directly.
		this.wsAPIBridge.getAllServiceProviderFeedbackNotRated(new GetRequestCallBack<ResourcesListResource<CampusServiceProvider>>(){

			@Override
			protected void requestResult(@Nullable ResourcesListResource<CampusServiceProvider> result) {
				if(result == null){
					_unratedServiceProvidersCallback.result(null);
					return;
				}

				_unratedServiceProvidersCallback.result(result.resourcesList);

			}
		});
	}
	
	public void getCampusService(int serviceProviderId, int serviceId, GetRequestCallBack<CampusService> callback) {
		this.wsAPIBridge.getCampusService(serviceProviderId, serviceId, callback);
	}
	
	
	public void getCampusJobListing(int _start, int _count, JobListingGetRequestParamSet paramSet, GetRequestCallBack<ResourcesListResource<JobListing>> callback) {
		this.wsAPIBridge.getJobListings(_start, _count, paramSet, callback);
	}

	public void getCampusJobListing(int _jobListingId, GetRequestCallBack<JobListing> callback) {
		this.wsAPIBridge.getJobListings(_jobListingId, callback);
	}
	
	
	public void getCampusServices(final int _filter, String _orderId, final String _userLocation, final String _search, final int _start, final int _count, GetRequestCallBack<ResourcesListResource<CampusService>> _callback) {
		this.wsAPIBridge.getCampusServices(_filter, _orderId, _userLocation, _search, _start, _count, _callback);
	}
	
	public void getCampusServiceProvider(final int _serviceProviderId, GetRequestCallBack<CampusServiceProvider> _callback) {
		this.wsAPIBridge.getCampusServiceProvider(_serviceProviderId, _callback);
	}

	
	public void putCampusServiceProviderFeedback(final int _serviceProviderId, int _rating, int _status, @Nullable String _reason, PutRequestCallBack<CampusServiceProvider> _callback) {
		// The intermediate callback keeps the unread content counter in step with feedback. It is
		// passed to the bridge next to _callback.
		this.wsAPIBridge.putCampusServiceProviderFeedback(_serviceProviderId, _rating, _status, _reason, new PutRequestCallBack<CampusServiceProvider>(){
			@Override
			protected void requestResult(@Nullable CampusServiceProvider result, int responseCode, String responseMessage) {
				// With a null result, a canceled request (-1) leaves the provider in the unrated
				// list. Any other failure still removes it, using the id that was sent.
				if(result == null){
					//-1: canceled request
					if(responseCode == -1){
						return;
					}

					//remove the service provider from the unrated ones of the unread content counter
					WebserviceAPISubController.this.controller.getModel().getUnreadContentCounter().removeUnratedServiceProviderFromList(_serviceProviderId);
					return;
				}

				// On success the id from the server's answer is used for the removal.
				WebserviceAPISubController.this.controller.getModel().getUnreadContentCounter().removeUnratedServiceProviderFromList(result.id);
			}
		}, _callback);
	}

	/**
	 * Fetches the list of campus services categories
	 * @param _id 
	 * @param _callback the callback for the result
	 */
	public void getCampusServicesCategories(int _id, final GetRequestCallBack<ResourcesListResource<CampusServiceCategory>> _callback) {
		this.wsAPIBridge.getCampusServicesCategories(_id, _callback);
	}



	public void getStore(int _storeId,final GetRequestCallBack<Store> _callback) {
		this.wsAPIBridge.getStore(getSchoolIdToUseForNSRequest(), _storeId, _callback);
	}

	public void getStoreAnnouncements(int _storeId, int _offset, GetRequestCallBack<ResourcesListResource<StoreAnnouncement>> _callback) {
		this.wsAPIBridge.getStoreAnnouncements(getSchoolIdToUseForNSRequest(), _storeId, _offset, _callback);
	}

	public void getStores(Integer stype, int _start, int _count, String _orderId, GetRequestCallBack<ResourcesListResource<Store>> _callback) {

		Double latitude;
		Double longitude;
		
		// Store types 0 and 16 are requested without coordinates. Any other type, or a null type,
		// sends the school's position. Example: stype 5 with a known school sends its latitude and
		// longitude; stype 16 sends null and null.
		if(stype == null || (stype != 0 && stype != 16)){
			School school = this.controller.getModel().getSchoolInfo().getSchool();
			if(school == null){
				// With no school loaded, 0.0 and 0.0 are sent so the location arguments are still
				// filled in.
				latitude = 0.0;
				longitude = 0.0;
			}else{
				latitude = school.latitude;
				longitude = school.longitude;
			}
		}else{
			latitude = null;
			longitude = null;
		}

		// The pre-login school id goes with the store type and coordinates.
		this.wsAPIBridge.getStores(getSchoolIdToUseForNSRequest(), stype, latitude, longitude, _start, _count, _orderId, _callback);
	}
	
	public void getCampusGames(int _start, int _count, GetRequestCallBack<ResourcesListResource<CampusGame>> _callback) {
		this.wsAPIBridge.getCampusGames(getSchoolIdToUseForNSRequest(), _start, _count, _callback);
	}


	public void putCampusGameShared(final int _gameId, PutRequestCallBack<CampusGame> _callback) {
		// The caller's callback comes before the intermediate one in the argument list. The
		// intermediate callback tells the model that the game changed whenever the share returned
		// a game.
		this.wsAPIBridge.putCampusGameShared(_gameId,  _callback, new PutRequestCallBack<CampusGame>(){
			@Override
			public void requestResult(CampusGame result, int responseCode, String responseMessage) {

				if(result != null){
					WebserviceAPISubController.this.controller.getModelImpl().notifyCampusGameChanged();
				}
			}
		});
	}

	
	
	public void getCampusTours(int offset, int limit, GetRequestCallBack<ResourcesListResource<CampusTour>> _callback){
		this.wsAPIBridge.getCampusTours(this.getSchoolIdToUseForNSRequest(), offset, limit, _callback);
	}
	
	public void getCampusTour(int tourId, GetRequestCallBack<CampusTour> _callback){
		this.wsAPIBridge.getCampusTour(this.getSchoolIdToUseForNSRequest(), tourId, _callback);
	}
	

	
	
	/**
	 * Fetches a campus Game
	 * @param gameId the id of the game we want to fetch
	 * @param _callback the callback for the result
	 */
	public void getCampusGame(int gameId, GetRequestCallBack<CampusGame> _callback){
		this.wsAPIBridge.getCampusGame(gameId, _callback);
	}
	
	
	/**
	 * Tells the game that we are currently at a certain location
	 * @param gameId the id of the game
	 * @param latitude
	 * @param longitude
	 * @param _callback the callback for the result
	 */
	public void putCampusGameCurrentUserLocation(int gameId, final double latitude, final double longitude, PutRequestCallBack<Gameplay12> _callback){
		// Uses the shared game intermediate callback so a "game ended" refusal updates the model.
		this.wsAPIBridge.putCampusGameCurrentUserLocation(gameId, latitude, longitude, _callback, this.createCampusGamePutIntermediateCallback());
		
	}
	
	
	private PutRequestCallBack<Gameplay12> createCampusGamePutIntermediateCallback(){
		// Builds a new callback per request. It reacts only to a response with code 403 and the
		// exact message "game ended", and ignores every other result.
		return new PutRequestCallBack<Gameplay12>(){

			@Override
			public void requestResult(Gameplay12 result, int responseCode,
					String responseMessage) {
				
				
				//403: forbidden
				if(responseCode == 403 && "game ended".equals(responseMessage)){
					// Goes through the model field inherited from the superclass rather than
					// getModelImpl, which the other notify calls in this class use.
					WebserviceAPISubController.this.model.notifyCampusGameChanged();
				}
				
			}
		};
	}




	/**
	 * Takes the prize in the game that we are currently at
	 * @param _gameId the id of the game
	 * @param latitude
	 * @param longitude
	 * @param _callback the callback for the updated Gameplay
	 */
	public void putCampusGameTakePrize(int _gameId, double latitude, double longitude, PutRequestCallBack<Gameplay12> _callback) {
		// Taking a prize uses the same game-ended handling as the location update.
		this.wsAPIBridge.putCampusGameTakePrize(_gameId, latitude, longitude, _callback, this.createCampusGamePutIntermediateCallback());
	}

	
	public void putCampusServiceProviderQRContent(String _qr_code, PutRequestCallBack<CampusServiceProvider> _callback){
		// Plain forwarder with no intermediate callback and no counter update.
		this.wsAPIBridge.putCampusServiceProviderQRContent(_qr_code, _callback);
	} 
	
	

}
