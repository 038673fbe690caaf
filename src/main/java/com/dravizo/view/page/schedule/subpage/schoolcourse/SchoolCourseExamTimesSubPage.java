/*
 * Lists the exam times of one course and lets the user add each one to the schedule or remove it.
 * Each row shows an add or a remove button depending on whether its id is in
 * currentDBExamTimesIdSet. refreshUI rebuilds that set from the schedule manager's exam events,
 * then asks the adapter to redraw its rows. Both row actions call the schedule manager and then
 * refreshUI, so the button flips once the new event list comes back. initComponents must run
 * before refreshUI, because the refresh callback uses the adapter that initComponents creates.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourse;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Subpage used to show the list of all exam times for a given course
 */
public class SchoolCourseExamTimesSubPage extends AbstractSubPage{
	
	/**
	 * Caches the row's child views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	private static final class SchoolCourseExamTimeViewHolder{
		public final TextView titleTextView;
		public final TextView sectionTextView;
		public final TextView detailsTextView;
		public final TextView timeTextView;
		public final TextView locationTextView;
		public final View addButton;
		public final View removeButton;
		
		public SchoolCourseExamTimeViewHolder(View root){
			this.titleTextView = root.findViewById(R.id.subpage_school_course_exam_time_list_element_title_text);
			this.sectionTextView = root.findViewById(R.id.subpage_school_course_exam_time_list_element_section_text);
			this.detailsTextView = root.findViewById(R.id.subpage_school_course_exam_time_list_element_details_text);
			this.timeTextView = root.findViewById(R.id.subpage_school_course_exam_time_list_element_time_text);
			this.locationTextView = root.findViewById(R.id.subpage_school_course_exam_time_list_element_location_text);
			
			this.addButton = root.findViewById(R.id.subpage_school_course_exam_time_list_element_add_button);
			this.removeButton = root.findViewById(R.id.subpage_school_course_exam_time_list_element_remove_button);
		}
	}

	/**
	 * Backs the adapter directly, and its first element supplies the course code for the page
	 * title.
	 */
	@NonNull private final List<SchoolCourseExamTime> examTimesList;
	private OLLArrayAdapter<SchoolCourseExamTime> timesListAdapter;
	
	/**
	 * Holds the extra_id of every exam event returned by the schedule manager, with duplicates
	 * collapsed. It stays empty until the first refresh completes, so until then every row shows
	 * its add button.
	 */
	private final Set<Integer> currentDBExamTimesIdSet = new TreeSet<>();
	
	public SchoolCourseExamTimesSubPage(MainView mainView, @NonNull List<SchoolCourseExamTime> examTimesList) {
		super(mainView);
		this.examTimesList = examTimesList;
	}

