package com.dravizo.studentlifemobileapi.resource.request.edit.post.callback;

import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

/**
 * Receives the result of a POST request: the created resource, or null with the HTTP code (-1
 * when there was no answer) and the error label.
 */
public class PostRequestCallBack<T> extends AbstractRequestCallBack<T> {

	/**
	 * Called while the request body is sent (file uploads), with the percentage sent so far.
	 */
	public void requestProgress(int progress) {
	}
}
