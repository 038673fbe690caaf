package com.dravizo.controller.service;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.analytics.AnalyticsEvent;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLABackgroundEvent;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.resource.AppEvent;
import com.dravizo.studentlifemobileapi.resource.DeviceIdentifier;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObjectsArray;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the app events and posts them to the web service, under the device identifier that it registers once
 * (kept in the "Analytics" preferences). Recorded events wait in memory and are posted together when an activity
 * starts or pauses; events whose post fails wait for the next one.
 */
public class AnalyticsManager extends AbstractOLLServiceManager {

	/**
	 * The names of the extra properties of the events
	 */
	public enum EventProperties {
		OBJECT_NAME("Object Name"),
		TILE_ID("Tile Id"),
		TILE_NAME("Tile Name"),
		TILE_TYPE("Tile Type"),
		TYPE("Type");

		public final String friendlyName;

		EventProperties(String friendlyName) {
			this.friendlyName = friendlyName;
		}
	}

	/**
	 * Builds the map of extra properties of an event
	 */
	public static class EventPropertiesBuilder {

		private final Map<String, String> properties = new HashMap<>();

		/**
		 * Sets a property
		 * @return this builder
		 */
		public EventPropertiesBuilder set(String name, String value) {
			this.properties.put(name, value);
			return this;
		}

		/**
		 * @return the (modifiable) map of the properties set
		 */
		public Map<String, String> build() {
			return this.properties;
		}
	}

	private static final String PREF_FILE_NAME = "Analytics";
	private static final String KEY_DEVICE_IDENTIFIER_ID = "device_identifier_id";

	/**
	 * The JSON forms of the events not posted yet
	 */
	private final List<JSONObject> pendingEvents = new ArrayList<>();

	/**
	 * Whether a registration of the device identifier is waiting for its answer
	 */
	private volatile boolean registeringDeviceIdentifier;

	AnalyticsManager(final OLLService service) {
		super(service);
	}

	/**
	 * Stand-in of the outside analytics service's activity tracking: records the start in the logs
	 */
	public static void mainActivityStart(Activity activity) {
		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.MISC, "Analytics: activity started: " + activity.getClass().getSimpleName());
	}

	/**
	 * Stand-in of the outside analytics service's activity tracking: records the stop in the logs
	 */
	public static void mainActivityStop(Activity activity) {
		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.MISC, "Analytics: activity stopped: " + activity.getClass().getSimpleName());
	}

	/**
	 * Stand-in of the outside analytics service's exception report: records the exception in the logs
	 */
	public static void logExceptionWithGA(Context context, Throwable throwable) {
		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.MISC, "Analytics: exception: " + Utils.getExceptionShortDescriptionString(Thread.currentThread(), throwable), true);
	}

	/**
	 * Registers the device identifier if it isn't yet
	 */
	@Override
	void onCreate() {
		if (this.getDeviceIdentifierId() == 0) {
			this.registerDeviceIdentifier(null);
		}
	}

	private void registerDeviceIdentifier(@Nullable final Runnable onRegistered) {
		if (this.registeringDeviceIdentifier) {
			return;
		}
		this.registeringDeviceIdentifier = true;
		this.service.wsAPIBridge.postDeviceIdentifier(Build.VERSION.RELEASE, Build.MODEL, new PostRequestCallBack<DeviceIdentifier>() {
			@Override
			protected void requestResult(@Nullable DeviceIdentifier result) {
				AnalyticsManager.this.registeringDeviceIdentifier = false;
				if (result != null) {
					AndroidUtils.writeIntegerSharedPreference(AnalyticsManager.this.service, PREF_FILE_NAME, KEY_DEVICE_IDENTIFIER_ID, result.id);
					if (onRegistered != null) {
						onRegistered.run();
					}
				}
			}
		});
	}

	/**
	 * @return the id of the device identifier registered on the web service, 0 while there is none
	 */
	public int getDeviceIdentifierId() {
		return AndroidUtils.getSharedPreferenceInteger(this.service, PREF_FILE_NAME, KEY_DEVICE_IDENTIFIER_ID, 0);
	}

	/**
	 * Records an app event, posted with the next ones
	 */
	public void recordNewAppEvent(AnalyticsEvent event) {
		try {
			this.addPendingEvent(event.toJSONObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records an event that happened in the background, posted with the next ones
	 */
	public void recordNewBackgroundEvent(OLLABackgroundEvent event) {
		try {
			this.addPendingEvent(new JSONObject().put("time", System.currentTimeMillis() / 1000).put("screen_id", OLLAAppContext.BACKGROUND.getId()).put("background_event", event.name()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void addPendingEvent(JSONObject event) {
		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.ANALYTICS_OLL, "App event: " + event);
		synchronized (this.pendingEvents) {
			this.pendingEvents.add(event);
		}
	}

	/**
	 * Posts the events recorded
	 */
	void onActivityStart() {
		this.postPendingEvents();
	}

	/**
	 * Posts the events recorded
	 */
	public void onActivityPause() {
		this.postPendingEvents();
	}

	/**
	 * Posts the events waiting, once the device identifier is registered. They wait again if the post fails.
	 */
	private void postPendingEvents() {
		final int deviceIdentifierId = this.getDeviceIdentifierId();
		if (deviceIdentifierId == 0) {
			this.registerDeviceIdentifier(new Runnable() {
				@Override
				public void run() {
					postPendingEvents();
				}
			});
			return;
		}

		final List<JSONObject> events;
		synchronized (this.pendingEvents) {
			if (this.pendingEvents.isEmpty()) {
				return;
			}
			events = new ArrayList<>(this.pendingEvents);
			this.pendingEvents.clear();
		}
		PrimitiveObjectsArray appEvents = new PrimitiveObjectsArray();
		for (JSONObject event : events) {
			appEvents.addJSONObject(event);
		}
		this.service.wsAPIBridge.postAppEvents(deviceIdentifierId, this.service.getCurrentAppUserId(), appEvents, new PostRequestCallBack<AppEvent>() {
			@Override
			protected void requestResult(@Nullable AppEvent result, int httpCode, String jsonContent) {
				if (httpCode / 100 != 2) {
					synchronized (AnalyticsManager.this.pendingEvents) {
						AnalyticsManager.this.pendingEvents.addAll(0, events);
					}
				}
			}
		});
	}
}
