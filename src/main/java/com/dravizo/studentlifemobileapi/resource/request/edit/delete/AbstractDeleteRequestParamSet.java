/*
 * Shared base for delete requests: success is HTTP 204, there are no query parameters by default,
 * and toString starts with a DELETE header line.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.AbstractEditRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;

import java.util.List;

public abstract class AbstractDeleteRequestParamSet<T extends AbstractResource> extends AbstractEditRequestParamSet<T> {


    /**
     * Left empty by default; subclasses override it to add query parameters, as
     * UserChatMessageDeleteRequestParamSet does with other_user_id.
     */
    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> resultList) {
    }

    @Override
    public int getExpectedHttpResponseCodeForSuccess() {
        return 204;
    }


    @Override
    public String toString() {
        return "| DELETE request" + "\n"
                        + super.toString();
    }

}
