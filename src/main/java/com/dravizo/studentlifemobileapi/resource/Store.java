/*
 * Parses a store record from JSON, including nested executive profiles and optional Twitter
 * details. A second constructor builds a placeholder store from a few display values. Required
 * keys throw JSONException when absent. Optional ones land in @Nullable fields, though group_id
 * and user_group_creation_allowed get the defaults -1 and false. getLocationString joins location,
 * room info and address the same way as the event version, and getSecondaryName falls back to
 * name.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.subresource.ExecutiveProfile;
import com.dravizo.studentlifemobileapi.resource.subresource.TwitterInfo;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class Store extends AbstractResource{
	
	public static final int CATEGORY_ID_CAMPUS_CLUB = 0;
	public static final int CATEGORY_ID_ATHLETICS = 16;
	
	public final int id;
	public final String name;
	@Deprecated
	public final String secondary_name;
	public final int category_id;
	public final int franchise_id;
	public final String franchise_name;
	public final String franchise_logo_url;
	public final double latitude;
	public final double longitude;
	public final String logo_url;
	public final String item_preview;
	public final int group_id;
	public final boolean user_group_creation_allowed;
	public final int total_item_count;
	
	@Nullable
	public final String description;
	@Nullable
	public final String room_info;
	@Nullable
	public final String location;
	@Nullable
	public final String address;
	@Nullable
	public final String city;
	@Nullable
	public final String province;
	@Nullable
	public final String country;
	@Nullable
	public final String postal_code;
 	
	
	@Nullable
	public final String phone;
	@Nullable
	public final String phone_ext;
	@Nullable
	public final String website;
	@Nullable
	public final String email;
	@Nullable
	public final Boolean has_hours;
	@Nullable
	public final Integer likes;
	@Nullable
	public final Integer dislikes;
	@Nullable
	public final Integer user_like;

	/**
	 * Always a list, empty when the key is absent or for a placeholder store, so iterating it
	 * needs no null check.
	 */
	public final List<ExecutiveProfile> executive_info;
	/**
	 * Null when the JSON has no twitter_info key and for every placeholder store, so check it
	 * before use.
	 */
	public final TwitterInfo twitter_info;
	
	/**
	 * Fake Store constructor for application use
	 * 
	 * @param id
	 * @param name
	 * @param description
	 * @param logo_url
	 * @param latitude
	 * @param longitude
	 * @param location
	 * @param location_alias
	 * @param address
	 * @param phone
	 * @param website
	 * @param email
	 */
	public Store(int id, String name, @Nullable String description, String logo_url, Double latitude, Double longitude, @Nullable String location, @Nullable String location_alias, @Nullable String address, @Nullable String phone, @Nullable String website, @Nullable String email){
		// The placeholder gives location_alias to room_info, so getLocationString shows it after
		// location. City, province, country, postal_code and phone_ext become "" rather than null,
		// and likes, dislikes and user_like become 0.
		this.id = id;
		this.name = name;
		this.secondary_name = "";
		this.category_id = 0;
		this.franchise_id = 0;
		this.franchise_name = "";
		this.franchise_logo_url = "";
		// latitude and longitude are boxed Double parameters unboxed into double fields, so
		// passing null throws NullPointerException here.
		this.latitude = latitude;
		this.longitude = longitude;
		this.logo_url = logo_url;
		this.item_preview = "";
		this.group_id = 0;
		this.user_group_creation_allowed = false;
		this.total_item_count = 0;
		
		this.description = description;
		this.room_info = location_alias;
		this.location = location;
		this.address = address;
		this.city = "";
		this.province = "";
		this.country = "";
		this.postal_code = "";
		
		this.phone = phone;
		this.phone_ext = "";
		this.website = website;
		this.email = email;
		this.has_hours = false;
		this.likes = 0;
		this.dislikes = 0;
		this.user_like = 0;
		this.executive_info = new ArrayList<>();
		this.twitter_info = null;
	}
	
	public Store(String json) throws JSONException{
		this(new JSONObject(json));
	}
	
	
	public Store(JSONObject json) throws JSONException{
		super(json);
		this.id = json.getInt("id");
		this.name = json.getString("name");
		this.secondary_name = json.getString("secondary_name");
		this.category_id = json.getInt("category_id");
		this.franchise_id = json.getInt("franchise_id");
		this.franchise_name = json.getString("franchise_name");
		this.franchise_logo_url = json.getString("franchise_logo_url");
		this.latitude = json.getDouble("latitude");
		this.longitude = json.getDouble("longitude");
		this.logo_url = json.getString("logo_url");
		this.item_preview = json.getString("item_preview");
		// An absent group_id becomes -1, which differs from the placeholder store's 0. Code
		// testing for no group must account for both values.
		this.group_id = Utils.getJSONOptionalInteger(json, "group_id", -1);
		this.user_group_creation_allowed = Utils.getJSONOptionalBoolean(json, "user_group_creation_allowed", false);
		this.total_item_count = json.getInt("total_item_count");
		
		this.description = Utils.getJSONOptionalString(json, "description");
		this.room_info = Utils.getJSONOptionalString(json, "room_info");
		this.location = Utils.getJSONOptionalString(json, "location");
		this.address = Utils.getJSONOptionalString(json, "address");
		this.city= Utils.getJSONOptionalString(json, "city");
		this.province= Utils.getJSONOptionalString(json, "province");
		this.country= Utils.getJSONOptionalString(json, "country");
		this.postal_code= Utils.getJSONOptionalString(json, "postal_code");
		
		this.phone = Utils.getJSONOptionalString(json, "phone");
		this.phone_ext = Utils.getJSONOptionalString(json, "phone_ext");
		this.website = Utils.getJSONOptionalString(json, "website");
		this.email = Utils.getJSONOptionalString(json, "email");
		this.has_hours = Utils.getJSONOptionalBoolean(json, "has_hours");
		this.likes = Utils.getJSONOptionalInteger(json, "likes");
		this.dislikes = Utils.getJSONOptionalInteger(json, "dislikes");
		this.user_like = Utils.getJSONOptionalInteger(json, "user_like");
		// ExecutiveProfile.createListFromJSON builds the list; a present key holding a non-array
		// value still throws JSONException.
		if (json.has("executive_info")){
			this.executive_info = ExecutiveProfile.createListFromJSON(json.getJSONArray("executive_info"));
		}
		else{
			this.executive_info = new ArrayList<>();
		}
		
		if (json.has("twitter_info")){
			this.twitter_info = new TwitterInfo(json.getJSONObject("twitter_info"));
		}
		else{
			this.twitter_info = null;
		}
	}

	public static String getLocationString(Store poi){
		String location_string;
		// A null store yields "" rather than an exception.
		if (poi == null){
			location_string = "";
		}
		else{
			// Example: location "Union", room_info "2nd floor" and address null build "Union 2nd
			// floor\n". The newline is added whenever either of the first two parts has content,
			// even when no address follows.
			StringBuilder location_str_builder = new StringBuilder();
			if (!Utils.isStringNullOrEmpty(poi.location)){
				location_str_builder.append(poi.location);
			}
			//Add a space between the location and room data
			if (!Utils.isStringNullOrEmpty(poi.location) && !Utils.isStringNullOrEmpty(poi.room_info)){
				location_str_builder.append(" ");
			}
			if (!Utils.isStringNullOrEmpty(poi.room_info)){
				location_str_builder.append(poi.room_info);
			}
			if (!Utils.isStringNullOrEmpty(poi.location) || !Utils.isStringNullOrEmpty(poi.room_info)){
				location_str_builder.append("\n");
			}
			if (!Utils.isStringNullOrEmpty(poi.address)){
				location_str_builder.append(poi.address);
			}

			location_string = location_str_builder.toString();
		}
		return location_string;
	}
	
	public String getSecondaryName(){
		// Despite its name, this returns name when secondary_name is null or empty, so callers
		// always get one of the two.
		if (Utils.isStringNullOrEmpty(secondary_name)){
			return name;
		}
		return secondary_name;
	}

}
