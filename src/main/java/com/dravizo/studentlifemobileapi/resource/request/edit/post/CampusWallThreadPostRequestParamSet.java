/*
 * Builds the body of a POST that starts a campus wall thread: message text, anonymity and global
 * flags, post type and image URL. Each parameter is built with its wire name in the constructor.
 * Callers fill values through the public fields, and the fill method lists all five for the
 * inherited request code. No path or query-string parameters are sent.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

public class CampusWallThreadPostRequestParamSet extends AbstractPostRequestParamSet<CampusWallThread> {
	
	/**
	 * Declared as the abstract String edit parameter, so callers see only that type even though a
	 * string parameter is stored.
	 */
	public final AbstractHTTPRequestEditParam<String> message;
	public final HTTPRequestEditIntegerParam is_anonymous;
	public final HTTPRequestEditIntegerParam post_type;
	public final HTTPRequestEditStringParam message_image_url;
	/**
	 * Integer flag, like is_anonymous, rather than a boolean.
	 */
	public final HTTPRequestEditIntegerParam is_global;
	
	public CampusWallThreadPostRequestParamSet() {
		this.message = new HTTPRequestEditStringParam("message");
		this.is_anonymous = new HTTPRequestEditIntegerParam("is_anonymous");
		this.post_type = new HTTPRequestEditIntegerParam("post_type");
		this.message_image_url = new HTTPRequestEditStringParam("message_image_url");
		this.is_global = new HTTPRequestEditIntegerParam("is_global");
	}
	
	@Override
	protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> list) {
		list.add(this.message);
		list.add(this.is_anonymous);
		list.add(this.post_type);
		list.add(this.message_image_url);
		list.add(this.is_global);
	}
	
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
	}
}
