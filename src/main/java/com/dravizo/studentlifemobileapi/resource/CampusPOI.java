package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point of interest of the campus map (building, place) with the places inside it.
 */
public class CampusPOI extends AbstractResource {

	public final List<CampusPOISubPOI> sub_pois;

	/**
	 * Reads the point; sub_pois may be absent (empty).
	 */
	public CampusPOI(JSONObject json) throws JSONException {
		super(json);
		this.sub_pois = ResourceFactory.createResourcesListFromJSON(CampusPOISubPOI.class, json, "sub_pois");
	}
}
