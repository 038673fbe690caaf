package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A secondary email address of a user.
 */
public class UserSecondaryEmail extends AbstractResource.AbstractSubResource {

	public final String secondary_email;

	/**
	 * Reads the address; secondary_email is required.
	 */
	public UserSecondaryEmail(JSONObject json) throws JSONException {
		super(json);
		this.secondary_email = json.getString("secondary_email");
	}
}
