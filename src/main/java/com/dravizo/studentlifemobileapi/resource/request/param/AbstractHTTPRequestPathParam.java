package com.dravizo.studentlifemobileapi.resource.request.param;

/**
 * A parameter that adds one segment to the request path: "/" followed by the encoded value.
 */
public abstract class AbstractHTTPRequestPathParam<T> extends AbstractHTTPRequestParam<T> {

	@Override
	public String paramToString() {
		return (this.value == null) ? null : "/" + urlEncode(String.valueOf(this.value));
	}
}
