package com.dravizo.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app under Robolectric from a plain main(): Robolectric only runs inside its JUnit
 * runner, so this hands {@link AppSession} to JUnitCore.
 *
 *   mvn -q test-compile exec:java
 */
public final class RunApp {

	private RunApp() {
	}

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result r = JUnitCore.runClasses(AppSession.class);
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
