package com.dravizo.view.page.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.attendance.RatingSubPage;
import com.dravizo.view.page.attendance.ratableobjects.RatableEventInterface;
import com.dravizo.view.page.campusdirectory.CampusClubSubPage;

import java.util.List;

/**
 * Shows a campus event fetched by its id: poster, title, time, place, organizing club and
 * description. Adding it to the schedule also tells the server the user means to attend. An
 * attended event that asks for a rating gets a rate button; once it has ended unrated, the rating
 * page opens by itself and must be answered.
 */
public class EventDetailsSubPage extends AbstractSubPage {

	private final int eventId;

	/**
	 * The club organizing the event; 0 until the event tells it
	 */
	private int storeId;

	/**
	 * The event as last fetched, null before
	 */
	@Nullable
	private Event event;

	private WebImageView imageView;
	private TextView titleTextView;
	private TextView timeTextView;
	private TextView locationTextView;
	private TextView storeTextView;
	private TextView scheduleButton;
	private View rateButton;
	private TextView descriptionTextView;

	/**
	 * Whether the event is in the user's schedule, null until known
	 */
	@Nullable
	private Boolean inSchedule;

	/**
	 * @param mainView the main view
	 * @param eventId the id of the event
	 */
	public EventDetailsSubPage(MainView mainView, int eventId) {
		this(mainView, eventId, 0);
	}

	/**
	 * @param mainView the main view
	 * @param eventId the id of the event
	 * @param store the club organizing the event
	 */
	public EventDetailsSubPage(MainView mainView, int eventId, @NonNull Store store) {
		this(mainView, eventId, store.id);
	}

