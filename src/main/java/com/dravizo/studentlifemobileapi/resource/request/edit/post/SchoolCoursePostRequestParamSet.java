/*
 * Builds the POST body that creates a school course from a code, name, program name and
 * description. The course code is set from the constructor argument; the other three are created
 * by name for callers to fill. All four are listed for the inherited request code, with no path
 * parameters and the inherited 201 success code.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

public class SchoolCoursePostRequestParamSet extends AbstractPostRequestParamSet<SchoolCourse> {
	
	public final HTTPRequestEditStringParam course_code;
	public final HTTPRequestEditStringParam course_name;
	public final HTTPRequestEditStringParam program_name;
	public final HTTPRequestEditStringParam course_description;
	
	public SchoolCoursePostRequestParamSet(String courseCode) {
		this.course_code = new HTTPRequestEditStringParam("course_code");
		// The code is a constructor argument, so this field holds a value from the start.
		this.course_code.setValue(courseCode);
		
		this.course_name = new HTTPRequestEditStringParam("course_name");
		this.program_name = new HTTPRequestEditStringParam("program_name");
		this.course_description = new HTTPRequestEditStringParam("course_description");
	}
	
	@Override
	protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> list) {
		// Declaration order, with the code first.
		list.add(this.course_code);
		list.add(this.course_name);
		list.add(this.program_name);
		list.add(this.course_description);
	}
	
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
	}
	
}
