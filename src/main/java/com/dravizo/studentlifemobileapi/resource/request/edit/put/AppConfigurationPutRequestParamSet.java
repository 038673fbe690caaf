/*
 * Describes a PUT on the app configuration resource, sent with token authentication. lang is the
 * only query string parameter, there is no path parameter, and the school id, the three integer
 * flags and the email become edit parameters in the order they are added. Every field is a public
 * final parameter object, so callers set values on them directly.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * UpdateAppConfiguration
 */
public class AppConfigurationPutRequestParamSet extends AbstractPutRequestParamSet<AppConfiguration> {

    /**
     * A query string parameter, so it is listed by the query-string hook rather than with the edit
     * parameters.
     */
    public final HTTPRequestQueryStringStringParam lang = new HTTPRequestQueryStringStringParam("lang");
    public final HTTPRequestEditIntegerParam school_id = new HTTPRequestEditIntegerParam("school_id");
    public final HTTPRequestEditIntegerParam reset_password = new HTTPRequestEditIntegerParam("reset_password");
    public final HTTPRequestEditIntegerParam force_reset_password = new HTTPRequestEditIntegerParam("force_reset_password");
    public final HTTPRequestEditIntegerParam request_verification_email = new HTTPRequestEditIntegerParam("request_verification_email");
    public final HTTPRequestEditStringParam email = new HTTPRequestEditStringParam("email");

    /**
     * The order of the adds is the order in which the list holds the edit parameters.
     */
    @Override
    protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> params) {
        params.add(this.school_id);
        params.add(this.reset_password);
        params.add(this.force_reset_password);
        params.add(this.request_verification_email);
        params.add(this.email);

    }


    /**
     * No path segment is needed, since this request is not addressed by an id.
     */
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {
        // empty
    }

    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> params) {
        params.add(this.lang);
    }

    /**
     * Overrides the inherited authentication type so this request requires a token.
     */
    @Override
    public AbstractHTTPRequestParamSet.RequiredAuthenticationType getAuthenticationType() {
        return AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN;
    }


}
