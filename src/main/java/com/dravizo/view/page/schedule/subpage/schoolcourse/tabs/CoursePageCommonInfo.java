/*
 * Shared mutable state for the school-course page's tabs. It holds the course ids, the semesters,
 * sorted sets of names, codes and time ids, and the flags that CoursesTab recomputes on each list
 * refresh.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourse.tabs;

import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CoursePageCommonInfo {
    public int schoolCourseLocalId;
    public int schoolCourseId;

    public final List<UserCalendar> semestersList = new ArrayList<>();
    public final Set<String> semestersNameSet = new TreeSet<>();
    public final Set<String> courseTimeCodeSet = new TreeSet<>();
    /**
     * Cleared and refilled by CoursesTab on each refresh with the local id of every course time
     * listed, so it holds only the latest run.
     */
    public final Set<Integer> currentSchoolCourseTimeIdSet = new TreeSet<>();
    public SchoolCourseInfo schoolCourseInfo;
    /**
     * Set only when an integration-semester calendar has sections; when true, CoursesTab hides the
     * add button and rows get no background or click listener.
     */
    public boolean hasIntegrationSemesterCourseTimes = false;
    public boolean hasOnGoingCourseTimes = false;
    public final List<List<SchoolCourseTime>> sectionsList = new ArrayList<>();

    public int courseColorSelection = 0;
    public int courseIconSelection = 0;
}
