/*
 * Shows the feed of one social group. Its parameters carry the group id and, when known, the group
 * object; they are built either directly or from JSON through the static BUILDER. In
 * initComponents, the title comes from the stored group's name, or from a webservice fetch by id
 * when no group object is present, and a SocialGroupFeedUI is built for that id. The settings
 * action opens the group's settings subpage for the same id.
 */
package com.dravizo.view.page.feed;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.feed.tabs.SocialGroupFeedUI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subpage for a SocialGroup feed/wall
 *
 */
public final class SocialGroupFeedSubPage extends AbstractFeedSubPage {


	/**
	 * Page parameters with final fields. socialGroupId is always set, while socialGroup may be
	 * null when only the id was known.
	 */
	private static class PageParams extends PageFactory.AbstractPageParams<SocialGroupFeedSubPage> {

		//ID of the social group for this classroom feed
		public final int socialGroupId;
		//The SocialGroup object associated with this page
		public final SocialGroup socialGroup;

		private PageParams(int socialGroupId, SocialGroup socialGroup) {
			this.socialGroupId = socialGroupId;
			this.socialGroup = socialGroup;
		}

		/**
		 * "socialGroupId" is required: getInt throws JSONException when it is absent or not
		 * numeric. "socialGroup" is optional; when present, its value is turned back into a JSON
		 * string and parsed into a SocialGroup, otherwise the field is null.
		 */
		public PageParams(JSONObject json) throws JSONException {
			super(json);

			this.socialGroupId = json.getInt("socialGroupId");

			if (json.has("socialGroup")) {
				this.socialGroup = ResourceFactory.createResourceFromJSON(SocialGroup.class, json.get("socialGroup").toString());
			}
			else {
				this.socialGroup = null;
			}
		}
	}

	public static final PageFactory.AbstractPageParams.AbstractPageBuilder<SocialGroupFeedSubPage> BUILDER = new PageFactory.AbstractPageParams.AbstractPageBuilder<SocialGroupFeedSubPage>() {

		@Override
		public SocialGroupFeedSubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<SocialGroupFeedSubPage> params) {
			// A page rebuilt from params has no notified post, and notifiedContentLikeOnly is
			// false.
			return new SocialGroupFeedSubPage(mainView, (PageParams)params, null, false);
		}

		@Override
		public PageFactory.AbstractPageParams<SocialGroupFeedSubPage> buildPageParams(JSONObject json) throws JSONException {
			return new PageParams(json);
		}
	};


	@Override
	public PageParams getPageParams() {
		// The cast holds because every constructor passes a PageParams up to the superclass.
		return (PageParams)super.getPageParams();
	}



	/**
	 * Constructs a new SocialGroupFeedSubPage.
	 * @param mainView the main view
	 * @param socialGroupId the id of the social group resource representing this feed
	 */
	public SocialGroupFeedSubPage(MainView mainView, int socialGroupId, Integer notifiedPostId, boolean notifiedContentLikeOnly) {
		// Only the id is known here, so the group name is fetched later in initComponents.
		this(mainView, new PageParams(socialGroupId, null), notifiedPostId, notifiedContentLikeOnly);
	}

	/**
	 * Constructs a new SocialGroupFeedSubPage.
	 * @param mainView the main view
	 * @param socialGroup the social group resource representing this feed
	 */
	public SocialGroupFeedSubPage(MainView mainView, SocialGroup socialGroup) {
		// socialGroup must not be null, since its id is read here.
		this(mainView, new PageParams(socialGroup.id, socialGroup), null, false);
	}

	/**
	 * Constructs a new SocialGroupFeedSubPage.
	 * @param mainView the main view
	 * @param pageParams the page params
	 */
	public SocialGroupFeedSubPage(MainView mainView, PageParams pageParams, Integer notifiedPostId, boolean notifiedContentLikeOnly) {
		super(mainView, pageParams, notifiedPostId, notifiedContentLikeOnly);
	}


	@Override
	protected void actionSettingsButton(@NonNull OLLAUIActionListenerCallback callback) {
		// Passes only the id, so this works whether or not the group object was ever loaded.
		this.openPage(new SocialGroupSettingsSubPage(this.mainView, this.getPageParams().socialGroupId));

		callback.onUIActionCompleted();
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CLASS_WALL;
	}

	@Override
	public int getLayoutID() {
		return com.dravizo.R.layout.subpage_social_group_feed;
	}

	@Override
	protected int getSoftInputMode() {
		return 32;
	}

	@Override
	public void initComponents(View v){

		if (this.getPageParams().socialGroup == null) {
			// The title is set when the request returns; a null result leaves the title unchanged.
			this.controller.getWebserviceAPISubController().getSocialGroup(this.getPageParams().socialGroupId, new GetRequestCallBack<SocialGroup>() {

				@Override
				protected void requestResult(SocialGroup result) {
					if (result != null) {
						SocialGroupFeedSubPage.this.setTitleComponentText(result.name);
					}
				}
			});
		}
		else {
			this.setTitleComponentText(this.getPageParams().socialGroup.name);
		}

		// The created UI object is not stored; the page keeps no reference to it.
		new SocialGroupFeedUI(this.controller, this.mainView, this, v, this.getPageParams().socialGroupId);
	}
}
