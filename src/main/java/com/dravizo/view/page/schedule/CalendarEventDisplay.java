/*
 * Renders schedule rows: calendar events through a reusable view holder, and course entries
 * through a tag-recycled adapter row. CalendarEventViewHolder binds any DisplayableEvent to the
 * event row layout, and each nullable getter decides whether its section is hidden or filled.
 * DisplayableUserEvent adapts a UserEvent, with an optional course and calendar, to that
 * interface. It picks the time text, directions, and checkbox state from the event type and
 * whether the calendar is an integration one. Checkbox changes flow back through
 * onCheckboxCheckedAction to the schedule manager. getViewForArrayAdapter and
 * SchoolCourseViewHolder do the same job for course rows, keeping the looked-up views in the row's
 * tag.
 */
package com.dravizo.view.page.schedule;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

public class CalendarEventDisplay {

    /**
     * Child views are looked up once in the constructor; setViewHolderContent rebinds them each
     * time a row shows different content, so every branch there must set both the visible and the
     * hidden state.
     */
    public static final class CalendarEventViewHolder extends AbstractOLLViewHolder<DisplayableEvent>{
        public final View colorBandView;
        public final TextView titleTextView;

        public final View infoTextContainer;
        public final TextView infoTextTextView;

        public final TextView timeTextView;

        public final View locationContainer;
        public final TextView locationTextView;
        public final View directionsButton;

        public final View checkboxContainer;
        public final CheckBox checkbox;

        /**
         * @param mainView
         * @param parent
         * @param existingView
         * @return the view holder for displaying a calendar event
         */
        public static CalendarEventViewHolder getViewHolder(MainView mainView, ViewGroup parent, View existingView){
            // Delegates to the four-argument overload with null content; setViewHolderContent does
            // nothing for null, so a row built this way keeps whatever it already showed.
            return getViewHolder(mainView, parent, existingView, null);
        }

        /**
         * @param mainView
         * @param parent
         * @param existingView
         * @param content
         * @return the view holder for displaying a calendar event
         */
        public static CalendarEventViewHolder getViewHolder(MainView mainView, ViewGroup parent, View existingView, @Nullable DisplayableEvent content){
            // The class token lets the shared generic base factory create or reuse a holder of
            // exactly this type for the given parent and existing view.
            return AbstractOLLViewHolder.getViewHolder(CalendarEventViewHolder.class, mainView, parent, existingView, content);
        }

        /**
         * Returns the root view to use in listview adapters to display a calendar event
         *
         * @param mainView
         * @param parent
         * @param existingView
         * @param content
         * @return the root view to use in listview adapters to display a calendar event
         */
        public static View getViewHolderRootView(MainView mainView, ViewGroup parent, View existingView, DisplayableEvent content){
            // Adapters can return this root view straight from their getView, with the holder
            // already bound to the content.
            return CalendarEventViewHolder.getViewHolder(mainView, parent, existingView, content).rootView;
        }

        /**
         * CalendarEventViewHolder constructor
         *
         * @param mainView
         * @param parent
         */
        public CalendarEventViewHolder(MainView mainView, ViewGroup parent) {
            // rootView must already be set by the base constructor, because every lookup below
            // reads from it.
            super(mainView, parent);

            this.colorBandView = this.rootView.findViewById(R.id.component_event_row_view_color_band);

            this.titleTextView = (TextView) this.rootView.findViewById(R.id.component_event_row_view_title_textview);

            this.infoTextContainer = this.rootView.findViewById(R.id.component_event_row_view_info_text_container);
            this.infoTextTextView = (TextView) this.rootView.findViewById(R.id.component_event_row_view_info_text_textview);

            this.timeTextView = (TextView) this.rootView.findViewById(R.id.component_event_row_view_time_textview);

            this.locationContainer = this.rootView.findViewById(R.id.component_event_row_view_location_container);
            this.locationTextView = (TextView) this.rootView.findViewById(R.id.component_event_row_view_location_textview);
            // Looked up with an ID from another layout's naming scheme; it must still exist inside
            // component_event_row_view, since setViewHolderContent calls methods on it without a
            // null check.
            this.directionsButton = this.rootView.findViewById(R.id.subpage_school_course_time_get_directions_button);

            this.checkboxContainer = this.rootView.findViewById(R.id.component_event_row_view_checkbox_container);
            this.checkbox = (CheckBox) this.rootView.findViewById(R.id.component_event_row_view_checkbox);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.component_event_row_view;
        }

