package com.dravizo.controller.service.academicaccount;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.pref.IntegerPrefFilePropertie;
import com.dravizo.androidutils.pref.LongPrefFilePropertie;
import com.dravizo.androidutils.pref.StringPrefFilePropertie;
import com.dravizo.controller.service.OLLService;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationInfo;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;

import java.util.List;

/**
 * Per-integration academic account state, stored in the shared "integration_settings" preference
 * file. Every key is prefixed with getStorageName() so that subclasses can share the file without
 * overwriting each other. Account changes are serialized through accountChangeOccurring.
 */
public abstract class AcademicAccountInfo  {

	private static final String INTEGRATION_SETTINGS_PREF_FILE_NAME = "integration_settings";

	// Preference keys
	private static final String PREF_KEY_ACCOUNT_STATUS = "account_status";
	private static final String PREF_KEY_COURSE_ACADEMIC_ACCOUNT = "course_academic_account";
	private static final String PREF_KEY_COURSE_ACADEMIC_ACCOUNT_SYNC_INTERVAL = "course_academic_account_sync_interval";
	private static final String PREF_KEY_LAST_SYNC_STARTED_CLIENT_TIME = "last_sync_started_client_time";
	private static final String PREF_KEY_LAST_SYNC_STARTED_SERVER_TIME = "last_sync_started_server_time";
	private static final String PREF_KEY_LAST_SYNC_SUCCESS_TIME = "last_sync_success_time";
	private static final String PREF_KEY_PASSWORD_CIPHERTEXT = "password_ciphertext";
	private static final String PREF_KEY_REMINDER_STATUS = "reminder_status";
	private static final String PREF_KEY_SYNC_STATUS = "sync_status";
	private static final String PREF_KEY_USERNAME = "username";

	
	/**
	 * These values are persisted as ints under PREF_KEY_ACCOUNT_STATUS, so renumbering them
	 * changes the meaning of already stored statuses.
	 */
	public static final int ACCOUNT_NOT_AVAILABLE = 0; // Academic account is not available (no integration)
	public static final int ACCOUNT_NOT_CONFIGURED = 1; // Academic account configuration credentials are not set up
	public static final int ACCOUNT_CONFIGURED = 2; // Academic account was configured, but not confirmed as valid
	public static final int ACCOUNT_WORKING = 3; // Academic account configuration/syncing request is not finished
	public static final int ACCOUNT_CONFIGURED_VALID = 4; // Academic account was configured and confirmed as valid
	public static final int ACCOUNT_CONFIGURED_INVALID = 5; // Academic account was configured, but was rejected

	/**
	 * This is used only as the stored default, before any sync has been attempted.
	 */
	private static final int SYNC_NEVER_STARTED = 0;
	public static final int SYNC_START_FAILED = 1;
	public static final int SYNC_START_SUCCEEDED = 2;
	public static final int SYNC_FINISHED_SUCCESS = 3;
	public static final int SYNC_FINISHED_FAILED = 4;
		
	public static final int REMINDER_DISABLED = 0;
	public static final int REMINDER_ENABLED = 1;
			
	@NonNull
	final OLLService service;

	@Nullable
	private IntegrationInfo integrationInfo = null;
	
	
	private final AcademicAccountPrefFilePropertie academicAccount;
	private final LongPrefFilePropertie academicAccountSyncInterval;
	private final StringPrefFilePropertie username;
	private final StringPrefFilePropertie cipherPassword;
	private final IntegerPrefFilePropertie accountStatus;
	private final IntegerPrefFilePropertie reminderStatus;
	private final LongPrefFilePropertie lastSuccessfullSyncTime;
	private final LongPrefFilePropertie lastStartedSyncClientTime;
	private final LongPrefFilePropertie lastStartedSyncServerTime;
	private final IntegerPrefFilePropertie syncStatus;

	
	
	/**
	 * The mutex guards only the check-and-set of accountChangeOccurring. Every asynchronous
	 * completion path clears the flag and then notifies the model; a path that skips this blocks
	 * every later configure, delete or sync call. The flag is held in memory only.
	 */
	private final Object accountChangeMutex = new Object();
	private boolean accountChangeOccurring = false;
	
