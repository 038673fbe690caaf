/*
 * Base for pages that let the user pick one course and hand it to a subclass through
 * schoolCourseSelected. Its rows are the user's own courses from the parent class. Its search asks
 * the web service for courses by name. The no-result row opens a page that creates a course from
 * the typed text. A tapped course and a newly created one both go through actionClickSchoolCourse,
 * which reports the course, closes this page, then completes the tap's action if there was one.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourselist;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.NewCourseSubPage;

import java.util.List;

/**
 * Picks a course: the user's courses, or one found by the server search, or a new course made
 * from a search with no result. The picked course goes to {@link #schoolCourseSelected} and the
 * page closes.
 */
public abstract class SchoolCourseListForSelectSubPage extends AbstractSchoolCourseListSubPage {
	
	/**
	 * @param mainView the main view
	 */
	public SchoolCourseListForSelectSubPage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	/**
	 * Called with the course the user picked
	 */
	protected abstract void schoolCourseSelected(SchoolCourse schoolCourse);
	
	@Override
	protected int getTitleStringResId() {
		return R.string.courses;
	}
	
	@Override
	protected int getEmptyStateTextViewTextResId() {
		return R.string.school_course_empty_state_text;
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CLASS_SEARCH;
	}
	
	@Nullable
	@Override
	protected SearchHandler<SchoolCourse> createSearchHandler() {
		return new SearchHandler<SchoolCourse>() {
			
			@Override
			public void performSearch(String query, final Callback<List<SchoolCourse>> callback) {
				SchoolCourseListForSelectSubPage.this.controller.getWebserviceAPISubController().getSchoolCourseByName(query, new GetRequestCallBack<ResourcesListResource<SchoolCourse>>() {
					
					@Override
					protected void requestResult(ResourcesListResource<SchoolCourse> resource) {
						// A failed request, a null resource, gives null results rather than an
						// empty list.
						callback.result(resource == null ? null : resource.resourcesList);
					}
				});
			}
			
			@Override
			public int getNoSearchResultTextResId() {
				return R.string.new_class;
			}
			
			@Override
			public Runnable getNoSearchResultClickRunnable() {
				return new Runnable() {
					
					@Override
					public void run() {
						SchoolCourseListForSelectSubPage page = SchoolCourseListForSelectSubPage.this;
						// The query is read before the search is closed and is passed on to the
						// new course page.
						String query = page.uiSearchInfo.getSearchEditText().getText().toString();
						page.uiSearchInfo.closeSearch();
						page.openPage(new NewCourseSubPage(page.mainView, query) {
							
							@Override
							protected void schoolCourseCreated(SchoolCourse newSchoolCourse) {
								// Null means no course was made; then nothing is picked and this
								// page stays open.
								if (newSchoolCourse != null) {
									// No tap callback, since this pick comes from the creation
									// page, not a row tap.
									SchoolCourseListForSelectSubPage.this.actionClickSchoolCourse(newSchoolCourse, null);
								}
							}
						});
					}
				};
			}
		};
	}
	
	@Override
	protected void actionClickSchoolCourse(SchoolCourse schoolCourse, @Nullable OLLAUIActionListenerCallback callback) {
		this.schoolCourseSelected(schoolCourse);
		// The subclass receives the course before this page closes.
		this.closeSubPage();
		if (callback != null) {
			// Logs the course's server id with the tap; the callback is null only for a course
			// made from the no-result row.
			callback.onUIActionCompleted(schoolCourse.id);
		}
	}
	
}
