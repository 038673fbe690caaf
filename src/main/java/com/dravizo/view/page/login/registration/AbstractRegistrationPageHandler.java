/*
 * Shared base for registration sub-page handlers. Subclasses supply a layout and wire their own
 * views in initComponentsImpl. initComponents first fills the privacy or terms text and hides the
 * wait view, then calls that hook. After a create-profile request,
 * handleAttemptCreateProfileResult sends a null user to failure dialogs chosen by failure message
 * and HTTP status. A non-null user takes the success path: show a dialog, close the sub-page,
 * start a login, run and clear the one-shot onSuccessfullSignInRunnable, and record an analytics
 * event. showConfirmationPromptForClosing is mutable and is cleared on success.
 */
package com.dravizo.view.page.login.registration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLABackgroundEvent;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;

abstract class AbstractRegistrationPageHandler {

    /**
     * Nullable runnable
     */
    Runnable onSuccessfullSignInRunnable = null;

    @NonNull
    final OLLController controller;

    @NonNull
    final MainView mainView;

    @NonNull
    final AbstractPage parentPage;

    @NonNull
    final School school;


    /**
     * Passed on unchanged when the integration-timeout dialog reopens a new RegistrationSubPage.
     */
    final boolean showAlternativeOptions;


    /**
     * Indicates if we should display a confirmation prompt when trying to close the page
     * (ie the back button for Android)
     */
    boolean showConfirmationPromptForClosing;


    /**
     * Stores the collaborators as given. Only showConfirmationPromptForClosing may change after
     * construction.
     */
    AbstractRegistrationPageHandler(@NonNull OLLController controller, @NonNull MainView mainView, @NonNull AbstractPage parentPage, @NonNull School school, boolean showAlternativeOptions, boolean showConfirmationPromptForClosing) {
        this.controller = controller;
        this.mainView = mainView;
        this.parentPage = parentPage;
        this.school = school;
        this.showAlternativeOptions = showAlternativeOptions;
        this.showConfirmationPromptForClosing = showConfirmationPromptForClosing;
    }






    public abstract int getLayoutID();

    protected abstract void initComponentsImpl(View rootView);


    public int getTitleStringResId() {
        return R.string.create_an_account;
    }




    /**
     * A null result always counts as failure, whatever statusCode holds. email and password may
     * both be null, as in the integration handler.
     */
    void handleAttemptCreateProfileResult(@Nullable String email, @Nullable String password, User result, String messageForFailure, int statusCode) {
        if (result == null) {
            this.handleAttemptCreateProfileResultFailed(email, messageForFailure, statusCode);
        }
        else {
            this.handleAttemptCreateProfileResultSucceeded(result, email, password);
        }
    }




