/*
 * Composer for a new campus wall thread filed under a post category. When the page is opened
 * without a category, the tag selector is shown, filled with the school's campus feed categories,
 * and its selection gives the category id at send time. When a category is given, the selector is
 * hidden and that category's id is used instead. Posting blocks until the server replies, and the
 * status code goes back to the shared validate flow.
 */
package com.dravizo.view.page.feed.createmessage;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.uicomponents.tagsselector.CampusFeedPostFilterTagSelectorViewWrapper;
import com.dravizo.view.uicomponents.tagsselector.TagsDisplayView;

import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This sub page is for creating a Campus Feed Post
 *
 */
public final class CreateCWTSubPage extends AbstractCreateMessageSubPage {
	
	public static final PageFactory.AbstractPageParams.AbstractPageBuilder<CreateCWTSubPage> BUILDER = new PageFactory.AbstractPageParams.AbstractPageBuilder<CreateCWTSubPage>() {
		@Override
		public CreateCWTSubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<CreateCWTSubPage> pageParams) {
			return new CreateCWTSubPage(mainView, (PageParams)pageParams);
		}
		
		@Override
		public PageFactory.AbstractPageParams<CreateCWTSubPage> buildPageParams(JSONObject input) throws JSONException {
			return new PageParams(input);
		}
	};
	
	/**
	 * Tag selector view wrapper
	 */
	private CampusFeedPostFilterTagSelectorViewWrapper tdvWrapper;
	
	/**
	 * Constructor
	 * @param mainView the container main view
	 */
	public CreateCWTSubPage(MainView mainView){
		// The cast selects the SocialPostCategory constructor, since a bare null would match both
		// single-argument constructors.
		this(mainView, (SocialPostCategory)null);
	}
	
	public CreateCWTSubPage(MainView mainView, SocialPostCategory postCategory){
		this(mainView, new PageParams(postCategory));
	}
	
	public CreateCWTSubPage(MainView mainView, PageParams pageParams) {
		super(mainView, pageParams);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADD_CAMPUS_FEED_POST;
	}
	
	@Override
	public PageParams getPageParams(){
		return (PageParams)super.getPageParams();
	}
	
	@Override
	public void initComponents(View view) {
		super.initComponents(view);
		this.setTitleComponentText(R.string.new_message);
	}

	@Override
	protected boolean isTagsSelectorViewVisible() {
		// Visible only when no fixed category was passed in.
		return this.getPageParams().socialPostCategory == null;
	}

	@Override
	protected void initTagsSelectorView(TagsDisplayView tagsSelectorView) {
		this.tdvWrapper = new CampusFeedPostFilterTagSelectorViewWrapper(tagsSelectorView, controller.getModel().getSchoolInfo().getCampusFeedPostCategories());
		tdvWrapper.init(mainView);
		// Preselects the tag whose value matches selectedPostCategoryId, which is 1 when the page
		// was built without a category.
		tagsSelectorView.setSelectedIndexByValues(this.getPageParams().selectedPostCategoryId);
		Set<Integer> idx = new TreeSet<Integer>(tagsSelectorView.getSelectedIndexes());
		// If no tag matched that id, index 0 is selected so one tag is chosen before posting.
		if(idx.isEmpty()){
			idx.add(0);
			tagsSelectorView.setSelectedIndexes(idx);
		}
	}

	@Override
	protected int shareButtonActionBlocking() {
		// With the selector visible, the wrapper's chosen value is used; otherwise the id of the
		// fixed category.
		int sharePostCategoryId = this.isTagsSelectorViewVisible() ? tdvWrapper.getPostTypePostIntValue() : this.getPageParams().selectedPostCategoryId;
		
		return actionPostMessage(sharePostCategoryId, this.getMessageText(), getMessageImageURL());
	}
	
	private int actionPostMessage(int socialPostCategory, String text, String messageImageURL) {
		
		// -2 remains if the callback never sets a code, which the base class treats as a failure.
		int[] codeHolder = new int[]{-2};
		PostRequestCallBack<CampusWallThread> requestCallBack = new PostRequestCallBack<CampusWallThread>() {
			@Override
			protected void requestResult(CampusWallThread resource, int responseCode, String errorMessage) {
				codeHolder[0] = responseCode;
			}
		};
		
		controller.getWebserviceAPISubController().postCampusWallThread(socialPostCategory, text, messageImageURL, requestCallBack);
		
		// Blocks the background thread until the callback has stored the server's code.
		requestCallBack.waitForRequestCompletion();
		return codeHolder[0];
	}
	
	private static class PageParams extends PageFactory.AbstractPageParams<CreateCWTSubPage> {
		
		public final SocialPostCategory socialPostCategory;
		public final int selectedPostCategoryId;

		public PageParams(SocialPostCategory socialPostCategory) {
			this.socialPostCategory = socialPostCategory;
			// Without a category the id defaults to 1.
			this.selectedPostCategoryId = socialPostCategory == null ? 1 : socialPostCategory.id;
		}
		
		public PageParams(JSONObject input) throws JSONException {
			super(input);
			// socialPostCategory is optional in the JSON, but selectedPostCategoryId is required
			// and getInt throws if it is absent.
			if(input.has("socialPostCategory")){
				this.socialPostCategory = ResourceFactory.createResourceFromJSON(SocialPostCategory.class, input.get("socialPostCategory").toString());
			}
			else{
				this.socialPostCategory = null;
			}
			this.selectedPostCategoryId = input.getInt("selectedPostCategoryId");
		}
	}

}
