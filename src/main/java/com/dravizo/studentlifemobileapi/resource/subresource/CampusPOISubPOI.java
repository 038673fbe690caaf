package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place inside a campus point of interest (a room of a building), placed on a floor plan.
 */
public class CampusPOISubPOI extends AbstractResource.AbstractSubResource {

	public final String name;
	public final int floor_num;
	/** The floor plan image, "" for none. */
	public final String plan_img_url;
	/** Horizontal place on the plan, as a fraction (0..1) of its width. */
	public final double plan_x_offset;
	/** Vertical place on the plan, as a fraction (0..1) of its height. */
	public final double plan_y_offset;

	/**
	 * Reads the place; name and floor_num are required, the plan is optional.
	 */
	public CampusPOISubPOI(JSONObject json) throws JSONException {
		super(json);
		this.name = json.getString("name");
		this.floor_num = json.getInt("floor_num");
		this.plan_img_url = Utils.getJSONOptionalString(json, "plan_img_url", "");
		this.plan_x_offset = json.optDouble("plan_x_offset", 0.0);
		this.plan_y_offset = json.optDouble("plan_y_offset", 0.0);
	}

	/**
	 * @return true when the place has no floor plan of its own: it only groups other places
	 */
	public boolean isJustContainer() {
		return Utils.isStringNullOrEmpty(this.plan_img_url);
	}
}
