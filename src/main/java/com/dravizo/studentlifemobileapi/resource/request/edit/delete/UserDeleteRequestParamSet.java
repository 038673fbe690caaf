/*
 * Deletes a User with no path parameter, sending an optional reason in the JSON body. The reason
 * is left out when its paramToString returns null, which leaves the body as "{}". Session
 * authentication applies, because nsRequest stays false.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

public class UserDeleteRequestParamSet extends AbstractDeleteRequestParamSet<User> {

    public final HTTPRequestEditStringParam reason = new HTTPRequestEditStringParam("reason");

    @Override
    protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> resultList) {
        resultList.add(this.reason);
    }

    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> resultList) {
    }
}
