/*
 * Shows a rating form for one item, whose content, submission and rules all come from a
 * RatableItemInterface. Loading calls fetchContent, then refreshUIRun on the UI thread fills the
 * views and wires listeners depending on whether the user has already rated. Submitting calls
 * putRating and, on success, keeps the returned object for getUpdatedContent and closes the page.
 * The static promptForForcedRatingIfNeeded uses the unread content counter to decide whether to
 * push a prompt: for an ended unrated event first, otherwise for a service provider checked in
 * longer ago than CHECKIN_TIME_TO_RATE_SECONDS.
 */
package com.dravizo.view.page.attendance;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnRatingBarChangeListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ratingbar.TintableRatingBar;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.attendance.ratableobjects.RatableItemContent;
import com.dravizo.view.page.attendance.ratableobjects.RatableItemInterface;
import com.dravizo.view.page.attendance.ratableobjects.RatableServiceProviderInterface;
import com.dravizo.view.page.events.EventDetailsSubPage;
import com.dravizo.view.page.generic.AbstractTransparentBackgroundSubPage;

import java.util.List;
import java.util.Map;

/**
 * Supports both events and service providers
 * 
 *
 * @param <T>
 */
public class RatingSubPage<T> extends AbstractTransparentBackgroundSubPage {

	/**
	 * The time in seconds a user has to rate a service provider 
	 *  after check in before being popped with a rating screen
	 */
	public static long CHECKIN_TIME_TO_RATE_SECONDS = 60*60;
	
	/**
	 * The item interface
	 */
	@NonNull
	private final RatableItemInterface<T> ratableItemInterface;

	/**
	 * The updated item
	 */
	@Nullable
	private T updatedItem = null;

	/* The ui components */
	private ScrollView rootScrollView;
	private AbstractWebImageView imageView;
	private TextView titleTextView;
	private TextView subTitleTextView;
	private TintableRatingBar ratingBar;
	private TextView ratingQuestionTextView;
	private EditText commentEditText;
	/**
	 * submitButton is a TextView used as a button. Its enabled state comes from
	 * isSubmitButtonEnabled or from the wait view.
	 */
	private TextView submitButton;

	public RatingSubPage(@NonNull MainView mainView, @NonNull RatableItemInterface<T> ratableItemInterface) {
		super(mainView);
		this.ratableItemInterface = ratableItemInterface;
	}
	
	/**
	 * @return the rating
	 */
	private int getUserRatingPercent() {
		// Rounds the bar's percent up to a whole star and converts it back to a percent, treating
		// getRatingPercent as 0 to 100. With 5 stars, 50 percent is 2.5 stars, which rounds up to
		// 3, so 60 is returned.
		int nStars = this.ratingBar.getNumStars();
		int rating = (int)Math.ceil((this.ratingBar.getRatingPercent() / 100f) * nStars);
		return (int)((rating / (float)nStars) * 100);
	}
	
	/**
	 * 
	 * @param _mainView
     * @return True if an ended unrated event was found and is being checked, False otherwise
	 */
	@SuppressWarnings("null")
    private static boolean promptForEventRating(final MainView _mainView) {
		// Returns false when the unrated event list hasn't been loaded, so the caller moves on to
		// the service provider check.
		if(_mainView.getController().getModel().getUnreadContentCounter().isUnratedAttendedEventListInitialized() == false) {
			return false;
		}
		
		
		for(Event event : _mainView.getController().getModel().getUnreadContentCounter().getUnratedAttendedEventList()) {
			// event.end is in seconds, so the current time is divided by 1000. Events that haven't
			// ended yet are skipped.
			if(event.end >= System.currentTimeMillis() / 1000) {
				continue;
			}
			
			// Fetch from server for updated state
			_mainView.getController().getWebserviceAPISubController().getEvent(event.id, new GetRequestCallBack<Event>() {
				@Override
				protected void requestResult(@Nullable Event fetchedEvent) {
					if(fetchedEvent != null) {
						// Make sure that we haven't rated the event yet
						if(Integer.valueOf(-1).equals(fetchedEvent.user_rating_percent)) {
							// Open the event details page to prompt for rating
							_mainView.openPage(new EventDetailsSubPage(_mainView, fetchedEvent.id, fetchedEvent.store_id));
						} else {
							// Already rated: remove the event from the unrated list
							_mainView.getController().getModel().getUnreadContentCounter().removeUnratedAttendedEventFromList(fetchedEvent.id);
						}
					}
				}
			});
			
			// Returns true once one ended event has a fetch started, so at most one event is
			// checked per call. The provider prompt is skipped even if that fetch later fails or
			// finds the event already rated.
			return true;
		}
		return false;
	}
	
