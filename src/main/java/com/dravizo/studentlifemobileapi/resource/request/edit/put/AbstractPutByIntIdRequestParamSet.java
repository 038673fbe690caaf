/*
 * Base for PUT parameter sets addressed by a single integer id: the constructor stores the id in a
 * path parameter, and the path hook adds just that parameter, so subclasses usually supply only
 * their body fields.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * Class used for PUT resources that have a integer id
 */
public class AbstractPutByIntIdRequestParamSet<T extends AbstractResource> extends AbstractPutRequestParamSet<T> {

    public final HTTPRequestPathIntegerParam id = new HTTPRequestPathIntegerParam();

    public AbstractPutByIntIdRequestParamSet(int resourceId) {
        this.id.setValue(resourceId);
    }

    /**
     * Contributes no body fields; subclasses override this with their own edit parameters.
     */
    @Override
    protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> params) {
        // empty
    }

    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {
        params.add(this.id);
    }


}
