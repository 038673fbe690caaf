/*
 * Builds the editable fields for a PUT on a user calendar addressed by an int id kept by the
 * superclass. Text values use string params, the two active bounds use long params, and status and
 * subscribe use integer params, each constructed with the request name it carries. Callers set
 * values on the public params, and the list hook then passes all seven on in declaration order.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditLongParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

public class UserCalendarPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<UserCalendar> {

    public final HTTPRequestEditStringParam name;
    public final HTTPRequestEditStringParam description;
    /**
     * active_from and active_until are long params, so their values are 64-bit and not limited to
     * int range. Nothing here checks that the first comes before the second.
     */
    public final HTTPRequestEditLongParam active_from;
    public final HTTPRequestEditLongParam active_until;
    public final HTTPRequestEditIntegerParam status;
    public final HTTPRequestEditStringParam color;
    public final HTTPRequestEditIntegerParam subscribe;

    /**
     * Constructs a PUT request param set for user calendar
     * 
     * @param id the calendar id
     */
    public UserCalendarPutRequestParamSet (int id) {
        super(id);

        this.name = new HTTPRequestEditStringParam("name");
        this.description = new HTTPRequestEditStringParam("description");
        this.active_from = new HTTPRequestEditLongParam("active_from");
        this.active_until = new HTTPRequestEditLongParam("active_until");
        this.status = new HTTPRequestEditIntegerParam("status");
        this.color = new HTTPRequestEditStringParam("color");
        this.subscribe = new HTTPRequestEditIntegerParam("subscribe");
    }

    @Override
    protected void fillListWithRequestEditParams (List<AbstractHTTPRequestEditParam<?>> list) {
        list.add(this.name);
        list.add(this.description);
        list.add(this.active_from);
        list.add(this.active_until);
        list.add(this.status);
        list.add(this.color);
        list.add(this.subscribe);
    }
}