	public static void promptForForcedRatingIfNeeded(MainView view) {
		// Avoids stacking a second rating page on top of one that is already showing.
		if(view.getPagesContainer().getTopPage() instanceof RatingSubPage<?>) {
			return;
		}
	
		// Events take priority; providers are considered only when no ended unrated event was
		// found.
		if(promptForEventRating(view)) {
			return;
		}
		
		promptForServiceProviderRating(view);
	}
	
	/**
	 * 
	 * @param _mainView
	 */
	@SuppressWarnings("null")
    private static void promptForServiceProviderRating(final MainView _mainView) {
		if(_mainView.getController().getModel().getUnreadContentCounter().isUnratedServiceProviderInitialized() == false) {
			return;
		}
		
		// With the default 3600 seconds, the cutoff is one hour before now, in milliseconds.
		long checkInCutoffMilliseconds = System.currentTimeMillis() - CHECKIN_TIME_TO_RATE_SECONDS * 1000L;


		for(final CampusServiceProvider csp : _mainView.getController().getModel().getUnreadContentCounter().getUnratedServiceProviderList()) {
			// Only the first check-in in each provider's list is examined. A provider whose list
			// is empty or whose first check-in is already rated is dropped from the unrated list.
			if(csp.user_verified_checkins.isEmpty() == false && csp.user_verified_checkins.get(0).user_rating_percent == -1) {
				// checkin_time is in seconds. For example, a check-in at 1,000 s with now at
				// 5,000,000 ms gives 1,000,000 < 1,400,000, so the provider qualifies. Recent
				// check-ins stay in the list and the loop moves on.
				if(csp.user_verified_checkins.get(0).checkin_time*1000L < checkInCutoffMilliseconds) {
					_mainView.getController().getWebserviceAPISubController().getAllServiceProviderFeedbackNotRated(new Callback<List<CampusServiceProvider>>() {
						@Override
						public void result(@Nullable List<CampusServiceProvider> result) {
							if(result == null) {
								return;
							}
							for(CampusServiceProvider _service_provider : result) {
								// Server entries are matched to the local provider by id, and the
								// server copy is used because its check-in state is current.
								if(_service_provider == null || _service_provider.id != csp.id) {
									continue;
								}
								
								// Make sure we haven't rated
								if(_service_provider.user_verified_checkins.isEmpty() == false 
									&& _service_provider.user_verified_checkins.get(0).user_rating_percent == -1) {
									
									RatingSubPage<CampusServiceProvider> subPage = new RatingSubPage<>( _mainView, new RatableServiceProviderInterface(_mainView.getController(), _service_provider, _service_provider.user_verified_checkins.get(0)));
									_mainView.openPage(subPage);
									return;
								} else {
									_mainView.getController().getModel().getUnreadContentCounter().removeUnratedServiceProviderFromList(csp.id);
								}
							}									
							// Reached when no matching provider is still unrated, including when
							// the server omits it, so the local entry is dropped.
							_mainView.getController().getModel().getUnreadContentCounter().removeUnratedServiceProviderFromList(csp.id);
						}
					});
					// Only one server request is started per call, for the first qualifying
					// provider.
					break;
				}
			} else {
				_mainView.getController().getModel().getUnreadContentCounter().removeUnratedServiceProviderFromList(csp.id);
			}
		}
	}

