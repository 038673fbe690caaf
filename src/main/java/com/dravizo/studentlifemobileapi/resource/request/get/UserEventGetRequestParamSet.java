/*
 * Lists the parameters a GET request for user events can carry. It has two path params (an event
 * id and an integer range) and twelve query-string filters covering time bounds, owner, event
 * types, calendar, hangout status and attendee profile fields. The constructor fills the inherited
 * nsRequest field and creates every param. The two overrides then add them to the path and query
 * lists the base class supplies. Callers set values directly on the public final fields, because
 * each field keeps the same param object for the life of the set.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringLongParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * Request parameters for GET requests on UserEvent resources
 *
 */
public class UserEventGetRequestParamSet extends AbstractGetRequestParamSet<UserEvent> {

    /**
     * These two path params are the only ones this override adds to the path list.
     */
    public final HTTPRequestPathIntegerParam event_id;
    public final HTTPRequestPathIntegerRangeParam start_end;

    /**
     * Each query param's key is the string passed to its constructor below, spelled like the field
     * name, so renaming a field does not change the key sent.
     */
    public final HTTPRequestQueryStringLongParam start;
    public final HTTPRequestQueryStringLongParam end;
    public final HTTPRequestQueryStringIntegerParam user_id;
    public final HTTPRequestQueryStringStringParam types;
    public final HTTPRequestQueryStringIntegerParam calendar_id;
    public final HTTPRequestQueryStringStringParam event_identifier;
    public final HTTPRequestQueryStringIntegerParam available_hangouts;
    public final HTTPRequestQueryStringIntegerParam accepted_hangouts;
    public final HTTPRequestQueryStringIntegerParam with_user_data;
    public final HTTPRequestQueryStringStringParam gender;
    public final HTTPRequestQueryStringStringParam academic_status;
    public final HTTPRequestQueryStringIntegerParam year_of_graduation;

    /**
     * A plain request is the default: this delegates with nsRequest set to false.
     */
    public UserEventGetRequestParamSet() {
        this(false);
    }

    public UserEventGetRequestParamSet(boolean nsRequest) {
        // Assigned before any param is built, into a field this class inherits rather than
        // declares.
        this.nsRequest = nsRequest;

        this.event_id = new HTTPRequestPathIntegerParam();
        this.start_end = new HTTPRequestPathIntegerRangeParam();

        // start and end use the long param type, unlike the integer filters, so they can hold
        // values beyond the int range.
        this.start = new HTTPRequestQueryStringLongParam("start");
        this.end = new HTTPRequestQueryStringLongParam("end");
        this.user_id = new HTTPRequestQueryStringIntegerParam("user_id");
        this.types = new HTTPRequestQueryStringStringParam("types");
        this.calendar_id = new HTTPRequestQueryStringIntegerParam("calendar_id");
        this.event_identifier = new HTTPRequestQueryStringStringParam("event_identifier");

        // Hangout filters use the integer param type rather than a boolean type.
        this.available_hangouts = new HTTPRequestQueryStringIntegerParam("available_hangouts");
        this.accepted_hangouts = new HTTPRequestQueryStringIntegerParam("accepted_hangouts");

        this.with_user_data = new HTTPRequestQueryStringIntegerParam("with_user_data");
        this.gender = new HTTPRequestQueryStringStringParam("gender");
        this.academic_status = new HTTPRequestQueryStringStringParam("academic_status");
        this.year_of_graduation = new HTTPRequestQueryStringIntegerParam("year_of_graduation");
    }

    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
        list.add(this.event_id);
        list.add(this.start_end);
    }

    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
        list.add(this.start);
        list.add(this.end);
        list.add(this.user_id);
        list.add(this.types);
        list.add(this.calendar_id);
        list.add(this.event_identifier);

        list.add(this.available_hangouts);
        list.add(this.accepted_hangouts);

        list.add(this.with_user_data);
        list.add(this.gender);
        list.add(this.academic_status);
        list.add(this.year_of_graduation);
    }
}
