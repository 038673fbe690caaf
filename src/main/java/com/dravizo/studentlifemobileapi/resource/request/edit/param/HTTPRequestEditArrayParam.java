package com.dravizo.studentlifemobileapi.resource.request.edit.param;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObject;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObjectsArray;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON body parameter holding an array, written as a JSON array (nested arrays included).
 */
public class HTTPRequestEditArrayParam extends AbstractHTTPRequestEditParam<PrimitiveObjectsArray> {

	/**
	 * Creates the unset parameter of the given body key.
	 */
	public HTTPRequestEditArrayParam(String paramName) {
		super(paramName);
	}

	@Override
	public PrimitiveObject getPrimitiveObjectValueForJSON() {
		return new PrimitiveObject((this.value == null) ? null : toJSONArray(this.value));
	}

	private static JSONArray toJSONArray(PrimitiveObjectsArray array) {
		JSONArray json = new JSONArray();
		for (Object element : array) {
			if (element instanceof PrimitiveObjectsArray) {
				json.put(toJSONArray((PrimitiveObjectsArray) element));
			}
			else {
				json.put((element == null) ? JSONObject.NULL : element);
			}
		}
		return json;
	}
}
