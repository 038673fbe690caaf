package com.dravizo.studentlifemobileapi.resource.request.edit.param;

/**
 * A JSON body parameter holding a string value.
 */
public class HTTPRequestEditStringParam extends AbstractHTTPRequestEditParam<String> {

	/**
	 * Creates the unset parameter of the given body key.
	 */
	public HTTPRequestEditStringParam(String paramName) {
		super(paramName);
	}
}
