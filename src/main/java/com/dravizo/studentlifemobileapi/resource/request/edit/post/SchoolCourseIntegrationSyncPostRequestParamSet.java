/*
 * Builds the POST body that starts a course sync for one academic account. The account id is fixed
 * by the constructor and kept in a private field, so it cannot be reached from outside. The
 * password-related fields and the auto-join flag are public for callers to set. Like the
 * academic-account set, it forwards a dev-environment flag first, and it overrides the expected
 * success code to 200 instead of the POST base's 201.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import com.dravizo.studentlifemobileapi.resource.SchoolCourseSync;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

public class SchoolCourseIntegrationSyncPostRequestParamSet extends AbstractPostRequestParamSet<SchoolCourseSync> {
	
	/**
	 * Private, unlike the other fields; only the constructor sets its value.
	 */
	private final HTTPRequestEditIntegerParam academic_account_id;
	public final HTTPRequestEditStringParam password_ciphertext;
	public final HTTPRequestEditStringParam account_password;
	public final HTTPRequestEditStringParam temp_password;
	public final HTTPRequestEditIntegerParam auto_join_group;
	
	public SchoolCourseIntegrationSyncPostRequestParamSet(boolean useIntegrationDevEnv, int academic_account_id) {
		// The flag is passed on before any parameter is built.
		setIntegrationDevEnv(useIntegrationDevEnv);
		
		this.academic_account_id = new HTTPRequestEditIntegerParam("academic_account_id");
		this.academic_account_id.setValue(academic_account_id);
		
		this.password_ciphertext = new HTTPRequestEditStringParam("password_ciphertext");
		this.account_password = new HTTPRequestEditStringParam("account_password");
		this.temp_password = new HTTPRequestEditStringParam("temp_password");
		this.auto_join_group = new HTTPRequestEditIntegerParam("auto_join_group");
	}
	
	@Override
	protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> list) {
		// Account id first, then the three password fields and the auto-join flag.
		list.add(this.academic_account_id);
		list.add(this.password_ciphertext);
		list.add(this.account_password);
		list.add(this.temp_password);
		list.add(this.auto_join_group);
	}
	
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
	}
	
	/**
	 * Returns 200 in place of the 201 inherited from the POST base.
	 */
	@Override
	public int getExpectedHttpResponseCodeForSuccess() {
		return 200;
	}
	
}
