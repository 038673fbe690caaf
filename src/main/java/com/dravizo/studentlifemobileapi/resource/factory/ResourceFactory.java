package com.dravizo.studentlifemobileapi.resource.factory;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.Advisor;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.AppEvent;
import com.dravizo.studentlifemobileapi.resource.CampusGame;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.CampusServiceCategory;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.CampusTour;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.DeviceIdentifier;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.GCMRegistrationID;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolCampaign;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseSync;
import com.dravizo.studentlifemobileapi.resource.SchoolProgram;
import com.dravizo.studentlifemobileapi.resource.Search;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.UserCurriculum;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.UserInbox;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds resources from their JSON and holds the one table from resource class to web service
 * path. Every path starts with "/"; the no-session twin of a path is "/ns_" + the rest.
 */
public final class ResourceFactory {

	private static final Map<Class<? extends AbstractResource>, String> RESOURCE_PATHS = new HashMap<>();

	static {
		RESOURCE_PATHS.put(AcademicAccount.class, "/academic_accounts");
		RESOURCE_PATHS.put(Advisor.class, "/advisors");
		RESOURCE_PATHS.put(AppConfiguration.class, "/app_configuration");
		RESOURCE_PATHS.put(AppEvent.class, "/app_events");
		RESOURCE_PATHS.put(CampusGame.class, "/campus_games");
		RESOURCE_PATHS.put(CampusLink.class, "/campus_links");
		RESOURCE_PATHS.put(CampusPOI.class, "/campus_pois");
		RESOURCE_PATHS.put(CampusService.class, "/campus_services");
		RESOURCE_PATHS.put(CampusServiceCategory.class, "/campus_service_categories");
		RESOURCE_PATHS.put(CampusServiceProvider.class, "/campus_service_providers");
		RESOURCE_PATHS.put(CampusTour.class, "/campus_tours");
		RESOURCE_PATHS.put(CampusWallComment.class, "/campus_comments");
		RESOURCE_PATHS.put(CampusWallThread.class, "/campus_threads");
		RESOURCE_PATHS.put(Deal.class, "/deals");
		RESOURCE_PATHS.put(DeviceIdentifier.class, "/device_identifiers");
		RESOURCE_PATHS.put(Event.class, "/events");
		RESOURCE_PATHS.put(FriendRequest.class, "/friend_requests");
		RESOURCE_PATHS.put(GCMRegistrationID.class, "/gcm_registrations");
		RESOURCE_PATHS.put(JobListing.class, "/job_listings");
		RESOURCE_PATHS.put(School.class, "/schools");
		RESOURCE_PATHS.put(SchoolCampaign.class, "/school_campaigns");
		RESOURCE_PATHS.put(SchoolCourse.class, "/school_courses");
		RESOURCE_PATHS.put(SchoolCourseExamTime.class, "/exam_times");
		RESOURCE_PATHS.put(SchoolCourseMaterial.class, "/course_materials");
		RESOURCE_PATHS.put(SchoolCourseSync.class, "/course_syncs");
		RESOURCE_PATHS.put(SchoolProgram.class, "/school_programs");
		RESOURCE_PATHS.put(Search.class, "/search");
		RESOURCE_PATHS.put(SimpleUser.class, "/likes");
		RESOURCE_PATHS.put(SocialGroup.class, "/groups");
		RESOURCE_PATHS.put(SocialGroupComment.class, "/group_comments");
		RESOURCE_PATHS.put(SocialGroupThread.class, "/group_threads");
		RESOURCE_PATHS.put(SocialPostCategory.class, "/post_categories");
		RESOURCE_PATHS.put(Store.class, "/stores");
		RESOURCE_PATHS.put(StoreAnnouncement.class, "/store_announcements");
		RESOURCE_PATHS.put(UploadedImage.class, "/images");
		RESOURCE_PATHS.put(User.class, "/users");
		RESOURCE_PATHS.put(UserCalendar.class, "/calendars");
		RESOURCE_PATHS.put(UserChatMessage.class, "/chat_messages");
		RESOURCE_PATHS.put(UserCurriculum.class, "/curriculums");
		RESOURCE_PATHS.put(UserEvent.class, "/user_events");
		RESOURCE_PATHS.put(UserInbox.class, "/inbox");
	}

	private ResourceFactory() {
	}

	/**
	 * @return the web service path of the resource class (e.g. "/calendars"), or null for a class
	 *         that has none
	 */
	@Nullable
	public static String getResourcePath(Class<? extends AbstractResource> resourceClass) {
		return RESOURCE_PATHS.get(resourceClass);
	}

	/**
	 * Builds a resource through its JSONObject constructor.
	 *
	 * @throws JSONException if the JSON lacks a required key or is malformed
	 */
	public static <T extends AbstractResource> T createResourceFromJSON(Class<T> resourceClass, JSONObject json) throws JSONException {
		try {
			return resourceClass.getConstructor(JSONObject.class).newInstance(json);
		}
		catch (InvocationTargetException e) {
			if (e.getCause() instanceof JSONException) {
				throw (JSONException) e.getCause();
			}
			throw new IllegalStateException(e.getCause());
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Builds a resource from the text of its JSON object.
	 *
	 * @throws JSONException if the text is not a JSON object or lacks a required key
	 */
	public static <T extends AbstractResource> T createResourceFromJSON(Class<T> resourceClass, String json) throws JSONException {
		return createResourceFromJSON(resourceClass, new JSONObject(json));
	}

	/**
	 * Builds one resource per object of the array, in array order.
	 *
	 * @throws JSONException if an element is not a valid resource object
	 */
	public static <T extends AbstractResource> List<T> createResourcesListFromJSON(Class<T> resourceClass, JSONArray array) throws JSONException {
		List<T> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			list.add(createResourceFromJSON(resourceClass, array.getJSONObject(i)));
		}
		return list;
	}

	/**
	 * Builds the resources of the text of a JSON array.
	 *
	 * @throws JSONException if the text is not a JSON array of valid resource objects
	 */
	public static <T extends AbstractResource> List<T> createResourcesListFromJSON(Class<T> resourceClass, String json) throws JSONException {
		return createResourcesListFromJSON(resourceClass, new JSONArray(json));
	}

	/**
	 * Builds the resources of the array held by the given key; an absent key gives an empty list.
	 *
	 * @throws JSONException if the key holds no array of valid resource objects
	 */
	public static <T extends AbstractResource> List<T> createResourcesListFromJSON(Class<T> resourceClass, JSONObject json, String key) throws JSONException {
		return json.has(key) ? createResourcesListFromJSON(resourceClass, json.getJSONArray(key)) : new ArrayList<T>();
	}
}
