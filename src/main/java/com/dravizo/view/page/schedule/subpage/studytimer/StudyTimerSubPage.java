/*
 * Runs the study timer page for one course on top of the schedule manager, which holds the timer
 * state. This page only sends start, pause, resume, stop and timer-type commands, and redraws from
 * getSchoolCourseTimerInfo. A runnable posted on the page's view redraws the timer once a second
 * until the page is killed, and each button also redraws at once. The history list loads through
 * refreshUIImpl, and a schedule listener reloads it when a type 15 event changes. The course code
 * is fetched once, then used for the title and handed to the manager on start.
 */
package com.dravizo.view.page.schedule.subpage.studytimer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.controller.service.studytimer.SchoolCourseTimerInfo;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.timetable.TimetableResources;

import java.util.List;

/**
 * Pomodoro study timer of a course: start, pause, resume and stop studying (25 minutes of study
 * and 5 of break, or 45 and 15, chosen in the settings). Stopping logs the study session to the
 * course, whose past sessions are listed below the timer.
 */
public class StudyTimerSubPage extends AbstractSubPage {
	
	/**
	 * One second between timer redraws.
	 */
	private static final long TIMER_REFRESH_INTERVAL_MILLIS = 1000;
	
	private final int schoolCourseLocalId;
	/**
	 * Stays empty until getSchoolCourseInfo answers; a start tapped before then passes the empty
	 * code to the manager.
	 */
	private String schoolCourseCode = "";
	
	private TextView statusTextView;
	private TextView timeTextView;
	private ProgressBar progressBar;
	private TextView studiedTextView;
	private View startButton;
	private View pauseButton;
	private View resumeButton;
	private View stopButton;
	private OLLArrayAdapter<UserEvent> historyAdapter;
	
