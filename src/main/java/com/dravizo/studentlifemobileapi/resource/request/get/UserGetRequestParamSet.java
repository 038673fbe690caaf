package com.dravizo.studentlifemobileapi.resource.request.get;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * Request parameters for GET requests on User resources: one user by id, else a range of a user
 * list (search by name, friends, members of a group, block list).
 */
public class UserGetRequestParamSet extends AbstractGetRequestParamSet<User> {

	/** The error label of a group member list refused to a user who is not a member. */
	private static final String NOT_MEMBER_ERROR_LABEL = "not_member";

	public final HTTPRequestPathIntegerParam user_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();

	public final HTTPRequestQueryStringStringParam name = new HTTPRequestQueryStringStringParam("name");
	public final HTTPRequestQueryStringIntegerParam friends_of_user_id = new HTTPRequestQueryStringIntegerParam("friends_of_user_id");
	public final HTTPRequestQueryStringIntegerParam group_id = new HTTPRequestQueryStringIntegerParam("group_id");
	public final HTTPRequestQueryStringIntegerParam blocked = new HTTPRequestQueryStringIntegerParam("blocked");

	/**
	 * @return true when a failed user list request was refused because the current user is not a
	 *         member of the group (403 with the label "not_member")
	 */
	public static boolean isNotMemberErrorResponse(int httpCode, @Nullable String errorLabel) {
		return httpCode == 403 && NOT_MEMBER_ERROR_LABEL.equals(errorLabel);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		list.add(this.user_id);
		list.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
		list.add(this.name);
		list.add(this.friends_of_user_id);
		list.add(this.group_id);
		list.add(this.blocked);
	}
}
