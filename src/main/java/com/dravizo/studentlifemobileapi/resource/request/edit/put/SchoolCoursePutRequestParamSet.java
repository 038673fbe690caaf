/*
 * Describes the fields a PUT on a school course can change, with the course chosen by the int id
 * that goes to the superclass. Each field is a typed edit param built with the request name it
 * carries. Callers set values on these public param objects, and the list hook below then hands
 * all of them over together. A field only takes part in the request if it is both created in the
 * constructor and appended in that hook.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;

import java.util.List;

public class SchoolCoursePutRequestParamSet extends AbstractPutByIntIdRequestParamSet<SchoolCourse> {

    public final HTTPRequestEditIntegerParam calendar_id;
    /**
     * The two array params, times and course_time_ids, are the only fields here that are not
     * integer params; the other five carry int values.
     */
    public final HTTPRequestEditArrayParam times;
    public final HTTPRequestEditArrayParam course_time_ids;
    public final HTTPRequestEditIntegerParam add_to_timetable;
    public final HTTPRequestEditIntegerParam auto_join_group;
    public final HTTPRequestEditIntegerParam remove_from_timetable;
    public final HTTPRequestEditIntegerParam auto_leave_group;

    /**
     * Constructs a PUT request param set for school course
     * 
     * @param id the course id
     */
    public SchoolCoursePutRequestParamSet (int id) {
        super(id);

        this.calendar_id = new HTTPRequestEditIntegerParam("calendar_id");
        this.times = new HTTPRequestEditArrayParam("times");
        this.course_time_ids = new HTTPRequestEditArrayParam("course_time_ids");
        this.add_to_timetable = new HTTPRequestEditIntegerParam("add_to_timetable");
        this.auto_join_group = new HTTPRequestEditIntegerParam("auto_join_group");
        this.remove_from_timetable = new HTTPRequestEditIntegerParam("remove_from_timetable");
        this.auto_leave_group = new HTTPRequestEditIntegerParam("auto_leave_group");
    }

    /**
     * Appends all seven params to the caller's list in declaration order. Nothing is filtered, so
     * a param whose value was never set is still added.
     */
    @Override
    protected void fillListWithRequestEditParams (List<AbstractHTTPRequestEditParam<?>> list) {
        list.add(this.calendar_id);
        list.add(this.times);
        list.add(this.course_time_ids);
        list.add(this.add_to_timetable);
        list.add(this.auto_join_group);
        list.add(this.remove_from_timetable);
        list.add(this.auto_leave_group);
    }
}
