/*
 * Wires the course details panel. It looks up the code, title and description views and the action
 * buttons, then attaches click handlers that open the course-materials, exam-times or study-timer
 * pages. The update methods copy incoming materials and exam times into their own lists and show
 * each button only when its list has items. The caller supplies the text, and whether the course
 * has times, through the remaining update methods.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourse.tabs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseExamTimesSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseMaterialListSubPage;
import com.dravizo.view.page.schedule.subpage.studytimer.StudyTimerSubPage;

import java.util.ArrayList;
import java.util.List;

public class SchoolCourseDetailsUI {

    @NonNull
    public final View rootView;

    @NonNull
    private final TextView codeTextView;
    @NonNull
    private final TextView titleTextView;
    @NonNull
    private final TextView descriptionTextView;

    @NonNull
    private final View courseMaterialsButton;
    @NonNull
    private final View examsButton;
    @NonNull
    private final View studyTimerButton;

    /**
     * Lists owned by this object and refilled by the update methods; the click handlers pass them
     * to the sub-pages they open.
     */
    @NonNull
    private final List<SchoolCourseMaterial> courseMaterialList = new ArrayList<>();
    @NonNull
    private final List<SchoolCourseExamTime> examTimesList = new ArrayList<>();

    /**
     * Delegates with a null add-classes listener, so that button is hidden.
     */
    public SchoolCourseDetailsUI(int schoolId, @NonNull MainView mainView, @NonNull View rootContentView) {
        this(schoolId, mainView, rootContentView, null);
    }

    public SchoolCourseDetailsUI(int schoolId, @NonNull final MainView mainView, @NonNull View rootContentView, @Nullable View.OnClickListener addClassesTimesButtonClickListener) {

        AndroidUtils.createDummyInterceptingClickListener(rootContentView);
        this.rootView = rootContentView;
        this.codeTextView = rootContentView.findViewById(R.id.subpage_school_course_details_content_code_textview);
        this.titleTextView = rootContentView.findViewById(R.id.subpage_school_course_details_content_title_textview);
        this.descriptionTextView = rootContentView.findViewById(R.id.subpage_school_course_details_content_description_textview);

        View addClassesTimesButton = rootContentView.findViewById(R.id.subpage_school_course_details_content_add_classes_button);
        this.courseMaterialsButton = rootContentView.findViewById(R.id.subpage_school_course_details_content_course_material_button);
        this.examsButton = rootContentView.findViewById(R.id.subpage_school_course_details_content_exams_button);

        if (addClassesTimesButtonClickListener == null) {
            addClassesTimesButton.setVisibility(View.GONE);
        }else {
            addClassesTimesButton.setOnClickListener(addClassesTimesButtonClickListener);
        }

        this.courseMaterialsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.COURSE_DETAILS_MATERIALS_BUTTON) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                // A tap while no materials are stored opens nothing and reports no completion.
                if (!SchoolCourseDetailsUI.this.courseMaterialList.isEmpty()) {
                    mainView.openPage(new SchoolCourseMaterialListSubPage(mainView, SchoolCourseDetailsUI.this.courseMaterialList));
                    callback.onUIActionCompleted();
                }
            }
        });

        this.examsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.COURSE_DETAILS_EXAMS_BUTTON) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                // A tap while no exam times are stored opens nothing and reports no completion.
                if (!SchoolCourseDetailsUI.this.examTimesList.isEmpty()) {
                    mainView.openPage(new SchoolCourseExamTimesSubPage(mainView, SchoolCourseDetailsUI.this.examTimesList));
                    callback.onUIActionCompleted();
                }
            }
        });

        this.studyTimerButton = rootContentView.findViewById(R.id.subpage_school_course_details_content_study_button);
        this.studyTimerButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STUDY_HEADER_BUTTON) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                // Opens the study timer for the school id given to the constructor.
                mainView.openPage(new StudyTimerSubPage(mainView, schoolId));
            }

        });
    }

    /**
     * A null list is treated like an empty one: the stored list is cleared and the button hidden.
     * The items are added to this object's own list, so later adds or removals on the caller's
     * list are not seen here.
     */
    public void updateCourseMaterials(@Nullable List<SchoolCourseMaterial> courseMaterialList) {
        this.courseMaterialList.clear();

        if (courseMaterialList != null) {
            this.courseMaterialList.addAll(courseMaterialList);
        }
        this.courseMaterialsButton.setVisibility(this.courseMaterialList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void updateExamTimesList(@Nullable ResourcesListResource<SchoolCourseExamTime> examTimesResponse) {
        this.examTimesList.clear();

        if (examTimesResponse != null) {
            // Only the response's resourcesList is kept; a null response clears the stored list
            // and hides the button.
            this.examTimesList.addAll(examTimesResponse.resourcesList);
        }
        this.examsButton.setVisibility(this.examTimesList.isEmpty() ? View.GONE : View.VISIBLE);
    }


    public void updateHasCourseTimesStatus(boolean hasCourseTimes) {
        // The study timer button shows only while the course has times.
        this.studyTimerButton.setVisibility(hasCourseTimes ? View.VISIBLE : View.GONE);
    }

    public void updateWithSchoolCourseData(@NonNull String courseShortName, @NonNull String courseTitle, @Nullable String courseDescription) {
        this.codeTextView.setText(courseShortName);
        this.titleTextView.setText(courseTitle);
        // A null description leaves whatever text the view already showed.
        if (courseDescription != null) {
            this.descriptionTextView.setText(courseDescription);
        }
    }

}
