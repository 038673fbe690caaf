package com.dravizo.view.page.schedule.subpage.schoolcourse;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.page.schedule.subpage.listandsearchpage.AbstractListAndSearchSubPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists the sections of a course for one term (course time code), each with its class times; the
 * sections the user already has are checked. Picking a section asks the course page to add it.
 */
public class SelectCourseSectionTimeSubPage extends AbstractListAndSearchSubPage<List<SchoolCourseTime>> {
	
	private final SchoolCourseSubPage schoolCourseSubPage;
	private final String courseTimeCode;
	private final Set<Integer> currentSchoolCourseTimeIdSet;
	private final List<List<SchoolCourseTime>> sectionsList;
	
	/**
	 * @param mainView the main view
	 * @param schoolCourseSubPage the course page that adds the picked section
	 * @param courseTimeCode the term whose sections are listed
	 * @param currentSchoolCourseTimeIdSet the local ids of the class times the user has
	 * @param sectionsList the class times of each section of the course
	 */
	public SelectCourseSectionTimeSubPage(@NonNull MainView mainView, @NonNull SchoolCourseSubPage schoolCourseSubPage, @NonNull String courseTimeCode, @NonNull Set<Integer> currentSchoolCourseTimeIdSet, @NonNull List<List<SchoolCourseTime>> sectionsList) {
		super(mainView);
		this.schoolCourseSubPage = schoolCourseSubPage;
		this.courseTimeCode = courseTimeCode;
		this.currentSchoolCourseTimeIdSet = currentSchoolCourseTimeIdSet;
		this.sectionsList = sectionsList;
		this.setTitleString(courseTimeCode);
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADD_SECTION_CLASS_TIME;
	}
	
	@Override
	protected int getEmptyStateTextViewTextResId() {
		return R.string.no_results_found;
	}
	
	@Nullable
	@Override
	protected SearchHandler<List<SchoolCourseTime>> createSearchHandler() {
		return null;
	}
	
	@Override
	protected void loadListItems(@NonNull Callback<List<List<SchoolCourseTime>>> callback) {
		List<List<SchoolCourseTime>> sections = new ArrayList<>();
		for (List<SchoolCourseTime> section : this.sectionsList) {
			if (!section.isEmpty() && this.courseTimeCode.equals(section.get(0).course_time_code)) {
				sections.add(section);
			}
		}
		callback.result(sections);
	}
	
	@Override
	protected View getItemView(final List<SchoolCourseTime> section, View convertView, ViewGroup parent) {
		CalendarEventDisplay.CalendarEventViewHolder viewHolder = new CalendarEventDisplay.CalendarEventViewHolder(this.mainView, parent);
		SchoolCourseTime sampleTime = section.get(0);
		this.schoolCourseSubPage.updateCourseTimeView(viewHolder, sampleTime.section_name, SchoolCourseTime.getSectionTypeString(sampleTime.section_type), section,
				new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
					
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
						SelectCourseSectionTimeSubPage.this.actionClickItem(section, callback);
					}
				});
		
		boolean added = false;
		for (SchoolCourseTime time : section) {
			added = added || this.currentSchoolCourseTimeIdSet.contains(time.local_id);
		}
		viewHolder.checkboxContainer.setVisibility(View.VISIBLE);
		viewHolder.checkbox.setClickable(false);
		viewHolder.checkbox.setChecked(added);
		return viewHolder.rootView;
	}
	
	@Override
	protected void actionClickItem(List<SchoolCourseTime> section, @NonNull OLLAUIActionListenerCallback callback) {
		this.schoolCourseSubPage.actionAddSection(this.courseTimeCode, section.get(0).section_name);
		callback.onUIActionCompleted();
	}
	
}
