package com.dravizo.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.widget.CompoundButton;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Checked state listener that hands each change to {@link #onCheckedChangedImpl} with a callback recording its action.
 */
public abstract class OLLAOnCheckListener extends OLLAUIActionListener implements CompoundButton.OnCheckedChangeListener {
	
	/**
	 * @param action the action recorded when the change has been handled
	 */
	public OLLAOnCheckListener(@NonNull IAnalyticsAppAction action){
		super(action);
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
		this.onCheckedChangedImpl(buttonView, isChecked, this.createCallback(buttonView));
	}
	
	/**
	 * Handles the change.
	 * @param buttonView the button whose state changed
	 * @param isChecked its new state
	 * @param callback to call once the action is done
	 */
	protected abstract void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, @NonNull OLLAUIActionListenerCallback callback);
	
}