	AcademicAccountInfo(@NonNull OLLService _service) {
		this.service = _service;
		
		// getStorageName() runs inside the base constructor, before subclass fields are assigned,
		// so implementations must not depend on subclass instance state.
		String storageName = this.getStorageName();
		
		this.academicAccount = new AcademicAccountPrefFilePropertie(_service, INTEGRATION_SETTINGS_PREF_FILE_NAME, storageName + PREF_KEY_COURSE_ACADEMIC_ACCOUNT, null);
		this.academicAccountSyncInterval = new LongPrefFilePropertie(_service, INTEGRATION_SETTINGS_PREF_FILE_NAME, storageName + PREF_KEY_COURSE_ACADEMIC_ACCOUNT_SYNC_INTERVAL, 0l);
		this.username = new StringPrefFilePropertie(_service, INTEGRATION_SETTINGS_PREF_FILE_NAME, storageName + PREF_KEY_USERNAME, "");
		this.cipherPassword = new StringPrefFilePropertie(_service, INTEGRATION_SETTINGS_PREF_FILE_NAME, storageName + PREF_KEY_PASSWORD_CIPHERTEXT, "");
		this.accountStatus = new IntegerPrefFilePropertie(_service, INTEGRATION_SETTINGS_PREF_FILE_NAME, storageName + PREF_KEY_ACCOUNT_STATUS, 0);
		// A default of 1 is REMINDER_ENABLED, the same value clearAcademicAccountInfo() restores.
		this.reminderStatus = new IntegerPrefFilePropertie(_service, INTEGRATION_SETTINGS_PREF_FILE_NAME, storageName + PREF_KEY_REMINDER_STATUS, 1);
		// -1 marks "no time recorded"; getLastSuccessfullSyncTimeToString() depends on this
		// sentinel.
		this.lastSuccessfullSyncTime = new LongPrefFilePropertie(_service, INTEGRATION_SETTINGS_PREF_FILE_NAME, storageName + PREF_KEY_LAST_SYNC_SUCCESS_TIME, -1l);
		this.lastStartedSyncClientTime = new LongPrefFilePropertie(_service, INTEGRATION_SETTINGS_PREF_FILE_NAME, storageName + PREF_KEY_LAST_SYNC_STARTED_CLIENT_TIME, -1l);
		this.lastStartedSyncServerTime = new LongPrefFilePropertie(_service, INTEGRATION_SETTINGS_PREF_FILE_NAME, storageName + PREF_KEY_LAST_SYNC_STARTED_SERVER_TIME, -1l);
		this.syncStatus = new IntegerPrefFilePropertie(_service, INTEGRATION_SETTINGS_PREF_FILE_NAME, storageName + PREF_KEY_SYNC_STATUS, SYNC_NEVER_STARTED);
	}
	
	
	/**
	 * This resets to the no-integration state. The username, sync status and sync start times are
	 * kept. setAcademicAccount(null) also resets the stored sync interval to 0.
	 */
	public final void clearAcademicAccountInfo() {
		this.setReminderStatus(REMINDER_ENABLED);
		this.setLastSuccessfullSyncTime(-1l);
		this.setIntegrationInfo(null);
		this.setAcademicAccount(null);
		this.setCipherPassword("");
		this.setAccountStatus(ACCOUNT_NOT_AVAILABLE);
	}
		
	
	
	/**
	 * Keeps only the integration that the app uses from the given list.
	 */
	public abstract void updateIntegrationInfo(List<IntegrationInfo> integrations);
	
	
	/**
	 * If neither the main type nor any alternative type matches, all stored account data is wiped.
	 * Otherwise the status is only promoted out of ACCOUNT_NOT_AVAILABLE; any other status is left
	 * as it is.
	 */
	final void updateIntegrationInfo(List<IntegrationInfo> learningTools, int multipleIntegrationType, int... orIntegrationType) {
		IntegrationInfo integrationInfo = getIntegrationInfoFromList(learningTools, multipleIntegrationType, orIntegrationType);
		
		if (integrationInfo == null) {
			this.clearAcademicAccountInfo();
		} else {
			this.setIntegrationInfo(integrationInfo);
			
			// clear the status if we previously didn't have an integration
			if(this.getAccountStatus() == ACCOUNT_NOT_AVAILABLE){
				this.setAccountStatus(ACCOUNT_NOT_CONFIGURED);
			}
		}
	}

