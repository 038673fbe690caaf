package com.dravizo.controller.service.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One user action recorded by the analytics: the screen it happened on, the action, the screen scrolled to, the
 * object acted on and extra properties, at the time it was built.
 */
public class AnalyticsEvent {

	private final IAnalyticsAppScreen screen;
	private final IAnalyticsAppAction action;
	@Nullable
	private final IAnalyticsAppScreen scrolledScreen;
	@Nullable
	private final Integer objectId;
	@Nullable
	private final Map<String, String> extraProperties;
	private final long timeMillis = System.currentTimeMillis();

	/**
	 * @param screen			the screen the action happened on
	 * @param action			the action
	 * @param scrolledScreen	the screen scrolled to, may be null
	 * @param objectId			the id of the object acted on, may be null
	 * @param extraProperties	extra properties, may be null
	 */
	public AnalyticsEvent(@NonNull IAnalyticsAppScreen screen, @NonNull IAnalyticsAppAction action, @Nullable IAnalyticsAppScreen scrolledScreen, @Nullable Integer objectId, @Nullable Map<String, String> extraProperties) {
		this.screen = screen;
		this.action = action;
		this.scrolledScreen = scrolledScreen;
		this.objectId = objectId;
		this.extraProperties = extraProperties;
	}

	/**
	 * @return the JSON form of the event, as the app events are posted
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("time", this.timeMillis / 1000);
		json.put("screen_id", this.screen.getId());
		json.put("action_id", this.action.getId());
		json.putOpt("scrolled_screen_id", this.scrolledScreen == null ? null : this.scrolledScreen.getId());
		json.putOpt("object_id", this.objectId);
		json.putOpt("properties", this.extraProperties == null ? null : new JSONObject(this.extraProperties));
		return json;
	}
}
