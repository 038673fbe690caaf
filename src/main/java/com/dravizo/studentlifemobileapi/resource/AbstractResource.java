package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every web service resource. A resource is read from its JSON object and written back
 * to JSON with the current values of its public fields, so that a resource changed in place (a
 * renamed calendar, a local id) can be stored as JSON and read back with its constructor.
 */
public abstract class AbstractResource {

	/**
	 * Marks a field value that has no JSON form here; the key read from the web service is kept.
	 */
	private static final Object NO_JSON_FORM = new Object();

	/**
	 * The JSON object the resource was read from, or null for a resource built in code. Keys that
	 * no public field holds in a JSON form are written back from it.
	 */
	@Nullable
	private final JSONObject json;

	/**
	 * Creates a resource built in code, written to JSON from its public fields alone.
	 */
	public AbstractResource() {
		this.json = null;
	}

	/**
	 * Creates a resource read from the given JSON object.
	 */
	public AbstractResource(JSONObject json) {
		this.json = json;
	}

	/**
	 * @return the resource as a JSON object: the JSON it was read from, overwritten by the current
	 *         value of each public field (a null field drops its key)
	 */
	public JSONObject toJSONObject() {
		try {
			JSONObject result = (this.json == null) ? new JSONObject() : new JSONObject(this.json.toString());
			for (Field field : this.getClass().getFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true); //public fields of a private class (page params)
					Object value = toJSONValue(field.get(this));
					if (value != NO_JSON_FORM) {
						result.put(field.getName(), value);
					}
				}
			}
			return result;
		}
		catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the JSON text of {@link #toJSONObject()}
	 */
	public String toJSONString() {
		return this.toJSONObject().toString();
	}

	/**
	 * @return the JSON text of {@link #toJSONObject()}, indented by the given number of spaces
	 */
	public String toJSONString(int indentSpaces) {
		try {
			return this.toJSONObject().toString(indentSpaces);
		}
		catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return a JSON array of the resources' JSON objects, in list order
	 */
	public static JSONArray resourceListToJSONArray(List<? extends AbstractResource> resources) {
		JSONArray array = new JSONArray();
		for (AbstractResource resource : resources) {
			array.put(resource.toJSONObject());
		}
		return array;
	}

	/**
	 * JSON form of a field value: numbers, booleans, strings and JSON values as they are,
	 * resources as their JSON object, collections as arrays; NO_JSON_FORM for anything else.
	 */
	private static Object toJSONValue(Object value) {
		if (value == null || value instanceof Number || value instanceof Boolean || value instanceof String
				|| value instanceof JSONObject || value instanceof JSONArray) {
			return value;
		}
		if (value instanceof AbstractResource) {
			return ((AbstractResource) value).toJSONObject();
		}
		if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object element : (Collection<?>) value) {
				Object jsonElement = toJSONValue(element);
				if (jsonElement == NO_JSON_FORM) {
					return NO_JSON_FORM;
				}
				array.put(jsonElement);
			}
			return array;
		}
		return NO_JSON_FORM;
	}

	/**
	 * Base of the objects nested in resources (a school's campuses, a course's times...).
	 */
	public abstract static class AbstractSubResource extends AbstractResource {

		/**
		 * Creates a sub resource built in code.
		 */
		public AbstractSubResource() {
			super();
		}

		/**
		 * Creates a sub resource read from the given JSON object.
		 */
		public AbstractSubResource(JSONObject json) {
			super(json);
		}
	}
}
