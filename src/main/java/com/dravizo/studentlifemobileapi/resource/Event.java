/*
 * Parses one event record from a JSON object into immutable public fields, and offers a second
 * constructor that builds a placeholder event from a few values with every other field zeroed,
 * emptied or nulled. Required keys are read with the org.json getters, so a missing or mistyped
 * one aborts construction with a JSONException. Optional keys go through the Utils optional
 * readers into nullable fields. getLocationString combines location, room data and address into
 * one display string, and the two image getters fall back to the store logo URL when the event has
 * no poster.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class Event extends AbstractResource{
	
	//verification methods
	public static final int ATTEND_VERIFICATION_METHOD_HOST_QR_SCAN = 2;
	public static final int ATTEND_VERIFICATION_METHOD_USER_QR_SCAN = 3;
	
	
	public final int id;
	public final int store_id;
	public final String store_name;
	@Deprecated
	public final String store_logo_url;
	public final String title;
	public final String description;
	@Deprecated
	public final String poster_thumb_url;
	@Deprecated
	public final String poster_url;
	public final long start;
	public final long end;
	public final boolean is_repeated;
	public final List<Tuple2<Long, Long>> time_info;
	public final String room_data;
	public final String location;
	public final double latitude;
	public final double longitude;
	public final int likes;
	public final int dislikes;
	public final int attends;
	public final int checkins;
	public final int user_attend;
	public final boolean is_featured;
	public final int avg_rating_percent;
	public final int rating_scale_maximum;
	public final List<Integer> attend_verification_methods;

	//Optional values which can be null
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
	public final Integer user_like;
	@Nullable
	public final Integer user_checkin;
	@Nullable
	public final Integer user_rating_percent;
	@Nullable
	public final String user_feedback_text;
	@Nullable
	public final Boolean user_attend_verified;
	
	
	/**
	 * Fake Event constructor for application use
	 * 
	 * @param id
	 * @param logo_url
	 * @param title
	 * @param description
	 * @param start
	 * @param end
	 */
	public Event(int id, String logo_url, String title, String description, long start, long end){
		// Only id, title, description, start, end and logo_url come from the arguments. logo_url
		// is stored as poster_thumb_url, so getThumbImageUrl returns it whenever it is non-empty.
		// poster_url and store_logo_url are both "", so getImageUrl yields "".
		this.id = id;
		store_id = 0;
		store_name = "";
		store_logo_url = "";
		this.title = title;
		this.description = description;
		poster_thumb_url = logo_url;
		poster_url = "";
		this.start = start;
		this.end = end;
		is_repeated = false;
		// A placeholder event has null time_info and null attend_verification_methods. Code that
		// may receive one must check for null before iterating.
		time_info = null;
		room_data = "";
		location = "";
		latitude = 0.0;
		longitude = 0.0;
		likes = 0;
		dislikes = 0;
		attends = 0;
		checkins = 0;
		user_attend = 0;
		is_featured = false;
		avg_rating_percent = 0;
		rating_scale_maximum = 0;
		attend_verification_methods = null;
		address = null;
		city = null;
		province = null;
		country = null;
		postal_code = null;
		user_like = null;
		user_checkin = null;
		user_rating_percent = null;
		user_feedback_text = null;
		user_attend_verified = null;
	}
	
	public Event(String json) throws JSONException{
		// The text is parsed in full before any field is set, so malformed JSON throws
		// JSONException and no Event is created.
		this(new JSONObject(json));
	}
	
	/**
	 * The field assignments follow the super call. Each required getInt, getString or getDouble
	 * throws JSONException when its key is absent or cannot be converted, so one bad field rejects
	 * the whole record.
	 */
	public Event(JSONObject json) throws JSONException{
		super(json);
		id = json.getInt("id");
		store_id = json.getInt("store_id");
		store_name = json.getString("store_name");
		store_logo_url = json.getString("store_logo_url");
		title = json.getString("title");
		description = json.getString("description");
		poster_thumb_url = json.getString("poster_thumb_url");
		poster_url = json.getString("poster_url");
		start = json.getInt("start");
		end = json.getInt("end");
		is_repeated = Utils.getJSONBoolean(json, "is_repeated");
		time_info = Utils.getJSONLongCoupleArray(json, "time_info");
		room_data = json.getString("room_data");
		location = json.getString("location");
		latitude = json.getDouble("latitude");
		longitude = json.getDouble("longitude");
		likes = json.getInt("likes");
		dislikes = json.getInt("dislikes");
		attends = json.getInt("attends");
		checkins = json.getInt("checkins");
		user_attend = json.getInt("user_attend");
		is_featured = Utils.getJSONBoolean(json, "is_featured");
		avg_rating_percent = json.getInt("avg_rating_percent");
		rating_scale_maximum = json.getInt("rating_scale_maximum");
		attend_verification_methods = Utils.getJSONIntegerArray(json, "attend_verification_methods");
		// From here on, every field is optional and is read through the Utils optional helpers;
		// these fields are the ones declared @Nullable.
		address = Utils.getJSONOptionalString(json, "address");
		city = Utils.getJSONOptionalString(json, "city");
		province = Utils.getJSONOptionalString(json, "province");
		country = Utils.getJSONOptionalString(json, "country");
		postal_code = Utils.getJSONOptionalString(json, "postal_code");
		user_like = Utils.getJSONOptionalInteger(json, "user_like");
		user_checkin = Utils.getJSONOptionalInteger(json, "user_checkin");
		user_rating_percent = Utils.getJSONOptionalInteger(json, "user_rating_percent");
		user_feedback_text = Utils.getJSONOptionalString(json, "user_feedback_text");
		user_attend_verified = Utils.getJSONOptionalBoolean(json, "user_attend_verified");
	}

	public static String getLocationString(Event e) {
		String location_string;

		// A null event yields "" instead of throwing, so callers can pass a possibly absent event
		// straight in.
		if (e == null){
			location_string = "";
		} else {

			// Example: location "Hall A", room_data "101" and address "1 Main St" build "Hall A
			// 101\n1 Main St". Each part is skipped when Utils.isStringNullOrEmpty is true for it.
			StringBuilder location_str_builder = new StringBuilder();

			if (!Utils.isStringNullOrEmpty(e.location)){
				location_str_builder.append(e.location);
			}
			// Add a space between the location and room data
			if (!Utils.isStringNullOrEmpty(e.location) && !Utils.isStringNullOrEmpty(e.room_data)){
				location_str_builder.append(" ");
			}
			if (!Utils.isStringNullOrEmpty(e.room_data)){
				location_str_builder.append(e.room_data);
			}

			// The line break is added only when the first line has content, so an event with just
			// an address yields the bare address with no leading newline.
			if (!Utils.isStringNullOrEmpty(e.location) || !Utils.isStringNullOrEmpty(e.room_data)){
				location_str_builder.append("\n");
			}

			if (!Utils.isStringNullOrEmpty(e.address)){
				location_str_builder.append(e.address);
			}

			location_string = location_str_builder.toString();
		}

		return location_string;
	}

	public String getImageUrl() {
		// A poster URL that is null or empty falls back to the store logo URL.
		return Utils.isStringNullOrEmpty(poster_url) ? store_logo_url : poster_url;
	}

	public String getThumbImageUrl() {
		// The same fallback as getImageUrl, applied to the thumbnail.
		return Utils.isStringNullOrEmpty(poster_thumb_url) ? store_logo_url : poster_thumb_url;
	}
}
