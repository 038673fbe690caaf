/*
 * Carries the body of a POST that records app events for a device and user: two integer fields and
 * an array field. Callers set values on the public fields, and the fill method hands all three to
 * the inherited request code with no path or query-string parameters. Unlike most sets here, it
 * asks for token authentication.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import com.dravizo.studentlifemobileapi.resource.AppEvent;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

public class AppEventPostRequestParamSet extends AbstractPostRequestParamSet<AppEvent> {
	
	public final HTTPRequestEditIntegerParam device_identifier;
	public final HTTPRequestEditIntegerParam user_id;
	public final HTTPRequestEditArrayParam app_events;
	
	public AppEventPostRequestParamSet() {
		this.device_identifier = new HTTPRequestEditIntegerParam("device_identifier");
		this.user_id = new HTTPRequestEditIntegerParam("user_id");
		// Array parameter whose value the caller sets later, in the form of a
		// PrimitiveObjectsArray.
		this.app_events = new HTTPRequestEditArrayParam("app_events");
	}
	
	@Override
	protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> list) {
		list.add(this.device_identifier);
		list.add(this.user_id);
		list.add(this.app_events);
	}
	
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
	}
	
	/**
	 * Overrides the inherited authentication type with TOKEN; the device-identifier and
	 * school-program sets do the same.
	 */
	@Override
	public AbstractHTTPRequestParamSet.RequiredAuthenticationType getAuthenticationType() {
		return AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN;
	}
}
