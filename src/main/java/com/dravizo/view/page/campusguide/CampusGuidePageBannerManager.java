/*
 * Wires the campus guide page's banner: a weather button, an announcements button with an unread
 * counter, an emergency button and a QR attendance button. The constructor looks the views up
 * under the given root and attaches click handlers that open sub-pages or call the controller. It
 * then registers model and settings listeners on the page and runs each refresh once, so the
 * banner matches the current model. The refresh helpers read the controller's model on every call
 * instead of caching it, and most of them move onto the UI thread through the main activity before
 * touching views.
 */
package com.dravizo.view.page.campusguide;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.model.SchoolInfoSubModel;
import com.dravizo.model.SchoolWeatherInfo;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.attendance.QRScanningSubPage;
import com.dravizo.view.page.inbox.CampusAnnouncementsSubPage;

class CampusGuidePageBannerManager {

    /**
     * Shared by every click handler and refresh below as the source of the model, the settings
     * manager and the main activity.
     */
    private final OLLController controller;
    private final MainView mainView;


    private final View weatherButtonContainer;
    private final ViewWithFlatScaledBackground weatherButtonIcon;
    private final TextView weatherButtonTextView;
    private final TextView announcementsCountTextView;

    private final View emergencyButton;

    @NonNull private final View qrCodeButton;

