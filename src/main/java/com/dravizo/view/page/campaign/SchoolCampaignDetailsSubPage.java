/*
 * Shows one school campaign: its name, description, a list of link labels, and a pager of video
 * and image thumbnails that open a video or a full image page when clicked. The campaign is either
 * given directly or fetched by id, and refreshUI chooses between the two. updateViewWithCampaign
 * posts the filling of the views to the UI thread.
 */
package com.dravizo.view.page.campaign;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SchoolCampaign;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.feed.FullImageDisplaySubPage;

public class SchoolCampaignDetailsSubPage extends AbstractSubPage {

	/**
	 * The campaign ID
	 */
	private final int campaignId;

	/**
	 * Optional campaign if direct object provided
	 */
	private final SchoolCampaign campaign;

	/**
	 * Main UI Components
	 */
	private OLLViewPagerWrapper pager;
	private TextView nameTextView;
	private TextView descriptionTextView;
	private TextView linksTitleTextView;
	private TextView linksTextView;

	/**
	 * Constructor
	 * 
	 * @param mainView
	 * @param campaignId
	 */
	public SchoolCampaignDetailsSubPage(MainView mainView, int campaignId) {
		super(mainView);

		this.campaignId = campaignId;
		this.campaign = null;
	}

	/**
	 * Constructor
	 * 
	 * @param mainView
	 * @param campaign
	 */
	public SchoolCampaignDetailsSubPage(MainView mainView, SchoolCampaign campaign) {
		super(mainView);

		// The id is copied from the given campaign; with this constructor, refreshUI displays the
		// object without a request.
		this.campaignId = campaign.id;
		this.campaign = campaign;
	}

	private void updateViewWithCampaign(final SchoolCampaign _campaign) {
		// View changes are posted to the main activity's UI thread, so this can be called from a
		// request callback.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateViewWithCampaignRun(_campaign);
			}
		});
	}

	private void updateViewWithCampaignRun(SchoolCampaign campaign) {
		// A title that is already set is kept; the campaign name is used only when the title is
		// null or empty.
		if (Utils.isStringNullOrEmpty(this.getTitleString())) {
			this.setTitleComponentText(campaign.name);
		}

		this.nameTextView.setText(campaign.name);
		this.descriptionTextView.setText(campaign.description);

		// Either a zero link_count or an empty link_data list hides both link views.
		if (campaign.link_count == 0 || campaign.link_data.isEmpty()) {
			this.linksTitleTextView.setVisibility(View.GONE);
			this.linksTextView.setVisibility(View.GONE);
		}
		else {
			this.linksTitleTextView.setVisibility(View.VISIBLE);
			this.linksTextView.setVisibility(View.VISIBLE);

			// Only the first element of each link tuple is shown, each followed by a blank line;
			// links a and b give a, blank line, b, blank line.
			StringBuilder sb = new StringBuilder();
			for (Tuple2<String, Integer> linkTuple : campaign.link_data) {
				sb.append(linkTuple.get1());
				sb.append("\n\n");
			}
			this.linksTextView.setText(sb.toString());
		}

		// Tabs are cleared first, so a repeated refresh does not add the same thumbnails twice.
		this.pager.clearAllTabViews();

		// Pager visibility is decided by the counts, while the data lists are iterated only when
		// the sum is non-zero.
		if (campaign.img_count + campaign.vid_count == 0) {
			this.pager.setVisibility(View.GONE);
		}
		else {
			this.pager.setVisibility(View.VISIBLE);

			// Videos are added before images, so video tabs come first in the pager.
			for (final String vidUrl : campaign.vid_data) {
				final Bitmap playBitmap = BitmapFactory.decodeResource(this.controller.getMainActivity().getResources(), R.drawable.ic_action_youtube_play);

				// draws the play icon centered over the video thumbnail
				WebImageView v = new WebImageView(this.pager.getContext()) {
					@Override
					public void draw(Canvas canvas) {
						super.draw(canvas);
						// Worked example: for a 400-pixel-wide view and a 100-pixel icon, the left
						// edge is (400 - 100) / 2 = 150.
						canvas.drawBitmap(playBitmap, (this.getWidth() - playBitmap.getWidth()) / 2, (this.getHeight() - playBitmap.getHeight()) / 2, null);
					}
				};
				v.setWillNotDraw(false);
				v.setScaleType(ImageView.ScaleType.CENTER_CROP);
				this.pager.addTabView(v);
				// The thumbnail URL is derived from the video URL, while a click starts the video
				// itself.
				v.setBitmapUrl(Utils.getYoutubeVideoImageUrl(vidUrl));
				v.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPAIGN_DETAILS_VIDEO_CLICK) {
					@Override
					public void onClickImpl(View clickedView, OLLAUIActionListenerCallback callback) {
						SchoolCampaignDetailsSubPage.this.controller.startYoutubeVideo(vidUrl);
						callback.onUIActionCompleted();
					}
				});
			}

			for (final Tuple2<String, String> imgUrl : campaign.img_data) {
				WebImageView v = new WebImageView(this.pager.getContext());
				v.setScaleType(ImageView.ScaleType.CENTER_CROP);
				this.pager.addTabView(v);
				v.setBitmapUrl(imgUrl.get1());
				v.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPAIGN_DETAILS_IMAGE_CLICK) {
					@Override
					public void onClickImpl(View clickedView, OLLAUIActionListenerCallback callback) {
						String linkUrl = imgUrl.get2();
						// The second tuple element is the link passed to the full image page; an
						// empty string is turned into null.
						SchoolCampaignDetailsSubPage.this.parent.openPage(new FullImageDisplaySubPage(SchoolCampaignDetailsSubPage.this.mainView, imgUrl.get1(), "".equals(linkUrl) ? null : linkUrl, true));
						callback.onUIActionCompleted();
					}
				});
			}

		}
	}

	// ###########################################
	// ############### OVERRIDDEN METHODS
	// ###########################################

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPAIGN_DETAILS;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_school_campaign_info;
	}

	@Override
	public void initComponents(View contentView) {
		this.pager = (OLLViewPagerWrapper) contentView.findViewById(R.id.subpage_school_campaign_info_pager);
		this.nameTextView = (TextView) contentView.findViewById(R.id.subpage_school_campaign_info_name_textview);
		this.descriptionTextView = (TextView) contentView.findViewById(R.id.subpage_school_campaign_info_description_textview);
		this.linksTitleTextView = (TextView) contentView.findViewById(R.id.subpage_school_campaign_info_links_title_textview);
		this.linksTextView = (TextView) contentView.findViewById(R.id.subpage_school_campaign_info_links_textview);

		// Runs only after all view fields are bound, since updateViewWithCampaignRun writes to
		// them.
		this.refreshUI();
	}

	@Override
	public void refreshUI() {
		this.setWaitViewVisible(true);
		if (this.campaign == null) {
			this.controller.getWebserviceAPISubController().getSchoolCampaign(this.campaignId, new GetRequestCallBack<SchoolCampaign>() {
				@Override
				protected void requestResult(SchoolCampaign result) {
					// Only a non-null result fills the views and hides the wait view.
					if (result != null) {
						updateViewWithCampaign(result);
						setWaitViewVisible(false);
					}
				}
			});
		}
		else {
			this.updateViewWithCampaign(this.campaign);
			this.setWaitViewVisible(false);
		}
	}

}
