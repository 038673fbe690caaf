package com.dravizo.studentlifemobileapi.resource.request.param;

/**
 * A query string parameter holding a string value.
 */
public class HTTPRequestQueryStringStringParam extends AbstractHTTPRequestQueryStringParam<String> {

	/**
	 * Creates the unset parameter of the given name.
	 */
	public HTTPRequestQueryStringStringParam(String paramName) {
		super(paramName);
	}
}
