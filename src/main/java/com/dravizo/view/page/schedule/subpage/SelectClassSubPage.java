package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.CalendarEventDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * Choose between a list of classes
 * Use this when adding an elements that must be linked to a specific school course
 * The list is filtered to contain only one school course per local id
 * ----------------------------------------------
 * <b>Note</b> The caller of this subpage must override the {@link #schoolCourseSelected(SchoolCourse)} method
 * This happens once the user has selected a course
 *
 */
public abstract class SelectClassSubPage extends AbstractSubPage{

	private ListView coursesListView;

	public SelectClassSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_class;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.select_class;
	}

	@Override
	public void initComponents(View parentView) {
		this.coursesListView = parentView.findViewById(R.id.subpage_select_class_listview);
		
		this.controller.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>() {
			@Override
			public void result(@Nullable List<SchoolCourseInfo> _coursesList) {
				//Removes duplicates
				final List<SchoolCourseInfo> filteredList;
				// This holds the ids seen so far, so only the first entry for each local_id is
				// kept.
				List<Integer> addedCourseIds = new ArrayList<>();
				filteredList = new ArrayList<>();
				// When the fetch returns null, the list still ends up with the trailing null
				// entry, so the user can always choose to create a course.
				if(_coursesList != null){
					for(SchoolCourseInfo schoolCourseInfo : _coursesList){

						// Entries without a course are dropped. For example, local ids 4, 7, 4
						// produce two rows, keeping the first entry for 4.
						if(schoolCourseInfo.course != null && addedCourseIds.contains(schoolCourseInfo.course.local_id) == false){
							addedCourseIds.add(schoolCourseInfo.course.local_id);
							filteredList.add(schoolCourseInfo);
						}
					}
				}
				
				//Adds a "null" course at the end of the list to let the user create a new course
				filteredList.add(null);
				
				//Sets the list courses
				SelectClassSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setSchoolCoursesListRun(filteredList);
					}
				});
				
			}
		});
		
		
	}
	
	
	/** must be called on the ui thread */
	private void setSchoolCoursesListRun(final List<SchoolCourseInfo> _coursesList){
		//Generates the "view array list" for the list view
		OLLArrayAdapter<SchoolCourseInfo> viewAdapter = new OLLArrayAdapter<SchoolCourseInfo>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1, _coursesList) {
			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				// An out-of-range position gets a null item, the same value used for the trailing
				// create-course row.
				SchoolCourseInfo schoolCourseInfo = position >= getCount() ? null : getItem(position);
				return CalendarEventDisplay.getViewForArrayAdapter(SelectClassSubPage.this.controller.getMainActivity(), convertView, parent, schoolCourseInfo);
			}
		};
		

		this.coursesListView.setAdapter(viewAdapter);			
		setWaitViewVisible(false);
		
		this.coursesListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				// position indexes the same list given to the adapter, so the trailing null row
				// maps to a null course.
				SchoolCourseInfo schoolCourseInfo = _coursesList.get(position);
				// The subclass is told about the choice before the page starts closing.
				schoolCourseSelected(schoolCourseInfo == null ? null : schoolCourseInfo.course);
				closeSubPage();
				// Analytics receives the chosen course's id, or null for the create row. Note that
				// the duplicate filter above used local_id instead.
				callback.onUIActionCompleted(schoolCourseInfo == null || schoolCourseInfo.course == null ? null : Integer.valueOf(schoolCourseInfo.course.id));
			}
		});
	}

	/**
	 * called when the user selects a course
	 * --------------------------------
	 * this is also called when the caller wants to create a new school course by selecting the null element in schoolCoursesList
	 * @param _course
	 */
	protected abstract void schoolCourseSelected(SchoolCourse _course);

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SELECT_FROM_CURRENT_CLASSES;
	}

}
