package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A campus game (treasure hunt).
 */
public class CampusGame extends AbstractResource {

	public final int id;
	public final String name;
	public final String description;
	public final String game_image_url;
	/** Start in epoch seconds. */
	public final long start;
	/** End in epoch seconds. */
	public final long end;

	/**
	 * Reads the game; every key is required.
	 */
	public CampusGame(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.name = json.getString("name");
		this.description = json.getString("description");
		this.game_image_url = json.getString("game_image_url");
		this.start = json.getLong("start");
		this.end = json.getLong("end");
	}
}
