/*
 * Holds one executive's profile, parsed from a JSON object or its string form, and builds lists of
 * profiles from a JSON array. Every field is required, so a missing key makes construction throw
 * JSONException.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provide information about an executive
 *
 */
public class ExecutiveProfile extends AbstractResource.AbstractSubResource {

    public final String firstname;
    public final String lastname;
    public final String position;
    public final String email;
    public final String profile_pic_url;
    public final String description;

    public final int exec_user_id; // id of the associated user account

    /**
     * Parses the string and delegates, so malformed JSON throws the same JSONException as a
     * missing field.
     */
    public ExecutiveProfile(String resourceJSONString) throws JSONException {
        this(new JSONObject(resourceJSONString));
    }

    /**
     * Every value is read with getString or getInt, which throw on a missing key; no field has a
     * default.
     */
    public ExecutiveProfile(JSONObject jsonExecutiveProfile) throws JSONException {
        super(jsonExecutiveProfile);
        this.firstname = jsonExecutiveProfile.getString("firstname");
        this.lastname = jsonExecutiveProfile.getString("lastname");
        this.position = jsonExecutiveProfile.getString("position");
        this.email = jsonExecutiveProfile.getString("email");
        this.profile_pic_url = jsonExecutiveProfile.getString("profile_pic_url");
        this.description = jsonExecutiveProfile.getString("description");
        this.exec_user_id = jsonExecutiveProfile.getInt("exec_user_id");
    }


    /**
     * Builds profiles in array order, so an empty array gives an empty list. If any element is not
     * a valid profile object, the exception escapes and no partial list is returned.
     */
    public static List<ExecutiveProfile> createListFromJSON(JSONArray jsonArrayExecutiveProfiles) throws JSONException {
        List<ExecutiveProfile> executiveProfileslist = new ArrayList<ExecutiveProfile>();

        for (int i = 0; i < jsonArrayExecutiveProfiles.length(); i++) {
            JSONObject tempJSONObject = jsonArrayExecutiveProfiles.getJSONObject(i);
            executiveProfileslist.add(new ExecutiveProfile(tempJSONObject));
        }
        return executiveProfileslist;
    }
}
