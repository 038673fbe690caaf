/*
 * Lists campus links in a paged, pull-to-refresh list and maps a single link to what opening it
 * means, both for this page and for other pages such as the global search. The list is either a
 * fixed list given to the constructor or rows from the web service, which can be narrowed to a
 * list of ids; the adapter hooks are adjusted so a given list shows whole and keeps rows that
 * share one id. Opening goes through createPageForCampusLink: app-internal links go through a
 * switch on the raw link URL, browser links start the browser, and other links get a details page.
 * Several switch cases act on their own, or load data and open a page later, and return null.
 */
package com.dravizo.view.page.campuslinks;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusLink.CampusLinkAppInternalURLS;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.attendance.QRScanningSubPage;
import com.dravizo.view.page.campaign.SchoolCampaignDetailsSubPage;
import com.dravizo.view.page.campusdirectory.AdvisorsSubPage;
import com.dravizo.view.page.campusdirectory.CampusClubSubPage;
import com.dravizo.view.page.campusdirectory.CampusServicesSubPage;
import com.dravizo.view.page.campusdirectory.StoreListSubPage;
import com.dravizo.view.page.campusguide.CampusSecurityV2SubPage;
import com.dravizo.view.page.challenges.CampusToursSubPage;
import com.dravizo.view.page.events.MyAttendedEventsSubPage;
import com.dravizo.view.page.integration.IntegrationConfigPage;
import com.dravizo.view.page.map.CampusMapSubPage;
import com.dravizo.view.page.schedule.SchedulePage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarDetailsSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarsListSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseMaterialListSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.SchoolCourseListSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Lists campus links: the ones given, else the school's links (all, or those of the given ids),
 * page by page. A row opens its link, see {@link #openCampusLink(MainView, CampusLink)}.
 */
public class CampusLinksSubPage extends AbstractSubPage {

	/**
	 * Ids of the school's links to ask the server for; null asks for all of them. It is not used
	 * when campusLinks is set.
	 */
	@Nullable
	private final List<Integer> idList;

	/**
	 * When set, these are the only rows and no request is made; the adapter hooks below each check
	 * this field.
	 */
	@Nullable
	private final List<CampusLink> campusLinks;

	/**
	 * Built in initComponents; refreshUI dereferences it, so refreshUI only works after the view
	 * has been built.
	 */
	private AbstractFeedArrayAdapter<CampusLink> linksListAdapter;

	/**
	 * Lists all the school's links
	 * 
	 * @param mainView the main view
	 */
	public CampusLinksSubPage(MainView mainView) {
		// With both lists null, the page loads every school link, page by page.
		this(mainView, null, null);
	}

	/**
	 * @param mainView the main view
	 * @param idList the ids of the school's links to list, or null for all
	 * @param campusLinks the links to list without asking the server, or null
	 */
	public CampusLinksSubPage(MainView mainView, @Nullable List<Integer> idList, @Nullable List<CampusLink> campusLinks) {
		super(mainView);
		this.idList = idList;
		this.campusLinks = campusLinks;
	}

	/**
	 * Opens a campus link: the page that {@link #createPageForCampusLink(MainView, CampusLink)}
	 * makes for it, if any
	 */
	public static void openCampusLink(MainView mainView, @NonNull CampusLink campusLink) {
		// Null means the link was handled without a page or leads nowhere, so nothing is opened.
		AbstractPage page = createPageForCampusLink(mainView, campusLink);
		if (page != null) {
			mainView.openPage(page);
		}
	}

	/**
	 * Makes the page showing a campus link: a link into the app gives the app's page; a web link
	 * to open in the browser starts the browser and gives null; any other link gives its details
	 * page
	 * 
	 * @return the page to open, or null when there is none
	 */
	@Nullable
	public static AbstractPage createPageForCampusLink(MainView mainView, @NonNull CampusLink campusLink) {
		// The link type is checked first, so an app-internal link ignores open_in_browser.
		if (campusLink.link_type == CampusLink.TYPE_APP_INTERNAL) {
			return createPageForAppInternalLink(mainView, campusLink);
		}
		if (campusLink.open_in_browser) {
			// getWebLinkUrl gives the address handed to the browser; null is returned because no
			// app page follows.
			mainView.getController().startWebBrowser(campusLink.getWebLinkUrl());
			return null;
		}
		return new CampusLinkDetailsSubPage(mainView, campusLink);
	}

	/**
	 * @return the app's page a link into the app names, or null when the link does its work
	 *         without a page, opens its page once the page's data arrives, or names none this
	 *         app has
	 */
	@Nullable
	private static AbstractPage createPageForAppInternalLink(final MainView mainView, @NonNull CampusLink campusLink) {
		OLLController controller = mainView.getController();
		// The switch is on a String: each case compares the raw link URL with a
		// CampusLinkAppInternalURLS constant, and an unknown URL reaches default.
		switch (campusLink.getRawLinkURL()) {
			case CampusLinkAppInternalURLS.ACADEMIC_CALENDARS_LIST:
				return new SchoolCalendarsListSubPage(mainView, 5, 0);
			case CampusLinkAppInternalURLS.ADVISORS_LIST:
				return new AdvisorsSubPage(mainView);
			case CampusLinkAppInternalURLS.ATTENDED_EVENT_LIST:
				// Pages that need a signed-in user follow this pattern: when
				// actionIsPromptForLoginIfNecessary returns true, no page is made.
				return controller.actionIsPromptForLoginIfNecessary() ? null : new MyAttendedEventsSubPage(mainView);
			case CampusLinkAppInternalURLS.CAMERA_QR:
				return new QRScanningSubPage(mainView);
			case CampusLinkAppInternalURLS.CAMPUS_LINK_LIST:
				// The nested list page asks the server only for the ids in this link's params,
				// since it is given null for the fixed links.
				return new CampusLinksSubPage(mainView, campusLink.getIdListFromLinkParams(), null);
			case CampusLinkAppInternalURLS.CAMPUS_POI:
				// With an id, the map is opened on that point; CAMPUS_POI_LIST below uses the
				// map's constructor that takes no id.
				return new CampusMapSubPage(mainView, campusLink.getIdFromLinkParams());
			case CampusLinkAppInternalURLS.CAMPUS_POI_LIST:
				return new CampusMapSubPage(mainView);
			case CampusLinkAppInternalURLS.CAMPUS_SECURITY:
			case CampusLinkAppInternalURLS.CAMPUS_SECURITY_SERVICE:
				// Both security URLs share this case and get the same page, built by the
				// controller.
				return controller.createSecurityPage();
			case CampusLinkAppInternalURLS.CAMPUS_SERVICE: {
				Integer serviceId = campusLink.getIdFromLinkParams();
				// Without an id nothing is fetched, and null is returned below, so nothing opens.
				if (serviceId != null) {
					// the service's page opens once the service arrives
					controller.getWebserviceAPISubController().getCampusService(controller.getSessionManager().getUsedSchoolId(), serviceId.intValue(), new GetRequestCallBack<CampusService>() {

						@Override
						protected void requestResult(@Nullable CampusService service) {
							if (service != null) {
								// The page opens from the callback, after this method has already
								// returned null.
								mainView.openPage(new CampusSecurityV2SubPage(mainView, service));
							}
						}
					});
				}
				return null;
			}
			case CampusLinkAppInternalURLS.CAMPUS_SERVICE_LIST:
				return new CampusServicesSubPage(mainView, campusLink.getCategoryIdListFromLinkParams(), null);
			case CampusLinkAppInternalURLS.CAMPUS_TOUR_LIST:
				return new CampusToursSubPage(mainView);
			case CampusLinkAppInternalURLS.COURSE_MATERIAL_LIST: {
				// The ids go into a TreeSet of strings, so a repeated id is sent once and the ids
				// are sorted as text; for example, ids 10, 2 and 2 become "10" and "2".
				Set<String> ids = new TreeSet<>();
				for (Integer id : campusLink.getIdListFromLinkParams()) {
					ids.add(String.valueOf(id));
				}
				// the materials' page opens once they arrive
				controller.getWebserviceAPISubController().getCourseMaterialList(ids, new GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>>() {

					@Override
					protected void requestResult(@Nullable ResourcesListResource<SchoolCourseMaterial> materials) {
						if (materials != null) {
							mainView.openPage(new SchoolCourseMaterialListSubPage(mainView, materials.resourcesList));
						}
					}
				});
				// Returns null at once; the list page opens only if the request answers with
				// materials.
				return null;
			}
			case CampusLinkAppInternalURLS.INTEGRATION_CONFIG: {
				Integer integrationType = campusLink.getIntegrationTypeFromLinkParams();
				// The || short-circuits: with no integration type, the login check is not made and
				// account stays null. Otherwise the account is looked up only when no login prompt
				// was raised.
				AcademicAccountInfo account = integrationType == null || controller.actionIsPromptForLoginIfNecessary() ? null : controller.getAcademicAccountManager().getAcademicAccountInfoWithIntegrationType(integrationType.intValue());
				// A missing account, or a failed earlier check, gives null and no page.
				return account == null ? null : new IntegrationConfigPage(mainView, account, account.getIntegrationInfo());
			}
			case CampusLinkAppInternalURLS.PROVIDE_FEEDBACK:
				// Feedback is started through a static controller method, with the main activity,
				// and no page opens.
				OLLController.actionFeedBackSuggestion(controller.getMainActivity());
				return null;
			case CampusLinkAppInternalURLS.SCHOOL_CAMPAIGN: {
				Integer campaignId = campusLink.getIdFromLinkParams();
				// The id is checked before the login prompt, so a link without a campaign id never
				// prompts for login.
				return campaignId == null || controller.actionIsPromptForLoginIfNecessary() ? null : new SchoolCampaignDetailsSubPage(mainView, campaignId);
			}
			case CampusLinkAppInternalURLS.SEARCH_COURSES:
			case CampusLinkAppInternalURLS.SEARCH_EXAMS:
				// a course's exam times are on its page
				return controller.actionIsPromptForLoginIfNecessary() ? null : new SchoolCourseListSubPage(mainView);
			case CampusLinkAppInternalURLS.STORE: {
				Integer storeId = campusLink.getIdFromLinkParams();
				// The store page is given only the id taken from the link's params.
				return storeId == null ? null : new CampusClubSubPage(mainView, storeId);
			}
			case CampusLinkAppInternalURLS.STORE_LIST: {
				Integer categoryId = campusLink.getIdFromLinkParams();
				// The link's id param is read here as a store category id; for example,
				// Store.CATEGORY_ID_CAMPUS_CLUB gives the groups and clubs list.
				return categoryId == null ? null : new StoreListSubPage(mainView, categoryId);
			}
			case CampusLinkAppInternalURLS.SUBSCRIBABLE_CALENDAR: {
				Integer calendarId = campusLink.getIdFromLinkParams();
				// The calendar id is unboxed to the int the details page takes.
				return calendarId == null ? null : new SchoolCalendarDetailsSubPage(mainView, calendarId.intValue());
			}
			case CampusLinkAppInternalURLS.TIMETABLE:
				return controller.actionIsPromptForLoginIfNecessary() ? null : new SchedulePage(mainView);
			case CampusLinkAppInternalURLS.USER_ORIENTATION_CALENDAR_LIST:
				// the orientation calendars, as the campus guide's orientation tile opens them
				return new SchoolCalendarsListSubPage(mainView, 6, 1);
			default:
				// URLs that this switch does not know open nothing.
				return null;
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_links;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.links;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_LINK_LIST;
	}

	@Override
	protected void initComponents(View rootView) {
		final PullToRefreshListViewContainer listContainer = (PullToRefreshListViewContainer) rootView.findViewById(R.id.subpage_campus_links_listview);

		this.linksListAdapter = new AbstractFeedArrayAdapter<CampusLink>(this.controller.getMainActivity(), listContainer) {

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// With given links no request is made: the same whole list is handed to
				// queryResult for whatever range is asked.
				if (CampusLinksSubPage.this.campusLinks != null) {
					// the given links make the only page
					queryResult(_start, _end, _preRunnable, _postRunnable, CampusLinksSubPage.this.campusLinks);
					return;
				}
				// idList may be null, and is passed as it is to ask for all links.
				CampusLinksSubPage.this.controller.getWebserviceAPISubController().getCampusLinks(_start, _end, CampusLinksSubPage.this.idList, null, new GetRequestCallBack<ResourcesListResource<CampusLink>>() {

					@Override
					protected void requestResult(ResourcesListResource<CampusLink> _result) {
						queryResult(_start, _end, _preRunnable, _postRunnable, _result);
					}
				});
			}

			@Override
			protected int getListRefreshMostRecentItemCount() {
				// the given links show all at once
				return CampusLinksSubPage.this.campusLinks == null ? super.getListRefreshMostRecentItemCount() : Integer.MAX_VALUE;
			}

			@Override
			protected boolean isDuplicateObject(CampusLink campusLink) {
				// the given links all have id 0: only the school's links are told apart by id
				return CampusLinksSubPage.this.campusLinks == null && super.isDuplicateObject(campusLink);
			}

			@Override
			protected int getObjectId(CampusLink campusLink) {
				// Given links share one id value; see isDuplicateObject above.
				return campusLink.id;
			}

			@Override
			protected View createView(int position, CampusLink campusLink, ViewGroup parent, View convertView) {
				SimpleListElementDisplay.SLEDParams.Builder params = new SimpleListElementDisplay.SLEDParams.Builder()
						.setIcon(new OLLLoadableImage(campusLink.img_url))
						.setTitle(campusLink.name)
						.setLongDescription(campusLink.description);
				// Rows are built by the same OLLListElementDisplay helper that the other list
				// pages use.
				return OLLListElementDisplay.getViewForListAdapter(CampusLinksSubPage.this.controller, convertView, parent, params);
			}
		};
		listContainer.setAdapter(this.linksListAdapter);

		listContainer.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				// The cast holds because the adapter only holds CampusLink rows; a null item is
				// ignored.
				CampusLink campusLink = (CampusLink) listContainer.getListView().getItemAtPosition(position);
				if (campusLink != null) {
					openCampusLink(CampusLinksSubPage.this.mainView, campusLink);
					// The link id is reported even when opening the link produced no page.
					callback.onUIActionCompleted(campusLink.id);
				}
			}
		});

		// Starts the first load once the adapter and the click listener are set.
		this.refreshUI();
	}

	@Override
	public void refreshUI() {
		// Asks the adapter to reload its most recent rows through refreshQuery.
		this.linksListAdapter.refreshMostRecent();
	}

}
