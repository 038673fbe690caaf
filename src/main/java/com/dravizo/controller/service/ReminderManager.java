/*
 * Keeps per-user reminders in a SQLite table and turns them into AlarmManager wake-up alarms that
 * come back as broadcasts and become notifications. Public calls and lifecycle hooks post their
 * work to the service queue, where reminders are written to or removed from the table and
 * scheduled or cancelled with the alarm service. When an alarm broadcast arrives, its extras
 * describe the reminder: a recurring one is rescheduled for its next time, the table records the
 * notify time, and a notification is shown while a user is logged in. The lastNotifiedTime column
 * links these paths, since scheduling skips any time not after it. onCreate must run first,
 * because it creates the database helper, alarm manager and receiver registration the other
 * methods use.
 */
package com.dravizo.controller.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.dravizo.OLLAppConstants;
import com.dravizo.androidutils.DBCursorIterator;
import com.dravizo.controller.service.reminder.AbstractReminderInfo;
import com.dravizo.controller.service.reminder.OneShotReminderInfo;
import com.dravizo.controller.service.reminder.RecurringReminderInfo;
import com.dravizo.controller.service.reminder.ReminderDBHelper;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple4NN;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Manages the alarms that need to be set up for the schedule or event reminders.
 *
 */
@SuppressLint("Recycle")
public class ReminderManager extends AbstractOLLServiceManager {
	/**
	 * Extra keys carry every field the receiver needs, so a fired alarm can be handled without
	 * reading the table; the message uses the literal key "oll_intent_message" in both the writer
	 * and the reader, and the two must stay equal.
	 */
	private static final String INTENT_EXTRA_REMINDER_ID_KEY = "id";
	private static final String INTENT_EXTRA_REMINDER_TYPE_KEY = "type";
	private static final String INTENT_EXTRA_OBJECT_ID_KEY = "objectId";
	private static final String INTENT_EXTRA_RECURRING_KEY = "recurring";
	private static final String INTENT_EXTRA_RECURRING_TIME_INFO = "recurringTimeInfo";
	private static final String INTENT_EXTRA_TITLE_KEY = "title";
	private static final String INTENT_EXTRA_TIME_KEY = "time";

	private static final String DB_FILENAME = "reminders.db";

	/**
	 * Created in onCreate from a file in the service's files directory; every read and write below
	 * goes through it.
	 */
	private ReminderDBHelper databaseHelper;

	private AlarmManager alarmManager;

	/**
	 * Action string built from the package name plus ".reminder", shared by the scheduled intents,
	 * the cancel intent and the receiver's filter; all three must use the same value or alarms
	 * will not be matched or received.
	 */
	private final String intentNameFilter;

	/**
	 * Constructor
	 * @param parent
	 */
	ReminderManager(OLLService parent) {
		super(parent);

		this.intentNameFilter = OLLAppConstants.getAppPackageName(this.service) + ".reminder";
	}


