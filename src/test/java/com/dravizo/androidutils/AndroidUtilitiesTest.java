/*
 * Checks, under Robolectric, how DBCursorIterator walks a SQLite cursor: each row is handed to
 * getItem in order, rows mapped to null or whose getItem throws JSONException are dropped from the
 * results, and the cursor is closed afterwards, also when getFirstResult finds no row.
 */
package com.dravizo.androidutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Preferences kept in files, and the cursor walk of the databases.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidUtilitiesTest {

	/** Each row is read once, in order; a null item or an unreadable row is left out; the cursor ends closed. */
	@Test
	public void cursorIteratorWalksEachRowOnce(){
		// A null path makes an in-memory database, so nothing is left on disk between runs.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE t (value TEXT)");
		// Of the four rows, "skip" maps to null and "bad" throws, so only 1 and 4 should reach the
		// results while all four are read.
		for (String value : new String[] { "1", "skip", "bad", "4" }) {
			db.execSQL("INSERT INTO t (value) VALUES (?)", new Object[] { value });
		}
		// Ordering by rowid keeps insertion order, which the read list assertion depends on.
		Cursor cursor = db.rawQuery("SELECT value FROM t ORDER BY rowid", null);
		// Final so the anonymous iterator can add to it.
		final List<String> read = new ArrayList<String>();
		List<Integer> results = new ArrayList<Integer>();
		new DBCursorIterator<Integer>(cursor) {
			@Override
			protected Integer getItem(Cursor c) throws JSONException {
				String value = c.getString(0);
				read.add(value);
				if ("bad".equals(value)) {
					throw new JSONException(value);
				}
				return "skip".equals(value) ? null : Integer.valueOf(value);
			}
		}.getResultsList(results);
		assertEquals(List.of("1", "skip", "bad", "4"), read);
		assertEquals(List.of(1, 4), results);
		assertTrue(cursor.isClosed());

		// Matches no row, so getFirstResult has nothing to return and must give null.
		Cursor empty = db.rawQuery("SELECT value FROM t WHERE value = ?", new String[] { "none" });
		assertNull(new DBCursorIterator<String>(empty) {
			@Override
			protected String getItem(Cursor c) {
				return c.getString(0);
			}
		}.getFirstResult());
		assertTrue(empty.isClosed());
	}
}
