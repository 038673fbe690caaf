/*
 * Immutable holder for the integration login username, password and sync interval passed to the
 * sync-start methods.
 */
package com.dravizo.controller.service.academicaccount;

import android.support.annotation.NonNull;

public class IntegrationAuthData {

    @NonNull
    public final String username;
    @NonNull
    public final String password;
    public final long syncInterval;


    public IntegrationAuthData(@NonNull String username, @NonNull String password, long syncInterval) {
        this.username = username;
        // This password is sent only when no stored cipher password is in use.
        this.password = password;
        this.syncInterval = syncInterval;
    }

}
