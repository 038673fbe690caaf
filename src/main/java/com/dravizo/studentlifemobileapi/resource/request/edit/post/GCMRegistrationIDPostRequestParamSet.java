/*
 * Builds the POST body that registers a GCM registration id with activation and dev-phone flags
 * plus OS version and device model. The id comes from the constructor argument; the other four are
 * created by name only for callers to set. All five go to the inherited request code in
 * declaration order, with no path parameters, and success is the inherited 201.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import com.dravizo.studentlifemobileapi.resource.GCMRegistrationID;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

public class GCMRegistrationIDPostRequestParamSet extends AbstractPostRequestParamSet<GCMRegistrationID> {
	
	public final HTTPRequestEditStringParam registration_id;
	public final HTTPRequestEditIntegerParam is_activated;
	public final HTTPRequestEditIntegerParam is_dev_phone;
	public final HTTPRequestEditStringParam os_ver;
	public final HTTPRequestEditStringParam device_model;
	
	public GCMRegistrationIDPostRequestParamSet(String value) {
		this.registration_id = new HTTPRequestEditStringParam("registration_id");
		// The constructor value is set at once, so the id holds a value before callers touch any
		// other field.
		this.registration_id.setValue(value);
		
		// Both flags are integer parameters, not booleans.
		this.is_activated = new HTTPRequestEditIntegerParam("is_activated");
		this.is_dev_phone = new HTTPRequestEditIntegerParam("is_dev_phone");
		
		this.os_ver = new HTTPRequestEditStringParam("os_ver");
		this.device_model = new HTTPRequestEditStringParam("device_model");
	}
	
	@Override
	protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> list) {
		list.add(this.registration_id);
		list.add(this.is_activated);
		list.add(this.is_dev_phone);
		list.add(this.os_ver);
		list.add(this.device_model);
	}
	
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
	}
	
}
