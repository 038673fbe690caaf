/*
 * Shows a single user event as read-only detail text, with optional edit and delete actions. The
 * page runs in one of two modes. In fetch mode, given only a local id, refreshUIImpl loads the
 * event, then its school course when extra_id is set, then its calendar when calendar_id is set.
 * In display-only mode, given an event object, nothing is fetched. Every path ends in the calendar
 * callback, which switches to the UI thread and calls refreshUIRun to fill the EventFieldsDisplay
 * views and decide whether editing is allowed. A schedule listener repeats this refresh on event
 * changes. The delete and edit actions work from the id and the most recently loaded event and
 * calendar.
 */
package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.controller.service.schedule.timeobjects.RecurringTimeInformationList;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.timetable.TimetableResources;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class UserEventDisplaySubPage extends AbstractSubPage {

	/**
	 * Local id used for fetching, editing and deleting; in display-only mode it is copied from the
	 * supplied event.
	 */
	private final int userEventId;
	/**
	 * Non-null only via the event constructor; when set, no fetch happens and refreshUIRun never
	 * enables editing.
	 */
	private final @Nullable UserEvent initialDisplayOnlyUserEvent;
	/**
	 * Starts null; filled from the display-only event on first refresh or from each fetch result.
	 */
	private @Nullable UserEvent currentEvent;
	private @Nullable SchoolCourse currentSchoolCourse = null;
	private @Nullable UserCalendar currentCalendar;

	private EventFieldsDisplay eventFieldsDisplay;


	/**
	 * Fetch mode: the event is loaded by id on every refresh.
	 */
	public UserEventDisplaySubPage(@NonNull MainView mainView, int userEventId) {
		super(mainView);
		this.userEventId = userEventId;
		this.initialDisplayOnlyUserEvent = null;

	}



	/**
	 * Display-only mode: the supplied event is shown as given and never re-fetched.
	 */
	public UserEventDisplaySubPage(MainView mainPage, @NonNull UserEvent _userEvent) {
		super(mainPage);
		this.userEventId = _userEvent.local_id;
		this.initialDisplayOnlyUserEvent = _userEvent;
	}



	@Override
	protected int getLayoutID() {
		return R.layout.subpage_user_event_display;
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.USER_EVENT_DISPLAY;
	}



	@Override
	protected int getTitleStringResId() {
		// Placeholder title; refreshUIRun replaces it once the event type is known.
		return R.string.loading;
	}



	@Override
	protected void initComponents(View _rootView) {
		// Hidden until refreshUIRun has the event and decides it is editable, so no edit can start
		// before loading finishes.
		this.setEditButtonVisible(false);

		this.eventFieldsDisplay = new EventFieldsDisplay(this.controller, _rootView);
		// The reminder spinner still shows the event's alert selection but cannot be changed here.
		this.eventFieldsDisplay.reminderInfo.getSpinner().setEnabled(false);

		this.eventFieldsDisplay.actionButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DELETE_USER_EVENT_BUTTON) {

			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _onUIActionCompletedCallback) {
				// Passes whatever event and calendar are loaded at click time; before the first
				// load completes these are still null.
				UserEventEditSubPage.actionDeleteButton(UserEventDisplaySubPage.this.mainView, UserEventDisplaySubPage.this, UserEventDisplaySubPage.this.userEventId, UserEventDisplaySubPage.this.currentEvent, UserEventDisplaySubPage.this.currentCalendar);
				_onUIActionCompletedCallback.onUIActionCompleted();
			}
		});

		// The listener ignores which event changed, so any event change or removal re-runs the
		// full fetch; if the fetch then yields null, refreshUIImpl closes the page.
		this.addScheduleListener(new OLLScheduleAdapter() {

			@Override
			public void userEventChanged(UserEvent _userEvent) {
				UserEventDisplaySubPage.this.refreshUI();
			}



			@Override
			public void userEventRemoved(int _userEventLocalID) {
				UserEventDisplaySubPage.this.refreshUI();
			}
		});

		this.refreshUI();
	}


	@Override
	protected void actionEditButton(OLLAUIActionListenerCallback _onUIActionCompletedCallback) {
		this.openPage(new UserEventEditSubPage(this.mainView, this.userEventId));
		_onUIActionCompletedCallback.onUIActionCompleted();
	}



	@Override
	public synchronized void  kill() {
		super.kill();

		// Guarded because the display's location view may be absent.
		if (this.eventFieldsDisplay.locationView != null) {
			this.eventFieldsDisplay.locationView.kill();
		}
	}



	/**
	 * Does nothing when the event is null, leaving the wait view and loading title in place.
	 */
	private void refreshUIRun(@Nullable UserCalendar _userCalendar, @Nullable UserEvent _userEvent, @Nullable SchoolCourse _schoolCourse) {
		if (_userEvent != null) {
			User currentUser = this.controller.getSessionManager().getCurrentUser();

			// Editing is allowed only if every check passes: type is not 3, 15 or 20; the page is
			// not display-only; the calendar is absent or not type 11; and the current user is
			// unknown or owns the event. For example, a type 5 event in a type 11 calendar stays
			// read-only.
			boolean readOnly = true;

			if (!(_userEvent.type == 3 || _userEvent.type == 15 || _userEvent.type == 20)) {
				if (this.initialDisplayOnlyUserEvent == null) {
					if ((_userCalendar == null || _userCalendar.type != 11) && (currentUser == null || _userEvent.user_id == currentUser.id)) {
						readOnly = false;
					}
				}
			}


			// Set title
			if (_userEvent.type == 13) {
				// Type 13 gets the due-date title, types 12 and 36 the test title, and every other
				// type the generic event title.
				this.setTitleComponentText(R.string.due_date_details);
			}
			else if (_userEvent.type == 12 || _userEvent.type == 36) {
				this.setTitleComponentText(R.string.test_details);
			}
			else {
				this.setTitleComponentText(R.string.event_details);
			}

			// Set title text
			this.eventFieldsDisplay.titleTextView.setText(_userEvent.title);

			//get recurring time information if any
			RecurringTimeInformationList recurringTimeInformationList = UserEventDisplaySubPage.userEventToRecurringTimeInformationList(_userEvent);

			// Set delete button text
			EventFieldsDisplay.setDeleteButtonTextForUserEvent(this.eventFieldsDisplay.actionButton, _userEvent);

			// Set time text
			String textDate;
			// start and end are in seconds, so they are scaled by 1000L into epoch millis as long
			// values; type 13 shows only its start instant.
			if (_userEvent.type == 13) {
				textDate = Utils.getDateTimeStringFromTimeEpochMillis(1000L * _userEvent.start);
			}
			else if(recurringTimeInformationList == null) {

				// For all-day events the days are compared as formatted medium dates. If start and
				// end format to the same string, one date plus "all day" is shown; otherwise
				// "start - end (all day)".
				if (_userEvent.is_all_day) {
					String startDateString = Utils.getMediumDateFormat().format(new Date(1000L * _userEvent.start));
					String endDateString = Utils.getMediumDateFormat().format(new Date(1000L * _userEvent.end));
					if (Utils.isObjectsEqual(startDateString, endDateString)) {
						textDate = startDateString + " " + this.controller.getMainActivity().getString(R.string.all_day);
					}
					else {
						textDate = startDateString + " - " + endDateString + " (" + this.controller.getMainActivity().getString(R.string.all_day) + ")";
					}
				}
				else {
					textDate = Utils.getDateTimeStringFromTimeEpochMillis(1000L * _userEvent.start) + " - " + Utils.getDateTimeStringFromTimeEpochMillis(1000L * _userEvent.end);
				}
			}
			else {
				//has recurring days
				String startToEnd = Utils.getDateTimeStringFromTimeEpochMillis(1000L * _userEvent.start) + " - " + Utils.getTimeOfDayString(1000L * _userEvent.end);
				// For recurring events the first line is the start date-time to the end time of
				// day. The second line lists the selected days and repeats event.end as the
				// "until" date-time, so end serves both as daily end time and as repeat limit.
				String daysOfWeekString = TimetableResources.getDaysOfWeekString(this.controller.getMainActivity().getResources(), recurringTimeInformationList.selectedDaysOfWeek);
				String repeating = this.controller.getMainActivity().getText(R.string.repeats_every) + " " + daysOfWeekString + " " + this.controller.getMainActivity().getText(R.string.until) + " " + Utils.getDateTimeStringFromTimeEpochMillis(1000L * _userEvent.end);

				textDate = startToEnd + "\n" + repeating;

			}
			// Exactly one of the three branches above assigns textDate.
			this.eventFieldsDisplay.timeTextView.setText(textDate);

			// Set location text
			if (Utils.isStringNullOrEmpty(_userEvent.location) && _userEvent.latitude == 0d && _userEvent.longitude == 0d) {
				// The location row is hidden only when the text is empty and both coordinates are
				// exactly 0.0; any nonzero coordinate shows it even without text.
				this.eventFieldsDisplay.locationContainer.setVisibility(View.GONE);
			}
			else {
				this.eventFieldsDisplay.locationContainer.setVisibility(View.VISIBLE);
				this.eventFieldsDisplay.locationView.setSelectedLocation(this.controller, _userEvent.location, _userEvent.latitude, _userEvent.longitude);
			}

			// Set calendar name text
			if (_schoolCourse == null) {
				// A school course's code takes precedence over the calendar name; the row is
				// hidden only when neither exists.
				if (_userCalendar == null) {
					this.eventFieldsDisplay.calendarContainer.setVisibility(View.GONE);
				}
				else {
					this.eventFieldsDisplay.calendarContainer.setVisibility(View.VISIBLE);
					this.eventFieldsDisplay.calendarTextView.setText(_userCalendar.name);
				}
			}
			else {
				this.eventFieldsDisplay.calendarContainer.setVisibility(View.VISIBLE);
				this.eventFieldsDisplay.calendarTextView.setText(_schoolCourse.course_code);
			}

			// Set alert time
			long alertTime = (_userEvent.alert_time == -1L) ? -1L : _userEvent.alert_time * 1000L;
			// alert_time is seconds with -1 as a sentinel kept unscaled; other values become
			// millis, e.g. 900 becomes 900000, which selects the matching spinner entry.
			this.eventFieldsDisplay.reminderInfo.selectIndexForValue((int) alertTime);

			// Set description text
			this.eventFieldsDisplay.descriptionContainer.setVisibility(Utils.isStringNullOrEmpty(_userEvent.description) ? View.GONE : View.VISIBLE);
			// The text is set even when the container is hidden, so stale text from a previous
			// refresh is overwritten.
			this.eventFieldsDisplay.descriptionTextView.setText(_userEvent.description);

			// Set edit visibility / enabled
			this.setEditButtonVisible(!readOnly);

			// The wait view is hidden only after every field is filled, so partial content is
			// never revealed.
			this.setWaitViewVisible(false);
		}
	}


	/**
	 * @return corresponding recurring time information or null if does not have any recurring times or null if user event is null
	 */
	private static RecurringTimeInformationList userEventToRecurringTimeInformationList(@Nullable UserEvent userEvent) {

		// Static helper used to decide between the plain and recurring time text;
		// recurring_time_info must be non-null because isEmpty() is called on it directly.
		if(userEvent == null) {
			return null;
		}

		List<RecurringTimeInformation> recurringTimeInformationList = userEvent.recurring_time_info;

		if(recurringTimeInformationList.isEmpty()) {
			return null;
		}

		// The event's end instant, converted to millis, doubles as the repeat end date.
		long endDayStartTimeMillis = userEvent.end * 1000L;
		boolean mondayChecked = false;
		boolean tuesdayChecked = false;
		boolean wednesdayChecked = false;
		boolean thursdayChecked = false;
		boolean fridayChecked = false;
		boolean saturdayChecked = false;
		boolean sundayChecked = false;

		// Each entry's day code is mapped to a GregorianCalendar constant. Duplicate days just set
		// the same flag again, and codes that map to no weekday are ignored.
		for(RecurringTimeInformation recurringTimeInformation:recurringTimeInformationList) {
			if(UserEvent.getGregorianCodeFromDayCode(recurringTimeInformation.recurring_day_of_week) == GregorianCalendar.MONDAY) {
				mondayChecked = true;
			}
			else if(UserEvent.getGregorianCodeFromDayCode(recurringTimeInformation.recurring_day_of_week) == GregorianCalendar.TUESDAY) {
				tuesdayChecked = true;
			}
			else  if(UserEvent.getGregorianCodeFromDayCode(recurringTimeInformation.recurring_day_of_week) == GregorianCalendar.WEDNESDAY) {
				wednesdayChecked = true;
			}
			else  if(UserEvent.getGregorianCodeFromDayCode(recurringTimeInformation.recurring_day_of_week) == GregorianCalendar.THURSDAY) {
				thursdayChecked = true;
			}
			else  if(UserEvent.getGregorianCodeFromDayCode(recurringTimeInformation.recurring_day_of_week) == GregorianCalendar.FRIDAY) {
				fridayChecked = true;
			}
			else  if(UserEvent.getGregorianCodeFromDayCode(recurringTimeInformation.recurring_day_of_week) == GregorianCalendar.SATURDAY) {
				saturdayChecked = true;
			}
			else  if(UserEvent.getGregorianCodeFromDayCode(recurringTimeInformation.recurring_day_of_week) == GregorianCalendar.SUNDAY) {
				sundayChecked = true;
			}
		}

		// If every entry had an unmapped code, the list is built with no day set instead of
		// returning null.
		return new RecurringTimeInformationList(endDayStartTimeMillis, mondayChecked, tuesdayChecked, wednesdayChecked, thursdayChecked, fridayChecked, saturdayChecked, sundayChecked);
	}



	@Override
	protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
		// The display-only event is used only until a fetched one replaces it; a later fetch
		// always overwrites currentEvent.
		if (this.currentEvent == null) {
			this.currentEvent = this.initialDisplayOnlyUserEvent;
		}

		// Final step of every path: stores the calendar, then on the UI thread runs the end
		// runnable before rendering from the current fields.
		final Callback<UserCalendar> userCalendarCallback = new Callback<UserCalendar>() {

			@Override
			public void result(final @Nullable UserCalendar _userCalendar) {
				UserEventDisplaySubPage.this.currentCalendar = _userCalendar;

				UserEventDisplaySubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						_refreshEndRunnable.run();

						UserEventDisplaySubPage.this.refreshUIRun(_userCalendar, UserEventDisplaySubPage.this.currentEvent, UserEventDisplaySubPage.this.currentSchoolCourse);
					}
				});
			}
		};

		// In fetch mode the steps are strictly chained: the event first, then course info, then
		// the calendar, each started from the previous callback.
		if (this.initialDisplayOnlyUserEvent == null) {
			this.controller.getScheduleManager().getUserEventFromId(this.userEventId, new Callback<UserEvent>() {

				@Override
				public void result(final @Nullable UserEvent _userEvent) {
					if (_userEvent == null) {
						// An unknown or removed id closes the page instead of rendering.
						UserEventDisplaySubPage.this.closeSubPage();
					}
					else {
						UserEventDisplaySubPage.this.currentEvent = _userEvent;

						Callback<SchoolCourseInfo> schoolCourseInfoCallback = new Callback<SchoolCourseInfo>() {

							@Override
							public void result(@Nullable SchoolCourseInfo schoolCourseInfo) {
								// A missing course leaves any previously loaded course in place.
								if (schoolCourseInfo != null) {
									UserEventDisplaySubPage.this.currentSchoolCourse = schoolCourseInfo.course;
								}

								// calendar_id 0 means no calendar, so the lookup is skipped and
								// the final callback runs directly with null.
								if (_userEvent.calendar_id == 0) {
									userCalendarCallback.result(null);
								}
								else {
									UserEventDisplaySubPage.this.controller.getScheduleManager().getCalendar(_userEvent.calendar_id, userCalendarCallback);
								}
							}
						};

						// extra_id 0 means no linked course, so the course step completes
						// immediately with null.
						if (_userEvent.extra_id == 0) {
							schoolCourseInfoCallback.result(null);
						}
						else {
							UserEventDisplaySubPage.this.controller.getScheduleManager().getSchoolCourseInfo(_userEvent.extra_id, schoolCourseInfoCallback);
						}
					}
				}
			});
		}
		else {
			// Display-only mode skips all lookups; with a null calendar and no course, the
			// calendar row is hidden.
			userCalendarCallback.result(null);
		}
	}



}
