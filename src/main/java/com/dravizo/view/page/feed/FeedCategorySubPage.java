/*
 * Full-screen subpage that shows the campus feed for one SocialPostCategory. The category travels
 * in PageParams, built either directly or from JSON through BUILDER. initComponents uses the
 * category for the title and hands it to a CampusFeedUI built on the base view. refreshUI only
 * forwards to that CampusFeedUI, so initComponents must run first.
 */
package com.dravizo.view.page.feed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.feed.tabs.CampusFeedUI;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedCategorySubPage extends AbstractFeedSubPage {
	
	/**
	 * Page factory hook: buildPage rebuilds the page from params with no item resource id and
	 * outside a shadow frame, and buildPageParams restores those params from JSON.
	 */
	public static final PageFactory.AbstractPageParams.AbstractPageBuilder<FeedCategorySubPage> BUILDER = new PageFactory.AbstractPageParams.AbstractPageBuilder<FeedCategorySubPage>() {
		@Override
		public FeedCategorySubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<FeedCategorySubPage> pageParams) {
			return new FeedCategorySubPage(mainView, (PageParams)pageParams, null, false);
		}

		@Override
		public PageFactory.AbstractPageParams<FeedCategorySubPage> buildPageParams(JSONObject json) throws JSONException {
			return new PageParams(json);
		}
	};

	private static class PageParams extends PageFactory.AbstractPageParams<FeedCategorySubPage> {
		@Nullable
		public final SocialPostCategory socialPostCategory;
		public PageParams(@Nullable SocialPostCategory socialPostCategory) {
			super();
			this.socialPostCategory = socialPostCategory;
		}
		public PageParams(JSONObject json) throws JSONException {
			super(json);
			// Reads the socialPostCategory key, turns its value back into a JSON string and parses
			// that into a SocialPostCategory; json.get throws JSONException when the key is
			// absent.
			this.socialPostCategory = ResourceFactory.createResourceFromJSON(SocialPostCategory.class, json.get("socialPostCategory").toString());
		}
	}

	/**
	 * Assigned in initComponents and null before then.
	 */
	private CampusFeedUI campusFeedUI;
	
	public FeedCategorySubPage(MainView _mainView, SocialPostCategory _socialPostCategory) {
		this(_mainView, _socialPostCategory, null, false);
	}
	
	public FeedCategorySubPage(MainView mainView, SocialPostCategory socialPostCategory, Integer itemResIDIfDefaultConstructor, boolean isInsideShadowFrame) {
		this(mainView, new PageParams(socialPostCategory), itemResIDIfDefaultConstructor, isInsideShadowFrame);
	}
	public FeedCategorySubPage(MainView mainView, PageParams pageParams, Integer itemResIDIfDefaultConstructor, boolean isInsideShadowFrame) {
		super(mainView, pageParams, itemResIDIfDefaultConstructor, isInsideShadowFrame);
	}
	
	@Override
	public PageParams getPageParams() {
		return (PageParams)super.getPageParams();
	}

	@NonNull
	CampusFeedUI createCampusFeedUI(View baseView) {
		return new CampusFeedUI(this.controller, this.mainView, this, baseView, getPageParams().socialPostCategory);
	}
	
	@Override
	public AbstractPage.MultiPaneMode getMultiPaneMode() {
		return AbstractPage.MultiPaneMode.ON_SUBPAGE_OPEN;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_feed_category;
	}

	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	@NonNull
	@Override
	public
	OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.FEED_CATEGORY_FEED;
	}

	@Override
	public void initComponents(View baseView) {
		SocialPostCategory socialPostCategory = getPageParams().socialPostCategory;
		if (socialPostCategory != null) {
			// The title comes from the category's name.
			this.setTitleComponentText(socialPostCategory.name);
		}
		
		this.campusFeedUI = createCampusFeedUI(baseView);
		
		// Runs after campusFeedUI is assigned, because refreshUI dereferences it.
		this.refreshUI();
	}

	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	public void refreshUI() {
		this.campusFeedUI.refreshUI();
	}
	
	

}
