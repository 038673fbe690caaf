package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point of interest of the campus map (building, place) with the places inside it.
 */
public class CampusPOI extends AbstractResource {

	public final int id;
	public final String name;
	public final double latitude;
	public final double longitude;
	/** 1 once the current user checked in at the point (a campus tour stop), null when not sent. */
	public final Integer user_checkin;
	public final List<CampusPOISubPOI> sub_pois;

	/**
	 * Reads the point; user_checkin and sub_pois may be absent (null, empty).
	 */
	public CampusPOI(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.name = json.getString("name");
		this.latitude = json.getDouble("latitude");
		this.longitude = json.getDouble("longitude");
		this.user_checkin = Utils.getJSONOptionalInteger(json, "user_checkin");
		this.sub_pois = ResourceFactory.createResourcesListFromJSON(CampusPOISubPOI.class, json, "sub_pois");
	}
}
