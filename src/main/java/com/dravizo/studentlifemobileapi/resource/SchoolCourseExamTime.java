package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An exam time of a school course section.
 */
public class SchoolCourseExamTime extends AbstractResource {

	public final int id;
	public final int school_course_id;
	public final String course_code;
	public final String course_name;
	public final String section_name;
	public final String instructor_name;
	/** First student name of the exam room's range. */
	public final String name_start;
	/** Last student name of the exam room's range. */
	public final String name_end;
	/** Start in epoch seconds, -1 for none. */
	public final long start_time;
	/** End in epoch seconds, -1 for none. */
	public final long end_time;
	public final String location;
	public final double latitude;
	public final double longitude;

	/**
	 * Reads the exam time; every key is required.
	 */
	public SchoolCourseExamTime(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.school_course_id = json.getInt("school_course_id");
		this.course_code = json.getString("course_code");
		this.course_name = json.getString("course_name");
		this.section_name = json.getString("section_name");
		this.instructor_name = json.getString("instructor_name");
		this.name_start = json.getString("name_start");
		this.name_end = json.getString("name_end");
		this.start_time = json.getLong("start_time");
		this.end_time = json.getLong("end_time");
		this.location = json.getString("location");
		this.latitude = json.getDouble("latitude");
		this.longitude = json.getDouble("longitude");
	}
}
