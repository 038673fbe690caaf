package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Twitter account of a store.
 */
public class TwitterInfo extends AbstractResource.AbstractSubResource {

	public final String twitter_handle;

	/**
	 * Reads the info; twitter_handle is required.
	 */
	public TwitterInfo(JSONObject json) throws JSONException {
		super(json);
		this.twitter_handle = json.getString("twitter_handle");
	}
}
