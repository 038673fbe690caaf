package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A campus tour: a walk through campus points of interest.
 */
public class CampusTour extends AbstractResource {

	public final int id;
	public final String name;
	public final String description;
	/** The stops of the tour, in walking order; empty when not sent (tour lists). */
	public final List<CampusPOI> campus_pois;

	/**
	 * Reads the tour; campus_pois may be absent (empty).
	 */
	public CampusTour(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.name = json.getString("name");
		this.description = json.getString("description");
		this.campus_pois = ResourceFactory.createResourcesListFromJSON(CampusPOI.class, json, "campus_pois");
	}
}
