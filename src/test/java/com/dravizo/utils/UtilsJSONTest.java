/*
 * Checks the Utils JSON readers. getJSONBoolean accepts booleans and integers and throws
 * JSONException otherwise. getJSONLongCoupleArray reads pairs given as strings or numbers and
 * gives an empty list for an absent key.
 */
package com.dravizo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravizo.utils.tuple.Tuple2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The JSON helpers that every resource parser uses.
 */
public class UtilsJSONTest {

	private static void assertBooleanFails(JSONObject json, String tag){
		try {
			Utils.getJSONBoolean(json, tag);
			// fail throws an AssertionError, which the JSONException catch below does not swallow,
			// so the test stops if the read returns.
			fail("read " + tag + " as a boolean");
		} catch (JSONException e) {
			// expected
		}
	}

	@Test
	public void booleanTakesTrueFalseAndZeroOne() throws Exception{
		JSONObject json = new JSONObject("{\"t\":true,\"f\":false,\"one\":1,\"zero\":0,\"two\":2,\"text\":\"true\",\"real\":1.0}");
		assertTrue(Utils.getJSONBoolean(json, "t"));
		assertFalse(Utils.getJSONBoolean(json, "f"));
		assertTrue(Utils.getJSONBoolean(json, "one"));
		assertFalse(Utils.getJSONBoolean(json, "zero"));
		// Any nonzero integer reads as true, not only 1.
		assertTrue(Utils.getJSONBoolean(json, "two"));
		assertBooleanFails(json, "text");
		// The string "true" and the real 1.0 are both rejected, so only JSON booleans and integers
		// count.
		assertBooleanFails(json, "real");
		// A missing key throws rather than falling back to false.
		assertBooleanFails(json, "missing");
	}

	@Test
	public void longCoupleArrayReadsStringsAndNumbers() throws Exception{
		// 1500000000000 exceeds the int range, so the pair must be read as longs. The first pair
		// is quoted strings and the second plain numbers.
		JSONObject json = new JSONObject("{\"times\":[[\"1500000000000\",\"2\"],[3,4]]}");
		List<Tuple2<Long, Long>> couples = Utils.getJSONLongCoupleArray(json, "times");
		assertEquals(2, couples.size());
		assertEquals(Long.valueOf(1500000000000L), couples.get(0).get1());
		assertEquals(Long.valueOf(2L), couples.get(0).get2());
		assertEquals(Long.valueOf(3L), couples.get(1).get1());
		assertEquals(Long.valueOf(4L), couples.get(1).get2());
		// Unlike getJSONBoolean, an absent key here gives an empty list instead of throwing.
		assertTrue(Utils.getJSONLongCoupleArray(json, "missing").isEmpty());
	}
}
