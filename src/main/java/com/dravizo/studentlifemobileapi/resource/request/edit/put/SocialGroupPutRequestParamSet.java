/*
 * Holds the editable fields for a PUT on a social group identified by an int id, which the
 * superclass keeps. Every field is an integer edit param named by the string given at
 * construction. Callers set values on these public objects before the request is built.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;

import java.util.List;

public class SocialGroupPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<SocialGroup> {

    public final HTTPRequestEditIntegerParam join;
    public final HTTPRequestEditIntegerParam leave;
    public final HTTPRequestEditIntegerParam receive_notification;
    public final HTTPRequestEditIntegerParam is_membership_visible;

    /**
     * Constructs a PUT request param set for social group
     * 
     * @param id the group id
     */
    public SocialGroupPutRequestParamSet (int id) {
        super(id);
        
        // join and leave are separate params rather than one value, so a caller may set either,
        // both or neither; nothing in this class checks one against the other.
        this.join = new HTTPRequestEditIntegerParam("join");
        this.leave = new HTTPRequestEditIntegerParam("leave");
        this.receive_notification = new HTTPRequestEditIntegerParam("receive_notification");
        this.is_membership_visible = new HTTPRequestEditIntegerParam("is_membership_visible");

    }

    /**
     * Appends the four params in declaration order; a new field must be added here as well as in
     * the constructor to reach the list.
     */
    @Override
    protected void fillListWithRequestEditParams (List<AbstractHTTPRequestEditParam<?>> list) {
        list.add(this.join);
        list.add(this.leave);
        list.add(this.receive_notification);
        list.add(this.is_membership_visible);
    }
}
