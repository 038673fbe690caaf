package com.dravizo.view.page.login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Named values of the login page's state, kept as a JSON string in the view state preferences.
 */
class LoginViewPropertiesSet {
	
	private final JSONObject properties;
	
	/**
	 * Creates an empty set
	 */
	LoginViewPropertiesSet() {
		this.properties = new JSONObject();
	}
	
	/**
	 * Reads a set written by {@link #toString()}; an unreadable string gives an empty set
	 * 
	 * @param properties the saved set
	 */
	LoginViewPropertiesSet(String properties) {
		JSONObject json;
		try {
			json = new JSONObject(properties);
		} catch (JSONException e) {
			json = new JSONObject();
		}
		this.properties = json;
	}
	
	void putString(String name, String value) {
		try {
			this.properties.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	void putInteger(String name, int value) {
		try {
			this.properties.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @return the value, or null if the set has none under that name
	 */
	String getString(String name) {
		return this.properties.has(name) ? this.properties.optString(name) : null;
	}
	
	/**
	 * @return the value, or null if the set has no number under that name
	 */
	Integer getInteger(String name) {
		return this.properties.has(name) ? Integer.valueOf(this.properties.optInt(name)) : null;
	}
	
	@Override
	public String toString() {
		return this.properties.toString();
	}
	
}
