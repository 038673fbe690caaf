/*
 * Parameters for a token-authenticated PUT on a device identifier: the integer id given to the
 * constructor fills the device_identifier_id path parameter, and os_ver is the single edit
 * parameter. It extends the general PUT base rather than the by-id one, so it declares its own
 * path parameter and path hook.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import com.dravizo.studentlifemobileapi.resource.DeviceIdentifier;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * Class used for PUT resources that have a integer id
 */
public class DeviceIdentifierPutRequestParamSet extends AbstractPutRequestParamSet<DeviceIdentifier> {

    public final HTTPRequestPathIntegerParam device_identifier_id = new HTTPRequestPathIntegerParam();
    public final HTTPRequestEditStringParam os_ver;

    /**
     * The path parameter is initialised at its declaration, so its value can be set before os_ver
     * is created.
     */
    public DeviceIdentifierPutRequestParamSet(int deviceIdentifierId) {
        this.device_identifier_id.setValue(deviceIdentifierId);

        this.os_ver = new HTTPRequestEditStringParam("os_ver");
    }


    @Override
    protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> params) {
        params.add(this.os_ver);
    }

    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {
        params.add(this.device_identifier_id);
    }

    /**
     * Overrides the inherited authentication type with TOKEN.
     */
    @Override
    public AbstractHTTPRequestParamSet.RequiredAuthenticationType getAuthenticationType() {
        return AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN;
    }


}