	@SuppressWarnings("null")
	private void refreshUIRun(@NonNull RatableItemContent<T> ratableItemContent) {
    	// Hiding the wait view re-enables the controls; the bar is disabled again just below.
    	setWaitViewVisible(false);
    	
		this.imageView.setBitmapUrl(ratableItemContent.getThumbImageUrl());
		this.titleTextView.setText(ratableItemContent.getTitle());
		
		String subtitle = ratableItemContent.getSubTitle();
		if(Utils.isStringNullOrEmpty(subtitle)) {
			this.subTitleTextView.setVisibility(View.GONE);
		} else {
			this.subTitleTextView.setVisibility(View.VISIBLE);
			this.subTitleTextView.setText(subtitle);
		}

		String questionText = ratableItemContent.getQuestionText();
		if(Utils.isStringNullOrEmpty(questionText)) {
			this.ratingQuestionTextView.setVisibility(View.GONE);
		} else {
			this.ratingQuestionTextView.setVisibility(View.VISIBLE);
			this.ratingQuestionTextView.setText(questionText);
		}
		
		// The bar stays disabled while listeners and preset ratings are applied. Any listener call
		// those assignments cause finds isEnabled false and reports no analytics. The bar is
		// re-enabled at the end.
		this.ratingBar.setEnabled(false);
		
		// A stored percent other than null or -1 means an earlier rating. The form is prefilled
		// and labelled as an update, and its listener only reports analytics without recomputing
		// the submit state.
		if(ratableItemContent.getUserRatingPercent() != null && ratableItemContent.getUserRatingPercent() != -1) {
			// The user has already rated
			this.ratingBar.setOnRatingBarChangeListener(new OLLAOnRatingBarChangeListener(OLLAAppAction.RATING_CHANGED) {
				@Override
				protected void onRatingChangedImpl(RatingBar ratingBar, float rating, boolean fromUser, OLLAUIActionListenerCallback analyticsCallback) {
					// The user can rate again
					if(RatingSubPage.this.ratingBar.isEnabled()) {
						analyticsCallback.onUIActionCompleted();
					}
				}
			});
			
			this.ratingBar.setRatingPercentRatio(ratableItemContent.getUserRatingPercent());
			
			if(Utils.isStringNullOrEmpty(ratableItemContent.getUserFeedbackText())) {
				this.commentEditText.setText("");
			} else {
				this.commentEditText.setText(ratableItemContent.getUserFeedbackText());
			}
			
			if(ratableItemContent.hasFeedbackHintText()) {
				this.commentEditText.setHint(R.string.rating_comment_hint);
			} else {
				this.commentEditText.setHint("");
			}
			
			this.submitButton.setText(R.string.update_rating);
		} else {
			// For a first rating, every rating change and every comment edit recomputes whether
			// submit is allowed.
			this.ratingBar.setOnRatingBarChangeListener(new OLLAOnRatingBarChangeListener(OLLAAppAction.RATING_CHANGED) {
				@Override
				protected void onRatingChangedImpl(RatingBar ratingBar, float rating, boolean fromUser, OLLAUIActionListenerCallback analyticsCallback) {
					// scroll to bottom to see submit button
					RatingSubPage.this.rootScrollView.smoothScrollTo(0, RatingSubPage.this.submitButton.getTop());
					
					if(RatingSubPage.this.ratingBar.isEnabled()) {
						analyticsCallback.onUIActionCompleted();
					}
					updateSubmitButtonStateRun();
				}
			});
			
			this.commentEditText.setText("");
			this.commentEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					updateSubmitButtonStateRun();
				}
			});
			
			this.submitButton.setText(R.string.submit_rating);
		}
		
		this.submitButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ATTENDANCE_FEEDBACK) {
			@Override
			public void onClickImpl(View viewClicked, OLLAUIActionListenerCallback analyticsCallback) {
				// Showing the wait view disables the bar, the comment and the button, which blocks
				// a double submission while putRating runs.
				RatingSubPage.this.setWaitViewVisible(true);
				int rating = getUserRatingPercent();
				String feedbackText = RatingSubPage.this.commentEditText.getText().toString();
				RatingSubPage.this.ratableItemInterface.putRating(rating, feedbackText, new Callback<RatableItemContent<T>>() {
					@Override
					public void result(@Nullable RatableItemContent<T> result) {
						if(result == null) {
							// On failure only the wait view is cleared, so the filled form stays
							// for another try.
							RatingSubPage.this.setWaitViewVisible(false);
						} else {
							// Stored before the killed check, so getUpdatedContent returns it even
							// if the page was killed while the request ran.
							RatingSubPage.this.updatedItem = result.getSourceObject();
							if(RatingSubPage.this.killed) {
								return;
							}
							AndroidUtils.showShortToastMessage(RatingSubPage.this.controller.getMainActivity(), R.string.thank_you_for_your_feedback);
							closeSubPage();
						}						
					}
				});
				
				// Analytics are reported when the request is sent, not when it succeeds. They
				// carry the item title as the object name and the interface's extra value.
				Map<String, String> props = new AnalyticsManager.EventPropertiesBuilder().build();
				props.put(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, RatingSubPage.this.titleTextView.getText().toString());
				analyticsCallback.onUIActionCompleted(RatingSubPage.this.ratableItemInterface.getSubmitFeedbackExtraInt(), props);
			}
		});
		
		// An initial rating from the interface overrides any stored rating set above.
		if(this.ratableItemInterface.getInitialRatingAssignment() != null) {
			this.ratingBar.setRatingPercentRatio(this.ratableItemInterface.getInitialRatingAssignment());
		}
		
		this.ratingBar.setEnabled(true);
		// Computed after re-enabling, so submit reflects the current rating and comment.
		updateSubmitButtonStateRun();
	}

	private void updateSubmitButtonStateRun() {
		// Ignores calls that arrive before initSubComponents has bound the views.
		if(this.submitButton == null || this.ratingBar == null || this.commentEditText == null) {
			return;
		}
		this.submitButton.setEnabled(this.ratableItemInterface.isSubmitButtonEnabled(getUserRatingPercent(), this.commentEditText.getText().toString()));
	}

	@Override
	public boolean canBeClosedWithBackButton() {
		// The back button and an outside tap both follow canCloseWithoutRating, so an interface
		// can keep the user on the page until they rate.
		return this.ratableItemInterface.canCloseWithoutRating();
	}

	@Override
	protected boolean canClickOutSideToClose() {
		return this.ratableItemInterface.canCloseWithoutRating();
	}

	@Override
	protected int getSubLayoutID() {
		return R.layout.subpage_item_rating_content;
	}

	@Override
	protected void initSubComponents(@NonNull View rootView) {
		this.rootScrollView = (ScrollView)rootView.findViewById(R.id.subpage_item_rating_root_scrollview);		
		this.imageView = (AbstractWebImageView)rootView.findViewById(R.id.subpage_item_rating_image_view);
		this.titleTextView = (TextView)rootView.findViewById(R.id.subpage_item_rating_title_textview);
		this.subTitleTextView = (TextView)rootView.findViewById(R.id.subpage_item_rating_subtitle_textview);
		this.ratingBar = (TintableRatingBar)rootView.findViewById(R.id.subpage_item_rating_ratingbar);
		this.ratingBar.setEnabled(false);
		this.ratingQuestionTextView = (TextView)rootView.findViewById(R.id.subpage_item_rating_question);
		this.commentEditText = (EditText)rootView.findViewById(R.id.subpage_item_rating_comment_edittext);
		this.submitButton = (TextView)rootView.findViewById(R.id.subpage_item_rating_submit_button);
		// The bar and the submit button stay disabled until content arrives and refreshUIRun
		// enables them.
		this.submitButton.setEnabled(false);
		
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public boolean onPushNotificationIntercepted(PushNotification pushNotification) {
				// The item interface gets the first chance to consume a push notification; the
				// adapter's default runs only if it returns false.
				return RatingSubPage.this.ratableItemInterface.onPushNotificationIntercepted(pushNotification) || super.onPushNotificationIntercepted(pushNotification);
			}
		});
		
		refreshUI();
	}

	@Override
	protected void refreshUIImpl(Runnable runAfterRefresh) {
		this.ratableItemInterface.fetchContent(new Callback<RatableItemContent<T>>() {
			@Override
			public void result(@Nullable final RatableItemContent<T> _result) {
				// If content can't be fetched, the page closes instead of showing an empty form.
				if(_result == null) {
					RatingSubPage.this.closeSubPage();
					return;
				}
				// The callback's thread isn't assumed, so view updates are posted to the UI
				// thread.
				RatingSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						RatingSubPage.this.refreshUIRun(_result);
					}
				});
			}
		});
	}

	@Override
	public void setWaitViewVisible(final boolean _visible) {
		super.setWaitViewVisible(_visible);
		
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Inputs are disabled while the wait view shows and enabled when it hides.
				// runOnUiThread runs this at once when already on the UI thread.
				RatingSubPage.this.ratingBar.setEnabled(_visible == false);
				RatingSubPage.this.commentEditText.setEnabled(_visible == false);
				RatingSubPage.this.submitButton.setEnabled(_visible == false);
			}
		});
	}

	@Override
	protected int getSoftInputMode() {
		// Adjust-pan moves the window so the focused comment field stays visible above the
		// keyboard, rather than resizing the layout.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return this.ratableItemInterface.getAnalyticsContext();
    }

	/**
	 * @return the updatedItem
	 */
	@Nullable
	public T getUpdatedContent() {
		// Null until a submission succeeds.
		return this.updatedItem;
	}
}
