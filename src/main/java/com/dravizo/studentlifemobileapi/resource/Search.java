/*
 * Holds one search hit parsed from JSON, tagged with an obj_type string. The OBJ_TYPE constants
 * give the eleven type strings used here. ALL_OBJ_TYPES joins them once, at class initialisation,
 * through Utils.objectCollectionToString. Every field is required, so any missing key makes the
 * constructor throw JSONException. getName chooses between the two deprecated name fields.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class Search extends AbstractResource{
	
	//Search objtype
	public static final String OBJ_TYPE_CAMPUS_SERVICE = "campus_service";
	public static final String OBJ_TYPE_EVENT = "event";
	public static final String OBJ_TYPE_JOB = "job_listing";
	public static final String OBJ_TYPE_CAMPUS_LINK = "campus_link";
	public static final String OBJ_TYPE_STORE = "store";
	public static final String OBJ_TYPE_POI = "campus_poi";
	public static final String OBJ_TYPE_USER = "user";
	public static final String OBJ_TYPE_CWT = "campus_thread";
	public static final String OBJ_TYPE_CWC = "campus_comment";
	public static final String OBJ_TYPE_GWT = "group_thread";
	public static final String OBJ_TYPE_GWC = "group_comment";
	/**
	 * Built from the eleven constants above in this exact order. Adding a new type means listing
	 * it here too, or it will be absent from the combined string.
	 */
	public static final String ALL_OBJ_TYPES = Utils.objectCollectionToString(new String[]{OBJ_TYPE_CAMPUS_SERVICE, OBJ_TYPE_EVENT, OBJ_TYPE_JOB, OBJ_TYPE_CAMPUS_LINK, OBJ_TYPE_STORE, OBJ_TYPE_POI, OBJ_TYPE_USER, OBJ_TYPE_CWT, OBJ_TYPE_CWC, OBJ_TYPE_GWT, OBJ_TYPE_GWC});
	
	
	
	public final int id;
	public final String obj_type;
	@Deprecated
	public final String name;
	@Deprecated
	public final String secondary_name;
	public final String description;
	public final String img_url;
	public final double latitude;
	public final double longitude;
	public final int start;
	public final int end;
	public final int category;
	
	/**
	 * There is no String overload here, unlike the sibling resources, so callers must parse to a
	 * JSONObject first.
	 */
	public Search(JSONObject json) throws JSONException{
		super(json);
		this.id = json.getInt("id");
		this.obj_type = json.getString("obj_type");
		this.name = json.getString("name");
		this.secondary_name = json.getString("secondary_name");
		this.description = json.getString("description");
		this.img_url = json.getString("img_url");
		this.latitude = json.getDouble("latitude");
		this.longitude = json.getDouble("longitude");
		this.start = json.getInt("start");
		this.end = json.getInt("end");
		this.category = json.getInt("category");
	}
	
	/**
	 * Gets the name of the item
	 */
	public final String getName(){
		// secondary_name wins whenever it has content; the primary name is returned only when
		// secondary_name is null or empty by the Utils check.
		if (Utils.isStringNullOrEmpty(secondary_name)){
			return name;
		}
		return secondary_name;
	}
}
