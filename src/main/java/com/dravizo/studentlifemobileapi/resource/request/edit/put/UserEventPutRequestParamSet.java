/*
 * Gathers every field a PUT on a user event can send, with the event chosen by the int id that the
 * superclass keeps. The constructor creates twenty-four typed edit params, each with the request
 * name it carries. The list hook appends them in the same order they are declared. Callers set
 * values only on the params they need. The set does no validation, so combinations such as bulk
 * fields together with single-event fields, or a start later than the end, are not checked here.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditLongParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

public class UserEventPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<UserEvent> {
    
    // PUT params
    public final HTTPRequestEditIntegerParam bulk_update_type;
    /**
     * Sits next to bulk_update_type as a second integer param. This class never ties the two
     * together, so a caller may set one without the other.
     */
    public final HTTPRequestEditIntegerParam bulk_update_cal_id;
    public final HTTPRequestEditStringParam title;
    /**
     * start, end and alert_time are long params, so all three take 64-bit values. No ordering
     * between them is enforced here.
     */
    public final HTTPRequestEditLongParam start;
    public final HTTPRequestEditLongParam end;
    public final HTTPRequestEditStringParam description;
    public final HTTPRequestEditStringParam image_url;
    public final HTTPRequestEditStringParam location;
    /**
     * latitude and longitude are double params set independently. Nothing here requires both to be
     * given together or checks their range.
     */
    public final HTTPRequestEditDoubleParam latitude;
    public final HTTPRequestEditDoubleParam longitude;
    public final HTTPRequestEditLongParam alert_time;
    public final HTTPRequestEditIntegerParam status;
    public final HTTPRequestEditIntegerParam type;
    public final HTTPRequestEditIntegerParam extra_id;
    public final HTTPRequestEditIntegerParam ref_id;
    public final HTTPRequestEditStringParam extra_str;
    public final HTTPRequestEditIntegerParam extra_status;
    public final HTTPRequestEditIntegerParam rank;
    /**
     * rank is a single integer param while rank_reorder is an array param, so a caller can send
     * one value, an array, or both at once.
     */
    public final HTTPRequestEditArrayParam rank_reorder;
    public final HTTPRequestEditIntegerParam is_recurring;
    public final HTTPRequestEditIntegerParam is_all_day;
    /**
     * The three times_* fields are separate array params. The class does not stop the same entry
     * from appearing in more than one of them.
     */
    public final HTTPRequestEditArrayParam times_to_add;
    public final HTTPRequestEditArrayParam times_to_remove;
    public final HTTPRequestEditArrayParam times_to_replace;

    /**
     * Constructs a PUT request param set for user event
     * 
     * @param id the event id
     */
    public UserEventPutRequestParamSet (int id) {
        super(id);

        this.bulk_update_type = new HTTPRequestEditIntegerParam("bulk_update_type");
        this.bulk_update_cal_id = new HTTPRequestEditIntegerParam("bulk_update_cal_id");
        this.title = new HTTPRequestEditStringParam("title");
        this.start = new HTTPRequestEditLongParam("start");
        this.end = new HTTPRequestEditLongParam("end");
        this.description = new HTTPRequestEditStringParam("description");
        this.image_url = new HTTPRequestEditStringParam("image_url");
        this.location = new HTTPRequestEditStringParam("location");
        this.latitude = new HTTPRequestEditDoubleParam("latitude");
        this.longitude = new HTTPRequestEditDoubleParam("longitude");
        this.alert_time = new HTTPRequestEditLongParam("alert_time");
        this.status = new HTTPRequestEditIntegerParam("status");
        this.type = new HTTPRequestEditIntegerParam("type");
        this.extra_id = new HTTPRequestEditIntegerParam("extra_id");
        this.ref_id = new HTTPRequestEditIntegerParam("ref_id");
        this.extra_str = new HTTPRequestEditStringParam("extra_str");
        this.extra_status = new HTTPRequestEditIntegerParam("extra_status");
        this.rank = new HTTPRequestEditIntegerParam("rank");
        this.rank_reorder = new HTTPRequestEditArrayParam("rank_reorder");
        this.is_recurring = new HTTPRequestEditIntegerParam("is_recurring");
        this.is_all_day = new HTTPRequestEditIntegerParam("is_all_day");
        this.times_to_add = new HTTPRequestEditArrayParam("times_to_add");
        this.times_to_remove = new HTTPRequestEditArrayParam("times_to_remove");
        this.times_to_replace = new HTTPRequestEditArrayParam("times_to_replace");
    }

    /**
     * Hands over all twenty-four params in declaration order. A field declared above but left out
     * of this method would never be in the list the caller receives.
     */
    @Override
    protected void fillListWithRequestEditParams (List<AbstractHTTPRequestEditParam<?>> list) {
        list.add(this.bulk_update_type);
        list.add(this.bulk_update_cal_id);
        list.add(this.title);
        list.add(this.start);
        list.add(this.end);
        list.add(this.description);
        list.add(this.image_url);
        list.add(this.location);
        list.add(this.latitude);
        list.add(this.longitude);
        list.add(this.alert_time);
        list.add(this.status);
        list.add(this.type);
        list.add(this.extra_id);
        list.add(this.ref_id);
        list.add(this.extra_str);
        list.add(this.extra_status);
        list.add(this.rank);
        list.add(this.rank_reorder);
        list.add(this.is_recurring);
        list.add(this.is_all_day);
        list.add(this.times_to_add);
        list.add(this.times_to_remove);
        list.add(this.times_to_replace);
    }
}
