package com.dravizo.utils.app.model;

import android.support.annotation.Nullable;

/**
 * A preference of the application whose value is stored (serialized) by the platform,
 * so that it survives the application.
 *
 * @param <T> the type of the value
 */
public interface AppSerializedPreference<T> {

	/**
	 * @return the stored value, or null when there is none
	 */
	@Nullable
	public T getValue();

	/**
	 * Stores a new value
	 * @param value the value to store
	 */
	public void setValue(@Nullable T value);
}