        @Override
        public void setViewHolderContent(@Nullable final DisplayableEvent content) {
            // With null content no view is touched, so the row keeps the previous event's values.
            if (content != null){
                this.colorBandView.setBackgroundColor(content.getColor());

                this.titleTextView.setText(content.getTitleText());

                // Info text
                String infoText = content.getInfoText();
                // Each optional section follows the same rule: a null value hides its container,
                // otherwise the container is made visible again before filling it. The explicit
                // VISIBLE matters because a reused row may have been hidden for an earlier event.
                if (infoText == null){
                    this.infoTextContainer.setVisibility(View.GONE);
                }else{
                    this.infoTextContainer.setVisibility(View.VISIBLE);
                    this.infoTextTextView.setText(infoText);
                }

                // Time text
                this.timeTextView.setText(content.getTimeText());

                // Directions text
                String directionsText = content.getDirectionsText();
                if (directionsText == null){
                    this.locationContainer.setVisibility(View.GONE);
                }else{
                    this.locationContainer.setVisibility(View.VISIBLE);
                    this.locationTextView.setText(directionsText);
                }

                // Directions destination lat/lng
                final LatLng directionsDestination = content.getDirectionsLatLng();
                // The directions button and the location text are independent, so an event can
                // show a location text without a button or a button without text.
                if (directionsDestination == null){
                    this.directionsButton.setVisibility(View.GONE);
                }else{
                    this.directionsButton.setVisibility(View.VISIBLE);

                    // A new listener replaces the old one on every bind, so a reused row never
                    // navigates to the previous event's destination.
                    this.directionsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.GET_DIRECTIONS_BUTTON) {

                        @Override
                        public void onClickImpl(View v, OLLAUIActionListenerCallback listenerCallback) {
                            // Uses the final LatLng captured at bind time rather than asking the
                            // content again when clicked.
                            CalendarEventViewHolder.this.controller.startDirectionsIntent(directionsDestination.latitude, directionsDestination.longitude);
                            listenerCallback.onUIActionCompleted();
                        }
                    });
                }

