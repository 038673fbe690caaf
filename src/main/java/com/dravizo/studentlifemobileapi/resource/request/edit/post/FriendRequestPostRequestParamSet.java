/*
 * Builds a friend-request POST for either one recipient or several. Each constructor creates the
 * same four parameters but fills only the recipient field that matches its argument, leaving the
 * other unset. Both recipient fields are still listed for the body. A language query-string
 * parameter is added by overriding the base's empty default, so this set, unlike the others here,
 * sends a query string.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObjectsArray;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class FriendRequestPostRequestParamSet extends AbstractPostRequestParamSet<FriendRequest> {
	
	/**
	 * Query-string parameter, not a body field; it is listed through
	 * fillListWithRequestQueryStringParams.
	 */
	public final HTTPRequestQueryStringStringParam lang;
	public final HTTPRequestEditIntegerParam recipient_user_id;
	public final HTTPRequestEditArrayParam recipient_user_id_list;
	public final HTTPRequestEditStringParam message;

	
	public FriendRequestPostRequestParamSet(int recipientUserId) {
		this.lang = new HTTPRequestQueryStringStringParam("lang");

		this.recipient_user_id = new HTTPRequestEditIntegerParam("recipient_user_id");
		// A single id, e.g. 42, goes into recipient_user_id; recipient_user_id_list stays unset in
		// this constructor.
		this.recipient_user_id.setValue(recipientUserId);
		
		this.recipient_user_id_list = new HTTPRequestEditArrayParam("recipient_user_id_list");
		
		this.message = new HTTPRequestEditStringParam("message");
	}
	
	public FriendRequestPostRequestParamSet(List<Integer> recipientsUserIds) {
		this.lang = new HTTPRequestQueryStringStringParam("lang");
		
		// Left unset in this constructor; only the list field gets a value.
		this.recipient_user_id = new HTTPRequestEditIntegerParam("recipient_user_id");
		
		this.recipient_user_id_list = new HTTPRequestEditArrayParam("recipient_user_id_list");
		// Ids are copied in list order: [4, 9] yields an array holding 4 then 9. An empty list
		// gives an empty array, null elements are added as null, and a null list throws
		// NullPointerException at the loop.
		PrimitiveObjectsArray array = new PrimitiveObjectsArray();
		for (Integer recipientsUserId : recipientsUserIds) {
			array.addInteger(recipientsUserId);
		}
		this.recipient_user_id_list.setValue(array);
		
		this.message = new HTTPRequestEditStringParam("message");
		
	}
	
	@Override
	protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> list) {
		// Both recipient fields are added in either case; how an unset one is sent is left to the
		// inherited request code.
		list.add(this.recipient_user_id);
		list.add(this.recipient_user_id_list);
		list.add(this.message);
	}
	
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
	}
	
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
		list.add(this.lang);
	}
}
