package com.dravizo.studentlifemobileapi.resource.request.edit.param;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObject;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestParam;

/**
 * A parameter sent as one key of the JSON request body; left out of the body while unset.
 */
public abstract class AbstractHTTPRequestEditParam<T> extends AbstractHTTPRequestParam<T> {

	private final String paramName;

	/**
	 * Creates the unset parameter of the given body key.
	 */
	public AbstractHTTPRequestEditParam(String paramName) {
		this.paramName = paramName;
	}

	/**
	 * @return the key of the parameter in the JSON body
	 */
	public String getParamName() {
		return this.paramName;
	}

	/**
	 * @return the value in its JSON form
	 */
	public PrimitiveObject getPrimitiveObjectValueForJSON() {
		return new PrimitiveObject(this.value);
	}

	@Override
	public String paramToString() {
		return (this.value == null) ? null : String.valueOf(this.getPrimitiveObjectValueForJSON().getValue());
	}
}