    /**
     * Picks a dialog by messageForFailure, then by statusCode. "age" shows the age message.
     * "email" with 403 lists the allowed suffixes, and 409 shows a message with the email, or a
     * no-email variant when it is null or empty. "integration" with 504 offers a dialog that
     * reopens registration. Any other combination, including a null message, shows the generic
     * text with the support address.
     */
    void handleAttemptCreateProfileResultFailed(@Nullable String email, @Nullable String messageForFailure, int statusCode) {
        if ("age".equals(messageForFailure)) {
            AndroidUtils.showMessageDialog(this.controller.getMainActivity(), R.string.registration_failed_age);
        }
        else if ("email".equals(messageForFailure)) {
            if (statusCode == 403) {
                String allowed_email_suffixes_str = this.getAllowedEmailSuffixesString();
                AndroidUtils.showMessageDialog(this.controller.getMainActivity(), this.controller.getMainActivity().getString(R.string.invalid_email_domain, allowed_email_suffixes_str));
            }
            else if (statusCode == 409) {
                if (Utils.isStringNullOrEmpty(email)) {
                    AndroidUtils.showMessageDialog(this.controller.getMainActivity(), this.controller.getMainActivity().getString(R.string.registration_failed_with_no_email));
                }
                else {
                    AndroidUtils.showMessageDialog(this.controller.getMainActivity(), this.controller.getMainActivity().getString(R.string.registration_failed_with_email, email));
                }
            }
            else {
                //500 or whatever
                AndroidUtils.showMessageDialog(this.controller.getMainActivity(), this.controller.getMainActivity().getString(R.string.registration_failed_generic_message, OLLAppConstants.getSupportEmail(this.controller.getMainActivity())));
            }
        }
        else if ("integration".equals(messageForFailure)) {
            if (statusCode == 504) {
                // The same runnable is given for all three dialog outcomes, so any way of
                // dismissing the dialog opens a fresh RegistrationSubPage. It carries the same
                // school and flags, plus a final true argument.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        AbstractRegistrationPageHandler.this.mainView.openPage(new RegistrationSubPage(AbstractRegistrationPageHandler.this.mainView, AbstractRegistrationPageHandler.this.school, AbstractRegistrationPageHandler.this.showAlternativeOptions, AbstractRegistrationPageHandler.this.showConfirmationPromptForClosing, true));
                    }
                };

                // -1 is passed for the title and the two unused buttons, so only the OK label is
                // set.
                AndroidUtils.showYesNoCancelDialogWithResId(this.controller.getMainActivity(), -1, R.string.registration_failed_integration_error_message, R.string.ok, -1, -1, runnable, runnable, runnable);
            }
            else {
                AndroidUtils.showMessageDialog(this.controller.getMainActivity(), this.controller.getMainActivity().getString(R.string.registration_failed_generic_message, OLLAppConstants.getSupportEmail(this.controller.getMainActivity())));
            }
        }
        else {
            AndroidUtils.showMessageDialog(this.controller.getMainActivity(), this.controller.getMainActivity().getString(R.string.registration_failed_generic_message, OLLAppConstants.getSupportEmail(this.controller.getMainActivity())));
        }
        // Reached on every branch, including the 504 case while its dialog is still showing.
        this.parentPage.setWaitViewVisible(false);
    }
    /**
     * Joins the school's allowed suffixes with ", ". For example, ["a.org", "b.org"] gives "a.org,
     * b.org". A null or empty list yields an empty string, which the 403 message then embeds.
     */
    String getAllowedEmailSuffixesString() {
        StringBuilder allowed_email_suffixes_str = new StringBuilder();
        if ((this.school.allowed_email_suffixes != null) && !this.school.allowed_email_suffixes.isEmpty()) {
            allowed_email_suffixes_str.append(this.school.allowed_email_suffixes.get(0));
            for (int i = 1; i < this.school.allowed_email_suffixes.size(); ++i) {
                String allowed_email_suffix = this.school.allowed_email_suffixes.get(i);
                allowed_email_suffixes_str.append(", ").append(allowed_email_suffix);
            }
        }
        return allowed_email_suffixes_str.toString();
    }




    /**
     * Success path. email and pass may be replaced by the server's values before login.
     */
    private void handleAttemptCreateProfileResultSucceeded(@NonNull User result, @Nullable String email, @Nullable String pass) {

        //isemaillessregistration
        boolean emailless = false;

        // A non-empty temp_password marks an emailless registration. Login then uses the returned
        // email and temporary password through the MD5 login call. The temporary password is
        // stored only when no academic account auth info exists yet.
        if (!Utils.isStringNullOrEmpty(result.temp_password)) {
            emailless = true;
            email = result.email;
            pass = result.temp_password;

            if (this.controller.getAcademicAccountManager().getAuthAcademicAccountInfo() == null) {
                this.controller.getSettingsManager().setTempPasswordMD5(pass);
            }
        }


        // Status 1 shows the plain success text. Any other status shows a message that includes
        // the email.
        if (result.status == 1) {
            AndroidUtils.showMessageDialog(this.controller.getMainActivity(), "", this.controller.getMainActivity().getString(R.string.registration_successful));
        }
        else {
            AndroidUtils.showMessageDialog(this.controller.getMainActivity(), "", this.controller.getMainActivity().getString(R.string.registration_successful_with_email, email));
        }

        // Cleared before closing, so isShowConfirmationPromptForClosing reports false from here
        // on.
        this.showConfirmationPromptForClosing = false;
        this.parentPage.closeSubPage();

        if (emailless) {
            this.controller.getWebserviceAPISubController().actionLoginMD5(email, pass);

        } else {
            this.controller.getWebserviceAPISubController().actionLogin(email, pass);
        }

        // Subclasses set this before handing the result over. Clearing it after the run keeps it
        // one-shot.
        if (this.onSuccessfullSignInRunnable != null) {
            this.onSuccessfullSignInRunnable.run();
            this.onSuccessfullSignInRunnable = null;
        }
        this.controller.getAnalyticsManager().recordNewBackgroundEvent(OLLABackgroundEvent.USER_REGISTRATION_SUCCESSFUL);
    }




    boolean isShowConfirmationPromptForClosing() {
        return this.showConfirmationPromptForClosing;
    }




    /**
     * Final, so the terms text and wait-view reset always happen before the subclass hook wires
     * its own views.
     */
    public final void initComponents(View rootView) {
        AppConfiguration appConfig = this.controller.getModel().getSchoolInfo().getAppConfiguration();


        TextView privacyDisclaimerTextView = (TextView) rootView.findViewById(R.id.subpage_create_new_profile_privacy_disclaimer_textview);
        // With no app configuration or an empty tos_str, this falls back to the built-in
        // disclaimer formatted with the privacy policy URL. Otherwise the configured HTML terms
        // are shown.
        if ((appConfig == null) || Utils.isStringNullOrEmpty(appConfig.tos_str)) {
            privacyDisclaimerTextView.setText(this.controller.getMainActivity().getString(R.string.privacy_disclaimer, OLLAppConstants.getPrivacyPolicyURL(this.controller.getMainActivity())));
        }
        else {
            // Autolink is turned off so the links from the HTML are kept and not replaced by
            // auto-detected ones. LinkMovementMethod makes those spans clickable.
            privacyDisclaimerTextView.setAutoLinkMask(0); // disable autolink
            privacyDisclaimerTextView.setText(AndroidUtils.fromHtml(appConfig.getTosHTMLText()));
            privacyDisclaimerTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        this.parentPage.setWaitViewVisible(false);

        this.initComponentsImpl(rootView);
    }



}
