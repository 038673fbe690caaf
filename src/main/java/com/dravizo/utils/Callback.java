package com.dravizo.utils;

import android.support.annotation.Nullable;

/**
 * Receives the result of an operation, usually asynchronous. The result may be null.
 *
 * @param <T> the type of the result
 */
public interface Callback<T> {

	/**
	 * Called once with the result of the operation.
	 *
	 * @param value the result, may be null
	 */
	public void result(@Nullable T value);
}
