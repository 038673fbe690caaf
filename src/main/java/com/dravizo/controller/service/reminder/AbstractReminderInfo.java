package com.dravizo.controller.service.reminder;

/**
 * Base for reminder data. Subclasses decide between a single alert time and a list of recurring
 * times. Callers check isRecurring() before using getStartTimeMillis() or
 * getRecurringTimeInfoListString(), because each subclass returns a placeholder for the other
 * kind.
 */
public abstract class AbstractReminderInfo
{
	/**
	 * A reminder type indicating the reminder is associated with a School Course Time (event)
	 * The objectId for such reminder will identify the School Course Time Id
	 */
	public static final int REMINDER_TYPE_SCHOOL_COURSE_TIME = -1;
	/**
	 * A reminder type indicating the reminder is associated with a User Event
	 * The objectId for such reminder will identify the User Event Id
	 */
	public static final int REMINDER_TYPE_USER_EVENT = 1;
	
	
	/**
	 * The Id of the reminder
	 */
	public final int reminderId;
	/**
	 * The type of reminder
	 */
	public final int reminderType;
	
	/**
	 * The Id of the object associated with this reminder
	 * ex: a School Course Time Id or User Event Id.
	 */
	public final int objectId;
	
	/**
	 * Title of the reminder
	 */
	public final String title;
	/**
	 * Message of the reminder
	 */
	public final String message;
	
	/**
	 * The time in millis at which the reminder will be first alerted
	 */
	private final long initialAlertTimeMillis;
	
	
	/**
	 * Constructor
	 * @param reminderId
	 * @param reminderType
	 * @param objectId
	 * @param title
	 * @param message
	 * @param initialAlertTimeMillis
	 */
	AbstractReminderInfo(int reminderId, int reminderType, int objectId, String title, String message, long initialAlertTimeMillis)
	{
		// The constructor is package-private, so only classes in this package can extend this
		// class. Values are stored as given, without checks.
		this.reminderId = reminderId;
		this.reminderType = reminderType;
		this.objectId = objectId;
		this.title = title;
		this.message = message;
		this.initialAlertTimeMillis = initialAlertTimeMillis;
	}
	
	/**
	 * @return whether the reminder information contained in this object is for a recurring reminder
	 */
	public abstract boolean isRecurring();
	
	/**
	 * Returns the start time in millis for alerting a one shot reminder
	 * Note: the value returned has no meaning if isRecurring() == true
	 */
	public abstract long getStartTimeMillis();
	
	/**
	 * Returns the recurring time info list string for recurring reminders
	 */
	public abstract String getRecurringTimeInfoListString();
	
	
	/**
	 * @return the initialAlertTimeMillis
	 */
	public long getInitialAlertTimeMillis()
	{
		return this.initialAlertTimeMillis;
	}
}
