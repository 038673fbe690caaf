/*
 * Adapts an Event to the ratable-item content shape, reading the thumbnail, title, rating percent
 * and feedback text straight from the event.
 */
package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.Event;

public final class RatableEventContent extends RatableItemContent<Event> {

	/**
	 * Constructor
	 * 
	 * @param event
	 */
	public RatableEventContent(@NonNull Event event) {
		super(event);
	}

	// ##################################
	// ############ CONTENT GETTER METHODS
	// ##################################

	@Override
	public String getThumbImageUrl() {
		return this.sourceObject.getThumbImageUrl();
	}

	@Override
	public String getTitle() {
		return this.sourceObject.title;
	}

	/**
	 * Events show the feedback hint text unconditionally; there is no custom question, so
	 * getQuestionText returns null.
	 */
	@Override
	public boolean hasFeedbackHintText() {
		return true;
	}

	/**
	 * Events have no secondary title, so null is returned.
	 */
	@Override
	public String getSubTitle() {
		return null;
	}

	@Override
	public String getQuestionText() {
		return null;
	}

	@Override
	public Integer getUserRatingPercent() {
		return this.sourceObject.user_rating_percent;
	}

	@Override
	public String getUserFeedbackText() {
		return this.sourceObject.user_feedback_text;
	}

}
