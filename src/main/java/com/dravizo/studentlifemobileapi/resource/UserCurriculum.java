/*
 * Turns one JSON object from the web service into a curriculum record whose fields are all final,
 * failing with a JSONException as soon as a key is absent or cannot be read as its type.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A curriculum (program of study) of the current user in a term.
 */
public class UserCurriculum extends AbstractResource {

	public final String name;
	public final int calendar_id;
	public final String faculty_name;
	public final int program_id;
	public final String program_name;
	public final String degree_name;
	public final String academic_status;
	public final String curriculum_type;
	public final String year_of_study;

	/**
	 * Reads the curriculum; every key is required.
	 */
	public UserCurriculum(JSONObject json) throws JSONException {
		// The base class takes the whole object first; the reads below then stop at the first bad
		// key, so the constructor throws and no partly filled curriculum is returned.
		super(json);
		this.name = json.getString("name");
		this.calendar_id = json.getInt("calendar_id");
		this.faculty_name = json.getString("faculty_name");
		this.program_id = json.getInt("program_id");
		this.program_name = json.getString("program_name");
		this.degree_name = json.getString("degree_name");
		this.academic_status = json.getString("academic_status");
		this.curriculum_type = json.getString("curriculum_type");
		this.year_of_study = json.getString("year_of_study");
	}
}
