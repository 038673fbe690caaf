/*
 * Abstract base for rating one kind of item. It holds the controller used for web service calls
 * and the rating to preselect. Subclasses supply content fetching, rating submission,
 * submit-button rules and push notification matching, and they deliver content through a Callback.
 */
package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.utils.Callback;

public abstract class RatableItemInterface<T> {

	/**
	 * The controller
	 */
	@NonNull
	protected final OLLController controller;

	/**
	 * The rating assignment
	 */
	@Nullable
	private final Integer initialRatingAssignment;

	/**
	 * Constructor
	 * 
	 * @param controller
	 * @param initialRatingAssignment
	 */
	public RatableItemInterface(@NonNull OLLController controller, @Nullable final Integer initialRatingAssignment) {
		this.controller = controller;
		// May be null when no rating is preselected; it is kept unchanged and only returned by
		// getInitialRatingAssignment.
		this.initialRatingAssignment = initialRatingAssignment;
	}

	/**
	 * @return the rating
	 */
	@Nullable
	public Integer getInitialRatingAssignment() {
		return this.initialRatingAssignment;
	}

	public abstract OLLAAppContext getAnalyticsContext();

	public abstract boolean isSubmitButtonEnabled(int ratingAssigned, String feedbackText);

	/**
	 * In the shown subclasses, the callback receives null when the request returns no object.
	 */
	public abstract void fetchContent(Callback<RatableItemContent<T>> callback);

	public abstract boolean onPushNotificationIntercepted(PushNotification pushNotif);

	public abstract void putRating(int ratingPercent, String feedbackText, Callback<RatableItemContent<T>> callback);

	public abstract int getSubmitFeedbackExtraInt();

	public abstract boolean canCloseWithoutRating();
}
