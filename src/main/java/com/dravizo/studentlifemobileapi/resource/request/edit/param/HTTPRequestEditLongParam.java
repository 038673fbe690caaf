package com.dravizo.studentlifemobileapi.resource.request.edit.param;

/**
 * A JSON body parameter holding a long value.
 */
public class HTTPRequestEditLongParam extends AbstractHTTPRequestEditParam<Long> {

	/**
	 * Creates the unset parameter of the given body key.
	 */
	public HTTPRequestEditLongParam(String paramName) {
		super(paramName);
	}
}