	protected abstract String getStorageName();


	@Nullable 
	public String getUsername() {
		return this.username.getValue();
	}

	
		
	long getLastStartedSyncServerTime() {
		return this.lastStartedSyncServerTime.getValue();
	}

	
	public long getLastSuccessfullSyncTime() {
		return this.lastSuccessfullSyncTime.getValue();
	}

	
	public String getLastSuccessfullSyncTimeToString() {
		Long lastSyncTimeMillis = this.lastSuccessfullSyncTime.getValue();
		// The Long is unboxed here, so -1 matches the stored default set in the constructor.
		if (lastSyncTimeMillis == -1) {
			return service.getString(com.dravizo.R.string.never);
		} else {
			return Utils.getDateTimeStringFromTimeEpochMillis(lastSyncTimeMillis);
		}
	}

	
	public int getSyncStatus(){
		return this.syncStatus.getValue();
	}

	
	public int getAccountStatus(){
		return this.accountStatus.getValue();
	}

	
	public int getReminderStatus(){
		return this.reminderStatus.getValue();
	}

	
	public void setReminderStatus(int status){
		this.reminderStatus.setValue(status);
	}

	
	@Nullable
	public AcademicAccount getAcademicAccount() {
		return this.academicAccount.getValue();
	}

	
	@Nullable
	public IntegrationInfo getIntegrationInfo() {
		return this.integrationInfo;
	}

	
	/**
	 * @return 0 if the user does not have an academic account set up
	 */
	int getAcademicAccountId() {
		AcademicAccount ac = this.academicAccount.getValue();
		return ac == null ? 0 : ac.id;
	}

	
	public long getAcademicAccountSyncInterval() {
		return this.academicAccountSyncInterval.getValue();
	}

	
	String getCipherPassword() {
		return this.cipherPassword.getValue();
	}


	boolean isCipherPassword(){
		String cipherPassword = this.getCipherPassword();
		return !Utils.isStringNullOrEmpty(cipherPassword);
	}
	
	
	/**
	 * The sync interval has its own preference mirroring the account, so clearing the account also
	 * resets the interval to 0.
	 */
	void setAcademicAccount(@Nullable AcademicAccount _academicAccount) {
		this.academicAccount.setValue(_academicAccount);
		if(_academicAccount == null){
			this.academicAccountSyncInterval.setValue(0l);
		}else {
			this.academicAccountSyncInterval.setValue(_academicAccount.sync_interval);
		}
	}



	void setUsername(String _username) {
		this.username.setValue(_username);
	}


	void setCipherPassword(String _cipherPassword) {
		this.cipherPassword.setValue(_cipherPassword);
	}


	void setAccountStatus(int _status){
		this.accountStatus.setValue(_status);
	}


	void setLastStartedSyncClientTime(long _time){
		this.lastStartedSyncClientTime.setValue(_time);
	}


	void setLastStartedSyncServerTime(long _time){
		this.lastStartedSyncServerTime.setValue(_time);
	}


	void setLastSuccessfullSyncTime(long _time){
		this.lastSuccessfullSyncTime.setValue(_time);
	}

	
	void setSyncStatus(int _status){
		this.syncStatus.setValue(_status);
	}


	void setAccountChangeOccurring(boolean _accountChangeOccurring) {
		this.accountChangeOccurring = _accountChangeOccurring;
	}
	
		
	private void setIntegrationInfo(@Nullable IntegrationInfo _integrationInfo) {
		this.integrationInfo = _integrationInfo;
	}


