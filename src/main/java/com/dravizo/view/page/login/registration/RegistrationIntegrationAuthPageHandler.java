/*
 * Registration handler for the integration sign-in layout. It shows the integration's icon, its
 * registration prompt and a "sign in with" button. The button starts the inherited integration
 * auth and create-profile flow and reports an SSO analytics event. Failure handling is overridden
 * so that a 409 after a completed integration auth logs in with the integration token instead of
 * showing an error dialog.
 */
package com.dravizo.view.page.login.registration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationInfo;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;

class RegistrationIntegrationAuthPageHandler extends RegistrationIntegrationPageHandler {

    /**
     * Passes everything to the parent unchanged. This class adds no state of its own.
     */
    RegistrationIntegrationAuthPageHandler(OLLController controller, MainView mainView, AbstractPage parentPage, @NonNull School school, boolean showAlternativeOptions, boolean showConfirmationPromptForClosing, @NonNull AcademicAccountInfo registrationAcademicAccountInfo, @NonNull IntegrationInfo registrationIntegrationInfo) {
        super(controller, mainView, parentPage, school, showAlternativeOptions, showConfirmationPromptForClosing, registrationAcademicAccountInfo, registrationIntegrationInfo);
    }


    /* (non-Javadoc)
     * @see com.dravizo.view.page.login.registration.AbstractRegistrationPageHandler#getLayoutID()
     */
    @Override
    public int getLayoutID() {
        // The view IDs looked up in initComponentsImpl must exist in this layout, or the casts and
        // calls there fail.
        return R.layout.subpage_create_new_profile_int_auth;
    }

    /* (non-Javadoc)
     * @see com.dravizo.view.page.login.registration.AbstractRegistrationPageHandler#getTitleStringResId()
     */
    @Override
    public int getTitleStringResId() {
        return R.string.get_started;
    }


    /* (non-Javadoc)
     * @see com.dravizo.view.page.login.registration.AbstractRegistrationPageHandler#handleAttemptCreateProfileResultFailed(java.lang.String, java.lang.String, int)
     */
    @Override
    void handleAttemptCreateProfileResultFailed(@Nullable String email, @Nullable String messageForFailure, int statusCode) {
        // A 409 means the account already exists. lastAttemptAuthData is set by the inherited auth
        // callback before create-profile is posted, so it is non-null whenever a request was
        // actually attempted. Its password field is passed as the integration token. Any other
        // status, or missing auth data, falls back to the base dialogs.
        if ((statusCode == 409) && (this.lastAttemptAuthData != null)) {
            // user exists, sign in with the integration token and clear registration settings

            this.controller.getWebserviceAPISubController().actionLoginWithIntegrationToken(this.lastAttemptAuthData.password, new Runnable() {
                @Override
                public void run() {
                    // Runs as the token-login callback. It clears the academic account
                    // configuration by passing nulls, and only then hides the wait view. The base
                    // method instead hides it right away, so here the wait view stays up until
                    // login reports back.
                    RegistrationIntegrationAuthPageHandler.this.registrationAcademicAccountInfo.configureAcademicAccount(null, null);
                    RegistrationIntegrationAuthPageHandler.this.parentPage.setWaitViewVisible(false);
                }
            });
        }
        else {
            super.handleAttemptCreateProfileResultFailed(email, messageForFailure, statusCode);
        }
    }


    /* (non-Javadoc)
     * @see com.dravizo.view.page.login.registration.AbstractRegistrationPageHandler#initComponentsImpl(android.view.View)
     */
    @Override
    public void initComponentsImpl(View rootView) {
        // These three views come from the layout returned by getLayoutID.
        WebImageView imageView = (WebImageView) rootView.findViewById(R.id.subpage_create_new_profile_int_auth_icon_imageview);
        TextView hintTextView = (TextView) rootView.findViewById(R.id.subpage_create_new_profile_int_auth_hint_textview);
        OLLButton signInButton = (OLLButton) rootView.findViewById(R.id.subpage_create_new_profile_int_auth_button);


        // icon
        imageView.setImage(OLLController.getIntegrationIcon(this.registrationIntegrationInfo));

        // registration prompt
        hintTextView.setText(this.registrationIntegrationInfo.app_register_prompt_text);

        // sign in button
        signInButton.setText(this.controller.getMainActivity().getString(R.string.sign_in_with_x, this.registrationIntegrationInfo.integration_short_name));
        // The click only starts the asynchronous flow. Completion is reported at once with type
        // "SSO", before auth or registration has finished.
        signInButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.INTEGRATION_SSO) {
            @Override
            public void onClickImpl(View v, final OLLAUIActionListenerCallback uiListenerCallback) {
                RegistrationIntegrationAuthPageHandler.this.actionRegisterWithIntegrationButton();

                AnalyticsManager.EventPropertiesBuilder eventPropertiesBuilder = new AnalyticsManager.EventPropertiesBuilder();
                eventPropertiesBuilder.set(AnalyticsManager.EventProperties.TYPE.friendlyName, "SSO");
                uiListenerCallback.onUIActionCompleted(null, eventPropertiesBuilder.build());
            }
        });

    }









}
