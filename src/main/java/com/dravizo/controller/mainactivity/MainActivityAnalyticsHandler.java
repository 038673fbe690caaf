package com.dravizo.controller.mainactivity;

import android.content.Context;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

import java.util.Map;

/**
 * The app's answers to the analytics of the Android utilities (dialogs, listeners, text views): the
 * events are recorded through the controller of the {@link MainActivity} the context belongs to.
 */
class MainActivityAnalyticsHandler extends AnalyticsHandler {

	@Override
	protected IAnalyticsAppScreen getCurrentAnalyticsContextImpl(Context context) {
		OLLController controller = OLLController.getController(context);
		return controller == null ? null : controller.getCurrentAnalyticsContext();
	}

	@Override
	protected void recordNewAppEventImpl(Context context, IAnalyticsAppScreen screen, IAnalyticsAppAction action, Integer objectId, Map<String, String> extraProperties) {
		// without a controller the event is dropped, as OLLController does
		OLLController controller = OLLController.getController(context);
		if (controller != null) {
			controller.recordNewAppEvent(context, screen, action, null, objectId, extraProperties);
		}
	}

	@Override
	protected IAnalyticsAppAction getActionForDialogOkYesImpl() {
		return OLLAAppAction.DIALOG_OK_YES;
	}

	@Override
	protected IAnalyticsAppAction getActionForDialogNoImpl() {
		return OLLAAppAction.DIALOG_NO;
	}

	@Override
	protected IAnalyticsAppAction getActionForDialogCancelImpl() {
		return OLLAAppAction.DIALOG_CANCEL;
	}

	@Override
	protected IAnalyticsAppAction getTextViewLinkClickAnalyticsActionImpl() {
		return OLLAAppAction.TEXTVIEW_LINK_CLICK;
	}
}
