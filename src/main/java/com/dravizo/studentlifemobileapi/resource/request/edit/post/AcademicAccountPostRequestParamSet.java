/*
 * Describes the body fields of a POST that creates an academic account: type, username, password
 * and sync interval. The constructor records the dev-environment flag, then builds each parameter
 * with only its name. Callers fill the public fields before the inherited request code reads them
 * through the fill method. No path or query-string parameters are added, and success is the
 * inherited 201.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditLongParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

public class AcademicAccountPostRequestParamSet extends AbstractPostRequestParamSet<AcademicAccount> {
	
	public final HTTPRequestEditIntegerParam account_type;
	public final HTTPRequestEditStringParam account_username;
	public final HTTPRequestEditStringParam account_password;
	public final HTTPRequestEditLongParam sync_interval;
	
	public AcademicAccountPostRequestParamSet(boolean useIntegrationDevEnv) {
		// The flag is passed on before any parameter is built; the course-sync set does the same.
		setIntegrationDevEnv(useIntegrationDevEnv);
		
		this.account_type = new HTTPRequestEditIntegerParam("account_type");
		this.account_username = new HTTPRequestEditStringParam("account_username");
		this.account_password = new HTTPRequestEditStringParam("account_password");
		this.sync_interval = new HTTPRequestEditLongParam("sync_interval");
	}
	
	@Override
	protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> list) {
		// Adds all four fields in declaration order.
		list.add(this.account_type);
		list.add(this.account_username);
		list.add(this.account_password);
		list.add(this.sync_interval);
	}
	
	/**
	 * Adds nothing to the path-parameter list.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
	}

}
