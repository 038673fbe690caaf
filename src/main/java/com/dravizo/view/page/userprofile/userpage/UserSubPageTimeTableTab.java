/*
 * Shows another user's timetable tab, choosing between a wait indicator, a locked message, a blank
 * state or a read-only timetable from the friendship fields of the parent's otherUser. refreshUI
 * first shows the wait indicator, then checks is_friend, then a received request, then a sent
 * request. Only a friend who shares their calendar leads to a course request; the result is turned
 * into time slots, which are also grouped by calendar name for a selection dialog. Each branch
 * ends on the UI thread and hides the wait indicator.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.app.Activity;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.BiDirectionScrollView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.timeobjects.TimeSlot;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.view.uicomponents.timetable.TimetableUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UserSubPageTimeTableTab {
	
	private final OLLController controller;
	private final UserSubPage parent;
	
	private final FriendshipRequestButtonManager friendshipManager;
	
	private final View waitComponent;
	private final View timetableLockedTextView;
	private final View timetableContainer;
	private final TimetableUI timetableUI;
	private final TextView calendarSelectionButton;
	
	
	/**
	 * constructor
	 * @param _controller
	 * @param parent
	 * @param _mainTabContainer
	 */
	public UserSubPageTimeTableTab(final OLLController _controller, UserSubPage parent, View _mainTabContainer) {
		this.controller = _controller;
		this.parent = parent;
		
		this.waitComponent = _mainTabContainer.findViewById(R.id.page_wait_component);
		
		this.timetableLockedTextView = _mainTabContainer.findViewById(R.id.subpage_user_timetable_locked_textview);
		
		Button addFriendButton = (Button) _mainTabContainer.findViewById(R.id.subpage_user_request_add_friend_button);
		// The same button is passed as both the container and the button, since this tab has no
		// separate wrapper for it.
		this.friendshipManager = new FriendshipRequestButtonManager(this.controller, parent, addFriendButton, addFriendButton);
		
		this.timetableContainer = _mainTabContainer.findViewById(R.id.subpage_user_timetable_container);
		this.timetableUI = (TimetableUI) _mainTabContainer.findViewById(R.id.subpage_user_timetableui);
		// Editing is turned off because the timetable belongs to another user.
		this.timetableUI.setTimetableEditionEnabled(false);
		this.calendarSelectionButton = (TextView) _mainTabContainer.findViewById(R.id.subpage_user_timetable_calendar_selection_button);
	}
	
	
	/**
	 * refresh the UI
	 * the user is a friend and is not private
	 */
	private void refreshUIFriendNonPrivate() {
		
		// The course request answers through a callback, so the result is posted to the UI thread
		// before any view is touched.
		this.controller.getWebserviceAPISubController().getOtherUserSchoolCourses(this.parent.getPageParams().otherUserId, new GetRequestCallBack<ResourcesListResource<SchoolCourse>>() {
			@Override
			protected void requestResult(final ResourcesListResource<SchoolCourse> _resource) {
				UserSubPageTimeTableTab.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null resource is drawn as an empty timetable: refreshUIFriendRun with
						// a null list builds no slots, hides the calendar button and shows the
						// empty container.
						if(_resource == null) {
							//no result, display an empty timetable
							refreshUIFriendRun(UserSubPageTimeTableTab.this.controller.getMainActivity(), null);
						}
						else {
							List<SchoolCourse> courseList = _resource.resourcesList;
							
							
							refreshUIFriendRun(UserSubPageTimeTableTab.this.controller.getMainActivity(), courseList);
						}
					}
				});
			}
		});
	}
	
	
	/**
	 * refresh the UI
	 * user is a friend and is private
	 */
	private void refreshUIFriendPrivate() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshUIFriendPrivateRun();
			}
		});
	}

	/**
	 * refresh the UI
	 * user is a friend and is private
	 */
	private void refreshUIFriendPrivateRun() {			
		// A friend who does not share their calendar gets the locked message; the timetable
		// container stays hidden, as refreshUI left it.
		this.timetableLockedTextView.setVisibility(View.VISIBLE);
		this.waitComponent.setVisibility(View.GONE);
	}
	
	
	/**
	 * refresh the UI
	 * user is a friend and is not private
	 */
	private void refreshUIFriendRun(Activity activity, @Nullable List<SchoolCourse> courseList) {			
		// Maps each calendar name to its slots; a course time with no calendar name is only in the
		// full slot list.
		Map<String, List<TimeSlot>> calendarTimeSlots = new HashMap<>();
		
		final Resources resources = activity.getResources();
		
		List<TimeSlot> timeSlotList = new ArrayList<>();
		for(int i = 0; (courseList != null) && (i < courseList.size()); i++) {
			SchoolCourse course = courseList.get(i);				
			
			// The color comes from the course's index in the list, so the first course gets color
			// index 0, the second index 1, and so on in server order.
			int colorRGB = SchoolCourseInfo.getCourseColorFromColorIndex(resources, i);
			List<SchoolCourseTime> schoolCourseTimeList = course.time_info;
			for(SchoolCourseTime schoolCourseTime : schoolCourseTimeList) {
				String calendarName = schoolCourseTime.calendar_name;
				
				// Times are divided by 3600.0 to turn seconds into fractional hours: start_time
				// 30600 becomes 8.5 and end_time 36000 becomes 10.0; the day code is converted to
				// a Gregorian day code first.
				TimeSlot timeSlot = new TimeSlot(schoolCourseTime, UserEvent.getGregorianCodeFromDayCode(schoolCourseTime.day_of_week), (schoolCourseTime.start_time / 3600.0), (schoolCourseTime.end_time / 3600.0), colorRGB, course.course_code);
				timeSlotList.add(timeSlot);
				
				if(calendarName != null) {
					List<TimeSlot> currentCalendarTimeSlots = calendarTimeSlots.get(calendarName);
					
					// The first slot of a calendar creates its list; later slots reuse it, so put
					// just stores the same list again.
					if(currentCalendarTimeSlots == null) {
						currentCalendarTimeSlots = new ArrayList<>();
					}
					
					currentCalendarTimeSlots.add(timeSlot);
					calendarTimeSlots.put(calendarName, currentCalendarTimeSlots);
				}
			}
		}
		
		// With no named calendar the selection button is hidden and only the full slot list is
		// shown.
		if(calendarTimeSlots.keySet().isEmpty()) {
			this.calendarSelectionButton.setVisibility(View.GONE);
		}
		else {
			this.calendarSelectionButton.setVisibility(View.VISIBLE);
			final List<AndroidUtils.MultiChoiceDialogChoice> choices = new ArrayList<>();
			// HashMap iteration order is not insertion order, so the order of the dialog choices
			// and the name picked for the initial label are not tied to the course order.
			for(final String calendarName : calendarTimeSlots.keySet()) {
				final List<TimeSlot> currentCalendarTimeSlots = calendarTimeSlots.get(calendarName);
				choices.add(new AndroidUtils.MultiChoiceDialogChoice(calendarName, OLLAAppAction.DIALOG_OPTION_OTHER_USER_TIMETABLE_SEMESTER, new Runnable() {
					@Override
					public void run() {
						UserSubPageTimeTableTab.this.calendarSelectionButton.setText(calendarName);
						// Choosing a calendar labels the button and replaces the shown slots with
						// that calendar's slots only.
						UserSubPageTimeTableTab.this.timetableUI.setTimetableTimeSlotList(0, new ArrayList<SchoolCourseInfo>(), currentCalendarTimeSlots);
					}
				}));
			}
			
			// The button is labelled with the first map key, while the list set below shows the
			// slots of every calendar until a choice is made.
			this.calendarSelectionButton.setText(calendarTimeSlots.keySet().iterator().next());
			this.calendarSelectionButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.OTHER_USER_TIMETABLE_SEMESTER_SELECTION_BUTTON) {
				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
					AndroidUtils.showMultiChoiceDialog(UserSubPageTimeTableTab.this.controller.getMainActivity(), R.string.semesters, choices);
					_callback.onUIActionCompleted();
				}
			});
		}
		
		// The initial display holds every slot built above, with an empty list of course info.
		this.timetableUI.setTimetableTimeSlotList(0, new ArrayList<SchoolCourseInfo>(), timeSlotList);		
		
		this.timetableContainer.setVisibility(View.VISIBLE);
		this.timetableLockedTextView.setVisibility(View.GONE);
		this.waitComponent.setVisibility(View.GONE);
	}
	
	
	/**
	 * Refresh UI
	 * There is no relation between this user and the other user
	 */
	private void refreshUINotFriend() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshUINotFriendRun();
			}
		});
	}
	
	/**
	 * Refresh UI
	 * There is no relation between this user and the other user
	 */
	private void refreshUINotFriendRun() {
		// With no friendship and no pending request, all three views are hidden, leaving only what
		// friendshipManager shows.
		this.timetableLockedTextView.setVisibility(View.GONE);
		this.timetableContainer.setVisibility(View.GONE);
		this.waitComponent.setVisibility(View.GONE);
	}
	
	
	/**
	 * Refresh the UI
	 * There is a request received from the other user
	 */
	private void refreshUIRequestReceived() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshUIRequestReceivedRun();
			}
		});
	}
	
	/**
	 * Refresh the UI
	 * There is a request received from the other user
	 */
	private void refreshUIRequestReceivedRun() {
		// A received request hides the same three views as the not-friend case.
		this.timetableLockedTextView.setVisibility(View.GONE);
		this.timetableContainer.setVisibility(View.GONE);
		this.waitComponent.setVisibility(View.GONE);
	}
	
	
	/**
	 * Refresh the UI
	 * A request has been sent to the other user
	 */
	private void refreshUIRequestSent() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A sent request also hides all three views, done inline here instead of through a
				// separate Run method.
				UserSubPageTimeTableTab.this.timetableLockedTextView.setVisibility(View.GONE);
				UserSubPageTimeTableTab.this.timetableContainer.setVisibility(View.GONE);
				UserSubPageTimeTableTab.this.waitComponent.setVisibility(View.GONE);
			}
		});
	}
	
	
	/**
	 * Refresh UI
	 */
	void refreshUI() {
		User user = this.parent.otherUser;
		
		//Check if all the info is available
		if((user == null) || (user.is_friend == null) || (user.pending_friend_request_received == null) || (user.pending_friend_request_sent == null)) {
			// Returning here keeps the tab in its previous state, and it matters because the three
			// Boolean flags are unboxed in the checks below, where a null would throw
			// NullPointerException.
			return;
		}
		
		//refreshes the add friend button
		this.friendshipManager.refreshWithOtherUser(user);
		
		//set the wait component visible
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The wait indicator is shown first; each branch below hides it again on the UI
				// thread, the friend-with-sharing branch only once its course request has
				// answered.
				UserSubPageTimeTableTab.this.timetableContainer.setVisibility(View.GONE);
				UserSubPageTimeTableTab.this.timetableLockedTextView.setVisibility(View.GONE);			
				UserSubPageTimeTableTab.this.waitComponent.setVisibility(View.VISIBLE);
			}
		});
			
		// Friendship is checked before any pending request, so a friend with a leftover pending
		// flag still gets a friend layout.
		if(user.is_friend) {
			// A null user_cal_share counts as not shared and leads to the locked message.
			if((user.user_cal_share != null) && user.user_cal_share) {
				this.refreshUIFriendNonPrivate();
			}
			else {
				this.refreshUIFriendPrivate();
			}
		}
		else if(user.pending_friend_request_received) {
			this.refreshUIRequestReceived();
		}
		else if(user.pending_friend_request_sent) {
			this.refreshUIRequestSent();
		}
		else {
			this.refreshUINotFriend();
		}
	}


	void setOnScrollListener(BiDirectionScrollView.OnScrollListener _onScrollListener) {
		// The listener is attached to the timetable view itself, not to the tab container.
		this.timetableUI.setOnScrollListener(_onScrollListener);
	}
}
