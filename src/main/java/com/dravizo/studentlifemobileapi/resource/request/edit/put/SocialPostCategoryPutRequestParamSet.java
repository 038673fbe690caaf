/*
 * Wraps a PUT on a social post category, identified by the int id handed to the superclass, whose
 * only editable field is one integer param.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;

import java.util.List;

public class SocialPostCategoryPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<SocialPostCategory> {

    public final HTTPRequestEditIntegerParam receive_notification;

    /**
     * Constructs a PUT request param set for social post category
     * 
     * @param id the category id
     */
    public SocialPostCategoryPutRequestParamSet (int id) {
        super(id);

        this.receive_notification = new HTTPRequestEditIntegerParam("receive_notification");
    }

    /**
     * The caller's list receives just this single param, whether or not its value has been set.
     */
    @Override
    protected void fillListWithRequestEditParams (List<AbstractHTTPRequestEditParam<?>> list) {
        list.add(this.receive_notification);
    }
}
