package com.dravizo.androidutils.pref;

import android.content.Context;

import com.dravizo.androidutils.AndroidUtils;

/**
 * A string kept in a shared preferences file.
 */
public class StringPrefFilePropertie extends PrefFilePropertie<String> {

	/**
	 * @param _context the context of the preferences
	 * @param _prefFileName the name of the shared preferences file
	 * @param _prefKey the key of the value in the file
	 * @param _defaultValue the value read while none is stored
	 */
	public StringPrefFilePropertie(Context _context, String _prefFileName, String _prefKey, String _defaultValue) {
		super(_context, _prefFileName, _prefKey, _defaultValue);
	}

	@Override
	protected String readValue(Context _context, String _prefName, String _prefKey, String _defaultValue) {
		return AndroidUtils.getSharedPreferenceString(_context, _prefName, _prefKey, _defaultValue);
	}

	@Override
	protected void writeValue(Context _context, String _prefName, String _prefKey, String _value) {
		AndroidUtils.writeStringSharedPreference(_context, _prefName, _prefKey, _value);
	}
}
