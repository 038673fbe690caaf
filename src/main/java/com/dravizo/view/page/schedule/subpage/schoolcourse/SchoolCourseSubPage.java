package com.dravizo.view.page.schedule.subpage.schoolcourse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.AndroidUtils.MultiChoiceDialogChoice;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnPageChangeListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.feed.IFeedPage;
import com.dravizo.view.page.schedule.CalendarEventDisplay.CalendarEventViewHolder;
import com.dravizo.view.page.schedule.subpage.schoolcourse.tabs.CoursePageCommonInfo;
import com.dravizo.view.page.schedule.subpage.schoolcourse.tabs.CoursesTab;
import com.dravizo.view.page.schedule.subpage.schoolcourse.tabs.GradesTab;
import com.dravizo.view.page.schedule.subpage.schoolcourse.tabs.SchoolCourseDetailsUI;
import com.dravizo.view.page.schedule.subpage.schoolcourse.tabs.SyllabusTab;
import com.dravizo.view.uidatainfo.UICourseTimeChangesInfo.SchoolCourseTimeGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The school course sub page
 */
@SuppressLint("InflateParams")
public class SchoolCourseSubPage extends AbstractSubPage implements IFeedPage {

	/**
	 * Tab ids double as pager page indexes and are compared with Integer.equals, so a null index
	 * falls through to the details defaults.
	 */
	public static final Integer TAB_ID_DETAILS = 0;
	public static final Integer TAB_ID_SYLLABUS = 1;
	public static final Integer TAB_ID_COURSES = 2;
	private static final Integer TAB_ID_GRADES = 3;
	
	/**
	 * Page index selected when the pager is first built and given to the page-change listener as
	 * its starting page.
	 */
	private final int initialTabId;

	private OLLViewPagerWrapper viewPager;

	/**
	 * State shared with every tab and both details panels: course ids, semester and section lists,
	 * the current class-time id set, and the colour and icon choices.
	 */
	final CoursePageCommonInfo coursePageCommonInfo = new CoursePageCommonInfo();
	
	/**
	 * Standalone details panel outside the pager; refreshListAdapterRun hides it once the course
	 * has class times.
	 */
	private SchoolCourseDetailsUI mainDetailsUI;

	private SchoolCourseDetailsUI detailsTabUI;
	private SyllabusTab syllabusTab;
	private CoursesTab coursesTab;
	private GradesTab gradesTab;

	/**
	 * Original school course code/title argument
	 */
	private String originalSchoolCourseCode;
	/**
	 * Fallback title values used when the remote course cannot be loaded; normalised from null to
	 * "" and replaced by locally stored course data when that arrives.
	 */
	private String originalSchoolCourseName;
	private final String originalSchoolCourseDescription;

	/**
	 * Set when refreshUIRun is called while a load is still running, so requestEndedRun starts one
	 * more full refresh instead of hiding the wait view.
	 */
	private boolean refreshPending = false;
	
	/**
	 * One busy flag per concurrent load; refreshUIRun sets all six and each callback clears its
	 * own.
	 */
	private boolean refreshingWSExamTimes;
	private boolean refreshingLocalClassTimes = false;
	private boolean refreshingRemoteSectionsTimes = false;
	private boolean refreshingSchoolCourseMaterials = false;
	private boolean refreshingTodos = false;
	private boolean refreshingLocalIntegrationEvents = false;
	/**
	 * Set while a section is being added, so refreshes are deferred until the section has been
	 * saved or has failed.
	 */
	private boolean addingCourseTime = false;
		
	
	/*
	 * Notification arguments
	 */
	private final Integer notifiedSocialGroupThreadId;
	/**
	 * Scroll offset for a notified post: 184 dp converted to pixels for the main activity's
	 * display.
	 */
	private final float notifiedPostOffSet;
	private final boolean notifiedContentLikeOnly;
	
	/**
	 * @param _mainView
	 * @param schoolCourseLocalId
	 */
	public SchoolCourseSubPage(MainView _mainView, int schoolCourseLocalId) {
		// Opens on the courses tab when no tab is given.
		this(_mainView, TAB_ID_COURSES, schoolCourseLocalId);
	}
	
	/**
	 * @param _mainView
	 * @param _tabId
	 * @param schoolCourseLocalId
	 */
	public SchoolCourseSubPage(MainView _mainView, int _tabId, int schoolCourseLocalId) {
		this(_mainView, _tabId, schoolCourseLocalId, null, null, null);
	}
	
	/**
	 * @param _mainView
	 * @param _tabId
	 * @param schoolCourseLocalId
	 * @param _schoolCourseCode
	 * @param _schoolCourseName
	 * @param _schoolCourseDescription
	 */
	public SchoolCourseSubPage(MainView _mainView, int _tabId, int schoolCourseLocalId, String _schoolCourseCode, String _schoolCourseName, String _schoolCourseDescription) {
		this(_mainView, _tabId, schoolCourseLocalId, _schoolCourseCode, _schoolCourseName, _schoolCourseDescription, null, false);
	}
	
