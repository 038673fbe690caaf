/*
 * Builds and fills the course-times list of the school-course page. refreshListAdapterCoursesRun
 * reads the course's time_info and the semesters from the shared CoursePageCommonInfo. It groups
 * the times by calendar and section and gives the adapter a flat list of calendar-name header
 * strings, each followed by CourseListElement rows. The adapter draws headers as title rows and
 * draws course rows through updateCourseTimeView, where a click opens the parent page's class-time
 * editor. The refresh also rewrites the shared id set and flags, which then decide whether the add
 * button and row clicks are offered.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourse.tabs;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPageFooter;
import com.dravizo.view.uicomponents.OLLFABMenuOverlay;
import com.dravizo.view.uicomponents.OLLListElementDisplay;
import com.dravizo.view.uidatainfo.UICourseTimeChangesInfo;

import java.util.ArrayList;
import java.util.List;

public class CoursesTab {

    private final OLLController controller;

    /**
     * Attached in the constructor as the list's footer, below the last row.
     */
    public final SchoolCourseSubPageFooter pageCoursesFooter;
    private final OLLArrayAdapter<Object> coursesListAdapter;
    /**
     * Passed in by the caller; refresh rewrites its id set and two flags, and updateCourseTimeView
     * reads the integration flag while drawing each row.
     */
    private final CoursePageCommonInfo coursePageCommonInfo;
    private final SchoolCourseSubPage parentPage;
    private final OLLFABMenuOverlay fabOverlay;

    public CoursesTab (MainView mainView, View rootContentView, CoursePageCommonInfo coursePageCommonInfo, SchoolCourseSubPage parentPage, @NonNull OLLAOnClickListener fabClickListener) {
        this.controller = mainView.getController();

        this.coursePageCommonInfo = coursePageCommonInfo;
        this.parentPage = parentPage;

        this.pageCoursesFooter = new SchoolCourseSubPageFooter(this.controller, parentPage);
        this.coursesListAdapter = this.createCoursesListAdapter();

        ListView coursesListView = rootContentView.findViewById(R.id.subpage_school_course_courses_listview);
        this.fabOverlay = rootContentView.findViewById(R.id.subpage_school_course_courses_fab_overlay);
        // The caller's listener drives the overlay's add button; the overlay's visibility is then
        // set on every refresh.
        this.fabOverlay.setOnAddButtonClickListener(this.controller.getMainActivity(), fabClickListener);
        // The footer is added before setAdapter, as older Android versions of ListView require for
        // the footer to show.
        coursesListView.addFooterView(this.pageCoursesFooter.getView());
        coursesListView.setAdapter(this.coursesListAdapter);
    }

    /**
     * Mixed-type adapter: String items are calendar-name headers and CourseListElement items are
     * section rows. Declaring two view types keeps the list from handing a header view back for a
     * course row, or the reverse.
     */
    private OLLArrayAdapter<Object> createCoursesListAdapter() {
        return new OLLArrayAdapter<Object>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {

            @Override
            public int getItemViewType(int position) {
                Object element = this.getItem(position);
                if (element instanceof CourseListElement) {
                    return 0;
                }
                else {
                    return 1;
                }
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @NonNull
            @Override
            public View ollGetView(int position, View convertView, ViewGroup parent) {
                Object element = this.getItem(position);
                assert element != null;

                View rootView;
                if (element instanceof CourseListElement) {

                    // For course rows convertView is not reused; a new holder is built on every
                    // bind and its root view is returned.
                    final CourseListElement courseListElement = (CourseListElement) element;
                    // section time

                    CalendarEventDisplay.CalendarEventViewHolder calendarEventViewHolder = new CalendarEventDisplay.CalendarEventViewHolder(CoursesTab.this.controller.getMainView(), parent);

                    // A null or empty section name becomes null, which makes updateCourseTimeView
                    // show the generic class title. Otherwise the localized section word is
                    // prefixed: section_name "B2" gives that word, a space, then "B2".
                    String sectionName = ((courseListElement.sectionName == null) || "".equals(courseListElement.sectionName)) ? null :
                            (CoursesTab.this.controller.getMainActivity().getString(R.string.section) + " " + courseListElement.sectionName);

                    CoursesTab.this.updateCourseTimeView(
                            calendarEventViewHolder, sectionName, courseListElement.sectionType, courseListElement.times,
                            // onClick
                            new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
                                @Override
                                public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                                    // Opens the editor for this row's calendar and times, then
                                    // reports the action together with the course id.
                                    CoursesTab.this.parentPage.actionEditClassTimeButton(
                                            courseListElement.calendarId, courseListElement.calendarName, courseListElement.times);
                                    callback.onUIActionCompleted(CoursesTab.this.coursePageCommonInfo.schoolCourseId);
                                }
                            });

                    rootView = calendarEventViewHolder.rootView;
                }
                else {
                    // list element title view
                    SimpleListElementDisplay.SimpleListTitleViewHolder smallTitleElementViewHolder = OLLListElementDisplay.getTitleViewHolderForListAdapter(
                            CoursesTab.this.controller, convertView, parent);

                    // Header items are the calendar names added as Strings during refresh, so
                    // toString yields the name itself.
                    smallTitleElementViewHolder.titleTextView.setText(element.toString());

                    rootView = smallTitleElementViewHolder.rootView;
                }

                return rootView;
            }

            // Every row reports as not enabled and as having its own click listeners; the click
            // handling on a row is what updateCourseTimeView attaches.
            @Override
            protected boolean ollIsEnabled(int position) {
                return false;
            }

            @Override
            protected boolean ollHasCustomClickListeners(int position) {
                return true;
            }
        };
    }

    /**
     * Rebuilds the list from the shared state. The adapter and the time id set are cleared first,
     * so no items or ids from an earlier run remain.
     */
    public void refreshListAdapterCoursesRun() {
        this.coursesListAdapter.clear();

        this.coursePageCommonInfo.currentSchoolCourseTimeIdSet.clear();

        // Collects all of the course's times; when the course info or its course is null it stays
        // empty, and the refresh only empties the list and resets the flags.
        UICourseTimeChangesInfo changesInfo = new UICourseTimeChangesInfo();
        if ((this.coursePageCommonInfo.schoolCourseInfo != null) && (this.coursePageCommonInfo.schoolCourseInfo.course != null)) {
            changesInfo.addSchoolCourseTimeList(this.coursePageCommonInfo.schoolCourseInfo.course.time_info);
        }

        List<UserCalendar> semesterIntegrationList = new ArrayList<>();
        List<UserCalendar> otherSemestersList = new ArrayList<>();

        for (UserCalendar calendar : this.coursePageCommonInfo.semestersList) {
            // Type 10 calendars are treated as integration semesters; splitting them out puts them
            // first while keeping the order within each group. Example: [Fall(type 2), Int(type
            // 10), Winter(type 2)] is processed as Int, Fall, Winter.
            if (calendar.type == 10) {
                semesterIntegrationList.add(calendar);
            }
            else {
                otherSemestersList.add(calendar);
            }
        }

        // Reset before the loop and only ever set to true inside it, so both flags describe just
        // the current data.
        this.coursePageCommonInfo.hasIntegrationSemesterCourseTimes = false;
        this.coursePageCommonInfo.hasOnGoingCourseTimes = false;

        //integration semesters come first
        List<UserCalendar> sortedSemestersList = new ArrayList<>();
        sortedSemestersList.addAll(semesterIntegrationList);
        sortedSemestersList.addAll(otherSemestersList);
        for (UserCalendar userCalendar : sortedSemestersList) {

            //get all sections times from all course times in that calendar
            final List<List<SchoolCourseTime>> allClassTimesSectionsList = changesInfo.getListOfList(userCalendar.local_id);

            final boolean isIntegrationSemester = (userCalendar.type == 10);

            // A calendar with no sections does not mark the course as having integration times.
            if (isIntegrationSemester && !allClassTimesSectionsList.isEmpty()) {
                this.coursePageCommonInfo.hasIntegrationSemesterCourseTimes = true;
            }

            //add the class times to its corresponding section
            String lastCalendarNameAdded = null;
            for (List<SchoolCourseTime> sectionTimesList : allClassTimesSectionsList) {

                // lastCalendarNameAdded restarts as null for each calendar. The header is
                // therefore added once, just before that calendar's first section, and a calendar
                // without sections adds no rows. Example: Int with 2 sections and Fall with 1 give
                // rows Int, section, section, Fall, section.
                if (!Utils.isObjectsEqual(lastCalendarNameAdded, userCalendar.name)) {
                    lastCalendarNameAdded = userCalendar.name;
                    this.coursesListAdapter.add(userCalendar.name);
                }

                //extract information about the section
                SchoolCourseTime sampleSectionTime = ((sectionTimesList == null) || sectionTimesList.isEmpty()) ? null : sectionTimesList.get(0);
                // The section's first time supplies the name and type for the whole section; a
                // null or empty section list gives null for both.
                String sectionName = (sampleSectionTime == null) ? null : sampleSectionTime.section_name;
                String sectionType = (sampleSectionTime == null) ? null :
                        SchoolCourseTime.getSectionTypeString(sampleSectionTime.section_type);

                this.coursesListAdapter.add(new CourseListElement(
                        userCalendar.local_id, userCalendar.name, sectionName, sectionType, sectionTimesList));


                // Every listed time's local id goes into the shared set, and a day_of_week of -1
                // marks the course as having ongoing times.
                if (sectionTimesList != null) {
                    for (SchoolCourseTime courseTime : sectionTimesList) {

                        this.coursePageCommonInfo.currentSchoolCourseTimeIdSet.add(courseTime.local_id);
                        if (courseTime.day_of_week == -1) {
                            this.coursePageCommonInfo.hasOnGoingCourseTimes = true;
                        }
                    }
                }
            }
        }

        // The add button is made invisible, keeping its layout space, when any integration time
        // exists.
        this.coursesListAdapter.notifyDataSetChanged();
        this.fabOverlay.setVisibility(this.coursePageCommonInfo.hasIntegrationSemesterCourseTimes ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Fills one course row in order: title, day and hour summary, optional period line, location
     * and directions, then the background and click handler chosen by the integration flag. Title
     * example: type "Lab" with name "Section 3" gives "Lab - Section 3"; a null name gives the
     * class_title string whatever the type.
     */
    public void updateCourseTimeView(CalendarEventDisplay.CalendarEventViewHolder calendarEventViewHolder, String sectionName, String sectionType, @NonNull final List<SchoolCourseTime> times, OLLAOnClickListener rootOnClickLister) {

        // change title view
        calendarEventViewHolder.checkboxContainer.setVisibility(View.GONE);
        if (sectionName == null) {
            calendarEventViewHolder.titleTextView.setText(R.string.class_title);
        }
        else {
            if (Utils.isStringNullOrEmpty(sectionType)) {
                calendarEventViewHolder.titleTextView.setText(sectionName);
            }
            else {
                calendarEventViewHolder.titleTextView.setText(sectionType + " - " + sectionName);
            }
        }

        // show view
        calendarEventViewHolder.rootView.setVisibility(View.VISIBLE);
        // Despite its name this is a List, so repeated days are kept; each day code is turned into
        // its Gregorian code for the short time string.
        List<Integer> daysSet = new ArrayList<>();
        boolean hasIrregularDays = false;

        for (SchoolCourseTime courseTime : times) {
            daysSet.add(UserEvent.getGregorianCodeFromDayCode(courseTime.day_of_week));
            // Once any time has day_of_week -1 the flag stays true for the rest of the loop.
            hasIrregularDays = (courseTime.day_of_week == -1) || hasIrregularDays;
        }

        String timePeriodString = UICourseTimeChangesInfo.schoolCourseTimeListToTimePeriodString(times);
        // With no period text, the info line is emptied and its container hidden.
        if (Utils.isStringNullOrEmpty(timePeriodString)) {
            calendarEventViewHolder.infoTextContainer.setVisibility(View.GONE);
            calendarEventViewHolder.infoTextTextView.setText("");
        }
        else {
            calendarEventViewHolder.infoTextContainer.setVisibility(View.VISIBLE);
            calendarEventViewHolder.infoTextTextView.setText(timePeriodString);
        }

        // This short string is replaced by the ongoing label further down when any time is
        // irregular.
        calendarEventViewHolder.timeTextView.setText(
                UICourseTimeChangesInfo.schoolCourseTimeListToShortString(this.controller.getMainActivity().getResources(), times, daysSet));

        // With no times there is no first time to read a location from, so both the location and
        // the directions are hidden.
        if (times.isEmpty()) {
            calendarEventViewHolder.directionsButton.setVisibility(View.GONE);
            calendarEventViewHolder.locationContainer.setVisibility(View.GONE);
        }
        else {
            if (hasIrregularDays) {
                calendarEventViewHolder.timeTextView.setText(R.string.ongoing);
                calendarEventViewHolder.locationContainer.setVisibility(View.GONE);
                calendarEventViewHolder.directionsButton.setVisibility(View.GONE);
            }
            else {

                //use the location of the first course time in the list
                SchoolCourseTime sampleTime = times.get(0);

                // Location and coordinates come from the first time only, even when later times in
                // the section differ.
                double latitude = sampleTime.latitude;
                double longitude = sampleTime.longitude;

                if ("".equals(sampleTime.location)) {
                    calendarEventViewHolder.locationContainer.setVisibility(View.GONE);
                }
                else {
                    calendarEventViewHolder.locationContainer.setVisibility(View.VISIBLE);
                    calendarEventViewHolder.locationTextView.setText(sampleTime.location);
                }

                // Coordinates of exactly 0,0 count as absent and hide the directions button.
                if ((latitude == 0) && (longitude == 0)) {
                    calendarEventViewHolder.directionsButton.setVisibility(View.GONE);
                }
                else {
                    calendarEventViewHolder.directionsButton.setVisibility(View.VISIBLE);
                    // The listener captures the coordinates read above and starts directions to
                    // them when tapped.
                    calendarEventViewHolder.directionsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CLASS_TIMES_CLASSTIME_DIRECTIONS) {
                        @Override
                        public void onClickImpl(View view, OLLAUIActionListenerCallback uiActionListenerCallback) {
                            CoursesTab.this.controller.startDirectionsIntent(latitude, longitude);
                            uiActionListenerCallback.onUIActionCompleted();
                        }
                    });
                }
            }
        }

        // With integration-semester times the row's background is removed and no click listener is
        // set, so the row offers no editor. Otherwise it gets the light square background and the
        // given listener.
        if (this.coursePageCommonInfo.hasIntegrationSemesterCourseTimes) {
            calendarEventViewHolder.rootView.setBackgroundDrawable(null);
        }
        else {
            OLLRFBGDrawable.createSquareLightBgNoBorder(calendarEventViewHolder.rootView);
            calendarEventViewHolder.rootView.setOnClickListener(rootOnClickLister);
        }
    }

    /**
     * Data for one section row: its calendar id and name, the section's display name and type, and
     * its times, which are passed to the editor on click.
     */
    private static final class CourseListElement {

        public final Integer calendarId;
        public final String calendarName;
        public final String sectionName;
        public final String sectionType;
        public final List<SchoolCourseTime> times;

        public CourseListElement(Integer calendarId, String calendarName, String sectionName, String sectionType, List<SchoolCourseTime> sortedSectionTimes) {
            this.calendarId = calendarId;
            this.calendarName = calendarName;
            this.sectionName = sectionName;
            this.sectionType = sectionType;
            this.times = sortedSectionTimes;
        }
    }
}
