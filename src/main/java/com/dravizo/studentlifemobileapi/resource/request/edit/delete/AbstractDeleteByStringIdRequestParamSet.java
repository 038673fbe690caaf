/*
 * Base for DELETE requests that name the resource by a String id, which is given to the
 * constructor and sent as the only path parameter. With no body fields, the JSON body is "{}", and
 * getPathParams yields the id's text whenever paramToString returns non-null.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathStringParam;

import java.util.List;

public abstract class AbstractDeleteByStringIdRequestParamSet<T extends AbstractResource> extends AbstractDeleteRequestParamSet<T> {


    public final HTTPRequestPathStringParam id = new HTTPRequestPathStringParam();


    public AbstractDeleteByStringIdRequestParamSet(String id) {
        super();
        this.id.setValue(id);
    }


    @Override
    protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> resultList) {
    }
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> resultList) {
        resultList.add(this.id);
    }
}
