package com.dravizo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Per-build values of the app (web service URL and key, school, name, support e-mail, tweets service, dev options,
 * test credentials).
 * They are read from the bundled white-label config (res/raw/wl_config.json), or from the white-label overwrite
 * file (wl_overwrite.json in the app's files directory) when one is set. The overwrite is read at each call, so a
 * new overwrite applies to every value read after it is written.
 */
public final class OLLAppConstants {

	/**
	 * Name of the active overwrite file, in the app's files directory
	 */
	private static final String WL_OVERWRITE_FILE_NAME = "wl_overwrite.json";

	/**
	 * Folder of external storage holding the white-label configs the dev console offers
	 */
	private static final String WL_OVERWRITES_FOLDER_NAME = "wl_overwrites";

	/**
	 * Whether the dev options are offered, as the last read config says
	 */
	public static boolean DEV_OPTIONS_ENABLED = false;

	/**
	 * The (e-mail, password) pairs that the dev login offers, as the last read config says
	 */
	public static final List<Tuple2NN<String, String>> WL_CONFIG_CREDENTIALS = new ArrayList<>();

	/**
	 * The active overwrite file, known once a config has been read with a context
	 */
	private static File wlOverwriteFile = null;

	private OLLAppConstants() {
	}

	/**
	 * Reads the config in force: the overwrite file if it exists, else the bundled one. Refreshes
	 * {@link #DEV_OPTIONS_ENABLED} and {@link #WL_CONFIG_CREDENTIALS} from it.
	 */
	private static synchronized JSONObject getConfig(Context context) {
		wlOverwriteFile = new File(context.getFilesDir(), WL_OVERWRITE_FILE_NAME);
		try {
			String content = wlOverwriteFile.isFile() ? Utils.fileContentToString(wlOverwriteFile) : Utils.streamContentToString(context.getResources().openRawResource(R.raw.wl_config));
			JSONObject config = new JSONObject(content);

			DEV_OPTIONS_ENABLED = config.optBoolean("dev_options_enabled", false);
			WL_CONFIG_CREDENTIALS.clear();
			JSONArray credentials = config.optJSONArray("credentials");
			for (int i = 0; credentials != null && i < credentials.length(); i++) {
				JSONObject credential = credentials.getJSONObject(i);
				WL_CONFIG_CREDENTIALS.add(new Tuple2NN<String, String>(credential.getString("email"), credential.getString("password")));
			}
			return config;
		} catch (Exception e) {
			throw new IllegalStateException("Unreadable white-label config", e);
		}
	}

	/**
	 * @return the base URL of the web service
	 */
	public static String getWSURL(Context context) {
		return getConfig(context).optString("ws_url");
	}

	/**
	 * @return the API key sent to the web service
	 */
	public static String getWSAPIKey(Context context) {
		return getConfig(context).optString("ws_api_key");
	}

	/**
	 * @return the id of the school this build is for, -1 when the build serves every school
	 */
	public static int getSchoolId(Context context) {
		return getConfig(context).optInt("school_id", -1);
	}

	/**
	 * @return true when this build is the app of a single school
	 */
	public static boolean isWhiteLabeledAppInstance(Context context) {
		return getSchoolId(context) != -1;
	}

	/**
	 * @return the name of the app
	 */
	public static String getAppName(Context context) {
		return getConfig(context).optString("app_name");
	}

	/**
	 * @return the support e-mail address
	 */
	public static String getSupportEmail(Context context) {
		return getConfig(context).optString("support_email");
	}

	/**
	 * @return the URL of the privacy policy
	 */
	public static String getPrivacyPolicyURL(Context context) {
		return getConfig(context).optString("privacy_policy_url");
	}

	/**
	 * @return the base URL of the tweets service
	 */
	public static String getTwitterAPIURL(Context context) {
		return getConfig(context).optString("twitter_api_url");
	}

	/**
	 * @return the verbose level of the debug logs
	 */
	public static int getDebugLogsVerboseLevel(Context context) {
		return getConfig(context).optInt("debug_logs_verbose_level", 0);
	}

	/**
	 * @return the package name of the app
	 */
	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * @return the version name of the app, or "" if it can't be read
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * @return the store URL of the Google Play services app
	 */
	public static String getGooglePlayServicesMarketURL(Context context) {
		return "market://details?id=com.google.android.gms";
	}

	/**
	 * @return the folder of external storage holding the white-label configs to choose from
	 */
	private static File getWLOverwritesFolder() {
		return new File(Environment.getExternalStorageDirectory(), WL_OVERWRITES_FOLDER_NAME);
	}

	/**
	 * Creates the folder of white-label configs if it doesn't exist yet
	 */
	public static void attemptCreateWLOverwriteFolderIfNotExisting() {
		getWLOverwritesFolder().mkdirs();
	}

	/**
	 * @return the white-label config files found in the folder of white-label configs
	 */
	public static List<File> getAvailableWLOverwrites() {
		List<File> result = new ArrayList<>();
		File[] files = getWLOverwritesFolder().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile()) {
				result.add(files[i]);
			}
		}
		return result;
	}

	/**
	 * Makes the given config file the overwrite in force (copied into the app's files directory), or goes back
	 * to the bundled config when the path is null. Applies to the values read after it.
	 */
	public static synchronized void setWLOverwrite(String path) throws IOException {
		if (path == null) {
			wlOverwriteFile.delete();
		} else {
			Utils.writeBytesToFile(wlOverwriteFile.getAbsolutePath(), Utils.fileContentToString(new File(path)).getBytes("UTF-8"));
		}
	}
}
