package com.dravizo.studentlifemobileapi.resource.request.edit.param.value;

/**
 * The JSON form of an edit parameter's value, as it is put in the request body: a number, a
 * boolean, a string or a JSON array.
 */
public class PrimitiveObject {

	private final Object value;

	/**
	 * Wraps the given JSON value.
	 */
	public PrimitiveObject(Object value) {
		this.value = value;
	}

	/**
	 * @return the JSON value
	 */
	public Object getValue() {
		return this.value;
	}
}
