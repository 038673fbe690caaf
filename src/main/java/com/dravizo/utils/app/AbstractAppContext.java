package com.dravizo.utils.app;

/**
 * The context of the application, wrapping the context object of the platform it runs on.
 *
 * @param <T> the type of the platform context
 */
public abstract class AbstractAppContext<T> {

	/**
	 * The context object of the platform
	 */
	public final T platformContext;

	/**
	 * @param _platformContext the context object of the platform
	 */
	protected AbstractAppContext(T _platformContext){
		this.platformContext = _platformContext;
	}

	/**
	 * @return a new branding of the application for this platform
	 */
	protected abstract AbstractAppBranding<?> createAppBranding();
}
