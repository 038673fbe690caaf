/*
 * A sub page for one integration where the user signs in, opens the linked account's details,
 * starts a data sync and opens the current term. initComponents builds a sign-in header and three
 * rows (account, sync, current term), registers a model listener that calls refreshUI, and then
 * calls refreshUI itself. refreshUIImpl loads calendars from the local DB and hands them to
 * refreshUIRun on the UI thread, which picks the current term and shows or hides rows by account
 * and sync status. Sign-in and sync both start with IntegrationAuth.performIntegrationAuth, then
 * go on to configureAcademicAccount or startAcademicAccountSync. While the sync status is
 * SYNC_START_SUCCEEDED, refreshUIRun schedules PageRefreshHandler to poll the status.
 */
package com.dravizo.view.page.integration;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.academicaccount.IntegrationAuthData;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationInfo;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.login.integration.IntegrationAuth;
import com.dravizo.view.page.schedule.subpage.calendars.TermSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class IntegrationConfigPage extends AbstractSubPage {

	/**
	 * Delay passed to handler.runHandleMessageWithDelay each time refreshUIRun sees
	 * SYNC_START_SUCCEEDED.
	 */
	private static final long SYNC_STATUS_REFRESH_INTERVAL = 3000; //3secs
	
	@NonNull
	private final AcademicAccountInfo academicAccountInfo;
	
	@NonNull
	private final IntegrationInfo integrationInfo;
	
	/**
	 * These view fields are set only in initComponents and read by refreshUIRun, so a refresh must
	 * not run before initComponents.
	 */
	private IntegrationSignInHeader integrationSignInHeader;
	private LinearLayout syncDataRowContainer;
	/**
	 * Kept as a field so refreshUIRun can detach it while a sync runs and attach it again
	 * afterwards.
	 */
	private OLLAOnClickListener syncActionClickListener;
	private SimpleListElementDisplay.SimpleListElementViewHolder syncMyDataViewHolder;
	private LinearLayout viewCurrentTermRowContainer;
	private SimpleListElementDisplay.SimpleListElementViewHolder currentTermViewHolder;
	private SimpleListElementDisplay.SimpleListElementViewHolder accountViewHolder;
	
	/**
	 * UserCalendar term element for view current calendars
	 */
	@Nullable
	private UserCalendar currentTerm = null;
	
	/**
	 * Every calendar of type 10 from the last refresh, in the order the DB returned them; it is
	 * cleared and refilled on each refresh and passed to TermSubPage.
	 */
	@NonNull
	private final List<UserCalendar> currentTermList = new ArrayList<UserCalendar>();
	
	/**
	 * A PageRefreshHandler that holds this page through a weak reference.
	 */
	private final MainActivity.OLLHandler<IntegrationConfigPage> handler;
	
	/**
	 * whether the initial sync was already started by this page
	 */
	private boolean firstUpdateDone = false;
	
	
	public IntegrationConfigPage(@NonNull MainView mainView, @NonNull AcademicAccountInfo academicAccountInfo, @NonNull IntegrationInfo integrationInfo) {
		super(mainView);
		
		this.academicAccountInfo = academicAccountInfo;
		this.integrationInfo = integrationInfo;
		
		this.handler = new PageRefreshHandler(this);
	}

	
	/**
	 * Handles one poll of the sync status. It never schedules itself again; the next message is
	 * scheduled only by refreshUIRun. Polling therefore goes on only while refreshes keep seeing
	 * SYNC_START_SUCCEEDED.
	 */
	private static class PageRefreshHandler extends MainActivity.OLLHandler<IntegrationConfigPage> {

		public PageRefreshHandler(IntegrationConfigPage reference) {
			super(reference);
		}

		@Override
		public void handleMessage(Message msg) {
			IntegrationConfigPage page = this.weakReference.get();
			if (page == null || page.killed) {
				//page does not exists or is dead
				return;
			}
			// Returning here without scheduling anything ends the polling loop.
			if (page.academicAccountInfo.getSyncStatus() != AcademicAccountInfo.SYNC_START_SUCCEEDED) {
				//stop refresh
				return;
			}
			
			//check for sync status change
			page.academicAccountInfo.startAcademicAccountSync(null);
		}
	}
	
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_integration_config;
	}

	/**
	 * Any row click or model change after this point goes through refreshUI, which keeps the rows
	 * in step with academicAccountInfo.
	 */
	@Override
	public void initComponents(View view) {
		// Passing false makes the header use the credential prompt text, not the register prompt.
		// The anonymous subclass reads the outer page's integrationInfo for the button label.
		this.integrationSignInHeader = new IntegrationSignInHeader(this.controller.getMainActivity(), view, this.academicAccountInfo.getIntegrationInfo(), false) {
			@Override
			protected String getSignInButtonText() {
				return IntegrationConfigPage.this.controller.getMainActivity().getString(R.string.connect_with_x, IntegrationConfigPage.this.integrationInfo.integration_short_name);
			}
			
			@Override
			protected void signInButtonAction(OLLAUIActionListenerCallback uiActionListenerCallback) {
				startConfigureAction();
				// Reports completion right after starting the flow, with event type "integration".
				// The sign-in itself continues asynchronously.
				uiActionListenerCallback.onUIActionCompleted(null, new AnalyticsManager.EventPropertiesBuilder().
						set(AnalyticsManager.EventProperties.TYPE.friendlyName, "integration").
						build());
			}
		};
		
		
		
		
		/**
		 * 
		 * ACCOUNT BUTTON
		 * 
		 */
		LinearLayout accountContainer = (LinearLayout) view.findViewById(R.id.subpage_integration_config_account_container);
		
		// The empty long description is a placeholder; refreshUIRun fills it with the account
		// username.
		this.accountViewHolder = OLLListElementDisplay.getViewHolderForListAdapter(this.controller, null, accountContainer, new SimpleListElementDisplay.SLEDParams.Builder().
				setLayout(SimpleListElementDisplay.RowLayout.MEDIUM_ROW).
				setIconSize(32).
				setIconBackgroundOutline(false).
				setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.flat_icon_account)).
				setTitle(this.controller.getMainActivity().getString(R.string.account)).
				setLongDescription(""));
		
		OLLRFBGDrawable.createSquareLightBgNoBorder(this.accountViewHolder.rootView);
		
		accountContainer.addView(this.accountViewHolder.rootView);
		// The separator is inflated with attachToRoot false and then added explicitly, so it sits
		// after the row in the container.
		accountContainer.addView(this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, accountContainer, false));
		
		this.accountViewHolder.rootView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.INTEGRATION_CONFIG_ACCOUNT) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
				accountButtonAction();
				uiActionListenerCallback.onUIActionCompleted();
			}
		});
		/**
		 * 
		 * SYNC DATA BUTTON
		 * 
		 */
		this.syncDataRowContainer = (LinearLayout) view.findViewById(R.id.subpage_integration_config_sync_data_container);
		

		this.syncMyDataViewHolder = OLLListElementDisplay.getViewHolderForListAdapter(this.controller, null, this.syncDataRowContainer,
				new SimpleListElementDisplay.SLEDParams.Builder().
				setLayout(SimpleListElementDisplay.RowLayout.MEDIUM_ROW).
				setIconSize(32).
				setIconBackgroundOutline(false).
				setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.flat_icon_syncterm)).
				setTitle(this.controller.getMainActivity().getString(R.string.sync_data)).
				setLongDescription(""));

		
		OLLRFBGDrawable.createSquareLightBgNoBorder(this.syncMyDataViewHolder.rootView);
		
		
		this.syncDataRowContainer.addView(this.syncMyDataViewHolder.rootView);
		this.syncDataRowContainer.addView(this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, this.syncDataRowContainer, false));
		
		// The same instance is attached here and again in refreshUIRun, which also sets it to null
		// while a sync is running.
		this.syncActionClickListener = new OLLAOnClickListener(OLLAAppAction.SYNC_NOW) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
				syncButtonAction();
				uiActionListenerCallback.onUIActionCompleted();
			}
		};
		this.syncMyDataViewHolder.rootView.setOnClickListener(this.syncActionClickListener);
		
		
		/**
		 * 
		 * CURRENT TERM BUTTON
		 * 
		 */
		this.viewCurrentTermRowContainer = (LinearLayout) view.findViewById(R.id.subpage_integration_config_view_current_term_row_container);
		

		this.currentTermViewHolder = OLLListElementDisplay.getViewHolderForListAdapter(
				this.controller,
				null,
				this.viewCurrentTermRowContainer,
				new SimpleListElementDisplay.SLEDParams.Builder().
				setLayout(SimpleListElementDisplay.RowLayout.MEDIUM_ROW).
				setIconSize(32).
				setIconBackgroundOutline(false).
				setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.flat_icon_term)).
				setTitle(this.controller.getMainActivity().getString(R.string.current_term)).
				setLongDescription(""));

		
		View rootView = this.currentTermViewHolder.rootView;
		OLLRFBGDrawable.createSquareLightBgNoBorder(rootView);
		
		this.viewCurrentTermRowContainer.addView(rootView);
		this.viewCurrentTermRowContainer.addView(this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, this.viewCurrentTermRowContainer, false));
		
		/**
		 * On Click Listener
		 */
		rootView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.VIEW_ALL_TERMS) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
				// When no current term was found, the click does nothing and reports no
				// completion. When a term was found, the analytics value is that term's id.
				if (IntegrationConfigPage.this.currentTerm != null) {
					openPage(new TermSubPage(IntegrationConfigPage.this.mainView, IntegrationConfigPage.this.currentTerm, IntegrationConfigPage.this.currentTermList));
					uiActionListenerCallback.onUIActionCompleted(IntegrationConfigPage.this.currentTerm == null ? null : Integer.valueOf(IntegrationConfigPage.this.currentTerm.id));
				}
				
			}
		});
		
		// Any academicAccountChanged event rebuilds the whole UI from the local DB and the account
		// state.
		addModelListener(new OLLModelAdapter() {
			@Override
			public void academicAccountChanged() {
				IntegrationConfigPage.this.refreshUI();
			}
		});
		this.refreshUI();
	}
	
	/**
	 * If the integration has no sync prompt text, configuration starts at once. Otherwise a yes/no
	 * dialog with an empty title shows that text, and only the "yes" button continues.
	 */
	private void startConfigureAction() {
		if (Utils.isStringNullOrEmpty(this.integrationInfo.app_sync_prompt_text)) {
			startConfigureActionRun();
		} else {
			AndroidUtils.showYesNoDialogWithStrings(this.controller.getMainActivity(), "", this.integrationInfo.app_sync_prompt_text, this.controller.getMainActivity().getString(R.string.yes_continue), this.controller.getMainActivity().getString(R.string.cancel), new Runnable() {
				@Override
				public void run() {
					startConfigureActionRun();
				}
			});
		}
	}
	
	/**
	 * The UI is refreshed whether or not auth returned data. A null result ends the flow there.
	 */
	private void startConfigureActionRun() {
		IntegrationAuth.performIntegrationAuth(this.controller, this.academicAccountInfo, this.integrationInfo, new Callback<IntegrationAuthData>() {
			@Override
			public void result(@Nullable IntegrationAuthData result) {
				//refresh UI before continuing operations
				IntegrationConfigPage.this.refreshUI();
				if (result != null) {
					startConfigureActionRun2(result);
				}
			}
		});
	}
	
	/**
	 * The wait view stays on until a later refreshUIRun clears it. A null errorInfo means no error
	 * and nothing is shown. Errors are shown on the UI thread, and only while the page is alive.
	 */
	private void startConfigureActionRun2(@NonNull final IntegrationAuthData authData) {
		setWaitViewVisible(true);
		
		this.academicAccountInfo.configureAcademicAccount(authData, new Callback<Tuple2<Integer, String>>() {
			@Override
			public void result(@Nullable final Tuple2<Integer, String> errorInfo) {
				if (errorInfo != null && !IntegrationConfigPage.this.killed) {
					IntegrationConfigPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showErrorMessage(errorInfo.get1(), errorInfo.get2());
						}
					});
				}
			}
		});
	}
	
	/**
	 * Maps an error code to a dialog: 403 with errorField "username" offers a support contact, any
	 * other 403 shows a credentials message, and 504 shows a server message. A null code, a killed
	 * page or any other code shows nothing.
	 */
	private void showErrorMessage(@Nullable Integer code, @Nullable String errorField) {
		if (this.killed || code == null) {
			return;
		}
		
		if (code.intValue() == HttpURLConnection.HTTP_FORBIDDEN) {
			
			
			if ("username".equals(errorField)) {
				
				
				// Webkit cookies are cleared unless the keep-cookies setting is on.
				if (!this.controller.getSettingsManager().isKeepCookies()) {
					AndroidUtils.clearWebkitCookies(this.controller.getMainActivity());
				}
				
				final IntegrationInfo integrationInfo = this.academicAccountInfo.getIntegrationInfo();
				final User currentUser = this.controller.getSessionManager().getCurrentUser();
				
				// The support dialog needs both the integration name and the user's email, so if
				// either is null, nothing is shown for this error.
				if (integrationInfo != null && currentUser != null) {

					// The positive "contact support" button opens a feedback message prefilled
					// with the user's email and the integration name. The "ok" button only
					// dismisses the dialog.
					AndroidUtils.showYesNoDialogWithStrings(
							this.controller.getMainActivity(),
							null,
							this.controller.getMainActivity().getString(R.string.integration_error_message_username, integrationInfo.integration_short_name),
							this.controller.getMainActivity().getString(R.string.contact_support),
							this.controller.getMainActivity().getString(R.string.ok),
							new Runnable() {
								@Override
								public void run() {
									OLLController.actionFeedBackSuggestion(IntegrationConfigPage.this.controller.getMainActivity(), IntegrationConfigPage.this.controller.getMainActivity().getString(R.string.integration_error_username_support_email_body, currentUser.email, integrationInfo.integration_short_name));									
								}
							});

				}
			} else {
				AndroidUtils.showMessageDialog(this.controller.getMainActivity(), R.string.integration_error_message_credentials);
			}

			
		} else if (code.intValue() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {// 504
			AndroidUtils.showMessageDialog(this.controller.getMainActivity(), R.string.integration_error_message_server);
		}
	}
	
	/**
	 * Opens AcademicAccountDetailsPage only for the three configured states, and only when both
	 * the integration info and the academic account exist. Otherwise the tap does nothing.
	 */
	private void accountButtonAction() {
		int status = this.academicAccountInfo.getAccountStatus();
		
		if (status != AcademicAccountInfo.ACCOUNT_CONFIGURED && status != AcademicAccountInfo.ACCOUNT_CONFIGURED_VALID && status != AcademicAccountInfo.ACCOUNT_CONFIGURED_INVALID) {
			return; //dont do anything if account is not in one of those three states
		}
		
		IntegrationInfo integrationInfo = this.academicAccountInfo.getIntegrationInfo();
		AcademicAccount academicAccount = this.academicAccountInfo.getAcademicAccount();
		
		if (integrationInfo == null || academicAccount == null) {
			return;
		}
		
		openPage(new AcademicAccountDetailsPage(this.mainView, this.academicAccountInfo, integrationInfo, academicAccount));
	}
	
	
	/**
	 * Same prompt rule as startConfigureAction: empty prompt text starts at once, otherwise only
	 * "yes" in the dialog continues.
	 */
	private void syncButtonAction() {
		if (Utils.isStringNullOrEmpty(this.integrationInfo.app_sync_prompt_text)) {
			syncButtonActionRun();
		} else {
			AndroidUtils.showYesNoDialogWithStrings(
					this.controller.getMainActivity(),
					"", this.integrationInfo.app_sync_prompt_text,
					this.controller.getMainActivity().getString(R.string.yes_continue),
					this.controller.getMainActivity().getString(R.string.cancel),
					new Runnable() {
						@Override
						public void run() {
							syncButtonActionRun();
						}
					});
		}
	}
	
	
	/**
	 * The wait view is shown before auth starts. The refreshUI inside the callback lets
	 * refreshUIRun clear it again, even when the flow stops early.
	 */
	private void syncButtonActionRun() {
		setWaitViewVisible(true);

		IntegrationAuth.performIntegrationAuth(this.controller, this.academicAccountInfo, this.integrationInfo, new Callback<IntegrationAuthData>() {
			@Override
			public void result(@Nullable IntegrationAuthData result) {
				//refresh UI before continuing operations
				IntegrationConfigPage.this.refreshUI();
				// The flow stops if the user has signed out during auth or auth returned no data.
				if (IntegrationConfigPage.this.controller.getSessionManager().getCurrentUser() == null || result == null) {
					return;
				}
				syncButtonActionRun(result);
			}
		});

	}
	
	/**
	 * If the local sync interval equals the one in the fresh auth data, a plain sync starts with
	 * that data. If they differ (for example 60 locally against 120 from auth), the account is
	 * configured again through startConfigureActionRun2 instead.
	 */
	private void syncButtonActionRun(IntegrationAuthData authData) {
		//Check if we need to reconfigure academic account
		if (this.academicAccountInfo.getAcademicAccountSyncInterval() == authData.syncInterval) {
			this.academicAccountInfo.startAcademicAccountSync(authData);
		} else {
			// Academic Account is not in sync with the server
			// Create Update Flow
			startConfigureActionRun2(authData);
		}
	}
	
	/**
	 * refreshEndRunnable runs right after refreshUIRun is posted. When the DB callback arrives off
	 * the UI thread, it can therefore run before the rows are updated.
	 */
	@Override
	protected void refreshUIImpl(final Runnable refreshEndRunnable) {
		// get the calendar list
		this.controller.getScheduleManager().getAllCalendarsListFromLocalDB(new CallbackNN<List<UserCalendar>>() {
			@Override
			public void result(@NonNull final List<UserCalendar> _result) {
				IntegrationConfigPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun(_result);
					}
				});
				refreshEndRunnable.run();
			}
		});
		
	}

	/**
	 * Rebuilds currentTerm and currentTermList from scratch, then sets row visibility, texts and
	 * click handlers from the account and sync status. It ends by setting the wait view.
	 */
	private void refreshUIRun(@NonNull List<UserCalendar> calendarList) {
		/*
		 * keeps only the current term and populate the currentTermList, so it
		 * is ready to use.
		 */
		this.currentTerm = null;
		this.currentTermList.clear();
		
		// get current time
		long currentTimestamp = System.currentTimeMillis() / 1000L;
		
		// The term test uses seconds and exclusive bounds, and -1 means no bound. Example:
		// active_from 1000, active_until 2000 and now 1500 make it current; now 1000 does not. The
		// first match wins, and later overlapping terms only go into the list.
		for (UserCalendar userCalendar : calendarList) {
			
			// find current term
			if (userCalendar.type != 10) {
				// Calendars of any other type are neither listed nor considered for the current
				// term.
				continue;
			}

			// UserCalendar is a Term
			this.currentTermList.add(userCalendar);

			if (this.currentTerm == null) {
				// current term not found, check if period
				// include current time
				if (((userCalendar.active_from == -1) || (userCalendar.active_from < currentTimestamp)) && ((userCalendar.active_until == -1) || (currentTimestamp < userCalendar.active_until))) {
					// this is the current term
					this.currentTerm = userCalendar;
				}
			}
		}
		
		int accountStatus = this.academicAccountInfo.getAccountStatus();
		boolean isClientSideAuth = this.academicAccountInfo.isClientSideAuth();
		int syncStatus = this.academicAccountInfo.getSyncStatus();
		
		AcademicAccount account = this.academicAccountInfo.getAcademicAccount();
		// Without an account, the sign-in header is shown and the account row hidden. With one,
		// the reverse applies and the row shows the username.
		if (account == null) {
			this.integrationSignInHeader.mainContainer.setVisibility(View.VISIBLE);
			this.accountViewHolder.rootView.setVisibility(View.GONE);
		} else {
			this.integrationSignInHeader.mainContainer.setVisibility(View.GONE);
			this.accountViewHolder.rootView.setVisibility(View.VISIBLE);
			this.accountViewHolder.longDescriptionTextView.setText(account.username);
		}
		
		
		
		// show/hide buttons according to status
		
		if (accountStatus == AcademicAccountInfo.ACCOUNT_NOT_CONFIGURED) {
			// This first pass hides the sync row only for ACCOUNT_NOT_CONFIGURED. The block below
			// can hide it again for every status except valid or working.
			this.syncDataRowContainer.setVisibility(View.GONE);
		} else if (accountStatus == AcademicAccountInfo.ACCOUNT_CONFIGURED) {
			this.syncDataRowContainer.setVisibility(View.VISIBLE);			
		} else if (accountStatus == AcademicAccountInfo.ACCOUNT_CONFIGURED_INVALID) {
			this.syncDataRowContainer.setVisibility(View.VISIBLE);
		} else {
			this.syncDataRowContainer.setVisibility(View.VISIBLE);
		}

		
		/**
		 * Set buttons text
		 */
		
		this.currentTermViewHolder.longDescriptionTextView.setText(this.currentTerm == null ? "" : this.currentTerm.name);
		
		// The term row is hidden whenever no calendar of type 10 spans the current time.
		this.viewCurrentTermRowContainer.setVisibility(this.currentTerm == null ? View.GONE : View.VISIBLE);
		
		// Only valid or working accounts get sync text and a click handler. The else branch hides
		// the sync row for every other status.
		if ((accountStatus == AcademicAccountInfo.ACCOUNT_CONFIGURED_VALID) || (accountStatus == AcademicAccountInfo.ACCOUNT_WORKING)) {
			if (syncStatus == AcademicAccountInfo.SYNC_START_FAILED) { // START FAILED
				this.syncDataRowContainer.setVisibility(View.VISIBLE);
				this.syncMyDataViewHolder.longDescriptionTextView.setText(R.string.sync_status_start_failed);
				this.syncMyDataViewHolder.rootView.setOnClickListener(this.syncActionClickListener);
			} else if (syncStatus == AcademicAccountInfo.SYNC_START_SUCCEEDED) { // SYNCING
				
				// Setting the listener to null makes taps on the row do nothing while the sync
				// runs. The other branches attach the listener again.
				this.syncMyDataViewHolder.longDescriptionTextView.setText(R.string.sync_status_start_succeded);
				this.syncDataRowContainer.setVisibility(View.VISIBLE);
				
				//disable click on sync now button
				this.syncMyDataViewHolder.rootView.setOnClickListener(null);
				
			} else if (syncStatus == AcademicAccountInfo.SYNC_FINISHED_FAILED) {
				this.syncMyDataViewHolder.longDescriptionTextView.setText(this.controller.getMainActivity().getString(R.string.sync_status_finish_failed, this.academicAccountInfo.getLastSuccessfullSyncTimeToString()));
				this.syncDataRowContainer.setVisibility(View.VISIBLE);
				this.syncMyDataViewHolder.rootView.setOnClickListener(this.syncActionClickListener);
			} else if (syncStatus == AcademicAccountInfo.SYNC_FINISHED_SUCCESS) {
				this.syncMyDataViewHolder.longDescriptionTextView.setText(this.controller.getMainActivity().getString(R.string.sync_status_succeeded, this.academicAccountInfo.getLastSuccessfullSyncTimeToString()));
				this.syncDataRowContainer.setVisibility(View.VISIBLE);
				this.syncMyDataViewHolder.rootView.setOnClickListener(this.syncActionClickListener);
			} else {
				//client-side auth
				if (isClientSideAuth) {
					this.syncDataRowContainer.setVisibility(View.VISIBLE);
					this.syncMyDataViewHolder.rootView.setOnClickListener(this.syncActionClickListener);
				} else {
					this.syncDataRowContainer.setVisibility(View.GONE);
					//disable click on sync now button
					this.syncMyDataViewHolder.rootView.setOnClickListener(null);
				}
			}

			// firstUpdateDone limits the direct startAcademicAccountSync(null) call to once per
			// page instance. Every refresh in this state still schedules one poll after
			// SYNC_STATUS_REFRESH_INTERVAL.
			if (syncStatus == AcademicAccountInfo.SYNC_START_SUCCEEDED) {
				if (!this.firstUpdateDone) {
					this.firstUpdateDone = true;
					//start sync, once
					this.academicAccountInfo.startAcademicAccountSync(null);
				}
				//start status update handler
				this.handler.runHandleMessageWithDelay(SYNC_STATUS_REFRESH_INTERVAL);
			}
		} else {
			this.syncDataRowContainer.setVisibility(View.GONE);
		}
		
		// This is the only place that hides the wait view shown by the sign-in and sync flows. It
		// stays on only for a working account whose sync has not reached SYNC_START_SUCCEEDED.
		setWaitViewVisible(accountStatus == AcademicAccountInfo.ACCOUNT_WORKING && syncStatus != AcademicAccountInfo.SYNC_START_SUCCEEDED);
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// The page closes itself as soon as it is shown if the account status is
		// ACCOUNT_NOT_AVAILABLE.
		if (this.academicAccountInfo.getAccountStatus() == AcademicAccountInfo.ACCOUNT_NOT_AVAILABLE) {
			//close sub page if no account is set up
			closeSubPage();
		}
	}
	
	@Override
	protected String getTitleString() {
		return this.integrationInfo.integration_name;	
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.INTEGRATION_CONFIG;
	}
}
