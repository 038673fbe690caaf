/*
 * Holds one integration's settings, parsed from JSON: its type and name, account rules, prompt
 * texts shown in the app, and an optional list of client-auth request cycles. Two checks classify
 * the integration. isNoAuth reads the academic account type alone. isSISIntegration checks the
 * integration type against a fixed set and also excludes one academic account type. Most fields
 * are required and throw JSONException when missing. The two allow flags and client_auth have
 * fallbacks instead.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegrationInfo extends AbstractResource.AbstractSubResource {

    /**
     * Values of integration_type. Payment (3) is the one constant here left out of the SIS set
     * below.
     */
    public static final int INTEGRATION_TYPE_COURSE_SERVER_SIDE_AUTH = 1;
    public static final int INTEGRATION_TYPE_COURSE_CLIENT_SIDE_AUTH = 5;
    public static final int INTEGRATION_TYPE_PAYMENT = 3;
    public static final int INTEGRATION_TYPE_USER_EVENT_TODO_SERVER_SIDE_AUTH = 6;
    public static final int INTEGRATION_TYPE_USER_EVENT_TODO_CLIENT_SIDE_AUTH = 7;

    /**
     * Private and filled once in the static block before any instance exists; only
     * isSISIntegration reads it.
     */
    private static final Set<Integer> sisIntegrationTypes = new TreeSet<Integer>();

    static {
        // The set ends up holding 1, 5, 6 and 7.
        sisIntegrationTypes.add(INTEGRATION_TYPE_COURSE_SERVER_SIDE_AUTH);
        sisIntegrationTypes.add(INTEGRATION_TYPE_COURSE_CLIENT_SIDE_AUTH);
        sisIntegrationTypes.add(INTEGRATION_TYPE_USER_EVENT_TODO_SERVER_SIDE_AUTH);
        sisIntegrationTypes.add(INTEGRATION_TYPE_USER_EVENT_TODO_CLIENT_SIDE_AUTH);
    }

    public final int integration_type;
    public final String integration_name;
    public final String integration_short_name;
    public final int app_academic_account_type;
    public final int app_acad_acc_username_restriction;
    public final boolean allow_registration;
    public final boolean allow_app_auth;
    public final String app_credential_prompt_text;
    public final String app_username_prompt;
    public final String app_password_prompt;
    public final String app_forgot_password_text;
    public final String app_add_account_prompt_text;
    public final String app_register_prompt_text;
    public final String app_sync_prompt_text;
    public final String app_add_password_text;
    public final String img_url;
    public final List<RequestCycle> client_auth;

    public IntegrationInfo(String resourceJSONString) throws JSONException {
        this(new JSONObject(resourceJSONString));
    }

    public IntegrationInfo(JSONObject jsonIntegrationInfo) throws JSONException {
        super(jsonIntegrationInfo);
        this.integration_type = jsonIntegrationInfo.getInt("integration_type");
        this.integration_name = jsonIntegrationInfo.getString("integration_name");
        this.integration_short_name = jsonIntegrationInfo.getString("integration_short_name");
        this.app_academic_account_type = jsonIntegrationInfo.getInt("app_academic_account_type");
        this.app_acad_acc_username_restriction = jsonIntegrationInfo.getInt("app_acad_acc_username_restriction");
        // Both allow flags are read through Utils.getJSONOptionalBoolean with false as the
        // fallback, unlike the required fields around them.
        this.allow_registration = Utils.getJSONOptionalBoolean(jsonIntegrationInfo, "allow_registration", false);
        this.allow_app_auth = Utils.getJSONOptionalBoolean(jsonIntegrationInfo, "allow_app_auth", false);
        this.app_credential_prompt_text = jsonIntegrationInfo.getString("app_credential_prompt_text");
        this.app_username_prompt = jsonIntegrationInfo.getString("app_username_prompt");
        this.app_password_prompt = jsonIntegrationInfo.getString("app_password_prompt");
        this.app_forgot_password_text = jsonIntegrationInfo.getString("app_forgot_password_text");
        this.app_add_account_prompt_text = jsonIntegrationInfo.getString("app_add_account_prompt_text");
        this.app_register_prompt_text = jsonIntegrationInfo.getString("app_register_prompt_text");
        this.app_sync_prompt_text = jsonIntegrationInfo.getString("app_sync_prompt_text");
        this.app_add_password_text = jsonIntegrationInfo.getString("app_add_password_text");
        this.img_url = jsonIntegrationInfo.getString("img_url");
        // With no "client_auth" key the field is an empty list rather than null. A key that is
        // present but not an array throws.
        if (jsonIntegrationInfo.has("client_auth")) {
            this.client_auth = RequestCycle.createListFromJSON(jsonIntegrationInfo.getJSONArray("client_auth"));
        }
        else {
            this.client_auth = new ArrayList<RequestCycle>();
        }
    }

    /**
     * @return true if the integration does not require any authentication
     */
    public boolean isNoAuth() {
        // Only academic account type 4 counts as no-auth, whatever the integration type.
        return this.app_academic_account_type == 4;
    }

    /**
     * @return true if the integration is a student information system integration, false otherwise
     */
    public boolean isSISIntegration() {
        // Both conditions must hold. Integration type 6 with account type 2 gives true, and type 1
        // with account type 5 gives false. Type 3 always gives false.
        return sisIntegrationTypes.contains(this.integration_type) && (this.app_academic_account_type != 5);
    }
}
