/*
 * Parameters for a PUT on a friend request: the integer id passed in fills the requestId path
 * parameter, and answer is the one edit parameter.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

public class FriendRequestPutRequestParamSet extends AbstractPutRequestParamSet<FriendRequest> {

    public final HTTPRequestPathIntegerParam requestId = new HTTPRequestPathIntegerParam();
    public final HTTPRequestEditIntegerParam answer;

    /**
     * The int argument cannot be null, so the path parameter always receives a value here.
     */
    public FriendRequestPutRequestParamSet(int friendRequestId) {
        this.requestId.setValue(friendRequestId);

        this.answer = new HTTPRequestEditIntegerParam("answer");
    }

    @Override
    protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> params) {
        // Only answer is listed as an edit parameter; callers set its integer value on the public
        // field.
        params.add(this.answer);
    }

    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {
        params.add(this.requestId);
    }
}
