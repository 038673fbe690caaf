/*
 * Builds the POST body that registers a device by OS version and device model, both strings the
 * caller sets on the public fields. It adds no path parameters and asks for token authentication
 * instead of the inherited default.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import com.dravizo.studentlifemobileapi.resource.DeviceIdentifier;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

public class DeviceIdentifierPostRequestParamSet extends AbstractPostRequestParamSet<DeviceIdentifier> {
	
	public final HTTPRequestEditStringParam os_ver;
	public final HTTPRequestEditStringParam device_model;
	
	public DeviceIdentifierPostRequestParamSet() {
		this.os_ver = new HTTPRequestEditStringParam("os_ver");
		this.device_model = new HTTPRequestEditStringParam("device_model");
	}
	
	@Override
	protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> list) {
		// This order is the order handed to the inherited request code.
		list.add(this.os_ver);
		list.add(this.device_model);
	}
	
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
	}
	
	/**
	 * TOKEN replaces the inherited authentication type.
	 */
	@Override
	public AbstractHTTPRequestParamSet.RequiredAuthenticationType getAuthenticationType() {
		return AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN;
	}

}
