package com.dravizo.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.widget.SeekBar;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Seek bar listener that records its action, with the progress as object id, when the user lets go of the bar.
 */
public class OLLAOnSeekBarChangeListener extends OLLAUIActionListener implements SeekBar.OnSeekBarChangeListener {
	
	/**
	 * @param action the action recorded when the user lets go of the bar
	 */
	public OLLAOnSeekBarChangeListener(@NonNull IAnalyticsAppAction action){
		super(action);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar){
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar){
		this.createCallback(seekBar).onUIActionCompleted(Integer.valueOf(seekBar.getProgress()));
	}
	
}
