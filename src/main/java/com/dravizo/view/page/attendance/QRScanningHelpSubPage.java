package com.dravizo.view.page.attendance;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Explains how to check in by scanning a QR code. Opened by the help button of QRScanningSubPage.
 */
public class QRScanningHelpSubPage extends AbstractSubPage {

	/**
	 * @param mainView the main view
	 */
	public QRScanningHelpSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_qr_scanning_help;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.how_to_check_in;
	}

	@Override
	protected void initComponents(View rootView) {
		// the help text is all in the layout
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.QR_SCAN_HELP;
	}

}
