/*
 * Shows two fixed rows, the integration's short name with the account's user name and the time of
 * the last successful sync, plus a disconnect button that asks for confirmation. The rows are list
 * headers over a list with no adapter, and the last-sync row's holder is kept so each refresh can
 * update its text. refreshUIRun reads the account status from academicAccountInfo: it closes the
 * page when the account is unconfigured or unavailable, and otherwise shows the wait view while a
 * sync works. Refreshes follow model account changes, the confirmed disconnection and the end of
 * initComponents.
 */
package com.dravizo.view.page.integration;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationInfo;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * The details of a connected academic account (its integration, user name and last sync) and its
 * disconnection. The page closes once the account is no longer configured.
 */
public class AcademicAccountDetailsPage extends AbstractSubPage {
	
	@NonNull
	private final AcademicAccountInfo academicAccountInfo;
	
	@NonNull
	private final IntegrationInfo integrationInfo;
	
	@NonNull
	private final AcademicAccount academicAccount;
	
	/**
	 * Set in initComponents; refreshUIRun writes the sync time into its short description, so a
	 * refresh must not run before it.
	 */
	private SimpleListElementDisplay.SimpleListElementViewHolder lastSyncViewHolder;
	
	/**
	 * @param mainView the main view
	 * @param academicAccountInfo the account's state, through which it is disconnected
	 * @param integrationInfo the integration of the account
	 * @param academicAccount the account
	 */
	public AcademicAccountDetailsPage(@NonNull MainView mainView, @NonNull AcademicAccountInfo academicAccountInfo, @NonNull IntegrationInfo integrationInfo, @NonNull AcademicAccount academicAccount) {
		super(mainView);
		this.academicAccountInfo = academicAccountInfo;
		this.integrationInfo = integrationInfo;
		this.academicAccount = academicAccount;
		// The title comes from the integration's full name, while the first row shows its short
		// name.
		this.setTitleString(integrationInfo.integration_name);
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_simple_list;
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ACADEMIC_ACCOUNT_DETAILS;
	}
	
	@Override
	protected void initComponents(View rootView) {
		ListView listView = (ListView) rootView.findViewById(R.id.subpage_simple_list_listview);
		
		SimpleListElementDisplay.SimpleListElementViewHolder accountViewHolder = SimpleListElementDisplay.getViewHolderForListAdapter(this.controller.getMainActivity(), null, listView,
				new SimpleListElementDisplay.SLEDParams.Builder()
						.setLayout(SimpleListElementDisplay.RowLayout.SMALL_ROW)
						.setTitle(this.integrationInfo.integration_short_name)
						.setShortDescription(this.academicAccount.username));
		// Headers are added before setAdapter, as older Android versions require, and passing
		// false keeps them from being selected.
		listView.addHeaderView(accountViewHolder.rootView, null, false);
		
		this.lastSyncViewHolder = SimpleListElementDisplay.getViewHolderForListAdapter(this.controller.getMainActivity(), null, listView,
				new SimpleListElementDisplay.SLEDParams.Builder()
						.setLayout(SimpleListElementDisplay.RowLayout.SMALL_ROW)
						.setTitle(this.controller.getMainActivity().getString(R.string.last_sync))
						.setShortDescription(this.academicAccountInfo.getLastSuccessfullSyncTimeToString()));
		listView.addHeaderView(this.lastSyncViewHolder.rootView, null, false);
		// With a null adapter the list holds only the two header rows.
		listView.setAdapter(null);
		
		TextView disconnectButton = (TextView) rootView.findViewById(R.id.subpage_simple_list_action_button);
		disconnectButton.setVisibility(View.VISIBLE);
		disconnectButton.setText(R.string.disconnect_account);
		disconnectButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.REMOVE_BUTTON) {
			
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				AndroidUtils.showYesNoDialogWithResId(AcademicAccountDetailsPage.this.controller.getMainActivity(), -1, R.string.disconnect_account_question, R.string.yes, R.string.no, new Runnable() {
					
					@Override
					public void run() {
						// Runs only on Yes; the refresh right after lets refreshUIRun see the new
						// status.
						AcademicAccountDetailsPage.this.academicAccountInfo.deleteAcademicAccount();
						AcademicAccountDetailsPage.this.refreshUI();
					}
				});
				// The action counts as completed once the dialog is shown, whatever the answer.
				callback.onUIActionCompleted();
			}
		});
		
		this.addModelListener(new OLLModelAdapter() {
			
			@Override
			public void academicAccountChanged() {
				AcademicAccountDetailsPage.this.refreshUI();
			}
		});
		
		this.refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		int status = this.academicAccountInfo.getAccountStatus();
		// Return right after closing, so the sync row of a closed page is not touched.
		if (status == AcademicAccountInfo.ACCOUNT_NOT_CONFIGURED || status == AcademicAccountInfo.ACCOUNT_NOT_AVAILABLE) {
			this.closeSubPage();
			return;
		}
		// The wait view shows only for ACCOUNT_WORKING and is hidden for any other open status.
		this.setWaitViewVisible(status == AcademicAccountInfo.ACCOUNT_WORKING);
		this.lastSyncViewHolder.shortDescriptionTextView.setText(this.academicAccountInfo.getLastSuccessfullSyncTimeToString());
	}
	
}
