/*
 * Pairs a school course with its chosen color index, resolved color, icon, calendar and reminder
 * lead time. Its static helpers map color and icon indices through resource arrays using modulo,
 * so an index past the end wraps around. createSchoolCourseIcon decodes the chosen icon and draws
 * a course-colored circle, filled or outlined, into a new bitmap. It then paints the icon over the
 * circle, tinted white or in the course color. COMPARATOR sorts infos whose calendar has a higher
 * local_id first.
 */
package com.dravizo.controller.service.schedule.eventinfo;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

import com.dravizo.R;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;

import java.util.Comparator;

public class SchoolCourseInfo{

	/**
	 * Null infos sort after non-null ones, then infos with no calendar sort after those with one,
	 * then a higher calendar local_id comes first. For example, ids 7 and 3 give -1, so 7 leads;
	 * two nulls or equal ids give 0.
	 */
	public static final Comparator<SchoolCourseInfo> COMPARATOR = new Comparator<SchoolCourseInfo>(){
		@Override
		public int compare(SchoolCourseInfo lhs, SchoolCourseInfo rhs) {
			int result = 0;
			if (lhs != null || rhs != null) {
				if (lhs == null) {
					result = 1;
				}
				else if (rhs == null) {
					result = -1;
				}
				else if (lhs.calendar != null || rhs.calendar != null) {
					if (lhs.calendar == null) {
						result = 1;
					}
					else if (rhs.calendar == null) {
						result = -1;
					}
					else {
						if (lhs.calendar.local_id > rhs.calendar.local_id) {
							result = -1;
						}
						else if (lhs.calendar.local_id < rhs.calendar.local_id) {
							result = 1;
						}
					}
				}
			}
			return result;
		}
	};


	public final SchoolCourse course;
	public final int colorIndex;
	public final int color;
	public final int iconIndex;
	public final String iconUrl;
	public final UserCalendar calendar;
	public final long preReminderTimeMillis;


	public SchoolCourseInfo(SchoolCourse course, int colorIndex, int color, int iconIndex, String iconUrl, UserCalendar calendar, long preReminderTimeMillis) {
		this.course = course;
		this.colorIndex = colorIndex;
		this.color = color;
		this.iconIndex = iconIndex;
		this.iconUrl = iconUrl;
		this.calendar = calendar;
		this.preReminderTimeMillis = preReminderTimeMillis;
	}


	/**
	 * Copies the icon resource ids in order, and an entry with no resource id becomes -1. The
	 * TypedArray is recycled only after the copy because it cannot be read once released.
	 */
	private static int[] getCourseIconIdArray(Resources res) {
		TypedArray array = res.obtainTypedArray(R.array.school_courses_icons_ids);
		int [] arrayToReturn = new int[array.length()];
		for (int i = 0; i < array.length(); i++) {
			arrayToReturn[i] = array.getResourceId(i, -1);
		}
		array.recycle();
		return arrayToReturn;
	}

	private static int[] getCourseColorArray(Resources res) {
		return res.getIntArray(R.array.school_courses_color_ids);
	}
	
	public String getCourseNameString() {
		// A null course yields an empty string rather than null.
		return this.course == null ? "" : this.course.course_code;
	}

	public static int getCourseColorFromColorIndex(Resources res, int colorIndex) {
		int [] colors = getCourseColorArray(res);
		// Math.abs plus modulo wraps the index into range: with 8 colors, index 10 picks 2 and
		// index -3 picks 3.
		return colors[Math.abs(colorIndex) % colors.length];
	}

	public static Bitmap createSchoolCourseIcon(Resources res, int colorIndex, int icon, boolean large) {
		// The icon index wraps by modulo but gets no Math.abs, so the icon argument must be
		// non-negative or the index goes negative and the lookup throws.
		Bitmap bitmap = BitmapFactory.decodeResource(res, getCourseIconIdArray(res)[icon % getCourseIconIdArray(res).length]);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Drawing goes into a fresh ARGB_8888 bitmap the size of the source icon, so the area
		// outside the circle stays transparent.
		Bitmap bmpToReturn = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(bmpToReturn);
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getCourseColorFromColorIndex(res, colorIndex));
		int lineWidth = res.getDimensionPixelSize(R.dimen.simple_line_width) * 5;

		if (large) {
			paint.setStyle(Paint.Style.FILL);
		}
		else {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(lineWidth);
		}
		// Subtracting lineWidth keeps a centered stroke inside the bitmap: at 100x100 with
		// lineWidth 10 the radius is 45, so the stroke's outer edge reaches 50.
		cv.drawCircle(width / 2, height / 2, Math.min((width - lineWidth) / 2, (height - lineWidth) / 2), paint);

		// A LightingColorFilter multiplying RGB by zero and adding the second color turns every
		// icon pixel into that color while keeping its alpha. The result is a white icon on a
		// filled circle when large, or a course-colored icon inside a course-colored ring
		// otherwise.
		paint.setColorFilter(large ? new LightingColorFilter(0xFF000000, 0xFFFFFFFF) : new LightingColorFilter(0xFF000000, getCourseColorFromColorIndex(res, colorIndex)));
		cv.drawBitmap(bitmap, 0, 0, paint);
		return bmpToReturn;
	}
}
