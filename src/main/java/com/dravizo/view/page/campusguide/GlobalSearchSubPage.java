/*
 * Plugs the web service's campus-wide search into AbstractSearchSubPage, which runs the search and
 * draws the result list through the hooks overridden here. performSearch turns the service's
 * answer into a plain list, and passesFilter keeps only the five result types that
 * actionClickOnSearchResult can act on. The getSearchResult methods map each Search to the id,
 * title, texts and image of its row. A click opens events, stores and users directly, while campus
 * links and job listings are fetched by id first and opened only when the fetch succeeds.
 */
package com.dravizo.view.page.campusguide;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.Search;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.campusdirectory.CampusClubSubPage;
import com.dravizo.view.page.campuslinks.CampusLinksSubPage;
import com.dravizo.view.page.events.EventDetailsSubPage;
import com.dravizo.view.page.joblisting.JobListingDetailsSubPage;
import com.dravizo.view.page.search.AbstractSearchSubPage;
import com.dravizo.view.page.userprofile.userpage.UserSubPage;

import java.util.List;

/**
 * Searches the whole campus through the web service and lists the events, groups, links, jobs
 * and people found. A tapped result opens its page.
 */
public class GlobalSearchSubPage extends AbstractSearchSubPage<Search> {

	/**
	 * @param mainView the main view
	 */
	public GlobalSearchSubPage(MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.GLOBAL_SEARCH;
	}

	@Override
	protected void performSearch(String searchString, final Callback<List<Search>> result) {
		this.controller.getWebserviceAPISubController().getSearch(searchString, new GetRequestCallBack<ResourcesListResource<Search>>() {

			@Override
			protected void requestResult(@Nullable ResourcesListResource<Search> resourcesList) {
				// A null answer is passed on as a null list, not as an empty one.
				result.result(resourcesList == null ? null : resourcesList.resourcesList);
			}
		});
	}

	@Override
	protected boolean passesFilter(int indexInListQuery, Search result) {
		// only the results this page can open are listed
		switch (result.obj_type) {
			case Search.OBJ_TYPE_EVENT:
			case Search.OBJ_TYPE_STORE:
			case Search.OBJ_TYPE_CAMPUS_LINK:
			case Search.OBJ_TYPE_JOB:
			case Search.OBJ_TYPE_USER:
				return true;
			// Any other type has no case in actionClickOnSearchResult, so it is left out of the
			// list.
			default:
				return false;
		}
	}

	@Override
	protected void actionClickOnSearchResult(@NonNull Search result) {
		// The cases here match the types that passesFilter lets through; any other type falls to
		// default and does nothing.
		switch (result.obj_type) {
			case Search.OBJ_TYPE_EVENT:
				this.openPage(new EventDetailsSubPage(this.mainView, result.id));
				break;
			case Search.OBJ_TYPE_STORE:
				this.openPage(new CampusClubSubPage(this.mainView, result.id));
				break;
			case Search.OBJ_TYPE_USER:
				// User pages are opened through UserSubPage's static helper with the main view,
				// not through this page's openPage.
				UserSubPage.openUserSubPage(this.mainView, result.id);
				break;
			case Search.OBJ_TYPE_CAMPUS_LINK:
				// A search result only carries an id, so the full link is fetched first;
				// CampusLinksSubPage.openCampusLink then decides whether it becomes a page, a
				// browser launch or nothing.
				this.controller.getWebserviceAPISubController().getCampusLink(result.id, new GetRequestCallBack<CampusLink>() {

					@Override
					protected void requestResult(@Nullable final CampusLink campusLink) {
						if (campusLink != null) {
							// openCampusLink is run on the UI thread because it may open a page or
							// start the browser; a failed fetch gives null, and nothing happens.
							GlobalSearchSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									CampusLinksSubPage.openCampusLink(GlobalSearchSubPage.this.mainView, campusLink);
								}
							});
						}
					}
				});
				break;
			case Search.OBJ_TYPE_JOB:
				// job listings need a logged in user, as from the campus guide
				if (!this.controller.actionIsPromptForLoginIfNecessary()) {
					this.controller.getWebserviceAPISubController().getCampusJobListing(result.id, new GetRequestCallBack<JobListing>() {

						@Override
						protected void requestResult(@Nullable JobListing jobListing) {
							if (jobListing != null) {
								// A null listing, as from a failed fetch, opens nothing and shows
								// no message.
								GlobalSearchSubPage.this.openPage(new JobListingDetailsSubPage(GlobalSearchSubPage.this.mainView, jobListing));
							}
						}
					});
				}
				break;
			default:
				break;
		}
	}

	@NonNull
	@Override
	protected String getSearchHintText() {
		return this.controller.getMainActivity().getString(R.string.search_the_campus);
	}

	@Nullable
	@Override
	protected String getNoResultsPlaceHolderText() {
		return this.controller.getMainActivity().getString(R.string.no_results_found);
	}

	@NonNull
	@Override
	protected SimpleListElementDisplay.RowLayout getSearchResultRowLayout() {
		return SimpleListElementDisplay.RowLayout.MEDIUM_ROW;
	}

	@Override
	protected boolean isSearchResultRowIconOutlined() {
		return true;
	}

	@Override
	protected int getSearchResultId(@NonNull Search result) {
		return result.id;
	}

	@Override
	protected String getSearchResultTitle(@NonNull Search result) {
		// The row title comes from getName, while the row id is result.id, the same id used to
		// open the result's page.
		return result.getName();
	}

	@Override
	protected String getSearchResultShortDescription(@NonNull Search result) {
		// events tell when they start (epoch seconds)
		return Search.OBJ_TYPE_EVENT.equals(result.obj_type) ? Utils.timeMilisToMediumDateTimeFormat(result.start * 1000L) : null;
	}

	@Override
	protected String getSearchResultLongDescription(@NonNull Search result) {
		return result.description;
	}

	@Override
	protected String getSearchResultImgUrl(@NonNull Search result) {
		return result.img_url;
	}

	@Override
	protected AndroidImageLoaderUtils.OLLLoadableImage getSearchResultHintImg(Search result) {
		// No hint image is given for any result, so a row's only image is the one from
		// getSearchResultImgUrl.
		return null;
	}

}
