/*
 * Looks up the views of the shared event display layout inside a given parent view and exposes
 * them as public fields, so each page that shows an event can fill or hide only the parts it
 * needs. The constructor also prepares the map location view and the reminder spinner, so it must
 * run after the parent view has been inflated with that layout. A static helper picks the delete
 * label for a user event from its numeric type.
 */
package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uidatainfo.UIMultiIntegerChoiceFromSpinnerInfo;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.view.uicomponents.MapLocationDisplayView;

/**
 * Utility class to display information about an event in views
 *
 */
public class EventFieldsDisplay {
	
	public TextView titleTextView;
	public TextView timeTextView;
	public View locationContainer;
	public MapLocationDisplayView locationView;
	public View calendarContainer;
	public TextView calendarTextView;
	public final View reminderContainer;
	public UIMultiIntegerChoiceFromSpinnerInfo reminderInfo;
	public View descriptionContainer;
	public TextView descriptionTextView;
	public final OLLButton actionButton;
	
	
	/**
	 * Gets the requested views
	 * --------------------------------- 
	 * @param controller
	 * @param parentView
	 */
	public EventFieldsDisplay(@NonNull OLLController controller, @NonNull View parentView) {
		// Every lookup assumes the parent holds these ids; a missing id leaves a null field, and
		// for the location view the init call below would then throw.
		this.titleTextView = parentView.findViewById(R.id.subpage_user_event_display_textview_title);
		this.timeTextView = parentView.findViewById(R.id.subpage_user_event_display_time_title);
		this.locationContainer = parentView.findViewById(R.id.subpage_user_event_display_container_location);
		this.locationView = parentView.findViewById(R.id.subpage_user_event_display_location_view);
		this.locationView.init(controller.getMainActivity());
		this.calendarContainer = parentView.findViewById(R.id.subpage_user_event_display_container_calendar);
		this.calendarTextView = parentView.findViewById(R.id.subpage_user_event_display_textview_calendar);
		this.reminderContainer = parentView.findViewById(R.id.subpage_user_event_display_textview_reminder_container);
		// The reminder spinner is built from two parallel resource arrays, the labels shown and
		// the integer values they select, and is tagged with the reminder-selection analytics
		// action.
		this.reminderInfo = new UIMultiIntegerChoiceFromSpinnerInfo(controller.getMainActivity(), parentView, R.id.subpage_user_event_display_textview_reminder_spinner, R.array.eventReminderTimeStrings, R.array.eventReminderTimeValues, OLLAAppAction.REMINDER_VALUE_SELECTED);
		this.descriptionContainer = parentView.findViewById(R.id.subpage_user_event_display_container_description);
		this.descriptionTextView = parentView.findViewById(R.id.subpage_user_event_display_textview_description);
		this.actionButton = parentView.findViewById(R.id.subpage_user_event_display_action_button);
	}
	
	/**
	 * sets the text of the specified button to say "delete this due date / event / test" depending on the
	 * event type
	 * @param deleteButton
	 * @param event
	 */
	public static void setDeleteButtonTextForUserEvent(@NonNull TextView deleteButton, @NonNull UserEvent event){
		
		// Type 13 gets the due-date label, types 36 and 12 the test label, and any other value
		// falls through to the generic event label.
		if(event.type == 13){
			deleteButton.setText(R.string.delete_this_due_date);
			
		}else if(event.type == 36 || event.type == 12){
			deleteButton.setText(R.string.delete_this_test);
			
		}else{
			//events of a different type
			deleteButton.setText(R.string.delete_this_event);
		}
	}
	
}
