/*
 * Parameters for a PUT on a GCM registration ID: the registration string itself fills the
 * gcm_reg_id path parameter, and is_activated is the single integer edit parameter.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import com.dravizo.studentlifemobileapi.resource.GCMRegistrationID;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathStringParam;

import java.util.List;

public class GCMRegistrationIDPutRequestParamSet extends AbstractPutRequestParamSet<GCMRegistrationID> {

    /**
     * A string path parameter, unlike the integer ids used by the other sets in this package.
     */
    public final HTTPRequestPathStringParam gcm_reg_id = new HTTPRequestPathStringParam();
    public final HTTPRequestEditIntegerParam is_activated;

    /**
     * The string is passed through as given; no null or empty check is done here.
     */
    public GCMRegistrationIDPutRequestParamSet(String gcmRegistrationId) {
        this.gcm_reg_id.setValue(gcmRegistrationId);

        this.is_activated = new HTTPRequestEditIntegerParam("is_activated");
    }


    @Override
    protected void fillListWithRequestEditParams(
            List<AbstractHTTPRequestEditParam<?>> params) {
        params.add(this.is_activated);

    }

    @Override
    protected void fillListWithRequestPathParams(
            List<AbstractHTTPRequestPathParam<?>> params) {
        params.add(this.gcm_reg_id);
    }




}
