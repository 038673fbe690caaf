/*
 * Builds the POST body that creates a school program from a name, description and school id, all
 * set by callers on the public fields. The fill method hands the three to the inherited request
 * code, and no path parameters are added. The set asks for token authentication instead of the
 * inherited default.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import com.dravizo.studentlifemobileapi.resource.SchoolProgram;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

public class SchoolProgramPostRequestParamSet extends AbstractPostRequestParamSet<SchoolProgram> {
	
	public final HTTPRequestEditStringParam program_name;
	public final HTTPRequestEditStringParam program_description;
	public final HTTPRequestEditIntegerParam school_id;
	
	public SchoolProgramPostRequestParamSet() {
		this.program_name = new HTTPRequestEditStringParam("program_name");
		this.program_description = new HTTPRequestEditStringParam("program_description");
		// Integer id, unlike the two string fields.
		this.school_id = new HTTPRequestEditIntegerParam("school_id");
	}
	
	@Override
	protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> list) {
		list.add(this.program_name);
		list.add(this.program_description);
		list.add(this.school_id);
	}
	
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
	}
	
	/**
	 * TOKEN, as in the device-identifier and app-event sets.
	 */
	@Override
	public AbstractHTTPRequestParamSet.RequiredAuthenticationType getAuthenticationType() {
		return AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN;
	}
}
