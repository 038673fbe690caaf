package com.dravizo.androidutils.app;

import android.content.Context;

import com.dravizo.utils.app.AbstractAppBranding;
import com.dravizo.utils.app.AbstractAppContext;

/**
 * The context of the application on Android: wraps the application {@link Context}.
 */
public class AppContext extends AbstractAppContext<Context> {

	private AppContext(Context _applicationContext) {
		super(_applicationContext);
	}

	/**
	 * @param context any context of the application
	 * @return the application context of the given context
	 */
	public static AppContext getInstance(Context context) {
		return new AppContext(context.getApplicationContext());
	}

	@Override
	protected AbstractAppBranding<?> createAppBranding() {
		return new AppBranding();
	}
}
