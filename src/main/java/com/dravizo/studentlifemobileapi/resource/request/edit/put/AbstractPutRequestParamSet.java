/*
 * Common PUT behaviour for the edit parameter sets in this package: no query string parameters by
 * default, success is HTTP 200, and the text form marks the request as PUT ahead of the inherited
 * description. Subclasses add path and edit parameters.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.AbstractEditRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;

import java.util.List;

/**
 * @param <T> AbstractResource
 *
 */
public abstract class AbstractPutRequestParamSet<T extends AbstractResource> extends AbstractEditRequestParamSet<T> {


    @Override
    protected void fillListWithRequestQueryStringParams(
            List<AbstractHTTPRequestQueryStringParam<?>> params) {
        // empty
    }

    @Override
    public int getExpectedHttpResponseCodeForSuccess() {
        return 200;
    }


    @Override
    public String toString() {
        return "| PUT request\n" + super.toString();
    }

}
