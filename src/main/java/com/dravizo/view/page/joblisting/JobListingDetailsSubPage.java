/*
 * Shows one job listing's details: the listing handed to the constructor is drawn at once, then a
 * fresh copy is fetched by its id and redrawn when it arrives. initComponents binds every view,
 * then calls refreshUIRun with the initial listing before calling refreshUI, so the page is never
 * blank while the request is in flight. refreshUIRun is the only place views are filled. It fills
 * the title, store, dates, tags, description, how-to-apply, year of study and contact actions,
 * hiding optional sections that have no data.
 */
package com.dravizo.view.page.joblisting;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.OLLAppBranding;
import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.tagsselector.TagsDisplayView;
import com.dravizo.view.uicomponents.tagsselector.TagsDisplayWithoutSelectionView;
import com.dravizo.view.uidatainfo.UICallMailWwwInfo;

import java.util.ArrayList;
import java.util.List;

public class JobListingDetailsSubPage extends AbstractSubPage {
	
	/**
	 * Listing passed in by the caller; it is drawn first, and its id is used for every later
	 * fetch.
	 */
	private final JobListing initialJobListing;
	
	private TextView jobTitleTextView;
	private WebImageView storeLogoImageView;
	private TextView storeNameTextView;
	private TextView jobStartDateTextView;
	private TextView jobApplicationDeadlineTextView;
	/**
	 * The container is what gets hidden or shown; the inner tags view is only filled when there
	 * are tags.
	 */
	private View tagsDisplayViewContainer;
	private TagsDisplayWithoutSelectionView tagsDisplayView;
	private TextView descriptionTextView;
	private View howToApplyContainer;
	private TextView howToApplyTextView;
	private View yearOfStudyContainer;
	private TextView yearOfStudyTextView;
	
	
	public JobListingDetailsSubPage(MainView mainView, JobListing jobListing) {
		super(mainView);
		
		this.initialJobListing = jobListing;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.JOB_DETAILS;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_joblisting_details;
	}

	@Override
	public void initComponents(View layout) {
		this.jobTitleTextView = (TextView)layout.findViewById(R.id.subpage_joblisting_details_title);
		this.storeLogoImageView = (WebImageView)layout.findViewById(R.id.subpage_joblisting_details_store_logo_imageview);
		this.storeNameTextView = (TextView)layout.findViewById(R.id.subpage_joblisting_details_store_name_textview);
		this.jobStartDateTextView = (TextView)layout.findViewById(R.id.subpage_joblisting_details_job_start_date_textview);
		this.jobApplicationDeadlineTextView = (TextView)layout.findViewById(R.id.subpage_joblisting_details_job_application_deadline_textview);
		
		this.tagsDisplayViewContainer = layout.findViewById(R.id.subpage_joblisting_details_tags_view_container);
		this.tagsDisplayView = (TagsDisplayWithoutSelectionView)layout.findViewById(R.id.subpage_joblisting_details_tags_view);
		
		this.descriptionTextView = (TextView)layout.findViewById(R.id.subpage_joblisting_details_details_textview);
		
		this.howToApplyContainer = layout.findViewById(R.id.subpage_joblisting_details_how_to_apply_container);
		this.howToApplyTextView = (TextView)layout.findViewById(R.id.subpage_joblisting_details_how_to_apply_textview);
		
		this.yearOfStudyContainer = layout.findViewById(R.id.subpage_joblisting_details_container);
		this.yearOfStudyTextView = (TextView)layout.findViewById(R.id.subpage_joblisting_details_yos_textview);
		
		// Drawing the initial listing first fills the page from local data, so the page has
		// content before the network reply.
		this.refreshUIRun(this.initialJobListing);
		this.refreshUI();
	}

	@Override
	public void refreshUI() {
		// Fetches the listing by the id of the initial listing, not of any later copy, so repeated
		// refreshes always ask for the same job.
		this.controller.getWebserviceAPISubController().getCampusJobListing(this.initialJobListing.id, new GetRequestCallBack<JobListing>() {

			@Override
			public void requestResult(final JobListing jobListing) {
				// A null result is ignored, so a failed fetch leaves whatever is already on
				// screen.
				if (jobListing != null) {
					// The views are touched only through runOnUiThread, so the callback's thread
					// does not matter.
					controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							JobListingDetailsSubPage.this.refreshUIRun(jobListing);
						}});
					
				}
			}});
	}


	/**
	 * Fills every view from the given listing and must run on the UI thread; it needs
	 * initComponents to have bound the views first.
	 */
	private void refreshUIRun(JobListing jobListing) {
		this.setTitleComponentText(jobListing.title);
		
		this.jobTitleTextView.setText(jobListing.title);

		this.storeLogoImageView.setBitmapUrl(jobListing.store_logo_url);
		this.storeNameTextView.setText(jobListing.store_name);
		// timestamps are in seconds
		this.jobStartDateTextView.setText(Utils.getDateStringWithoutYearFromTimeMillis(jobListing.contract_start * 1000L));
		this.jobApplicationDeadlineTextView.setText(Utils.getDateStringWithoutYearFromTimeMillis(jobListing.application_deadline * 1000L));
		
		// With no tags the whole tags section is hidden rather than shown empty.
		if (jobListing.tags.isEmpty()) {
			this.tagsDisplayViewContainer.setVisibility(View.GONE);
		}
		else {
			this.tagsDisplayViewContainer.setVisibility(View.VISIBLE);
			
			List<TagsDisplayView.DisplayableTag> displayableTags = new ArrayList<TagsDisplayView.DisplayableTag>();
			for (int i = 0; i < jobListing.tags.size(); i++) {
				String tag = jobListing.tags.get(i);
				// Each tag gets a color picked by its position, so the first tag always uses the
				// index 0 category color.
				displayableTags.add(new TagsDisplayView.DisplayableTag(tag, OLLAppBranding.getCategoryColorForIndex(controller.getMainActivity(), i)));
			}
			this.tagsDisplayView.setTagsList(this.mainView, displayableTags);
		}
		
		this.descriptionTextView.setText(jobListing.description);
		
		// The how-to-apply section is hidden when the text is null or empty.
		if (Utils.isStringNullOrEmpty(jobListing.how_to_apply)) {
			this.howToApplyContainer.setVisibility(View.GONE);
		}
		else {
			this.howToApplyContainer.setVisibility(View.VISIBLE);
			
			this.howToApplyTextView.setText(jobListing.how_to_apply);
		}
		
		if (jobListing.year_of_study.isEmpty()) {
			this.yearOfStudyContainer.setVisibility(View.GONE);
		}
		else {
			this.yearOfStudyContainer.setVisibility(View.VISIBLE);
			
			// The year-of-study values are joined into one string for a single text view.
			this.yearOfStudyTextView.setText(Utils.objectCollectionToString(jobListing.year_of_study));
		}
		
		//contact info
		String phone = jobListing.phone;
		// An empty or missing job phone falls back to the store phone; the email is handled the
		// same way below.
		if ((phone == null) || ("".equals(phone))) {
			phone = jobListing.store_phone;
		}
		String email = jobListing.email;
		if ((email == null) || ("".equals(email))) {
			email = jobListing.store_email;
		}
		// Builds the call/mail/web actions on this page's view from the resolved phone, the
		// resolved email and the store website.
		new UICallMailWwwInfo(this.controller, this.view, phone, email, jobListing.store_website);
	}
}
