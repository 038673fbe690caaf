/*
 * Composer for a new thread in a social group. The group id travels in PageParams, the tag
 * selector stays hidden, and sending posts the text and the image URL to that group, blocking
 * until the server replies. The resulting status code goes back to the shared validate flow, which
 * closes the page on HTTP 201 and lets the user retry otherwise.
 */
package com.dravizo.view.page.feed.createmessage;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.uicomponents.tagsselector.TagsDisplayView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This sub page is for creating a social group thread
 *
 */
public final class CreateSGTSubPage extends AbstractCreateMessageSubPage {
	
	/**
	 * Lets the page factory rebuild this page, either from existing params or from JSON parsed by
	 * PageParams.
	 */
	public static final PageFactory.AbstractPageParams.AbstractPageBuilder<CreateSGTSubPage> BUILDER = new PageFactory.AbstractPageParams.AbstractPageBuilder<CreateSGTSubPage>() {
		@Override
		public CreateSGTSubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<CreateSGTSubPage> pageParams) {
			return new CreateSGTSubPage(mainView, (PageParams)pageParams);
		}
		
		@Override
		public PageFactory.AbstractPageParams<CreateSGTSubPage> buildPageParams(JSONObject input) throws JSONException {
			return new PageParams(input);
		}
	};
	
	public CreateSGTSubPage(MainView mainView, int socialGroupId){
		this(mainView, new PageParams(socialGroupId));
	}

	public CreateSGTSubPage(MainView mainView, PageParams pageParams) {
		super(mainView, pageParams);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADD_CLASS_WALL_POST;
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
		return false;
	}

	@Override
	protected void initTagsSelectorView(TagsDisplayView tagsSelectorView) {}

	@Override
	protected int shareButtonActionBlocking() {
		// Reads the text and the image URL just before sending, so an image whose upload has
		// returned is included.
		String messageText = this.getMessageText();
		String messageImageURL = this.getMessageImageURL();
		
		return this.actionPostMessage(this.getPageParams().socialGroupId, messageText, messageImageURL);
	}
	
	private int actionPostMessage(int socialGroupId, String text, String messageImageURL) {
		
		// A one-element array lets the anonymous callback store the code; -2 remains if the
		// callback never sets it, and the base class treats any value other than 201 as failure.
		int[] codeHolder = new int[]{-2};
		PostRequestCallBack<SocialGroupThread> requestCallBack = new PostRequestCallBack<SocialGroupThread>() {
			@Override
			protected void requestResult(SocialGroupThread resource, int responseCode, String errorMessage) {
				codeHolder[0] = responseCode;
			}
		};
		
		controller.getWebserviceAPISubController().postSocialGroupThread(socialGroupId, text, messageImageURL, requestCallBack);
		
		// Blocks the calling background thread until the callback has run, so codeHolder holds the
		// server's code on return.
		requestCallBack.waitForRequestCompletion();
		return codeHolder[0];
	}
	
	private static class PageParams extends PageFactory.AbstractPageParams<CreateSGTSubPage> {
		
		public final int socialGroupId;

		public PageParams(int socialGroupId) {
			this.socialGroupId = socialGroupId;
		}
		
		public PageParams(JSONObject input) throws JSONException {
			super(input);
			// getInt throws JSONException if the key is missing or not an int.
			this.socialGroupId = input.getInt("socialGroupId");
		}
	}
}
