package com.dravizo.controller.service;

import android.os.Build;

import com.google.android.gms.iid.InstanceID;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.resource.GCMRegistrationID;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Utils;

/**
 * Manages the registration for the Push Notifications Service, its process includes :
 * - Register to the GCM service
 * - Register to the web service bridge
 * This is attempted at initialization.
 *
 */
class PushNotificationsRegistrationManager extends AbstractOLLServiceManager {

	/**
	 * Set while a registration attempt is in flight, so repeated calls to
	 * attemptRegisterIfNecessary start only one attempt. It is cleared by setGcmRegistered or when
	 * fetching the ID throws.
	 */
	private boolean registeringOnGCMService = false;
	private String gcmRegistrationId = null;
	private boolean gcmRegisteredOnWSBridge = false;

	private final InstanceID gcmInstanceId;

	/**
	 * Constructor
	 * @param parent
	 */
	PushNotificationsRegistrationManager(OLLService parent) {
		super(parent);
		this.gcmInstanceId = InstanceID.getInstance(this.service);
	}

	private void attemptRegisterOnWSBridge() {
		// Both values are cut to at most 60 characters before they are sent to the bridge.
		String deviceOsVersion = Utils.stringToMaxLengthString(Build.VERSION.RELEASE, 60);
		String deviceDescription = Utils.stringToMaxLengthString(Build.MANUFACTURER + " " + Build.MODEL, 60);

		this.service.wsAPIBridge.postPushNotificationsRegistration(this.gcmRegistrationId, deviceOsVersion, deviceDescription, new PostRequestCallBack<GCMRegistrationID>() {

			@Override
			public void requestResult(GCMRegistrationID resultsObject, int responseCode, String message) {
				// A 409 with no result means the bridge already knows this registration ID. The ID
				// is then confirmed with a PUT instead of being treated as a failure.
				if (resultsObject == null && responseCode == 409) {
					//Means registration ID already registered
					service.wsAPIBridge.putGCMRegistrationID(PushNotificationsRegistrationManager.this.gcmRegistrationId, true, new PutRequestCallBack<GCMRegistrationID>() {

						@Override
						public void requestResult(GCMRegistrationID resultsObject, int responseCode, String message) {
							if (resultsObject == null) {
								setGcmRegistered(false);
							}else {
								setGcmRegistered(true);
							}
						}
					});
				}else {
					//new GCM registration
					if (resultsObject == null) {
						OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.MISC, "GCM registration failed !", true);
						setGcmRegistered(false);
					}else {
						//GCM registration on ws bridge is ok
						setGcmRegistered(true);
					}
				}
			}
		});
	}

	/**
	 * Ends the current attempt whatever its outcome, so a later attemptRegisterIfNecessary call
	 * can try again.
	 */
	private void setGcmRegistered(boolean isRegistered) {
		this.gcmRegisteredOnWSBridge = isRegistered;
		this.registeringOnGCMService = false;
	}


	/**
	 * If the necessary steps for push notifications registration have not been done yet,
	 * This method will do them. Using this method is safe.
	 */
	public void attemptRegisterIfNecessary() {
		// Runs on the service queue, so the flag checks below happen in queue order with other
		// service work.
		this.service.serviceQueue.postRunnable(new Runnable() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void run() {
				//if we are already trying to register, don't retry
				if (!PushNotificationsRegistrationManager.this.registeringOnGCMService) {
					PushNotificationsRegistrationManager.this.registeringOnGCMService = true;

					// The ID is fetched only while none is held. Later attempts reuse it and
					// repeat only the bridge step.
					if (PushNotificationsRegistrationManager.this.gcmRegistrationId == null) {
						try {
							PushNotificationsRegistrationManager.this.gcmRegistrationId = PushNotificationsRegistrationManager.this.gcmInstanceId.getToken("YOUR_GCM_SENDER_ID", "GCM");
							attemptRegisterOnWSBridge();
						}catch (Throwable e) {
							e.printStackTrace();
							// Clearing the flag lets a later call retry. If the fetch itself
							// threw, the ID stays null.
							PushNotificationsRegistrationManager.this.registeringOnGCMService = false;
						}
					}else if (!PushNotificationsRegistrationManager.this.gcmRegisteredOnWSBridge) {
						attemptRegisterOnWSBridge();
					}else {
						//We already have the required registration IDs
						PushNotificationsRegistrationManager.this.registeringOnGCMService = false;
					}
				}
			}
		});
	}

	/**
	 * @return the GCM registration Id or null, if we are currently attempting to register or if we couldn't register
	 */
	public String getGCMRegistrationId() {
		return this.gcmRegistrationId;
	}


	/**
	 * Tries to register if its not already done
	 */
	@Override
	public void onCreate() {
		attemptRegisterIfNecessary();
	}

	@Override
	public void onUserLogout() {
		//Delete GCM registration if registered on the ws bridge
		if (this.gcmRegisteredOnWSBridge) {
			// No callback is passed, so the delete's outcome is not observed and the flag is
			// cleared anyway. The ID is kept, so a later attempt only repeats the bridge step.
			this.service.wsAPIBridge.deletePushNotificationsRegistration(this.gcmRegistrationId, null);
			this.gcmRegisteredOnWSBridge = false;
		}
	}

}
