/*
 * Parses a school record from JSON into public fields, including nested campus and integration
 * lists built through ResourceFactory. Required keys throw JSONException when absent. Optional
 * scalars come from the Utils optional readers, and promo_site_url takes an explicit "" default.
 * When the campuses or integration_info key is missing, the list becomes an empty ArrayList rather
 * than null. Because of that, the two lookup methods can iterate integration_info without a null
 * check and return the first entry that allows app authentication or registration.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationInfo;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCampus;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used for the JSON version of School API resource
 */
public final class School extends AbstractResource{
	
	public static final int SCHOOL_PREMIUM_LEVEL_DEFAULT                   = 0;
	public static final int SCHOOL_PREMIUM_LEVEL_PAID_GENERIC              = 1;
	public static final int SCHOOL_PREMIUM_LEVEL_PAID_WHITE_LABEL_OPTIONAL = 2;
	public static final int SCHOOL_PREMIUM_LEVEL_PAID_WHITE_LABEL_ENFORCED = 3;
	
	public static final String GENDER_TERM_GENDER = "gender";
	public static final String GENDER_TERM_SEX = "sex";

	public final int id;
	public final String name;
	public final String short_name;
	public final boolean is_verified;
	public final double latitude;
	public final double longitude;
	public final String logo_url;
	public final int main_union_store_id;
	public final boolean wall_unlocked;
	public final int wall_unlock_num;
	public final int premium_level;
	public final String app_url_ios;
	public final String app_url_android;
	public final boolean has_multi_campus;
	public final String promo_site_url;
	public final List<String> allowed_gender_options;
	@Nullable	
	public final String gender_term; //optional
	
	@Nullable
	public final Integer user_num; //optional
	@Nullable
	public final String branding_color; //optional
	@Nullable
	public final String ui_branding_color; //optional
	public final List<SchoolCampus> campuses;
	public final List<String> allowed_email_suffixes;
	public final List<String> official_email_suffixes;
	public final List<IntegrationInfo> integration_info;
	
	public School(String json) throws JSONException{
		this(new JSONObject(json));
	}
	
	public School(JSONObject json) throws JSONException{
		super(json);
		this.id = json.getInt("id");
		this.name = json.getString("name");
		this.short_name = json.getString("short_name");
		this.is_verified = Utils.getJSONBoolean(json, "is_verified");
		this.latitude = json.getDouble("latitude");
		this.longitude = json.getDouble("longitude");
		this.logo_url = json.getString("logo_url");
		this.main_union_store_id = json.getInt("main_union_store_id");
		this.wall_unlocked = Utils.getJSONBoolean(json, "wall_unlocked");
		this.wall_unlock_num = json.getInt("wall_unlock_num");
		this.premium_level = json.getInt("premium_level");
		this.app_url_ios = json.getString("app_url_ios");
		this.app_url_android = json.getString("app_url_android");
		this.has_multi_campus = Utils.getJSONBoolean(json, "has_multi_campus");
		// The overload with a third argument supplies "" as the default, so promo_site_url is not
		// left empty-handed the way the @Nullable optional fields can be.
		this.promo_site_url = Utils.getJSONOptionalString(json, "promo_site_url", "");
		this.allowed_gender_options = Utils.getJSONStringArray(json, "allowed_gender_options");
		this.gender_term = Utils.getJSONOptionalString(json, "gender_term");
		this.user_num = Utils.getJSONOptionalInteger(json, "user_num");
		this.branding_color = Utils.getJSONOptionalString(json, "branding_color");
		this.ui_branding_color = Utils.getJSONOptionalString(json, "ui_branding_color");
		// The has check keeps a missing key from throwing. A present but non-array value still
		// makes getJSONArray throw JSONException.
		if (json.has("campuses")){
			this.campuses = ResourceFactory.createResourcesListFromJSON(SchoolCampus.class, json.getJSONArray("campuses")); 
		}
		else{
			// An empty list stands in for an absent key, so campuses is non-null for every object
			// built here.
			this.campuses = new ArrayList<SchoolCampus>();
		}
		
		this.allowed_email_suffixes = Utils.getJSONStringArray(json, "allowed_email_suffixes");
		this.official_email_suffixes = Utils.getJSONStringArray(json, "official_email_suffixes");
		
		if (json.has("integration_info")){
			this.integration_info = ResourceFactory.createResourcesListFromJSON(IntegrationInfo.class, json.getJSONArray("integration_info")); 
		}
		else{
			this.integration_info = new ArrayList<IntegrationInfo>();
		}
	}
	
	/**
	 * Scans integration_info in JSON array order and returns the first entry with allow_app_auth
	 * set. If none qualifies, including when the list is empty, it returns null, so callers must
	 * handle null.
	 */
	public IntegrationInfo getIntegrationInfoWithAuthOption(){
		Iterator<IntegrationInfo> iterator = integration_info.iterator();
		while (iterator.hasNext()){
			IntegrationInfo info = iterator.next();
			if (info.allow_app_auth){
				return info;
			}
		}
		return null;
	}
	
	/**
	 * Uses the same first-match scan as the auth lookup, keyed on allow_registration, and also
	 * returns null when nothing matches.
	 */
	public IntegrationInfo getIntegrationInfoWithRegistrationOption(){
		Iterator<IntegrationInfo> iterator = integration_info.iterator();
		while (iterator.hasNext()){
			IntegrationInfo info = iterator.next();
			if (info.allow_registration){
				return info;
			}
		}
		return null;
	}
}