	/**
	 * Reposts itself after each run, so one post keeps it going; the killed check ends the chain
	 * once the page is killed.
	 */
	private final Runnable timerRefreshRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (!StudyTimerSubPage.this.killed) {
				StudyTimerSubPage.this.refreshTimerRun();
				StudyTimerSubPage.this.view.postDelayed(this, TIMER_REFRESH_INTERVAL_MILLIS);
			}
		}
	};
	
	/**
	 * @param mainView the main view
	 * @param schoolCourseLocalId the local id of the course studied
	 */
	public StudyTimerSubPage(@NonNull MainView mainView, int schoolCourseLocalId) {
		super(mainView);
		this.schoolCourseLocalId = schoolCourseLocalId;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_study_timer;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.study_timer;
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.STUDY_TIMER;
	}
	
	@Override
	protected void initComponents(View rootView) {
		this.statusTextView = (TextView) rootView.findViewById(R.id.subpage_study_timer_status_textview);
		this.timeTextView = (TextView) rootView.findViewById(R.id.subpage_study_timer_time_textview);
		this.progressBar = (ProgressBar) rootView.findViewById(R.id.subpage_study_timer_progressbar);
		this.studiedTextView = (TextView) rootView.findViewById(R.id.subpage_study_timer_studied_textview);
		
		this.startButton = rootView.findViewById(R.id.subpage_study_timer_start_button);
		this.startButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STUDY_HEADER_BUTTON) {
			
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				// Passes the course code as known so far, then redraws at once instead of waiting
				// up to a second for the next tick.
				StudyTimerSubPage.this.controller.getScheduleManager().startStudyingSchoolCourse(StudyTimerSubPage.this.schoolCourseLocalId, StudyTimerSubPage.this.schoolCourseCode);
				StudyTimerSubPage.this.refreshTimerRun();
				// Each of the four buttons logs the course's local id with its action.
				callback.onUIActionCompleted(StudyTimerSubPage.this.schoolCourseLocalId);
			}
		});
		this.pauseButton = rootView.findViewById(R.id.subpage_study_timer_pause_button);
		this.pauseButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STUDY_HEADER_BUTTON) {
			
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				StudyTimerSubPage.this.controller.getScheduleManager().pauseStudyingSchoolCourse();
				StudyTimerSubPage.this.refreshTimerRun();
				callback.onUIActionCompleted(StudyTimerSubPage.this.schoolCourseLocalId);
			}
		});
		this.resumeButton = rootView.findViewById(R.id.subpage_study_timer_resume_button);
		this.resumeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STUDY_HEADER_BUTTON) {
			
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				StudyTimerSubPage.this.controller.getScheduleManager().resumeStudyingSchoolCourse();
				StudyTimerSubPage.this.refreshTimerRun();
				callback.onUIActionCompleted(StudyTimerSubPage.this.schoolCourseLocalId);
			}
		});
		this.stopButton = rootView.findViewById(R.id.subpage_study_timer_stop_button);
		this.stopButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STUDY_HEADER_BUTTON) {
			
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				// Stopping logs the session; the history reload comes from the schedule listener
				// below, not from this handler.
				StudyTimerSubPage.this.controller.getScheduleManager().stopStudyingSchoolCourse();
				StudyTimerSubPage.this.refreshTimerRun();
				callback.onUIActionCompleted(StudyTimerSubPage.this.schoolCourseLocalId);
			}
		});
		
		// History rows are display only: ollIsEnabled returns false for every row.
		this.historyAdapter = new OLLArrayAdapter<UserEvent>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				UserEvent session = this.getItem(position);
				// Session start and end are in seconds, so both are scaled by 1000 to millis; e.g.
				// start 1000 and end 2500 give 1,500,000 ms, a 25-minute length.
				return SimpleListElementDisplay.getViewForListAdapter(StudyTimerSubPage.this.controller.getMainActivity(), convertView, parent,
						new SimpleListElementDisplay.SLEDParams.Builder()
								.setLayout(SimpleListElementDisplay.RowLayout.SMALL_ROW)
								.setTitle(Utils.getDateTimeStringFromTimeEpochMillis(session.start * 1000L))
								.setShortDescription(TimetableResources.millisTimeToMinutesTimeString((session.end - session.start) * 1000L)));
			}
			
			@Override
			protected boolean ollIsEnabled(int position) {
				return false;
			}
		};
		((ListView) rootView.findViewById(R.id.subpage_study_timer_history_listview)).setAdapter(this.historyAdapter);
		
		// Shows the settings button, whose tap reaches actionSettingsButton.
		this.setSettingsButtonVisible(true);
		
		// a stop logs a study session (type 15): the history then shows it
		this.addScheduleListener(new OLLScheduleAdapter() {
			
			@Override
			public void userEventChanged(UserEvent userEvent) {
				// Only type 15 changes reload the history; other event edits leave it as it is.
				if (userEvent != null && userEvent.type == 15) {
					StudyTimerSubPage.this.refreshUI();
				}
			}
		});
		
		this.controller.getScheduleManager().getSchoolCourseInfo(this.schoolCourseLocalId, new Callback<SchoolCourseInfo>() {
			
			@Override
			public void result(@Nullable SchoolCourseInfo schoolCourseInfo) {
				// If the course or its info can't be read, the title and code stay as they were.
				if (schoolCourseInfo != null && schoolCourseInfo.course != null) {
					StudyTimerSubPage.this.schoolCourseCode = schoolCourseInfo.course.course_code;
					StudyTimerSubPage.this.setTitleComponentText(schoolCourseInfo.course.course_code);
				}
			}
		});
		
		// Starts the one-second redraw chain; its first run goes through the view's message queue
		// instead of running now.
		this.view.post(this.timerRefreshRunnable);
		// First load of the history.
		this.refreshUI();
	}
	
	/**
	 * Shows the timer's state: the time left in the current study or break period, the time
	 * studied in the session and the buttons that apply
	 */
	private void refreshTimerRun() {
		SchoolCourseTimerInfo timerInfo = this.controller.getScheduleManager().getSchoolCourseTimerInfo();
		// Any status other than not started counts as started, whether the timer is running or
		// paused.
		boolean started = timerInfo.timerStatus != SchoolCourseTimerInfo.TIMER_STATUS_NOT_STARTED;
		
		if (!started) {
			this.statusTextView.setText(R.string.study_timer_ready);
		} else if (!timerInfo.timerRunning) {
			this.statusTextView.setText(R.string.study_timer_paused);
		} else {
			this.statusTextView.setText(timerInfo.timerStatus == SchoolCourseTimerInfo.TIMER_STATUS_DURING_BREAK ? R.string.take_a_break : R.string.study_timer_studying);
		}
		this.timeTextView.setText(TimetableResources.millisTimeToMinutesTimeString(timerInfo.currentIterationremainingTimeMillis));
		// Elapsed over total on a 0 to 1000 scale, multiplied before dividing to keep precision;
		// e.g. total 1,500,000 ms with 375,000 left gives 1000 × 1,125,000 / 1,500,000 = 750.
		this.progressBar.setProgress((int) (1000 * (timerInfo.currentIterationTotalTimeMillis - timerInfo.currentIterationremainingTimeMillis) / timerInfo.currentIterationTotalTimeMillis));
		this.studiedTextView.setText(this.controller.getMainActivity().getString(R.string.study_timer_studied_x, TimetableResources.millisTimeToMinutesTimeString(timerInfo.currentSessionTotalStudiedTime)));
		
		// Not started shows only start; running shows pause and stop; paused shows resume and
		// stop.
		this.startButton.setVisibility(started ? View.GONE : View.VISIBLE);
		this.pauseButton.setVisibility(started && timerInfo.timerRunning ? View.VISIBLE : View.GONE);
		this.resumeButton.setVisibility(started && !timerInfo.timerRunning ? View.VISIBLE : View.GONE);
		this.stopButton.setVisibility(started ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Loads the course's past study sessions, the latest first
	 */
	@Override
	protected void refreshUIImpl(final Runnable refreshEndRunnable) {
		// The adapter is changed only inside runOnUiThread, since this callback's thread isn't
		// fixed here.
		this.controller.getScheduleManager().getStudyHistory(this.schoolCourseLocalId, new Callback<List<UserEvent>>() {
			
			@Override
			public void result(@Nullable final List<UserEvent> sessions) {
				StudyTimerSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						StudyTimerSubPage.this.historyAdapter.clear();
						if (sessions != null) {
							// Added in reverse, so the last session in the given list comes first;
							// e.g. A, B, C shows as C, B, A.
							for (int i = sessions.size() - 1; i >= 0; i--) {
								StudyTimerSubPage.this.historyAdapter.add(sessions.get(i));
							}
						}
						// Runs even when sessions is null, so the base page's refresh always ends.
						refreshEndRunnable.run();
					}
				});
			}
		});
	}
	
	/**
	 * The settings choose the study and break lengths
	 */
	@Override
	protected void actionSettingsButton(OLLAUIActionListenerCallback callback) {
		AndroidUtils.showMultiChoiceDialog(this.controller.getMainActivity(), R.string.study_timer_settings,
				new AndroidUtils.MultiChoiceDialogChoice(R.string.study_timer_type_25_5, OLLAAppAction.ROW_SELECTION, new Runnable() {
					
					@Override
					public void run() {
						// Type 0 sits under the 25/5 label and type 1 under the 45/15 label; the
						// redraw shows the new length at once.
						StudyTimerSubPage.this.controller.getScheduleManager().setStudyTimerType(0);
						StudyTimerSubPage.this.refreshTimerRun();
					}
				}),
				new AndroidUtils.MultiChoiceDialogChoice(R.string.study_timer_type_45_15, OLLAAppAction.ROW_SELECTION, new Runnable() {
					
					@Override
					public void run() {
						StudyTimerSubPage.this.controller.getScheduleManager().setStudyTimerType(1);
						StudyTimerSubPage.this.refreshTimerRun();
					}
				}));
		// Completed when the dialog opens, before any choice is made.
		callback.onUIActionCompleted();
	}
	
}
