/*
 * Stores one AcademicAccount as a JSON string in a shared preference file. Reading decodes that
 * string and falls back to the default when it is missing, empty or not parsable, while writing
 * encodes the value.
 */
package com.dravizo.controller.service.academicaccount;

import android.content.Context;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.pref.PrefFilePropertie;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.utils.Utils;

import org.json.JSONException;

class AcademicAccountPrefFilePropertie extends PrefFilePropertie<AcademicAccount> {
	
	AcademicAccountPrefFilePropertie(Context context,
											String prefFileName,
											String prefKey,
											AcademicAccount defaultValue) {
		super(context, prefFileName, prefKey, defaultValue);
	}

	
	@Override
	protected AcademicAccount readValue(Context _context, String _prefName, String _prefKey, AcademicAccount _defaultValue) {
		// Passing null as the fallback means a missing key takes the same path as an empty string
		// in the check below.
		String academicAccountEncoded = AndroidUtils.getSharedPreferenceString(_context, _prefName, _prefKey, null);
		
		if (Utils.isStringNullOrEmpty(academicAccountEncoded) == false) {
			try {
				AcademicAccount academicAccount = ResourceFactory.createResourceFromJSON(AcademicAccount.class, academicAccountEncoded);
				return academicAccount;
			} catch (JSONException _e) {
				// A parse failure is only logged, so control falls through to return the default.
				_e.printStackTrace();
			}
		}
		
		return _defaultValue;
	}


	@Override
	protected void writeValue(Context _context, String _prefName, String _prefKey, AcademicAccount _value) {
		// Null is written as an empty string, which readValue treats as absent, so it reads back
		// as the default.
		AndroidUtils.writeStringSharedPreference(_context, _prefName, _prefKey, _value == null ? "" : _value.toJSONString());
	}


}
