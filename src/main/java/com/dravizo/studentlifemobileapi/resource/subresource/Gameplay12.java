package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONObject;

/**
 * The state of the current user's play in a campus game, as a game move returns it.
 */
public class Gameplay12 extends AbstractResource.AbstractSubResource {

	/**
	 * Creates the game play from its JSON object.
	 */
	public Gameplay12(JSONObject json) {
		super(json);
	}
}