	/**
	 * Looks up an existing academic account of the given type without sending credentials
	 * @param _initialAccountStatus status restored if no account is found
	 */
	private void configureAcademicAccountGet(final int _academicAccountType, final int _initialAccountStatus) {
		// If the account was previously configured, we get the correct data back from the server.
		// If it doesn't exist, the initial status is restored.
		getExistingAcademicAccount(_academicAccountType, new GetRequestCallBack<AcademicAccount>() {
			@Override
			protected void requestResult(@Nullable AcademicAccount _academicAccount, int _responseCode, String _errorMsg) {
				if (_academicAccount == null) {
					setAccountStatus(_initialAccountStatus);
				} else {
					setAcademicAccount(_academicAccount);
					setUsername(_academicAccount.username);
					setCipherPassword("");
					setAccountStatus(ACCOUNT_CONFIGURED_VALID);

				}
				setAccountChangeOccurring(false);
				service.getModel().notifyAcademicAccountChanged();
			}
		});
	}


	
	/**
	 * A null _initialAccountStatus leaves the status untouched when the PUT fails.
	 */
	private void configureAcademicAccountPut(final int _academicAccountType, 
					@NonNull final IntegrationAuthData _authData,
					final Integer _initialAccountStatus,
					@Nullable final Callback<Tuple2<Integer,String>> _httpErrorCodeCallback) {

		service.getWsAPIBridge().putAcademicAccount(getAcademicAccountId(), _authData.username, _authData.password, _authData.syncInterval, new PutRequestCallBack<AcademicAccount>() {
			@Override
			protected void requestResult(@Nullable AcademicAccount _academicAccount, int _responseCode, String _errorMsg) {
				if (_academicAccount == null) {
					if(_initialAccountStatus != null) {
						setAccountStatus(_initialAccountStatus);
					}
					setAccountChangeOccurring(false);
					service.getModel().notifyAcademicAccountChanged();
					
					if (_httpErrorCodeCallback != null) {
						_httpErrorCodeCallback.result(new Tuple2<Integer,String>(_responseCode, _errorMsg));
					}
					
				} else {
					// On success the PUT result goes through the 201 branch of
					// postAcademicAccountResult whatever the real response code was. That branch
					// stores the returned account again, marks it valid and starts a sync.
					setAcademicAccount(null);
					postAcademicAccountResult(_academicAccountType, _authData, _academicAccount, 201, _errorMsg, _httpErrorCodeCallback);
				}
			}
		});
	}
	
	
	/**
	 * Requests the server for the existing academic account of the given type and passes
	 * the first one found (or null) to the callback.
	 * @param _academicAccountType type of academic account to look up
	 * @param _callback receives the account, response code and error message
	 */
	private void getExistingAcademicAccount(int _academicAccountType, @NonNull final GetRequestCallBack<AcademicAccount> _callback) {
		service.getWsAPIBridge().getAcademicAccount(_academicAccountType, new GetRequestCallBack<ResourcesListResource<AcademicAccount>>() {

			@Override
			protected void requestResult(ResourcesListResource<AcademicAccount> _resourcesListResource, int _responseCode, String _errorMsg) {
				// A null list or an empty list gives null. When several accounts are returned,
				// only the first is used.
				if (_resourcesListResource == null || _resourcesListResource.resourcesList.isEmpty()) {
					_callback.requestCompleted(null, _responseCode, _errorMsg);
				} else {
					_callback.requestCompleted(_resourcesListResource.resourcesList.get(0), _responseCode, _errorMsg);
				}
			}
		});
	}


	
	/**
	 * Chooses the integration info matching our type of integration or one of its alternatives.
	 * An integration allowing registration is returned right away; otherwise the last matching one is used.
	 */
	private static IntegrationInfo getIntegrationInfoFromList(List<IntegrationInfo> _learningTools, int _multipleIntegrationType, int... _orIntegrationType) {
		// The main type and the alternative types have equal rank, and list order decides. The
		// first match that allows registration wins at once; otherwise the last restrictive match
		// is returned. For example, [m without registration, alt with registration] gives the alt
		// entry, [m without, alt without] gives the alt entry, and an empty list gives null. The
		// list must not be null.
		IntegrationInfo restrictiveIntegration = null;
		for(IntegrationInfo integration : _learningTools){
			if(integration.integration_type == _multipleIntegrationType){
				if(integration.allow_registration){
					return integration;
				}else{
					restrictiveIntegration = integration;
				}
			}else{
				// We give priority to a integration of one of the types, and will only return private integrations if no public integration is available 
				for(int type : _orIntegrationType){
					if(integration.integration_type == type){
						if(integration.allow_registration){
							return integration;
						}else{
							restrictiveIntegration = integration;
						}
					}
				}
			}
		}
		return restrictiveIntegration;
	}
	
	
	/**
	 * Utils function to tell if the currently configured integration / academic account is a SIS one
	 */
	private boolean isSISIntegration() {
		IntegrationInfo integrationInfo = this.getIntegrationInfo();
		return integrationInfo != null && integrationInfo.isSISIntegration();
	}
	
	
	private void postAcademicAccount(final int _academicAccountType,
									@NonNull final IntegrationAuthData _authData,
									@Nullable final Callback<Tuple2<Integer, String>> _httpErrorCodeCallback) {

		service.getWsAPIBridge().postAcademicAccount(_academicAccountType, _authData.username, _authData.password, _authData.syncInterval, new PostRequestCallBack<AcademicAccount>() {
			@Override
			protected void requestResult(AcademicAccount _newAcademicAccount, int _responseCode, String _errorMsg) {
				postAcademicAccountResult(_academicAccountType, _authData, _newAcademicAccount, _responseCode, _errorMsg, _httpErrorCodeCallback);
			}
		});
	}
	
	
	private void postAcademicAccountResult(final int _academicAccountType,
										@NonNull final IntegrationAuthData _authData,
										@NonNull AcademicAccount _newAcademicAccount, 
										int _responseCode, String _errorMsg,
										@Nullable final Callback<Tuple2<Integer,String>> _httpErrorCodeCallback) {

		// 409 means an account already exists on the server. Fetching it supplies the id needed to
		// update it.
		if (_responseCode == 409) {
			// If the user already has an academic account, GET it
			getExistingAcademicAccount(_academicAccountType, new GetRequestCallBack<AcademicAccount>() {

				@Override
				protected void requestResult(@Nullable AcademicAccount _existingAcademicAccount, int _existingAccountResponseCode, String _existingAccountErrorMsg) {
					// The callback receives the GET response, not the 409.
					if (_existingAcademicAccount == null) {
						setAcademicAccount(null);
						setUsername(_authData.username);
						setCipherPassword("");
						setAccountStatus(ACCOUNT_CONFIGURED);
						
						setAccountChangeOccurring(false);
						service.getModel().notifyAcademicAccountChanged();
						
						if (_httpErrorCodeCallback != null) {
							_httpErrorCodeCallback.result(new Tuple2<Integer,String>(_existingAccountResponseCode, _existingAccountErrorMsg));
						}
					} else {
						setAcademicAccount(_existingAcademicAccount);
						
						if (!isClientSideAuth()) {
							// Now that we have the ID, PUT the new credentials
							configureAcademicAccountPut(_academicAccountType, _authData, null, _httpErrorCodeCallback);
						
						} else {
							// For client-side auth, the existing account is taken as successfully created
							postAcademicAccountResult(_academicAccountType, _authData, _existingAcademicAccount, 201, "", _httpErrorCodeCallback);
						}
					}
				}
			});
		} else {
			// 201 means created and confirmed, and 403 means the credentials were rejected. Any
			// other code, including -1, leaves the credentials stored but unconfirmed.
			if (_responseCode == 201) {
				setAcademicAccount(_newAcademicAccount);
				setUsername(_authData.username);
				setCipherPassword(_newAcademicAccount.password_ciphertext);
				setAccountStatus(ACCOUNT_CONFIGURED_VALID);
				
			} else if (_responseCode == 403) {
				setAcademicAccount(null);
				setUsername(_authData.username);
				setCipherPassword(""); // We didn't get a new password
				setAccountStatus(ACCOUNT_CONFIGURED_INVALID);
				
			} else {
				setAcademicAccount(null);
				setUsername(_authData.username);
				setCipherPassword(""); // We didn't get a new password
				setAccountStatus(ACCOUNT_CONFIGURED);
			}
			
			// The flag must be cleared before startAcademicAccountSync below, which returns early
			// while a change is in progress.
			setAccountChangeOccurring(false);
			service.getModel().notifyAcademicAccountChanged();
			
			if (_httpErrorCodeCallback != null) {
				_httpErrorCodeCallback.result(new Tuple2<Integer,String>(_responseCode, _errorMsg));
			}
			
			if (_responseCode == 201) {
				startAcademicAccountSync(_authData);
			}
		}
	}


