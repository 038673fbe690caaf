/*
 * Drives the rating of a single event identified by its id. Content is fetched from the web
 * service and wrapped as RatableEventContent, and a rating is submitted through the event
 * basic-feedback request, whose returned event is wrapped the same way. Submission needs only a
 * positive rating, and closing without a rating depends on a flag given at construction. Push
 * notifications of type 403 that carry this event's id are claimed.
 */
package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.Nullable;

import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;

public final class RatableEventInterface extends RatableItemInterface<Event> {

	private final int eventId;

	/**
	 * Set once from the constructor and only read back by canCloseWithoutRating.
	 */
	private boolean eventAlreadyRated = false;

	/**
	 * Constructor
	 * 
	 * @param controller
	 * @param eventId
	 * @param initialRatingAssignment
	 * @param eventAlreadyRated
	 * 
	 */
	public RatableEventInterface(OLLController controller, int eventId, @Nullable Integer initialRatingAssignment, boolean eventAlreadyRated) {
		super(controller, initialRatingAssignment);
		this.eventId = eventId;

		this.eventAlreadyRated = eventAlreadyRated;
	}

	@Override
	public OLLAAppContext getAnalyticsContext() {
		return OLLAAppContext.EVENT_RATING;
	}

	@Override
	public void fetchContent(final Callback<RatableItemContent<Event>> _callback) {
		this.controller.getWebserviceAPISubController().getEvent(this.eventId, new GetRequestCallBack<Event>() {
			@Override
			protected void requestResult(@Nullable final Event fetchedEvent) {
				// A null event from the request is forwarded as null, so the caller receives no
				// content object.
				if (fetchedEvent == null) {
					_callback.result(null);
				}
				else {
					_callback.result(new RatableEventContent(fetchedEvent));
				}
			}
		});
	}

	@Override
	public void putRating(int ratingPercent, String text, final Callback<RatableItemContent<Event>> _callback) {
		this.controller.getWebserviceAPISubController().putEventBasicFeedback(this.eventId, ratingPercent, text, new PutRequestCallBack<Event>() {
			@Override
			protected void requestResult(@Nullable Event fetchedEvent) {
				if (fetchedEvent == null) {
					_callback.result(null);
				}
				else {
					_callback.result(new RatableEventContent(fetchedEvent));
				}
			}
		});
	}

	@Override
	public boolean isSubmitButtonEnabled(int ratingAssigned, String feedbackText) {
		// The feedback text is ignored; for example, a rating of 0 disables submission and a
		// rating of 1 enables it.
		return ratingAssigned > 0;
	}

	@Override
	public boolean onPushNotificationIntercepted(PushNotification pushNotif) {
		// The related id is checked for null before unboxing, so a notification without one is not
		// claimed.
		return pushNotif.type == 403 && pushNotif.related_obj_id != null && pushNotif.related_obj_id.intValue() == this.eventId;
	}

	@Override
	public boolean canCloseWithoutRating() {
		return this.eventAlreadyRated;
	}

	@Override
	public int getSubmitFeedbackExtraInt() {
		return 0;
	}
}
