/*
 * Checks what request param sets build from the values set on them: the resource path,
 * authentication type, path segment and encoded query string of GET sets, and the JSON body and
 * content type of edit sets. It also checks which HTTP status codes a delete callback reports as
 * success. Each test builds its sets directly and reads their outputs. Request bodies are read
 * back as text through bodyText.
 */
package com.dravizo.studentlifemobileapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet.RequiredAuthenticationType;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.UserDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObjectsArray;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.AppConfigurationPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.GCMRegistrationIDPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.AcademicAccountGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.UserEventGetRequestParamSet;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.List;

import okio.Buffer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The URL pieces and JSON bodies that param sets give the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestParamSetTest {

	/** A set with its own query param and the integration environment flag. */
	private static class DevEnvAppConfigurationPutRequestParamSet extends AppConfigurationPutRequestParamSet {
		DevEnvAppConfigurationPutRequestParamSet() {
			this.setIntegrationDevEnv(true);
		}
	}

	@Test
	public void urlPiecesGiveNsPathFirstSetPathParamAndEncodedQuery() {
		// The true argument selects the ns variant: the test expects the ns_ resource path and
		// TOKEN authentication for it.
		UserEventGetRequestParamSet nsSet = new UserEventGetRequestParamSet(true);
		// The range 1 to 20 is expected to come out as the single path segment "/1-20".
		nsSet.start_end.setValue(1, 20);
		// The comma is percent-encoded as %2C, and the query pieces keep the order types then
		// calendar_id.
		nsSet.types.setValue("3,12");
		nsSet.calendar_id.setValue(4);
		assertEquals("/ns_user_events", nsSet.getResourcePath());
		assertEquals(RequiredAuthenticationType.TOKEN, nsSet.getAuthenticationType());
		assertEquals("/1-20", nsSet.getPathParams());
		assertEquals("&types=3%2C12&calendar_id=4", nsSet.getQueryStringParams());
		// Once event_id is set, the path becomes "/7" alone, so the event id takes the place of
		// the start-end range.
		nsSet.event_id.setValue(7);
		assertEquals("/7", nsSet.getPathParams());

		UserEventGetRequestParamSet sessionSet = new UserEventGetRequestParamSet();
		assertEquals("/user_events", sessionSet.getResourcePath());
		assertTrue(sessionSet.isAuthenticationNeeded());
		// With nothing set, both the path and the query are empty strings, not null, so their
		// concatenation is "".
		assertEquals("", sessionSet.getPathParams() + sessionSet.getQueryStringParams());

		assertEquals("&integration_env_status=1", new AcademicAccountGetRequestParamSet(false).getQueryStringParams());
		DevEnvAppConfigurationPutRequestParamSet devEnvSet = new DevEnvAppConfigurationPutRequestParamSet();
		devEnvSet.lang.setValue("fr ca");
		// The space is encoded as %20, not '+'. The set's own lang param comes before the
		// environment flag the constructor turned on.
		assertEquals("&lang=fr%20ca&integration_env_status=0", devEnvSet.getQueryStringParams());
		// The constructor argument becomes the path segment, with its space and colon
		// percent-encoded.
		assertEquals("/a%20b%3Ac", new GCMRegistrationIDPutRequestParamSet("a b:c").getPathParams());
	}

	@Test
	public void editBodyHoldsOnlySetParamsWithFlagsAsIntsAndArraysAsJSONArrays() throws Exception {
		UserPutRequestParamSet set = new UserPutRequestParamSet(false, null);
		set.firstname.setValue("Ann");
		set.is_freshman.setValue(1);
		set.global_notify.setValue(true);
		PrimitiveObjectsArray nested = new PrimitiveObjectsArray();
		nested.addString("x");
		PrimitiveObjectsArray ids = new PrimitiveObjectsArray();
		ids.addLong(10L);
		ids.addArray(nested);
		// A null element stays in the array and is expected as JSON null in the last position.
		ids.addInteger(null);
		set.fb_uids.setValue(ids);

		RequestBody body = set.getRequestBody();
		JSONObject json = new JSONObject(bodyText(body));

		assertEquals("application/json; charset=utf-8", body.contentType().toString());
		// Exactly four keys, one per param set above, so params that were never set are left out
		// of the body.
		assertEquals(4, json.length());
		assertEquals("Ann", json.getString("firstname"));
		// The flag set with 1 arrives as the integer 1, while global_notify, set with true, stays
		// a JSON boolean.
		assertEquals(1, json.get("is_freshman"));
		assertEquals(Boolean.TRUE, json.get("global_notify"));
		// The long stays a plain number and the nested PrimitiveObjectsArray becomes an inner JSON
		// array.
		assertEquals("[10,[\"x\"],null]", json.getJSONArray("fb_uids").toString());
		assertEquals("", set.getPathParams());
		// A delete set with no params still sends the empty object "{}" as its body, not an empty
		// string.
		assertEquals("{}", bodyText(new UserDeleteRequestParamSet().getRequestBody()));
	}

	@Test
	public void deleteCallBackSucceedsOnlyOn204() {
		final List<Boolean> results = new ArrayList<>();
		DeleteRequestCallBack<User> callBack = new DeleteRequestCallBack<User>() {
			@Override
			public void requestResult(boolean success) {
				results.add(success);
			}
		};
		// Three completions go to one callback: 204 gives true, while 403 with a message and -1
		// without one both give false.
		callBack.requestCompleted(null, 204, null);
		callBack.requestCompleted(null, 403, "Forbidden");
		callBack.requestCompleted(null, -1, null);
		// The results are read only after waitForRequestCompletion returns.
		callBack.waitForRequestCompletion();

		assertTrue(results.get(0));
		assertFalse(results.get(1));
		assertFalse(results.get(2));
	}

	/**
	 * Writes the body into an okio Buffer and reads it back as UTF-8, giving the bytes the request
	 * would carry.
	 */
	private static String bodyText(RequestBody body) throws Exception {
		Buffer buffer = new Buffer();
		body.writeTo(buffer);
		return buffer.readUtf8();
	}
}
