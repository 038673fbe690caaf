package com.dravizo.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Long click listener that hands each long click to {@link #onLongClickImpl} with a callback recording its action.
 */
public abstract class OLLAOnLongClickListener extends OLLAUIActionListener implements View.OnLongClickListener {
	
	/**
	 * @param action the action recorded when the long click has been handled
	 */
	public OLLAOnLongClickListener(@NonNull IAnalyticsAppAction action){
		super(action);
	}
	
	@Override
	public final boolean onLongClick(View v){
		return this.onLongClickImpl(v, this.createCallback(v));
	}
	
	/**
	 * Handles the long click.
	 * @param v the long clicked view
	 * @param callback to call once the action is done
	 * @return true when the long click was consumed
	 */
	public abstract boolean onLongClickImpl(View v, @NonNull OLLAUIActionListenerCallback callback);
	
}
