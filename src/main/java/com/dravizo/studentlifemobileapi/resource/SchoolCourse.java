package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A course of the school with its class times. Its local_id keys it in the schedule database
 * (negative until the web service gives it an id).
 */
public class SchoolCourse extends AbstractResource {

	public final int id;
	public int local_id;
	public String course_code;
	public String course_name;
	public String course_description;
	public List<SchoolCourseTime> time_info;

	/**
	 * Creates a course on this device, not yet known by the web service (id 0), without times.
	 */
	public SchoolCourse(int localId, String courseName, String courseCode, String courseDescription) {
		this.id = 0;
		this.local_id = localId;
		this.course_name = courseName;
		this.course_code = courseCode;
		this.course_description = courseDescription;
		this.time_info = new ArrayList<>();
	}

	/**
	 * Creates the course from the text of its JSON object (as stored by the schedule database).
	 */
	public SchoolCourse(String json) throws JSONException {
		this(new JSONObject(json));
	}

	/**
	 * Reads the course; id, course_code and course_name are required, local_id defaults to id.
	 */
	public SchoolCourse(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.local_id = Utils.getJSONOptionalInteger(json, "local_id", this.id);
		this.course_code = json.getString("course_code");
		this.course_name = json.getString("course_name");
		this.course_description = Utils.getJSONOptionalString(json, "course_description", "");
		this.time_info = ResourceFactory.createResourcesListFromJSON(SchoolCourseTime.class, json, "time_info");
	}
}
