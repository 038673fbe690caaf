package com.dravizo.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Item click listener that hands each click to {@link #onItemClickImpl} with a callback recording its action.
 */
public abstract class OLLAOnItemClickListener extends OLLAUIActionListener implements AdapterView.OnItemClickListener {
	
	/**
	 * @param action the action recorded when the click has been handled
	 */
	public OLLAOnItemClickListener(@NonNull IAnalyticsAppAction action){
		super(action);
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id){
		this.onItemClickImpl(parent, view, position, id, this.createCallback(view));
	}
	
	/**
	 * Handles the item click.
	 * @param parent the adapter view
	 * @param view the clicked item view
	 * @param position the position of the item
	 * @param id the id of the item
	 * @param callback to call once the action is done
	 */
	protected abstract void onItemClickImpl(@NonNull AdapterView<?> parent, View view, int position, long id, @NonNull OLLAUIActionListenerCallback callback);
	
}
