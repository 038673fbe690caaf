/*
 * Draws a week timetable that scrolls both ways. It shows one column per adapter day, an hour grid
 * with its labels, each day's timed items (placed side by side when they overlap) and an all-day
 * band under the day titles. Touches either move the two scroll offsets, clamped to the content,
 * or, on a tap, hit-test the same rectangles that drawing uses and pass the item to the adapter.
 * Each day's item lists are read lazily into two maps, which postInvalidate empties. The header
 * height depends on the all-day items of the days currently shown, so vertical positions are only
 * valid for the current horizontal scroll.
 */
package com.dravizo.view.uicomponents.timetable.weekview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dravizo.androidutils.view.uicomponents.BiDirectionScrollView;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.view.uicomponents.timetable.TimetableResources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The schedule's horizontal week view: a column per day of its adapter, the hours of the day
 * down the left side, each day's timed items drawn at their hours (side by side when they
 * overlap), and its all-day items and due dates in a band under the day titles. The user scrolls
 * it both ways; a tap on an item goes to the adapter.
 * <p>
 * Each day's items are read from the adapter once and kept until the data changes
 * ({@link #postInvalidate()}, which the adapter's notifyDataSetChanged calls) or
 * {@link #clearCache()}.
 */
public class WeekView extends View {
	
	/**
	 * The grid always spans a full day, whatever hours the items use; getHourY clamps item times
	 * to 0..24.
	 */
	private static final int HOURS_IN_DAY = 24;
	
	private final TimetableResources timetableResources;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Distance a finger must move before a press becomes a scroll instead of a tap.
	 */
	private final int touchSlop;
	
	/**
	 * Height of an item of the all-day band
	 */
	private final int headerTimeSlotHeight;
	
	/**
	 * Until set, nothing is drawn and taps are ignored.
	 */
	@Nullable
	private WeekViewAdapter adapter = null;
	
	@Nullable
	private WeekViewListener weekViewListener = null;
	
	@Nullable
	private BiDirectionScrollView.OnScrollListener onScrollListener = null;
	
	/**
	 * Keyed by day index; filled on first read and emptied by postInvalidate.
	 */
	private final Map<Integer, List<WeekViewAdapter.TimeSlot>> timeSlotsCache = new HashMap<>();
	private final Map<Integer, List<WeekViewAdapter.TimeSlot>> headerTimeSlotsCache = new HashMap<>();
	
	/**
	 * The scrolled distances, in pixels, of the days and of the hours
	 */
	private int daysScrollX = 0;
	/**
	 * Initialised in the constructor to the first hour; onDraw clamps it again, because the header
	 * height and the view height can change.
	 */
	private int hoursScrollY;
	
	/**
	 * Kept so that setScrollState tells the listener only about real changes.
	 */
	private int scrollState = BiDirectionScrollView.SCROLL_STATE_IDLE;
	private float lastTouchX;
	private float lastTouchY;
	/**
	 * Set once a press moves past touchSlop; an ACTION_UP ending such a gesture is then not
	 * treated as a tap.
	 */
	private boolean gestureIsScroll = false;
	/**
	 * Set by breakCurrentScrollGestureUntilNextPress; MOVE and UP events are ignored until the
	 * next ACTION_DOWN clears it.
	 */
	private boolean gestureBroken = false;
	
	public WeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.timetableResources = new TimetableResources(context.getResources());
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Each row of the all-day band is twice the hour label text size.
		this.headerTimeSlotHeight = 2 * this.timetableResources.hoursTitleTextSize;
		// the hours start at the timetable's first hour
		this.hoursScrollY = (int) (TimetableResources.START_HOUR * this.timetableResources.hourHeight);
	}
	
	/**
	 * @param adapter gives the days and their items
	 */
	public void setAdapter(WeekViewAdapter adapter) {
		this.adapter = adapter;
		// Lets the adapter call back into this view when its data changes.
		adapter.setWeekView(this);
		// Drops any items cached from an earlier adapter.
		this.clearCache();
	}
	
	public void setWeekViewListener(@Nullable WeekViewListener weekViewListener) {
		this.weekViewListener = weekViewListener;
	}
	
	/**
	 * @param onScrollListener told when the user starts and stops scrolling
	 */
	public void setOnScrollListener(@Nullable BiDirectionScrollView.OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}
	
	/**
	 * Drops the items read from the adapter, so that the next drawing reads them again
	 */
	public void clearCache() {
		// postInvalidate is overridden to empty both caches before asking for a redraw.
		this.postInvalidate();
	}
	
	/**
	 * The data changed: the items are read again when drawn
	 */
	@Override
	public void postInvalidate() {
		// The caches must be emptied before the redraw is posted, so that onDraw reads fresh items
		// from the adapter.
		this.timeSlotsCache.clear();
		this.headerTimeSlotsCache.clear();
		super.postInvalidate();
	}
	
	/**
	 * @return the index of the first day shown
	 */
	public int getCurrentDayIndex() {
		// hourWidth is the width of one day column here. For example, daysScrollX 350 with
		// hourWidth 100 gives day 3, even when that day is partly scrolled off.
		return this.daysScrollX / this.timetableResources.hourWidth;
	}
	
	/**
	 * @return the minute of the day shown at the top of the hours
	 */
	public int getCurrentMinuteIndex() {
		// With hoursScrollY 450 and hourHeight 60, this gives 450 * 60 / 60 = 450, the minute at
		// 7:30.
		return this.hoursScrollY * 60 / this.timetableResources.hourHeight;
	}
	
	/**
	 * Shows the given day first, without telling the listener
	 */
	public void scrollToDayIndex(int dayIndex) {
		// Clamped like a user scroll, so that the last days never leave empty space on the right.
		this.daysScrollX = Math.max(0, Math.min(this.getMaxDaysScrollX(), dayIndex * this.timetableResources.hourWidth));
		this.invalidate();
	}
	
	/**
	 * Ignores the current gesture until the finger is lifted and put down again
	 */
	public void breakCurrentScrollGestureUntilNextPress() {
		this.gestureBroken = true;
		// Reports idle at once, because no ACTION_UP will do so for this gesture.
		this.setScrollState(BiDirectionScrollView.SCROLL_STATE_IDLE);
	}
	
	private int getDayCount() {
		return this.adapter == null ? 0 : this.adapter.getDayCount();
	}
	
	private int getMaxDaysScrollX() {
		// The width of all day columns minus the visible area right of the hours column. With 7
		// days of 100, a width of 500 and a hours column of 50, the result is 700 - 450 = 250.
		return Math.max(0, this.getDayCount() * this.timetableResources.hourWidth - (this.getWidth() - this.timetableResources.hoursTitleWidth));
	}
	
	private int getMaxHoursScrollY() {
		// Depends on getHeaderHeight, so the limit changes when days with more all-day items
		// scroll into view.
		return Math.max(0, HOURS_IN_DAY * this.timetableResources.hourHeight - (this.getHeight() - this.getHeaderHeight()));
	}
	
	private int getFirstShownDayIndex() {
		// Kept inside the day range if the adapter now has fewer days than the scroll points to.
		// With no days, this gives 0, and getLastShownDayIndex gives -1, so loops over the shown
		// days do not run.
		return Math.min(this.getCurrentDayIndex(), Math.max(0, this.getDayCount() - 1));
	}
	
	private int getLastShownDayIndex() {
		// The x of the right edge of the view, in content coordinates. With scroll 250, width 500
		// and a hours column of 50, lastX is 700, giving day 7, which is then capped to the last
		// day, 6.
		int lastX = this.daysScrollX + this.getWidth() - this.timetableResources.hoursTitleWidth;
		return Math.min(this.getDayCount() - 1, lastX / this.timetableResources.hourWidth);
	}
	
	private List<WeekViewAdapter.TimeSlot> getTimeSlots(int dayIndex) {
		List<WeekViewAdapter.TimeSlot> timeSlots = this.timeSlotsCache.get(dayIndex);
		if (timeSlots == null && this.adapter != null) {
			timeSlots = this.adapter.getTimeSlotsForDay(dayIndex);
			this.timeSlotsCache.put(dayIndex, timeSlots);
		}
		// Returns a new empty list when there is no adapter or the adapter gave null, so callers
		// can iterate without a null check.
		return timeSlots == null ? new ArrayList<WeekViewAdapter.TimeSlot>() : timeSlots;
	}
	
	private List<WeekViewAdapter.TimeSlot> getHeaderTimeSlots(int dayIndex) {
		List<WeekViewAdapter.TimeSlot> timeSlots = this.headerTimeSlotsCache.get(dayIndex);
		if (timeSlots == null && this.adapter != null) {
			timeSlots = this.adapter.getSpecialHeaderTimeSlotsForDay(dayIndex);
			this.headerTimeSlotsCache.put(dayIndex, timeSlots);
		}
		return timeSlots == null ? new ArrayList<WeekViewAdapter.TimeSlot>() : timeSlots;
	}
	
	/**
	 * @return the height of the day titles and of the all-day band of the days shown
	 */
	private int getHeaderHeight() {
		int headerRows = 0;
		for (int dayIndex = this.getFirstShownDayIndex(); dayIndex <= this.getLastShownDayIndex(); dayIndex++) {
			headerRows = Math.max(headerRows, this.getHeaderTimeSlots(dayIndex).size());
		}
		// The band is as tall as the largest number of all-day items among the visible days, one
		// row per item.
		return this.timetableResources.daysTitleHeight + headerRows * this.headerTimeSlotHeight;
	}
	
	private float getDayLeft(int dayIndex) {
		return this.timetableResources.hoursTitleWidth + dayIndex * this.timetableResources.hourWidth - this.daysScrollX;
	}
	
	private float getHourY(double hour, int headerHeight) {
		double shownHour = Math.max(0, Math.min(HOURS_IN_DAY, hour));
		// The hour is clamped to 0..24, so an item ending past midnight stops at the bottom of the
		// grid. With hour 9, hourHeight 60, header 80 and scroll 420, y is 80 + 540 - 420 = 200.
		return (float) (headerHeight + shownHour * this.timetableResources.hourHeight - this.hoursScrollY);
	}
	
	/**
	 * @return for each timed item of the day, its rectangle: overlapping items share the day's
	 *         width in columns
	 */
	private Map<WeekViewAdapter.TimeSlot, RectF> getTimeSlotRects(int dayIndex, int headerHeight) {
		List<WeekViewAdapter.TimeSlot> timeSlots = this.getTimeSlots(dayIndex);
		List<List<WeekViewAdapter.TimeSlot>> columns = new ArrayList<>();
		Map<WeekViewAdapter.TimeSlot, Integer> columnIndexes = new HashMap<>();
		// Greedy placement in adapter order: each item goes into the first column where it
		// intersects nothing. With A 9-11, B 10-12 and C 13-14, A goes to column 0, B to column 1
		// because it meets A, and C back to column 0.
		for (WeekViewAdapter.TimeSlot timeSlot : timeSlots) {
			int columnIndex = 0;
			while (columnIndex < columns.size() && intersectsAny(timeSlot, columns.get(columnIndex))) {
				columnIndex++;
			}
			if (columnIndex == columns.size()) {
				columns.add(new ArrayList<WeekViewAdapter.TimeSlot>());
			}
			columns.get(columnIndex).add(timeSlot);
			columnIndexes.put(timeSlot, columnIndex);
		}
		
		Map<WeekViewAdapter.TimeSlot, RectF> rects = new HashMap<>();
		float dayLeft = this.getDayLeft(dayIndex) + this.timetableResources.timeSlotHalfHorizontalSpacing;
		// The width is split by the day's total column count, so in that example even C, which
		// overlaps nothing, is half the day's width. Math.max guards against dividing by zero on a
		// day with no items.
		float columnWidth = (this.timetableResources.hourWidth - 2 * this.timetableResources.timeSlotHalfHorizontalSpacing) / (float) Math.max(1, columns.size());
		for (WeekViewAdapter.TimeSlot timeSlot : timeSlots) {
			float left = dayLeft + columnIndexes.get(timeSlot) * columnWidth;
			rects.put(timeSlot, new RectF(left, this.getHourY(timeSlot.startHour, headerHeight), left + columnWidth, this.getHourY(timeSlot.endHour, headerHeight)));
		}
		return rects;
	}
	
	private static boolean intersectsAny(WeekViewAdapter.TimeSlot timeSlot, List<WeekViewAdapter.TimeSlot> others) {
		for (WeekViewAdapter.TimeSlot other : others) {
			if (timeSlot.intersects(other)) {
				return true;
			}
		}
		return false;
	}
	
	private RectF getHeaderTimeSlotRect(int dayIndex, int row) {
		float left = this.getDayLeft(dayIndex) + this.timetableResources.timeSlotHalfHorizontalSpacing;
		float top = this.timetableResources.daysTitleHeight + row * this.headerTimeSlotHeight;
		// The rectangle is 2 px shorter than its row, which leaves a gap between stacked all-day
		// items.
		return new RectF(left, top, left + this.timetableResources.hourWidth - 2 * this.timetableResources.timeSlotHalfHorizontalSpacing, top + this.headerTimeSlotHeight - 2);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (this.adapter == null || this.getDayCount() == 0) {
			return;
		}
		TimetableResources res = this.timetableResources;
		// Computed once and passed down, so that every item, line and label in this frame uses the
		// same header height.
		int headerHeight = this.getHeaderHeight();
		// Re-clamped here, because the header may have grown or the view may have shrunk since the
		// last scroll.
		this.hoursScrollY = Math.min(this.hoursScrollY, this.getMaxHoursScrollY());
		int firstDay = this.getFirstShownDayIndex();
		int lastDay = this.getLastShownDayIndex();
		
		// the days' timed items, under the header and the hours column
		canvas.save();
		canvas.clipRect(res.hoursTitleWidth, headerHeight, this.getWidth(), this.getHeight());
		for (int dayIndex = firstDay; dayIndex <= lastDay; dayIndex++) {
			float dayLeft = this.getDayLeft(dayIndex);
			if (this.adapter.isToday(dayIndex)) {
				// A translucent black tint that marks today's column.
				this.paint.setColor(0x1A000000);
				canvas.drawRect(dayLeft, headerHeight, dayLeft + res.hourWidth, this.getHeight(), this.paint);
			}
			this.paint.setColor(Color.LTGRAY);
			canvas.drawLine(dayLeft, headerHeight, dayLeft, this.getHeight(), this.paint);
			for (int hour = 0; hour < HOURS_IN_DAY; hour++) {
				float y = this.getHourY(hour, headerHeight);
				canvas.drawLine(dayLeft, y, dayLeft + res.hourWidth, y, this.paint);
			}
			for (Map.Entry<WeekViewAdapter.TimeSlot, RectF> entry : this.getTimeSlotRects(dayIndex, headerHeight).entrySet()) {
				this.drawTimeSlot(canvas, entry.getKey(), entry.getValue());
			}
			if (this.adapter.isToday(dayIndex)) {
				// The red line marks the current time; getHourY clamps it into the grid like any
				// item.
				float nowY = this.getHourY(this.adapter.getCurrentHourOfDay(), headerHeight);
				this.paint.setColor(Color.RED);
				canvas.drawLine(dayLeft, nowY, dayLeft + res.hourWidth, nowY, this.paint);
			}
		}
		canvas.restore();
		
		// the hours column
		canvas.save();
		// The hour labels are clipped below the header, so they scroll up under it rather than
		// over the day titles.
		canvas.clipRect(0, headerHeight, res.hoursTitleWidth, this.getHeight());
		this.paint.setColor(Color.GRAY);
		this.paint.setTextSize(res.hoursTitleTextSize);
		this.paint.setTextAlign(Paint.Align.RIGHT);
		for (int hour = 0; hour < HOURS_IN_DAY; hour++) {
			// The label baseline is one text size below its grid line, so each hour's label sits
			// just under its line.
			canvas.drawText(TimetableResources.HOURS_STRINGS[hour], res.hoursTitleWidth - res.hoursTitleTextRightSpacing, this.getHourY(hour, headerHeight) + res.hoursTitleTextSize, this.paint);
		}
		canvas.restore();
		
		// the day titles and the all-day band
		canvas.save();
		canvas.clipRect(res.hoursTitleWidth, 0, this.getWidth(), headerHeight);
		for (int dayIndex = firstDay; dayIndex <= lastDay; dayIndex++) {
			Day day = this.adapter.getDay(dayIndex);
			this.paint.setColor(this.adapter.isToday(dayIndex) ? Color.RED : Color.GRAY);
			this.paint.setTextSize(res.daysTitleTextSize);
			this.paint.setTextAlign(Paint.Align.CENTER);
			String title = TimetableResources.getDayOfWeekShortStringFromGregorianIndex(this.getResources(), day.getGregorianCalendar().get(Calendar.DAY_OF_WEEK)) + " " + day.getGregorianCalendar().get(Calendar.DAY_OF_MONTH);
			// The title is centred in its column, with its baseline daysTitleTextBottomSpacing
			// above the bottom of the title row.
			canvas.drawText(title, this.getDayLeft(dayIndex) + res.hourWidth / 2f, res.daysTitleHeight - res.daysTitleTextBottomSpacing, this.paint);
			List<WeekViewAdapter.TimeSlot> headerTimeSlots = this.getHeaderTimeSlots(dayIndex);
			for (int row = 0; row < headerTimeSlots.size(); row++) {
				// Row i of a day's band holds that day's i-th all-day item; actionTap uses the
				// same rows for hit-testing.
				this.drawTimeSlot(canvas, headerTimeSlots.get(row), this.getHeaderTimeSlotRect(dayIndex, row));
			}
		}
		canvas.restore();
	}
	
	private void drawTimeSlot(Canvas canvas, WeekViewAdapter.TimeSlot timeSlot, RectF rect) {
		this.paint.setColor(timeSlot.backgroundColor);
		canvas.drawRect(rect, this.paint);
		canvas.save();
		// Clipping to the item keeps a long name from spilling into neighbouring items.
		canvas.clipRect(rect);
		this.paint.setColor(Color.WHITE);
		this.paint.setTextSize(this.timetableResources.hoursTitleTextSize);
		this.paint.setTextAlign(Paint.Align.LEFT);
		// A null name is drawn as an empty string.
		canvas.drawText(timeSlot.name == null ? "" : timeSlot.name, rect.left + this.timetableResources.timeSlotHalfHorizontalSpacing, rect.top + this.timetableResources.hoursTitleTextSize, this.paint);
		canvas.restore();
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				this.lastTouchX = event.getX();
				this.lastTouchY = event.getY();
				this.gestureIsScroll = false;
				this.gestureBroken = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!this.gestureBroken) {
					this.actionMove(event);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!this.gestureIsScroll && !this.gestureBroken) {
					this.actionTap(event.getX(), event.getY());
				}
				this.setScrollState(BiDirectionScrollView.SCROLL_STATE_IDLE);
				break;
			default:
				// Any other action, such as ACTION_CANCEL, ends the gesture and reports idle
				// without a tap.
				this.setScrollState(BiDirectionScrollView.SCROLL_STATE_IDLE);
				break;
		}
		// Always consumes the event, so this view receives the rest of every gesture it sees.
		return true;
	}
	
	private void actionMove(MotionEvent event) {
		float dx = this.lastTouchX - event.getX();
		float dy = this.lastTouchY - event.getY();
		// Slop is checked only until the gesture becomes a scroll. The first scroll step then
		// covers the whole distance from the press point.
		if (!this.gestureIsScroll && Math.hypot(dx, dy) <= this.touchSlop) {
			return;
		}
		this.gestureIsScroll = true;
		this.setScrollState(BiDirectionScrollView.SCROLL_STATE_TOUCH_SCROLL);
		int dayIndex = this.getCurrentDayIndex();
		// Dragging left gives a positive dx, which moves the days forward.
		this.daysScrollX = Math.max(0, Math.min(this.getMaxDaysScrollX(), this.daysScrollX + (int) dx));
		this.hoursScrollY = Math.max(0, Math.min(this.getMaxHoursScrollY(), this.hoursScrollY + (int) dy));
		// Only the integer part that was applied is taken off, so the fractional movement carries
		// into the next event instead of being lost.
		this.lastTouchX -= (int) dx;
		this.lastTouchY -= (int) dy;
		this.invalidate();
		// Compared with the day index from before this move, so the listener fires only when a new
		// day reaches the left edge.
		if (dayIndex != this.getCurrentDayIndex() && this.weekViewListener != null) {
			this.weekViewListener.currentDayIndexChanged(this.getCurrentDayIndex());
		}
	}
	
	/**
	 * Gives the adapter the item under the tap, if any
	 */
	private void actionTap(float x, float y) {
		if (this.adapter == null || x < this.timetableResources.hoursTitleWidth) {
			return;
		}
		// The tap's x in content coordinates divided by the column width. Taps on the hours column
		// were already rejected above.
		int dayIndex = (int) (x - this.timetableResources.hoursTitleWidth + this.daysScrollX) / this.timetableResources.hourWidth;
		if (dayIndex >= this.getDayCount()) {
			return;
		}
		int headerHeight = this.getHeaderHeight();
		// Taps in the header only test the all-day rows; a tap on a day title hits none of them
		// and is ignored.
		if (y < headerHeight) {
			List<WeekViewAdapter.TimeSlot> headerTimeSlots = this.getHeaderTimeSlots(dayIndex);
			for (int row = 0; row < headerTimeSlots.size(); row++) {
				if (this.getHeaderTimeSlotRect(dayIndex, row).contains(x, y)) {
					this.adapter.timeslotClicked(headerTimeSlots.get(row));
					return;
				}
			}
			return;
		}
		// Uses the same layout as onDraw, so the hit areas match the drawn rectangles.
		for (Map.Entry<WeekViewAdapter.TimeSlot, RectF> entry : this.getTimeSlotRects(dayIndex, headerHeight).entrySet()) {
			if (entry.getValue().contains(x, y)) {
				this.adapter.timeslotClicked(entry.getKey());
				return;
			}
		}
	}
	
	private void setScrollState(int scrollState) {
		// Repeated MOVE events ask for the same state, so this check makes the listener hear each
		// change only once.
		if (scrollState != this.scrollState) {
			this.scrollState = scrollState;
			if (this.onScrollListener != null) {
				this.onScrollListener.onScrollStateChanged(scrollState);
			}
		}
	}
	
}
