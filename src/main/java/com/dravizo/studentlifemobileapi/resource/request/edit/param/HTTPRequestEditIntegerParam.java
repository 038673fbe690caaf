package com.dravizo.studentlifemobileapi.resource.request.edit.param;

/**
 * A JSON body parameter holding an integer value.
 */
public class HTTPRequestEditIntegerParam extends AbstractHTTPRequestEditParam<Integer> {

	/**
	 * Creates the unset parameter of the given body key.
	 */
	public HTTPRequestEditIntegerParam(String paramName) {
		super(paramName);
	}
}
