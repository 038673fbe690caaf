package com.dravizo.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

// abstract listener to be used when an action is triggered from an UI interaction (e.g. clicking on a button)
public abstract class OLLAUIActionListener {
	
	@NonNull
	final IAnalyticsAppAction action;
	
	@Nullable
	Integer extraInt;
	
	
	OLLAUIActionListener(@NonNull IAnalyticsAppAction action){
		this(action, null);
	}
	
	OLLAUIActionListener(@NonNull IAnalyticsAppAction action, @Nullable Integer extraInt){
		this.action = action;
		this.extraInt = extraInt;
	}
	
	
	/**
	 * Builds a fresh callback for each trigger, holding the view plus this listener's action and
	 * extraInt, which is null when the one-argument constructor was used.
	 */
	final OLLAUIActionListenerCallback createCallback(View triggerView){
		return new OLLAUIActionListenerCallback(
				triggerView,
				this.action,
				this.extraInt);
	}
	
}
