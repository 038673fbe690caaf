package com.dravizo.controller.service.schedule.eventinfo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.Utils;

import java.util.Comparator;

public class TodoEventInfo {
	
	public static final byte TIME_PROXIMITY_TODAY_OVERDUE = 0;
	public static final byte TIME_PROXIMITY_TODAY = 1;
	public static final byte TIME_PROXIMITY_TOMORROW = 2;
	public static final byte TIME_PROXIMITY_UPCOMING = 3;
	public static final byte TIME_PROXIMITY_COMPLETED = 4;

	public static final Comparator<TodoEventInfo> COMPARATOR = new Comparator<TodoEventInfo>(){

		@Override
		public int compare(TodoEventInfo lhs, TodoEventInfo rhs) {
			int result = 0;
			if (lhs != null || rhs != null) {
				if (lhs == null) {
					result = 1;
				}
				else if (rhs == null) {
					result = -1;
				}
				else if (lhs.isCompleted() != rhs.isCompleted()) {
					result = lhs.isCompleted() ? 1 : -1;
				}
				else {
					// Long.compareTo avoids the overflow that subtracting two millisecond values
					// and narrowing the result to int could cause.
					result = Long.valueOf(lhs.getTodoTimeMillis()).compareTo(rhs.getTodoTimeMillis());
				}
			}
			return result;
		}
	};

	private byte dueTimeCode = 3;
	
	@NonNull
	private final UserEvent userEvent;
	private final int eventId;
	private final String todoTitle;
	private final long todoTimeMillis;
	private final boolean completed;
	@Nullable
	private final SchoolCourseInfo associatedSchoolCourseInfo;
	@Nullable
	private final UserCalendar associatedUserCalendar;
	
	public TodoEventInfo(@NonNull UserEvent userEvent, @Nullable SchoolCourseInfo associatedSchoolCourseInfo, @Nullable UserCalendar associatedUserCalendar) {
		this.userEvent = userEvent;
		this.eventId = userEvent.local_id;
		this.todoTitle = userEvent.title;
		this.todoTimeMillis = userEvent.start * 1000L;
		this.completed = userEvent.extra_status == 1;
		this.associatedSchoolCourseInfo = associatedSchoolCourseInfo;
		this.associatedUserCalendar = associatedUserCalendar;
	}

	@Override
	public boolean equals(Object obj) {
		// Title, time and completion are ignored here, which keeps equals consistent with
		// hashCode.
		return obj != null && obj instanceof TodoEventInfo && ((TodoEventInfo) obj).eventId == this.eventId;
	}

	@Nullable
	public SchoolCourseInfo getAssociatedSchoolCourseInfo() {
		return associatedSchoolCourseInfo;
	}
	@Nullable
	public UserCalendar getAssociatedUserCalendar() {
		return associatedUserCalendar;
	}


	
	public byte getDueTimeCode() {
		return this.dueTimeCode;
	}
	public int getEventId() {
		return this.eventId;
	}
	
	public long getTodoTimeMillis() {
		return this.todoTimeMillis;
	}
	public String getTodoTimeString() {
		// Only TIME_PROXIMITY_TODAY shows a time of day. Tomorrow, upcoming, overdue and any other
		// code, including TIME_PROXIMITY_COMPLETED, fall through to the medium date format.
		switch(this.dueTimeCode) {
			case TIME_PROXIMITY_TODAY: {
				return Utils.getTimeOfDayString(this.todoTimeMillis);
			}
			case TIME_PROXIMITY_TOMORROW: {
				return Utils.timeMillisToMediumDateFormat(this.todoTimeMillis);
			}
			case TIME_PROXIMITY_UPCOMING: {
				return Utils.timeMillisToMediumDateFormat(this.todoTimeMillis);
			}
			case TIME_PROXIMITY_TODAY_OVERDUE:
			default:
				return Utils.timeMillisToMediumDateFormat(this.todoTimeMillis);
		}
	}
	public String getTodoTitle() {
		return this.todoTitle;
	}
	@NonNull
	public UserEvent getUserEvent() {
		return this.userEvent;
	}
	
	
	@Override
	public int hashCode() {
		// The hash comes from the same eventId that equals compares, so equal objects hash alike.
		return Integer.valueOf(this.eventId).hashCode();
	}
	
	public boolean isCompleted() {
		return this.completed;
	}
	
	public void setDateDueTimeCode(byte dueTimeCode) {
		this.dueTimeCode = dueTimeCode;
	}
}
