package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One step of a client-side integration sign in: the page to load, the URL pattern that ends it
 * and where the token is taken from.
 */
public class RequestCycle extends AbstractResource.AbstractSubResource {

	/** The page loaded in the web view. */
	public final String url;
	/** The response field matched, e.g. "response.url". */
	public final String match_field;
	/** The pattern the field must match, "*" standing for any text. */
	public final String match_str;
	/** Where the token is read: "response.url" or "response.headers.cookies.NAME". */
	public final String temp_password;

	/**
	 * Reads the step; every key is required.
	 */
	public RequestCycle(JSONObject json) throws JSONException {
		super(json);
		this.url = json.getString("url");
		this.match_field = json.getString("match_field");
		this.match_str = json.getString("match_str");
		this.temp_password = json.getString("temp_password");
	}

	/**
	 * @return the steps of the array, in order
	 */
	public static List<RequestCycle> createListFromJSON(JSONArray array) throws JSONException {
		return ResourceFactory.createResourcesListFromJSON(RequestCycle.class, array);
	}
}
