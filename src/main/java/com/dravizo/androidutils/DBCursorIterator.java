package com.dravizo.androidutils;

import android.database.Cursor;
import android.support.annotation.Nullable;

import org.json.JSONException;

import java.util.Collection;

/**
 * Reads the rows of a database cursor into items, then closes the cursor.
 * A row whose item can't be built (JSONException) is logged and left out.
 *
 * @param <T> the type of the items
 */
public abstract class DBCursorIterator<T> {

	private final Cursor cursor;

	/**
	 * @param _cursor the cursor, before its first row
	 */
	public DBCursorIterator(Cursor _cursor) {
		this.cursor = _cursor;
	}

	/**
	 * @param cursor the cursor, on the current row
	 * @return the item of the current row; null leaves the row out
	 * @throws JSONException when the row holds unreadable JSON
	 */
	protected abstract T getItem(Cursor cursor) throws JSONException;

	/**
	 * Adds the item of each row, in order, to the given collection, then closes the cursor.
	 *
	 * @param _results the collection receiving the items
	 */
	public final void getResultsList(Collection<T> _results) {
		try {
			while (this.cursor.moveToNext()) {
				T item = this.getItemOrNull();
				if (item != null) {
					_results.add(item);
				}
			}
		} finally {
			this.cursor.close();
		}
	}

	/**
	 * Reads the first row, then closes the cursor.
	 *
	 * @return the item of the first row; null when there is no row
	 */
	@Nullable
	public final T getFirstResult() {
		try {
			return this.cursor.moveToNext() ? this.getItemOrNull() : null;
		} finally {
			this.cursor.close();
		}
	}

	private T getItemOrNull() {
		try {
			return this.getItem(this.cursor);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
