/*
 * Lists every campus job listing in a paged pull-to-refresh feed, with the employer's logo and
 * name and the listing's title and description on each row. initComponents builds the adapter,
 * whose refreshQuery asks the web service for one range with an empty filter set and hands the
 * result to queryResult. A tap on a listing opens its details page, and refreshUI reloads the most
 * recent entries through the adapter.
 */
package com.dravizo.view.page.joblisting;

import android.support.annotation.NonNull;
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
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.JobListingGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

/**
 * Lists the campus job listings page by page. A row opens the listing's details.
 */
public class JobListingSubPage extends AbstractSubPage {

	/**
	 * Set in initComponents, so refreshUI, which uses it, must not run before.
	 */
	private AbstractFeedArrayAdapter<JobListing> jobsListAdapter;

	/**
	 * @param mainView the main view
	 */
	public JobListingSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_job_listing;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.job_listing;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.JOB_LIST;
	}

	@Override
	protected void initComponents(View rootView) {
		// Final because the item click listener below reads the list from it.
		final PullToRefreshListViewContainer listContainer = (PullToRefreshListViewContainer) rootView.findViewById(R.id.subpage_job_listing_listview);

		this.jobsListAdapter = new AbstractFeedArrayAdapter<JobListing>(this.controller.getMainActivity(), listContainer) {

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// no filter: every listing
				JobListingSubPage.this.controller.getWebserviceAPISubController().getCampusJobListing(_start, _end, new JobListingGetRequestParamSet(), new GetRequestCallBack<ResourcesListResource<JobListing>>() {

					@Override
					protected void requestResult(ResourcesListResource<JobListing> _result) {
						// The result is passed on as received, null included, with the same range
						// and runnables.
						queryResult(_start, _end, _preRunnable, _postRunnable, _result);
					}
				});
			}

			@Override
			protected int getObjectId(JobListing jobListing) {
				return jobListing.id;
			}

			@Override
			protected View createView(int position, JobListing jobListing, ViewGroup parent, View convertView) {
				// The logo goes in as a loadable image built from the listing's URL, and the
				// employer name as the short line.
				SimpleListElementDisplay.SLEDParams.Builder params = new SimpleListElementDisplay.SLEDParams.Builder()
						.setIcon(new OLLLoadableImage(jobListing.store_logo_url))
						.setTitle(jobListing.title)
						.setShortDescription(jobListing.store_name)
						.setLongDescription(jobListing.description);
				return OLLListElementDisplay.getViewForListAdapter(JobListingSubPage.this.controller, convertView, parent, params);
			}
		};
		listContainer.setAdapter(this.jobsListAdapter);

		listContainer.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				// The item is read back from the container's list view; a position holding no item
				// gives null, and the tap is then ignored without completing the analytics action.
				JobListing jobListing = (JobListing) listContainer.getListView().getItemAtPosition(position);
				if (jobListing != null) {
					// Unlike the recipient picker, this page is not closed first.
					JobListingSubPage.this.openPage(new JobListingDetailsSubPage(JobListingSubPage.this.mainView, jobListing));
					// The listing's id goes with the completed action.
					callback.onUIActionCompleted(jobListing.id);
				}
			}
		});

		this.refreshUI();
	}

	@Override
	public void refreshUI() {
		this.jobsListAdapter.refreshMostRecent();
	}

}
