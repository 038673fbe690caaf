/*
 * Groups course time entries, first by calendar id and then by a key of course code, section,
 * start and end times, active range, location and coordinates. Each group keeps at most one entry
 * per day of the week. getListOfList returns one calendar's groups sorted by section name, section
 * type, earliest weekday and start time. The static helpers turn such a list into a days-and-hours
 * string and an active-period string.
 */
package com.dravizo.view.uidatainfo;

import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;
import com.dravizo.view.uicomponents.timetable.TimetableResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UICourseTimeChangesInfo {

    /**
     * Only the first entry's times are used; the days come from dayCodeList. An empty list yields
     * an empty string.
     */
    public static CharSequence schoolCourseTimeListToShortString(Resources res, List<SchoolCourseTime> sctList, List<Integer> dayCodeList) {
        if (sctList.isEmpty()) {
            return "";
        }


        SchoolCourseTime sct = sctList.get(0);

        // Times are seconds since midnight, so 37800 gives hour 10 and minute 30.
        int startHour = (int)(sct.start_time / 3600);
        int startMinute = (int)((sct.start_time / 60) % 60);
        int endHour = (int)(sct.end_time / 3600);
        int endMinute = (int)((sct.end_time / 60) % 60);

        return TimetableResources.getDaysOfWeekString(res, dayCodeList) + " " + TimetableResources.getHourOfDayToString(startHour, startMinute) + " - " + TimetableResources.getHourOfDayToString(endHour, endMinute);
    }

    /**
     * The list must be non-empty, or get(0) throws. Ongoing entries yield an empty string.
     */
    public static String schoolCourseTimeListToTimePeriodString(List<SchoolCourseTime> sctList) {
        SchoolCourseTime sct = sctList.get(0);

        if (sct.isOnGoing()) {
            return "";
        }
        else {
            // The active bounds are in seconds; multiplying by 1000L makes the product a long.
            Date activeFromDate = new Date(sct.active_from * 1000L);
            Date activeUntilDate = new Date(sct.active_until * 1000L);

            String activeFromDateStr = Utils.getMediumDateFormat().format(activeFromDate);
            String activeUntilDateStr = Utils.getMediumDateFormat().format(activeUntilDate);

            // When both bounds format to the same medium date, such as a one-day change, only one
            // date is shown.
            if (activeFromDateStr.equals(activeUntilDateStr)) {
                return activeFromDateStr;
            }
            else {
                return activeFromDateStr + " - " + activeUntilDateStr;
            }
        }
    }

    /**
     * Grouping key. Its fields are boxed so that the Utils compare, equality and hash helpers can
     * take them as objects.
     */
    public static final class SchoolCourseTimeGroup implements Comparable<SchoolCourseTimeGroup> {

        public final String courseTimeCode;

        public final String sectionName;
        public final Long startTime;
        public final Long endTime;
        public final Long activeFrom;
        public final Long activeUntil;

        public final String location;
        public final Double latitude, longitude;


        public SchoolCourseTimeGroup(SchoolCourseTime sct) {
            this(sct.course_time_code, sct.section_name, sct.start_time, sct.end_time, sct.active_from, sct.active_until, sct.location, sct.latitude, sct.longitude);
        }


        private SchoolCourseTimeGroup(String courseTimeCode, String sectionName, long startTime, long endTime, long activeFrom, long activeUntil, String location, double latitude, double longitude) {
            this.courseTimeCode = courseTimeCode;

            this.sectionName = sectionName;
            this.startTime = startTime;
            this.endTime = endTime;
            this.activeFrom = activeFrom;
            this.activeUntil = activeUntil;

            this.location = location;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public int compareTo(@NonNull SchoolCourseTimeGroup o) {
            int compareResult = 0;

            compareResult = Utils.compareObjects(this.courseTimeCode, o.courseTimeCode);
            if (compareResult != 0) {
                return compareResult;
            }

            compareResult = Utils.compareObjects(this.sectionName, o.sectionName);
            if (compareResult != 0) {
                return compareResult;
            }

            compareResult = Utils.compareObjects(this.activeFrom, o.activeFrom);
            if (compareResult != 0) {
                return compareResult;
            }

            compareResult = Utils.compareObjects(this.startTime, o.startTime);
            if (compareResult != 0) {
                return compareResult;
            }

            return 0;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof SchoolCourseTimeGroup == false) {
                return false;
            }

            SchoolCourseTimeGroup o = (SchoolCourseTimeGroup)obj;

            return (Utils.isObjectsEqual(this.courseTimeCode, o.courseTimeCode) &&
                    Utils.isObjectsEqual(this.sectionName, o.sectionName) &&
                    Utils.isObjectsEqual(this.startTime, o.startTime) &&
                    Utils.isObjectsEqual(this.endTime, o.endTime) &&
                    Utils.isObjectsEqual(this.activeFrom, o.activeFrom) &&
                    Utils.isObjectsEqual(this.activeUntil, o.activeUntil) &&
                    Utils.isObjectsEqual(this.location, o.location) &&
                    Utils.isObjectsEqual(this.latitude, o.latitude) &&
                    Utils.isObjectsEqual(this.longitude, o.longitude));
        }

        @Override
        public int hashCode() {
            // Summing the field hashes keeps the hash independent of field order.
            return (Utils.objHashCode(this.courseTimeCode) +
                    Utils.objHashCode(this.sectionName) +
                    Utils.objHashCode(this.startTime) +
                    Utils.objHashCode(this.endTime) +
                    Utils.objHashCode(this.activeFrom) +
                    Utils.objHashCode(this.activeUntil) +
                    Utils.objHashCode(this.location) +
                    Utils.objHashCode(this.latitude) +
                    Utils.objHashCode(this.longitude));
        }
    }

    /**
     * Maps a calendar id to its groups, and each group to its entries, with at most one entry per
     * day of the week.
     */
    private final Map<Integer, Map<SchoolCourseTimeGroup, List<SchoolCourseTime>>> courseTimeChangesMap;


    public UICourseTimeChangesInfo() {
        this.courseTimeChangesMap = new HashMap<>();
    }

    public void addSchoolCourseTimeList(List<SchoolCourseTime> course_times) {
        for (SchoolCourseTime sct : course_times) {
            this.addSchoolCourseTime(sct);
        }
    }

    /**
     * Entries without a calendar id are dropped silently.
     */
    private void addSchoolCourseTime(SchoolCourseTime sct) {
        if (sct.calendar_id == null) {
            return;
        }

        Integer calendarId = sct.calendar_id;
        Map<SchoolCourseTimeGroup, List<SchoolCourseTime>> calendarMap = this.courseTimeChangesMap.get(calendarId);

        if (calendarMap == null) {
            calendarMap = new HashMap<>();
            this.courseTimeChangesMap.put(calendarId, calendarMap);
        }

        // A fresh key is built for each entry. The lookup relies on equals and hashCode, so
        // entries that match on all nine fields share one list.
        SchoolCourseTimeGroup group = new SchoolCourseTimeGroup(sct);
        List<SchoolCourseTime> changesList = calendarMap.get(group);

        if (changesList == null) {
            changesList = new ArrayList<>();
            calendarMap.put(group, changesList);
        }

        // When an entry with the same day of the week is already in the group, the new one is
        // ignored and the first one added stays.
        boolean contains = false;

        for (SchoolCourseTime sctElement : changesList) {
            if (sctElement.day_of_week == sct.day_of_week) {
                contains = true;
                break;
            }
        }

        if (!contains) {
            changesList.add(sct);
        }
    }

    /**
     * An unknown calendar id yields an empty list. Otherwise the outer list is new, but the inner
     * lists are the ones stored in the map.
     */
    public List<List<SchoolCourseTime>> getListOfList(int calendarId) {
        Map<SchoolCourseTimeGroup, List<SchoolCourseTime>> calendarMap = this.courseTimeChangesMap.get(calendarId);

        if (calendarMap == null) {
            return new ArrayList<>();
        }

        List<List<SchoolCourseTime>> list = new ArrayList<>(calendarMap.values());

        Collections.sort(list, this.createListsOfListsComparator());

        return new ArrayList<>(list);
    }


    private Comparator<List<SchoolCourseTime>> createListsOfListsComparator() {
        return new Comparator<List<SchoolCourseTime>>() {
            @Override
            public int compare(List<SchoolCourseTime> o1, List<SchoolCourseTime> o2) {
                return UICourseTimeChangesInfo.this.compareListsOfLists(o1, o2);
            }
        };
    }
    /**
     * A null list sorts before any non-null list. Ties on section name and section type are broken
     * by the earliest weekday, and then by the earliest start time.
     */
    private int compareListsOfLists(List<SchoolCourseTime> o1, List<SchoolCourseTime> o2) {

        if (o1 == null && o2 == null) {
            return 0;
        }

        if (o1 == null) {
            return -1;
        }

        if (o2 == null) {
            return 1;
        }


        //now compare
        int compareResult = 0;

        compareResult = Utils.compareObjects(this.getListOfListLowestSectionName(o1), this.getListOfListLowestSectionName(o2));
        if (compareResult != 0) {
            return compareResult;
        }

        compareResult = Utils.compareObjects(this.getListOfListLowestSectionType(o1), this.getListOfListLowestSectionType(o2));
        if (compareResult != 0) {
            return compareResult;
        }


        int lowestDay1 = this.getListOfListLowestDayIndex(o1);
        int lowestDay2 = this.getListOfListLowestDayIndex(o2);

        // Entries in one list share their start time through the group key, so this compares the
        // groups' start times.
        if (lowestDay1 == lowestDay2) {
            //compare timeOfDay
            long lowestStartTime1 = this.getListOfListLowestStartTime(o1);
            long lowestStartTime2 = this.getListOfListLowestStartTime(o2);

            return Utils.compareObjects(lowestStartTime1, lowestStartTime2);
        }
        else {
            return Utils.compareObjects(lowestDay1, lowestDay2);
        }

    }


    /**
     * An empty list gives Integer.MAX_VALUE, which would sort after any list that has days.
     */
    private int getListOfListLowestDayIndex(List<SchoolCourseTime> o1) {
        int lowest = Integer.MAX_VALUE;

        for (SchoolCourseTime sct : o1) {

            // Each day code is mapped to a Gregorian code and then to a rank for comparison; the
            // smallest rank found is kept.
            int value = Utils.getGregorianDayOfWeekComparableValue(UserEvent.getGregorianCodeFromDayCode(sct.day_of_week));

            if (value < lowest) {
                lowest = value;
            }
        }

        return lowest;
    }

    /**
     * An empty list gives Long.MAX_VALUE.
     */
    private long getListOfListLowestStartTime(List<SchoolCourseTime> o1) {
        long lowest = Long.MAX_VALUE;

        for (SchoolCourseTime sct : o1) {

            long value = sct.start_time;

            if (value < lowest) {
                lowest = value;
            }
        }

        return lowest;
    }

    /**
     * An empty list gives null, which Utils.compareObjects then has to order.
     */
    private String getListOfListLowestSectionName(List<SchoolCourseTime> o1) {
        String lowest = null;

        for (SchoolCourseTime sct : o1) {

            String value = sct.section_name;

            if (lowest == null || lowest.compareTo(value) < 0) {
                lowest = value;
            }
        }

        return lowest;
    }

    /**
     * Returns the alphabetically smallest non-null type string, or null if there is none. A null
     * never replaces a non-null value. For example, [null, "Lab", "Lecture"] gives null, then
     * "Lab", and "Lecture" does not replace it because "Lab" sorts first.
     */
    private String getListOfListLowestSectionType(List<SchoolCourseTime> o1) {
        String lowest = null;

        for (SchoolCourseTime sct : o1) {

            String value = SchoolCourseTime.getSectionTypeString(sct.section_type);

            if (lowest == null || (value != null && lowest.compareTo(value) > 0)) {
                lowest = value;
            }
        }

        return lowest;
    }



}
