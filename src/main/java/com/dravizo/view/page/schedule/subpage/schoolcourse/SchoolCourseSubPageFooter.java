/*
 * Builds the footer view shown under a school course page: a reminder-time spinner and a
 * delete-course button. It reads the parent page's shared CoursePageCommonInfo. Spinner changes
 * call back into the parent page's actionSetReminder. Delete asks for confirmation, then closes
 * the parent subpage and deletes the course by its local id. updateCourseInfo has to be called to
 * bring visibility and the spinner selection in line with the current common info.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourse;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uidatainfo.UIMultiIntegerChoiceFromSpinnerInfo;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.view.page.schedule.subpage.schoolcourse.tabs.CoursePageCommonInfo;

/**
 * The footer is inflated without a parent view, which is what this lint suppression covers.
 */
@SuppressLint("InflateParams")
public class SchoolCourseSubPageFooter {
	
	private final View rootView;
	/**
	 * Shared with the parent page, so updateCourseInfo sees whatever the parent has stored at the
	 * moment it is called.
	 */
	@NonNull private final CoursePageCommonInfo coursePageCommonInfo;
	
	private final View reminderContainer;
	private final UIMultiIntegerChoiceFromSpinnerInfo reminderInfo;
	private final Button deleteCourseButton;
	
	public SchoolCourseSubPageFooter(final OLLController controller, final SchoolCourseSubPage parentPage){
		this.coursePageCommonInfo = parentPage.coursePageCommonInfo;
		
		this.rootView = AndroidUtils.getLayoutInflaterFromContext(controller.getMainActivity()).inflate(R.layout.subpage_school_course_main_list_courses_footer, null, false);
		
		this.reminderContainer = this.rootView.findViewById(R.id.subpage_school_course_reminder_container);
		// The spinner pairs the display strings in courseReminderTimeStrings with the integers in
		// courseReminderTimeValues. Any change of selected value is forwarded to the parent page.
		this.reminderInfo = new UIMultiIntegerChoiceFromSpinnerInfo(this.rootView.getContext(), this.rootView, R.id.subpage_school_course_reminder_spinner, R.array.courseReminderTimeStrings, R.array.courseReminderTimeValues, OLLAAppAction.REMINDER_VALUE_SELECTED){
			@Override
			protected void selectedValueChanged() {
				parentPage.actionSetReminder();
			}
		};
		this.deleteCourseButton = this.rootView.findViewById(R.id.subpage_school_course_delete_button);
		this.deleteCourseButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CLASS_DELETE_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback olluiActionListenerCallback) {
				// Runs only if the user answers yes. The subpage is closed first, then the course
				// is deleted using the local id stored in the parent's common info.
				Runnable yesAction = new Runnable() {
					@Override
					public void run() {
						parentPage.closeSubPage();
						controller.getScheduleManager().applySchoolCourseDelete(parentPage.coursePageCommonInfo.schoolCourseLocalId);
					}
				};
				
				AndroidUtils.showYesNoDialogWithResId(controller.getMainActivity(), -1, R.string.delete_class_question, R.string.yes, R.string.no, yesAction);
				// The UI action is reported complete as soon as the dialog is shown, not when the
				// user answers.
				olluiActionListenerCallback.onUIActionCompleted();
			}
		});

	}

	public UIMultiIntegerChoiceFromSpinnerInfo getReminderInfo() {
		return this.reminderInfo;
	}

	public View getView() {
		return this.rootView;
	}
	
	public void updateCourseInfo() {
		SchoolCourseInfo courseInfo = this.coursePageCommonInfo.schoolCourseInfo;
		
		// The reminder row is hidden whenever the course has ongoing course times.
		this.reminderContainer.setVisibility(this.coursePageCommonInfo.hasOnGoingCourseTimes ? View.GONE : View.VISIBLE);
		if(courseInfo == null){
			// Without saved course info, the spinner falls back to index 4 and the delete button
			// is hidden.
			this.reminderInfo.selectIndex(4);
			
			this.deleteCourseButton.setVisibility(View.GONE);
		}else{
			// The stored reminder time is narrowed to int so it can be matched against the integer
			// spinner values.
			this.reminderInfo.selectIndexForValue((int)courseInfo.preReminderTimeMillis);
		
			this.deleteCourseButton.setVisibility(View.VISIBLE);
		}
	}
	
}
