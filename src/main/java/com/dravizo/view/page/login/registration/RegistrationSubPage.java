/*
 * Shows a full-screen registration subpage and delegates its layout, title and component setup to
 * one of three handlers, chosen once in the constructor. Unless the normal handler is forced,
 * integration info from the authenticated academic account wins, then integration info from the
 * registration account, and otherwise the normal form is used. The page closes itself when the
 * session connection state reaches a given value. Close and back actions go through a yes/no
 * prompt whenever the handler's flag asks for one. The static actionStartSignIn picks between the
 * login page and this page.
 */
package com.dravizo.view.page.login.registration;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationInfo;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.login.LoginSubPage;

public class RegistrationSubPage extends AbstractSubPage {

	/**
	 * Final and set in every constructor branch, so all the delegating overrides can read it
	 * without a null check.
	 */
	private final AbstractRegistrationPageHandler registrationPageHandler;

	/**
	 * Passes false for normalHandlerForSure, so the integration lookups decide the handler.
	 */
	public RegistrationSubPage(MainView mainView, @NonNull School school, boolean showAlternativeOptions, boolean showConfirmationPromtpForClosing) {
		this(mainView, school, showAlternativeOptions, showConfirmationPromtpForClosing, false);
	}
	
	public RegistrationSubPage(MainView mainView, @NonNull School school, boolean showAlternativeOptions, boolean showConfirmationPromtpForClosing, boolean normalHandlerForSure) {
		super(mainView);
		
		// Forcing the normal handler skips the academic account manager entirely.
		if (normalHandlerForSure) {
			this.registrationPageHandler = new RegistrationNormalPageHandler(this.controller, mainView, this, school, showAlternativeOptions, showConfirmationPromtpForClosing);
		}
		else {
			AcademicAccountInfo academicAccountInfo =  this.controller.getAcademicAccountManager().getAuthAcademicAccountInfo();
			// A missing account gives null integration info, so the check falls through to the
			// registration account and then to the normal handler.
			IntegrationInfo integrationInfo = academicAccountInfo == null ? null : academicAccountInfo.getIntegrationInfo();
			if (integrationInfo != null) {
				this.registrationPageHandler = new RegistrationIntegrationAuthPageHandler(this.controller, mainView, this, school, showAlternativeOptions, showConfirmationPromtpForClosing, academicAccountInfo, integrationInfo);
			}
			else {
				academicAccountInfo =  this.controller.getAcademicAccountManager().getRegistrationAcademicAccountInfo();
				integrationInfo = academicAccountInfo == null ? null : academicAccountInfo.getIntegrationInfo();
				if (integrationInfo != null) {
					this.registrationPageHandler = new RegistrationIntegrationPageHandler(this.controller, mainView, this, school, showAlternativeOptions, showConfirmationPromtpForClosing, academicAccountInfo, integrationInfo);
				}
				else {
					//if no integration, use the regular registration process
					this.registrationPageHandler = new RegistrationNormalPageHandler(this.controller, mainView, this, school, showAlternativeOptions, showConfirmationPromtpForClosing);
				}
			}
		}
	}
	
	
	//************************ Open page act ******************************
	
	
	/**
	 * Method to open the best Sign In sub page in the given main view
	 */
	public static void actionStartSignIn(MainView mainView) {
		
		AcademicAccountInfo authAccount = mainView.getController().getAcademicAccountManager().getAuthAcademicAccountInfo();
		if (authAccount == null) {
			//a. no auth account: regular sign in
			mainView.openPage(new LoginSubPage(mainView));
			
		}
		else if (authAccount.getIntegrationInfo() == null) {
			//b. auth account without school integration: regular sign in
			mainView.openPage(new LoginSubPage(mainView));
		}
		else {
			//c. auth account with school integration: registration page
			School school = mainView.getController().getModel().getSchoolInfo().getSchool();
			// With no school loaded, nothing is opened.
			if (school != null) {
				// Opens with no alternative options and no closing prompt.
				mainView.openPage(new RegistrationSubPage(mainView, school, false, false));
			}
		}
	}
	
	
	
	

	@Override
	public int getLayoutID() {
		return this.registrationPageHandler.getLayoutID();
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	protected int getTitleStringResId() {
		return this.registrationPageHandler.getTitleStringResId();
	}

	@Override
	public void initComponents(final View parent) {
		
		this.registrationPageHandler.initComponents(parent);
		// Registered after the handler has built its views.
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {

			@Override
			public void connectionStateChanged() {
				// Any other connection state value leaves the page open.
				if (RegistrationSubPage.this.controller.getSessionManager().getConnectionState() == 2) {
					//Do not show confirmation prompt when closing after registering
					RegistrationSubPage.this.registrationPageHandler.showConfirmationPromptForClosing = false;
					// Because the flag was cleared first, this override skips the dialog and calls
					// the superclass close directly.
					RegistrationSubPage.this.closeSubPage();
				}
			}
			
		});
	}


	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}

	

	

	

	
	@Override
	public void closeSubPage() {
		// With the prompt enabled, the page closes only if onExitConfirmed runs.
		if (this.registrationPageHandler.isShowConfirmationPromptForClosing() == true) {
			Runnable onExitConfirmed = new Runnable() {
				@Override
				public void run() {
					// The qualified super call reaches AbstractSubPage's close; calling this
					// override instead would show the dialog again.
					RegistrationSubPage.super.closeSubPage();
				}
			};

			// -1 is passed as the dialog title resource.
			AndroidUtils.showYesNoDialogWithResId(this.controller.getMainActivity(), -1, R.string.create_account_exit_confirmation_message, R.string.yes, R.string.no, onExitConfirmed);
		}
		else {
			super.closeSubPage();
		}
	}
	
	
	@Override
	public boolean interceptBackButtonAction() {
		// Returning true consumes the back press and leaves the decision to the confirmation
		// dialog; otherwise the default back handling applies.
		if (this.registrationPageHandler.isShowConfirmationPromptForClosing()) {
			this.closeSubPage();
			return true;
		}
		
		return super.interceptBackButtonAction();
	}
	

	@Override
	public void setWaitViewVisible(final boolean visible) {
		super.setWaitViewVisible(visible);
		
		// Posted with runOnUiThread so the view changes run on the UI thread, whichever thread
		// calls this method.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The validate button is hidden while waiting and shown again when the wait view
				// goes away; the keyboard is hidden only when waiting starts.
				RegistrationSubPage.this.setValidateButtonVisible(! visible);
				if (visible) {
					AndroidUtils.hideSoftKeyboard(RegistrationSubPage.this.controller.getMainActivity(), RegistrationSubPage.this.view);
				}
			}
			
		});
	}


	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.REGISTRATION_PAGE;
	}
}
