/*
 * Parameters for a PUT on a campus service provider: the provider id is a path parameter, and five
 * edit parameters carry a verified check-in id, a rating percentage, feedback text, and the
 * check-in verification method and data. Unlike the by-id base class, no constructor takes the id,
 * so its value is set only through the public service_provider_id field.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

public class CampusServiceProviderPutRequestParamSet extends AbstractPutRequestParamSet<CampusServiceProvider> {

    /**
     * Created with no value; nothing in this class calls setValue on it.
     */
    public final HTTPRequestPathIntegerParam service_provider_id = new HTTPRequestPathIntegerParam();

    public final HTTPRequestEditIntegerParam verified_checkin_id = new HTTPRequestEditIntegerParam("verified_checkin_id");
    /**
     * An integer parameter, so a rating percentage is sent as a whole number.
     */
    public final HTTPRequestEditIntegerParam user_rating_percent = new HTTPRequestEditIntegerParam("user_rating_percent");
    public final HTTPRequestEditStringParam user_feedback_text = new HTTPRequestEditStringParam("user_feedback_text");
    public final HTTPRequestEditIntegerParam checkin_verification_method = new HTTPRequestEditIntegerParam("checkin_verification_method");
    public final HTTPRequestEditStringParam checkin_verification_data = new HTTPRequestEditStringParam("checkin_verification_data");


    @Override
    protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> params) {
        params.add(this.verified_checkin_id);
        params.add(this.user_rating_percent);
        params.add(this.user_feedback_text);
        params.add(this.checkin_verification_method);
        params.add(this.checkin_verification_data);
    }

    /**
     * Adds the provider id as the sole path parameter, whatever its value.
     */
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {
        params.add(this.service_provider_id);
    }


}
