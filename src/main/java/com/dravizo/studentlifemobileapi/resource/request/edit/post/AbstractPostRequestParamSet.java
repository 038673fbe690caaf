package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.AbstractEditRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;

import java.util.List;

/**
 * 
 * In case of POST request, we receive the newly created object, so T is the Type of the object returned/created
 * 
 *
 * @param <T> the object type that we are creating
 */
public abstract class AbstractPostRequestParamSet<T extends AbstractResource> extends AbstractEditRequestParamSet<T> {

    /**
     * A successful POST creates a resource, so 201 is expected. Sets whose endpoint answers with
     * another code override this, as the course sync set does with 200.
     */
    @Override
    public int getExpectedHttpResponseCodeForSuccess() {
        return 201;
    }

    @Override
    public String toString() {
        return "| POST request\n" + super.toString();
    }

    /**
     * No query string parameters by default. Subclasses override this to add theirs, as the friend
     * request set does with lang.
     */
    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
        // nothing to add by default
    }

}
