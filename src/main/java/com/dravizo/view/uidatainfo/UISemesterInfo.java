/*
 * Form for a calendar's name and start and end dates. When no calendar is given or the calendar is
 * ongoing, the dates default to today and the same day one year later. Otherwise they come from
 * the calendar's active range. Ongoing calendars and calendars of type 10 have the name field and
 * date buttons disabled. The getters read the values currently shown.
 */
package com.dravizo.view.uidatainfo;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.view.uidatainfo.time.UIDateEndTimeInfo;
import com.dravizo.view.uidatainfo.time.UIDateIntervalInfo;
import com.dravizo.view.uidatainfo.time.UIDateStartTimeInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class UISemesterInfo {

    public final EditText semesterNameEditText;

    private final UIDateStartTimeInfo startDateInfo;
    private final UIDateEndTimeInfo endDateInfo;


    public UISemesterInfo(OLLController controller, @Nullable UserCalendar calendar, View parent) {
        this.semesterNameEditText = (EditText)parent.findViewById(R.id.component_semester_info_edition_name_edittext);


        GregorianCalendar startDateCalendar = null;
        GregorianCalendar endDateCalendar = null;

        // The month and day of month are kept while the year is incremented. GregorianCalendar is
        // lenient by default, so a start on February 29 rolls to March 1.
        if (calendar == null || calendar.isOnGoing()) {
            startDateCalendar = controller.getScheduleManager().getTodaysDay().getGregorianCalendar();
            endDateCalendar = new GregorianCalendar(startDateCalendar.get(Calendar.YEAR) + 1, startDateCalendar.get(Calendar.MONTH), startDateCalendar.get(Calendar.DAY_OF_MONTH));
        }
        else {
            startDateCalendar = new GregorianCalendar();
            startDateCalendar.setTimeInMillis(calendar.getActiveFromValueMillis());

            endDateCalendar = new GregorianCalendar();
            endDateCalendar.setTimeInMillis(calendar.getActiveUntilValueMillis());
        }

        // The name is filled only when editing an existing calendar; a new calendar starts blank.
        if (calendar != null) {
            AndroidUtils.setEditTextAndPlaceCursorToTheEnd(this.semesterNameEditText, calendar.name);
        }


        boolean ongoing = calendar != null && calendar.isOnGoing();
        // option flags passed to the date pickers; ongoing calendars use a different set
        int dayOptionFlags = 1;
        if (ongoing) {
            dayOptionFlags = 3;
        }


        // Anonymous subclasses only supply the label shown above each date.
        this.startDateInfo = new UIDateStartTimeInfo(controller.getMainActivity(), startDateCalendar, parent, dayOptionFlags) {
            @Override
            protected int getTextViewTextResId() {
                return R.string.start_date;
            }
        };


        this.endDateInfo = new UIDateEndTimeInfo(controller.getMainActivity(), endDateCalendar, parent, dayOptionFlags) {
            @Override
            protected int getTextViewTextResId() {
                return R.string.end_date;
            }
        };


        // 365 days in milliseconds
        new UIDateIntervalInfo(this.startDateInfo, this.endDateInfo, 31536000000L);

        // The same form is shown, but these calendars cannot be renamed or have their dates
        // changed here.
        if (ongoing || (calendar != null && calendar.type == 10)) {
            this.semesterNameEditText.setEnabled(false);

            this.startDateInfo.setButtonsEnabled(false);
            this.endDateInfo.setButtonsEnabled(false);
        }
    }


    /**
     * Reads the end picker's current value in milliseconds each time it is called, so it reflects
     * user edits.
     */
    public long getEndDateMillis() {
        return this.endDateInfo.getTimeInMillis();
    }

    public String getName() {
        return this.semesterNameEditText.getText().toString();
    }

    public long getStartDateMillis() {
        return this.startDateInfo.getTimeInMillis();
    }

}
