/*
 * Abstract data source for a week timetable view. Subclasses supply the day count, the Day for
 * each index, the current hour, which day is today, the time slots and header slots for each day,
 * and the reaction to a click on a slot. Before the adapter is attached through setWeekView,
 * notifyDataSetChanged does nothing; once attached, it asks that view to redraw.
 */
package com.dravizo.view.uicomponents.timetable.weekview;

import com.dravizo.controller.service.schedule.Day;

import java.util.List;

public abstract class WeekViewAdapter {

    /**
     * Immutable slot; hours are doubles so a slot can start or end partway through an hour.
     */
    public static class TimeSlot {

        public final double startHour;
        public final double endHour;

        public final String name;
        public final int backgroundColor;
        public final Object associatedObject;

        public TimeSlot(double startHour, double endHour, String name, int backgroundColor, Object associatedObject) {
            this.startHour = startHour;
            this.endHour = endHour;

            this.name = name;

            this.backgroundColor = backgroundColor;

            this.associatedObject = associatedObject;
        }

        /**
         * Touching slots do not intersect: 9–10 against 10–11 fails every clause, because all the
         * checks are strict except the ones for equal starts or equal ends. Slots with an equal
         * start or an equal end always intersect.
         */
        public boolean intersects(TimeSlot other) {
            return ((this.startHour > other.startHour && this.startHour < other.endHour) ||
                    (this.endHour > other.startHour && this.endHour < other.endHour) ||
                    (this.startHour < other.startHour && this.endHour > other.endHour) ||
                    this.startHour == other.startHour ||
                    this.endHour == other.endHour);
        }

    }

    private WeekView weekView;

    public abstract int getDayCount();
    public abstract Day getDay(int dayIndex);


    public abstract double getCurrentHourOfDay();
    public abstract boolean isToday(int dayIndex);

    public abstract List<TimeSlot> getTimeSlotsForDay(int dayIndex);

    public abstract List<TimeSlot> getSpecialHeaderTimeSlotsForDay(int dayIndex);

    public abstract void timeslotClicked(TimeSlot timeslot);


    /**
     * postInvalidate only queues a redraw, so this can be called from outside the UI thread.
     */
    public final void notifyDataSetChanged() {
        if (weekView != null) {
            weekView.postInvalidate();
        }
    }


    void setWeekView(WeekView weekView) {
        this.weekView = weekView;
    }

}
