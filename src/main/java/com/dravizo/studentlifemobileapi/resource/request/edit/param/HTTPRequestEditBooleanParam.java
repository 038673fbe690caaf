package com.dravizo.studentlifemobileapi.resource.request.edit.param;

/**
 * A JSON body parameter holding a boolean value.
 */
public class HTTPRequestEditBooleanParam extends AbstractHTTPRequestEditParam<Boolean> {

	/**
	 * Creates the unset parameter of the given body key.
	 */
	public HTTPRequestEditBooleanParam(String paramName) {
		super(paramName);
	}
}
