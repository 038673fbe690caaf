/*
 * Sub page whose web view loads the request cycle's URL and watches each loaded URL. When a URL
 * fully matches the cycle's wildcard pattern, it takes a value from that URL or from a named
 * cookie. The value becomes the password of an IntegrationAuthData, and the page closes. As in the
 * native variant, the data is passed to the overridable authDataSelected from viewRemoved. If no
 * match happens before the page is removed, that value is null.
 */
package com.dravizo.view.page.login.integration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.academicaccount.IntegrationAuthData;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationInfo;
import com.dravizo.studentlifemobileapi.resource.subresource.RequestCycle;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.campuslinks.AbstractSubPageWithWebView;

import java.util.regex.Pattern;

/**
 * Sub page with a web view that tracks the current URL and takes the auth data from the URL or from a cookie
 * once the URL matches the request cycle.
 * 
 * Once the data has been found, the method {@link IntegrationWebViewAuthSubPage#authDataSelected(IntegrationAuthData)}
 * is called with the selected data (or it's null)
 * 
 */
class IntegrationWebViewAuthSubPage extends AbstractSubPageWithWebView implements IntegrationAuthSubPage{

	@NonNull
	private final IntegrationInfo integrationInfo;
	@NonNull
	private final RequestCycle requestCycle;

	/**
	 * Package-private, because it is only created by IntegrationAuth with a non-null client-side
	 * request cycle.
	 */
	IntegrationWebViewAuthSubPage(MainView mainView, @NonNull final IntegrationInfo integrationInfo, @NonNull final RequestCycle requestCycle){
		super(mainView);
		this.integrationInfo = integrationInfo;
		this.requestCycle = requestCycle;
	}

	/**
	 * Set only by performClosePageWithSuccessAnimation and read in viewRemoved.
	 */
	private IntegrationAuthData selectedAuthData = null;
	@Override
	public void authDataSelected(@Nullable final IntegrationAuthData data){
		// Override & use data
	}

	@Override
	protected int getLayoutID(){
		return R.layout.subpage_integration_auth_webview;
	}

	@Override
	@NonNull
	protected String getTitleString(){
		return this.integrationInfo.integration_name;
	}

	@Override
	protected int getWebViewResId(){
		return R.id.subpage_integration_auth_webview;
	}

	@Override
	protected void initComponents(final View view){
		super.initComponents(view);
		// The web view exists only after super.initComponents, so the load must come after that
		// call.
		this.webView.loadUrl(this.requestCycle.url);
	}


	@Override
	protected void urlLoaded(String url){
		super.urlLoaded(url);
		
		if(Utils.isStringNullOrEmpty(url)){
			return;
		}
		
		// Only match_field "response.url" is handled. Any other match field leaves the page open
		// without producing data.
		if(!"response.url".equals(this.requestCycle.match_field)){
			return;
		}
		
		if(!url.matches(wildcardToRegex(this.requestCycle.match_str))){
			return;
		}
		
		// temp_password selects where the value comes from: the whole URL, or a cookie. Any other
		// source leaves the page open.
		if(this.requestCycle.temp_password.equals("response.url")){
			this.performClosePageWithSuccessAnimation(url);
		}else if(this.requestCycle.temp_password.startsWith("response.headers.cookies.")){
			// For "response.headers.cookies.sid", the cookie name read for the matched URL is
			// "sid".
			String cookie = this.requestCycle.temp_password.substring("response.headers.cookies.".length());
			String val = AndroidUtils.getWebkitCookie(url, cookie);
			this.performClosePageWithSuccessAnimation(val);
		}
	}

	private static String wildcardToRegex(String wildcard){
		// A limit of -1 keeps trailing empty parts, so a trailing "*" still produces ".*". For
		// example, "a*" splits to ["a",""] and becomes the quoted "a" followed by ".*".
		String[] parts = wildcard.split("\\*", -1);
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < parts.length; i++){
			if(i > 0){
				sb.append(".*");
			}
			// Each literal part is quoted, so characters such as "." or "?" in the pattern match
			// themselves.
			sb.append(Pattern.quote(parts[i]));
		}
		return sb.toString();
	}

	private void performClosePageWithSuccessAnimation(String password){
		String email = "";
		
		// The email comes from the current session user, or stays "" when there is none.
		final User user = this.controller.getSessionManager().getCurrentUser();
		if(user != null){
			email = user.email;
		}
		
		long tempValue = -2L;
		// Academic account type 5 gives 0L; every other type gives -2L.
		if(this.integrationInfo.app_academic_account_type == 5){
			tempValue = 0L;
		}

		this.selectedAuthData = new IntegrationAuthData(
				email,
				password,
				tempValue
		);
		// The toast is shown only when a value was found. The page closes either way, and an empty
		// or null password is still stored.
		if(!Utils.isStringNullOrEmpty(password)){
			AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.authentication_succeeded);
		}
		this.closeSubPage();
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext(){
		return OLLAAppContext.INTEGRATION_AUTH;
	}

	@Override
	public void viewRemoved(){
		super.viewRemoved();
		// Runs on every removal, so a page closed before any match delivers null.
		authDataSelected(this.selectedAuthData);
	}
}
