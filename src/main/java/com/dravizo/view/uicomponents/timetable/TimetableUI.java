package com.dravizo.view.uicomponents.timetable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dravizo.androidutils.view.uicomponents.BiDirectionScrollView;
import com.dravizo.androidutils.view.uicomponents.timetable.TimeTableUIListener;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.timeobjects.TimeSlot;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The week grid of a semester: a column per day (Monday first), a row per hour from
 * {@link TimetableResources#START_HOUR} to {@link TimetableResources#END_HOUR}, and the class
 * times drawn in their course colours. It scrolls both ways. A tap on a class time tells the
 * listener which course it belongs to.
 * <p>
 * In edition, the class picker shows below the grid: dragging a course from it onto the grid adds
 * a one-hour class time there, and a tap on a class time removes it. The changes are read with
 * {@link #getTimeSlotsAdded()}, {@link #getTimeSlotsRemoved()} and {@link #getAddedSchoolCourses()}
 * until the next {@link #setTimetableTimeSlotList}.
 */
public class TimetableUI extends LinearLayout {
	
	private final TimetableResources timetableResources;
	private final BiDirectionScrollView scrollView;
	private final GridView gridView;
	private final TimeTableEditorClassPicker classPicker;
	
	@Nullable
	private TimeTableUIListener timeTableListener = null;
	
	private boolean editionEnabled = true;
	private boolean editionInProgress = false;
	
	private int calendarId = 0;
	private final List<TimeSlot> timeSlots = new ArrayList<>();
	private final List<SchoolCourseTime> timeSlotsAdded = new ArrayList<>();
	private final Map<Integer, Map<Integer, List<Integer>>> timeSlotsRemoved = new HashMap<>();
	
	/**
	 * The class time being dragged from the picker, or null
	 */
	@Nullable
	private TimeSlot movingTimeSlot = null;
	
	public TimetableUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(VERTICAL);
		this.timetableResources = new TimetableResources(context.getResources());
		
		this.scrollView = new BiDirectionScrollView(context);
		this.gridView = new GridView(context);
		this.scrollView.addView(this.gridView);
		this.addView(this.scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		
		this.classPicker = new TimeTableEditorClassPicker(context) {
			
			@Override
			protected void createMobileNewTimeSlotUI(int schoolCourseId, int color, String courseCode, TimeTableEditorClassPicker classPicker, int currentTouchX, int currentTouchY) {
				TimetableUI.this.movingTimeSlot = TimetableUI.this.createTimeSlotAt(null, color, courseCode, currentTouchX, currentTouchY);
				TimetableUI.this.gridView.invalidate();
			}
			
			@Override
			protected void moveMobileNewTimeSlotUI(TimeTableEditorClassPicker classPicker, int currentTouchX, int currentTouchY) {
				TimeSlot moving = TimetableUI.this.movingTimeSlot;
				if (moving != null) {
					TimetableUI.this.movingTimeSlot = TimetableUI.this.createTimeSlotAt(null, moving.color, moving.name, currentTouchX, currentTouchY);
					TimetableUI.this.gridView.invalidate();
				}
			}
			
			@Override
			protected void destroyMobileNewTimeSlotUI() {
				TimetableUI.this.movingTimeSlot = null;
				TimetableUI.this.gridView.invalidate();
			}
			
			@Override
			protected void applyMobileNewTimeSlotUICreation(int schoolCourseId) {
				TimetableUI.this.addMovingTimeSlot(schoolCourseId);
			}
			
			@Override
			protected void actionNewClass() {
				if (TimetableUI.this.timeTableListener != null) {
					TimetableUI.this.timeTableListener.actionNewClass();
				}
			}
			
			@Override
			protected void interruptPotentialScrollingMotion() {
				// the grid's scroll view only moves under the finger: there is no fling to stop
			}
		};
		this.classPicker.setVisibility(GONE);
		this.addView(this.classPicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * @param editionEnabled whether {@link #startEdition()} may start the edition
	 */
	public void setTimetableEditionEnabled(boolean editionEnabled) {
		this.editionEnabled = editionEnabled;
	}
	
	/**
	 * @param listener told of taps on class times, of the "new class" button and of the edition
	 */
	public void setTimeTableListener(@Nullable TimeTableUIListener listener) {
		this.timeTableListener = listener;
	}
	
	/**
	 * @param onScrollListener told when the user starts and stops scrolling the grid
	 */
	public void setOnScrollListener(BiDirectionScrollView.OnScrollListener onScrollListener) {
		this.scrollView.setOnScrollListener(onScrollListener);
	}
	
	/**
	 * Shows a semester's class times, and the courses the picker offers. Drops the changes not
	 * read yet.
	 * 
	 * @param calendarId the semester's local id, given to the class times added
	 * @param availableCourses the courses offered by the picker
	 * @param timeSlots the class times shown
	 */
	public void setTimetableTimeSlotList(int calendarId, @NonNull List<SchoolCourseInfo> availableCourses, @NonNull List<TimeSlot> timeSlots) {
		this.calendarId = calendarId;
		this.timeSlots.clear();
		this.timeSlots.addAll(timeSlots);
		this.timeSlotsAdded.clear();
		this.timeSlotsRemoved.clear();
		this.classPicker.setAvailableCoursesList(availableCourses);
		this.gridView.invalidate();
	}
	
	/**
	 * Offers a course in the picker, after the semester's courses
	 */
	public void addAvailableSchoolCourse(@NonNull SchoolCourse schoolCourse) {
		this.classPicker.addAvailableSchoolCourse(schoolCourse);
	}
	
	/**
	 * @return the courses offered through {@link #addAvailableSchoolCourse}
	 */
	public List<SchoolCourse> getAddedSchoolCourses() {
		return this.classPicker.getAddedSchoolCourses();
	}
	
	/**
	 * @return the class times added in edition (local id 0)
	 */
	public List<SchoolCourseTime> getTimeSlotsAdded() {
		return new ArrayList<>(this.timeSlotsAdded);
	}
	
	/**
	 * @return the local ids of the class times removed in edition, by course local id, under the
	 *         semester's local id
	 */
	public Map<Integer, Map<Integer, List<Integer>>> getTimeSlotsRemoved() {
		return this.timeSlotsRemoved;
	}
	
	public boolean isEditionInProgress() {
		return this.editionInProgress;
	}
	
	/**
	 * Starts the edition, if it is enabled, and shows the class picker
	 */
	public void startEdition() {
		if (this.editionEnabled && !this.editionInProgress) {
			this.editionInProgress = true;
			this.classPicker.setVisibility(VISIBLE);
			if (this.timeTableListener != null) {
				this.timeTableListener.editionStarted();
			}
		}
	}
	
	/**
	 * Ends the edition and hides the class picker
	 */
	public void stopEdition() {
		if (this.editionInProgress) {
			this.editionInProgress = false;
			this.movingTimeSlot = null;
			this.classPicker.setVisibility(GONE);
			this.gridView.invalidate();
			if (this.timeTableListener != null) {
				this.timeTableListener.editionEnded();
			}
		}
	}
	
	/**
	 * @return a one-hour class time (5-minute steps) of the day and hour under the given point of
	 *         the class picker
	 */
	private TimeSlot createTimeSlotAt(@Nullable SchoolCourseTime schoolCourseTime, int color, String name, int pickerX, int pickerY) {
		TimetableResources res = this.timetableResources;
		int gridX = pickerX + this.classPicker.getLeft() - this.scrollView.getLeft() + this.scrollView.getScrollX();
		int gridY = pickerY + this.classPicker.getTop() - this.scrollView.getTop() + this.scrollView.getScrollY();
		int dayIndex = Math.max(0, Math.min(6, (gridX - res.hoursTitleWidth) / res.hourWidth));
		double hour = TimetableResources.START_HOUR + (gridY - res.daysTitleHeight) / (double) res.hourHeight;
		hour = Math.round(hour * TimetableResources.TIME_SLOT_GRANULARITY) / TimetableResources.TIME_SLOT_GRANULARITY;
		hour = Math.max(TimetableResources.START_HOUR, Math.min(TimetableResources.END_HOUR - 1, hour));
		return new TimeSlot(schoolCourseTime, TimetableResources.dayOfWeekUIIndexToGregorianIndex(dayIndex), hour, hour + 1, color, name);
	}
	
	/**
	 * Adds the dragged class time to the course
	 */
	private void addMovingTimeSlot(int schoolCourseId) {
		TimeSlot moving = this.movingTimeSlot;
		if (moving != null) {
			SchoolCourseTime schoolCourseTime = new SchoolCourseTime(0, this.calendarId, schoolCourseId, 1, -1, -1, (int) Math.round(moving.startHour * 3600), (int) Math.round(moving.endHour * 3600),
					UserEvent.getDayCodeFromGregorianCode(moving.dayOfWeek), "", 0, 0);
			this.timeSlotsAdded.add(schoolCourseTime);
			this.timeSlots.add(new TimeSlot(schoolCourseTime, moving.dayOfWeek, moving.startHour, moving.endHour, moving.color, moving.name));
			this.movingTimeSlot = null;
			this.gridView.invalidate();
		}
	}
	
	/**
	 * A tap on a class time: removes it in edition, else tells the listener its course
	 */
	private void actionTimeSlotTapped(TimeSlot timeSlot) {
		if (this.editionInProgress) {
			this.timeSlots.remove(timeSlot);
			SchoolCourseTime time = timeSlot.schoolCourseTime;
			if (!this.timeSlotsAdded.remove(time)) {
				Map<Integer, List<Integer>> calendarRemovals = this.timeSlotsRemoved.get(this.calendarId);
				if (calendarRemovals == null) {
					calendarRemovals = new HashMap<>();
					this.timeSlotsRemoved.put(this.calendarId, calendarRemovals);
				}
				List<Integer> courseRemovals = calendarRemovals.get(time.school_course_id);
				if (courseRemovals == null) {
					courseRemovals = new ArrayList<>();
					calendarRemovals.put(time.school_course_id, courseRemovals);
				}
				courseRemovals.add(time.local_id);
			}
			this.gridView.invalidate();
		} else if (this.timeTableListener != null) {
			this.timeTableListener.actionCourseClicked(timeSlot.schoolCourseTime.school_course_id);
		}
	}
	
	/**
	 * Draws the week grid with the given class times, as an image to share
	 * 
	 * @param controller the controller, for the resources
	 * @param timeSlots the class times drawn
	 * @return the image
	 */
	public static Bitmap createTimeTableBitmap(@NonNull OLLController controller, @NonNull List<TimeSlot> timeSlots) {
		TimetableResources res = new TimetableResources(controller.getMainActivity().getResources());
		Bitmap bitmap = Bitmap.createBitmap(getGridWidth(res), getGridHeight(res), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		drawTimetable(canvas, res, timeSlots, null);
		return bitmap;
	}
	
	private static int getGridWidth(TimetableResources res) {
		return res.hoursTitleWidth + 7 * res.hourWidth;
	}
	
	private static int getGridHeight(TimetableResources res) {
		return res.daysTitleHeight + (int) ((TimetableResources.END_HOUR - TimetableResources.START_HOUR) * res.hourHeight);
	}
	
	private static float getHourY(TimetableResources res, double hour) {
		double shownHour = Math.max(TimetableResources.START_HOUR, Math.min(TimetableResources.END_HOUR, hour));
		return (float) (res.daysTitleHeight + (shownHour - TimetableResources.START_HOUR) * res.hourHeight);
	}
	
	/**
	 * @return the rectangle of a class time in the grid
	 */
	private static RectF getTimeSlotRect(TimetableResources res, TimeSlot timeSlot) {
		float left = res.hoursTitleWidth + TimetableResources.gregorianCalendarDayOfWeekToDayUIIndex(timeSlot.dayOfWeek) * res.hourWidth;
		return new RectF(left + res.timeSlotHalfHorizontalSpacing, getHourY(res, timeSlot.startHour), left + res.hourWidth - res.timeSlotHalfHorizontalSpacing, getHourY(res, timeSlot.endHour));
	}
	
	/**
	 * Draws the day titles, the hours, the hour lines and the class times (and the dragged one,
	 * half transparent)
	 */
	private static void drawTimetable(Canvas canvas, TimetableResources res, List<TimeSlot> timeSlots, @Nullable TimeSlot movingTimeSlot) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int width = getGridWidth(res);
		
		paint.setColor(Color.GRAY);
		paint.setTextSize(res.daysTitleTextSize);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int day = 0; day < 7; day++) {
			canvas.drawText(res.getDayOfWeekShortString(day), res.hoursTitleWidth + day * res.hourWidth + res.hourWidth / 2f, res.daysTitleHeight - res.daysTitleTextBottomSpacing, paint);
		}
		
		paint.setTextSize(res.hoursTitleTextSize);
		paint.setTextAlign(Paint.Align.RIGHT);
		for (int hour = (int) TimetableResources.START_HOUR; hour < TimetableResources.END_HOUR; hour++) {
			float y = getHourY(res, hour);
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(res.hoursTitleWidth, y, width, y, paint);
			paint.setColor(Color.GRAY);
			canvas.drawText(TimetableResources.HOURS_STRINGS[hour], res.hoursTitleWidth - res.hoursTitleTextRightSpacing, y + res.hoursTitleTextSize, paint);
		}
		
		paint.setTextAlign(Paint.Align.LEFT);
		for (TimeSlot timeSlot : timeSlots) {
			drawTimeSlot(canvas, res, paint, timeSlot, 255);
		}
		if (movingTimeSlot != null) {
			drawTimeSlot(canvas, res, paint, movingTimeSlot, 128);
		}
	}
	
	private static void drawTimeSlot(Canvas canvas, TimetableResources res, Paint paint, TimeSlot timeSlot, int alpha) {
		RectF rect = getTimeSlotRect(res, timeSlot);
		paint.setColor(timeSlot.color);
		paint.setAlpha(alpha);
		canvas.drawRect(rect, paint);
		paint.setColor(Color.WHITE);
		paint.setAlpha(alpha);
		float textX = rect.left + res.timeSlotHalfHorizontalSpacing;
		canvas.drawText(timeSlot.name == null ? "" : timeSlot.name, textX, rect.top + res.hoursTitleTextSize, paint);
		canvas.drawText(TimetableResources.getTimeSlotIntervalToString(timeSlot.startHour, timeSlot.endHour), textX, rect.top + 2 * res.hoursTitleTextSize, paint);
	}
	
	/**
	 * The grid itself, as large as all its days and hours; its scroll view shows a part of it
	 */
	@SuppressLint("ViewConstructor")
	private final class GridView extends View {
		
		GridView(Context context) {
			super(context);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			TimetableResources res = TimetableUI.this.timetableResources;
			this.setMeasuredDimension(Math.max(getGridWidth(res), MeasureSpec.getSize(widthMeasureSpec)), getGridHeight(res));
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			drawTimetable(canvas, TimetableUI.this.timetableResources, TimetableUI.this.timeSlots, TimetableUI.this.movingTimeSlot);
		}
		
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				// the last class time drawn is on top
				for (int i = TimetableUI.this.timeSlots.size() - 1; i >= 0; i--) {
					TimeSlot timeSlot = TimetableUI.this.timeSlots.get(i);
					if (getTimeSlotRect(TimetableUI.this.timetableResources, timeSlot).contains(event.getX(), event.getY())) {
						TimetableUI.this.actionTimeSlotTapped(timeSlot);
						break;
					}
				}
			}
			return true;
		}
	}
	
}