	/**
	 * The event description reads "Section" followed by the section name, then " | " and the
	 * instructor and name-range text, for example "Section A | ...". The event title comes from
	 * the x_exams string filled with the course code.
	 */
	private void actionAddExamTimeToSchedule(SchoolCourseExamTime elem){
		String description = this.controller.getMainActivity().getString(R.string.section) + " " + elem.section_name + " | " + this.getExamTimeDescriptionString(elem);
		this.controller.getScheduleManager().applySchoolCourseExamTimeAdd(elem, this.controller.getMainActivity().getString(R.string.x_exams, elem.course_code), description);
		AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.added_to_schedule);
		this.refreshUI();
	}
	
	private void actionRemoveExamTimeFromSchedule(SchoolCourseExamTime elem){
		// Removal needs only the exam time id, the same value that appears as extra_id in the
		// refreshed event list.
		this.controller.getScheduleManager().applySchoolCourseExamTimeRemove(elem.id);
		AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.removed_from_schedule);
		this.refreshUI();
	}
	
	/**
	 * Rows are inflated from the exam-time layout in ollGetView, so the simple_list_item_1 id
	 * given to the constructor is not used for drawing here.
	 */
	private OLLArrayAdapter<SchoolCourseExamTime> createSchoolCourseExamTimesAdapter() {
		return new OLLArrayAdapter<SchoolCourseExamTime>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1, this.examTimesList){

			@Override
			@NonNull
			public View ollGetView(int position, View view, ViewGroup viewGroup) {
				
				final SchoolCourseExamTime courseDetailListElement = this.getItem(position);
				// This check only runs when Java assertions are enabled.
				assert(courseDetailListElement != null);
				
				//create or reuse convert view
				if(view == null){
					view = AndroidUtils.getLayoutInflaterFromContext(SchoolCourseExamTimesSubPage.this.controller.getMainActivity()).inflate(R.layout.subpage_school_course_exam_time_list_element, viewGroup, false);
					view.setTag(new SchoolCourseExamTimeViewHolder(view));
				}
				
				// The tag is always a holder, because a view gets its tag when it is inflated just
				// above, and recycled rows come from this same method.
				SchoolCourseExamTimeViewHolder h = (SchoolCourseExamTimeViewHolder)view.getTag();
				
				h.titleTextView.setText(courseDetailListElement.course_name);
				h.sectionTextView.setText(SchoolCourseExamTimesSubPage.this.controller.getMainActivity().getString(R.string.section_x_exam, courseDetailListElement.section_name));
				h.detailsTextView.setText(SchoolCourseExamTimesSubPage.this.getExamTimeDescriptionString(courseDetailListElement));
				
				// start_time and end_time are seconds since the epoch. The cast to long happens
				// before multiplying by 1000, because a value such as 1,700,000,000 times 1000
				// would overflow an int. An end_time of -1 leaves the end part empty, so only the
				// date and start time are shown.
				Date start = new Date(1000 * (long)courseDetailListElement.start_time);
				String end = courseDetailListElement.end_time == -1 ? "" : " - " + Utils.getTimeOfDayString(new Date(1000 * (long)courseDetailListElement.end_time));
				h.timeTextView.setText(Utils.getMediumDateFormat().format(start) + " " + Utils.getTimeOfDayString(start) + end);
				
				// A null or empty location shows the "location not available" text instead of a
				// blank line.
				if(Utils.isStringNullOrEmpty(courseDetailListElement.location)){
					h.locationTextView.setText(SchoolCourseExamTimesSubPage.this.controller.getMainActivity().getString(R.string.location_not_available));
				}else{
					h.locationTextView.setText(courseDetailListElement.location);
				}
				
				// Listeners are set again on every bind, because recycled rows would otherwise
				// keep a listener that points at an earlier element. Each new listener captures
				// the current element as final.
				if(SchoolCourseExamTimesSubPage.this.isExamTimeInSchedule(courseDetailListElement.id)){
					h.addButton.setVisibility(View.GONE);
					h.removeButton.setVisibility(View.VISIBLE);
					
					h.removeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.REMOVE_BUTTON) {
						@Override
						public void onClickImpl(View v, final OLLAUIActionListenerCallback olluiActionListenerCallback) {
							SchoolCourseExamTimesSubPage.this.actionRemoveExamTimeFromSchedule(courseDetailListElement);
							olluiActionListenerCallback.onUIActionCompleted();
						}
					});
					
				}else{
					h.addButton.setVisibility(View.VISIBLE);
					
					h.addButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.EXAM_TIME_ADD_BUTTON) {
						@Override
						public void onClickImpl(View v, final OLLAUIActionListenerCallback olluiActionListenerCallback) {
							SchoolCourseExamTimesSubPage.this.actionAddExamTimeToSchedule(courseDetailListElement);
							olluiActionListenerCallback.onUIActionCompleted();
						}
					});
					
					// The remove button is hidden explicitly because a recycled row may still show
					// it from an earlier bind.
					h.removeButton.setVisibility(View.GONE);
				}
				
				//we are done
				return view;
			}
			
		};
	}
	
	/**
	 * Fills the format string with the instructor name and the name_start and name_end values. The
	 * row details and the schedule event description both use this text.
	 */
	private String getExamTimeDescriptionString(SchoolCourseExamTime elem){
		return this.controller.getMainActivity().getString(R.string.instructor_x_names_y_z, elem.instructor_name, elem.name_start, elem.name_end);
	}
	
	private boolean isExamTimeInSchedule(int examTimeId){
		return this.currentDBExamTimesIdSet.contains(examTimeId);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SCHOOL_COURSE_EXAM_TIMES;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_school_course_exam_times;
	}

	@Override
	public void initComponents(View rootView) {
		
		// An empty list gives an empty course code in the title rather than failing on get(0).
		String courseCode = this.examTimesList.isEmpty() ? "" : this.examTimesList.get(0).course_code;
		this.setTitleComponentText(this.controller.getMainActivity().getString(R.string.x_exams, courseCode));
		
		ListView examTimesListview = rootView.findViewById(R.id.subpage_school_course_exam_times_listview);
		this.timesListAdapter = this.createSchoolCourseExamTimesAdapter();
		examTimesListview.setAdapter(this.timesListAdapter);
		
		
		this.refreshUI();
	}
	
	@Override
	public void refreshUI() {
		// The wait view stays visible until the schedule manager's callback hides it.
		this.setWaitViewVisible(true);
		
		this.controller.getScheduleManager().getAllExamTimes(new CallbackNN<List<UserEvent>>() {
			@Override
			public void result(@NonNull final List<UserEvent> result) {
				// The id set and the adapter are changed only inside this UI-thread runnable,
				// whatever thread delivers the result.
				SchoolCourseExamTimesSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						// The set is cleared before it is refilled, so events removed since the
						// last refresh no longer count as in the schedule.
						SchoolCourseExamTimesSubPage.this.currentDBExamTimesIdSet.clear();
						for(UserEvent subEvent : result){
							SchoolCourseExamTimesSubPage.this.currentDBExamTimesIdSet.add(subEvent.extra_id);		
						}
						
						SchoolCourseExamTimesSubPage.this.timesListAdapter.notifyDataSetChanged();
						
						//stop waiting
						SchoolCourseExamTimesSubPage.this.setWaitViewVisible(false);
					}
				});
			}
		});
	}

}