	/**
	 * Configures the academic account for the current integration
	 *
	 * @param _authData     can be null
	 */
	public void configureAcademicAccount(@Nullable final IntegrationAuthData _authData, @Nullable final Callback<Tuple2<Integer,String>> _httpErrorCodeCallback) {
		// Nothing happens, not even a notification, when there is no integration. The status is
		// read before ACCOUNT_WORKING is set so that a failure can restore it. Null _authData only
		// looks up an existing account.
		IntegrationInfo integrationInfo = this.getIntegrationInfo();
		if (integrationInfo != null) {
			synchronized (this.accountChangeMutex) {
				if (this.accountChangeOccurring == true) {
					service.getModel().notifyAcademicAccountChanged();
					return;
				}
				this.setAccountChangeOccurring(true);	
			}
			
			final int academicAccountType = integrationInfo.app_academic_account_type;
			
			final int initialAccountStatus = this.getAccountStatus();
			this.setAccountStatus(ACCOUNT_WORKING);

			if(_authData == null) {
				this.configureAcademicAccountGet(academicAccountType, initialAccountStatus);
			}else{
				// We check if the academic account already exists. If it does exist, we PUT it. If not, we POST it
				if (this.getAcademicAccountId() == 0) {
					this.postAcademicAccount(academicAccountType, _authData, _httpErrorCodeCallback);
				}else{
					this.configureAcademicAccountPut(academicAccountType, _authData, initialAccountStatus, _httpErrorCodeCallback);
				}

			}
		}
	}

	
	
	
	public void deleteAcademicAccount() {
		synchronized (this.accountChangeMutex) {
			if (this.accountChangeOccurring == true) {
				service.getModel().notifyAcademicAccountChanged();
				return;
			}
			this.setAccountChangeOccurring(true);	
		}
		
		// With no stored account id there is nothing to delete on the server, so the call only
		// releases the flag.
		if (this.getAcademicAccountId() == 0) {
			this.setAccountChangeOccurring(false);
			service.getModel().notifyAcademicAccountChanged();
		
		} else {
			
			final int initialAccountStatus = this.getAccountStatus();
			this.setAccountStatus(ACCOUNT_WORKING);
			
			service.getWsAPIBridge().deleteAcademicAccount(getAcademicAccountId(), new DeleteRequestCallBack<AcademicAccount>() {
				@Override
				public void requestResult(AcademicAccount _result, int _resultCode, String _webServicePrivateErrorCode ) {
					// Any result other than -1, including an error code, is treated as a deletion
					// and clears local data. The username is kept.
					if (_resultCode == -1) {
						// If the user has a connectivity problem, we choose to just reset the status to what it initially was
						setAccountStatus(initialAccountStatus);
						
					} else {
						setAcademicAccount(null);
						setCipherPassword("");
						setAccountStatus(ACCOUNT_NOT_CONFIGURED);
					}
					
					setAccountChangeOccurring(false);
					service.getModel().notifyAcademicAccountChanged();
				}
			});
		}
	}
	
	
	public boolean isClientSideAuth(){
		IntegrationInfo integrationInfo = this.getIntegrationInfo();
		// Only integration types 5 and 7 count as client-side auth.
		return integrationInfo != null && (integrationInfo.integration_type == 5 || integrationInfo.integration_type == 7);
	}


