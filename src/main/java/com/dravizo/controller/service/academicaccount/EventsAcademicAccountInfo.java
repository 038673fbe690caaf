/*
 * Runs the event-integration sync for an academic account without first querying the server for
 * its sync state. When a start has already succeeded, completion is judged locally by comparing
 * the passed last-sync time with the server time saved at start. Otherwise it either only restores
 * the account status (no auth data) or posts a new sync request. The post callback forgets the
 * account on a bad-account 403 or a 404, records start times on 200, and always clears the change
 * flag and notifies the model.
 */
package com.dravizo.controller.service.academicaccount;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.service.OLLService;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationInfo;
import com.dravizo.utils.Utils;

import java.util.List;

public class EventsAcademicAccountInfo extends AcademicAccountInfo {

    public EventsAcademicAccountInfo(OLLService service) {
        super(service);
    }

    @Override
    protected String getStorageName() {
        return "events_";
    }

    @Override
    public void startUpdateSyncStatus(@Nullable final IntegrationAuthData authData, final long _academicAccountLastSyncTimeMillis, final int _initialAccountStatus) {
        // No network call on this path: a changed last-sync time means the server recorded a sync
        // after the saved start time, and it then sets status 3 and starts a full schedule sync.
        // An unchanged time gives status 4.
        if (this.getSyncStatus() == SYNC_START_SUCCEEDED) {
            // check if sync is completed
            if (_academicAccountLastSyncTimeMillis != this.getLastStartedSyncServerTime()) {
                this.setLastSuccessfullSyncTime(_academicAccountLastSyncTimeMillis);
                this.setSyncStatus(3);
                this.service.getModel().notifyAcademicAccountCourseSyncSucceeded();
                this.service.getScheduleManager().startFullSync();
            } else { // sync is still running
                this.setSyncStatus(4);
            }
            this.setAccountStatus(_initialAccountStatus);
            this.setAccountChangeOccurring(false);
            this.service.getModel().notifyAcademicAccountChanged();

        } else if (authData == null) {
            this.setAccountStatus(_initialAccountStatus);
            this.setAccountChangeOccurring(false);
            this.service.getModel().notifyAcademicAccountChanged();
        } else {
            this.startUpdateEventsSync(authData, _academicAccountLastSyncTimeMillis, _initialAccountStatus);
        }

    }

    private void startUpdateEventsSync(@NonNull IntegrationAuthData authData, final long _academicAccountLastSyncTimeMillis, final int _initialAccountStatus) {
        boolean clientSideAuth = this.isClientSideAuth();
        String cipherPassword = this.getCipherPassword();
        // API auth is chosen when the stored cipher password is neither null nor empty, so an
        // empty string, as written after a failed account, falls back to authData.password.
        boolean usingAPIAuth = !Utils.isStringNullOrEmpty(cipherPassword);

        this.service.getWsAPIBridge().postUserEventIntegrationSync(this.getAcademicAccountId(), usingAPIAuth ? this.getCipherPassword() : authData.password, clientSideAuth, usingAPIAuth, new PostRequestCallBack<PlainTextResource>() {
            @Override
            protected void requestResult(PlainTextResource result, int result_code, String error_label) {
                if (result_code == 403) { // Access denied
                    // Only this label clears the account and cipher password. Other 403 replies
                    // keep the account and mark sync status 1.
                    if ("account_data".equals(error_label)) {
                        // Account info is wrong
                        // Let's forget it
                        EventsAcademicAccountInfo.this.setAcademicAccount(null);
                        EventsAcademicAccountInfo.this.setCipherPassword("");
                        EventsAcademicAccountInfo.this.setAccountStatus(5);
                    } else { // unknown error
                        EventsAcademicAccountInfo.this.setAccountStatus(_initialAccountStatus);
                        EventsAcademicAccountInfo.this.setSyncStatus(1);
                    }

                } else if (result_code == 404) { // account not found
                    // Let's forget the account
                    EventsAcademicAccountInfo.this.setAcademicAccount(null);
                    EventsAcademicAccountInfo.this.setCipherPassword("");
                    EventsAcademicAccountInfo.this.setAccountStatus(2);

                } else if (result_code == 200) { // Sync started: waiting for it to finish
                    // The saved server time becomes the baseline that startUpdateSyncStatus
                    // compares to decide whether this sync has completed.
                    EventsAcademicAccountInfo.this.setLastStartedSyncClientTime(System.currentTimeMillis());
                    EventsAcademicAccountInfo.this.setLastStartedSyncServerTime(_academicAccountLastSyncTimeMillis);
                    EventsAcademicAccountInfo.this.setAccountStatus(_initialAccountStatus);
                    EventsAcademicAccountInfo.this.setSyncStatus(2);

                } else { // unknown error
                    EventsAcademicAccountInfo.this.setAccountStatus(_initialAccountStatus);
                    EventsAcademicAccountInfo.this.setSyncStatus(1);
                }

                EventsAcademicAccountInfo.this.setAccountChangeOccurring(false);
                EventsAcademicAccountInfo.this.service.getModel().notifyAcademicAccountChanged();
            }
        });
    }

    @Override
    public void updateIntegrationInfo(List<IntegrationInfo> integrationInfo) {
        super.updateIntegrationInfo(integrationInfo, 6, 7);
    }
}
