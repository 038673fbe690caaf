package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state of the current user's play in a campus game, as a game move returns it.
 */
public class Gameplay12 extends AbstractResource.AbstractSubResource {

	/** How far the player is from the hidden prize, in meters. */
	public final int distance;
	/** Whether the prize has been taken (by this move: the game is won). */
	public final boolean prize_taken;

	/**
	 * Creates the game play from its JSON object; every key is required.
	 */
	public Gameplay12(JSONObject json) throws JSONException {
		super(json);
		this.distance = json.getInt("distance");
		this.prize_taken = Utils.getJSONBoolean(json, "prize_taken");
	}
}
