/*
 * Holds one provider of a campus service parsed from JSON: the parent service's id, name and logo,
 * the provider's contact details and image, its rating summary and the check-ins attached to it.
 * Every scalar key is read with getInt or getString, so a missing one makes the constructor throw
 * JSONException.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CampusServiceProvider extends AbstractResource {

    public final int id;
    public final int campus_service_id;
    public final String campus_service_name;
    public final String campus_service_logo_url;
    public final int provider_type;
    public final String provider_name;
    public final String email;
    public final String phone;
    public final String custom_basic_feedback_label;
    public final String img_url;
    public final int avg_rating_percent;
    public final int rating_scale_maximum;
    public final int num_ratings;

    @NonNull
    public final List<UserVerifiedCheckin> user_verified_checkins;


    public CampusServiceProvider(JSONObject json) throws JSONException {
        super(json);

        this.id = json.getInt("id");
        this.campus_service_id = json.getInt("campus_service_id");
        this.campus_service_name = json.getString("campus_service_name");
        this.campus_service_logo_url = json.getString("campus_service_logo_url");
        this.provider_type = json.getInt("provider_type");
        this.provider_name = json.getString("provider_name");
        this.email = json.getString("email");
        this.phone = json.getString("phone");
        this.custom_basic_feedback_label = json.getString("custom_basic_feedback_label");
        this.img_url = json.getString("img_url");
        this.avg_rating_percent = json.getInt("avg_rating_percent");
        this.rating_scale_maximum = json.getInt("rating_scale_maximum");
        this.num_ratings = json.getInt("num_ratings");
        // ResourceFactory builds the check-in list from the "user_verified_checkins" array as
        // UserVerifiedCheckin objects. The field is marked NonNull, so readers do not null-check
        // it.
        this.user_verified_checkins = ResourceFactory.createResourcesListFromJSON(UserVerifiedCheckin.class, json, "user_verified_checkins");

    }


}