	private SchoolCourseSubPage(MainView _mainView, int _tabId, int schoolCourseLocalId, String _schoolCourseCode, String _schoolCourseName, String _schoolCourseDescription, Integer _notifiedSocialGroupThreadId, boolean _notifiedContentLikeOnly) {
		super(_mainView);

		this.initialTabId = _tabId;
		this.coursePageCommonInfo.schoolCourseLocalId = schoolCourseLocalId;
		// Until a refresh resolves the SchoolCourseInfo, the remote course id is taken to be the
		// local id; refreshUIRun replaces both ids when the info has a course.
		this.coursePageCommonInfo.schoolCourseId = schoolCourseLocalId;
		
		// Null arguments become "" so later fallbacks never hand a null code or name to the title
		// or details panels.
		this.originalSchoolCourseCode = _schoolCourseCode == null ? "" : _schoolCourseCode;
		this.originalSchoolCourseName = _schoolCourseName == null ? "" : _schoolCourseName;
		this.originalSchoolCourseDescription = _schoolCourseDescription == null ? "" : _schoolCourseDescription;
		
		this.notifiedSocialGroupThreadId = _notifiedSocialGroupThreadId;
		this.notifiedPostOffSet = AndroidUtils.dipToPixels(this.controller.getMainActivity(), 184);
		this.notifiedContentLikeOnly = _notifiedContentLikeOnly;
	}
	
	/**
	 * Constructor for notifications
	 * 
	 * @param _mainView
	 * @param schoolCourseLocalId
	 * @param _notifiedSocialGroupThreadId
	 * @param _notifiedContentLikeOnly
	 */
	public SchoolCourseSubPage(MainView _mainView, int schoolCourseLocalId, Integer _notifiedSocialGroupThreadId, boolean _notifiedContentLikeOnly) {
		// Notification entries always open on the details tab.
		this(_mainView, TAB_ID_DETAILS, schoolCourseLocalId, null, null, null, _notifiedSocialGroupThreadId, _notifiedContentLikeOnly);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		// Before initComponents has built the pager, the index passed is null, which maps to the
		// class-details context.
		return getContextFromTabId(this.viewPager == null ? null : this.viewPager.getCurrentPageByIndex());
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_school_course;
	}

	@Override
	public Integer getNotifiedPostId() {
		return this.notifiedSocialGroupThreadId;
	}

	@Override
	public float getNotifiedPostOffSet() {
		return this.notifiedPostOffSet;
	}

