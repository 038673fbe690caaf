/*
 * Registration handler that creates an account through an external integration. A button press
 * clears previous attempt state, shows the wait view and runs integration auth. When auth data
 * comes back, a create-profile request is posted with the school id, integration account type,
 * username and password. Every result goes to the base handler with null email and password. First
 * a one-shot runnable is set that configures the academic account on success. The layout also
 * offers a sign-in link and a not-now button, and hides the alternative buttons when
 * showAlternativeOptions is false.
 */
package com.dravizo.view.page.login.registration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.academicaccount.IntegrationAuthData;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationInfo;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.integration.IntegrationSignInHeader;
import com.dravizo.view.page.login.integration.IntegrationAuth;

class RegistrationIntegrationPageHandler extends AbstractRegistrationPageHandler {

    @NonNull
    final AcademicAccountInfo registrationAcademicAccountInfo;

    @NonNull
    final IntegrationInfo registrationIntegrationInfo;

    /**
     * Null before each attempt and when auth returns nothing. Otherwise it holds the last auth
     * result, which the auth subclass reads on a 409.
     */
    @Nullable
    IntegrationAuthData lastAttemptAuthData = null;

    RegistrationIntegrationPageHandler(OLLController controller, MainView mainView, AbstractPage parentPage, @NonNull School school, boolean showAlternativeOptions, boolean showConfirmationPromptForClosing, @NonNull AcademicAccountInfo registrationAcademicAccountInfo, @NonNull IntegrationInfo registrationIntegrationInfo) {
        super(controller, mainView, parentPage, school, showAlternativeOptions, showConfirmationPromptForClosing);

        this.registrationAcademicAccountInfo = registrationAcademicAccountInfo;
        this.registrationIntegrationInfo = registrationIntegrationInfo;
    }



    /**
     * Resets both one-shot fields first, so nothing from an earlier attempt is reused if this one
     * fails.
     */
    void actionRegisterWithIntegrationButton() {
        this.lastAttemptAuthData = null;
        this.onSuccessfullSignInRunnable = null;

        this.parentPage.setWaitViewVisible(true);

        IntegrationAuth.performIntegrationAuth(this.controller, this.registrationAcademicAccountInfo, this.registrationIntegrationInfo, new Callback<IntegrationAuthData>() {
            @Override
            public void result(@Nullable IntegrationAuthData authData) {
                RegistrationIntegrationPageHandler.this.lastAttemptAuthData = authData;
                // A null result only hides the wait view. No dialog is shown and no profile
                // request is made.
                if (authData == null) {
                    RegistrationIntegrationPageHandler.this.parentPage.setWaitViewVisible(false);
                }
                else {
                    RegistrationIntegrationPageHandler.this.attemptCreateProfile(RegistrationIntegrationPageHandler.this.registrationIntegrationInfo, authData);
                }
            }
        });
    }


    /**
     * Attempt to create the account using the given credentials.
     *
     * @param integrationInfo
     * @param authData
     */
    private void attemptCreateProfile(@NonNull final IntegrationInfo integrationInfo, final IntegrationAuthData authData) {
        // Clears any stored temporary password before each request. The base success path stores a
        // new one only for emailless registrations.
        this.controller.getSettingsManager().setTempPasswordMD5("");

        this.parentPage.setWaitViewVisible(true);

        this.controller.getWebserviceAPISubController().postCreateProfile(this.school.id, integrationInfo.app_academic_account_type, authData.username, authData.password, new PostRequestCallBack<User>() {
            @Override
            public void requestResult(final User resource, int resultCode, String messageForFailure) {
                // Assigned for every result, but the base handler runs it only on the success
                // path, where resource is non-null.
                RegistrationIntegrationPageHandler.this.onSuccessfullSignInRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (resource != null) {
                            // An empty username is replaced by the server's email, keeping the
                            // password and sync interval. For example, username "" with
                            // resource.email "x" gives IntegrationAuthData("x", password,
                            // syncInterval). A non-empty username reuses authData as is.
                            final IntegrationAuthData authDataFinal = Utils.isStringNullOrEmpty(authData.username) ?
                                    new IntegrationAuthData(resource.email, authData.password, authData.syncInterval) : authData;


                            RegistrationIntegrationPageHandler.this.registrationAcademicAccountInfo.configureAcademicAccount(authDataFinal, null);
                        }
                    }
                };
                // email and password are passed as null. A 409 handled by the base class therefore
                // shows its no-email message.
                RegistrationIntegrationPageHandler.this.handleAttemptCreateProfileResult(null, null, resource, messageForFailure, resultCode);
            }
        });
    }


    /* (non-Javadoc)
     * @see com.dravizo.view.page.login.registration.AbstractRegistrationPageHandler#getLayoutID()
     */
    @Override
    public int getLayoutID() {
        return R.layout.subpage_create_new_profile_int;
    }

    /* (non-Javadoc)
     * @see com.dravizo.view.page.login.registration.AbstractRegistrationPageHandler#initComponentsImpl(android.view.View)
     */
    @Override
    public void initComponentsImpl(View rootView) {
        // The header is not stored. Its constructor works against rootView, and its button runs
        // the same registration flow under the "create an account" label.
        new IntegrationSignInHeader(this.controller.getMainActivity(), rootView, this.registrationIntegrationInfo, true) {
            @Override
            protected String getSignInButtonText() {
                return RegistrationIntegrationPageHandler.this.controller.getMainActivity().getString(R.string.create_an_account);
            }

            @Override
            protected void signInButtonAction(final OLLAUIActionListenerCallback uiListenerCallback) {
                RegistrationIntegrationPageHandler.this.actionRegisterWithIntegrationButton();
                // Completion is reported immediately, not after auth or registration ends.
                uiListenerCallback.onUIActionCompleted();
            }
        };


        View signInButton = rootView.findViewById(R.id.subpage_create_new_profile_sign_in);
        signInButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SIGN_IN_BUTTON) {
            @Override
            public void onClickImpl(View v, final OLLAUIActionListenerCallback uiListenerCallback) {
                RegistrationSubPage.actionStartSignIn(RegistrationIntegrationPageHandler.this.mainView);
                uiListenerCallback.onUIActionCompleted();
            }
        });


        View notNowButton = rootView.findViewById(R.id.subpage_create_new_profile_not_now);
        notNowButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.NOT_NOW_BUTTON) {
            @Override
            public void onClickImpl(View v, final OLLAUIActionListenerCallback uiListenerCallback) {
                // Closes the sub-page directly, leaving showConfirmationPromptForClosing
                // unchanged.
                RegistrationIntegrationPageHandler.this.parentPage.closeSubPage();
                uiListenerCallback.onUIActionCompleted();
            }
        });

        // When false, the container holding the sign-in and not-now buttons is removed from layout
        // with GONE, so it takes no space.
        if (!this.showAlternativeOptions) {
            View alternativeButtons = rootView.findViewById(R.id.subpage_create_new_profile_bottom_buttons_container);
            alternativeButtons.setVisibility(View.GONE);
        }
    }

}
