/*
 * Shows one semester's weekly timetable and lets the user add and remove class times and share the
 * timetable as an image. Course data flows from the schedule manager into updateTimeTableCourses,
 * which filters it to this semester and hands it to the timetable component on the UI thread.
 * Schedule listeners repeat that refresh when courses change, unless an edit is in progress. The
 * validate button collects the component's pending additions and removals, groups them per course,
 * applies them through the schedule manager and reloads. The edit button shows while idle and the
 * validate button shows while editing.
 */
package com.dravizo.view.page.schedule;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.timetable.TimeTableUIListener;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.controller.service.schedule.timeobjects.TimeSlot;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.subpage.NewOrEditSemesterSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.SchoolCourseListForSelectSubPage;
import com.dravizo.view.uicomponents.timetable.TimetableUI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class displays a semester's timetable.
 * 
 * This class uses a TimetableUI component.
 * 
 * It lets the user view and edit the classes on their schedule.
 */
public class TimeTableSubPage extends AbstractSubPage {
    
    
    /**
     * Null until initComponents runs; the listeners and button actions all dereference it.
     */
    private TimetableUI timetableUI;
    
    /**
     * Replaced by userCalendarChanged when a calendar with the same local_id is updated, so later
     * reads see the new name and type; local_id drives every comparison and filter here.
     */
    private UserCalendar semester;
    
    
    public TimeTableSubPage(MainView _mainView, UserCalendar _semester) {
        super(_mainView);
        
        this.semester = _semester;
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.timetable;
    }

    @Override
    public AbstractPage.MultiPaneMode getMultiPaneMode() {
        return AbstractPage.MultiPaneMode.ON_SUBPAGE_OPEN;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_timetable;
    }

    /**
     * Full screen also takes precedence over multi-pane layout.
     */
    @Override
    public boolean isFullScreen() {
        return true;
    }
    @Override
    protected boolean isFullScreenOverridesMultiPane() {
        return true;
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.SEMESTER_TIMETABLE;
    }

    /**
     * Listeners are attached before the first load is requested, so a schedule change that arrives
     * after setup still triggers a refresh.
     */
    @Override
    public void initComponents(View _view) {
        
        this.setTitleComponentText(this.semester.name);
        
        this.timetableUI = (TimetableUI) _view.findViewById(R.id.subpage_timetable_timetableui);
        // Editing is disabled for calendars of type 10, and actionEditButton applies the same
        // check to hide the time-edit choice.
        this.timetableUI.setTimetableEditionEnabled(this.semester.type != 10);

        this.timetableUI.setTimeTableListener(new TimeTableUIListener() {
            
            @Override
            public void actionCourseClicked(final int _schoolCourseId) {
                // Opening the page is posted to the UI thread, like every other UI change in this
                // class.
                TimeTableSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TimeTableSubPage.this.parent.openPage(new SchoolCourseSubPage(TimeTableSubPage.this.mainView, _schoolCourseId));
                    }
                });
            }
            
