/*
 * Base for sub-pages that show a WebView, found in the page layout by a resource id each subclass
 * supplies. initComponents finds that WebView and sets up its rendering and zoom, enables
 * JavaScript, and links it to activity foreground changes. It also installs a client that calls
 * the urlLoaded hook and hides the wait view after each page load. The back button steps through
 * web history before falling back to the parent page, and kill destroys the WebView.
 * interceptBackButtonAction and kill both check for null, because webView stays null until
 * initComponents has run.
 */
package com.dravizo.view.page.campuslinks;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

public abstract class AbstractSubPageWithWebView extends AbstractSubPage {
	
	/**
	 * Null until initComponents runs; subclasses may use it only after calling
	 * super.initComponents.
	 */
	protected WebView webView;
	
	protected AbstractSubPageWithWebView(MainView mainView) {
		super(mainView);
	}
	
	/**
	 * If this id is not in the inflated view, findViewById returns null and the settings calls
	 * below throw a NullPointerException.
	 */
	protected abstract int getWebViewResId();
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initComponents(View v) {
		this.webView = (WebView) v.findViewById(this.getWebViewResId());

		//software rendering on Jelly Bean devices
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		this.addActivityListener(new OLLActivityAdapter(){
			@Override
			public void activityForegroundStatusChanged(boolean isInForeground) {
				// From API 11 on, the WebView is paused and resumed with the activity; before
				// that, no such step is taken here.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					if(isInForeground){
						AbstractSubPageWithWebView.this.webView.onResume();
					}
					else{
						AbstractSubPageWithWebView.this.webView.onPause();
					}
				}
				else{
					if(!isInForeground){
						//on old versions of Android close the page when the activity is put in the background
						AbstractSubPageWithWebView.this.closeSubPage();
					}
				}
			}
		});
		
		
		//allows zooming, and javascript in our WebViews
		WebSettings settings = this.webView.getSettings();                
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// Wide viewport plus overview mode lays the page out at its full width, then zooms out so
		// it fits the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		
		this.webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				// Runs for every finished load, including history navigation, before the wait view
				// is hidden.
				AbstractSubPageWithWebView.this.urlLoaded(url);

				AbstractSubPageWithWebView.this.setWaitViewVisible(false);
			}
			
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				//ask the user twice before proceeding despite the certificate error
				AndroidUtils.showYesNoDialogWithResId(AbstractSubPageWithWebView.this.controller.getMainActivity(), R.string.website_security_error, R.string.website_security_error_message, R.string.yes_continue, R.string.cancel, false, new Runnable(){
					@Override public void run() {
						AndroidUtils.showYesNoDialogWithResId(AbstractSubPageWithWebView.this.controller.getMainActivity(), -1, R.string.website_security_error_message2, R.string.yes, R.string.no, false, new Runnable(){
							@Override public void run() {
								handler.proceed();
							}
						}, new Runnable(){
							@Override public void run() {
								handler.cancel();
							}
						});
					}
				}, new Runnable(){
					@Override public void run() {
						handler.cancel();
					}
				});
			}
		});
		
	}
	
	/**
	 * Empty hook that subclasses can override; it receives the URL of each finished page.
	 */
	protected void urlLoaded(String url) {
	}
	
	@Override
	public boolean interceptBackButtonAction() {
		if(this.webView != null && this.webView.canGoBack()){
			this.webView.goBack();
			// Returning true consumes the back press, so the page stays open while the WebView
			// still has history.
			return true;
		}
		return super.interceptBackButtonAction();
	}

	@Override
	public synchronized void kill() {
		super.kill();
		
		// release the webview
		if(this.webView != null){
			// Runs after super.kill, so the parent's teardown sees the WebView still intact.
			this.webView.destroy();
		}
	}
	
}
