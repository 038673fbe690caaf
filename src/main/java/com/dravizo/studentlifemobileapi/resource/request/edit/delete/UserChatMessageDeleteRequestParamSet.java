/*
 * Deletes a UserChatMessage. The message is named by message_id as the path parameter and
 * other_user_id as a query parameter, and there are no body fields. The default constructor leaves
 * nsRequest false, so the request uses session authentication and the plain UserChatMessage
 * resource path.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class UserChatMessageDeleteRequestParamSet extends AbstractDeleteRequestParamSet<UserChatMessage> {

    /**
     * This is the only path parameter, so it alone decides the getPathParams result.
     */
    public final HTTPRequestPathIntegerParam message_id = new HTTPRequestPathIntegerParam();

    /**
     * Sent under the query name "other_user_id", before any integration_env_status parameter.
     */
    public final HTTPRequestQueryStringIntegerParam other_user_id = new HTTPRequestQueryStringIntegerParam("other_user_id");

    @Override
    protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> resultList) {
    }

    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> resultList) {
        resultList.add(this.message_id);
    }

    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> resultList) {
        resultList.add(this.other_user_id);
    }
}
