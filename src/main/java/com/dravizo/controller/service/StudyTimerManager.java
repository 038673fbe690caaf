package com.dravizo.controller.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.controller.service.studytimer.SchoolCourseTimerInfo;

public class StudyTimerManager {
	
	private static final String INTENT_NAME_FILTER = "com.dravizo.studytimer";
	private static final String INTENT_EXTRA_IS_BREAK = "isBreak";

	private final OLLService service;
	private AlarmManager am;
	/**
	 * equals -1 if there is no current study-id
	 */
	private int currentSchoolCourseId = -1;
	private String currentSchoolCourseCode = null;
	private long currentStartedTimeMillis = -1;
	private long currentPauseTimeMillis = -1;
	private long totalPauseTimeMillis = 0;
	
	public StudyTimerManager(OLLService service) {
		this.service = service;
	}
	
	/**
	 * Should be called in OLLService.onCreate()
	 */
	void onCreate(){
		// Must run before any start, pause or resume, since scheduling and cancelling both use
		// this manager.
		am = (AlarmManager)service.getSystemService(Context.ALARM_SERVICE);
		
		//Register for alarm events
		service.registerReceiver(br, new IntentFilter(StudyTimerManager.INTENT_NAME_FILTER));
	}
	
	/**
	 * Should be called in OLLService.onDestroy()
	 */
	void onDestroy() {
		service.unregisterReceiver(br);
	}
	
	private long getStudyIterationTimeMillis() {
		if (service.settingsManager.getStudyTimerType() == 0) {
			return 25 * 60 * 1000; //25 minutes
		}
		else {
			return 45 * 60 * 1000; //45 minutes
		}
	}
	
	private long getBreakIterationTimeMillis() {
		if (service.settingsManager.getStudyTimerType() == 0) {
			return 5 * 60 * 1000; //5 minutes
		}
		else {
			return 15 * 60 * 1000; //15 minutes
		}
	}
	
	/**
	 * @return the current school course info
	 */
	public SchoolCourseTimerInfo getSchoolCourseTimerInfo() {

		if (currentSchoolCourseId == -1) {
			//Not studying
			return new SchoolCourseTimerInfo(
					0, 
					false, 
					getStudyIterationTimeMillis(), 
					getStudyIterationTimeMillis(),
					0
			);
		}
		else {
			//Studying
			
			boolean isStudying = currentPauseTimeMillis == -1;
			
			long timeFromStarted;
			if (isStudying) {
				timeFromStarted = System.currentTimeMillis() - currentStartedTimeMillis - totalPauseTimeMillis;
			}
			else {
				// While paused, elapsed time is frozen at the moment of the pause.
				timeFromStarted = currentPauseTimeMillis - currentStartedTimeMillis - totalPauseTimeMillis;
			}
			
			//Determine in which iteration and if we are in a study session (pair of study AND break iteration)
			int iterationNumber = (int) (timeFromStarted / (getStudyIterationTimeMillis() + getBreakIterationTimeMillis()));
			long timeFromStartedOfCurrentIteration = timeFromStarted % (getStudyIterationTimeMillis() + getBreakIterationTimeMillis());
			//If the study iteration is finished and we are in a break iteration
			boolean isBreak = timeFromStartedOfCurrentIteration >= getStudyIterationTimeMillis();
			
			
			// Study time is elapsed time minus the breaks of finished iterations, minus the part
			// of the current break already spent. For type 0 at 57 minutes: 57 - 1*5 = 52, then
			// the break is 2 minutes in, giving 50.
			long accumulatedStudyTimeMillis = timeFromStarted - iterationNumber * getBreakIterationTimeMillis();
			//The time already done this iteration of the study
			if (isBreak) {
				accumulatedStudyTimeMillis -= timeFromStartedOfCurrentIteration - getStudyIterationTimeMillis();
			}
			
			
			int timerStatus = isBreak ? 2 : 1;
			long currentIterationremainingTimeMillis = 
					isBreak ? 
					(getStudyIterationTimeMillis() + getBreakIterationTimeMillis() - timeFromStartedOfCurrentIteration) : //remaining time until the end of this break iteration
					(getStudyIterationTimeMillis() - timeFromStartedOfCurrentIteration); //remaining time until the break iteration after this study iteration
			long currentIterationTotalTimeMillis = isBreak ? getBreakIterationTimeMillis() : getStudyIterationTimeMillis();
			
			
			return new SchoolCourseTimerInfo(
					timerStatus, 
					isStudying, //playing the study timer
					currentIterationremainingTimeMillis, 
					currentIterationTotalTimeMillis, 
					accumulatedStudyTimeMillis
			);
		}
	}