            @Override
            public void actionNewClass() {
                TimeTableSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        
                      // The picker reports the chosen course through schoolCourseSelected; a null
                      // choice is ignored, and any other course goes to the timetable component,
                      // which actionValidateButton later reads back through getAddedSchoolCourses.
                      TimeTableSubPage.this.openPage(new SchoolCourseListForSelectSubPage(TimeTableSubPage.this.mainView) {
                          
                          @Override
                          protected void schoolCourseSelected(SchoolCourse _schoolCourse) {
                              if(_schoolCourse != null) {
                                  TimeTableSubPage.this.actionSchoolCourseAdded(_schoolCourse);
                              }
                          }
                          
                      });
                    }
                });
                
            }
            
            @Override
            public void editionStarted() {
                // Both edit start and edit end recompute the header buttons from the component's
                // current state instead of toggling them.
                TimeTableSubPage.this.updateHeaderButtonsVisibility();
            }
            
            @Override
            public void editionEnded() {
                TimeTableSubPage.this.updateHeaderButtonsVisibility();
            }
        });
        
        this.addScheduleListener(new OLLScheduleAdapter() {
            
            @Override
            public void schoolCoursesChanged() {
                // A reload replaces the component's slot list, so it is skipped while the user is
                // editing; validation reloads afterwards in any case.
                TimeTableSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!TimeTableSubPage.this.timetableUI.isEditionInProgress()) {
                            //If the edition is in progress, we don't override the actual user edition in progress
                            updateTimeTableCourses();
                        }
                    }
                });
            }
            
            @Override
            public void userCalendarChanged(@NonNull UserCalendar _calendar) {
                // The new calendar object is stored straight away on the listener's thread, and
                // only the title update is posted to the UI thread.
                if(_calendar.local_id == TimeTableSubPage.this.semester.local_id) {
                    TimeTableSubPage.this.semester = _calendar;
                    TimeTableSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            TimeTableSubPage.this.setTitleComponentText(TimeTableSubPage.this.semester.name);
                        }
                    });
                }
            }
            
            @Override
            public void userCalendarRemoved(int _semesterId) {
                // Closes the page when its own semester is removed.
                if(TimeTableSubPage.this.semester.local_id == _semesterId) {
                    TimeTableSubPage.this.closeSubPage();
                }
            }
            
        });
        
        this.updateTimeTableCourses();
    }
    
    
    /**
     * The parameter is copied into a final local so the anonymous Runnable can capture it.
     */
    private void actionSchoolCourseAdded(SchoolCourse _schoolCourse) {
        final SchoolCourse schoolCourse = _schoolCourse;
        
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TimeTableSubPage.this.timetableUI.addAvailableSchoolCourse(schoolCourse);
            }
        });
        
        
        
    }

    
    /**
     * Offers up to three choices (details, times, share) and reports the action complete as soon
     * as the dialog is shown, not when a choice is made.
     */
    @Override
    protected void actionEditButton(OLLAUIActionListenerCallback _callback) {
        List<AndroidUtils.MultiChoiceDialogChoice> choices = new ArrayList<>();
        choices.add(new AndroidUtils.MultiChoiceDialogChoice(R.string.edit_semester_details, OLLAAppAction.DIALOG_EDIT_SEMESTER_DETAILS, new Runnable() {
            @Override
            public void run() {
                TimeTableSubPage.this.openPage(new NewOrEditSemesterSubPage(TimeTableSubPage.this.mainView, TimeTableSubPage.this.semester));
            }
        }));
        if(this.semester.type != 10) {
            //Time edition is only offered for calendars whose timetable allows edition (see initComponents)
            choices.add(new AndroidUtils.MultiChoiceDialogChoice(R.string.edit_semester_times, OLLAAppAction.DIALOG_EDIT_SEMESTER_TIMES, new Runnable() {
                @Override
                public void run() {
                    TimeTableSubPage.this.timetableUI.startEdition();
                }
            }));
        }
        choices.add(new AndroidUtils.MultiChoiceDialogChoice(R.string.edit_semester_share, OLLAAppAction.DIALOG_EDIT_SEMESTER_SHARE, new Runnable() {
            @Override
            public void run() {
                TimeTableSubPage.this.shareAction();
            }
        }));
        
        AndroidUtils.showMultiChoiceDialog(this.controller.getMainActivity(), -1, choices);
        
        _callback.onUIActionCompleted();
    }

    /**
     * Stops editing before reading the component's pending lists, then hides both header buttons
     * and shows the wait view; updateTimeTableCourses hides the wait view again once the reload
     * reaches the UI thread.
     */
    @Override
    protected void actionValidateButton(OLLAUIActionListenerCallback _callback) {
        this.timetableUI.stopEdition();
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TimeTableSubPage.this.setEditButtonVisible(false);
                TimeTableSubPage.this.setValidateButtonVisible(false);
            }
        });
        
        this.setWaitViewVisible(true);
        
        final OLLAUIActionListenerCallback callback = _callback;
        
        final List<SchoolCourse> addedSchoolCourses = this.timetableUI.getAddedSchoolCourses();
        List<SchoolCourseTime> timeSlotsAdded = this.timetableUI.getTimeSlotsAdded();
        // Removed slots come as a two-level map; the outer keys are not used, and each inner map
        // gives, per course id, the ids of slots to delete.
        Map<Integer, Map<Integer, List<Integer>>> timeSlotsRemoved = this.timetableUI.getTimeSlotsRemoved();
        
        // A course id appears once here even when that course has both added and removed slots.
        final Set<Integer> schoolCourseIdsSetToFetch = new TreeSet<>();
        
        final Map<Integer, List<SchoolCourseTime>> scIdToSCTToAddListMap = new HashMap<>();
        final Map<Integer, Set<Integer>> scIdToSCTToRemoveIdsListMap = new HashMap<>();
        
        // Example: added slots a and b for course 5 and slot c for course 8 give the map {5:[a,b],
        // 8:[c]} and the ids {5, 8}.
        for(SchoolCourseTime sct : timeSlotsAdded) {
            final Integer scId = sct.school_course_id;
            schoolCourseIdsSetToFetch.add(scId);
            
            List<SchoolCourseTime> list = scIdToSCTToAddListMap.get(scId);
            if(list == null) {
                list = new ArrayList<>();
                scIdToSCTToAddListMap.put(scId, list);
            }
            list.add(sct);
        }
        
        // Removal ids for one course are merged across every outer entry; for example, [3,4] and
        // [4] under two entries for course 7 become {3,4}.
        for(Map<Integer, List<Integer>> map : timeSlotsRemoved.values()) {
            for(Integer scId : map.keySet()) {
                schoolCourseIdsSetToFetch.add(scId);
                List<Integer> list = map.get(scId);
                
                Set<Integer> setInMap = scIdToSCTToRemoveIdsListMap.get(scId);
                if(setInMap == null) {
                    setInMap = new TreeSet<>();
                    scIdToSCTToRemoveIdsListMap.put(scId, setInMap);
                }
                setInMap.addAll(list);
            }
        }
        
        // Fetches the stored courses touched by any change, and the callback then applies the
        // changes and refreshes.
        this.controller.getScheduleManager().getSchoolCoursesById(schoolCourseIdsSetToFetch, new CallbackNN<List<SchoolCourse>>() {
            
            @Override
            public void result(@NonNull List<SchoolCourse> _schoolCoursesToUpdate) {
                // Newly added courses that were not already fetched join the fetched ones. A
                // course with no slot changes is skipped below.
                Set<Integer> listedIds = new HashSet<>();
                // Duplicates are matched by local_id; because listedIds.add returns false for an
                // id already present, a course that was both fetched and newly added is kept once,
                // in its fetched form.
                for(SchoolCourse sc : _schoolCoursesToUpdate) {
                    listedIds.add(sc.local_id);
                }
                for(SchoolCourse added : addedSchoolCourses) {
                    if(listedIds.add(added.local_id)) {
                        _schoolCoursesToUpdate.add(added);
                    }
                }
                
                // This branch is reached only when the fetch returned nothing and no course was
                // added.
                if(_schoolCoursesToUpdate.isEmpty()){
                    //There are no school courses to update, just refresh the timetable
                    TimeTableSubPage.this.updateTimeTableCourses();
                    callback.onUIActionCompleted();
                }
                else {
                    for(SchoolCourse sc : _schoolCoursesToUpdate) {
                        // A missing entry becomes an empty collection, so a course with only
                        // additions or only removals still reaches the single apply call.
                        List<SchoolCourseTime> toCreate = scIdToSCTToAddListMap.get(sc.local_id);
                        if(toCreate == null) {
                            toCreate = new ArrayList<>();
                        }
                        
                        Set<Integer> toRemove = scIdToSCTToRemoveIdsListMap.get(sc.local_id);
                        if(toRemove == null) {
                            toRemove = new TreeSet<>();
                        }
                        
                        if(toCreate.isEmpty() && toRemove.isEmpty()) {
                            continue;
                        }
                        
                        // Each course's new slots and removal ids are applied together in one
                        // call.
                        TimeTableSubPage.this.controller.getScheduleManager().applySchoolCourseTimeSlotChangesRun(sc, toCreate, toRemove);
                    }
                    // The reload restores the header buttons and hides the wait view, ending the
                    // state set at the start of this method.
                    TimeTableSubPage.this.updateTimeTableCourses();
                    callback.onUIActionCompleted();
                }
            }
        });
    }
    
    
    /**
     * Sharing runs through the permissions manager, which is handed shareActionRun as the action
     * to run under the permission.
     */
    private void shareAction() {
        this.controller.getMainActivity().getPermissionsManager().runActionWithPermission(2, true, new Runnable() {
            @Override
            public void run() {
                TimeTableSubPage.this.shareActionRun();
            }
        });
    }
    
    private void shareActionRun() {
        // The image is built and written in a background task behind a wait dialog; a null file
        // shows a toast instead of starting the image/png share intent.
        this.mainView.getController().runTaskInBackgroundWithWaitDialog(R.string.please_wait, R.string.sharing_image, new Runnable() {
            @Override
            public void run() {
                File file = createTimetableBitmapFile(TimeTableSubPage.this.mainView, TimeTableSubPage.this.semester.local_id);
                if(file != null) {
                    TimeTableSubPage.this.mainView.getController().startShareIntent("image/png", file);
                }
                else {
                    AndroidUtils.showLongToastMessage(TimeTableSubPage.this.mainView.getController().getMainActivity(), R.string.timetable_picture_create_fail);
                }
            }
        });
    }
    
    
    /**
     * Builds the image from the schedule manager's stored courses for the given calendar id, not
     * from the on-screen component, so unsaved edits are not included; the file name starts with
     * the app name followed by -Timetable-.
     */
    private static File createTimetableBitmapFile(MainView _mainView, int _calendarId) {
        Bitmap bmp = createTimeTableBitmap(_mainView.getController(), _calendarId);
        File file = AndroidUtils.createImageFileFromBitmap(bmp, OLLAppConstants.getAppName(_mainView.getController().getMainActivity()) + "-Timetable-");
        return file;
    }
    
    /**
     * Turns the asynchronous course list into a return value. The request is made while holding
     * the array's monitor, and the calling thread then passes that same array to
     * Utils.waitOnObject. The callback notifies on the array after storing the bitmap, and the
     * one-element array lets the anonymous callback write the result back.
     */
    private static Bitmap createTimeTableBitmap(final OLLController _controller, final int _calendarId) {
        
        final Bitmap[] imageLoaded = new Bitmap[] {null};
        synchronized (imageLoaded) {
            _controller.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>() {
                
                @Override
                public void result(@Nullable List<SchoolCourseInfo> _list) {
                    try {
                        List<TimeSlot> timeSlotsList = new ArrayList<>();
                        
                        if(_list != null) {
                            for(SchoolCourseInfo courseInfo : _list) {
                                // Keeps only courses linked to this calendar and, within them,
                                // only slots whose own calendar_id matches, which is the same
                                // filter that updateTimeTableCourses uses.
                                if(courseInfo.course != null && courseInfo.calendar.local_id == _calendarId) {
                                    for(SchoolCourseTime sct : courseInfo.course.time_info) {
                                        if(sct.calendar_id.intValue() == _calendarId) {
                                            // Start and end are divided by 3600.0 into fractional
                                            // values, so 34200 becomes 9.5, and the day code is
                                            // converted with
                                            // UserEvent.getGregorianCodeFromDayCode.
                                            timeSlotsList.add(new TimeSlot(sct, UserEvent.getGregorianCodeFromDayCode(sct.day_of_week), sct.start_time / 3600.0, sct.end_time / 3600.0, courseInfo.color, courseInfo.course.course_code));
                                        }
                                    }
                                }
                            }
                        }
                        
                        imageLoaded[0] = TimetableUI.createTimeTableBitmap(_controller, timeSlotsList);
                    }
                    finally {
                        // This notify sits in the finally block, so the waiting thread is notified
                        // even when building the bitmap throws.
                        synchronized (imageLoaded) {
                            imageLoaded.notifyAll();
                        }
                    }
                }
            });
            
            Utils.waitOnObject(imageLoaded);
        }
        
        // Stays null when building the bitmap threw before storing a result.
        return imageLoaded[0];
    }
    
    /**
     * Shows the wait view and hides both header buttons, then loads every course; the UI-thread
     * step sets the buttons from the edit state and hides the wait view.
     */
    private void updateTimeTableCourses() {
        this.setWaitViewVisible(true);
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TimeTableSubPage.this.setEditButtonVisible(false);
                TimeTableSubPage.this.setValidateButtonVisible(false);
            }
        });
        
        this.controller.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>() {
            
            @Override
            public void result(@Nullable List<SchoolCourseInfo> _list) {
                final List<SchoolCourseInfo> availableCoursesForThisCalendarList = new ArrayList<>();
                final List<TimeSlot> timeSlotsList = new ArrayList<>();
                
                List<Integer> addedCoursesIdInCalendarList = new ArrayList<>();
                
                if(_list != null) {
                    for(SchoolCourseInfo courseInfo : _list) {
                        if(courseInfo.course == null) {
                            continue;
                        }
                        
                        // Every course from any calendar becomes available, listed once per course
                        // id, and the first SchoolCourseInfo seen for that id is kept.
                        if(!addedCoursesIdInCalendarList.contains(courseInfo.course.local_id)) {
                            availableCoursesForThisCalendarList.add(courseInfo);
                            addedCoursesIdInCalendarList.add(courseInfo.course.local_id);
                        }
                        
                        // Only courses tied to this semester, and only their slots tied to it, are
                        // drawn as time slots.
                        if(courseInfo.calendar.local_id == TimeTableSubPage.this.semester.local_id) {
                            
                            for(SchoolCourseTime sct : courseInfo.course.time_info) {
                                if(sct.calendar_id.intValue() == TimeTableSubPage.this.semester.local_id) {
                                    timeSlotsList.add(new TimeSlot(sct, UserEvent.getGregorianCodeFromDayCode(sct.day_of_week), sct.start_time / 3600.0, sct.end_time / 3600.0, courseInfo.color, courseInfo.course.course_code));
                                }
                            }
                        }
                    }
                }
                
                TimeTableSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The semester id is passed along with both lists, and the header buttons
                        // are refreshed only after the component has its data.
                        TimeTableSubPage.this.timetableUI.setTimetableTimeSlotList(TimeTableSubPage.this.semester.local_id, availableCoursesForThisCalendarList, timeSlotsList);
                        TimeTableSubPage.this.updateHeaderButtonsVisibility();
                        TimeTableSubPage.this.setWaitViewVisible(false);
                    }
                });
            }
        });
        
    }
    
    /**
     * Both buttons read the same edit-state flag, so edit shows while idle and validate shows
     * while editing.
     */
    private void updateHeaderButtonsVisibility() {
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TimeTableSubPage.this.setEditButtonVisible(!TimeTableSubPage.this.timetableUI.isEditionInProgress());
                TimeTableSubPage.this.setValidateButtonVisible(TimeTableSubPage.this.timetableUI.isEditionInProgress());
            }
        });
    }
      
}
