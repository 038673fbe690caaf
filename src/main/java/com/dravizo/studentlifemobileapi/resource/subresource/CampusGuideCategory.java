package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category of the customized campus guide with its tiles (id 0: the untitled first category).
 */
public class CampusGuideCategory extends AbstractResource.AbstractSubResource {

	public final int id;
	public final String name;
	public final List<CampusGuideTile> tiles;

	/**
	 * Reads the category; id and name are required, tiles may be absent (empty).
	 */
	public CampusGuideCategory(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.name = json.getString("name");
		this.tiles = ResourceFactory.createResourcesListFromJSON(CampusGuideTile.class, json, "tiles");
	}
}
