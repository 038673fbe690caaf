package com.dravizo.studentlifemobileapi.resource.request.param;

/**
 * A query string parameter holding a long value.
 */
public class HTTPRequestQueryStringLongParam extends AbstractHTTPRequestQueryStringParam<Long> {

	/**
	 * Creates the unset parameter of the given name.
	 */
	public HTTPRequestQueryStringLongParam(String paramName) {
		super(paramName);
	}
}
