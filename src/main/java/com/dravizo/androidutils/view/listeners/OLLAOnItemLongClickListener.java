package com.dravizo.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Item long click listener that hands each long click to {@link #onItemLongClickImpl} with a callback recording its action.
 */
public abstract class OLLAOnItemLongClickListener extends OLLAUIActionListener implements AdapterView.OnItemLongClickListener {
	
	/**
	 * @param action the action recorded when the long click has been handled
	 */
	public OLLAOnItemLongClickListener(@NonNull IAnalyticsAppAction action){
		super(action);
	}
	
	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
		return this.onItemLongClickImpl(parent, view, position, id, this.createCallback(view));
	}
	
	/**
	 * Handles the item long click.
	 * @param parent the adapter view
	 * @param view the long clicked item view
	 * @param position the position of the item
	 * @param id the id of the item
	 * @param callback to call once the action is done
	 * @return true when the long click was consumed
	 */
	protected abstract boolean onItemLongClickImpl(AdapterView<?> parent, View view, int position, long id, @NonNull OLLAUIActionListenerCallback callback);
	
}
