/*
 * Describes a PUT on a user. Unlike the id-based sets, it builds its own URL path param instead of
 * passing an id to a superclass constructor. The optional user id goes into an integer path param,
 * the integration environment flag goes to the inherited setter, and then thirty-three typed edit
 * params are created, each with the request name it carries. The two list hooks split these up:
 * the path param sits alone in its list, and the edit params are appended in declaration order.
 * Callers set values on the public fields between construction and sending.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditBooleanParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditLongParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

public class UserPutRequestParamSet extends AbstractPutRequestParamSet<User> {

    //URL PATH PARAMS
    public final HTTPRequestPathIntegerParam id;

    //PUT PARAMS
    public final HTTPRequestEditArrayParam fb_uids;
    public final HTTPRequestEditStringParam firstname;
    public final HTTPRequestEditStringParam lastname;
    /**
     * secondary_email and is_remove_secondary_email below are two separate params; nothing in this
     * class stops a caller from setting both in one request.
     */
    public final HTTPRequestEditStringParam secondary_email;
    public final HTTPRequestEditIntegerParam is_remove_secondary_email;
    public final HTTPRequestEditStringParam gender;
    public final HTTPRequestEditIntegerParam school_id;
    public final HTTPRequestEditStringParam avatar_url;
    public final HTTPRequestEditStringParam avatar_thumb_url;
    public final HTTPRequestEditStringParam cover_photo_url;
    public final HTTPRequestEditStringParam looking_for;
    public final HTTPRequestEditIntegerParam relationship_status;
    /**
     * birthdate is a string param, not a long, so its format is whatever text the caller sets.
     * academic_status and programs_of_study are plain strings as well.
     */
    public final HTTPRequestEditStringParam birthdate;
    public final HTTPRequestEditStringParam academic_status;
    public final HTTPRequestEditIntegerParam year_of_graduation;
    public final HTTPRequestEditIntegerParam is_freshman;
    public final HTTPRequestEditStringParam programs_of_study;
    /**
     * global_notify and campus_group_notify are the only boolean params here; is-prefixed fields
     * such as is_freshman are integer params and take int values.
     */
    public final HTTPRequestEditBooleanParam global_notify;
    public final HTTPRequestEditBooleanParam campus_group_notify;
    public final HTTPRequestEditIntegerParam user_cal_share;
    /**
     * new_password and current_password are independent string params; this class neither fills
     * them nor compares them.
     */
    public final HTTPRequestEditStringParam new_password;
    public final HTTPRequestEditStringParam current_password;
    /**
     * facebook_uid and instagram_uid are long params, so ids beyond int range fit; fb_uids, by
     * contrast, is an array param.
     */
    public final HTTPRequestEditLongParam facebook_uid;
    public final HTTPRequestEditDoubleParam latitude;
    public final HTTPRequestEditDoubleParam longitude;
    public final HTTPRequestEditIntegerParam nearby_online;
    /**
     * block and unfriend are separate integer params with nothing linking them, so either can be
     * sent without the other.
     */
    public final HTTPRequestEditIntegerParam block;
    public final HTTPRequestEditIntegerParam unfriend;
    public final HTTPRequestEditStringParam twitter_handler;
    public final HTTPRequestEditStringParam instagram_handler;
    public final HTTPRequestEditLongParam instagram_uid;
    public final HTTPRequestEditIntegerParam is_membership_visible;
    public final HTTPRequestEditIntegerParam receive_app_social_emails;

    /**
     * Constructs a PUT request param set for user
     * 
     * @param integrationDevEnv - true if the integration server is the dev or test environment, false if 
     * 		  it is the production environment
     */
    public UserPutRequestParamSet (boolean integrationDevEnv) {
        // Delegates with a null id, so the path param is still created but this class never sets a
        // value on it.
        this(integrationDevEnv, null);
    }

    /**
     * Constructs a PUT request param set for user
     * 
     * @param integrationDevEnv - true if the integration server is the dev or test environment, false if 
     * 		  it is the production environment
     * @param userId - the user id param value (optional)
     */
    public UserPutRequestParamSet (boolean integrationDevEnv, Integer userId) {
        //URL PATH PARAMS
        this.id = new HTTPRequestPathIntegerParam();
        // userId is a boxed Integer that may be null; skipping setValue in that case leaves the id
        // param exactly as its constructor built it.
        if (userId != null) {
            this.id.setValue(userId);
        }

        // Runs after the path param is created and before any edit param exists. The flag is
        // stored through the inherited setter rather than a field of this class.
        this.setIntegrationDevEnv(integrationDevEnv);

        //PUT params
        this.fb_uids = new HTTPRequestEditArrayParam("fb_uids");
        this.firstname = new HTTPRequestEditStringParam("firstname");
        this.lastname = new HTTPRequestEditStringParam("lastname");
        this.secondary_email = new HTTPRequestEditStringParam("secondary_email");
        this.is_remove_secondary_email = new HTTPRequestEditIntegerParam("is_remove_secondary_email");
        this.gender = new HTTPRequestEditStringParam("gender");
        this.school_id = new HTTPRequestEditIntegerParam("school_id");
        this.avatar_url = new HTTPRequestEditStringParam("avatar_url");
        this.avatar_thumb_url = new HTTPRequestEditStringParam("avatar_thumb_url");
        this.cover_photo_url = new HTTPRequestEditStringParam("cover_photo_url");
        this.looking_for = new HTTPRequestEditStringParam("looking_for");
        this.relationship_status = new HTTPRequestEditIntegerParam("relationship_status");
        this.birthdate = new HTTPRequestEditStringParam("birthdate");
        this.academic_status = new HTTPRequestEditStringParam("academic_status");
        this.year_of_graduation = new HTTPRequestEditIntegerParam("year_of_graduation");
        this.is_freshman = new HTTPRequestEditIntegerParam("is_freshman");
        this.programs_of_study = new HTTPRequestEditStringParam("programs_of_study");
        this.global_notify = new HTTPRequestEditBooleanParam("global_notify");
        this.campus_group_notify = new HTTPRequestEditBooleanParam("campus_group_notify");
        this.user_cal_share = new HTTPRequestEditIntegerParam("user_cal_share");
        this.new_password = new HTTPRequestEditStringParam("new_password");
        this.current_password = new HTTPRequestEditStringParam("current_password");
        this.facebook_uid = new HTTPRequestEditLongParam("facebook_uid");
        this.latitude = new HTTPRequestEditDoubleParam("latitude");
        this.longitude = new HTTPRequestEditDoubleParam("longitude");
        this.nearby_online = new HTTPRequestEditIntegerParam("nearby_online");
        this.block = new HTTPRequestEditIntegerParam("block");
        this.unfriend = new HTTPRequestEditIntegerParam("unfriend");
        this.twitter_handler = new HTTPRequestEditStringParam("twitter_handler");
        this.instagram_handler = new HTTPRequestEditStringParam("instagram_handler");
        this.instagram_uid = new HTTPRequestEditLongParam("instagram_uid");
        this.is_membership_visible = new HTTPRequestEditIntegerParam("is_membership_visible");
        this.receive_app_social_emails = new HTTPRequestEditIntegerParam("receive_app_social_emails");
    }

    /**
     * Appends the thirty-three edit params in declaration order. The id path param is deliberately
     * absent here and goes through the path hook instead.
     */
    @Override
    protected void fillListWithRequestEditParams (List<AbstractHTTPRequestEditParam<?>> list) {
        list.add(this.fb_uids);
        list.add(this.firstname);
        list.add(this.lastname);
        list.add(this.secondary_email);
        list.add(this.is_remove_secondary_email);
        list.add(this.gender);
        list.add(this.school_id);
        list.add(this.avatar_url);
        list.add(this.avatar_thumb_url);
        list.add(this.cover_photo_url);
        list.add(this.looking_for);
        list.add(this.relationship_status);
        list.add(this.birthdate);
        list.add(this.academic_status);
        list.add(this.year_of_graduation);
        list.add(this.is_freshman);
        list.add(this.programs_of_study);
        list.add(this.global_notify);
        list.add(this.campus_group_notify);
        list.add(this.user_cal_share);
        list.add(this.new_password);
        list.add(this.current_password);
        list.add(this.facebook_uid);
        list.add(this.latitude);
        list.add(this.longitude);
        list.add(this.nearby_online);
        list.add(this.block);
        list.add(this.unfriend);
        list.add(this.twitter_handler);
        list.add(this.instagram_handler);
        list.add(this.instagram_uid);
        list.add(this.is_membership_visible);
        list.add(this.receive_app_social_emails);
    }

    /**
     * Adds the id path param every time, including when no user id was given, so the path list
     * always receives exactly one entry from this set.
     */
    @Override
    protected void fillListWithRequestPathParams (List<AbstractHTTPRequestPathParam<?>> list) {
        list.add(this.id);
    }
}
