package com.dravizo.launch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dravizo.backend.Backend;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.OLLService;
import com.dravizo.view.page.AbstractPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android would, for the start command and the tests: the backend replacement
 * with its sample data, the white-label overwrite pointing the app at it (and the weather host
 * through the JVM's proxy settings), OLLService created and bound, then MainActivity.
 */
public final class AppLauncher {

	/** The sample data file of the backend replacement. */
	public static final String SAMPLE_DATA = "stubs/backend/sample-data.json";

	/** The MainActivity started last: one that a failed test left alive is destroyed before the next starts. */
	private static ActivityController<MainActivity> last;

	private AppLauncher() {
	}

	/**
	 * Starts the backend replacement on a free port of this machine, seeded from the sample data.
	 */
	public static Backend startBackend() throws Exception {
		Backend backend = new Backend(new String(Files.readAllBytes(Paths.get(SAMPLE_DATA)), StandardCharsets.UTF_8));
		int port = backend.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
		return backend;
	}

	/**
	 * Points the app at the backend: writes the white-label overwrite file that OLLAppConstants reads.
	 */
	public static void pointAppAt(Backend backend, int schoolId) throws Exception {
		String base = backend.getBaseURL();
		JSONObject config = new JSONObject()
				.put("ws_url", base)
				.put("ws_api_key", new JSONObject(new String(Files.readAllBytes(Paths.get(SAMPLE_DATA)), StandardCharsets.UTF_8)).getString("api_key"))
				.put("school_id", schoolId)
				.put("app_name", "Campus")
				.put("support_email", "support@campusplatform.example")
				.put("privacy_policy_url", base.replace("/v1", "/privacy"))
				.put("twitter_api_url", base.replace("/v1", "/twitter"))
				.put("dev_options_enabled", false)
				.put("debug_logs_verbose_level", 0)
				.put("credentials", new JSONArray());
		Application app = RuntimeEnvironment.getApplication();
		try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "wl_overwrite.json"))) {
			out.write(config.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Creates OLLService, lets MainActivity bind to it, starts MainActivity and waits until its
	 * controller is built.
	 */
	public static ActivityController<MainActivity> startMainActivity() {
		if (last != null && !last.get().isDestroyed()) {
			// MainActivity's creation waits for the end of the previous instance
			last.pause().stop().destroy();
		}
		Application app = RuntimeEnvironment.getApplication();
		OLLService service = Robolectric.buildService(OLLService.class).create().startCommand(0, 1).get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OLLService.class), service.onBind(new Intent(app, OLLService.class)));
		ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
		last = activity;
		waitFor(() -> activity.get().getController() != null, 10000);
		return activity;
	}

	/**
	 * Runs the main looper (where the app's callbacks land) until the condition holds or the time
	 * is up; returns whether it holds.
	 */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			}
			catch (InterruptedException e) {
				return false;
			}
		}
	}

	/**
	 * Runs the main looper, its clock going with real time (so delayed posts come due), until the
	 * condition holds or the time is up; returns whether it holds.
	 */
	public static boolean waitForInRealTime(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			}
			catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Lets the app read the given place as the device's location. */
	public static void placeDeviceAt(Activity activity, double latitude, double longitude) {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowLocationManager shadow = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadow.simulateLocation(location);
	}

	/** The first open page of that type, or null. */
	public static <T extends AbstractPage> T pageOfType(OLLController controller, Class<T> type) {
		for (AbstractPage p : controller.getMainView().getPagesContainer().getPagesList()) {
			if (type.isInstance(p)) {
				return type.cast(p);
			}
		}
		return null;
	}
}
