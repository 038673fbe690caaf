/*
 * Shows a full-screen prompt that invites the user to connect one integration. It is built from
 * the academic account info and integration info given to the constructor. The title and the
 * call-to-action button both show the integration's short name. Tapping the button opens the
 * integration configuration page for that same account and integration, while the skip action
 * turns off the reminder and closes the page.
 */
package com.dravizo.view.page.schedule;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationInfo;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.integration.IntegrationConfigPage;

/**
 * This class represents the SIS onboarding sub page.
 */
public class SISOnboardingSubPage extends AbstractSubPage {
    
    
    /**
     * Both values are required and are never reassigned; they are passed on together to the
     * configuration page when the button is tapped.
     */
    @NonNull
    private final AcademicAccountInfo eventsAcademicAccountInfo;
    @NonNull
    private final IntegrationInfo integrationInfo;
    
    
    public SISOnboardingSubPage(MainView mainView, @NonNull AcademicAccountInfo _eventsAcademicAccountInfo, @NonNull IntegrationInfo _integrationInfo) {
        super(mainView);
        this.eventsAcademicAccountInfo = _eventsAcademicAccountInfo;
        this.integrationInfo = _integrationInfo;
    }
    
    
    /**
     * Skipping first turns off the event integration settings reminder through the academic
     * account manager, then closes the page.
     */
    @Override
    protected void actionSkipTextButton(OLLAUIActionListenerCallback _callback) {
        this.controller.getAcademicAccountManager().disableEventIntegrationSettingsReminder();
        this.closeSubPage();
    }
    

    /**
     * Full screen takes precedence over multi-pane layout here, and the back button is allowed to
     * close the page.
     */
    @Override
    protected boolean isFullScreenOverridesMultiPane() {
        return true;
    }
    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean canBeClosedWithBackButton() {
        return true;
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.SIS_ONBOARDING;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_sis_onboarding;
    }

    /**
     * Fills the layout from getLayoutID with a bundled image, plus a title and button that both
     * format the connect_x string with the integration's short name.
     */
    @Override
    protected void initComponents(View _view) {
        
        WebImageView image = (WebImageView) _view.findViewById(R.id.subpage_sis_onboarding_image);
        image.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.onboarding_integration_nodpi));
        
        ((TextView) _view.findViewById(R.id.subpage_sis_onboarding_title)).setText(
                this.controller.getMainActivity().getString(R.string.connect_x, this.integrationInfo.integration_short_name));
        
        TextView ctaButton = (TextView) _view.findViewById(R.id.subpage_sis_onboarding_cta_button);
        ctaButton.setText(this.controller.getMainActivity().getString(R.string.connect_x, this.integrationInfo.integration_short_name));
        // The listener carries SIS_ONBOARDING_CTA as its analytics action, and the click opens the
        // configuration page with this page's account and integration info.
        ctaButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SIS_ONBOARDING_CTA) {
            
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                SISOnboardingSubPage.this.openPage(new IntegrationConfigPage(SISOnboardingSubPage.this.mainView, SISOnboardingSubPage.this.eventsAcademicAccountInfo, SISOnboardingSubPage.this.integrationInfo));
            }
            
        });
    }
    
}
