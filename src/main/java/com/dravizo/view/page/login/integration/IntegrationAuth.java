package com.dravizo.view.page.login.integration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.academicaccount.IntegrationAuthData;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationInfo;
import com.dravizo.studentlifemobileapi.resource.subresource.RequestCycle;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.page.userprofile.settings.UserAccountEmailsSubPage;

/**
 * Utility integration auth methods
 */
public final class IntegrationAuth{

	/**
	 * Helper method that shows an integration auth subpage or reuses stored auth data
	 * and gives the result to integrationTokenCallback.
	 * Could show a native integration auth page or a web view integration subpage based on the integration
	 * request cycle.
	 * @param controller the current controller
	 * @param aa the academic account to be auth'd for
	 * @param si info about the integration
	 * @param integrationTokenCallback callback where the result will be given
	 */
	public static void performIntegrationAuth(
			@NonNull final OLLController controller,
			@NonNull final AcademicAccountInfo aa,
			@NonNull final IntegrationInfo si,
			@NonNull final Callback<IntegrationAuthData> integrationTokenCallback
	){

		// A request cycle is used only for client-side auth accounts with at least one client_auth
		// entry, and then only the first entry. Null selects the native auth page.
		final RequestCycle rq = aa.isClientSideAuth() && !si.client_auth.isEmpty() ? si.client_auth.get(0) : null;
		Runnable run = new Runnable(){
			@Override
			public void run(){
				openIntegrationAuthSubPageRun(controller, aa, si, integrationTokenCallback, rq);
			}
		};
		
		// With no prompt text the auth page opens at once. Otherwise the user must confirm first.
		if(Utils.isStringNullOrEmpty(si.app_add_account_prompt_text)){
			run.run();
		}else{
			// This is passed for both the second and third dialog actions, so either one ends the
			// flow with a null result.
			final Runnable cancelRun = new Runnable(){
				@Override
				public void run(){
					integrationTokenCallback.result(null);
				}
			};
			AndroidUtils.showYesNoCancelDialogWithStrings(
					controller.getMainActivity(),
					"",
					si.app_add_account_prompt_text,
					controller.getMainActivity().getString(R.string.yes_continue),
					controller.getMainActivity().getString(R.string.cancel),
					null,
					true,
					run,
					cancelRun,
					cancelRun
			);
		}

	}
	
	/**
	 * Helper method that opens a IntegrationAuthSubPage while checking for special cases
	 * Could open a native integration auth page or a web view integration subpage based on the
	 * request cycle.
	 * 
	 * @param controller the current controller
	 * @param aa the academic account to be auth'd for
	 * @param si info about the integration
	 * @param integrationTokenCallback callback where the result will be given
	 * @param rq the client side request cycle, or null to use the native auth view
	 */
	private static void openIntegrationAuthSubPageRun(
			@NonNull final OLLController controller,
			@NonNull final AcademicAccountInfo aa,
			@NonNull final IntegrationInfo si,
			@NonNull final Callback<IntegrationAuthData> integrationTokenCallback,
			@Nullable final RequestCycle rq
	){

		// Special cases

		if(aa.getAccountStatus() == 4 && aa.getAcademicAccountSyncInterval() != -2L){
			// we can just give the auth data stored in the academic account info so we don't prompt the user for auth data
			integrationTokenCallback.result(aa.getIntegrationAuthData());
			return;
		}

		// No auth support
		if(si.isNoAuth()){
			// No-auth integrations use the verified school email as the identity, with an empty
			// password.
			String verifiedEmail = UserAccountEmailsSubPage.getVerifiedOfficialSchoolUserEmail(controller);
			if(verifiedEmail == null){
				final School school = controller.getModel().getSchoolInfo().getSchool();
				// Without a school the email settings page cannot be opened, so the dialog is
				// skipped.
				if(school != null){
					AndroidUtils.showYesNoDialogWithResId(
							controller.getMainActivity(),
							-1,
							R.string.integration_no_verified_school_email_message,
							R.string.email_settings,
							R.string.cancel,
							new Runnable(){
								@Override
								public void run(){
									controller.getMainView().openPage(new UserAccountEmailsSubPage(controller.getMainView(), school));
								}
							});
				}
				
				// The null result is given right away, without waiting for the user to answer the
				// dialog.
				integrationTokenCallback.result(null);
			}else{
				// -2L matches the native page's value when remember is unchecked, so this data is
				// not reused by the stored-data branch above.
				integrationTokenCallback.result(new IntegrationAuthData(verifiedEmail, "", -2L));
			}
			return;
		}

		if(rq == null){
			// we show a native auth view.
			controller.getMainView().openPage(new IntegrationNativeViewAuthSubPage(controller.getMainView(), si){
				@Override
				public void authDataSelected(@Nullable IntegrationAuthData data){

					integrationTokenCallback.result(data);
				}
			});
		}else{
			// Web view subpage
			controller.getMainView().openPage(new IntegrationWebViewAuthSubPage(controller.getMainView(), si, rq){
				@Override
				public void authDataSelected(@Nullable IntegrationAuthData data){
					integrationTokenCallback.result(data);
				}
			});
		}
	}

}
