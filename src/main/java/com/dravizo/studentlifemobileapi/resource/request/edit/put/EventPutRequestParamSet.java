/*
 * Parameters for a PUT on an event: the event id is a path parameter, and ten edit parameters
 * cover attendance, check-in, coordinates, likes, fb_share, a rating percentage, feedback text,
 * and attendance verification method and data. The no-argument constructor delegates with a null
 * id, so the path parameter may carry no value; the other constructor sets the id first and then
 * creates every edit parameter. All fields are public and final, so callers set values on the
 * parameter objects themselves.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

public class EventPutRequestParamSet extends AbstractPutRequestParamSet<Event> {

    public final HTTPRequestPathIntegerParam id = new HTTPRequestPathIntegerParam();

    public final HTTPRequestEditIntegerParam attend;
    public final HTTPRequestEditIntegerParam checkin;
    public final HTTPRequestEditDoubleParam latitude;
    public final HTTPRequestEditDoubleParam longitude;
    public final HTTPRequestEditIntegerParam like;
    public final HTTPRequestEditIntegerParam fb_share;
    public final HTTPRequestEditIntegerParam user_rating_percent;
    public final HTTPRequestEditStringParam user_feedback_text;
    public final HTTPRequestEditIntegerParam attend_verification_method;
    public final HTTPRequestEditStringParam attend_verification_data;

    /**
     * Leaves the id null; the path hook still adds the id parameter.
     */
    public EventPutRequestParamSet() {
        this(null);
    }

    public EventPutRequestParamSet(@Nullable Integer eventId) {
        // Accepts null, as marked; the value is stored without a check.
        this.id.setValue(eventId);


        // Each name string given here is the key attached to that edit parameter.
        this.attend = new HTTPRequestEditIntegerParam("attend");
        this.checkin = new HTTPRequestEditIntegerParam("checkin");
        this.latitude = new HTTPRequestEditDoubleParam("latitude");
        this.longitude = new HTTPRequestEditDoubleParam("longitude");
        this.like = new HTTPRequestEditIntegerParam("like");
        this.fb_share = new HTTPRequestEditIntegerParam("fb_share");
        this.user_rating_percent = new HTTPRequestEditIntegerParam("user_rating_percent");
        this.user_feedback_text = new HTTPRequestEditStringParam("user_feedback_text");
        this.attend_verification_method = new HTTPRequestEditIntegerParam("attend_verification_method");
        this.attend_verification_data = new HTTPRequestEditStringParam("attend_verification_data");
    }

    /**
     * Lists all ten edit parameters in declaration order.
     */
    @Override
    protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> params) {
        params.add(this.attend);
        params.add(this.checkin);
        params.add(this.latitude);
        params.add(this.longitude);
        params.add(this.like);
        params.add(this.fb_share);
        params.add(this.user_rating_percent);
        params.add(this.user_feedback_text);
        params.add(this.attend_verification_method);
        params.add(this.attend_verification_data);
    }

    /**
     * The id is the only path parameter and is added even when its value is null.
     */
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {
        params.add(this.id);
    }



}
