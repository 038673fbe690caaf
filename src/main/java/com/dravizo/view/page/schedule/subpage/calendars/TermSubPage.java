/*
 * Shows, for one selected term, a list split into sections of curricula, advisors and courses. The
 * data is fetched in a chain: a curricula web request, then an advisors web request, then the
 * schedule manager's course list filtered to the term's calendar id. The results are joined into
 * one List<Object>, with a header string placed before each non-empty group. The adapter checks
 * each object's type to choose a header or row view, its enabled state, its id and its click
 * action. A title dropdown lets the user pick another term from semestersList, which replaces
 * currentSemester and reloads the list.
 */
package com.dravizo.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.Advisor;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserCurriculum;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.campusdirectory.AdvisorsSubPage;
import com.dravizo.view.page.categories.CategorySelectionSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPage;
import com.dravizo.view.page.userprofile.userpage.CurriculumDetailsSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

public class TermSubPage extends AbstractSubPage {
	
	/**
	 * Semesters list
	 */
	@NonNull
	private final List<UserCalendar> semestersList;
	/**
	 * Current semester selected
	 */
	@NonNull
	private UserCalendar currentSemester;
	
	/**
	 * The list view array adapter
	 */
	private AbstractFeedArrayAdapter<Object> listAdapter;
	
	/**
	 * Constructor
	 * @param mainView
	 * @param currentSemester
	 * @param semestersList
	 */
	public TermSubPage(MainView mainView, @NonNull UserCalendar currentSemester, @NonNull List<UserCalendar> semestersList) {
		// semestersList stays fixed for the page's life, while currentSemester is replaced
		// whenever a term is picked in the dropdown.
		super(mainView);
		this.currentSemester = currentSemester;
		this.semestersList = semestersList;
	}
	
	
	/**
	 * Return the id for an item
	 * @param o : The object to get the id for.
	 * @return
	 */
	private int getItemId(@NonNull Object o) {
		// Advisors and courses use their own id, and header strings use their hashCode. A
		// curriculum's id is the hash of its listed fields joined together, so two curricula whose
		// listed fields are all equal get the same id.
		int id;
		
		if (o instanceof UserCurriculum) {
			UserCurriculum curriculum = (UserCurriculum)o;
			id = (curriculum.calendar_id + curriculum.name + curriculum.program_id + curriculum.faculty_name
					+ curriculum.program_name + curriculum.degree_name + curriculum.academic_status
					+ curriculum.year_of_study + curriculum.curriculum_type).hashCode();
		}
		else if (o instanceof Advisor) {
			id = ((Advisor)o).id;
		}
		else if (o instanceof SchoolCourse) {
			id = ((SchoolCourse)o).id;
		}
		else {
			id = o.hashCode();
		}
		
		return id;
	}
	
