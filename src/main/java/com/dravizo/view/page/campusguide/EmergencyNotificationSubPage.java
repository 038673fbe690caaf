/*
 * Presents the model's current emergency announcement as a full-screen, transparent sub-page that
 * is dismissed by a long press. initComponents reads the announcement from the unread content
 * counter. With none, it closes the page at once; otherwise it fills in the time, subject and
 * message and arms the close button. The long press marks the announcement read by id, closes the
 * page and records an analytics event.
 */
package com.dravizo.view.page.campusguide;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.LongPressableButton;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

public class EmergencyNotificationSubPage extends AbstractSubPage {

    public EmergencyNotificationSubPage(MainView mainView) {
        super(mainView);
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext(){
        return OLLAAppContext.EMERGENCY_NOTIFICATION;
    }

    @Override
    public int getInAnimation() {
        return 4;
    }

    @Override
    public int getOutAnimation() {
        return 4;
    }


    @Override
    protected int getLayoutID() {
        return R.layout.subpage_emergency_notification;
    }

    @Override
    protected void initComponents(View root) {

        // The announcement is read once and captured as final, so the long-press handler marks
        // exactly the announcement that was displayed.
        final StoreAnnouncement emergencyAnnouncement = this.controller.getModel().getUnreadContentCounter().getCurrentEmergencyAnnouncement();

        if (emergencyAnnouncement == null){

            // NOTE: if we do not have an emergency notification, then we wont really
            // be able to view or close this page 'properly', so instead we close it right now.

            this.closeSubPage();
        }
        else {

            TextView timeTextView = root.findViewById(R.id.subpage_emergency_notification_time_textview);
            TextView titleTextView = root.findViewById(R.id.subpage_emergency_notification_title_textview);
            TextView descriptionTextView = root.findViewById(R.id.subpage_emergency_notification_description_textview);

            final LongPressableButton closeButton = root.findViewById(R.id.subpage_emergency_notification_close_button);

            // sent_time is in seconds and the formatter takes epoch milliseconds; the 1000L
            // literal makes the product long, so 90 becomes 90000.
            timeTextView.setText(Utils.getDateTimeStringFromTimeEpochMillis(emergencyAnnouncement.sent_time * 1000L));
            titleTextView.setText(emergencyAnnouncement.subject);
            descriptionTextView.setText(emergencyAnnouncement.message);

            // Only a completed long press closes the page; a plain tap on this button has no
            // handler here.
            closeButton.setOnLongPressAchievedListener(new LongPressableButton.OnLongPressAchievedListener(){
                @Override
                public void onLongPressAchieved() {

                    // The announcement id is stored as the last one read before the page closes.
                    EmergencyNotificationSubPage.this.controller.getNewContentCounterViewsController().setLastMostRecentStoreAnnouncementRead(emergencyAnnouncement.id);

                    // The source context is read from closeButton before closeSubPage and the
                    // current context after it, so the recorded event pairs the page being left
                    // with what is shown next; reordering would change both values.
                    OLLAAppContext from = EmergencyNotificationSubPage.this.controller.getCurrentAnalyticsContext(closeButton);

                    EmergencyNotificationSubPage.this.closeSubPage();

                    EmergencyNotificationSubPage.this.controller.recordNewAppEvent(EmergencyNotificationSubPage.this.controller.getMainActivity(),
                            from, OLLAAppAction.BACK_CLOSE_BUTTON,
                            EmergencyNotificationSubPage.this.controller.getCurrentAnalyticsContext(),
                            null, null);                }
            });
        }
    }

    /**
     * Together with the two overrides below, this declares the page full screen even in multi-pane
     * layouts, and transparent.
     */
    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isFullScreenOverridesMultiPane() {
        return true;
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

}