	@Override
	public boolean isNotifiedContentLikeOnly() {
		return this.notifiedContentLikeOnly;
	}

	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> gettedObj) {
		// Reports the course reminder notification for this course's local id as viewed.
		gettedObj.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.APP_REMINDER_COURSE, this.coursePageCommonInfo.schoolCourseLocalId));
	}
	
	@Override
	public void initComponents(View rootView) {
		
		//Initialize UI for the 'details' tab (not using view pager)
		final OLLAOnClickListener addClassTimeListener = new OLLAOnClickListener(OLLAAppAction.ADD_CLASS_TIME_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
				actionAddClassTimesButton(_callback);
			}
		};
		
		this.mainDetailsUI = new SchoolCourseDetailsUI(this.coursePageCommonInfo.schoolCourseLocalId, this.mainView,
				rootView.findViewById(R.id.subpage_school_course_initial_details_container),
				addClassTimeListener);
		// The standalone panel gets false and the in-pager details tab gets true below; the two
		// panels are otherwise built the same way.
		this.mainDetailsUI.updateHasCourseTimesStatus(false);
		
		//Initialize the view pager
		this.viewPager = (OLLViewPagerWrapper) rootView.findViewById(R.id.subpage_school_course_view_pager);
		this.viewPager.setTabsColors(AppBranding.getBrandingColorForUIControl(controller.getMainActivity()), Color.GRAY);
		// The initial tab id is used directly as the page index.
		this.viewPager.setCurrentPageByIndex(this.initialTabId);
		
		this.viewPager.setOnPageChangeListener(new OLLAOnPageChangeListener(this.viewPager, SchoolCourseSubPage.this.initialTabId) {	
			@Override
			protected OLLAAppAction getActionForPageSelect(Integer loadedPage) {
				return getActionForTabSelect(loadedPage);
			}
			
			@Override
			protected void onPageChangedImpl(int position) {
				// After the base handling, the syllabus tab's back handler is run on every page
				// change; its boolean result is not used here.
				super.onPageChangedImpl(position);
				if (SchoolCourseSubPage.this.syllabusTab != null) {
					SchoolCourseSubPage.this.syllabusTab.interceptBackButtonAction();
				}
			}
			
			@Override
			protected OLLAAppContext getContextFromPageIndex(Integer loadedPage) {
				return getContextFromTabId(loadedPage);
			}
		});
		
		//Inflate details tab view to corresponding page
		this.detailsTabUI = new SchoolCourseDetailsUI(this.coursePageCommonInfo.schoolCourseLocalId, this.mainView,
				this.viewPager.getInflatedPageView(TAB_ID_DETAILS));
		this.detailsTabUI.updateHasCourseTimesStatus(true);
		
		//Inflate syllabus tab view to corresponding page
		this.syllabusTab = new SyllabusTab(this.mainView, this.viewPager.getInflatedPageView(TAB_ID_SYLLABUS), this.coursePageCommonInfo);
		
		//Inflate course tab view to corresponding page
		this.coursesTab = new CoursesTab(this.mainView, this.viewPager.getInflatedPageView(TAB_ID_COURSES), this.coursePageCommonInfo,
				this, addClassTimeListener);
		
		//Inflate grades tab view to corresponding page
		this.gradesTab = new GradesTab(this.mainView, this.viewPager, this.coursePageCommonInfo);
		
		//Add listener to schedule for data updates
		addScheduleListener(new OLLScheduleAdapter() {
			@Override
			public void userCalendarAdded(UserCalendar addedUserCalendar) {
				refreshUI();
			}

			@Override
			public void userCalendarChanged(@NonNull UserCalendar changedUserCalendar) {
				refreshUI();
			}

			@Override
			public void userCalendarRemoved(int userCalendarLocalId) {
				refreshUI();
			}
			
			@Override
			public void userEventChanged(UserEvent userEvent) {
				// Only events whose type is one of these three codes trigger a refresh. Removals
				// always refresh, because only the removed event's id is available.
				if (userEvent.type == 13 || userEvent.type == 12 || userEvent.type == 36) {
					refreshUI();
				}
			}

			@Override
			public void userEventRemoved(int userEventLocalId) {
				refreshUI();
			}
			
			@Override
			public void schoolCoursesChanged() {
				refreshUI();
			}
		});
		
		// The first refresh runs after every tab and both details panels exist, because the
		// refresh callbacks write to all of them.
		refreshUI();
	}

	@Override
	protected void refreshUIRun() {
		// The base refresh runs before the busy check, so it runs even when this page defers its
		// own reload.
		super.refreshUIRun();

		//Do we have a refresh in progress?
		if (this.refreshingWSExamTimes || this.refreshingLocalClassTimes || this.refreshingRemoteSectionsTimes
				|| this.refreshingSchoolCourseMaterials || this.refreshingTodos || this.refreshingLocalIntegrationEvents
				|| this.addingCourseTime) {
			// A load is still in flight; record the request so requestEndedRun replays it when
			// everything has finished, rather than running two overlapping loads.
			this.refreshPending = true;
		}
		else {
			//Start fetching data
			this.refreshingWSExamTimes = true;
			this.refreshingLocalClassTimes = true;
			this.refreshingRemoteSectionsTimes = true;
			this.refreshingSchoolCourseMaterials = true;
			this.refreshingTodos = true;
			this.refreshingLocalIntegrationEvents = true;
			
			// Cleared here because this run covers any request made before it started.
			this.refreshPending = false;
			
			setWaitViewVisible(true);
			
			this.controller.getScheduleManager().getSchoolCourseInfo(
				this.coursePageCommonInfo.schoolCourseLocalId,
				new Callback<SchoolCourseInfo>() {

					@Override
					public void result(@Nullable SchoolCourseInfo _schoolCourseInfo) {

						// A null info or a null course keeps the previous ids. On the first run
						// that means the local id, which is also used as the remote id.
						if (_schoolCourseInfo != null && _schoolCourseInfo.course != null) {
							SchoolCourseSubPage.this.coursePageCommonInfo.schoolCourseId = _schoolCourseInfo.course.id;
							SchoolCourseSubPage.this.coursePageCommonInfo.schoolCourseLocalId = _schoolCourseInfo.course.local_id;
						}
						// All six loads start only after the ids are settled, because most of them
						// query by schoolCourseId.
						refreshUIRun2();
					}
				});
		}
	}
	
	/**
	 * Starts six loads without waiting on each other; each callback hops to the UI thread, updates
	 * views, clears its own flag and calls requestEndedRun, so completion order does not matter.
	 */
	private void refreshUIRun2() {
		
		//Get exam times
		this.controller.getWebserviceAPISubController().getSchoolCourseExamTimes(
			this.coursePageCommonInfo.schoolCourseId,
			new GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>>() {

				@Override
				protected void requestResult(ResourcesListResource<SchoolCourseExamTime> _resource) {
					
					SchoolCourseSubPage.this.controller.getMainActivity().runOnUiThread(
						new Runnable() {
							@Override
							public void run() {
								
								// The flag is cleared before the update, but requestEndedRun still
								// runs after it, so the wait view cannot hide before the exam data
								// is shown.
								SchoolCourseSubPage.this.refreshingWSExamTimes = false;
								updateExamTimesListRun(_resource);
								requestEndedRun();
							}
						});
					
				}
				
			});

		//Get Semester List And Local Course Times
		this.controller.getScheduleManager().getSemestersList(new CallbackNN<List<UserCalendar>>() {
			@Override
			public void result(@NonNull final List<UserCalendar> _semestersList) {
				// The course info is fetched again inside the semester callback, so semesters and
				// local course data reach the UI together in one runnable.
				SchoolCourseSubPage.this.controller.getScheduleManager().getSchoolCourseInfo(
					SchoolCourseSubPage.this.coursePageCommonInfo.schoolCourseLocalId,
					new Callback<SchoolCourseInfo>() {
						@Override
						public void result(@Nullable final SchoolCourseInfo _schoolCourseInfo) {

							SchoolCourseSubPage.this.controller.getMainActivity().runOnUiThread(
								new Runnable() {
	
									@Override
									public void run() {
										updateLocalCourseTimesRun(_semestersList, _schoolCourseInfo);
										
										SchoolCourseSubPage.this.refreshingLocalClassTimes = false;
										requestEndedRun();
									}
	
								});
	
							}});
			}});

		//Get remote sections course times
		final GetRequestCallBack<SchoolCourse> callback = new GetRequestCallBack<SchoolCourse>() {

			@Override
			public void requestResult(@Nullable final SchoolCourse _schoolCourse) {
				
				//Filter remote class times
				if (_schoolCourse != null) {
					// Walks backwards so removing index i never shifts elements still to be
					// visited. For example, with times [a, b, c] and only b user-added, it checks
					// c, removes b at index 1, then checks a at index 0.
					for (int i = _schoolCourse.time_info.size() - 1; i >= 0; i--) {
						SchoolCourseTime schoolCourseTime = _schoolCourse.time_info.get(i);
						// Only times with added_user_id 0 are kept, so user-added times are not
						// shown as sections.
						if (schoolCourseTime.added_user_id != 0) {
							_schoolCourse.time_info.remove(i);
						}
					}
				}
				
				SchoolCourseSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
				
						final String schoolCourseCode;
						final String schoolCourseName;
						final String schoolCourseDescription;
						// Without a remote course, the fallback values are used. These may already
						// hold local course data if the local-times load finished first.
						if (_schoolCourse == null) {
							schoolCourseCode = SchoolCourseSubPage.this.originalSchoolCourseCode;
							schoolCourseName = SchoolCourseSubPage.this.originalSchoolCourseName;
							schoolCourseDescription = SchoolCourseSubPage.this.originalSchoolCourseDescription;
						}
						else {
							schoolCourseCode = _schoolCourse.course_code;
							schoolCourseName = _schoolCourse.course_name;
							schoolCourseDescription = _schoolCourse.course_description;
						}
						// The local-times load also sets the title; whichever of the two loads
						// finishes later decides the text shown.
						SchoolCourseSubPage.this.setTitleComponentText(schoolCourseCode);
						
						String description = schoolCourseDescription;
						// A null or empty description is replaced by the no-description string
						// before it reaches either details panel.
						if (Utils.isStringNullOrEmpty(description)) {
							description = SchoolCourseSubPage.this.controller.getMainActivity().getString(R.string.no_description);
						}
						
						SchoolCourseSubPage.this.mainDetailsUI.updateWithSchoolCourseData(schoolCourseCode, schoolCourseName, description);
						SchoolCourseSubPage.this.detailsTabUI.updateWithSchoolCourseData(schoolCourseCode, schoolCourseName, description);
						
						updateRemoteSectionCourseTimesRun(_schoolCourse);
						
						SchoolCourseSubPage.this.refreshingRemoteSectionsTimes = false;
						requestEndedRun();
			
					}
				});
				
			}
		};
		// Only a positive id is requested from the web service; otherwise the callback is
		// completed directly with a null result and a 404 status, with no request made.
		if (this.coursePageCommonInfo.schoolCourseId > 0) {
			this.controller.getWebserviceAPISubController().getSchoolCourseById(this.coursePageCommonInfo.schoolCourseId, callback);
		}
		else {
			callback.requestCompleted(null, 404, "");
		}

		//Get remote course materials
		this.controller.getWebserviceAPISubController().getCourseMaterialList(
			this.coursePageCommonInfo.schoolCourseId,
			new GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>>() {

				@Override
				protected void requestResult(final ResourcesListResource<SchoolCourseMaterial> _resource) {

					SchoolCourseSubPage.this.controller.getMainActivity().runOnUiThread(
						new Runnable() {

							@Override
							public void run() {

								// A null materials resource leaves the panels as they were, but
								// the flag is still cleared so the wait view can close.
								if (_resource != null) {
									updateSchoolCourseMaterialsRun(_resource.resourcesList);
								}
								
								SchoolCourseSubPage.this.refreshingSchoolCourseMaterials = false;
								requestEndedRun();
								
							}
						});
				}
			});

		//Get list of todos
		this.controller.getScheduleManager().getTodosListBySchoolCourseId(
				this.coursePageCommonInfo.schoolCourseId,
				new Callback<List<TodoEventInfo>>() {

					@Override
					public void result(final @Nullable List<TodoEventInfo> _result) {

						SchoolCourseSubPage.this.controller.getMainActivity().runOnUiThread(
							new Runnable() {

								@Override
								public void run() {
													
									SchoolCourseSubPage.this.syllabusTab.updateTodos(_result);
									
									SchoolCourseSubPage.this.refreshingTodos = false;
									// Each callback refreshes all three tab adapters; data from
									// one load can affect what several tabs list.
									refreshListAdapterRun();
									requestEndedRun();
									
								}
							});
						
					}
				});

		//Get list of local integration events
		this.controller.getScheduleManager().getEventsListBySchoolCourseId(
				this.coursePageCommonInfo.schoolCourseId,
				new CallbackNN<List<UserEvent>>() {

					@Override
					public void result(@NonNull final List<UserEvent> _result) {

						SchoolCourseSubPage.this.controller.getMainActivity().runOnUiThread(
							new Runnable() {

								@Override
								public void run() {
													
									SchoolCourseSubPage.this.syllabusTab.updateCourseAssociatedEvents(_result);
									
									SchoolCourseSubPage.this.refreshingLocalIntegrationEvents = false;
									refreshListAdapterRun();
									requestEndedRun();
									
								}
							});
						
					}
			

				});
	}
	

	/**
	 * Called after every load, including the section-add path, and acts only when all flags,
	 * addingCourseTime included, are clear. At that point it either replays a deferred refresh,
	 * which turns the wait view on again, or hides the wait view.
	 */
	private void requestEndedRun() {
		//Hide view the wait message if all request ended
		if (!this.refreshingWSExamTimes && !this.refreshingLocalClassTimes && !this.refreshingRemoteSectionsTimes
				&& !this.refreshingSchoolCourseMaterials && !this.refreshingTodos
				&& !this.refreshingLocalIntegrationEvents && !this.addingCourseTime) {
			if (this.refreshPending) {
				refreshUIRun();
			}
			else {
				setWaitViewVisible(false);
			}
		}
		
	}

	/**
	 * Update view using new course times list
	 * @param _semestersList 
	 * @param _schoolCourseInfo 
	 */
	private void updateLocalCourseTimesRun(List<UserCalendar> _semestersList, SchoolCourseInfo _schoolCourseInfo) {
		// The shared list is cleared and refilled in place rather than replaced, since the tabs
		// hold this same info object.
		this.coursePageCommonInfo.semestersList.clear();
		this.coursePageCommonInfo.semestersList.addAll(_semestersList);
		// sort the Semesters by name
		Collections.sort(this.coursePageCommonInfo.semestersList, new Comparator<UserCalendar>() {
			@Override
			public int compare(UserCalendar o1, UserCalendar o2) {
				if (o1 == o2) {
					return 0;
				}
				if (o1 == null) {
					return -1;
				}
				if (o2 == null) {
					return 1;
				}
				return o1.name.compareTo(o2.name);
			}
		});
		
		this.coursePageCommonInfo.semestersNameSet.clear();
		// The name set is built from the incoming list; its ordering does not matter for the
		// membership checks that use it.
		for (UserCalendar calendar: _semestersList) {
			this.coursePageCommonInfo.semestersNameSet.add(calendar.name);
		}
				
		this.coursePageCommonInfo.schoolCourseInfo = _schoolCourseInfo;

		if (_schoolCourseInfo != null && _schoolCourseInfo.course != null) {
			String schoolCourseCode = _schoolCourseInfo.course.course_code;
			String schoolCourseName = _schoolCourseInfo.course.course_name;
			
			// Keeps the fallback title in step with local data, in case the remote course load
			// later returns nothing.
			this.originalSchoolCourseCode = schoolCourseCode;
			this.originalSchoolCourseName = schoolCourseName;
			
			setTitleComponentText(schoolCourseCode);
			
			// The description passed here is null; the remote-course load supplies the
			// description.
			this.mainDetailsUI.updateWithSchoolCourseData(schoolCourseCode, schoolCourseName, null);
			this.detailsTabUI.updateWithSchoolCourseData(schoolCourseCode, schoolCourseName, null);
		}
		
		// Colour and icon indexes default to 0 without course info. These are the values every
		// later course-modify call saves.
		this.coursePageCommonInfo.courseColorSelection = _schoolCourseInfo == null ? 0 : _schoolCourseInfo.colorIndex;
		this.coursePageCommonInfo.courseIconSelection = _schoolCourseInfo == null ? 0 : _schoolCourseInfo.iconIndex;
		
		refreshListAdapterRun();
		
		// The courses footer re-reads the shared info, including the colour and icon just set.
		this.coursesTab.pageCoursesFooter.updateCourseInfo();
	}

	/**
	 * Update view using new section course times list
	 * @param _schoolCourse 
	 */
	private void updateRemoteSectionCourseTimesRun(SchoolCourse _schoolCourse) {
		
		// Cleared first, so a null course or one with no times leaves no sections and no codes.
		this.coursePageCommonInfo.sectionsList.clear();
		this.coursePageCommonInfo.courseTimeCodeSet.clear();
		
		Map<SchoolCourseTimeGroup, List<SchoolCourseTime>> map = new HashMap<>();
		// Times whose SchoolCourseTimeGroup keys are equal are gathered into one list. For
		// example, t1 and t2 in group G1 and t3 in G2 give {G1:[t1,t2], G2:[t3]}; after sorting
		// with G1 before G2, sectionsList is [[t1,t2],[t3]] and both group codes are added.
		if (_schoolCourse != null && !_schoolCourse.time_info.isEmpty()) {
			
			for (SchoolCourseTime courseTime : _schoolCourse.time_info) {
				if (courseTime.added_user_id == 0) {
					SchoolCourseTimeGroup schoolCourseTimeGroup = new SchoolCourseTimeGroup(courseTime);
					List<SchoolCourseTime> list = map.get(schoolCourseTimeGroup);
					if (list == null) {
						list = new ArrayList<>();
						map.put(schoolCourseTimeGroup, list);
					}
					list.add(courseTime);
				}
			}
			
			List<SchoolCourseTimeGroup> sectionsTimesCodes = new ArrayList<>(map.keySet());
			// Sorting the group keys gives sectionsList and courseTimeCodeSet a stable order; a
			// HashMap's key order alone is not fixed.
			Collections.sort(sectionsTimesCodes);
			for (SchoolCourseTimeGroup group : sectionsTimesCodes) {
				List<SchoolCourseTime> courseTimes = map.get(group);
				// Each section list comes from one group key, so all its times share that key.
				// actionAddSection relies on this when it checks only the first element.
				this.coursePageCommonInfo.sectionsList.add(courseTimes);
				this.coursePageCommonInfo.courseTimeCodeSet.add(group.courseTimeCode);
			}

		}
		
		refreshListAdapterRun();
	}

	/**
	 * Update view using the given course materials
	 * @param _schoolCourseMaterials
	 */
	private void updateSchoolCourseMaterialsRun(List<SchoolCourseMaterial> _schoolCourseMaterials) {
		// Both details panels get the same material list, so the standalone panel and the tab stay
		// alike.
		this.mainDetailsUI.updateCourseMaterials(_schoolCourseMaterials);
		this.detailsTabUI.updateCourseMaterials(_schoolCourseMaterials);
		refreshListAdapterRun();
	}

	/**
	 * Update view using the given exam times
	 * @param _resource
	 */
	private void updateExamTimesListRun(ResourcesListResource<SchoolCourseExamTime> _resource) {
		this.syllabusTab.updateExamTimesListRun(_resource);
		this.mainDetailsUI.updateExamTimesList(_resource);
		this.detailsTabUI.updateExamTimesList(_resource);
		
		refreshListAdapterRun();
	}
	
	/**
	 * Run on UI thread after a refresh to refresh list adapters
	 */
	private void refreshListAdapterRun() {
		this.coursesTab.refreshListAdapterCoursesRun();
		this.syllabusTab.refreshListAdapterSyllabusRun();
		this.gradesTab.refreshListAdapterGradesRun();
		
		// The standalone details panel is shown only while the course has no current class times;
		// once any id is present, the pager's details tab is used instead.
		boolean hasClassTimes = !this.coursePageCommonInfo.currentSchoolCourseTimeIdSet.isEmpty();

		this.mainDetailsUI.rootView.setVisibility(hasClassTimes ? View.GONE : View.VISIBLE);
	}

	/**
	 * Maps a tab index to the analytics action for selecting it; null or any unknown index gives
	 * the class-details action.
	 */
	private static OLLAAppAction getActionForTabSelect(Integer tabId) {
		
		if (TAB_ID_COURSES.equals(tabId)) {
			return OLLAAppAction.MY_CLASSES_SUB_TAB;
		}
		if (TAB_ID_SYLLABUS.equals(tabId)) {
			return OLLAAppAction.DUE_DATES_SUB_TAB;
		}
		if (TAB_ID_GRADES.equals(tabId)) {
			return OLLAAppAction.GRADES_SUB_TAB;
		}
		return OLLAAppAction.CLASS_DETAILS_SUB_TAB;
	}
	

	/**
	 * Same mapping as getActionForTabSelect but to analytics contexts; for example, index 2 gives
	 * CLASS_MY_CLASSES and null gives CLASS_DETAILS.
	 */
	private static OLLAAppContext getContextFromTabId(Integer tabId) {
		if (TAB_ID_COURSES.equals(tabId)) {
			return OLLAAppContext.CLASS_MY_CLASSES;
		}
		if (TAB_ID_SYLLABUS.equals(tabId)) {
			return OLLAAppContext.CLASS_DUE_DATES;
		}
		if (TAB_ID_GRADES.equals(tabId)) {
			return OLLAAppContext.CLASS_GRADES;
		}
		return OLLAAppContext.CLASS_DETAILS;
	}
	
	/**
	 * Add course time button listener
	 */
	private void actionAddClassTimesButton(OLLAUIActionListenerCallback _callback) {
		
		// With no semesters and no section codes there is nothing to choose from, so the custom
		// editor opens directly with no calendar, meaning a new semester.
		if (this.coursePageCommonInfo.semestersList.isEmpty() && this.coursePageCommonInfo.courseTimeCodeSet.isEmpty()) {
			actionEditClassTimeButtonCustom(null, new ArrayList<>());
		}
		else {
			
			List<MultiChoiceDialogChoice> choices = new ArrayList<>();
			
			// Section codes come first. Each one goes through actionEditClassTimeButton with an
			// empty list, which always routes a known code to the section picker.
			for (final String semesterName : this.coursePageCommonInfo.courseTimeCodeSet) {
				choices.add(new MultiChoiceDialogChoice(semesterName, OLLAAppAction.ROW_SELECTION, new Runnable() {
					@Override
					public void run() {
						actionEditClassTimeButton(null, semesterName, new ArrayList<>());
					}}));
			}
			
			for (final UserCalendar sem : this.coursePageCommonInfo.semestersList) {
				// Semesters whose name matches a section code are skipped, so the dialog does not
				// list that name twice.
				if (! this.coursePageCommonInfo.courseTimeCodeSet.contains(sem.name)) {
					choices.add(new MultiChoiceDialogChoice(sem.name, OLLAAppAction.ROW_SELECTION, new Runnable() {
						@Override
						public void run() {
							actionEditClassTimeButtonCustom(sem.local_id, new ArrayList<>());
						}}));
				}
			}
			
			choices.add(new MultiChoiceDialogChoice(R.string.new_semester, OLLAAppAction.ROW_SELECTION, new Runnable() {
				@Override
				public void run() {
					actionEditClassTimeButtonCustom(null, new ArrayList<>());
				}}));
			
			AndroidUtils.showMultiChoiceDialog(this.controller.getMainActivity(), R.string.add_class_time, choices);
		}
		// The UI action is reported complete once the dialog is shown, not when the user picks a
		// choice.
		_callback.onUIActionCompleted();
	}
	
	/**
	 * Edit course time button listener
	 * @param _calendarId
	 * @param _courseTimeCode
	 * @param _schoolCourseTimes 
	 */
	public void actionEditClassTimeButton(
			@Nullable Integer _calendarId,
			String _courseTimeCode,
			List<SchoolCourseTime> _schoolCourseTimes) {
		
		// The section picker opens only for a known section code with no times passed in. For
		// example, a known code with [] goes to the picker, while the same code with two times
		// goes to the custom editor to edit those times.
		boolean sections = _courseTimeCode != null && this.coursePageCommonInfo.courseTimeCodeSet.contains(_courseTimeCode);
		boolean custom = _schoolCourseTimes.isEmpty();
		
		if (sections && custom) {
			actionEditClassTimeButtonSections(_courseTimeCode);
		}
		else {		
			actionEditClassTimeButtonCustom(_calendarId, _schoolCourseTimes);
		}
	}

	
	/**
	 * Edit course time button listener
	 * @param _courseTimeCode
	 */
	private void actionEditClassTimeButtonSections(String _courseTimeCode) {
		
		// The picker receives the shared id set and section list themselves, not copies.
		SelectCourseSectionTimeSubPage selectCourseSectionTimeSubPage = new SelectCourseSectionTimeSubPage(
				this.mainView,
				this,
				_courseTimeCode,
				this.coursePageCommonInfo.currentSchoolCourseTimeIdSet,
				this.coursePageCommonInfo.sectionsList);
		
		this.parent.openPage(selectCourseSectionTimeSubPage);
	}
	
	/**
	 * Edit course time button listener
	 * @param _calendarId
	 * @param _schoolCourseTimes 
	 */
	private void actionEditClassTimeButtonCustom(@Nullable Integer _calendarId, List<SchoolCourseTime> _schoolCourseTimes) {
		
		SelectCourseTimeSubPage selectCourseTimeSubPage = new SelectCourseTimeSubPage(
				this.mainView,
				_calendarId,
				this.coursePageCommonInfo.schoolCourseLocalId,
				_schoolCourseTimes) {

			@Override
			protected void schoolCourseTimeChangeListChanged(
					final UserCalendar _userCalendar,
					final List<SchoolCourseTime> _schoolCourseTimesToAdd,
					final List<SchoolCourseTime> _schoolCourseTimesToRemove) {

				// A save with no changes does nothing, so no wait view appears and nothing is
				// written.
				if (_schoolCourseTimesToAdd.isEmpty() && _schoolCourseTimesToRemove.isEmpty()) {
					return;
				}
				
				Runnable r = new Runnable() {
					@Override
					public void run() {
						// Removals are reduced to local ids in a TreeSet, which drops duplicates
						// and keeps them in ascending order.
						List<SchoolCourseTime> schoolCourseTimesToSave = new ArrayList<>();
						schoolCourseTimesToSave.addAll(_schoolCourseTimesToAdd);
						TreeSet<Integer> schoolCourseTimesIdsToRemove = new TreeSet<>();
						for (SchoolCourseTime sct : _schoolCourseTimesToRemove) {
							schoolCourseTimesIdsToRemove.add(sct.local_id);
						}
						
						SchoolCourseSubPage.this.controller.getScheduleManager().applySchoolCourseModify(
							SchoolCourseSubPage.this.coursePageCommonInfo.schoolCourseLocalId,
							schoolCourseTimesToSave, 
							schoolCourseTimesIdsToRemove,
							SchoolCourseSubPage.this.coursePageCommonInfo.courseColorSelection,
							SchoolCourseSubPage.this.coursePageCommonInfo.courseIconSelection,
							SchoolCourseSubPage.this.coursesTab.pageCoursesFooter.getReminderInfo().getSelectedValue());
						
						refreshUI();
					}};
				
				//Determine the calendar id to use
				if (_calendarId == null) {
					if (_userCalendar != null) {
						SchoolCourseSubPage.this.setWaitViewVisible(true);
						//Create the new semester
						SchoolCourseSubPage.this.controller.getScheduleManager().applySemesterCalendarCreate(
							_userCalendar.name,
							_userCalendar.active_from * 1000L,
							_userCalendar.active_until * 1000L,
							new Callback<UserCalendar>() {
								
							@Override
							public void result(@Nullable UserCalendar _result) {
								// If the semester could not be created, nothing is saved and a
								// refresh clears the wait view through the normal load cycle.
								if (_result == null) {
									refreshUI();
								}
								else {
									for (SchoolCourseTime sct : _schoolCourseTimesToAdd) {
										sct.calendar_id = _result.local_id;
									}
									r.run();
								}
							}});
						
					}
				}
				else {
					SchoolCourseSubPage.this.setWaitViewVisible(true);
					r.run();
				}
			}};
		
		openPage(selectCourseTimeSubPage);
	}

	@Override
	public boolean interceptBackButtonAction() {
		
		// The syllabus tab gets first chance at the back press, but only while it is the visible
		// page; otherwise, or if it declines, the base handling runs.
		if (this.viewPager != null && this.viewPager.getCurrentPageByIndex() == TAB_ID_SYLLABUS) {
			if (this.syllabusTab.interceptBackButtonAction()) {
				return true;
			}
		}
		
		return super.interceptBackButtonAction();
	}
	
	void updateCourseTimeView(
			CalendarEventViewHolder _calendarEventViewHolder,
			String _semester,
			String _sectionName,
			List<SchoolCourseTime> _schoolCourseTimes,
			OLLAOnClickListener _editTimesBtnClickListener) {
		
		// Lets the package's other pages draw a course-time row through the courses tab.
		this.coursesTab.updateCourseTimeView(_calendarEventViewHolder, _semester, _sectionName, _schoolCourseTimes, _editTimesBtnClickListener);
	}

	/**
	 * Section add
	 * @param _courseTimeCode
	 * @param _sectionName
	 */
	void actionAddSection(final String _courseTimeCode, final String _sectionName) {
		
		// Null or empty arguments are ignored without any message.
		if (_courseTimeCode == null || "".equals(_courseTimeCode) || _sectionName == null || "".equals(_sectionName)) {
			return;
		}
		
		//Get school course time list
		final List<SchoolCourseTime> schoolCourseTimeList = new ArrayList<>();
		// Only the first time of each section list is checked, since all times in one list share a
		// grouping key. Every matching list is merged into one list.
		for (List<SchoolCourseTime> list : this.coursePageCommonInfo.sectionsList) {
			if (!list.isEmpty()) {
				SchoolCourseTime sct = list.get(0);
				if (_courseTimeCode.equals(sct.course_time_code) && _sectionName.equals(sct.section_name)) {
					schoolCourseTimeList.addAll(list);
				}
			}
		}
		
		if (schoolCourseTimeList.isEmpty()) {
			return;
		}
		
		// test if the section is already added
		Activity activity = this.controller.getMainActivity();
		boolean sectionAdded = false;
		for (SchoolCourseTime schoolCourseTime : schoolCourseTimeList) {
			// One already-present time is enough to refuse, so a section partly on the schedule is
			// not added again.
			if (this.coursePageCommonInfo.currentSchoolCourseTimeIdSet.contains(schoolCourseTime.local_id)) {
				sectionAdded = true;
				break;
			}
		}
		
		//Section already added
		if (sectionAdded) {
			AndroidUtils.showMessageDialog(activity, R.string.section_already_added);
			return;
		}
		
		Runnable yesRunnable = new Runnable() {
			@Override
			public void run() {
				
				// If the confirmation came from the section picker, the picker is closed first so
				// the user lands back on this page.
				AbstractPage abstractPage = SchoolCourseSubPage.this.mainView.getPagesContainer().getTopPage();
				if (abstractPage instanceof SelectCourseSectionTimeSubPage) {
					abstractPage.closeSubPage();
				}
				
				SchoolCourseSubPage.this.actionAddSectionRun(_courseTimeCode, schoolCourseTimeList);
			}};
		
		// The question names the section by the localised word for section followed by its name.
		AndroidUtils.showYesNoDialogWithStrings(activity, null, activity.getString(R.string.add_section_to_classes_question, this.controller.getMainActivity().getString(R.string.section)+" "+_sectionName),
				activity.getString(R.string.yes), activity.getString(R.string.no), true, yesRunnable, null);
	}
	

	/**
	 * The course-time code is used as the calendar name. Setting addingCourseTime makes any
	 * refresh that arrives meanwhile wait until the add ends.
	 */
	private void actionAddSectionRun(String _calendarName, final List<SchoolCourseTime> _schoolCourseTimeList) {

		setWaitViewVisible(true);
		this.addingCourseTime = true;
		
		//Get current calendar list
		this.controller.getScheduleManager().getAllCalendarsListFromLocalDB(new CallbackNN<List<UserCalendar>>() {
			@Override
			public void result(@NonNull List<UserCalendar> _result) {

				// An existing calendar with the matching name is reused; otherwise one is created
				// with that name and no date bounds.
				UserCalendar userCalendar = SchoolCourseSubPage.this.getMatchingSectionCalendarFromList(_calendarName, _result);
				
				if (userCalendar == null) {
					//Create currently missing section calendar
					SchoolCourseSubPage.this.controller.getScheduleManager().applySemesterCalendarCreate(_calendarName, null, null, 2, new Callback<UserCalendar>() {
						@Override
						public void result(@Nullable UserCalendar _result) {
							// The create callback may deliver null; the UI-thread step handles
							// that case.
							actionAddSection(_result, _schoolCourseTimeList);
						}
					});
				}
				else {
					//User calendar already created
					actionAddSection(userCalendar, _schoolCourseTimeList);
				}
			}
		});
	}
	
	/**
	 * Get section calendar
	 * @param _calendarName
	 * @param _calendars
	 * @return return section calendar using course time code
	 */
	private UserCalendar getMatchingSectionCalendarFromList(String _calendarName, List<UserCalendar> _calendars) {

		// Only type 1 calendars with the exact name count. An ongoing match ends the search;
		// otherwise the last match wins. For example, [A, B ongoing, C] gives B, and [A, C] gives
		// C.
		UserCalendar matchingUserCalendar = null;
		if (_calendars != null) {
			
			for (UserCalendar calendar : _calendars) {
				if (_calendarName.equals(calendar.name) && calendar.type == 1) {
					//Take active calendar in priority
					if (calendar.isOnGoing()) {
						matchingUserCalendar = calendar;
						break;
					}

					matchingUserCalendar = calendar;
				}
			}
		}
		return matchingUserCalendar;
	}

	/**
	 * Both the lookup and the create paths end here, and their callbacks are not assumed to be on
	 * the UI thread, so the rest is posted there.
	 */
	private void actionAddSection(final UserCalendar _userCalendar, final List<SchoolCourseTime> _sctList) {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				actionAddSectionRun(_userCalendar, _sctList);
			}

		});
	}
	
	private void actionAddSectionRun(final UserCalendar _userCalendar, final List<SchoolCourseTime> _sctList) {
		
		// The flag is cleared on both outcomes, so a deferred refresh is no longer blocked by this
		// add.
		this.addingCourseTime = false;
		if (_userCalendar == null) {
			// On failure, requestEndedRun either hides the wait view or runs a deferred refresh,
			// and the user is told to retry.
			requestEndedRun();
			AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.sync_problem_please_retry);
			return;
		}
		
		for (SchoolCourseTime sct : _sctList) {
			// Every time of the section is moved onto the chosen calendar before saving, with
			// nothing removed.
			sct.calendar_id = _userCalendar.local_id;
		}

		this.controller.getScheduleManager().applySchoolCourseModify(
			SchoolCourseSubPage.this.coursePageCommonInfo.schoolCourseLocalId,
			_sctList, 
			new TreeSet<Integer>(),
			SchoolCourseSubPage.this.coursePageCommonInfo.courseColorSelection,
			SchoolCourseSubPage.this.coursePageCommonInfo.courseIconSelection,
			SchoolCourseSubPage.this.coursesTab.pageCoursesFooter.getReminderInfo().getSelectedValue());
	}
	

	/**
	 * Called when reminder is changed
	 */
	void actionSetReminder() {

		// Empty add and remove sets make this save only the colour, icon and reminder selections.
		this.controller.getScheduleManager().applySchoolCourseModify(
			this.coursePageCommonInfo.schoolCourseLocalId,
			new ArrayList<SchoolCourseTime>(), 
			new TreeSet<Integer>(),
			this.coursePageCommonInfo.courseColorSelection,
			this.coursePageCommonInfo.courseIconSelection,
			this.coursesTab.pageCoursesFooter.getReminderInfo().getSelectedValue());
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// An optional popup text is shown each time the page's view is added; a null text shows
		// nothing.
		String specialCourseDetailsPopupText = OLLController.getSpecialCourseDetailsPopupText(this.controller.getMainActivity());
		if (specialCourseDetailsPopupText != null) {
			AndroidUtils.showMessageDialog(this.controller.getMainActivity(), specialCourseDetailsPopupText);
		}
	}

	

}
