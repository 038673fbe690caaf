package com.dravizo.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

import java.util.Map;

/**
 * Handed to the code of an {@link OLLAUIActionListener} at each trigger: the code calls one of the
 * onUIActionCompleted methods once the action has been carried out, which records the action for analytics.
 */
public class OLLAUIActionListenerCallback {
	
	@NonNull
	private final View triggerView;
	
	@NonNull
	private final IAnalyticsAppAction action;
	
	@Nullable
	private final Integer extraInt;
	
	
	OLLAUIActionListenerCallback(@NonNull View triggerView, @NonNull IAnalyticsAppAction action, @Nullable Integer extraInt){
		this.triggerView = triggerView;
		this.action = action;
		this.extraInt = extraInt;
	}
	
	
	/**
	 * Records the listener's action, with the listener's extra int as object id.
	 */
	public void onUIActionCompleted(){
		this.onUIActionCompleted(this.action, this.extraInt, null);
	}
	
	/**
	 * Records the listener's action with the given object id.
	 * @param objectId the id of the object the action was about; can be null
	 */
	public void onUIActionCompleted(@Nullable Integer objectId){
		this.onUIActionCompleted(this.action, objectId, null);
	}
	
	/**
	 * Records the given action instead of the listener's one, with the listener's extra int.
	 * @param action the action that was actually carried out
	 */
	public void onUIActionCompleted(@NonNull IAnalyticsAppAction action){
		this.onUIActionCompleted(action, this.extraInt, null);
	}
	
	/**
	 * Records the listener's action with the given object id and extra properties.
	 * @param objectId the id of the object the action was about; can be null
	 * @param extraProperties the properties sent with the event (name to value); can be null
	 */
	public void onUIActionCompleted(@Nullable Integer objectId, @Nullable Map<String, String> extraProperties){
		this.onUIActionCompleted(this.action, objectId, extraProperties);
	}
	
	private void onUIActionCompleted(@NonNull IAnalyticsAppAction action, @Nullable Integer objectId, @Nullable Map<String, String> extraProperties){
		AnalyticsHandler.recordNewAppEvent(this.triggerView, action, objectId, extraProperties);
	}
	
}
