package com.dravizo.studentlifemobileapi;

/**
 * What the web service bridge needs to know of the app: its API key (the TOKEN authentication),
 * its version code and the web service URL. Overridden for the integration environment choice.
 */
public class SLMAPIBridgeProperties {

	/** The app's API key. */
	public final String apiKey;
	/** The app's version code, sent with every request. */
	public final int appVersionCode;
	/** The web service URL, without a trailing "/". */
	public final String wsURL;

	/**
	 * The values the app gives the bridge.
	 */
	public SLMAPIBridgeProperties(String apiKey, int appVersionCode, String wsURL) {
		this.apiKey = apiKey;
		this.appVersionCode = appVersionCode;
		this.wsURL = wsURL;
	}

	/**
	 * @return true to use the schools' integration dev environment instead of production
	 */
	public boolean isIntegrationDevEnv() {
		return false;
	}
}
