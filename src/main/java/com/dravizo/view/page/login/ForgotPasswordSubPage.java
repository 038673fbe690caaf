/*
 * Password-reset page: the validate action checks the typed email and then runs the reset request.
 * The request is handled by static methods so other pages can reuse it with their own parent page.
 * actionRecoverPasswordForEmail runs actionRecoverPasswordForEmailRun in the background behind a
 * wait dialog. That method sends the request and blocks until its callback has shown a success or
 * failure message.
 */
package com.dravizo.view.page.login;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;

public class ForgotPasswordSubPage extends AbstractSubPage {

	
	private EditText emailEditText;
	
	public ForgotPasswordSubPage(MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.FORGOT_PASSWORD;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_forgot_password;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.reset_password;
	}

	@Override
	public void initComponents(View layout) {
		this.emailEditText = (EditText)layout.findViewById(R.id.forgot_pass_email_edittext);
		// The page's own wait view is hidden; progress is shown instead by the controller's wait
		// dialog during the request.
		this.setWaitViewVisible(false);
	}
	


	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback callback) {
		// The UI action is marked complete before validation, so it ends even when the email is
		// rejected.
		callback.onUIActionCompleted();
		
		String email = this.emailEditText.getText().toString();
		// An invalid address only shows a dialog; no request is sent.
		if (!Utils.isValidEmailString(email)) {
			AndroidUtils.showMessageDialog(this.controller.getMainActivity(), R.string.invalid_email_address, R.string.please_enter_valid_email);
			return;
		}
		
		ForgotPasswordSubPage.actionRecoverPasswordForEmail(this.controller, this, email);
	}


	/**
	 * this method calls the webservice to send an email (reset isn't done yet) with information to reset the password
	 */
	public static void actionRecoverPasswordForEmail(final OLLController controller, final AbstractPage parentPage, final String email) {
		controller.runTaskInBackgroundWithWaitDialog(R.string.please_wait, R.string.processing, new Runnable() {@Override
			public void run() {
				ForgotPasswordSubPage.actionRecoverPasswordForEmailRun(controller, parentPage, email);
			}});
	}
	
	/**
	 * called by the method above, calls the webservice and waits for the request to complete
	 */
	private static void actionRecoverPasswordForEmailRun(final OLLController controller, final AbstractPage parentPage, String email) {
		
		PutRequestCallBack<PlainTextResource> callBack = new PutRequestCallBack<PlainTextResource>() {
			
			@Override
			public void requestResult(PlainTextResource result, int errorCode, String errorMessage) {
				// A null result with error code -1 shows nothing; any other error code shows the
				// failure dialog.
				if (result == null) {
					if (errorCode != -1) {
						actionRecoverPasswordForEmailFailedMessage(controller);
					}
				}
				else {
					//success
					AndroidUtils.showMessageDialog(controller.getMainActivity(), R.string.an_email_has_been_sent_reset);;
					// parentPage may be null when the static method is used elsewhere; then only
					// the success dialog is shown.
					if (parentPage != null) {
						parentPage.closeSubPage();
					}
				}
			}
			
			
		};
		
		controller.getWebserviceAPISubController().putAppConfigurationRequestResetPassword(email, callBack);
		// Blocks the background thread until the callback has run, which keeps the wait dialog up
		// for the whole request.
		callBack.waitForRequestCompletion();
	}
	
	/**
	 * Displays a dialog warning that we failed to reset the password
	 */
	private static void actionRecoverPasswordForEmailFailedMessage(OLLController mainPage) {
		AndroidUtils.showMessageDialog(mainPage.getMainActivity(), R.string.reset_password_failed, R.string.make_sure_email_address);
	}
	
	
}
