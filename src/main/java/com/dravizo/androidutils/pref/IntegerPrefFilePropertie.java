package com.dravizo.androidutils.pref;

import android.content.Context;

import com.dravizo.androidutils.AndroidUtils;

/**
 * An integer kept in a shared preferences file.
 */
public class IntegerPrefFilePropertie extends PrefFilePropertie<Integer> {

	/**
	 * @param _context the context of the preferences
	 * @param _prefFileName the name of the shared preferences file
	 * @param _prefKey the key of the value in the file
	 * @param _defaultValue the value read while none is stored
	 */
	public IntegerPrefFilePropertie(Context _context, String _prefFileName, String _prefKey, int _defaultValue) {
		super(_context, _prefFileName, _prefKey, _defaultValue);
	}

	@Override
	protected Integer readValue(Context _context, String _prefName, String _prefKey, Integer _defaultValue) {
		return AndroidUtils.getSharedPreferenceInteger(_context, _prefName, _prefKey, _defaultValue);
	}

	@Override
	protected void writeValue(Context _context, String _prefName, String _prefKey, Integer _value) {
		AndroidUtils.writeIntegerSharedPreference(_context, _prefName, _prefKey, _value);
	}
}
