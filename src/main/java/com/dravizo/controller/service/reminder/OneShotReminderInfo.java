package com.dravizo.controller.service.reminder;

/**
 * Reminder alerted once, at timeMillis. It carries no recurring time information.
 */
public class OneShotReminderInfo extends AbstractReminderInfo
{
	/**
	 * The time in millis at which to alert the one shot reminder
	 */
	private final long timeMillis;
	
	
	/**
	 * Constructor
	 * @param reminderId
	 * @param reminderType
	 * @param objectId
	 * @param title
	 * @param message
	 * @param timeMillis
	 * @param initialAlertTimeMillis
	 */
	public OneShotReminderInfo(int reminderId, int reminderType, int objectId, String title, String message, long timeMillis, long initialAlertTimeMillis)
	{
		super(reminderId, reminderType, objectId, title, message, initialAlertTimeMillis);
		this.timeMillis = timeMillis;
	}
	
	
	@Override
	public boolean isRecurring()
	{
		return false;
	}

	@Override
	public long getStartTimeMillis()
	{
		return this.timeMillis;
	}
	
	@Override
	public String getRecurringTimeInfoListString()
	{
		// An empty string stands for "no recurring info".
		// stringToRecurringTimeInformationQuadrupletList turns it back into an empty list.
		return "";
	}
}