	/**
	 * Reads the reminders stored in the database and tells the alarm service to schedule them.
	 */
	private void addAllRemindersFromDB() {
		this.service.serviceQueue.postRunnable(new Runnable() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void run() {
				addAllRemindersFromDBRun();
			}
		});
	}

	/**
	 * Reads the reminders stored in the database and tells the alarm service to schedule them.
	 */
	private void addAllRemindersFromDBRun() {
		// Only rows of the current session user are read, so after a user switch the other user's
		// reminders are not scheduled.
		List<AbstractReminderInfo> reminders = readRemindersFromDBRun();

		for (AbstractReminderInfo reminder : reminders) {
			scheduleReminderInAlarmService(reminder);
		}
	}

	private void addReminderRun(AbstractReminderInfo _reminder) {

		// A null reminder is ignored, so nothing is stored or scheduled for it.
		if (_reminder != null) {
			//add reminder to DB
			addRemindersToDB(_reminder);

			//add reminder to alarm manager
			scheduleReminderInAlarmService(_reminder);
		}
	}

	private void addRemindersToDB(AbstractReminderInfo _reminder) {
		SQLiteDatabase db = this.databaseHelper.getWritableDatabase();

		ContentValues values = new ContentValues();

		int _id = _reminder.reminderId;
		int type = _reminder.reminderType;
		int userPk = this.service.sessionManager.getUserId();

		// Each row is keyed by reminder id, type and session user id, so the same reminder id can
		// exist once per type and per user.
		String where = "_id = " + _id + " and type = " + type + " and OLLCurrentAppUserId = " + userPk;

		// A new row starts with the current time as lastNotifiedTime, so only a notify time later
		// than now gets scheduled; an existing row keeps its stored value so re-adding a reminder
		// does not replay a time already shown.
		long lastNotifiedTime = System.currentTimeMillis();
		Cursor cursor = this.databaseHelper.getReadableDatabase().query("reminder", new String[] { "lastNotifiedTime" }, where, null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			lastNotifiedTime = cursor.getLong(0);
		}
		cursor.close();

		values.put("_id", _id);
		values.put("type", type);
		values.put("OLLCurrentAppUserId", userPk);
		values.put("objectId", _reminder.objectId);
		values.put("recuring", _reminder.isRecurring() ? 1 : 0);
		values.put("recuringTimeInfo", _reminder.getRecurringTimeInfoListString());
		values.put("startTime", _reminder.getStartTimeMillis());
		values.put("title", _reminder.title);
		values.put("message", _reminder.message);
		// The stored initialAlertTime is what getReminderValueMillis later returns to callers.
		values.put("initialAlertTime", _reminder.getInitialAlertTimeMillis());
		values.put("lastNotifiedTime", lastNotifiedTime);

		//replace any existing entry for this reminder
		db.insertWithOnConflict("reminder", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}


	private void alarmEventReceived(final Context context, final Intent intent) {
		this.service.serviceQueue.postRunnable(new Runnable() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void run() {
				alarmEventReceivedRun(context, intent);
			}
		});
	}

	private void alarmEventReceivedRun(Context context, Intent intent) {
		// Reads the fields written by scheduleReminderInAlarmService; missing int extras read as 0
		// and a missing boolean as false.
		int reminderId = intent.getExtras().getInt(ReminderManager.INTENT_EXTRA_REMINDER_ID_KEY);
		int reminderType = intent.getExtras().getInt(ReminderManager.INTENT_EXTRA_REMINDER_TYPE_KEY);

		int objectId = intent.getExtras().getInt(ReminderManager.INTENT_EXTRA_OBJECT_ID_KEY);
		boolean isRecurring = intent.getExtras().getBoolean(ReminderManager.INTENT_EXTRA_RECURRING_KEY);
		String title = intent.getExtras().getString(ReminderManager.INTENT_EXTRA_TITLE_KEY);
		String message = intent.getExtras().getString("oll_intent_message");


		//Reschedule Alarm for next time if necessary
		if (isRecurring) {
			long previousNotifiedTime = intent.getExtras().getLong(ReminderManager.INTENT_EXTRA_TIME_KEY);
			long recuringTimeMillis = computeReminderTimeForRecuringReminder(RecurringReminderInfo.stringToRecurringTimeInformationQuadrupletList(
					intent.getExtras().getString(ReminderManager.INTENT_EXTRA_RECURRING_TIME_INFO)));

			// An alarm that fires slightly before its set time would make the next-time search
			// return that same time again, so equal values are skipped and a -1 (no matching day
			// within a week) schedules nothing.
			if (recuringTimeMillis != -1 && previousNotifiedTime != recuringTimeMillis) { //Ensures that we indeed don't reschedule reminder that already have been scheduled with that time.
				// Uses the same request code as scheduling, and FLAG_UPDATE_CURRENT replaces the
				// extras of the existing pending intent with those of the received intent.
				PendingIntent sender = PendingIntent.getBroadcast(this.service, reminderId * reminderType, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				this.alarmManager.set(AlarmManager.RTC_WAKEUP, recuringTimeMillis, sender);
			}
		}


		//Only show reminders when a user is logged in
		if (this.service.getSessionManager().getUserId() != 0) {
			// A reminder type of -1 is tagged as a course reminder; any other type is tagged as an
			// event reminder.
			OLLNotificationsManager.NotificationsTag tag = reminderType == -1 ? OLLNotificationsManager.NotificationsTag.APP_REMINDER_COURSE : OLLNotificationsManager.NotificationsTag.APP_REMINDER_EVENT;

			// Also stores the current time as lastNotifiedTime, so a later rescheduling pass (for
			// example at service start) skips times that are not after this notification.
			updateReminderLastNotifiedToNow(reminderId, reminderType); //Updating before notifying avoids the possibility to have two notification with the same id

			//Show a notification to the user
			OLLNotificationsManager.showNotification(context, this.service.settingsManager,
					tag.name(), objectId, title, message, null);
		}

	}

	/**
	 * Returns the next alert time from today to the same weekday next week, or -1 if there is none. Each
	 * tuple holds a day code, the start and end of its active period in seconds, and the alert
	 * offset in seconds from local midnight. The smallest offset on the first matching day wins.
	 */
	private long computeReminderTimeForRecuringReminder(List<Tuple4NN<Integer, Long, Long, Long>> recurringTimeInfoList) {
		// Only the date is kept from the current calendar; the loop rebuilds each candidate day
		// from year, month and day so its time fields start at midnight.
		GregorianCalendar gc = new GregorianCalendar();
		int year = gc.get(Calendar.YEAR);
		int month = gc.get(Calendar.MONTH);
		int day = gc.get(Calendar.DAY_OF_MONTH);
		long currentTimeMillis = System.currentTimeMillis();
		long smallestDeltaTime = Long.MAX_VALUE;
		gc = null;

		// Eight passes cover today through the same weekday next week; day + i past the month end
		// rolls into the next month because GregorianCalendar is lenient by default.
		for (int i = 0; i < 8; i++) {

			gc = new GregorianCalendar(year, month, day + i);

			for (Tuple4NN<Integer, Long, Long, Long> dayTime : recurringTimeInfoList) {
				// The stored day code is converted into a Calendar.DAY_OF_WEEK value so it can be
				// compared with the candidate day.
				int dayOfWeekCode = UserEvent.getGregorianCodeFromDayCode(dayTime.get1());
				long dayStartTimeMillis = dayTime.get2() * 1000L;
				long dayEndTimeMillis = dayTime.get3() * 1000L;
				long alertTimeSeconds = dayTime.get4();

				// A tuple matches when its weekday is the candidate day, now lies inside its start
				// and end period, the alert moment on that day is still ahead, and its offset is
				// smaller than any found so far.
				if (dayOfWeekCode == gc.get(Calendar.DAY_OF_WEEK) && //day of week OK
						currentTimeMillis > dayStartTimeMillis && currentTimeMillis < dayEndTimeMillis && //between start and end dates
						currentTimeMillis < (gc.getTimeInMillis() + (alertTimeSeconds * 1000L)) && smallestDeltaTime > alertTimeSeconds * 1000L) { //alert time not passed yet
					smallestDeltaTime = alertTimeSeconds * 1000L;
				}
			}

			//only search another day if necessary
			if (smallestDeltaTime != Long.MAX_VALUE) {
				// The first day with any match ends the search, so a later day is never chosen
				// over an earlier one even if its offset is smaller.
				break;
			}
		}


		//No matching time within the next week
		if (smallestDeltaTime == Long.MAX_VALUE) {
			return -1;
		}

		//Set the alert's hour and minute on the found day
		int hours = (int)(smallestDeltaTime / 1000L / 3600L);
		int minutes = (int)((smallestDeltaTime - (hours * 3600 * 1000)) / 1000L / 60L);

		gc.set(Calendar.HOUR_OF_DAY, hours);
		gc.set(Calendar.MINUTE, minutes);

		return gc.getTimeInMillis();
	}


	private long getLastNotifiedTime(AbstractReminderInfo _reminder) {
		int _id = _reminder.reminderId;
		int type = _reminder.reminderType;
		int userPk = this.service.sessionManager.getUserId();

		String where = "_id = " + _id + " and type = " + type + " and OLLCurrentAppUserId = " + userPk;

		Cursor cursor = this.databaseHelper.getReadableDatabase().query("reminder",
				new String[] { "lastNotifiedTime" },
				where, null, null, null, null);

		// Returns -1 when the reminder has no row, so any computed notify time other than -1
		// passes the check in scheduleReminderInAlarmService.
		long toReturn = -1;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			toReturn = cursor.getLong(0);
		}

		cursor.close();

		return toReturn;
	}

	private List<AbstractReminderInfo> readRemindersFromDBRun() {
		Cursor rawQuery = this.databaseHelper.getReadableDatabase().rawQuery(
				"select _id,type,objectId,recuring,recuringTimeInfo,startTime,title,message,initialAlertTime" +
						" from reminder where OLLCurrentAppUserId = " + this.service.sessionManager.getUserId(), null);

		List<AbstractReminderInfo> result = new ArrayList<AbstractReminderInfo>();
		// Column indexes in getItem follow the order of the select list above; changing either
		// requires changing the other.
		new DBCursorIterator<AbstractReminderInfo>(rawQuery) {

			@Override
			protected AbstractReminderInfo getItem(Cursor cursor) {
				int _id = cursor.getInt(0);
				int type = cursor.getInt(1);
				int objectId = cursor.getInt(2);
				boolean isRecurring = (cursor.getInt(3) == 1);
				String recuringTimeInfoStr = cursor.getString(4);
				long startTime = cursor.getLong(5);
				String title = cursor.getString(6);
				String message = cursor.getString(7);
				long initialAlertTimeMillis = cursor.getLong(8);

				AbstractReminderInfo toReturn;
				// Recurring rows are rebuilt from the parsed time-info string and do not use the
				// startTime column; one-shot rows use startTime as their notify time.
				if (isRecurring) {
					List<Tuple4NN<Integer, Long, Long, Long>> recurringTimeInfoList = RecurringReminderInfo.stringToRecurringTimeInformationQuadrupletList(recuringTimeInfoStr);

					toReturn = new RecurringReminderInfo(_id, type, objectId, title, message, initialAlertTimeMillis,
							recurringTimeInfoList);
				}else {
					toReturn = new OneShotReminderInfo(_id, type, objectId, title, message, startTime, initialAlertTimeMillis);
				}
				return toReturn;

			}
		}.getResultsList(result);

		return result;
	}

	private void removeReminderFromDB(int _id, int type) {
		SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		int userPk = this.service.sessionManager.getUserId();

		// Deletion is limited to the current session user, so the same id and type stored for
		// another user stay in the table.
		db.delete("reminder",
				"_id = " + _id + " and type = " + type + " and OLLCurrentAppUserId = " + userPk,
						null);

	}

	private void removeReminderRun(int reminderType, int reminderId) {
		// The intent carries no extras, but PendingIntent matching ignores extras, so the action
		// plus the request code reminderId * reminderType find the alarm set by
		// scheduleReminderInAlarmService.
		Intent intent = new Intent(this.intentNameFilter);
		// The request code must match the one used when scheduling the reminder.
		PendingIntent sender = PendingIntent.getBroadcast(this.service, reminderId * reminderType, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		this.alarmManager.cancel(sender);

		//Remove from DB
		removeReminderFromDB(reminderId, reminderType);
	}

	/**
	 * Schedule the reminder through the Alarm Manager according to its necessary criteria.
	 * @param reminder
	 */
	private void scheduleReminderInAlarmService(AbstractReminderInfo reminder) {

		// The request code must match the one used when cancelling the reminder.
		int notificationId = reminder.reminderId * reminder.reminderType;

		// Every field is written into the intent so the receiver can rebuild the reminder and
		// reschedule recurring ones from the extras alone.
		Intent intent = new Intent(this.intentNameFilter);
		intent.putExtra(ReminderManager.INTENT_EXTRA_REMINDER_ID_KEY, reminder.reminderId);
		intent.putExtra(ReminderManager.INTENT_EXTRA_REMINDER_TYPE_KEY, reminder.reminderType);
		intent.putExtra(ReminderManager.INTENT_EXTRA_OBJECT_ID_KEY, reminder.objectId);
		intent.putExtra(ReminderManager.INTENT_EXTRA_RECURRING_KEY, reminder.isRecurring());
		intent.putExtra(ReminderManager.INTENT_EXTRA_RECURRING_TIME_INFO, reminder.getRecurringTimeInfoListString());
		intent.putExtra(ReminderManager.INTENT_EXTRA_TITLE_KEY, reminder.title);
		intent.putExtra("oll_intent_message", reminder.message);
		long notifyTime;
		if (reminder.isRecurring()) {
			// Recurring reminders get the next matching time within a week, which may be -1;
			// one-shot reminders use their start time directly.
			notifyTime = computeReminderTimeForRecuringReminder(((RecurringReminderInfo)reminder).recurringTimeInformationQuadrupletList);
		}else {
			notifyTime = reminder.getStartTimeMillis();
		}

		// Stored so the receiver can compare the next computed time with the time this alarm was
		// set for.
		intent.putExtra(ReminderManager.INTENT_EXTRA_TIME_KEY, notifyTime);

		//since we use lastNotifiedTime to know if we already have scheduled a reminder and we don't want to miss the first one
		//we only schedule the alarm if its time is strictly above lastNotifiedTime
		if (notifyTime != -1 && notifyTime > getLastNotifiedTime(reminder)) {
			PendingIntent sender = PendingIntent.getBroadcast(this.service, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// RTC_WAKEUP uses wall-clock time and wakes the device when the time arrives.
			this.alarmManager.set(AlarmManager.RTC_WAKEUP, notifyTime, sender);
		}
	}

	private void updateReminderLastNotifiedToNow(int _id, int type) {
		int userPk = this.service.sessionManager.getUserId();

		String where = "_id = " + _id + " and type = " + type + " and OLLCurrentAppUserId = " + userPk;

		Cursor cursor = this.databaseHelper.getReadableDatabase().query("reminder", new String[] { "lastNotifiedTime" }, where, null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
		}
		cursor.close();

		// The update keeps only the rows matched by id, type and user and overwrites their
		// lastNotifiedTime with the current time; a missing row is left unchanged since update
		// does not insert.
		ReminderDBHelper databaseHelper = this.databaseHelper;
		ContentValues values = new ContentValues();
		values.put("_id", _id);
		values.put("type", type);
		values.put("OLLCurrentAppUserId", userPk);
		values.put("lastNotifiedTime", System.currentTimeMillis());

		databaseHelper.getWritableDatabase().update("reminder", values, where, null);
	}

	/**
	 * Schedule the reminder in the Alarm Manager
	 * @param _reminder
	 */
	public void addReminder(final AbstractReminderInfo _reminder) {
		// The reminder is stored and scheduled later on the service queue, not on the caller's
		// thread.
		this.service.serviceQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				addReminderRun(_reminder);
			}
		});
	}


	public void getReminderValueMillis(final int _reminderType, final int _reminderId, final Callback<Long> _callback) {
		this.service.serviceQueue.postRunnable(new Runnable() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void run() {
				// Reads the stored initialAlertTime for one reminder of the current user.
				String query = "select initialAlertTime from reminder where type = " + _reminderType +
						" and _id = " + _reminderId + " and OLLCurrentAppUserId = "
						+ ReminderManager.this.service.sessionManager.getUserId();
				Cursor cursor = ReminderManager.this.databaseHelper.getReadableDatabase().rawQuery(query, null);

				Long result = new DBCursorIterator<Long>(cursor) {
					@Override
					protected Long getItem(Cursor cursor) {
						return cursor.getLong(0);
					}
				}.getFirstResult();

				// The callback receives -1 when no row matches, so callers can tell a missing
				// reminder from a stored value; it runs on the service queue, not on the caller's
				// thread.
				_callback.result(result == null ? -1L : result);
			}
		});
	}

	@Override
	void onCreate() {
		// The database file sits in the service's private files directory under the fixed name
		// reminders.db.
		String path = this.service.getFilesDir().getAbsolutePath() + File.separator + DB_FILENAME;
		this.databaseHelper = new ReminderDBHelper(this.service, path);

		this.alarmManager = (AlarmManager) (AlarmManager) this.service.getSystemService(Context.ALARM_SERVICE);


		//register alarm receiver
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13 the receiver is registered as not exported, so broadcasts from other
			// apps are not delivered to it while the app's own alarms still are.
			this.service.registerReceiver(this.alarmReceiver, new IntentFilter(this.intentNameFilter), Context.RECEIVER_NOT_EXPORTED);
		}else {
			this.service.registerReceiver(this.alarmReceiver, new IntentFilter(this.intentNameFilter));
		}

		//Add the event reminder to the alarm manager when starting the service
		addAllRemindersFromDB();
	}

	void onDestroy() {
		// Undoes the registration made in onCreate; the two calls must stay paired.
		this.service.unregisterReceiver(this.alarmReceiver);
	}

	public void removeReminder(final int _reminderType, final int _reminderId) {
		this.service.serviceQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				removeReminderRun(_reminderType, _reminderId);
			}
		});
	}

	@Override
	public void onUserLogout() {
		this.service.serviceQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				// The user id is read when the runnable runs, so it cancels the reminders of
				// whoever is the session user at that moment, and each is removed from both the
				// alarm service and the table.
				List<AbstractReminderInfo> existingReminders = readRemindersFromDBRun();
				for (AbstractReminderInfo existingReminder : existingReminders) {
					removeReminderRun(existingReminder.reminderType, existingReminder.reminderId);
				}
			}
		});
	}

	/**
	 * Initialized with the field, so it exists before onCreate registers it; each broadcast is
	 * handed to the service queue through alarmEventReceived.
	 */
	private final BroadcastReceiver alarmReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			alarmEventReceived(context, intent);
		}
	};

}
