/*
 * Builds the body of a POST that adds a comment to a social group thread: comment text, thread id,
 * anonymity flag, post type and image URL. Its fields, names and order match the campus wall
 * comment set; only the created resource type differs. Callers set values on the public fields,
 * and no path parameters are added.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

public class SocialGroupCommentPostRequestParamSet extends AbstractPostRequestParamSet<SocialGroupComment> {
	
	public final HTTPRequestEditStringParam comment;
	public final HTTPRequestEditIntegerParam thread_id;
	public final HTTPRequestEditIntegerParam is_anonymous;
	public final HTTPRequestEditIntegerParam post_type;
	public final HTTPRequestEditStringParam comment_image_url;
	
	
	public SocialGroupCommentPostRequestParamSet() {
		this.comment = new HTTPRequestEditStringParam("comment");
		this.thread_id = new HTTPRequestEditIntegerParam("thread_id");
		// Integer flag rather than a boolean.
		this.is_anonymous = new HTTPRequestEditIntegerParam("is_anonymous");
		this.post_type = new HTTPRequestEditIntegerParam("post_type");
		this.comment_image_url = new HTTPRequestEditStringParam("comment_image_url");
	}
	
	@Override
	protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> list) {
		// All five are added whether or not a value was set on them.
		list.add(this.comment);
		list.add(this.thread_id);
		list.add(this.is_anonymous);
		list.add(this.post_type);
		list.add(this.comment_image_url);
	}
	
	/**
	 * Adds nothing to the path-parameter list.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
	}
}
