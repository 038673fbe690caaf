/*
 * Rates a campus service provider through one of its verified check-ins. The provider object is
 * held from construction, so fetchContent answers at once without a request, while putRating sends
 * the rating for the first verified check-in and wraps the returned provider. The initial rating
 * comes from the check-in passed in. Submission needs a positive rating, plus non-blank text
 * whenever the provider defines a custom question label.
 */
package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;

public final class RatableServiceProviderInterface extends RatableItemInterface<CampusServiceProvider> {

	private final CampusServiceProvider campusServiceProvider;

	/**
	 * Constructor
	 * 
	 * @param controller
	 * @param campusServiceProvider
	 * @param verifiedCheckin
	 */
	public RatableServiceProviderInterface(@NonNull OLLController controller, @NonNull CampusServiceProvider campusServiceProvider, @NonNull UserVerifiedCheckin verifiedCheckin) {
		// Only the check-in's rating is kept; putRating reads the check-in id again from the
		// provider's own list.
		super(controller, verifiedCheckin.user_rating_percent);
		this.campusServiceProvider = campusServiceProvider;
	}

	@Override
	public OLLAAppContext getAnalyticsContext() {
		return OLLAAppContext.SERVICE_PROVIDER_RATING;
	}

	@Override
	public void fetchContent(Callback<RatableItemContent<CampusServiceProvider>> callback) {
		callback.result(new RatableServiceProviderContent(this.campusServiceProvider));
	}

	@Override
	public void putRating(int ratingPercent, String text, final Callback<RatableItemContent<CampusServiceProvider>> _callback) {
		// Sends the id of check-in 0 of the held provider, so that list must not be empty.
		this.controller.getWebserviceAPISubController().putCampusServiceProviderFeedback(this.campusServiceProvider.id, this.campusServiceProvider.user_verified_checkins.get(0).verified_checkin_id, ratingPercent, text, new PutRequestCallBack<CampusServiceProvider>() {
			@Override
			protected void requestResult(@Nullable CampusServiceProvider fetchedCampusServiceProvider, int errorCode, String errorMsg) {
				if (fetchedCampusServiceProvider == null) {
					// When no provider is returned, error code -1 yields null; any other error
					// code falls back to content built from the provider held since construction.
					if (errorCode == -1) {
						_callback.result(null);
					}
					else {
						_callback.result(new RatableServiceProviderContent(RatableServiceProviderInterface.this.campusServiceProvider));
					}
				}
				else {
					_callback.result(new RatableServiceProviderContent(fetchedCampusServiceProvider));
				}
			}
		});
	}

	@Override
	public boolean isSubmitButtonEnabled(int ratingAssigned, @Nullable String feedbackText) {
		// Example: with a label set, a rating of 50 and text that trims to empty gives false; with
		// no label, any text passes once the rating is above 0.
		return ratingAssigned > 0 && (Utils.isStringNullOrEmpty(this.campusServiceProvider.custom_basic_feedback_label) || (feedbackText != null && !Utils.isStringNullOrEmpty(feedbackText.trim())));
	}

	@Override
	public boolean onPushNotificationIntercepted(PushNotification pushNotif) {
		return pushNotif.type == 601 && pushNotif.related_obj_id != null && pushNotif.related_obj_id.intValue() == this.campusServiceProvider.id;
	}

	@Override
	public int getSubmitFeedbackExtraInt() {
		return 1;
	}

	@Override
	public boolean canCloseWithoutRating() {
		return false;
	}

}
