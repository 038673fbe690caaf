/*
 * Checks that a list of resources parsed from JSON, written back with resourceListToJSONArray and
 * parsed again, keeps its field values. It also checks that asking for a key the object lacks
 * gives an empty list.
 */
package com.dravizo.studentlifemobileapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Resources stored as JSON (schedule database, cached preferences) must come back with their
 * current field values.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceJSONTest {

	@Test
	public void cachedListRoundTripsAndAnAbsentKeyGivesAnEmptyList() throws Exception {
		List<SocialPostCategory> categories = ResourceFactory.createResourcesListFromJSON(SocialPostCategory.class,
				"[{\"id\":3,\"name\":\"News\",\"description\":\"\",\"type\":1,\"is_default\":true,\"is_postable\":false,\"user_num_unread\":2,\"receive_notification\":false}]");

		// The asserts below read this second parse, so they hold only if serialising keeps name
		// and both booleans.
		List<SocialPostCategory> read = ResourceFactory.createResourcesListFromJSON(SocialPostCategory.class, AbstractResource.resourceListToJSONArray(categories).toString());

		assertEquals(1, read.size());
		assertEquals("News", read.get(0).name);
		assertTrue(read.get(0).is_default);
		assertFalse(read.get(0).receive_notification);
		// The "{}" object has no "categories" key: the result is an empty list rather than an
		// exception.
		assertTrue(ResourceFactory.createResourcesListFromJSON(SocialPostCategory.class, new JSONObject("{}"), "categories").isEmpty());
	}
}
