/*
 * Comment composer for a social group thread. The thread id travels in PageParams, the tag
 * selector stays hidden, and sending posts the text and the image URL to that thread, blocking
 * until the server replies. The resulting status code goes back to the shared validate flow, which
 * closes the page on HTTP 201 and lets the user retry otherwise.
 */
package com.dravizo.view.page.feed.createmessage;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.uicomponents.tagsselector.TagsDisplayView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This sub page is for creating a social group thread comment
 *
 */
public final class CreateSGTCommentSubPage extends AbstractCreateMessageSubPage {
	
	/**
	 * Lets the page factory rebuild this page, either from existing params or from JSON parsed by
	 * PageParams.
	 */
	public static final PageFactory.AbstractPageParams.AbstractPageBuilder<CreateSGTCommentSubPage> BUILDER = new PageFactory.AbstractPageParams.AbstractPageBuilder<CreateSGTCommentSubPage>() {
		@Override
		public CreateSGTCommentSubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<CreateSGTCommentSubPage> pageParams) {
			return new CreateSGTCommentSubPage(mainView, (PageParams)pageParams);
		}
		
		@Override
		public PageFactory.AbstractPageParams<CreateSGTCommentSubPage> buildPageParams(JSONObject input) throws JSONException {
			return new PageParams(input);
		}
	};
	
	public CreateSGTCommentSubPage(MainView mainView, int socialGroupThreadId){
		this(mainView, new PageParams(socialGroupThreadId));
	}

	public CreateSGTCommentSubPage(MainView mainView, PageParams pageParams) {
		super(mainView, pageParams);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADD_CLASS_WALL_POST_COMMENT;
	}
	
	@Override
	public PageParams getPageParams(){
		return (PageParams)super.getPageParams();
	}

	@Override
	public void initComponents(View view) {
		super.initComponents(view);
		this.setTitleComponentText(R.string.new_comment);
	}

	@Override
	protected boolean isTagsSelectorViewVisible() {
		return false;
	}

	@Override
	protected void initTagsSelectorView(TagsDisplayView tagsSelectorView) {}

	@Override
	protected int shareButtonActionBlocking() {
		// A one-element array lets the anonymous callback store the code; -2 remains if the
		// callback never sets it, and the base class treats any value other than 201 as failure.
		int[] codeHolder = new int[]{-2};
		
		PostRequestCallBack<SocialGroupComment> requestCallBack = new PostRequestCallBack<SocialGroupComment>() {
			@Override
			protected void requestResult(SocialGroupComment resource, int responseCode, String errorMessage) {
				codeHolder[0] = responseCode;
			}
		};

		controller.getWebserviceAPISubController().postSocialGroupThreadComment(getPageParams().socialGroupThreadId, this.getMessageText(), this.getMessageImageURL(), requestCallBack);

		// Blocks the calling background thread until the callback has run, so codeHolder holds the
		// server's code on return.
		requestCallBack.waitForRequestCompletion();

		return codeHolder[0];
	}
	
	private static class PageParams extends PageFactory.AbstractPageParams<CreateSGTCommentSubPage> {
		
		public final int socialGroupThreadId;

		public PageParams(int socialGroupThreadId) {
			this.socialGroupThreadId = socialGroupThreadId;
		}
		
		public PageParams(JSONObject input) throws JSONException {
			super(input);
			// getInt throws JSONException if the key is missing or not an int.
			this.socialGroupThreadId = input.getInt("socialGroupThreadId");
		}
	}
}
