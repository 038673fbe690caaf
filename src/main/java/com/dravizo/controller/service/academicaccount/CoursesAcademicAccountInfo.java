/*
 * Drives a server-side course sync for an academic account and tracks whether it has finished.
 * startUpdateSyncStatus first asks the server for the account's course sync state, then does one
 * of three things: it starts a new sync through startUpdateCoursesSync, decides whether an earlier
 * start has completed, or only restores the account status. A 403 or 404 reply in either request
 * forgets the account and clears the stored cipher password. Each path that ends in a callback
 * clears the account-change-occurring flag and notifies the model; the path that starts a new sync
 * hands this duty to the second request's callback.
 */
package com.dravizo.controller.service.academicaccount;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.service.OLLService;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseSync;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationInfo;

import java.util.List;

public class CoursesAcademicAccountInfo extends AcademicAccountInfo {

    public CoursesAcademicAccountInfo(OLLService service) {
        super(service);
    }

    @Override
    protected String getStorageName() {
        return "courses_";
    }

    @Override
    public void startUpdateSyncStatus(@Nullable final IntegrationAuthData authData, final long _academicAccountLastSyncTimeMillis, final int _initialAccountStatus) {
        // The reply arrives later in this callback, so the parameters are captured as finals and
        // all state changes happen inside it.
        this.service.getWsAPIBridge().getSchoolCourseSync(this.getAcademicAccountId(), new GetRequestCallBack<SchoolCourseSync>() {
            @Override
            protected void requestResult(SchoolCourseSync syncInfo, int result_code, String error_label) {
                if (result_code == 403) { // Access denied
                    // Let's forget the account
                    CoursesAcademicAccountInfo.this.setAcademicAccount(null);
                    CoursesAcademicAccountInfo.this.setCipherPassword("");
                    CoursesAcademicAccountInfo.this.setAccountStatus(5);

                } else if (result_code == 404) { // account not found
                    // Let's forget the account
                    CoursesAcademicAccountInfo.this.setAcademicAccount(null);
                    CoursesAcademicAccountInfo.this.setCipherPassword("");
                    CoursesAcademicAccountInfo.this.setAccountStatus(2);

                } else if (result_code == 200) {
                    // Any course_sync_status other than 0 only restores the initial account
                    // status; no sync is started and the sync status stays as it was.
                    if (syncInfo.course_sync_status == 0) {
                        // With no recorded successful start, a new sync is started when auth data
                        // is present; with a null authData the code falls through and only
                        // restores the account status.
                        if (CoursesAcademicAccountInfo.this.getSyncStatus() != SYNC_START_SUCCEEDED) {
                            if (authData != null) { // start a new sync
                                CoursesAcademicAccountInfo.this.startUpdateCoursesSync(authData, _academicAccountLastSyncTimeMillis, _initialAccountStatus);
                                // Returning here skips the flag reset and notification below,
                                // because the post callback in startUpdateCoursesSync does both;
                                // without it the model would be notified twice and the flag
                                // cleared before the post finishes.
                                return;
                            }
                        } else {
                            // Check if sync is completed
                            if (_academicAccountLastSyncTimeMillis != CoursesAcademicAccountInfo.this.getLastStartedSyncServerTime()) {
                                CoursesAcademicAccountInfo.this.setLastSuccessfullSyncTime(_academicAccountLastSyncTimeMillis);
                                CoursesAcademicAccountInfo.this.setSyncStatus(3);
                                CoursesAcademicAccountInfo.this.service.getModel().notifyAcademicAccountCourseSyncSucceeded();
                                CoursesAcademicAccountInfo.this.service.getScheduleManager().startFullSync();
                            } else { // sync is still running
                                CoursesAcademicAccountInfo.this.setSyncStatus(4);
                            }
                        }
                        CoursesAcademicAccountInfo.this.setAccountStatus(_initialAccountStatus);
                    } else {
                        CoursesAcademicAccountInfo.this.setAccountStatus(_initialAccountStatus);
                    }

                } else { // unknown error
                    CoursesAcademicAccountInfo.this.setAccountStatus(_initialAccountStatus);
                }

                CoursesAcademicAccountInfo.this.setAccountChangeOccurring(false);
                CoursesAcademicAccountInfo.this.service.getModel().notifyAcademicAccountChanged();
            }
        });
    }

    private void startUpdateCoursesSync(@NonNull IntegrationAuthData authData, final long _academicAccountLastSyncTimeMillis, final int _initialAccountStatus) {
        boolean clientSideAuth = this.isClientSideAuth();
        boolean usingAPIAuth = this.isCipherPassword();

        // With API auth the stored cipher password is sent; otherwise the plain password from
        // authData is used. The two flags tell the server which form it receives.
        this.service.getWsAPIBridge().postSchoolCourseSync(this.getAcademicAccountId(), usingAPIAuth ? this.getCipherPassword() : authData.password, clientSideAuth, usingAPIAuth, new PostRequestCallBack<PlainTextResource>() {
            @Override
            protected void requestResult(PlainTextResource result, int result_code, String error_label) {
                if (result_code == 403) { // Access denied
                    // Only the "account_data" label forgets the account. Any other 403 keeps it
                    // and sets sync status 1, the same as an unknown error.
                    if ("account_data".equals(error_label)) {
                        // Account info is wrong
                        // Let's forget it
                        CoursesAcademicAccountInfo.this.setAcademicAccount(null);
                        CoursesAcademicAccountInfo.this.setCipherPassword("");
                        CoursesAcademicAccountInfo.this.setAccountStatus(5);
                    } else { // unknown error
                        CoursesAcademicAccountInfo.this.setAccountStatus(_initialAccountStatus);
                        CoursesAcademicAccountInfo.this.setSyncStatus(1);
                    }

                } else if (result_code == 404) { // account not found
                    // Let's forget the account
                    CoursesAcademicAccountInfo.this.setAcademicAccount(null);
                    CoursesAcademicAccountInfo.this.setCipherPassword("");
                    CoursesAcademicAccountInfo.this.setAccountStatus(2);

                } else if (result_code == 200) { // Sync started: waiting for it to finish
                    // Both the client clock and the account's server sync time are stored. The
                    // server time is what startUpdateSyncStatus later compares to detect
                    // completion.
                    CoursesAcademicAccountInfo.this.setLastStartedSyncClientTime(System.currentTimeMillis());
                    CoursesAcademicAccountInfo.this.setLastStartedSyncServerTime(_academicAccountLastSyncTimeMillis);
                    CoursesAcademicAccountInfo.this.setAccountStatus(_initialAccountStatus);
                    CoursesAcademicAccountInfo.this.setSyncStatus(2);

                } else { // unknown error
                    CoursesAcademicAccountInfo.this.setAccountStatus(_initialAccountStatus);
                    CoursesAcademicAccountInfo.this.setSyncStatus(1);
                }

                CoursesAcademicAccountInfo.this.setAccountChangeOccurring(false);
                CoursesAcademicAccountInfo.this.service.getModel().notifyAcademicAccountChanged();
            }
        });

    }

    @Override
    public void updateIntegrationInfo(List<IntegrationInfo> integrationInfo) {
        // Passes this subclass's own pair of numbers, 1 and 5, to the shared superclass update;
        // the events variant passes 6 and 7.
        super.updateIntegrationInfo(integrationInfo, 1, 5);
    }

}
