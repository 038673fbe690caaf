package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uidatainfo.UISemesterInfo;

/**
 * SubPage used to add / edit a semester
 *
 */
public class NewOrEditSemesterSubPage extends AbstractSubPage{

	/**
	 * Null means create mode. This one choice drives the title, the delete button, the validate
	 * action and the analytics context.
	 */
	private final UserCalendar calendarToEdit;
	
	private UISemesterInfo semesterInfo;

	/**
	 * Displays the sub page to create / edit a semester
	 * ----------------------------------------
	 * @param mainView
	 * @param calendarToEdit the calendar to edit, null if a new semester should be created
	 */
	public NewOrEditSemesterSubPage(MainView mainView, UserCalendar calendarToEdit) {
		super(mainView);
		this.calendarToEdit = calendarToEdit;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_new_or_edit_semester;
	}

	@Override
	protected String getTitleString() {
		// In edit mode the title is the calendar's own name rather than a fixed string.
		return this.calendarToEdit == null ? this.controller.getMainActivity().getString(R.string.new_semester) : this.calendarToEdit.name;
	}
	
	@Override
	public void initComponents(View parentView) {
		this.semesterInfo = new UISemesterInfo(this.controller, this.calendarToEdit, parentView);

		
		//Gets the delete button
		View deleteButton = parentView.findViewById(R.id.subpage_edit_semester_semester_delete_button);


		if(this.calendarToEdit == null){
			//new calendar, no deletion possible
			deleteButton.setVisibility(View.GONE);
		}else{
			// Type 10 calendars can be viewed but not saved: the validate button is hidden, while
			// delete stays available.
			if(this.calendarToEdit.type == 10){
				//calendars of this type can't be modified, removes the validate button
				setValidateButtonVisible(false);
			}
			deleteButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SEMESTER_DELETE_BUTTON) {
				@Override
				public void onClickImpl(View thisView, OLLAUIActionListenerCallback callback) {
					deleteButtonAction();
					callback.onUIActionCompleted();
				}
			});
		}
		
		
		
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// The keyboard is raised only when the name field is editable, which UISemesterInfo
		// decides for this calendar.
		if(this.semesterInfo.semesterNameEditText.isEnabled()){
			//if the name is enabled, show the soft keyboard automatically
			AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.semesterInfo.semesterNameEditText);
		}
	}
	
	/** called when the delete button is clicked */
	private void deleteButtonAction(){
		
		// This is only reachable in edit mode, because the button is hidden for new semesters. The
		// check also keeps the runnable's local_id access from failing.
		if(this.calendarToEdit != null){
					
			Runnable deleteRunnable = new Runnable() {
				@Override
				public void run() {
					NewOrEditSemesterSubPage.this.controller.getScheduleManager().applyCalendarDelete(NewOrEditSemesterSubPage.this.calendarToEdit.local_id);
					closeSubPage();
				}
			};
			
			// Deletion and closing run only if the user confirms.
			AndroidUtils.showYesNoDialogWithResId(this.controller.getMainActivity(), -1, R.string.remove_semester_question, R.string.yes, R.string.no, deleteRunnable);
		}
	}
	
	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback callback) {
		
		//Checks the new semester name to be != null and != empty
		if(Utils.isStringNullOrEmpty(this.semesterInfo.getName())){
			AndroidUtils.showMessageDialog(this.controller.getMainActivity(), R.string.semester_name_cannot_be_empty);
			return;
		}
		
		if(this.calendarToEdit == null){
			//Creating a new semester
			this.controller.getScheduleManager().applySemesterCalendarCreate(this.semesterInfo.getName(), this.semesterInfo.getStartDateMillis(), this.semesterInfo.getEndDateMillis());
			
		} else{
			//We are editing a semester
			this.controller.getScheduleManager().applyCalendarModify(this.calendarToEdit.local_id, this.semesterInfo.getName(), this.semesterInfo.getStartDateMillis(), this.semesterInfo.getEndDateMillis());		
		}
		
		// The page closes right after the schedule manager call, without waiting for any result.
		closeSubPage();
		callback.onUIActionCompleted();
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return this.calendarToEdit == null ? OLLAAppContext.ADD_SEMESTER : OLLAAppContext.SEMESTER_DETAILS;
	}

}
