package com.dravizo.studentlifemobileapi.resource.request.edit.param;

/**
 * A JSON body parameter holding a double value.
 */
public class HTTPRequestEditDoubleParam extends AbstractHTTPRequestEditParam<Double> {

	/**
	 * Creates the unset parameter of the given body key.
	 */
	public HTTPRequestEditDoubleParam(String paramName) {
		super(paramName);
	}
}
