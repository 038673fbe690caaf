package com.dravizo.view.uidatainfo.time;

import java.util.GregorianCalendar;

/**
 * Keeps a start and an end selector in order: when a change puts the end before the start, the
 * other selector is moved to one interval away from the changed one.
 */
public class UIDateIntervalInfo {
	
	/**
	 * Told after the start or the end was changed by the user (and the other one corrected)
	 */
	public interface UIDateIntervalInfoListener {
		void startDateChanged();
		void endDateChanged();
	}
	
	/** The interval used when none is given: one hour */
	private static final long DEFAULT_INTERVAL_MILLIS = 3600000L;
	
	private final AbstractUIDateTimeInfo startInfo;
	private final AbstractUIDateTimeInfo endInfo;
	private final long intervalMillis;
	
	private UIDateIntervalInfoListener uiDateIntervalInfoListener = null;
	
	/**
	 * Links the selectors, using a one hour interval for corrections
	 * 
	 * @param startInfo the start selector
	 * @param endInfo the end selector
	 */
	public UIDateIntervalInfo(AbstractUIDateTimeInfo startInfo, AbstractUIDateTimeInfo endInfo) {
		this(startInfo, endInfo, DEFAULT_INTERVAL_MILLIS);
	}
	
	/**
	 * Links the selectors
	 * 
	 * @param startInfo the start selector
	 * @param endInfo the end selector
	 * @param intervalMillis the interval between start and end set by a correction
	 */
	public UIDateIntervalInfo(AbstractUIDateTimeInfo startInfo, AbstractUIDateTimeInfo endInfo, long intervalMillis) {
		this.startInfo = startInfo;
		this.endInfo = endInfo;
		this.intervalMillis = intervalMillis;
		
		startInfo.setSelectedDateChangeListener(new AbstractUIDateTimeInfoChangeListener() {
			@Override
			public void selectedDateChanged() {
				if (UIDateIntervalInfo.this.isEndBeforeStart()) {
					UIDateIntervalInfo.setTimeInMillis(UIDateIntervalInfo.this.endInfo, UIDateIntervalInfo.this.startInfo.getTimeInMillis() + UIDateIntervalInfo.this.intervalMillis);
				}
				if (UIDateIntervalInfo.this.uiDateIntervalInfoListener != null) {
					UIDateIntervalInfo.this.uiDateIntervalInfoListener.startDateChanged();
				}
			}
		});
		endInfo.setSelectedDateChangeListener(new AbstractUIDateTimeInfoChangeListener() {
			@Override
			public void selectedDateChanged() {
				if (UIDateIntervalInfo.this.isEndBeforeStart()) {
					UIDateIntervalInfo.setTimeInMillis(UIDateIntervalInfo.this.startInfo, UIDateIntervalInfo.this.endInfo.getTimeInMillis() - UIDateIntervalInfo.this.intervalMillis);
				}
				if (UIDateIntervalInfo.this.uiDateIntervalInfoListener != null) {
					UIDateIntervalInfo.this.uiDateIntervalInfoListener.endDateChanged();
				}
			}
		});
	}
	
	/**
	 * An ongoing selector has no time, so it is never out of order
	 */
	private boolean isEndBeforeStart() {
		return !this.startInfo.isOnGoing() && !this.endInfo.isOnGoing() && this.endInfo.getTimeInMillis() < this.startInfo.getTimeInMillis();
	}
	
	private static void setTimeInMillis(AbstractUIDateTimeInfo info, long timeMillis) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(timeMillis);
		info.setTime(calendar);
	}
	
	/**
	 * @param uiDateIntervalInfoListener the listener told of the user's changes
	 */
	public void setUiDateIntervalInfoListener(UIDateIntervalInfoListener uiDateIntervalInfoListener) {
		this.uiDateIntervalInfoListener = uiDateIntervalInfoListener;
	}
	
}