	/**
	 * Gets a list of all items that should be displayed depending on the range start and end.
	 */
	private void getItemList(final int _start, final int _end, final int _calendarId, final Callback<List<Object>> _callback) {
		// This is the first step of the chain. If any step gets a null result, the callback
		// receives null and the later steps are skipped. _start and _end bound the curricula and
		// advisors requests; the courses step ignores them.
		this.controller.getWebserviceAPISubController().getUserCurriculum(_start, _end, _calendarId, new GetRequestCallBack<ResourcesListResource<UserCurriculum>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<UserCurriculum> userCurriculumListResult) {
				if (userCurriculumListResult == null) {
					_callback.result(null);
				}
				else {
					TermSubPage.this.getItemListAdvisors(_start, _end, _calendarId, userCurriculumListResult, _callback);
				}
			}
		});
	}
	/**
	 * This is the second step; it carries the curricula result along so both lists reach the final
	 * step.
	 */
	private void getItemListAdvisors(final int _start, final int _end, final int _calendarId, @NonNull final ResourcesListResource<UserCurriculum> userCurriculumListResult, final Callback<List<Object>> _callback) {
		this.controller.getWebserviceAPISubController().getAdvisors(_start, _end, _calendarId, new GetRequestCallBack<ResourcesListResource<Advisor>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<Advisor> advisorListResult) {
				if (advisorListResult == null) {
					_callback.result(null);
				}
				else {
					TermSubPage.this.getItemListCourses(_calendarId, userCurriculumListResult, advisorListResult, _callback);
				}
			}
		});
	}
	private void getItemListCourses(final int _calendarId, @NonNull final ResourcesListResource<UserCurriculum> userCurriculumListResult, @NonNull final ResourcesListResource<Advisor> advisorListResult, final Callback<List<Object>> _callback) {
		// This is the last step: course data comes from the schedule manager rather than from a
		// paged request, and it is filtered here by calendar id.
		this.controller.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>() {
			@Override
			public void result(@Nullable List<SchoolCourseInfo> schoolCourseInfoList) {
				
				if (schoolCourseInfoList == null) {
					_callback.result(null);
				}
				else {
					// The order is always curricula, then advisors, then courses, and each group
					// gets its header string only when it is non-empty. For example, 2 curricula,
					// 0 advisors and 1 course give [curricula header, c1, c2, courses header,
					// course].
					List<Object> allItems = new ArrayList<Object>();
					
					if (!userCurriculumListResult.resourcesList.isEmpty()) { //non empty curricula list
						allItems.add(TermSubPage.this.controller.getMainActivity().getString(R.string.curricula));
						allItems.addAll(userCurriculumListResult.resourcesList);
					}
					
					if (!advisorListResult.resourcesList.isEmpty()) { //non empty advisors list
						allItems.add(TermSubPage.this.controller.getMainActivity().getString(R.string.advisors));
						allItems.addAll(advisorListResult.resourcesList);
					}
					
					//get list of courses for current calendar
					List<SchoolCourse> schoolCourseList = new ArrayList<SchoolCourse>();
					for (SchoolCourseInfo infos : schoolCourseInfoList) {
						// Entries with no course or no calendar are skipped, and only courses
						// whose calendar id equals the requested term's id are kept.
						if(infos.course != null && infos.calendar != null && infos.calendar.id == _calendarId) {
							//match
							schoolCourseList.add(infos.course);
						}
					}
					
					if (!schoolCourseList.isEmpty()) { //non empty school courses list
						allItems.add(TermSubPage.this.controller.getMainActivity().getString(R.string.courses));
						allItems.addAll(schoolCourseList);
					}
					// If all three groups are empty, the callback gets an empty list rather than
					// null, which keeps it apart from a failed request.
					_callback.result(allItems);
				}
			}
		});
	}
	
	/**
	 * Returns the item title to be displayed
	 * @param o
	 * @return
	 */
	private String getItemTitle(@NonNull Object o) {
		// Header entries are plain Strings, so the fallback to toString returns the header text
		// itself.
		String title;
		
		if (o instanceof UserCurriculum) {
			title = ((UserCurriculum)o).degree_name;
		}
		else if (o instanceof Advisor) {
			title =  ((Advisor)o).name;
		}
		else if (o instanceof SchoolCourse) {
			title =  ((SchoolCourse)o).course_code;
		}
		else {
			title = o.toString();
		}
		
		return title;
	}
	
	/**
	 * Returns true if the item should be considered as enabled
	 * @param o
	 * @return
	 */
	private boolean isItemClickable(Object o) {
		// Curricula and courses are always clickable. An advisor is clickable only when both phone
		// and email are non-empty, and header strings are never clickable.
		boolean itemEnabled = true;
		
		if (o instanceof UserCurriculum) {
			// always enabled
		}
		else if (o instanceof Advisor) {
			Advisor a = (Advisor)o;
			itemEnabled = !Utils.isStringNullOrEmpty(a.phone) && !Utils.isStringNullOrEmpty(a.email);
		}
		else if (o instanceof SchoolCourse) {
			// always enabled
		}
		else {
			itemEnabled = false;
		}
		
		return itemEnabled;
	}
	
	/**
	 * Returns true if the given object is a section title
	 * @param o
	 * @return
	 */
	private boolean isItemTitleOnly(Object o) {
		// Any object that is not one of the three item types counts as a section header; in the
		// built list these are the header strings.
		return !((o instanceof UserCurriculum) || (o instanceof Advisor) || (o instanceof SchoolCourse));
	}
	
	/**
	 * A curriculum opens its details page and completes with no id. An advisor is handled by
	 * AdvisorsSubPage and completes with the advisor's id. A course opens its page by course id
	 * and completes with that id. Objects of any other type match no branch.
	 */
	private void onItemClickImpl(Object o, OLLAUIActionListenerCallback callback) {
		if (o instanceof UserCurriculum) {
			UserCurriculum curriculum = (UserCurriculum)o;
			this.openPage(new CurriculumDetailsSubPage(this.mainView, curriculum));
			callback.onUIActionCompleted();
		}
		else if (o instanceof Advisor) {
			Advisor advisor = (Advisor)o;
			AdvisorsSubPage.advisorClickedAction(this.controller, advisor);
			callback.onUIActionCompleted(advisor.id);
		}
		else if (o instanceof SchoolCourse) {
			SchoolCourse course = (SchoolCourse)o;
			this.openPage(new SchoolCourseSubPage(this.mainView, course.id));
			callback.onUIActionCompleted(course.id);
		}
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CURRICULUM;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_term;
	}
	
	@Override
	protected void initComponents(View rootView) {
		final PullToRefreshListViewContainer listViewContainer = (PullToRefreshListViewContainer)rootView.findViewById(R.id.subpage_term_listview);
		
		/**
		 * Init List adapter
		 */
		this.listAdapter = new AbstractFeedArrayAdapter<Object>(this.controller.getMainActivity(), listViewContainer) {
			
			/**
			 * Return the view type for an item
			 * @param o : The object to get the view for.
			 * @return
			 */
			private int getItemViewType(Object o) {
				// Headers get type 0 and items get type 1, so recycled views are only reused for
				// entries of the same kind.
				int viewType;
				
				if (TermSubPage.this.isItemTitleOnly(o)) {
					viewType = 0;
				}
				else {
					viewType = 1;
				}
				
				return viewType;
			}
			
			@Override
			public int getItemViewType(int position) {
				return this.getItemViewType(this.getItem(position));
			}
			
			@Override
			public int getViewTypeCount() {
				// This count must cover every value returned by getItemViewType, which yields only
				// 0 or 1.
				return 2;
			}
			
			@Override
			protected View createView(int position, Object o, ViewGroup parent, View viewToUse) {
				// The item is looked up again by position rather than taken from the o parameter.
				Object currentItem = this.getItem(position);
				assert (currentItem != null);
				/**
				 * Gets the item title to be displayed
				 */
				String title = TermSubPage.this.getItemTitle(currentItem);
				/**
				 * Default View
				 */
				View ret = null;
				
				// Headers use the title view holder. Items are built with a params builder that
				// sets only the title.
				if (this.getItemViewType(currentItem) == 0) { //Section
					SimpleListElementDisplay.SimpleListTitleViewHolder titleViewHolder = OLLListElementDisplay.getTitleViewHolderForListAdapter(TermSubPage.this.controller, viewToUse, parent);
					titleViewHolder.titleTextView.setText(title);
					ret = titleViewHolder.rootView;
				}
				else {

					/**
					 * Item View
					 */
					SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder()
					.setTitle(title);
					
					ret = OLLListElementDisplay.getViewForListAdapter(TermSubPage.this.controller, viewToUse, parent, builder);
				}
				
				return ret;
			}
			
			@Override
			protected boolean ollIsEnabled(int position) {
				// Delegates to isItemClickable, so headers and advisors without full contact
				// details are reported as disabled.
				return TermSubPage.this.isItemClickable(this.getItem(position));
			}
			
			@Override
			protected int getObjectId(Object o) {
				return TermSubPage.this.getItemId(o);
			}
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// currentSemester.id is read when the query runs, so after a term change the
				// reload fetches the new term. The result, possibly null, is passed to queryResult
				// with the same range and runnables.
				TermSubPage.this.getItemList(_start, _end, TermSubPage.this.currentSemester.id, new Callback<List<Object>>() {
					@Override
					public void result(@Nullable List<Object> objects) {
						queryResult(_start, _end, _preRunnable, _postRunnable, objects);
					}
				});
			}
		};
		listViewContainer.setAdapter(this.listAdapter);
		
		/**
		 * Item click listener
		 */
		listViewContainer.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int viewPos, long arg3, OLLAUIActionListenerCallback callback) {
				
				// The item comes from the ListView's own position lookup, which counts any header
				// views the list has, rather than from the adapter's index; a null item is
				// ignored.
				Object o = listViewContainer.getListView().getItemAtPosition(viewPos);
				if (o != null) {
					TermSubPage.this.onItemClickImpl(o, callback);}
			}
		});
		
		/**
		 * User able to change the semester
		 */
		CategorySelectionSubPage.setTitleDropDownClickListener(this.mainView, this, new OLLAOnClickListener(OLLAAppAction.PAGE_TITLE_CATEGORY_DROPDOWN) {
			@Override
			public void onClickImpl(View clickedView, OLLAUIActionListenerCallback callback) {
				ArrayList<AndroidUtils.MultiChoiceDialogChoice> choiceList = new ArrayList<AndroidUtils.MultiChoiceDialogChoice>();
				
				// One dialog choice is created per term, in list order. Choosing a term replaces
				// currentSemester and calls refreshUI, which retitles the page and reloads the
				// list.
				for (final UserCalendar uc : TermSubPage.this.semestersList) {
					choiceList.add(new AndroidUtils.MultiChoiceDialogChoice(uc.name, OLLAAppAction.ROW_SELECTION, new Runnable() {
						@Override
						public void run() {
							TermSubPage.this.currentSemester = uc;
							TermSubPage.this.refreshUI();
						}
					}));
				}
				
				AndroidUtils.showMultiChoiceDialog(TermSubPage.this.controller.getMainActivity(), R.string.select_term, choiceList);
			}
		});
		
		
		// Loads the initial term's list once the adapter and listeners are in place.
		this.refreshUI();
	}
	
	
	@Override
	protected void refreshUIRun() {
		this.setTitleComponentText(this.currentSemester.name);
		
		// The adapter is emptied and notified before refreshMostRecent queries again, so items
		// from the previous term do not stay visible while the new ones load.
		this.listAdapter.clear();
		this.listAdapter.notifyDataSetChanged();
		this.listAdapter.refreshMostRecent();
	}
}
