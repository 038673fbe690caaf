package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONObject;

/**
 * A push notification registration of a device.
 */
public class GCMRegistrationID extends AbstractResource {

	/**
	 * Creates the resource from its JSON object.
	 */
	public GCMRegistrationID(JSONObject json) {
		super(json);
	}
}
