/*
 * Lists school courses and searches them by name on the server, under the course-search analytics
 * context. Search results come from the web service sub-controller and go back through the
 * caller's callback. When a search finds nothing, tapping the no-result entry turns the typed
 * query into a new-course page. A course created there goes through actionClickSchoolCourse, the
 * same path as a tapped row. That method opens the course detail page and reports to analytics
 * only when a callback is given.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourselist;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.NewCourseSubPage;
import com.dravizo.view.page.schedule.subpage.listandsearchpage.AbstractListAndSearchSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPage;

import java.util.List;

public class SchoolCourseListSubPage extends AbstractSchoolCourseListSubPage {


	public SchoolCourseListSubPage(MainView mainView) {
		super(mainView);
	}




	
	@Override
	protected int getTitleStringResId() {
		return R.string.courses;
	}

	@Override
	protected int getEmptyStateTextViewTextResId(){
		return R.string.school_course_empty_state_text;
	}
	
	
	
	
	@Override
	@Nullable
	protected AbstractListAndSearchSubPage.SearchHandler<SchoolCourse> createSearchHandler() {
		// The handler reaches the page's controller, search UI and page opening through the outer
		// instance, so it only works while bound to this page.
		return new AbstractListAndSearchSubPage.SearchHandler<SchoolCourse>() {
			
			@Override
			public int getNoSearchResultTextResId() {
				// The no-result entry shows the new-class text, which matches the runnable below
				// that opens a new-course page.
				return R.string.new_class;
			}
			
			@Override
			public void performSearch(final String query, final Callback<List<SchoolCourse>> callback) {
				//perform search with server
				SchoolCourseListSubPage.this.controller.getWebserviceAPISubController().getSchoolCourseByName(query, new GetRequestCallBack<ResourcesListResource<SchoolCourse>>() {


					@Override
					protected void requestResult(ResourcesListResource<SchoolCourse> booksResource) {
						// A null resource is passed on as null rather than as an empty list, so
						// the callback must accept null.
						if (booksResource == null){
							callback.result(null);
						}else{
							callback.result(booksResource.resourcesList);
						}
					}


				});
			}
			
			@Override
			public Runnable getNoSearchResultClickRunnable() {
				return new Runnable() {
					
					@Override
					public void run() {
						// The query is read from the search field at tap time, not taken from the
						// last performSearch, so it reflects whatever is typed at that moment.
						final String query = SchoolCourseListSubPage.this.uiSearchInfo.getSearchEditText().getText().toString();
						// Below the page's minimum search length the tap does nothing; for
						// example, with a minimum of 3, tapping the entry after typing "ma" opens
						// no page.
						if (query.length() >= SchoolCourseListSubPage.this.getMinimumSearchCharNumber()) {
							//we will open the new class page

							//hide the keyboard
							AndroidUtils.hideSoftKeyboard(SchoolCourseListSubPage.this.mainView.getController().getMainActivity(), SchoolCourseListSubPage.this.uiSearchInfo.getSearchEditText());

							//close the search action bar
							SchoolCourseListSubPage.this.uiSearchInfo.closeSearch();

							// The keyboard is hidden and the search bar closed before the new page
							// opens. The typed query is handed to the new-course page.
							SchoolCourseListSubPage.this.openPage(new NewCourseSubPage(SchoolCourseListSubPage.this.mainView, query) {

								@Override
								protected void schoolCourseCreated(final SchoolCourse newSchoolCourse) {
									// A null course means nothing was created, so no page opens. A
									// real one is shown as if the user had tapped it, with no
									// analytics callback.
									if (newSchoolCourse != null) {
										SchoolCourseListSubPage.this.actionClickSchoolCourse(newSchoolCourse, null);
									}
								}


							});


						}
					}
				};

			}
		};
	}
	
	
	@Override
	protected void actionClickSchoolCourse(SchoolCourse clickedusd, @Nullable final OLLAUIActionListenerCallback callback) {
		// A null course is ignored, so it opens no page and sends no analytics event.
		if (clickedusd != null){
			// The detail page opens on the courses tab and gets the course's local id, code, name
			// and description.
			SchoolCourseListSubPage.this.openPage(new SchoolCourseSubPage(this.mainView, SchoolCourseSubPage.TAB_ID_COURSES, clickedusd.local_id, clickedusd.course_code, clickedusd.course_name, clickedusd.course_description));
			// Analytics is reported only when a caller supplies a callback; the created-course
			// path passes null and records nothing here.
			if (callback != null){
				AnalyticsManager.EventPropertiesBuilder builder = new AnalyticsManager.EventPropertiesBuilder();
				builder.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, clickedusd.course_code);
				// The course's id is reported as an Integer, with the course code under the
				// object-name property.
				callback.onUIActionCompleted(Integer.valueOf(clickedusd.id), builder.build());
			}
		}
	}
	
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CLASS_SEARCH;
	}
	
}
