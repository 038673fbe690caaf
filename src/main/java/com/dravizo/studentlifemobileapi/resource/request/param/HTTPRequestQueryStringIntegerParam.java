package com.dravizo.studentlifemobileapi.resource.request.param;

/**
 * A query string parameter holding an integer value.
 */
public class HTTPRequestQueryStringIntegerParam extends AbstractHTTPRequestQueryStringParam<Integer> {

	/**
	 * Creates the unset parameter of the given name.
	 */
	public HTTPRequestQueryStringIntegerParam(String paramName) {
		super(paramName);
	}
}
