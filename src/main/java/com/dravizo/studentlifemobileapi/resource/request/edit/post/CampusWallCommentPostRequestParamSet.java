/*
 * Builds the body of a POST that adds a comment to a campus wall thread: comment text, thread id,
 * anonymity flag, post type and image URL. All five are created by name only, set by callers
 * through the public fields, then listed in declaration order for the inherited request code. It
 * has the same fields as the social-group comment set but creates a different resource type.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

public class CampusWallCommentPostRequestParamSet extends AbstractPostRequestParamSet<CampusWallComment> {
	
	public final HTTPRequestEditStringParam comment;
	public final HTTPRequestEditIntegerParam thread_id;
	public final HTTPRequestEditIntegerParam is_anonymous;
	public final HTTPRequestEditIntegerParam post_type;
	public final HTTPRequestEditStringParam comment_image_url;
	
	public CampusWallCommentPostRequestParamSet() {
		this.comment = new HTTPRequestEditStringParam("comment");
		this.thread_id = new HTTPRequestEditIntegerParam("thread_id");
		// Sent as an integer parameter rather than a boolean.
		this.is_anonymous = new HTTPRequestEditIntegerParam("is_anonymous");
		this.post_type = new HTTPRequestEditIntegerParam("post_type");
		this.comment_image_url = new HTTPRequestEditStringParam("comment_image_url");
	}
	
	@Override
	protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> list) {
		// All five are added whether or not the caller set a value on them.
		list.add(this.comment);
		list.add(this.thread_id);
		list.add(this.is_anonymous);
		list.add(this.post_type);
		list.add(this.comment_image_url);
	}
	
	/**
	 * Nothing is added to the path-parameter list.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
	}
}