	/**
	 * A null username becomes "". The password field holds the stored ciphertext, not a plain
	 * password.
	 */
	@NonNull
	public IntegrationAuthData getIntegrationAuthData() {
		String username = this.getUsername();
		
		if (username == null) {
			username = "";
		}
		
		return new IntegrationAuthData(username, this.getCipherPassword(), this.getAcademicAccountSyncInterval());
	}


	/**
	 * Will call sync endpoints for the current academic account and user
	 * @param _authData may be null
	 */
	public void startAcademicAccountSync(@Nullable final IntegrationAuthData _authData) {
		synchronized (this.accountChangeMutex) {
			if (this.accountChangeOccurring == true) {
				service.getModel().notifyAcademicAccountChanged();
				return;
			}
			this.setAccountChangeOccurring(true);	
		}
		
		// A sync runs only for a stored account that is already confirmed valid.
		if (this.getAcademicAccountId() == 0 || this.getAccountStatus() != ACCOUNT_CONFIGURED_VALID) {
			this.setAccountChangeOccurring(false);
			service.getModel().notifyAcademicAccountChanged();
			
		} else {
			// Get the existing academic account and start the update
			final int academicAccountId = this.getAcademicAccountId();
			final int initialAccountStatus = this.getAccountStatus();
			this.setAccountStatus(ACCOUNT_WORKING);
			// The model is notified here so that ACCOUNT_WORKING is shown while the requests run.
			service.getModel().notifyAcademicAccountChanged();
			
			service.getWsAPIBridge().getAcademicAccountById(academicAccountId, new GetRequestCallBack<AcademicAccount>() {
				@Override
				protected void requestResult(@Nullable AcademicAccount _academicAccount, int _responseCode, String _errorMsg) {
					if (_academicAccount == null) {
						// -1 restores the earlier status. Any other failure drops the account and
						// marks it invalid.
						if (_responseCode == -1) {
							// If the user has a connectivity problem, we choose to just reset the status to what it initially was
							setAccountStatus(initialAccountStatus);
						} else {
							setAcademicAccount(null);
							setCipherPassword("");
							setAccountStatus(ACCOUNT_CONFIGURED_INVALID);
						}
						
						setAccountChangeOccurring(false);
						service.getModel().notifyAcademicAccountChanged();
						
					} else {
						setAcademicAccount(_academicAccount);
						
						// Only SIS integrations that are given credentials send them first.
						// isCipherPassword() reports whether a stored ciphertext exists; it is then
						// sent instead of the password in _authData.
						if (_authData != null && isSISIntegration()) {
							
							service.getWsAPIBridge().putUserAcademicAccountSync(academicAccountId, isCipherPassword() ? getCipherPassword() : _authData.password, isClientSideAuth(), isCipherPassword(), new PutRequestCallBack<User>() {
								@Override
								protected void requestResult(@Nullable User _user) {
									if (_user == null) {
										// The account status is restored and SYNC_START_FAILED is
										// recorded.
										setAccountStatus(initialAccountStatus);
										setSyncStatus(SYNC_START_FAILED);
										
										setAccountChangeOccurring(false);
										service.getModel().notifyAcademicAccountChanged();
										
									} else {
										// The current user is replaced with the server's copy
										// before the sync starts.
										service.getSessionManager().setCurrentUser(_user);
										
										// accountChangeOccurring is still set at this point.
										// startUpdateSyncStatus implementations have to clear it
										// and notify.
										startAcademicAccountSync(_academicAccount, _authData, initialAccountStatus);
									}
								}
							});
							
						} else {
							startAcademicAccountSync(_academicAccount, _authData, initialAccountStatus);
						}
					}
				}
			});
		}
	}


	/**
	 * Starts the update sync status request for the given academic account
	 * @param _academicAccount account whose last successful sync time is used
	 * @param _textbookLoginCredentials may be null
	 * @param _initialAccountStatus account status before the sync was started
	 */
	private void startAcademicAccountSync(@NonNull AcademicAccount _academicAccount, @Nullable IntegrationAuthData _textbookLoginCredentials, int _initialAccountStatus) {
		// This converts seconds to milliseconds; for example, 1,000 s becomes 1,000,000 ms. The L
		// suffix makes the product a long.
		long lastSuccessSyncTimeTime = _academicAccount.last_successful_sync_time * 1000L;
		this.startUpdateSyncStatus(_textbookLoginCredentials, lastSuccessSyncTimeTime, _initialAccountStatus);
	}
	

	protected abstract void startUpdateSyncStatus(@Nullable IntegrationAuthData _textbookLoginCredentials, final long _lastSuccessfullSyncTime, final int _accountInitialStatus);
	
}
