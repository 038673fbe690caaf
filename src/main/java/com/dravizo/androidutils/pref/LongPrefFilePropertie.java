package com.dravizo.androidutils.pref;

import android.content.Context;

import com.dravizo.androidutils.AndroidUtils;

/**
 * A long kept in a shared preferences file.
 */
public class LongPrefFilePropertie extends PrefFilePropertie<Long> {

	/**
	 * @param _context the context of the preferences
	 * @param _prefFileName the name of the shared preferences file
	 * @param _prefKey the key of the value in the file
	 * @param _defaultValue the value read while none is stored
	 */
	public LongPrefFilePropertie(Context _context, String _prefFileName, String _prefKey, long _defaultValue) {
		super(_context, _prefFileName, _prefKey, _defaultValue);
	}

	@Override
	protected Long readValue(Context _context, String _prefName, String _prefKey, Long _defaultValue) {
		return AndroidUtils.getSharedPreferenceLong(_context, _prefName, _prefKey, _defaultValue);
	}

	@Override
	protected void writeValue(Context _context, String _prefName, String _prefKey, Long _value) {
		AndroidUtils.writeLongSharedPreference(_context, _prefName, _prefKey, _value);
	}
}
