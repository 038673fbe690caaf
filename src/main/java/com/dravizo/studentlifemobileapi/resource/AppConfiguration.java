package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideCategory;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideTile;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's configuration for the used school: update state, limits, terms of service, the
 * features turned on, the counts of the school's content and the customized campus guide.
 */
public class AppConfiguration extends AbstractResource {

	public final boolean is_update_mandatory;
	public final boolean has_update;
	/** Terms of service text, HTML; "" for the standard disclaimer. */
	public final String tos_str;
	public final int post_char_limit;
	public final int chat_char_limit;
	public final boolean skip_pretour;
	public final boolean has_guide_customization;
	public final List<CampusGuideCategory> guide_customization;
	public final FeatureInfo feature_info;
	public final ServiceStatus service_status;

	/**
	 * Creates the configuration from the text of its JSON object.
	 */
	public AppConfiguration(String json) throws JSONException {
		this(new JSONObject(json));
	}

	/**
	 * Reads the configuration; guide_customization may be absent (empty), every other key is
	 * required.
	 */
	public AppConfiguration(JSONObject json) throws JSONException {
		super(json);
		this.is_update_mandatory = json.getBoolean("is_update_mandatory");
		this.has_update = json.getBoolean("has_update");
		this.tos_str = json.getString("tos_str");
		this.post_char_limit = json.getInt("post_char_limit");
		this.chat_char_limit = json.getInt("chat_char_limit");
		this.skip_pretour = json.getBoolean("skip_pretour");
		this.has_guide_customization = json.getBoolean("has_guide_customization");
		this.guide_customization = ResourceFactory.createResourcesListFromJSON(CampusGuideCategory.class, json, "guide_customization");
		this.feature_info = new FeatureInfo(json.getJSONObject("feature_info"));
		this.service_status = new ServiceStatus(json.getJSONObject("service_status"));
	}

	/**
	 * @return the terms of service as HTML, line breaks kept
	 */
	public String getTosHTMLText() {
		return this.tos_str.replace("\n", "<br>");
	}

	/**
	 * @return the link to the security campus service of the first guide tile holding one, or null
	 */
	@Nullable
	public CampusLink getSecurityServiceLink() {
		for (CampusGuideCategory category : this.guide_customization) {
			for (CampusGuideTile tile : category.tiles) {
				CampusLink link = getSecurityServiceLink(tile);
				if (link != null) {
					return link;
				}
			}
		}
		return null;
	}

	/**
	 * @return true when a featured guide tile links to the security campus service
	 */
	public boolean hasFeaturedSecurityTile() {
		for (CampusGuideCategory category : this.guide_customization) {
			for (CampusGuideTile tile : category.tiles) {
				if (tile.featured_rank != -1 && getSecurityServiceLink(tile) != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return the tile's campus link when the tile is an in-app link to the security campus
	 *         service, else null
	 */
	@Nullable
	public static CampusLink getSecurityServiceLink(CampusGuideTile tile) {
		if (tile.type != CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_FLEXIBLE_CAMPUS_LINK) {
			return null;
		}
		CampusLink link = tile.getSingleCampusLinkFromExtraInfo();
		boolean isSecurityLink = link != null && link.link_type == CampusLink.TYPE_APP_INTERNAL
				&& CampusLink.CampusLinkAppInternalURLS.CAMPUS_SECURITY_SERVICE.equals(link.getRawLinkURL());
		return isSecurityLink ? link : null;
	}

	/**
	 * Two configurations are equal when their JSON is the same.
	 */
	@Override
	public boolean equals(Object other) {
		return (other instanceof AppConfiguration) && this.toJSONString().equals(((AppConfiguration) other).toJSONString());
	}

	@Override
	public int hashCode() {
		return this.toJSONString().hashCode();
	}

	/**
	 * The features turned on for the school.
	 */
	public static class FeatureInfo extends AbstractResource.AbstractSubResource {

		public final boolean campus_wall_enabled;
		public final boolean group_wall_enabled;
		public final boolean campus_events_enabled;
		public final boolean attendance_verification_enabled;
		public final boolean campus_map_enabled;
		public final boolean campus_game_enabled;
		public final boolean campus_tour_enabled;
		public final boolean deals_enabled;
		public final boolean school_campaign_enabled;
		public final boolean campus_services_enabled;
		public final boolean campus_guide_weather_enabled;
		/** Date of birth at registration: 0 hidden, 1 optional, 2 required. */
		public final int dob_requirement_level;
		/** The link of the feedback button, with an empty URL for none. */
		public final CampusLink feedback_link_data;

		/**
		 * Reads the features; every key is required.
		 */
		public FeatureInfo(JSONObject json) throws JSONException {
			super(json);
			this.campus_wall_enabled = json.getBoolean("campus_wall_enabled");
			this.group_wall_enabled = json.getBoolean("group_wall_enabled");
			this.campus_events_enabled = json.getBoolean("campus_events_enabled");
			this.attendance_verification_enabled = json.getBoolean("attendance_verification_enabled");
			this.campus_map_enabled = json.getBoolean("campus_map_enabled");
			this.campus_game_enabled = json.getBoolean("campus_game_enabled");
			this.campus_tour_enabled = json.getBoolean("campus_tour_enabled");
			this.deals_enabled = json.getBoolean("deals_enabled");
			this.school_campaign_enabled = json.getBoolean("school_campaign_enabled");
			this.campus_services_enabled = json.getBoolean("campus_services_enabled");
			this.campus_guide_weather_enabled = json.getBoolean("campus_guide_weather_enabled");
			this.dob_requirement_level = json.getInt("dob_requirement_level");
			this.feedback_link_data = new CampusLink(json.getJSONObject("feedback_link_data"));
		}
	}

	/**
	 * The counts of the school's content; a feature shows only when it has content.
	 */
	public static class ServiceStatus extends AbstractResource.AbstractSubResource {

		public final int num_campus_events;
		public final int num_campus_events_with_attendance_verification;
		public final int num_campus_pois;
		public final int num_campus_clubs;
		public final int num_campus_games;
		public final int num_campus_tours;
		public final int num_stores_with_deals;
		public final int num_school_campaigns;
		public final int num_school_tracks;
		public final int num_campus_services;
		public final int num_job_listings;
		public final int num_campus_links;

		/**
		 * Reads the counts; every key is required.
		 */
		public ServiceStatus(JSONObject json) throws JSONException {
			super(json);
			this.num_campus_events = json.getInt("num_campus_events");
			this.num_campus_events_with_attendance_verification = json.getInt("num_campus_events_with_attendance_verification");
			this.num_campus_pois = json.getInt("num_campus_pois");
			this.num_campus_clubs = json.getInt("num_campus_clubs");
			this.num_campus_games = json.getInt("num_campus_games");
			this.num_campus_tours = json.getInt("num_campus_tours");
			this.num_stores_with_deals = json.getInt("num_stores_with_deals");
			this.num_school_campaigns = json.getInt("num_school_campaigns");
			this.num_school_tracks = json.getInt("num_school_tracks");
			this.num_campus_services = json.getInt("num_campus_services");
			this.num_job_listings = json.getInt("num_job_listings");
			this.num_campus_links = json.getInt("num_campus_links");
		}
	}
}