                // Checkbox
                Boolean checkBoxState = content.getCheckboxState();
                if (checkBoxState == null){
                    this.checkboxContainer.setVisibility(View.GONE);
                }else{
                    this.checkboxContainer.setVisibility(View.VISIBLE);
                    // Removing the listener before setChecked is required: on a reused row,
                    // setChecked would otherwise fire the previous event's listener and apply the
                    // new state to that other event.
                    this.checkbox.setOnCheckedChangeListener(null);
                    this.checkbox.setChecked(checkBoxState.booleanValue());
                    this.checkbox.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {
                        @Override
                        protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback listenerCallback) {
                            // Hands its own listener to the content together with the new state;
                            // content is captured final, so the row's current event receives the
                            // change.
                            content.onCheckboxCheckedAction(this, isChecked);
                        }
                    });
                }
            }
        }
    }

    public interface DisplayableEvent{
        public int getColor();

        @NonNull
        public String getTitleText();

        @Nullable
        public String getInfoText();

        @NonNull
        public String getTimeText();

        @Nullable
        public LatLng getDirectionsLatLng();

        @Nullable
        public String getDirectionsText();

        @Nullable
        public Boolean getCheckboxState();

        public void onCheckboxCheckedAction(@NonNull OLLAOnCheckListener checkBoxListener, boolean isChecked);
    }

    public static final class DisplayableUserEvent implements DisplayableEvent{
        @NonNull
        private final OLLController controller;
        @NonNull
        private final UserEvent userEvent;
        private final boolean isInIntegrationCalendar;
        @Nullable
        private final SchoolCourse associatedSchoolCourse;

        /**
         * @param controller
         * @param userEvent
         * @return a new displayable user event
         */
        public static DisplayableUserEvent create(@NonNull OLLController controller, @NonNull UserEvent userEvent){
            // Same as creating with no course info; the chain ends in the UserCalendar overload
            // with a null calendar, so the event counts as not in an integration calendar.
            return CalendarEventDisplay.DisplayableUserEvent.create(controller, userEvent, null);
        }

        /**
         * @param controller
         * @param userEvent
         * @param associatedSchoolCourseInfo it may be null
         * @return a new displayable user event
         */
        public static DisplayableUserEvent create(
                @NonNull OLLController controller,
                @NonNull UserEvent userEvent,
                @Nullable SchoolCourseInfo associatedSchoolCourseInfo){
            // Passes a null calendar, so isInIntegrationCalendar ends up false.
            return CalendarEventDisplay.DisplayableUserEvent.create(controller, userEvent, null, associatedSchoolCourseInfo);
        }

        /**
         * @param controller
         * @param userEvent
         * @param userCalendar it may be null
         * @param associatedSchoolCourseInfo it may be null
         * @return a new displayable user event
         */
        public static DisplayableUserEvent create(
                @NonNull OLLController controller,
                @NonNull UserEvent userEvent,
                @Nullable UserCalendar userCalendar,
                @Nullable SchoolCourseInfo associatedSchoolCourseInfo){
            // Unwraps the course from the info object; a null info and an info whose course is
            // null both give an event without a course.
            if (associatedSchoolCourseInfo == null){
                // The cast picks the SchoolCourse overload; a bare null would match both
                // four-argument overloads and not compile.
                return create(controller, userEvent, userCalendar, (SchoolCourse) null);
            }else{
                return create(controller, userEvent, userCalendar, associatedSchoolCourseInfo.course);
            }
        }

        /**
         * @param controller
         * @param userEvent
         * @param userCalendar it may be null
         * @param associatedSchoolCourse it may be null
         * @return a new displayable user event
         */
        public static DisplayableUserEvent create(
                @NonNull OLLController controller,
                @NonNull UserEvent userEvent,
                @Nullable UserCalendar userCalendar,
                @Nullable SchoolCourse associatedSchoolCourse){
            // With no calendar the event cannot be in an integration calendar, so the flag is
            // false.
            if (userCalendar == null){
                return new DisplayableUserEvent(controller, userEvent, false, associatedSchoolCourse);
            }
            // The private UserCalendar constructor derives the integration flag from the calendar
            // type.
            return new DisplayableUserEvent(controller, userEvent, userCalendar, associatedSchoolCourse);
        }

        /**
         * @param controller
         * @param userEvent
         * @param isInIntegrationCalendar
         * @return a new displayable user event
         */
        public static DisplayableUserEvent create(@NonNull OLLController controller, @NonNull UserEvent userEvent,
                boolean isInIntegrationCalendar){
            return new DisplayableUserEvent(controller, userEvent, isInIntegrationCalendar, null);
        }

        /**
         * @param controller
         * @param userEvent
         * @param userCalendar non null
         * @param associatedSchoolCourse it may be null
         */
        private DisplayableUserEvent(@NonNull OLLController controller, @NonNull UserEvent userEvent, @NonNull UserCalendar userCalendar, @Nullable SchoolCourse associatedSchoolCourse){
            // Example: a calendar of type 11 or 10 gives true; a calendar of type 3 gives false.
            this(controller, userEvent,
                    // Calendar types 11 and 10 are integration calendars
                    ((userCalendar.type == 11) || (userCalendar.type == 10)),
                    associatedSchoolCourse);
        }

        /**
         * @param controller
         * @param userEvent
         * @param isInIntegrationCalendar
         * @param associatedSchoolCourse it may be null
         */
        private DisplayableUserEvent(@NonNull OLLController controller, @NonNull UserEvent userEvent, boolean isInIntegrationCalendar, @Nullable SchoolCourse associatedSchoolCourse){
            this.controller = controller;
            this.userEvent = userEvent;
            this.isInIntegrationCalendar = isInIntegrationCalendar;
            this.associatedSchoolCourse = associatedSchoolCourse;
        }

        @Override
        public int getColor() {
            // Every user event gets the same app branding color, not a color of its own.
            return AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity());
        }

        @Override
        @NonNull
        public String getTitleText() {
            return this.userEvent.title;
        }

        @Override
        @Nullable
        public String getInfoText() {
            // The info line shows only when a course is attached, and then it is the course code.
            return this.associatedSchoolCourse == null ? null : this.associatedSchoolCourse.course_code;
        }

        @Override
        @NonNull
        public String getTimeText() {
            // Type 13 is a todo: shows its date and time
            if (this.userEvent.type == 13){
                // start and end are multiplied by 1000 to turn seconds into milliseconds. The
                // 1000L literal makes the product long, so values above about 2,147,483 seconds
                // don't overflow int arithmetic.
                return Utils.getDateTimeStringFromTimeEpochMillis(this.userEvent.start * 1000L);
            }else{
                // Every other type shows a range of two times of day, such as "09:00 - 10:30",
                // using the same seconds-to-milliseconds conversion.
                return Utils.getTimeOfDayString(this.userEvent.start * 1000L) + " - "
                        + Utils.getTimeOfDayString(this.userEvent.end * 1000L);
            }
        }

        @Override
        @Nullable
        public LatLng getDirectionsLatLng() {
            // Latitude and longitude both zero mean there is no destination and the button is
            // hidden; a point with only one coordinate at zero still gets directions.
            if ((this.userEvent.latitude == 0) && (this.userEvent.longitude == 0)){
                return null;
            }
            return new LatLng(this.userEvent.latitude, this.userEvent.longitude);
        }

        @Override
        @Nullable
        public String getDirectionsText() {
            // Null, empty or whitespace-only locations hide the location row; otherwise the
            // untrimmed original string is shown.
            return this.userEvent.location == null || Utils.isStringNullOrEmpty(this.userEvent.location.trim()) ? null : this.userEvent.location;
        }

        @Override
        @Nullable
        public Boolean getCheckboxState() {
            if (this.userEvent.type == 13){
                if (this.isInIntegrationCalendar){
                    // Todos in an integration calendar cannot be checked
                    return null;
                }else{
                    // Other todos can be checked
                    return this.userEvent.extra_status == 1;
                }
            }
            return null;
        }

        @Override
        public void onCheckboxCheckedAction(@NonNull OLLAOnCheckListener checkBoxListener, boolean isChecked) {
            // Repeats the conditions of getCheckboxState, so a call for an event that shows no
            // checkbox does nothing.
            if ((this.userEvent.type == 13) && !this.isInIntegrationCalendar){
                this.controller.getScheduleManager().applyTodoCompleted(this.userEvent.local_id, isChecked);
            }
        }
    }


    /**
     * Builds or reuses a course list row. A null existingView gets a new row and a new holder; a
     * reused row gets its holder back from its tag. A null schoolCourseInfo is shown as "none"
     * with a gray marker.
     */
    public static View getViewForArrayAdapter(Context context, View existingView, ViewGroup parent, SchoolCourseInfo schoolCourseInfo){
        // If no existing view: inflates a new view
        if (existingView == null) {
            existingView = AndroidUtils.getLayoutInflaterFromContext(context).inflate(R.layout.component_courses_list_element_content, parent, false);
            SchoolCourseViewHolder holder = new SchoolCourseViewHolder(existingView);
            // Storing the holder in the tag lets later calls with this row skip the findViewById
            // lookups.
            existingView.setTag(holder);
        }

        // Fills view holder with current content
        SchoolCourseViewHolder holder = (SchoolCourseViewHolder) existingView.getTag();
        // Sets the course color
        if (schoolCourseInfo == null){
            holder.colorMarkerView.setBackgroundResource(R.color.gray);
            // The icon is cleared explicitly because a reused row may still show a previous
            // course's icon.
            holder.schoolCourseIcon.setImageBitmap(null);
            holder.descriptionTextView.setText(R.string.none);
        }else{
            holder.colorMarkerView.setBackgroundColor(schoolCourseInfo.color);

            // Info without a course still sets the color and name text, but clears the icon
            // instead of loading one.
            if (schoolCourseInfo.course == null){
                holder.schoolCourseIcon.setImageBitmap(null);
            }else{
                String iconURL = schoolCourseInfo.iconUrl;

                // The icon URL comes from the info object, not from the course.
                AndroidImageLoaderUtils.loadImageIntoImageView(context, holder.schoolCourseIcon, iconURL);
            }
            holder.descriptionTextView.setText(schoolCourseInfo.getCourseNameString());
        }
        return existingView;
    }

    /**
     * Holds the three child views of a course row so that getViewForArrayAdapter can refill a
     * reused row without looking them up again.
     */
    public static final class SchoolCourseViewHolder{
        public final View colorMarkerView;
        public final ImageView schoolCourseIcon;
        public final TextView descriptionTextView;

        /**
         * SchoolCourseViewHolder constructor
         *
         * @param existingView
         */
        public SchoolCourseViewHolder(View existingView) {
            this.colorMarkerView = existingView.findViewById(R.id.schedule_courses_list_element_colormarker);

            this.schoolCourseIcon = (ImageView) existingView.findViewById(R.id.schedule_courses_list_element_icon);

            this.descriptionTextView = (TextView) existingView.findViewById(R.id.schedule_courses_list_element_description_textview);
        }
    }
}
