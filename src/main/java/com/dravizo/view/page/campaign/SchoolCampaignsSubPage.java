/*
 * Shows the school's campaigns in a pull-to-refresh list filled page by page from the web service,
 * and opens a campaign's details when its row is tapped. initComponents builds a feed adapter. Its
 * refreshQuery asks the web service sub-controller for the campaigns between the start and end
 * indexes, and its createView draws each row from the campaign's name, description and first
 * image. refreshUI reloads the most recent entries and is first called at the end of
 * initComponents, after the adapter exists.
 */
package com.dravizo.view.page.campaign;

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
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCampaign;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

/**
 * Lists the school's campaigns page by page, each with its first image. A row opens the campaign.
 */
public class SchoolCampaignsSubPage extends AbstractSubPage {

	/**
	 * Set only in initComponents, and refreshUI dereferences it, so refreshUI must not run before
	 * initComponents.
	 */
	private AbstractFeedArrayAdapter<SchoolCampaign> campaignsListAdapter;

	/**
	 * @param mainView the main view
	 */
	public SchoolCampaignsSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_school_campaigns;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.campaigns;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPAIGN_LIST;
	}

	@Override
	protected void initComponents(View rootView) {
		final PullToRefreshListViewContainer listContainer = (PullToRefreshListViewContainer) rootView.findViewById(R.id.subpage_school_campaigns_listview);

		this.campaignsListAdapter = new AbstractFeedArrayAdapter<SchoolCampaign>(this.controller.getMainActivity(), listContainer) {

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// The request is asynchronous; the callback hands the same range and runnables it
				// was given, plus the result, back to queryResult.
				SchoolCampaignsSubPage.this.controller.getWebserviceAPISubController().getSchoolCampaigns(_start, _end, new GetRequestCallBack<ResourcesListResource<SchoolCampaign>>() {

					@Override
					protected void requestResult(ResourcesListResource<SchoolCampaign> _result) {
						queryResult(_start, _end, _preRunnable, _postRunnable, _result);
					}
				});
			}

			@Override
			protected int getObjectId(SchoolCampaign campaign) {
				return campaign.id;
			}

			@Override
			protected View createView(int position, SchoolCampaign campaign, ViewGroup parent, View convertView) {
				// The icon is the first value of the first img_data entry; a campaign with no
				// img_data entries gets a row with no icon.
				SimpleListElementDisplay.SLEDParams.Builder params = new SimpleListElementDisplay.SLEDParams.Builder()
						.setIcon(campaign.img_data.isEmpty() ? null : new OLLLoadableImage(campaign.img_data.get(0).get1()))
						.setTitle(campaign.name)
						.setLongDescription(campaign.description);
				return OLLListElementDisplay.getViewForListAdapter(SchoolCampaignsSubPage.this.controller, convertView, parent, params);
			}
		};
		listContainer.setAdapter(this.campaignsListAdapter);

		listContainer.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				// When the list view has no item at the tapped position, the null check skips both
				// the page opening and the action report.
				SchoolCampaign campaign = (SchoolCampaign) listContainer.getListView().getItemAtPosition(position);
				if (campaign != null) {
					SchoolCampaignsSubPage.this.openPage(new SchoolCampaignDetailsSubPage(SchoolCampaignsSubPage.this.mainView, campaign));
					// The completed row selection is reported with the campaign's id.
					callback.onUIActionCompleted(campaign.id);
				}
			}
		});

		// Loads the first entries as soon as the components are built.
		this.refreshUI();
	}

	@Override
	public void refreshUI() {
		// Reloads the newest campaigns through the adapter, which runs refreshQuery again.
		this.campaignsListAdapter.refreshMostRecent();
	}

}
