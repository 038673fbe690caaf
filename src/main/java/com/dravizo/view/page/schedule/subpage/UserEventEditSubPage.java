/*
 * Drives a sub-page that creates, edits or only shows one calendar event: its title, notes, start
 * and end times, all-day switch, weekly recurrence, reminder, map location and an optional linked
 * school course. initComponents binds the views and seeds default times, then calls
 * startUpdateUIWithEventRun. That method resolves the event (by id through the schedule manager if
 * only an id was given), loads its calendar, course code and reminder through callbacks, and
 * refills the fields on the UI thread. updateFieldsEditabilityRun decides from the event type and
 * calendar type what is shown and enabled. actionValidateButton writes the result back as a
 * create, a modify or a reminder-only change.
 */
package com.dravizo.view.page.schedule.subpage;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.androidutils.view.uidatainfo.UIMultiIntegerChoiceFromSpinnerInfo;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.timeobjects.RecurringTimeInformationList;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarDetailsSubPage;
import com.dravizo.view.uicomponents.timetable.TimetableResources;
import com.dravizo.view.uidatainfo.UIMapLocationInfo;
import com.dravizo.view.uidatainfo.time.UIDateEndTimeInfo;
import com.dravizo.view.uidatainfo.time.UIDateIntervalInfo;
import com.dravizo.view.uidatainfo.time.UIDateStartTimeInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class UserEventEditSubPage extends AbstractSubPage {

	/**
	 * If set, it means we are currently modifying an event.
	 */
	@Nullable
	private final Integer originalUserEventId;

	/**
	 * Starts as the event passed in, or null. fillFieldsWithUserEventInfoRun replaces it with the
	 * loaded event, and the delete, editability and save logic all read it. Until loading ends, a
	 * page opened by id alone behaves as if it has no event.
	 */
	@Nullable
	private UserEvent originalUserEvent;

	/**
	 * When non-null, this is the start of a new event and initComponents places the end one hour
	 * later on the same day; when null, the defaults come from the current hour.
	 */
	private final Long initialIntervalStartMillis;
	

	/**
	 * Type number that picks the title, the editable fields and the save call. It comes from the
	 * constructor and is overwritten with the loaded event's type.
	 */
	private int userEventType;


	//user events components
	private Button associateSchoolCourseButton;
	private View associatedSchoolCourseContainer;
	private EditText titleEditText;
	private TextView descriptionTextView;
	private View descriptionContainer;
	private OLLAOnClickListener descriptionContainerClickListener;
	private View mapLocationContainer;
	private UIMapLocationInfo mapLocationInfo;
	private View reminderContainer;
	private UIMultiIntegerChoiceFromSpinnerInfo reminderInfo;

	private View allDayContainer;
	private OnOffOptionView allDayOnOffOptionView;
	/**
	 * Created in initComponents, but it is only attached to the all-day switch by
	 * updateFieldsEditabilityRun, and only when the all-day row is visible.
	 */
	private OLLAOnCheckListener allDayCheckedChangeListener = null;
	
	private UIDateStartTimeInfo startTimeInfo;
	/**
	 * Made INVISIBLE while a recurrence is set, because the last day then comes from the
	 * recurrence list rather than from this button.
	 */
	private Button endDateButton;
	
	private UIDateEndTimeInfo endTimeInfo;
	private View endTimeContainer;
	
	private TextView recurringTextView;
	private View recurringContainer;
	/**
	 * Null means a one-off event; non-null holds the weekdays and the last day of a weekly
	 * recurrence, which changes how the end time is computed on save.
	 */
	private RecurringTimeInformationList recurringTimeInformationList = null;
	/**
	 * Local id of the linked school course, 0 for none. It is set by the constructor, the course
	 * picker, and startUpdateUIWithEventRun (from the event's extra_id or ref_id), and it is
	 * passed to the create and modify calls.
	 */
	private Integer forcedExtraId;


	private TextView deleteButton;
	/**
	 * Set by kill; the fill and validate methods return early once it is true.
	 */
	private boolean killed = false;
	/**
	 * In view-only mode the delete and validate buttons and the reminder row are hidden, and the
	 * description click opens no dialog.
	 */
	private final boolean viewOnlyMode;
	/**
	 * Calendar of the loaded event, fetched in startUpdateUIWithEvent. Type 11 makes most fields
	 * read-only and sends delete to the unsubscribe prompt; null counts as not read-only.
	 */
	@Nullable
	private UserCalendar associatedUserCalendar;

	/**
	 * Opens an existing event by id with type 0 until the loaded event supplies its real type.
	 */
	public UserEventEditSubPage (MainView mainView, int userEventId) {
		this (mainView, userEventId, 0);
	}

	/**
	 * Use this one to modify an existing user event
	 *
	 * @param mainView
	 * @param userEventId
	 * @param userEventType
	 */
	public UserEventEditSubPage (MainView mainView, int userEventId, int userEventType) {
		// Boxing the id makes originalUserEventId non-null, which is what marks the page as
		// editing an existing event.
		this (mainView, (Integer)userEventId, null, null, userEventType, null, false);
	}

	/**
	 * @param mainView
	 * @param userEvent can be null
	 */
	public UserEventEditSubPage (MainView mainView, UserEvent userEvent, boolean viewOnly) {
		// A null event gives a new-event page of type 0; otherwise the id and type are read from
		// the event, so startUpdateUIWithEventRun needs no lookup by id.
		this (mainView, (userEvent == null ? null : userEvent.local_id), userEvent, null, (userEvent == null ? 0 : userEvent.type), null, viewOnly);
	}

	/**
	 * Every public constructor ends here; nothing touches views, because they exist only after
	 * initComponents.
	 */
	private UserEventEditSubPage (MainView mainView, @Nullable Integer userEventId, @Nullable UserEvent userEvent, Long initialIntervalStartMillis, int initalUserEventType, Integer forcedExtraId,
			boolean viewOnly) {
		super (mainView);

		this.originalUserEventId = userEventId;
		this.originalUserEvent = userEvent;
		this.initialIntervalStartMillis = initialIntervalStartMillis;
		this.userEventType = initalUserEventType;
		// Null becomes 0 so the later != 0 checks can treat 0 as no linked course.
		this.forcedExtraId = forcedExtraId != null ? forcedExtraId : 0;
		this.viewOnlyMode = viewOnly;
	}

	/**
	 * New event of type 0 starting at the given millis; a null value falls back to the next-hour
	 * defaults in initComponents.
	 */
	public UserEventEditSubPage (MainView mainView, Long initialIntervalStartMillis) {
		this (mainView, null, null, initialIntervalStartMillis, 0, null, false);
	}

	/**
	 * New event of the given type. startUpdateUIWithEventRun keeps forcedExtraId only when the
	 * type is 12 or 13 and resets it to 0 otherwise.
	 */
	public UserEventEditSubPage (MainView mainView, Long initialIntervalStartMillis, int userEventType, Integer forcedExtraId) {
		this (mainView, null, null, initialIntervalStartMillis, userEventType, forcedExtraId, false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dravizo.view.page.AbstractSubPage#getLayoutID()
	 */
	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_event;
	}

	@Override
	protected int getTitleStringResId () {
		// Placeholder shown while loading; startUpdateUIWithEventRun sets the real title.
		return R.string.loading;
	}

	/**
	 * When an existing event is shown, its app reminder notification is reported as viewed; a new
	 * event adds nothing.
	 */
	@Override
	protected void getViewedNotification (List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> outNotificationsToMarkViewed) {
		if (this.originalUserEventId != null) {
			outNotificationsToMarkViewed.add (new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.APP_REMINDER_EVENT,  this.originalUserEventId));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dravizo.view.page.AbstractSubPage#initComponents(android.view.View)
	 */
	@Override
	public void initComponents(final View inflatedView) {
		// Every field is bound before the last two calls of this method, because
		// startUpdateUIWithEventRun and updateFieldsEditabilityRun read them all.
		this.titleEditText = (EditText) inflatedView.findViewById(R.id.subpage_user_event_title_edittext);

		this.descriptionTextView = (TextView) inflatedView.findViewById(R.id.subpage_user_event_description_edittext);
		this.descriptionContainer = inflatedView.findViewById(R.id.subpage_user_event_description_container);
		// The description is edited in a dialog with its own EditText seeded from the current
		// text. OK copies the dialog text back and cancel leaves the old text. It is saved only
		// later by actionValidateButton.
		this.descriptionContainerClickListener = new OLLAOnClickListener(OLLAAppAction.USER_EVENT_DESCRIPTION_CLICK) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				if (UserEventEditSubPage.this.viewOnlyMode) {
					callback.onUIActionCompleted();
					return;
				}

				MainActivity activity = UserEventEditSubPage.this.controller.getMainActivity();
				final EditText inputTextView = new EditText(activity);
				inputTextView.setText(UserEventEditSubPage.this.descriptionTextView.getText());
				inputTextView.setHint(R.string.add_notes);
				inputTextView.setMinHeight(activity.getResources().getDimensionPixelSize(R.dimen.default_square_button_size));
				inputTextView.setBackgroundResource(R.color.white);

				AndroidUtils.showConfirmationInputDialog(activity, R.string.ok, R.string.cancel, R.string.edit_description, -1, new Runnable() {
					@Override
					public void run() {
						UserEventEditSubPage.this.descriptionTextView.setText(inputTextView.getText());
					}
				}, null, inputTextView);
				// The action is reported complete as soon as the dialog is shown, not when the
				// user answers.
				callback.onUIActionCompleted();
			}
		};

		this.allDayContainer = inflatedView.findViewById(R.id.subpage_user_event_all_day_container);
		this.allDayOnOffOptionView = (OnOffOptionView) inflatedView.findViewById(R.id.subpage_user_event_all_day_onoffoptionview);
		// Only the time buttons are hidden while all-day is on; the dates stay selectable and both
		// times are still read on save.
		this.allDayCheckedChangeListener = new OLLAOnCheckListener(OLLAAppAction.USER_EVENT_ALL_DAY_TOGGLE) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {
				UserEventEditSubPage.this.startTimeInfo.setTimeButtonVisible(!isChecked);
				UserEventEditSubPage.this.endTimeInfo.setTimeButtonVisible(!isChecked);
				callback.onUIActionCompleted();
			}
		};

		View recurringButtonContainer = inflatedView.findViewById(R.id.subpage_user_event_set_recuring_button_container);
		this.recurringTextView = (TextView) inflatedView.findViewById(R.id.subpage_user_event_set_recuring_button);
		this.recurringContainer = inflatedView.findViewById(R.id.subpage_user_event_recurring_container);

		this.reminderContainer = inflatedView.findViewById(R.id.subpage_user_event_reminder_container);

		this.associatedSchoolCourseContainer = inflatedView.findViewById(R.id.subpage_user_event_associated_school_course_container);
		this.associateSchoolCourseButton = (Button)inflatedView.findViewById(R.id.new_todo_associate_school_course_button);
		this.associateSchoolCourseButton.setText(R.string.associate_school_course);
		// The course picker sets the link immediately. Choosing none resets it to 0 and restores
		// the default label; a course stores its local_id and shows its course code. Nothing is
		// saved until validate.
		this.associateSchoolCourseButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ASSOCIATE_SCHOOL_COURSE_BUTTON) {

			@Override
			public void onClickImpl (View v, OLLAUIActionListenerCallback callback) {
				// we should ask the user to select a course to associate with this
				UserEventEditSubPage.this.openPage(new SelectClassSubPage(UserEventEditSubPage.this.mainView) {

					@Override
					protected void schoolCourseSelected (SchoolCourse selectedCourse) {
						if(selectedCourse == null) {
							UserEventEditSubPage.this.forcedExtraId = 0;
							UserEventEditSubPage.this.associateSchoolCourseButton.setText(R.string.associate_school_course);
						} else {
							UserEventEditSubPage.this.forcedExtraId = selectedCourse.local_id;
							UserEventEditSubPage.this.associateSchoolCourseButton.setText(selectedCourse.course_code);
						}

					}
				});
				callback.onUIActionCompleted();
			}
		});

		// Maps the reminder string array to the value array. selectIndexForValue and
		// getSelectedValue work in the value array's units, which fillFieldsWithUserEventInfoRun
		// feeds with milliseconds.
		this.reminderInfo = new UIMultiIntegerChoiceFromSpinnerInfo(this.controller.getMainActivity(), inflatedView, R.id.subpage_user_event_reminder_spinner, R.array.eventReminderTimeStrings, R.array.eventReminderTimeValues, OLLAAppAction.REMINDER_VALUE_SELECTED);

		this.mapLocationContainer = inflatedView.findViewById(R.id.subpage_user_event_select_location_container);
		// The map location helper owns resources of its own and is released in kill.
		this.mapLocationInfo = new UIMapLocationInfo(this.mainView, this, inflatedView, R.id.subpage_user_event_select_location_view, null, null, null);



		// The recurrence picker opens with the current list. Its result goes through
		// setCurrentRecurringTimeInformationList so that the label and end time are refreshed
		// together.
		recurringButtonContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.RECURRING_OPTIONS_BUTTON) {

			@Override
			public void onClickImpl (View v, OLLAUIActionListenerCallback callback) {

				// The soft keyboard is hidden first so it does not stay over the recurrence page.
				AndroidUtils.hideSoftKeyboard(UserEventEditSubPage.this.controller.getMainActivity(), inflatedView);

				UserEventEditSubPage.this.openPage(new SelectRecurringTimeSubPage(UserEventEditSubPage.this.mainView, UserEventEditSubPage.this.recurringTimeInformationList) {

					@Override
					protected void recurringTimeInformationListSelected (RecurringTimeInformationList userSelectedRecurringTimeInformationList) {
						UserEventEditSubPage.this.setCurrentRecurringTimeInformationList(userSelectedRecurringTimeInformationList);
					}
				});
				callback.onUIActionCompleted();
			}
		});

		this.deleteButton = (TextView) inflatedView.findViewById(R.id.subpage_user_event_delete_button);

		// Delete is wired only for an existing event outside view-only mode. The listener reads
		// originalUserEvent at click time, so a click before loading ends does nothing in
		// actionDeleteButton.
		if ((this.originalUserEventId != null) && !this.viewOnlyMode) {
			this.deleteButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DELETE_USER_EVENT_BUTTON) {

				@Override
				public void onClickImpl (View v, OLLAUIActionListenerCallback callback) {
					actionDeleteButton(UserEventEditSubPage.this.mainView, UserEventEditSubPage.this, UserEventEditSubPage.this.originalUserEventId, UserEventEditSubPage.this.originalUserEvent, UserEventEditSubPage.this.associatedUserCalendar);
					callback.onUIActionCompleted();
				}
			});
		} else {
			this.deleteButton.setVisibility(View.GONE);
		}

		GregorianCalendar startCal;
		GregorianCalendar endCal;
		// With no start given, the default is the next full hour to the hour after, on the
		// schedule manager's today. For example, at 14:20 the start is 15:00 and the end is 16:00,
		// with minutes at 0 because each calendar is built from the date alone.
		if (this.initialIntervalStartMillis == null) {
			int startTime = (new GregorianCalendar()).get(Calendar.HOUR_OF_DAY) + 1;
			int endTime = (new GregorianCalendar()).get(Calendar.HOUR_OF_DAY) + 2;
			GregorianCalendar todaysCal = this.controller.getScheduleManager().getTodaysDay().getGregorianCalendar();

			startCal = new GregorianCalendar(todaysCal.get(Calendar.YEAR), todaysCal.get(Calendar.MONTH), todaysCal.get(Calendar.DAY_OF_MONTH));
			startCal.set(Calendar.HOUR, startTime);
			endCal = new GregorianCalendar(todaysCal.get(Calendar.YEAR), todaysCal.get(Calendar.MONTH), todaysCal.get(Calendar.DAY_OF_MONTH));
			endCal.set(Calendar.HOUR, endTime);
		} else {
			// The start keeps the given millis. The end is one hour later with the same minute, on
			// the start's date; for example, 09:30 gives 10:30, and 23:30 gives hour 24, which the
			// lenient calendar rolls to 00:30 the next day.
			startCal = new GregorianCalendar();
			startCal.setTimeInMillis(this.initialIntervalStartMillis);
			endCal = new GregorianCalendar(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH), startCal.get(Calendar.DAY_OF_MONTH));
			endCal.set(Calendar.HOUR_OF_DAY, startCal.get(Calendar.HOUR_OF_DAY) + 1);
			endCal.set(Calendar.MINUTE, startCal.get(Calendar.MINUTE));
		}
		this.startTimeInfo = new UIDateStartTimeInfo(this.controller.getMainActivity(), startCal, inflatedView);
		this.endDateButton = (Button) inflatedView.findViewById(R.id.component_date_selector_end_day_button);
		this.endTimeInfo = new UIDateEndTimeInfo(this.controller.getMainActivity(), endCal, inflatedView);
		// Links the start and end pickers. When the start date changes, the current recurrence is
		// re-applied so its label, which prints the start date, stays current; the same list does
		// not toggle, so the end time is left alone.
		new UIDateIntervalInfo(this.startTimeInfo, this.endTimeInfo).setUiDateIntervalInfoListener(new UIDateIntervalInfo.UIDateIntervalInfoListener() {
			@Override
			public void startDateChanged() {
				if (UserEventEditSubPage.this.recurringTimeInformationList != null) {
					UserEventEditSubPage.this.setCurrentRecurringTimeInformationList(UserEventEditSubPage.this.recurringTimeInformationList);
				}
			}

			@Override
			public void endDateChanged() {
				/* nothing to do */
			}
		});
		this.endTimeContainer = inflatedView.findViewById(R.id.subpage_user_event_end_time_container);

		// This first editability pass uses the defaults, because loading may finish later;
		// fillFieldsWithUserEventInfoRun runs it again once an event is filled.
		this.startUpdateUIWithEventRun();
		this.updateFieldsEditabilityRun();
	}

	@Override
	public void kill () {
		// Marks the page dead so callbacks still pending skip the UI work, then releases the map
		// helper.
		this.killed = true;

		if (this.mapLocationInfo != null) {
			this.mapLocationInfo.kill();
		}
	}

	/**
	 * Start of the next full hour today in the default time zone.
	 */
	public static long createNextHourStartTimeMillis () {
		return createNextHourStartTimeMillis(null);
	}

	/**
	 * For a null day this gives today at the current hour plus one, with minutes at 0; for
	 * example, 14:20 gives 15:00 today. For a given day the hour is fixed at 7 + 1, so it returns
	 * 08:00 of that day. day.month is passed to GregorianCalendar as is.
	 */
	public static long createNextHourStartTimeMillis (Day day) {

		int year;
		int month;
		int dayOfMonth;
		int hour;
		if (day == null) {
			GregorianCalendar cal = new GregorianCalendar();
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
			hour = cal.get(Calendar.HOUR_OF_DAY);
		} else {
			year = day.year;
			month = day.month;
			dayOfMonth = day.dayOfMonth;
			hour = 7;
		}

		GregorianCalendar calendar = new GregorianCalendar(year, month, dayOfMonth);
		hour += 1;
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		return calendar.getTimeInMillis();
	}

	/**
	 * Does nothing unless both the id and the event are present, and nothing when user_id and
	 * calendar_id are both 0. An event with a non-zero user_id whose calendar is unknown or not
	 * type 11 is deleted after a confirmation. Every other case prompts the user to unsubscribe
	 * from its calendar; for example, user_id 0 with calendar_id 5 leads to that prompt.
	 */
	static void actionDeleteButton (@NonNull MainView mainView, @NonNull AbstractSubPage parentPage, @Nullable Integer eventId, @Nullable UserEvent event,
			@Nullable UserCalendar userCalendar) {

		if ((eventId == null) || (event == null)) {
			return;
		}

		if ((event.user_id != 0) || (event.calendar_id != 0)) {
			// calendar type 11: subscribed calendar, its events are removed by unsubscribing
			if ((event.user_id != 0) && ((userCalendar == null) || (userCalendar.type != 11))) {
				actionDeleteEvent(mainView, parentPage, event);
			} else {
				actionPromptEventCalendarForUnSubscribe(mainView, parentPage, event);
			}
		}
	}

	/**
	 * After a yes, the event is deleted by local_id and the parent page is closed. Type 13 uses
	 * the due-date wording.
	 */
	private static void actionDeleteEvent (@NonNull MainView mainView, @NonNull AbstractSubPage parentPage, @Nullable UserEvent eventSelectedForDeletion) {
		if (eventSelectedForDeletion != null) {
			AndroidUtils.showYesNoDialogWithResId(mainView.getController().getMainActivity(), -1, (eventSelectedForDeletion.type == 13 ? R.string.delete_this_due_date : R.string.delete_this_event), R.string.delete,
					R.string.no, new Runnable() {
						@Override
						public void run() {
							mainView.getController().getScheduleManager().applyUserEventDelete(eventSelectedForDeletion.local_id);
							parentPage.closeSubPage();
						}
					});
		}
	}

	/**
	 * After a yes, the parent page is closed first and the details page of the event's calendar is
	 * then opened from it, where unsubscribing takes place.
	 */
	private static void actionPromptEventCalendarForUnSubscribe (@NonNull MainView mainView, @NonNull AbstractSubPage parentPage, @Nullable UserEvent eventSelectedForDeletion) {

		if (eventSelectedForDeletion != null) {
			AndroidUtils.showYesNoDialogWithResId(mainView.getController().getMainActivity(), -1,
					(eventSelectedForDeletion.type == 13 ? R.string.prompt_due_date_in_calendar_unsubscribe : R.string.prompt_event_in_calendar_unsubscribe), R.string.yes, R.string.no,
					new Runnable() {
						@Override
						public void run() {
							parentPage.closeSubPage();
							parentPage.openPage(new SchoolCalendarDetailsSubPage(mainView, eventSelectedForDeletion.calendar_id));
						}
					});
		}
	}

	/**
	 * The course label is set even for a null event; the rest runs only with an event. Storing the
	 * event and its type first matters, because the recurrence, delete label and editability calls
	 * that follow read them. The wait view is hidden only here, so a failed lookup by id leaves it
	 * showing.
	 */
	private void fillFieldsWithUserEventInfoRun(UserEvent userEvent, long userEventReminderTimeMillis, String schoolCourseCodeButtonText) {
		this.associateSchoolCourseButton.setText(schoolCourseCodeButtonText);

		if (userEvent != null) {
			this.originalUserEvent = userEvent;
			this.userEventType = userEvent.type;

			this.allDayOnOffOptionView.setChecked(userEvent.is_all_day);
			// Event start and end are epoch seconds; timeEpochToGregorianCalendar scales them to
			// millis.
			this.startTimeInfo.setTime(this.timeEpochToGregorianCalendar(userEvent.start));
			this.endTimeInfo.setTime(this.timeEpochToGregorianCalendar(userEvent.end));
			this.titleEditText.setText(userEvent.title);
			if (Utils.isStringNullOrEmpty(userEvent.description)) {
				this.descriptionTextView.setText("");
			} else {
				this.descriptionTextView.setText(userEvent.description);
			}

			// The reminder in milliseconds is cast to int to find the spinner entry; -1 stands for
			// no reminder.
			this.reminderInfo.selectIndexForValue((int) userEventReminderTimeMillis);

			// set location information
			this.mapLocationInfo.setSelectedLocation(userEvent.location, userEvent.latitude, userEvent.longitude);

			// set recurring information
			this.setCurrentRecurringTimeInformationList(this.userEventToRecurringTimeInformationList(userEvent));

			// The delete button label depends on the loaded event and is set only after
			// originalUserEvent holds it.
			EventFieldsDisplay.setDeleteButtonTextForUserEvent(this.deleteButton, this.originalUserEvent);

			this.updateFieldsEditabilityRun();

			this.setWaitViewVisible(false);

		}
	}
	/**
	 * Returns at once once killed. For an event with user_id 0 the reminder is fetched from the
	 * schedule manager and the fill runs afterwards on the UI thread; otherwise it comes from the
	 * event itself.
	 */
	private void fillFieldsWithUserEventInfoRun(final UserEvent userEvent, final String schoolCourseCodeButtonText) {

		if (this.killed) {
			return;
		}
		if ((userEvent != null) && (userEvent.user_id == 0)) {
			this.controller.getScheduleManager().getUserEventReminderTimeMillis(userEvent.local_id, new Callback<Long>() {

				@Override
				public void result (@Nullable final Long userEventReminderTime) {
					// A missing stored reminder is turned into -1, the same value used for a null
					// event.
					final long userEventReminderTimeMillis = (userEventReminderTime == null ? -1 : userEventReminderTime);
					UserEventEditSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							UserEventEditSubPage.this.fillFieldsWithUserEventInfoRun(userEvent, userEventReminderTimeMillis, schoolCourseCodeButtonText);
						}
					});
				}
			});
		} else {
			// alert_time is in seconds, so 900 becomes 900000 ms; a null event gives -1.
			long userEventReminderTimeMillis = (userEvent == null ? -1 : userEvent.alert_time * 1000L);
			this.fillFieldsWithUserEventInfoRun(userEvent, userEventReminderTimeMillis, schoolCourseCodeButtonText);
		}
	}

	/**
	 * Replaces the current recurrence and refreshes the recurring label and end date controls. The
	 * end time is moved only when recurrence is switched on or off, so re-applying a list, as
	 * startDateChanged does, keeps the user's end time.
	 */
	private void setCurrentRecurringTimeInformationList (@Nullable RecurringTimeInformationList recurringTimeInformationList) {

		// True only when exactly one of the old and new lists is null, that is, when recurrence is
		// being switched on or off.
		boolean recurringActivatedOrDisabled = ((recurringTimeInformationList == null) && (this.recurringTimeInformationList != null)) || ((recurringTimeInformationList != null) && (this.recurringTimeInformationList == null));
		this.recurringTimeInformationList = recurringTimeInformationList;

		Resources resources = this.mainView.getController().getMainActivity().getResources();

		if (this.recurringTimeInformationList == null) {

			this.recurringTextView.setText(resources.getText(R.string.set_recurring));
			this.endDateButton.setVisibility(View.VISIBLE);

			// On switching off, the end becomes the start's date one hour after the start time;
			// for example, a 10:00 start gives an 11:00 end that day.
			if (recurringActivatedOrDisabled) {
				int hour = this.startTimeInfo.getHourOfDay();
				int minute = this.startTimeInfo.getMinute();

				GregorianCalendar greg = new GregorianCalendar();
				greg.setTimeInMillis(this.startTimeInfo.getTimeInMillis());
				greg.set(Calendar.DAY_OF_MONTH, this.startTimeInfo.getDayOfMonth());
				greg.set(Calendar.HOUR_OF_DAY, hour + 1);
				greg.set(Calendar.MINUTE, minute);

				this.endTimeInfo.setTime(greg);
			}
		} else {
			this.endDateButton.setVisibility(View.INVISIBLE);

			// On switching on, the end is built from the start's millis, moved to the day after
			// the end's day of month, and keeps the end's hour and minute. For example, start Mar
			// 3 10:00 and end Mar 3 11:00 give an end of Mar 4 11:00.
			if (recurringActivatedOrDisabled) {
				int hour = this.endTimeInfo.getHourOfDay();
				int minute = this.endTimeInfo.getMinute();

				GregorianCalendar greg = new GregorianCalendar();
				greg.setTimeInMillis(this.startTimeInfo.getTimeInMillis());
				greg.set(Calendar.DAY_OF_MONTH, this.endTimeInfo.getDayOfMonth() + 1);
				greg.set(Calendar.HOUR_OF_DAY, hour);
				greg.set(Calendar.MINUTE, minute);

				this.endTimeInfo.setTime(greg);
			}

			// The label reads the start date, a dash, the recurrence's last day, then on a new
			// line the repeats text followed by the chosen weekdays.
			String daysOfWeekStr = (recurringTimeInformationList == null ? "" : TimetableResources.getDaysOfWeekString(resources, recurringTimeInformationList.selectedDaysOfWeek));
			String recurringStr = new StringBuilder().append(Utils.getMediumDateFormat().format(new Date(this.startTimeInfo.getTimeInMillis()))).append(" - ").append(recurringTimeInformationList == null ? "" : Utils.getMediumDateFormat().format(new Date(recurringTimeInformationList.endDayStartTimeMillis))).append("\n").append(resources.getText(R.string.repeats_every)).append(" ").append(daysOfWeekStr).toString();

			this.recurringTextView.setText(recurringStr);
		}

	}

	/**
	 * For a real event the calendar is fetched first and stored, because the editability pass and
	 * delete read its type; a null event skips the lookup.
	 */
	private void startUpdateUIWithEvent (@Nullable final UserEvent userEvent) {
		if (userEvent == null) {
			this.startUpdateUIWithEvent2(null);
		} else {
			this.controller.getScheduleManager().getCalendar(userEvent.calendar_id, new Callback<UserCalendar>() {

				@Override
				public void result (@Nullable UserCalendar result) {
					UserEventEditSubPage.this.associatedUserCalendar = result;
					UserEventEditSubPage.this.startUpdateUIWithEvent2(userEvent);
				}
			});
		}
	}
	/**
	 * Posts the UI work to the main thread, since the calendar callback may arrive on another
	 * thread.
	 */
	private void startUpdateUIWithEvent2 (@Nullable final UserEvent userEvent) {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run () {
				UserEventEditSubPage.this.startUpdateUIWithEventRun(userEvent);
			}
		});
	}
	/**
	 * Three cases. With no id this is a new event, so the wait view is hidden at once. With an id
	 * but no event, the event is fetched by id. With both, the given event is used without a
	 * lookup.
	 */
	private void startUpdateUIWithEventRun () {
		if (this.originalUserEventId == null) {
			this.setWaitViewVisible(false);
			this.startUpdateUIWithEvent(this.originalUserEvent);
		} else if (this.originalUserEvent == null) {
			this.controller.getScheduleManager().getUserEventFromId(this.originalUserEventId, new Callback<UserEvent>() {

				@Override
				public void result (@Nullable UserEvent userEvent) {
					UserEventEditSubPage.this.startUpdateUIWithEvent(userEvent);
				}
			});
		} else {
			this.startUpdateUIWithEvent(this.originalUserEvent);
		}
	}
	/**
	 * Sets the page title and hint, resolves the linked course id, then fills the fields, waiting
	 * for the course lookup when there is one.
	 */
	private void startUpdateUIWithEventRun (@Nullable final UserEvent userEvent) {

		/* Set Title, hint and all*/
		if (this.originalUserEventId == null) { // new event, or todo
			if (this.userEventType == 12) {
				this.setTitleComponentText(R.string.new_test);
				this.titleEditText.setHint(R.string.test_title);
			} else if (this.userEventType == 13) {
				this.setTitleComponentText(R.string.new_due_date);
				this.titleEditText.setHint(R.string.due_date_title);
			} else {
				this.setTitleComponentText(R.string.new_event);
				this.titleEditText.setHint(R.string.event_title);
			}
		} else {
			if (userEvent == null) {
				this.setTitleComponentText(R.string.event_details);
				this.titleEditText.setHint(R.string.event_title);
			} else {
				if (userEvent.type == 12) {
					this.setTitleComponentText(R.string.edit_test);
					this.titleEditText.setHint(R.string.test_title);
				} else if (userEvent.type == 13) {
					this.setTitleComponentText(R.string.edit_due_date);
					this.titleEditText.setHint(R.string.due_date_title);
				} else {
					this.setTitleComponentText(R.string.edit_event);
					this.titleEditText.setHint(R.string.event_title);
				}
			}
		}

		/* this part is to get the school course code */
		int newExtraID = 0;
		// A new event keeps a forced course id only for types 13 and 12. A loaded event takes
		// extra_id for types 12, 13 and 15, or ref_id for type 36; for example, type 36 with
		// ref_id 42 links course 42. Any other case resets the link to 0.
		if (userEvent == null) {
			if (((this.userEventType == 13) || (this.userEventType == 12)) && ((this.forcedExtraId != null) && (this.forcedExtraId != 0))) {
				newExtraID = this.forcedExtraId;
			}
		} else {
			if (((userEvent.type == 13) || (userEvent.type == 12) || (userEvent.type == 15)) && (userEvent.extra_id != 0)) {
				newExtraID = userEvent.extra_id;
			} else if ((userEvent.type == 36) && (userEvent.ref_id != 0)) {
				newExtraID = userEvent.ref_id;
			}
		}
		this.forcedExtraId = newExtraID;

		// The default label is read here so the callback can fall back to it when the course info
		// or its course is missing.
		String schoolCourseCodeButtonTextOrNone = this.controller.getMainActivity().getString(R.string.associate_school_course);
		if (newExtraID != 0) {
			this.controller.getScheduleManager().getSchoolCourseInfo(newExtraID, new Callback<SchoolCourseInfo>() {

				@Override
				public void result (@Nullable final SchoolCourseInfo _result) {
					UserEventEditSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

						@Override
						public void run () {
							String courseCode = _result == null || _result.course == null ? schoolCourseCodeButtonTextOrNone : _result.course.course_code;
							UserEventEditSubPage.this.fillFieldsWithUserEventInfoRun(userEvent, courseCode);
						}
					});
				}
			});
		} else {
			this.fillFieldsWithUserEventInfoRun(userEvent, schoolCourseCodeButtonTextOrNone);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dravizo.view.page.AbstractSubPage#viewAdded()
	 */
	@Override
	public void viewAdded() {
		// The keyboard opens on the title only for a brand-new event, not for one passed in or
		// opened by id.
		super.viewAdded();
		if ((this.originalUserEvent == null) && (this.originalUserEventId == null)) {
			AndroidUtils.showSoftKeyboardWithCursorAtTheEnd(this.controller.getMainActivity(), this.titleEditText);
		}
	}

	/**
	 * Seconds are turned to millis in the default time zone; for example, 1000 becomes 1,000,000
	 * ms after the epoch.
	 */
	private GregorianCalendar timeEpochToGregorianCalendar (long epochSecond) {
		GregorianCalendar tempGreg = new GregorianCalendar();
		tempGreg.setTimeInMillis(1000L * epochSecond);
		return tempGreg;
	}

	/**
	 * Works out a visible and an enabled flag for each field, then applies them all at once. An
	 * event with user_id 0 takes precedence over its type; after that the type is checked in order
	 * 12, 36, 3, 13, 15, with everything else as the default. A type 11 calendar counts as
	 * read-only.
	 */
	private void updateFieldsEditabilityRun () {

		boolean isUserCalendarReadOnly = (this.associatedUserCalendar != null) && (this.associatedUserCalendar.type == 11);

		boolean reminderVisible = !this.viewOnlyMode;
		boolean reminderEnabled = !isUserCalendarReadOnly;

		// By default the map row shows only for a loaded event that has non-zero coordinates or
		// non-blank location text; several type branches override this.
		boolean mapLocationVisible = !((this.originalUserEvent == null) || ((this.originalUserEvent.latitude == 0.0) && (this.originalUserEvent.longitude == 0.0) && Utils.isTrimmedStringNullOrEmpty(this.originalUserEvent.location)));
		boolean mapLocationEnabled = !isUserCalendarReadOnly;

		// Read from the text view, so it reflects text already filled from the event, or typed by
		// the user, at the time of the call.
		boolean descriptionEmpty = Utils.isStringNullOrEmpty(this.descriptionTextView.getText().toString());

		boolean validateVisible = !this.viewOnlyMode && !isUserCalendarReadOnly;

		boolean titleEditEnabled = !isUserCalendarReadOnly;

		boolean recurrringOptionsVisible;
		boolean associatedSchoolCourseVisible;
		boolean associatedSchoolCourseEnabled;

		boolean startTimeVisible;
		boolean startTimeEnabled;

		boolean endTimeVisible;
		boolean endTimeEnabled;

		boolean descriptionVisible;
		boolean descriptionClickable;

		// User_id 0 events are read-only except for the reminder, which actionValidateButton saves
		// on its own. The all-day row shows only for an all-day event that is not type 13, and the
		// map row keeps its default visibility.
		if ((this.originalUserEvent != null) && (this.originalUserEvent.user_id == 0)) {

			recurrringOptionsVisible = false;

			associatedSchoolCourseVisible = false;
			associatedSchoolCourseEnabled = false;

			titleEditEnabled = false;

			startTimeVisible = (this.userEventType != 13) && this.originalUserEvent.is_all_day;
			startTimeEnabled = false;

			endTimeVisible = (this.userEventType != 13);
			endTimeEnabled = false;

			descriptionVisible = !descriptionEmpty;
			descriptionClickable = false;

			mapLocationEnabled = false;

		} else if (this.userEventType == 12) {

			recurrringOptionsVisible = false;

			associatedSchoolCourseVisible = true;
			associatedSchoolCourseEnabled = !isUserCalendarReadOnly;

			mapLocationVisible = true;

			startTimeVisible = true;
			startTimeEnabled = !isUserCalendarReadOnly;

			endTimeVisible = true;
			endTimeEnabled = !isUserCalendarReadOnly;

			descriptionVisible = !descriptionEmpty || !isUserCalendarReadOnly;
			descriptionClickable = !isUserCalendarReadOnly;

		} else if (this.userEventType == 36) {

			recurrringOptionsVisible = false;

			titleEditEnabled = false;

			associatedSchoolCourseVisible = true;
			associatedSchoolCourseEnabled = false;

			mapLocationEnabled = false;

			startTimeVisible = true;
			startTimeEnabled = false;

			endTimeVisible = true;
			endTimeEnabled = false;

			descriptionVisible = !descriptionEmpty;
			descriptionClickable = false;

		} else if (this.userEventType == 3) {

			recurrringOptionsVisible = false;

			titleEditEnabled = false;

			associatedSchoolCourseVisible = false;
			associatedSchoolCourseEnabled = false;

			mapLocationEnabled = false;

			startTimeVisible = true;
			startTimeEnabled = false;

			endTimeVisible = true;
			endTimeEnabled = false;

			descriptionVisible = !descriptionEmpty;
			descriptionClickable = false;

		} else if (this.userEventType == 13) {

			recurrringOptionsVisible = false;

			associatedSchoolCourseVisible = true;
			associatedSchoolCourseEnabled = !isUserCalendarReadOnly;

			mapLocationVisible = false;
			mapLocationEnabled = false;

			// Type 13 hides the all-day row and the end time, yet the start buttons stay enabled;
			// the save path for a new type 13 uses only the start time.
			startTimeVisible = false;
			startTimeEnabled = !isUserCalendarReadOnly;

			endTimeVisible = false;
			endTimeEnabled = !isUserCalendarReadOnly;

			descriptionVisible = !descriptionEmpty || !isUserCalendarReadOnly;
			descriptionClickable = !isUserCalendarReadOnly;

		} else if (this.userEventType == 15) {

			// Type 15 hides the validate button and the reminder, so the page is display-only
			// whatever viewOnlyMode says.
			validateVisible = false;
			reminderVisible = false;

			titleEditEnabled = false;

			recurrringOptionsVisible = false;

			associatedSchoolCourseVisible = true;
			associatedSchoolCourseEnabled = false;

			mapLocationVisible = false;
			mapLocationEnabled = false;

			startTimeVisible = false;
			startTimeEnabled = false;

			endTimeVisible = true;
			endTimeEnabled = false;

			descriptionVisible = false;
			descriptionClickable = false;

		} else {

			// Default type: recurrence is offered unless the calendar is read-only, and the course
			// row is hidden.
			recurrringOptionsVisible = !isUserCalendarReadOnly;

			associatedSchoolCourseVisible = false;
			associatedSchoolCourseEnabled = false;

			mapLocationVisible = true;

			startTimeVisible = true;
			startTimeEnabled = !isUserCalendarReadOnly;

			endTimeVisible = true;
			endTimeEnabled = !isUserCalendarReadOnly;

			descriptionVisible = !descriptionEmpty || !isUserCalendarReadOnly;
			descriptionClickable = !isUserCalendarReadOnly;
		}

		// Handling User event title
		ViewGroup.LayoutParams titleEditTextLayoutParams = this.titleEditText.getLayoutParams();
		// An editable title is one line at a fixed height; a read-only title wraps over several
		// lines so long titles can be read in full.
		if (titleEditEnabled) {
			this.titleEditText.setEnabled(true);
			this.titleEditText.setSingleLine(true);
			titleEditTextLayoutParams.height = this.controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.default_square_button_size);
		} else {
			this.titleEditText.setEnabled(false);
			this.titleEditText.setSingleLine(false);
			titleEditTextLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		this.titleEditText.setLayoutParams(titleEditTextLayoutParams);

		// ReminderView
		this.reminderContainer.setVisibility(reminderVisible ? View.VISIBLE : View.GONE);
		this.reminderInfo.setEnabled(reminderEnabled);

		// recurring option
		this.recurringContainer.setVisibility(recurrringOptionsVisible ? View.VISIBLE : View.GONE);

		// associated course button
		this.associatedSchoolCourseContainer.setVisibility((associatedSchoolCourseVisible && (associatedSchoolCourseEnabled || (this.forcedExtraId != 0))) ? View.VISIBLE : View.GONE);
		this.associateSchoolCourseButton.setEnabled(associatedSchoolCourseEnabled);

		// Map location
		if (mapLocationVisible) {
			this.mapLocationContainer.setVisibility(View.VISIBLE);
			this.mapLocationInfo.setSelectionButtonEnabled(mapLocationEnabled);
		} else {
			this.mapLocationContainer.setVisibility(View.GONE);
		}

		// all day
		if (startTimeVisible) {
			this.allDayContainer.setVisibility(View.VISIBLE);
			this.allDayOnOffOptionView.setEnabled(startTimeEnabled);
			this.allDayOnOffOptionView.setOnCheckedChangeListener(this.allDayCheckedChangeListener);
		} else {
			this.allDayContainer.setVisibility(View.GONE);
		}

		// start Time
		this.startTimeInfo.setButtonsEnabled(startTimeEnabled);

		// end Time
		this.endTimeInfo.setButtonsEnabled(endTimeEnabled);
		this.endTimeContainer.setVisibility(endTimeVisible ? View.VISIBLE : View.GONE);

		// description
		this.descriptionContainer.setVisibility(descriptionVisible ? View.VISIBLE : View.GONE);
		// Clearing the listener when the description is not clickable removes a listener set by an
		// earlier pass; a hidden description keeps whatever listener it had.
		if (descriptionVisible) {
			if (descriptionClickable) {
				OLLRFBGDrawable.createSquareLightBgNoBorder(this.descriptionContainer);
			} else {
				this.descriptionContainer.setBackgroundResource(R.color.transparent);
			}
			this.descriptionContainer.setOnClickListener(descriptionClickable ? this.descriptionContainerClickListener : null);
		}

		this.setValidateButtonVisible(validateVisible);
	}

	/**
	 * Returns null for a null event or an empty recurrence list, and expects recurring_time_info
	 * to be non-null otherwise. The last day is the event end in millis. A weekday flag is set for
	 * each entry whose code maps to that Calendar day, so duplicates change nothing and codes that
	 * map to no day are skipped.
	 */
	private RecurringTimeInformationList userEventToRecurringTimeInformationList (UserEvent userEvent) {
		if (userEvent == null) {
			return null;
		}
		List<RecurringTimeInformation> userEventRecurringTimeInformationList = userEvent.recurring_time_info;
		if (userEventRecurringTimeInformationList.isEmpty()) {
			return null;
		}
		long endDayTimeMillis = userEvent.end * 1000L;

		boolean monday = false;
		boolean tuesday = false;
		boolean wednesday = false;
		boolean thursday = false;
		boolean friday = false;
		boolean saturday = false;
		boolean sunday = false;
		for (RecurringTimeInformation info : userEventRecurringTimeInformationList) {
			if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == Calendar.MONDAY) {
				monday = true;
			} else if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == Calendar.TUESDAY) {
				tuesday = true;
			} else if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == Calendar.WEDNESDAY) {
				wednesday = true;
			} else if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == Calendar.THURSDAY) {
				thursday = true;
			} else if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == Calendar.FRIDAY) {
				friday = true;
			} else if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == Calendar.SATURDAY) {
				saturday = true;
			} else if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == Calendar.SUNDAY) {
				sunday = true;
			}
		}

		return new RecurringTimeInformationList(endDayTimeMillis, monday, tuesday, wednesday, thursday, friday, saturday, sunday);
	}

	@Override
	protected void actionValidateButton (OLLAUIActionListenerCallback callback) {

		if (this.killed) {
			return;
		}

		if (this.titleEditText.getText().length() == 0) {
			AndroidUtils.showMessageDialog(this.controller.getMainActivity(), R.string.title_cannot_be_empty);
		} else {
			long endTimeMillis;
			List<RecurringTimeInformation> recurringTimeInformationArray;

			// A one-off event ends at the end picker. A recurring one ends on the recurrence's
			// last day at the end picker's hour and minute; for example, last day May 30 with an
			// 11:15 end gives May 30 11:15. Each entry stores its start and end as seconds from
			// the start of the day.
			if (this.recurringTimeInformationList == null) {
				endTimeMillis = this.endTimeInfo.getTimeInMillis();
				recurringTimeInformationArray = null;
			} else {
				GregorianCalendar c = new GregorianCalendar();
				c.setTimeInMillis(this.recurringTimeInformationList.endDayStartTimeMillis);
				c.set(GregorianCalendar.HOUR_OF_DAY, this.endTimeInfo.getHourOfDay());
				c.set(GregorianCalendar.MINUTE, this.endTimeInfo.getMinute());

				endTimeMillis = c.getTimeInMillis();
				recurringTimeInformationArray = this.recurringTimeInformationList.toUserEventRecuringTimeInformationList(Utils.timeMillisToSecondsFromDayStart(this.startTimeInfo.getTimeInMillis()),
						Utils.timeMillisToSecondsFromDayStart(this.endTimeInfo.getTimeInMillis()));
			}

			// For events with user_id 0 only the reminder is written, and only when an id is
			// known.
			if ((this.originalUserEvent != null) && (this.originalUserEvent.user_id == 0)) {
				if (this.originalUserEventId != null) {
					this.controller.getScheduleManager().applyUserEventModifyReminder(this.originalUserEventId, this.reminderInfo.getSelectedValue());
				}
				this.closeSubPage();
				callback.onUIActionCompleted();
			} else {
				// Types 36 and 3 can only be modified; with no loaded event nothing is saved and
				// the page stays open with the callback uncompleted.
				if ((this.userEventType == 36) || (this.userEventType == 3)) {
					if (this.originalUserEvent != null) {
						this.controller.getScheduleManager().applyUserEventModify(this.originalUserEvent.local_id, this.titleEditText.getText().toString(), this.descriptionTextView.getText().toString(),
								this.allDayOnOffOptionView.isChecked(), this.startTimeInfo.getTimeInMillis(), endTimeMillis, this.reminderInfo.getSelectedValue(), recurringTimeInformationArray,
								this.mapLocationInfo.getSelectedLocationDescription(), this.mapLocationInfo.getSelectedLocationLatitude(), this.mapLocationInfo.getSelectedLocationLongitude(), null);
						this.closeSubPage();
						callback.onUIActionCompleted();
					}
				} else {
					if (this.originalUserEvent == null) {
						if (this.userEventType == 13) {
							this.controller.getScheduleManager().applyTodoCreate(this.titleEditText.getText().toString(), this.descriptionTextView.getText().toString(), this.startTimeInfo.getTimeInMillis(),
									this.reminderInfo.getSelectedValue(), (this.forcedExtraId == null ? 0 : this.forcedExtraId));

						} else {
							this.controller.getScheduleManager().applyUserEventCreate(this.userEventType, this.titleEditText.getText().toString(), this.descriptionTextView.getText().toString(),
									this.allDayOnOffOptionView.isChecked(), this.startTimeInfo.getTimeInMillis(), endTimeMillis, this.reminderInfo.getSelectedValue(), recurringTimeInformationArray,
									this.mapLocationInfo.getSelectedLocationDescription(), this.mapLocationInfo.getSelectedLocationLatitude(), this.mapLocationInfo.getSelectedLocationLongitude(),
									(this.forcedExtraId == null ? 0 : this.forcedExtraId));
						}
					} else {
						this.controller.getScheduleManager().applyUserEventModify(this.originalUserEvent.local_id, this.titleEditText.getText().toString(), this.descriptionTextView.getText().toString(),
								this.allDayOnOffOptionView.isChecked(), this.startTimeInfo.getTimeInMillis(), endTimeMillis, this.reminderInfo.getSelectedValue(), recurringTimeInformationArray,
								this.mapLocationInfo.getSelectedLocationDescription(), this.mapLocationInfo.getSelectedLocationLatitude(), this.mapLocationInfo.getSelectedLocationLongitude(),
								(this.forcedExtraId == null ? 0 : this.forcedExtraId));
					}
					this.closeSubPage();
					callback.onUIActionCompleted();
				}
			}

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dravizo.view.page.AbstractSubPage#getAnalyticsCurrentContext()
	 */
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext () {
		// Maps type and mode to an analytics context. Type 13 gives ADD_TO_DO when new and
		// TO_DO_DETAILS otherwise; types 12 and 36 give NEW_EXAM or EXAM_DETAILS. A new type 0
		// gives ADD_USER_EVENT, type 15 gives STUDY_SESSION in both modes, and anything else,
		// including an existing type 0, gives USER_EVENT_DETAILS.
		return (this.userEventType == 13 ? (this.originalUserEventId == null ? OLLAAppContext.ADD_TO_DO : OLLAAppContext.TO_DO_DETAILS)
				: (((this.userEventType == 12) || (this.userEventType == 36)) ? (this.originalUserEventId == null ? OLLAAppContext.NEW_EXAM : OLLAAppContext.EXAM_DETAILS)
						: ((this.userEventType == 0) && (this.originalUserEventId == null) ? OLLAAppContext.ADD_USER_EVENT
								: (this.userEventType == 15 ? OLLAAppContext.STUDY_SESSION : OLLAAppContext.USER_EVENT_DETAILS))));
	}
}
