/*
 * Fixed set of analytics event kinds, each paired with a readable label.
 */
package com.dravizo.controller.service.analytics;

/**
 * The constant name and the label are kept separately. Renaming a constant leaves its label as it
 * is, while editing a label string changes the text that readers of friendlyName receive.
 */
public enum AmplitudeEventType {

    STUDENT("Student"),
    FACULTY("Faculty"),
    VISITOR("Visitor"),
    GET_STARTED("Get Started"),
    GO_TO_LOGIN("Go To Login"),
    SIGN_IN("Sign In"),
    CAROUSSEL_SCROLL("Caroussel Scroll"),
    FORGOT_PASSWORD("Forgot Password"),
    REGISTRATION("Registration"),
    REGISTER_ATTEMPT("Register Attempt"),
    SAVE("Save"),
    NOT_NOW("Not Now"),
    APP_OPEN_FROM_NOTIFICATION("App Open From Notification"),
    CAMPUS_GUIDE_TAB("Campus Guide Tab"),
    TIMETABLE_TAB("Timetable Tab"),
    CAMPUS_FEED_TAB("Campus Feed Tab"),
    INBOX_TAB("Inbox Tab"),
    PROFILE_TAB("Profile Tab"),
    SECURITY_CLICK("Security Click"),
    QR_CHECK_IN("QR Check-In"),
    SETTINGS("Settings"),
    TILE_CLICK("Tile Click"),
    OPEN_DETAILS("Open Details"),
    CALL_BUTTON("Call Button"),
    EMAIL_BUTTON("Email Button"),
    WEB_BUTTON("Web Button"),
    GET_DIRECTIONS("Get Directions"),
    JOIN_GROUP("Join Group"),
    EVENT_LIST_TAB("Event List Tab"),
    DEAL_LIST_TAB("Deal List Tab"),
    GROUP_FEED_TAB("Group Feed Tab"),
    NEW_POST("New Post"),
    POST_LIKE("Post Like"),
    POST_ROW_TAP("Post Row Tap"),
    POSTER_PROFILE("Poster Profile"),
    NEW_COMMENT("New Comment"),
    COMMENT_LIKE("Comment Like"),
    COMMENTER_PROFILE("Commenter Profile"),
    LEAVE_GROUP("Leave Group"),
    ADD_TO_CALENDAR("Add to Calendar"),
    OPEN_EVENT_FEEDBACK("Open Event Feedback"),
    ADD_COURSE("Add Course"),
    COURSES_TAB("Courses Tab"),
    CLASS_TIME_ROW_TAP("Class Time row tap"),
    NEW_CLASS_TIME("New Class Time"),
    TODO_ROW_TAP("Todo Row Tap"),
    NEW_TODO("New Todo"),
    COURSE_MATERIAL_ROW_TAP("Course Material Row Tap"),
    COURSE_EXAM_ROW_TAP("Course Exam Row Tap"),
    NEW_EVENT("New Event"),
    NEW_CLASS("New Class"),
    STUDY_TIMER("Study Timer"),
    UPCOMING_TODOS("Upcoming todos"),
    COMPLETED_TODOS("Completed todos"),
    TESTS_AND_EXAMS("Tests and exams"),
    WEEK_VIEW_TOGGLE("Week View Toggle"),
    DAY_VIEW_TOGGLE("Day View Toggle"),
    CHANNEL_TAP("Channel Tap"),
    NEW_MESSAGE("New Message"),
    CAMPUS_GUIDE_ANNOUNCEMENTS("Campus Guide Announcements"),
    MESSAGE_ROW_TAP("Message Row Tap"),
    EDIT_PROFILE("Edit Profile"),
    MY_COURSES("My Courses"),
    /**
     * Labels are free text copied exactly as written, including this one's underscore. Nothing
     * normalises case or spacing.
     */
    MY_UPCOMING_EVENTS("My Upcoming_Events"),
    MY_ATTENDED_EVENTS("My Attended Events"),
    MY_GROUPS("My Groups"),
    MY_POSTS("My Posts"),
    ADD_TO_FRIENDS("Add to Friends"),
    TIMETABLE_INTEGRATION_BANNER("Timetable Integration Banner"),
    /**
     * Labels may contain spaces and hyphens, such as "Attendance - Scan". They are not derived
     * from the constant names.
     */
    ATTENDANCE_SCAN("Attendance - Scan"),
    ATTENDANCE_FEEDBACK("Attendance - Feedback");

    /**
     * Set once per constant in the constructor and public for direct reads. It differs from
     * name(): for example, QR_CHECK_IN maps to "QR Check-In".
     */
    public final String friendlyName;

    /**
     * Enum constructors can only run for the constants declared above, so this fixed list of
     * labels is the complete set.
     */
    private AmplitudeEventType(String friendlyName) {
        this.friendlyName = friendlyName;
    }
}
