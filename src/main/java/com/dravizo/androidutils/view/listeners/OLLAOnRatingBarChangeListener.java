package com.dravizo.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.widget.RatingBar;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Rating listener that hands each change to {@link #onRatingChangedImpl} with a callback recording its action.
 */
public abstract class OLLAOnRatingBarChangeListener extends OLLAUIActionListener implements RatingBar.OnRatingBarChangeListener {
	
	/**
	 * @param action the action recorded when the change has been handled
	 */
	public OLLAOnRatingBarChangeListener(@NonNull IAnalyticsAppAction action){
		super(action);
	}
	
	@Override
	public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser){
		this.onRatingChangedImpl(ratingBar, rating, fromUser, this.createCallback(ratingBar));
	}
	
	/**
	 * Handles the change.
	 * @param ratingBar the rating bar
	 * @param rating its new rating
	 * @param fromUser whether the user made the change
	 * @param callback to call once the action is done
	 */
	protected abstract void onRatingChangedImpl(RatingBar ratingBar, float rating, boolean fromUser, @NonNull OLLAUIActionListenerCallback callback);
	
}
