/*
 * Shows one campus link, with a layout chosen by where the link resolves. refreshUI resolves the
 * first redirect on a background task and passes the result to refreshUIRun on the UI thread.
 * refreshUIRun classifies the URL as a PDF, an app-store link or a plain page. A plain page loads
 * in the inherited WebView and gets a context menu. An app link shows its description and a button
 * that opens the link with the system. A PDF is downloaded or taken from the cache, then offered
 * through an open button or, on failure, a retry button. linkType stays null until classification,
 * and the context menu does nothing while it is null.
 */
package com.dravizo.view.page.campuslinks;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class CampusLinkDetailsSubPage extends AbstractSubPageWithWebView{
	
	private static final int LINK_TYPE_PLAIN_URL = 0;
	private static final int LINK_TYPE_PDF = 1;
	private static final int LINK_TYPE_APP = 2;
	
	/**
	 * Set only by refreshUIRun; null means the link has not been classified yet, and
	 * actionContextButton ignores presses until then.
	 */
	private Integer linkType = null;
	private final @NonNull CampusLink campusLink;
	
	//ui components for app
	private TextView descriptionTextView;
	private View openPlayStoreButton;
	
	//ui component for pdf
	private TextView openPdfButton;
	
	public CampusLinkDetailsSubPage(MainView mainView, @NonNull CampusLink campusLink){
		super(mainView);
		this.campusLink = campusLink;
	}
	
	@Override
	protected int getWebViewResId() {
		return R.id.subpage_campus_link_details_webview;
	}
	
	@Override
	public void initComponents(View v) {
		super.initComponents(v);
		
		// A title that is already set is kept; the link name is used only when the title is null
		// or empty.
		if(Utils.isStringNullOrEmpty(this.getTitleString())){
			this.setTitleComponentText(this.campusLink.name);
		}
		
		this.descriptionTextView = (TextView) v.findViewById(R.id.subpage_campus_link_details_description_textview);
		this.openPlayStoreButton = v.findViewById(R.id.subpage_campus_link_details_open_play_store_button);
		this.openPdfButton = (TextView) v.findViewById(R.id.subpage_campus_link_details_open_pdf_button);

		// Hidden until initComponentsForPlainWebPage shows it; the PDF and app paths keep it
		// hidden.
		this.setContextButtonVisible(false);
		
		this.refreshUI();
	}
	
	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_campus_link_details;
	}
	
	@Override
	public void refreshUI() {
		this.controller.runTaskInBackground(new Runnable(){
			@Override
			public void run() {
				// Resolved on a background task; the result is then posted to the UI thread
				// because refreshUIRun changes views.
				final String redirectedURL = Utils.getFirstRedirectedURL(CampusLinkDetailsSubPage.this.campusLink.getWebLinkUrl());
				
				CampusLinkDetailsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable(){@Override public void run() {
					CampusLinkDetailsSubPage.this.refreshUIRun(redirectedURL);
				}});
				
			}
		});
	}
	
	private void refreshUIRun(String redirectedURL) {
		// Results that arrive after kill are dropped. A null result leaves the page as
		// initComponents set it: no component is configured, and the wait view is not touched.
		if(this.killed || redirectedURL == null){
			return;
		}
		
		if(redirectedURL.endsWith(".pdf")) {
			this.linkType = LINK_TYPE_PDF;
		}
		else if(redirectedURL.startsWith("market://") || redirectedURL.startsWith("http://play.google.com/store/apps/") || redirectedURL.startsWith("https://play.google.com/store/apps/")) {
			this.linkType = LINK_TYPE_APP;
		}
		else {
			this.linkType = LINK_TYPE_PLAIN_URL;
		}
		
		if(this.linkType == LINK_TYPE_PDF){
			this.initComponentsForPdf();
		}
		else if(this.linkType == LINK_TYPE_APP){
			this.initComponentsForAppLink();
		}
		else{
			this.initComponentsForPlainWebPage();
		}
		
	}

	/**
	 * Will initialize this page for a plain url: context button and web view
	 */
	private void initComponentsForPlainWebPage(){
		this.setContextButtonVisible(true);
		
		this.descriptionTextView.setVisibility(View.GONE);
		this.openPlayStoreButton.setVisibility(View.GONE);
		this.openPdfButton.setVisibility(View.GONE);
		
		//load the webview
		this.webView.loadUrl(this.campusLink.getWebLinkUrl());
	}
	
	/**
	 * Will initialize this page for a pdf file link, which means a download button and a description text
	 */
	private void initComponentsForPdf(){
		this.setContextButtonVisible(false);
		
		this.descriptionTextView.setText(this.campusLink.description);
		this.webView.setVisibility(View.GONE);
		
		this.openPlayStoreButton.setVisibility(View.GONE);
		this.openPdfButton.setVisibility(View.GONE);
		
		// The open button stays hidden until downloadPdfResultRun has the download result.
		this.startDownloadForPdf();
	}
	
	/**
	 * Will initialize this page for an app link, which means opening the play store and a description text
	 */
	private void initComponentsForAppLink(){
		this.setContextButtonVisible(false);
		
		//update the UI
		this.descriptionTextView.setText(this.campusLink.description);
		this.webView.setVisibility(View.GONE);
		this.openPlayStoreButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.LINKS_DETAILS_OPEN_PLAY_STORE_BUTTON){
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback actionListenerCallback) {
				try{
					// Failures to open are only logged; the UI action is completed either way.
					controller.openUrlWithSystemDefault(campusLink.getWebLinkUrl());
				}
				catch (Throwable e1) {
					e1.printStackTrace();
				}
				actionListenerCallback.onUIActionCompleted();
			}
		});
		this.openPdfButton.setVisibility(View.GONE);
		// Nothing loads for an app link, so the wait view is hidden here. The PDF path hides it in
		// downloadPdfResultRun, and the plain path hides it in onPageFinished.
		this.setWaitViewVisible(false);
	}
	
	private void startDownloadForPdf(){
		// Shown again on each retry from the download button; downloadPdfResultRun hides it on
		// both success and failure.
		this.setWaitViewVisible(true);
		// The download runs only after the permission request succeeds. If it fails, a null result
		// is reported, so the page takes the failure branch.
		this.controller.getMainActivity().getPermissionsManager().runActionWithPermission(2, true, new Runnable(){
			@Override
			public void run() {
				CampusLinkDetailsSubPage.this.controller.downloadOrGetCacheFileForUrl(
						CampusLinkDetailsSubPage.this.campusLink.getWebLinkUrl(),
						".pdf",
						new Callback<String>() {
							@Override
							public void result(@Nullable String result) {
								CampusLinkDetailsSubPage.this.downloadPdfResult(result);
							}
						});
			}
		}, new Runnable(){
			@Override
			public void run() {
				CampusLinkDetailsSubPage.this.downloadPdfResult(null);
			}
		});
	}
	
	private void downloadPdfResult(final String result){
		// Posted to the UI thread so that downloadPdfResultRun changes views there, whichever
		// thread the callback or the failure runnable runs on.
		this.controller.getMainActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				CampusLinkDetailsSubPage.this.downloadPdfResultRun(result);
			}
		});
	}
	
	private void downloadPdfResultRun(final String result){
		//the file was downloaded or found in the cache
		if(Utils.isStringNullOrEmpty(result) == false && new File(result).exists()){
			this.openPdfButton.setText(R.string.open_pdf_file);
			this.openPdfButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.LINKS_DETAILS_OPEN_PDF_BUTTON){
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback actionListenerCallback) {
					// The UI action is completed before the file is opened, so it ends even when
					// opening fails and a toast is shown.
					actionListenerCallback.onUIActionCompleted();
					try {
						CampusLinkDetailsSubPage.this.controller.openPDFFileWithSystemDefault(result);
					}
					catch (ActivityNotFoundException e) {
						e.printStackTrace();
						AndroidUtils.showShortToastMessage(CampusLinkDetailsSubPage.this.controller.getMainActivity(), R.string.no_applications_found_for_pdf_files);
					}
					catch (Throwable e) {
						e.printStackTrace();
						AndroidUtils.showShortToastMessage(CampusLinkDetailsSubPage.this.controller.getMainActivity(), R.string.cannot_open_file);
					}
				}
			});
		}
		else{
			AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.download_failed);
			this.openPdfButton.setText(R.string.download);
			this.openPdfButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.LINKS_DETAILS_OPEN_PDF_BUTTON){
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback actionListenerCallback) {
					actionListenerCallback.onUIActionCompleted();
					// A retry repeats the whole permission-and-download sequence, with the wait
					// view shown again.
					CampusLinkDetailsSubPage.this.startDownloadForPdf();
				}
			});
		}
		
		this.openPdfButton.setVisibility(View.VISIBLE);
		this.setWaitViewVisible(false);
	}

	@Override
	protected void actionContextButton(OLLAUIActionListenerCallback actionListenerCallback) {
		// Does nothing before classification; after it, the callback is completed at once and the
		// dialog is built.
		if(this.linkType != null){
			actionListenerCallback.onUIActionCompleted();
			
			AndroidUtils.MultiChoiceDialogChoice backChoice = new AndroidUtils.MultiChoiceDialogChoice(R.string.go_web_history_back, OLLAAppAction.DIALOG_OPTION_WEBVIEW_BACK, new Runnable(){
				@Override
				public void run() {
					CampusLinkDetailsSubPage.this.webView.goBack();
				}
			});
			
			AndroidUtils.MultiChoiceDialogChoice forwardChoice = new AndroidUtils.MultiChoiceDialogChoice(R.string.go_web_history_forward, OLLAAppAction.DIALOG_OPTION_WEBVIEW_FORWARD, new Runnable(){
				@Override
				public void run() {
					CampusLinkDetailsSubPage.this.webView.goForward();
				}
			});
			
			AndroidUtils.MultiChoiceDialogChoice browserChoice = new AndroidUtils.MultiChoiceDialogChoice(R.string.open_in_browser, OLLAAppAction.DIALOG_OPTION_OPEN_IN_BROWSER, new Runnable(){
				@Override
				public void run() {
					try {
						// Uses the WebView's current page. For PDF and app links the WebView never
						// loads, so this falls back to the raw link URL.
						String url = CampusLinkDetailsSubPage.this.webView.getOriginalUrl();
						if(Utils.isStringNullOrEmpty(url)){
							//fall back to the raw link url if the web view has no url
							url = CampusLinkDetailsSubPage.this.campusLink.getRawLinkURL();
						}
						CampusLinkDetailsSubPage.this.controller.openUrlWithSystemDefault(url);
					}
					catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});
			
			AndroidUtils.MultiChoiceDialogChoice copy = new AndroidUtils.MultiChoiceDialogChoice(R.string.copy_url_to_clipboard, OLLAAppAction.DIALOG_OPTION_COPY_URL_CLIPBOARD, new Runnable(){
				@Override
				public void run() {
					try {
						// Copies the web link URL, not the page currently shown in the WebView.
						AndroidUtils.copyTextToClipboard(CampusLinkDetailsSubPage.this.controller.getMainActivity(), CampusLinkDetailsSubPage.this.campusLink.getWebLinkUrl());
					}
					catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});
			
			ArrayList<AndroidUtils.MultiChoiceDialogChoice> options = new ArrayList<AndroidUtils.MultiChoiceDialogChoice>();
			
			// Back and forward are offered only for plain pages with history in that direction.
			// Open in browser and copy are always added, so the dialog lists two to four choices.
			if(this.linkType == LINK_TYPE_PLAIN_URL && this.webView.canGoBack()){
				options.add(backChoice);
			}

			if(this.linkType == LINK_TYPE_PLAIN_URL && this.webView.canGoForward()){
				options.add(forwardChoice);
			}

			options.add(browserChoice);
			
			options.add(copy);

			AndroidUtils.showMultiChoiceDialog(this.controller.getMainActivity(), -1, options);
		}
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_LINK_OPEN;
	}
	
}