	public void startStudyingSchoolCourse(int schoolCourseId, String schoolCourseCode) {

		this.currentSchoolCourseId = schoolCourseId;
		this.currentSchoolCourseCode = schoolCourseCode;
		this.currentStartedTimeMillis = System.currentTimeMillis();
		this.currentPauseTimeMillis = -1;
		this.totalPauseTimeMillis = 0;
		
		//add a scheduled notification
		addOrUpdateScheduledNotification();
	}
	
	public void pauseStudyingSchoolCourse() {
		//Remove scheduled notification
		removeScheduledNotification();
		currentPauseTimeMillis = System.currentTimeMillis();
	}
	
	public void resumeStudyingSchoolCourse() {
		// Adds this pause's length to the total so elapsed time excludes it; expects
		// pauseStudyingSchoolCourse to have set the pause time first.
		totalPauseTimeMillis = System.currentTimeMillis() - currentPauseTimeMillis + totalPauseTimeMillis;
		currentPauseTimeMillis = -1;
		//add a scheduled notification
		addOrUpdateScheduledNotification();
	}

	public void stopStudyingSchoolCourse(){
		if (currentSchoolCourseId != -1) {

			//Remove scheduled notification
			removeScheduledNotification();

			// The cancel above must run while the id is still set, because the id is the alarm's
			// request code and an id of -1 skips the cancel.
			int courseId = currentSchoolCourseId;
			String courseCode = currentSchoolCourseCode;
			
			currentSchoolCourseId = -1;
			currentSchoolCourseCode = null;
			
			service.scheduleManager.applyStudySessionCreate(courseId, courseCode, currentStartedTimeMillis, System.currentTimeMillis());
		}
	}

	/**
	 * Should be called on a logout request. It cancels the scheduled notification
	 */
	public void manageUserLogout() {
		removeScheduledNotification();
	}
	
	private void addOrUpdateScheduledNotification() {
		
		SchoolCourseTimerInfo schoolCourseTimerInfo = getSchoolCourseTimerInfo();
		
		if (currentSchoolCourseId != -1) {
			Intent intent = new Intent(INTENT_NAME_FILTER);
			intent.putExtra(INTENT_EXTRA_IS_BREAK, schoolCourseTimerInfo.timerStatus == 2);
			long time = System.currentTimeMillis() + schoolCourseTimerInfo.currentIterationremainingTimeMillis;
			// The course id is the request code, so a later call with the same id replaces this
			// alarm, and FLAG_UPDATE_CURRENT refreshes the isBreak extra.
			PendingIntent pi = PendingIntent.getBroadcast(service, currentSchoolCourseId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			am.set(AlarmManager.RTC_WAKEUP, time, pi);
		}
	}
	
	
	private void removeScheduledNotification() {
		if (currentSchoolCourseId != -1) {			
			Intent intent = new Intent(INTENT_NAME_FILTER);
			// Matches the scheduled alarm by action and request code only; extras take no part in
			// the match.
			PendingIntent pi = PendingIntent.getBroadcast(service, currentSchoolCourseId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);		
			am.cancel(pi);
		}
	}
	
	
	private final BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			alarmEventReceived(context, intent);
		}
	};
	
	
	//All actions for alarm event here
	private void alarmEventReceived(Context context, Intent intent) {
		// After a stop the code is null, so a late alarm shows nothing and schedules no further
		// alarm.
		if (this.currentSchoolCourseCode != null) {
			String message = intent.getExtras().getBoolean(INTENT_EXTRA_IS_BREAK) ? 
					service.getResources().getText(R.string.break_is_over).toString() : 
					service.getResources().getText(R.string.take_a_break).toString();
			
			if(service.getSessionManager().getUserId() != 0){ //Show only if logged in
				OLLNotificationsManager.showNotification(context, service.settingsManager, OLLNotificationsManager.NotificationsTag.STUDY_TIMER.name(), 0, OLLAppConstants.getAppName(service), message, null);
			}
			
			//Create next notification in study
			addOrUpdateScheduledNotification();
		}
	}
	
}
