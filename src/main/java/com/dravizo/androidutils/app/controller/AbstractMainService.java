package com.dravizo.androidutils.app.controller;

import android.app.Service;

/**
 * The main service of the application, which keeps track of the main activity currently shown.
 *
 * @param <T> the type of the main activity
 */
public abstract class AbstractMainService<T extends AbstractMainActivity> extends Service {

	/**
	 * @return the main activity currently attached to this service, or null
	 */
	public abstract T getCurrentActivity();
}
