package com.dravizo.utils;

import android.support.annotation.NonNull;

/**
 * Receives the result of an operation, usually asynchronous. The result is never null.
 *
 * @param <T> the type of the result
 */
public interface CallbackNN<T> {

	/**
	 * Called once with the result of the operation.
	 *
	 * @param value the result, never null
	 */
	public void result(@NonNull T value);
}
