/*
 * Adapts a campus service provider to ratable-item content, taking the names and the custom
 * question from the provider and the user's rating and feedback from its first verified check-in.
 */
package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.utils.Utils;

public final class RatableServiceProviderContent extends RatableItemContent<CampusServiceProvider> {

	/**
	 * Constructor
	 * 
	 * @param campusServiceProvider
	 */
	public RatableServiceProviderContent(@NonNull CampusServiceProvider campusServiceProvider) {
		super(campusServiceProvider);
	}

	// ##################################
	// ############ CONTENT GETTER METHODS
	// ##################################

	@Override
	public String getThumbImageUrl() {
		// Falls back to the campus service logo when the provider image URL is null or empty.
		return Utils.isStringNullOrEmpty(this.sourceObject.img_url) ? this.sourceObject.campus_service_logo_url : this.sourceObject.img_url;
	}

	@Override
	public String getTitle() {
		return this.sourceObject.campus_service_name;
	}

	@Override
	public boolean hasFeedbackHintText() {
		// True only when no custom question label is set, so the hint text and a custom question
		// are never both offered.
		return Utils.isStringNullOrEmpty(this.sourceObject.custom_basic_feedback_label);
	}

	@Override
	public String getSubTitle() {
		return this.sourceObject.provider_name;
	}

	@Override
	public String getQuestionText() {
		return this.sourceObject.custom_basic_feedback_label;
	}

	@Override
	public Integer getUserRatingPercent() {
		// Reads element 0 of user_verified_checkins, so the list must hold at least one check-in.
		return this.sourceObject.user_verified_checkins.get(0).user_rating_percent;
	}

	@Override
	public String getUserFeedbackText() {
		return this.sourceObject.user_verified_checkins.get(0).user_feedback_text;
	}

}
