package com.dravizo.controller.service.reminder;

import com.dravizo.utils.tuple.Tuple4;
import com.dravizo.utils.tuple.Tuple4NN;

import java.util.ArrayList;
import java.util.List;

/**
 * Reminder that repeats according to a list of time quadruplets. The list is persisted as a string
 * through getRecurringTimeInfoListString().
 */
public class RecurringReminderInfo extends AbstractReminderInfo
{
	/**
	 * A list of recurring time information quadruplets
	 */
	public final List<Tuple4NN<Integer, Long, Long, Long>> recurringTimeInformationQuadrupletList;
	
	
	/**
	 * Constructor
	 * @param reminderId
	 * @param reminderType
	 * @param objectId
	 * @param title
	 * @param message
	 * @param initialAlertTimeMillis
	 * @param recurringTimeInformationQuadrupletList
	 */
	public RecurringReminderInfo(int reminderId, int reminderType, int objectId, String title, String message, long initialAlertTimeMillis, List<Tuple4NN<Integer, Long, Long, Long>> recurringTimeInformationQuadrupletList)
	{
		super(reminderId, reminderType, objectId, title, message, initialAlertTimeMillis);
		
		// The list is kept by reference, so later changes made by the caller show through this
		// object.
		this.recurringTimeInformationQuadrupletList = recurringTimeInformationQuadrupletList;
	}
	
	
	/**
	 * @param recurringTimeInformationQuadrupletList quadruplet list to be represented as a string
	 * @return the string representation of the provided recurring time information quadruplet list
	 */
	private static String recurringTimeInformationQuadrupletListToString(List<Tuple4NN<Integer, Long, Long, Long>> recurringTimeInformationQuadrupletList)
	{
		// Quadruplets are joined with '|' and the four values of each with ','. For example,
		// (1,2,3,4) and (5,6,7,8) give "1,2,3,4|5,6,7,8". An empty list gives "", which the parser
		// below reads back as an empty list.
		StringBuilder stringBuilder = new StringBuilder();
		
		boolean first = true;
		for (Tuple4<Integer, Long, Long, Long> timeInfoQuadruplet : recurringTimeInformationQuadrupletList)
		{
			if (first)
			{
				first = false;
			}
			else
			{
				stringBuilder.append("|");
			}
			
			stringBuilder.append(timeInfoQuadruplet.get1());
			stringBuilder.append(",");
			stringBuilder.append(timeInfoQuadruplet.get2());
			stringBuilder.append(",");
			stringBuilder.append(timeInfoQuadruplet.get3());
			stringBuilder.append(",");
			stringBuilder.append(timeInfoQuadruplet.get4());
		}
		
		
		return stringBuilder.toString();
	}
	
	/**
	 * Translates the provided string into a recurring time information quadruplet list
	 * @param recurringTimeInformationQuadrupletListString string to be represented as a recurring time information quadruplet list
	 */
	public static List<Tuple4NN<Integer, Long, Long, Long>> stringToRecurringTimeInformationQuadrupletList(String recurringTimeInformationQuadrupletListString)
	{
		List<Tuple4NN<Integer, Long, Long, Long>> recurringTimeInfoList = new ArrayList<>();
		// Null or "" gives an empty list. An entry with fewer than four fields, or with a
		// non-numeric field, throws instead of being skipped.
		if (recurringTimeInformationQuadrupletListString != null && !("".equals(recurringTimeInformationQuadrupletListString)))
		{
			// The pipe is escaped because split() takes a regular expression, where a bare '|'
			// would match the empty string.
			String[] quadrupletStringArray = recurringTimeInformationQuadrupletListString.split("\\|");
			
			for (String quadrupletString : quadrupletStringArray)
			{
				String[] timeInfoStrings = quadrupletString.split(",");
				
				Tuple4NN<Integer, Long, Long, Long> timeInfoQuadruplet = new Tuple4NN<>(
						Integer.parseInt(timeInfoStrings[0]),
						Long.parseLong(timeInfoStrings[1]),
						Long.parseLong(timeInfoStrings[2]),
						Long.parseLong(timeInfoStrings[3]));
				
				recurringTimeInfoList.add(timeInfoQuadruplet);
			}
		}
		
		return recurringTimeInfoList;
	}
	
	@Override
	public boolean isRecurring()
	{
		return true;
	}

	@Override
	public long getStartTimeMillis()
	{
		// Always 0 for recurring reminders, so callers must use the recurring time info instead.
		return 0;
	}
	
	@Override
	public String getRecurringTimeInfoListString()
	{
		return recurringTimeInformationQuadrupletListToString(this.recurringTimeInformationQuadrupletList);
	}
}
