package com.dravizo.view.page.schedule.subpage.schoolcourselist;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.listandsearchpage.AbstractListAndSearchSubPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Lists the user's school courses (each once), and the courses found by the search. Each row
 * shows the course code and name; subclasses say what a tap on a course does.
 */
public abstract class AbstractSchoolCourseListSubPage extends AbstractListAndSearchSubPage<SchoolCourse> {
	
	/**
	 * @param mainView the main view
	 */
	protected AbstractSchoolCourseListSubPage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	/**
	 * Called when the user taps a course
	 * 
	 * @param schoolCourse the course
	 * @param callback the analytics callback of the tap, or null when the course was not tapped
	 */
	protected abstract void actionClickSchoolCourse(SchoolCourse schoolCourse, @Nullable OLLAUIActionListenerCallback callback);
	
	@Override
	protected void loadListItems(@NonNull final Callback<List<SchoolCourse>> callback) {
		this.controller.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>() {
			@Override
			public void result(@Nullable List<SchoolCourseInfo> schoolCourseInfos) {
				List<SchoolCourse> schoolCourses = new ArrayList<SchoolCourse>();
				Set<Integer> addedLocalIds = new TreeSet<Integer>();
				if (schoolCourseInfos != null) {
					for (SchoolCourseInfo schoolCourseInfo : schoolCourseInfos) {
						if (schoolCourseInfo.course != null && addedLocalIds.add(schoolCourseInfo.course.local_id)) {
							schoolCourses.add(schoolCourseInfo.course);
						}
					}
				}
				callback.result(schoolCourses);
			}
		});
	}
	
	@Override
	protected View getItemView(SchoolCourse schoolCourse, View convertView, ViewGroup parent) {
		SimpleListElementDisplay.SLEDParams.Builder params = new SimpleListElementDisplay.SLEDParams.Builder()
				.setLayout(SimpleListElementDisplay.RowLayout.SMALL_ROW)
				.setTitle(schoolCourse.course_code)
				.setShortDescription(schoolCourse.course_name);
		return SimpleListElementDisplay.getViewForListAdapter(this.controller.getMainActivity(), convertView, parent, params);
	}
	
	@Override
	protected void actionClickItem(SchoolCourse schoolCourse, @NonNull OLLAUIActionListenerCallback callback) {
		this.actionClickSchoolCourse(schoolCourse, callback);
	}
	
}
