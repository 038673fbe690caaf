package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image uploaded to the web service, with the URLs it is served at.
 */
public class UploadedImage extends AbstractResource {

	public final String image_url;
	public final String image_thumb_url;

	/**
	 * Reads the image; both keys are required.
	 */
	public UploadedImage(JSONObject json) throws JSONException {
		super(json);
		this.image_url = json.getString("image_url");
		this.image_thumb_url = json.getString("image_thumb_url");
	}
}
