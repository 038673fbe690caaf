/*
 * Holds one academic account parsed from a JSON object: its type, login name, sync interval and
 * last sync time, plus optional credentials.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AcademicAccount extends AbstractResource {

    public static final int ACCOUNT_TYPE_COURSE_NO_AUTH = 4;
    public static final int ACCOUNT_TYPE_USER_EVENTS_TO_DOS = 5;


    /**
     * These three values share sync_interval with real intervals, so code reading that field
     * checks for them before treating it as a duration.
     */
    public static final long SYNC_INTERVAL_DISABLED_MANUAL_TRIGGER = -1L;
    public static final long SYNC_INTERVAL_DISABLED_MANUAL_INPUT = -2L;
    public static final long SYNC_INTERVAL_DEFAULT = 0L;

    public final int id;
    public final int account_type;
    public final String username;
    public final long sync_interval;
    @Nullable
    public final String password_ciphertext;
    public final int auto_auth_status;
    public final long last_successful_sync_time;
    public final String temp_password;


    public AcademicAccount(JSONObject json) throws JSONException {
        super(json);

        this.id = json.getInt("id");
        this.account_type = json.getInt("account_type");
        this.username = json.getString("username");
        this.sync_interval = json.getLong("sync_interval");
        // The id, type, username, sync interval and last sync time are required and throw
        // JSONException when missing. password_ciphertext may be null, auto_auth_status falls back
        // to 1 and temp_password falls back to an empty string.
        this.password_ciphertext = Utils.getJSONOptionalString(json, "password_ciphertext");
        this.auto_auth_status = Utils.getJSONOptionalInteger(json, "auto_auth_status", 1);
        this.last_successful_sync_time = json.getLong("last_successful_sync_time");
        this.temp_password = Utils.getJSONOptionalString(json, "temp_password", "");

    }
}
