package com.dravizo.studentlifemobileapi.resource.request.param;

/**
 * A query string parameter: "&<name>=<encoded value>". Each piece carries its own separator, as
 * the param set joins the pieces as they are.
 */
public abstract class AbstractHTTPRequestQueryStringParam<T> extends AbstractHTTPRequestParam<T> {

	private final String paramName;

	/**
	 * Creates the unset parameter of the given name.
	 */
	public AbstractHTTPRequestQueryStringParam(String paramName) {
		this.paramName = paramName;
	}

	@Override
	public String paramToString() {
		return (this.value == null) ? null : "&" + urlEncode(this.paramName) + "=" + urlEncode(String.valueOf(this.value));
	}
}