    /**
     * page receives the listener registrations and root supplies the banner views; qrCodeButton is
     * passed in directly rather than found under root.
     */
    public CampusGuidePageBannerManager(MainView mainView, AbstractPage page, View root, @NonNull View qrCodeButton) {
        this.controller = mainView.getController();
        this.mainView = mainView;

        this.weatherButtonContainer = root.findViewById(R.id.page_campus_guide_banner_buttons_weather_container);
        // The weather sub-page is built from the current weather info, so a click opens it, and
        // reports completion, only when that info is non-null at click time.
        this.weatherButtonContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.WEATHER_BUTTON){
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback stopLoadingAnimation) {

                SchoolWeatherInfo weatherInfo = CampusGuidePageBannerManager.this.controller.getModel().getSchoolInfo().getSchoolWeatherInfo();
                if (weatherInfo != null){

                    CampusGuidePageBannerManager.this.mainView.openPage(new WeatherSubPage(CampusGuidePageBannerManager.this.mainView, weatherInfo));
                    stopLoadingAnimation.onUIActionCompleted();
                }
            }
        });
        this.weatherButtonIcon = root.findViewById(R.id.page_campus_guide_banner_buttons_weather_button_icon);
        this.weatherButtonTextView = root.findViewById(R.id.page_campus_guide_banner_buttons_weather_button_textview);

        this.announcementsCountTextView = root.findViewById(R.id.page_campus_guide_banner_announcements_counter);


        View announcementButton = root.findViewById(R.id.page_campus_guide_banner_buttons_announcements);
        announcementButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_ANNOUNCEMENT_BUTTON){
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback stopLoadingAnimation) {
                CampusGuidePageBannerManager.this.mainView.openPage(new CampusAnnouncementsSubPage(CampusGuidePageBannerManager.this.mainView));
                stopLoadingAnimation.onUIActionCompleted();
            }
        }
        );


        this.emergencyButton =root.findViewById(R.id.page_campus_guide_banner_container_emergency);
        this.emergencyButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_EMERGENCY_BUTTON){
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback stopLoadingAnimation) {
                CampusGuidePageBannerManager.this.controller.actionOpenSecurityPage();
                stopLoadingAnimation.onUIActionCompleted();
            }
        }
        );


        this.qrCodeButton = qrCodeButton;
        this.qrCodeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ATTENDANCE_CHECK_IN){
                                             @Override
                                             public void onClickImpl(View view, OLLAUIActionListenerCallback stopLoadingAnimation) {
                                                 CampusGuidePageBannerManager.this.mainView.openPage(new QRScanningSubPage(CampusGuidePageBannerManager.this.mainView));
                                                 stopLoadingAnimation.onUIActionCompleted();
                                             }
                                         }
        );


        // A configuration change can flip both the weather feature flag and the attendance
        // setting, so both the weather button and the QR button are refreshed.
        page.addModelListener(new OLLModelAdapter(){
            @Override
            public void appConfigurationChanged(){
                CampusGuidePageBannerManager.this.refreshWeatherButton();
                CampusGuidePageBannerManager.this.updateQRCodeButtonVisibility();
            }
            @Override
            public void counterAnnouncementsChanged(){
                CampusGuidePageBannerManager.this.refreshAnnouncementsCounter();
            }

            @Override
            public void schoolSecurityServiceV2Changed(){
                CampusGuidePageBannerManager.this.updateSecurityButtonVisibility();
            }

            @Override
            public void schoolWeatherInfoChanged() {
                CampusGuidePageBannerManager.this.refreshWeatherButton();
            }
        });

        // The unit system changes the temperature text, so the weather button is rebuilt.
        page.addSettingsListener(new OLLSettingsAdapter(){
            @Override
            public void unitSystemChanged(){
                CampusGuidePageBannerManager.this.refreshWeatherButton();
            }
        });

        // These calls bring the banner in line with the model as it stands now; the listeners
        // above handle later changes. The weather refresh is called directly here rather than
        // through its runOnUiThread wrapper.
        this.refreshWeatherButtonRun();
        this.refreshAnnouncementsCounter();
        this.updateSecurityButtonVisibility();
        this.updateQRCodeButtonVisibility();

    }

    /**
     * Writes the model's unread announcement count into the counter view through a helper that
     * takes the activity, the view and the number.
     */
    private void refreshAnnouncementsCounter(){
        AndroidUtils.updateTextViewWithNumber(this.controller.getMainActivity(), this.announcementsCountTextView, this.controller.getModel().getUnreadContentCounter().getCurrentCounterAnnouncements());
    }


    /**
     * runOnUiThread runs the refresh at once when already on the UI thread and posts it there
     * otherwise, so listeners may call this from whichever thread notifies them.
     */
    private void refreshWeatherButton(){
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CampusGuidePageBannerManager.this.refreshWeatherButtonRun();
            }
        });
    }

    private void refreshWeatherButtonRun(){
        AppConfiguration appConfiguration = this.controller.getModel().getSchoolInfo().getAppConfiguration();
        SchoolWeatherInfo weatherInfo = this.controller.getModel().getSchoolInfo().getSchoolWeatherInfo();

        // The button shows only when all three checks hold: a configuration exists, its weather
        // flag is on, and weather info exists. If any check fails, the button is hidden with GONE.
        if (appConfiguration != null && appConfiguration.feature_info.campus_guide_weather_enabled && weatherInfo != null){
            this.weatherButtonContainer.setVisibility(View.VISIBLE);
            AndroidImageLoaderUtils.loadImageIntoImageView(this.controller.getMainActivity(), this.weatherButtonIcon, weatherInfo.iconResIdToUse);
            this.weatherButtonTextView.setText(weatherInfo.getCurrentTempString(this.controller.getSettingsManager()));
        }
        else{
            this.weatherButtonContainer.setVisibility(View.GONE);
        }
    }


    private void updateQRCodeButtonVisibility(){

        // The school info object is fetched on the calling thread and captured;
        // isAttendanceEnabled is only evaluated later, when the runnable runs on the UI thread.
        final SchoolInfoSubModel schoolInfo = this.controller.getModel().getSchoolInfo();

        this.controller.getMainActivity().runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    CampusGuidePageBannerManager.this.updateQRCodeButtonVisibilityRun(schoolInfo);
                }
            });
    }

    private void updateQRCodeButtonVisibilityRun(SchoolInfoSubModel schoolInfo){
        // Attendance enabled shows the QR button; otherwise GONE removes it from the layout.
        if(schoolInfo.isAttendanceEnabled()){
            this.qrCodeButton.setVisibility(View.VISIBLE);
        }
        else {
            this.qrCodeButton.setVisibility(View.GONE);
        }
    }

    private void updateSecurityButtonVisibility(){
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppConfiguration appConfiguration = CampusGuidePageBannerManager.this.controller.getModel().getSchoolInfo().getAppConfiguration();
                // The button is visible only with a security service, a configuration and a
                // featured security tile; a null configuration short-circuits before
                // hasFeaturedSecurityTile is called.
                boolean animateToEmergency = ((CampusGuidePageBannerManager.this.controller.getModel().getSchoolInfo().getSchoolSecurityServiceV2() != null) && (appConfiguration != null) && (appConfiguration.hasFeaturedSecurityTile()));
                CampusGuidePageBannerManager.this.emergencyButton.setVisibility(animateToEmergency ? View.VISIBLE : View.GONE);

                if (animateToEmergency){
                    // The permission request is made only when the campus guide page is the top
                    // page of the pages container.
                    boolean showingCampusGuideSubPage = CampusGuidePageBannerManager.this.mainView.getPagesContainer().getTopPage() instanceof CampusGuidePage;
                    if (showingCampusGuideSubPage){

                        // post queues the request on the button's message queue, so it runs after
                        // the current UI-thread work, including the visibility change above.
                        CampusGuidePageBannerManager.this.emergencyButton.post(new Runnable() {
                            @Override
                            public void run() {
                                CampusGuidePageBannerManager.this.controller.getMainActivity().getPermissionsManager().requestPermission(3);
                            }
                        });
                    }
                }
            }
        });
    }


}
