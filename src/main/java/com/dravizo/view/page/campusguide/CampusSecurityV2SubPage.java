/*
 * Shows one campus security service as a sub-page over a transparent background: its logo loaded
 * from a URL, its name and description, and a call button. The service object is given at
 * construction and only read afterwards. initSubComponents fills the layout from it, and the
 * button hands the service's phone number to the controller's startCall.
 */
package com.dravizo.view.page.campusguide;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.view.MainView;
import com.dravizo.view.page.generic.AbstractTransparentBackgroundSubPage;

public class CampusSecurityV2SubPage extends AbstractTransparentBackgroundSubPage {

    /**
     * Held for the page's lifetime; initSubComponents dereferences it, so it must be non-null by
     * the time the layout is built.
     */
    private final CampusService schoolSecurityService;

    public CampusSecurityV2SubPage(MainView mainView, CampusService schoolSecurityService){
        super(mainView);

        this.schoolSecurityService = schoolSecurityService;
    }

    @Override
    public boolean canBeClosedWithBackButton(){
        return true;
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext(){
        return OLLAAppContext.CAMPUS_SECURITY;
    }

    @Override
    protected int getSubLayoutID(){
        return R.layout.subpage_campus_security2;
    }

    @Override
    protected void initSubComponents(@NonNull View root){

        ((AbstractWebImageView)root.findViewById(R.id.subpage_campus_security2_header_imageview)).setBitmapUrl(this.schoolSecurityService.logo_url);
        ((TextView)root.findViewById(R.id.subpage_campus_security2_title_textview)).setText(this.schoolSecurityService.name);

        ((TextView)root.findViewById(R.id.subpage_campus_security2_description_textview)).setText(this.schoolSecurityService.description);

        Button call = root.findViewById(R.id.subpage_campus_security2_call_button);
        // The label is the localised call string, a space, then the raw phone field; a phone of
        // 555-0100 gives the call string followed by " 555-0100".
        call.setText(this.controller.getMainActivity().getString(R.string.call_caps) + " " + this.schoolSecurityService.phone);
        call.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CALL_CAMPUS_EMERGENCY_BUTTON){
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback stopLoadingAnimation) {

                // Dials the same phone value shown on the label, then reports completion so the
                // click's loading animation stops.
                CampusSecurityV2SubPage.this.controller.startCall(CampusSecurityV2SubPage.this.schoolSecurityService.phone);
                stopLoadingAnimation.onUIActionCompleted();
            }
        });
    }
}
