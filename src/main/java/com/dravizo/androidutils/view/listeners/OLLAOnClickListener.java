package com.dravizo.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Click listener that hands each click to {@link #onClickImpl} with a callback recording its action.
 */
public abstract class OLLAOnClickListener extends OLLAUIActionListener implements View.OnClickListener {
	
	/**
	 * @param action the action recorded when the click has been handled
	 */
	public OLLAOnClickListener(@NonNull IAnalyticsAppAction action){
		super(action);
	}
	
	@Override
	public final void onClick(View v){
		this.onClickImpl(v, this.createCallback(v));
	}
	
	/**
	 * Handles the click.
	 * @param v the clicked view
	 * @param callback to call once the action is done
	 */
	public abstract void onClickImpl(View v, @NonNull OLLAUIActionListenerCallback callback);
	
}
