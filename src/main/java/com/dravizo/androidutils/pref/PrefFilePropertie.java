package com.dravizo.androidutils.pref;

import android.content.Context;

/**
 * A value kept under a key of a shared preferences file, so that it outlives the application;
 * subclasses read and write the stored form of the value.
 *
 * @param <T> the type of the value
 */
public abstract class PrefFilePropertie<T> {

	private final Context context;
	private final String prefFileName;
	private final String prefKey;
	private final T defaultValue;

	/**
	 * @param _context the context of the preferences
	 * @param _prefFileName the name of the shared preferences file
	 * @param _prefKey the key of the value in the file
	 * @param _defaultValue the value read while none is stored
	 */
	public PrefFilePropertie(Context _context, String _prefFileName, String _prefKey, T _defaultValue) {
		this.context = _context;
		this.prefFileName = _prefFileName;
		this.prefKey = _prefKey;
		this.defaultValue = _defaultValue;
	}

	/**
	 * @return the stored value, or the default value while none is stored
	 */
	public T getValue() {
		return this.readValue(this.context, this.prefFileName, this.prefKey, this.defaultValue);
	}

	/**
	 * Stores a new value
	 * @param _value the value
	 */
	public void setValue(T _value) {
		this.writeValue(this.context, this.prefFileName, this.prefKey, _value);
	}

	/**
	 * @return the value stored in the file under the key, or the default value
	 */
	protected abstract T readValue(Context _context, String _prefName, String _prefKey, T _defaultValue);

	/**
	 * Stores the value in the file under the key
	 */
	protected abstract void writeValue(Context _context, String _prefName, String _prefKey, T _value);
}
