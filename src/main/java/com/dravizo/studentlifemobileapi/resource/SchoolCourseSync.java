package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state of the course sync of an academic account.
 */
public class SchoolCourseSync extends AbstractResource {

	/** 0 when no sync is running. */
	public final int course_sync_status;

	/**
	 * Reads the state; course_sync_status is required.
	 */
	public SchoolCourseSync(JSONObject json) throws JSONException {
		super(json);
		this.course_sync_status = json.getInt("course_sync_status");
	}
}
