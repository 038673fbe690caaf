/*
 * Collects a course code, course name and program name, asks the schedule manager to create the
 * course, and hands the outcome to a subclass once the page has closed. Validation sends at most
 * one creation request. The asynchronous result is moved to the UI thread, stored, and the page is
 * closed. When the exit animation finishes, the stored course, or null after a failed creation, is
 * passed to schoolCourseCreated.
 */
package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Subpage used to create a new school course.
 *
 * Once the creation request has completed and this subpage is closed,
 * the {@link #schoolCourseCreated(SchoolCourse)} method is called.
 */
public abstract class NewCourseSubPage extends AbstractSubPage{
	
	private final String initialCourseCode;
	private EditText courseCodeTextView;
	private EditText couseNameEditText;
	private EditText programNameEditText;

	/**
	 * Stays null until the creation callback stores the result; viewAnimationRemovalOver passes
	 * whatever it holds at that moment.
	 */
	private SchoolCourse createdSchoolCourse = null;
	/**
	 * Set once the request is sent and never cleared, so later presses of the validate button do
	 * nothing.
	 */
	private boolean creationRequestSent = false;
	
	/**
	 * @param initialCourseCode the pre-entered course code
	 */
	public NewCourseSubPage(MainView mainView, String initialCourseCode) {
		super(mainView);
		this.initialCourseCode = initialCourseCode;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_new_course;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.new_course;
	}

	@Override
	public void initComponents(View parentView) {
		this.courseCodeTextView = parentView.findViewById(R.id.subpage_new_course_code_textview);
		AndroidUtils.setEditTextAndPlaceCursorToTheEnd(this.courseCodeTextView, this.initialCourseCode);
		this.couseNameEditText = parentView.findViewById(R.id.subpage_new_course_name_edittext);
		this.programNameEditText = parentView.findViewById(R.id.subpage_new_course_program_name_edittext);
	}

	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback callback) {
		if(this.creationRequestSent == false){
			
			String courseCode = this.courseCodeTextView.getText().toString();
			
			// Codes shorter than 3 characters are rejected with a dialog before any request, e.g.
			// "ab" stops here while "abc" goes on; the flag stays false so the user can correct
			// the code and retry.
			if(courseCode.length() < 3){
				AndroidUtils.showMessageDialog(this.controller.getMainActivity(), this.controller.getMainActivity().getString(R.string.the_course_code_cannot_be_less_than_x_chars, 3));
				return;
			}
			
			this.creationRequestSent = true;
			
			this.controller.getScheduleManager().applySchoolCourseCreate(courseCode, this.couseNameEditText.getText().toString(), this.programNameEditText.getText().toString(), new Callback<SchoolCourse>() {
				@Override
				public void result(@Nullable final SchoolCourse _schoolCourse) {
					// A null course means the creation failed; the toast is shown, but the page
					// still closes through the same path below.
					if(_schoolCourse == null){
						AndroidUtils.showShortToastMessage(NewCourseSubPage.this.mainView.getController().getMainActivity(), R.string.could_not_create_school_course);
					}
					NewCourseSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							NewCourseSubPage.this.processSchoolCourseCreatedCallbackRun(_schoolCourse);							
						}
					});
				}
			});

			// Completes the UI action as soon as the request is issued, without waiting for the
			// creation result.
			callback.onUIActionCompleted();	
		}
	}
	
	/**
	 * Called when the school course has been created
	 * or the creation failed
	 * <br>
	 * And after this subpage's exit animation is over. ({@link #viewAnimationRemovalOver()}) 
	 * --------------------------
	 * @param _schoolCourse
	 */
	protected abstract void schoolCourseCreated(SchoolCourse _schoolCourse);
	
	@Override
	public void viewAnimationRemovalOver() {
		schoolCourseCreated(this.createdSchoolCourse);
	}
	
	/**
	 * must be called on the UI Thread
	 */
	private void processSchoolCourseCreatedCallbackRun(SchoolCourse schoolCourse){		
		// Stored before closing because the subclass hook only runs later, from
		// viewAnimationRemovalOver.
		this.createdSchoolCourse = schoolCourse;
		closeSubPage();
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CLASS_CREATE;
	}
}