	/**
	 * @param mainView the main view
	 * @param eventId the id of the event
	 * @param storeId the id of the club organizing the event
	 */
	public EventDetailsSubPage(MainView mainView, int eventId, int storeId) {
		super(mainView);
		this.eventId = eventId;
		this.storeId = storeId;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_event_details;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.event_details;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_EVENT_DETAILS;
	}

	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> _viewedNotificationList) {
		_viewedNotificationList.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.CAMPUS_EVENT_ATTENDANCE_VERIFIED_NOTIFICATION, OLLNotificationsManager.ID_ALL));
		_viewedNotificationList.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.CAMPUS_EVENT_RATING_REMINDER_NOTIFICATION, OLLNotificationsManager.ID_ALL));
	}

	@Override
	protected void initComponents(View rootView) {
		this.imageView = (WebImageView) rootView.findViewById(R.id.subpage_event_details_imageview);
		this.titleTextView = (TextView) rootView.findViewById(R.id.subpage_event_details_title_textview);
		this.timeTextView = (TextView) rootView.findViewById(R.id.subpage_event_details_time_textview);
		this.locationTextView = (TextView) rootView.findViewById(R.id.subpage_event_details_location_textview);
		this.storeTextView = (TextView) rootView.findViewById(R.id.subpage_event_details_store_textview);
		this.scheduleButton = (TextView) rootView.findViewById(R.id.subpage_event_details_schedule_button);
		this.rateButton = rootView.findViewById(R.id.subpage_event_details_rate_button);
		this.descriptionTextView = (TextView) rootView.findViewById(R.id.subpage_event_details_description_textview);

		// nothing to act on until the event is loaded
		this.storeTextView.setVisibility(View.GONE);
		this.scheduleButton.setVisibility(View.GONE);

		this.storeTextView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STORE_ORG_LOGO_BUTTON) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				EventDetailsSubPage.this.openPage(new CampusClubSubPage(EventDetailsSubPage.this.mainView, EventDetailsSubPage.this.storeId));
				callback.onUIActionCompleted(EventDetailsSubPage.this.storeId);
			}
		});

		this.scheduleButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ADD_BUTTON) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				EventDetailsSubPage.this.actionToggleSchedule();
				callback.onUIActionCompleted(EventDetailsSubPage.this.eventId);
			}
		});

		this.rateButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ATTENDANCE_FEEDBACK) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				EventDetailsSubPage.this.openRatingPage(true);
				callback.onUIActionCompleted(EventDetailsSubPage.this.eventId);
			}
		});

		this.refreshUI();
	}

	@Override
	public void refreshUI() {
		this.setWaitViewVisible(true);
		this.controller.getWebserviceAPISubController().getEvent(this.eventId, new GetRequestCallBack<Event>() {

			@Override
			protected void requestResult(@Nullable final Event result) {
				EventDetailsSubPage.this.setWaitViewVisible(false);
				if (result == null) {
					return;
				}
				EventDetailsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						EventDetailsSubPage.this.updateViewWithEvent(result);
					}
				});
				EventDetailsSubPage.this.refreshInSchedule();
			}
		});
	}

	private void updateViewWithEvent(@NonNull Event event) {
		if (this.killed) {
			return;
		}
		this.event = event;
		if (this.storeId == 0) {
			this.storeId = event.store_id;
		}

		this.imageView.setBitmapUrl(event.getImageUrl());
		this.titleTextView.setText(event.title);
		this.timeTextView.setText(Utils.timeMilisToMediumDateTimeFormat(event.start * 1000L) + " - " + Utils.timeMilisToMediumDateTimeFormat(event.end * 1000L));
		this.locationTextView.setText(Event.getLocationString(event).trim());
		this.descriptionTextView.setText(event.description);

		if (this.storeId == 0 || Utils.isStringNullOrEmpty(event.store_name)) {
			this.storeTextView.setVisibility(View.GONE);
		}
		else {
			this.storeTextView.setVisibility(View.VISIBLE);
			this.storeTextView.setText(this.controller.getMainActivity().getString(R.string.organized_by, event.store_name));
		}

		// -1: rating not supported
		boolean ratable = Boolean.TRUE.equals(event.user_attend_verified) && event.rating_scale_maximum != -1;
		this.rateButton.setVisibility(ratable ? View.VISIBLE : View.GONE);

		// an attended event that has ended and is still unrated must be rated now
		if (ratable && Integer.valueOf(-1).equals(event.user_rating_percent) && event.end < System.currentTimeMillis() / 1000) {
			this.openRatingPage(false);
		}
	}

	/**
	 * @param alreadyRated whether the user may close the rating page without rating
	 */
	private void openRatingPage(boolean alreadyRated) {
		this.openPage(new RatingSubPage<>(this.mainView, new RatableEventInterface(this.controller, this.eventId, null, alreadyRated)));
	}

	private void refreshInSchedule() {
		this.controller.getScheduleManager().isCampusEventInSchedule(this.eventId, new Callback<Boolean>() {

			@Override
			public void result(@Nullable final Boolean result) {
				EventDetailsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						EventDetailsSubPage.this.inSchedule = result;
						EventDetailsSubPage.this.scheduleButton.setVisibility(result == null ? View.GONE : View.VISIBLE);
						EventDetailsSubPage.this.scheduleButton.setText(Boolean.TRUE.equals(result) ? R.string.remove_from_my_schedule : R.string.add_to_my_schedule);
					}
				});
			}
		});
	}

	/**
	 * Removes the event from the schedule, or adds it and tells the server the user means to
	 * attend (which needs a logged in user)
	 */
	private void actionToggleSchedule() {
		if (this.event == null || this.inSchedule == null) {
			return;
		}
		boolean add = !this.inSchedule;
		if (add) {
			if (this.controller.actionIsPromptForLoginIfNecessary()) {
				return;
			}
			this.controller.getWebserviceAPISubController().putEventAttendIntention(this.eventId, new PutRequestCallBack<Event>());
		}
		this.controller.getScheduleManager().addCampusEvent(this.event, add, new Callback<Void>() {

			@Override
			public void result(@Nullable Void ignored) {
				EventDetailsSubPage.this.refreshInSchedule();
			}
		});
	}

}
