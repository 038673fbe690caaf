package com.dravizo.studentlifemobileapi.resource.request.param;

import android.support.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Base of a request parameter: a value that stays unset (null) until a caller sets it.
 */
public abstract class AbstractHTTPRequestParam<T> {

	@Nullable
	protected T value;

	/**
	 * Sets the value; null unsets the parameter.
	 */
	public void setValue(@Nullable T value) {
		this.value = value;
	}

	/**
	 * @return the parameter's text in the request, or null when it is unset
	 */
	@Nullable
	public abstract String paramToString();

	/**
	 * @return the text encoded for a URL in UTF-8, spaces as "%20"
	 */
	protected static String urlEncode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
		}
		catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
