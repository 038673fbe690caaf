package com.dravizo.androidutils.app.controller.service.analytics;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

import java.util.Map;

/**
 * Records the analytics events of the Android utilities (dialogs, listeners, views) through the
 * application's handler, set in {@link #HANDLER} by the application before any event.
 */
public abstract class AnalyticsHandler {

	/**
	 * The application's handler
	 */
	public static AnalyticsHandler HANDLER = null;

	/**
	 * @return the analytics screen currently shown in the given context, or null
	 */
	protected abstract IAnalyticsAppScreen getCurrentAnalyticsContextImpl(Context context);

	/**
	 * Records an event.
	 *
	 * @param context the context in which the event was triggered
	 * @param screen the screen of the event; null for the current screen
	 * @param action the action
	 * @param objectId the id of the object concerned, or null
	 * @param extraProperties extra properties of the event, or null
	 */
	protected abstract void recordNewAppEventImpl(Context context, @Nullable IAnalyticsAppScreen screen, IAnalyticsAppAction action, @Nullable Integer objectId, @Nullable Map<String, String> extraProperties);

	/**
	 * @return the action of a click on the OK / yes button of a dialog
	 */
	protected abstract IAnalyticsAppAction getActionForDialogOkYesImpl();

	/**
	 * @return the action of a click on the no button of a dialog
	 */
	protected abstract IAnalyticsAppAction getActionForDialogNoImpl();

	/**
	 * @return the action of the cancellation of a dialog
	 */
	protected abstract IAnalyticsAppAction getActionForDialogCancelImpl();

	/**
	 * @return the action of a click on a link of a text view
	 */
	protected abstract IAnalyticsAppAction getTextViewLinkClickAnalyticsActionImpl();


	/**
	 * @return the analytics screen currently shown in the given context, or null
	 */
	@Nullable
	public static IAnalyticsAppScreen getCurrentAnalyticsContext(Context context) {
		return HANDLER.getCurrentAnalyticsContextImpl(context);
	}

	/**
	 * Records an event.
	 *
	 * @param context the context in which the event was triggered
	 * @param screen the screen of the event; null for the current screen
	 * @param action the action
	 */
	public static void recordNewAppEvent(Context context, @Nullable IAnalyticsAppScreen screen, IAnalyticsAppAction action) {
		HANDLER.recordNewAppEventImpl(context, screen, action, null, null);
	}

	/**
	 * Records an event.
	 *
	 * @param context the context in which the event was triggered
	 * @param screen the screen of the event; null for the current screen
	 * @param action the action
	 * @param objectId the id of the object concerned, or null
	 */
	public static void recordNewAppEvent(Context context, @Nullable IAnalyticsAppScreen screen, IAnalyticsAppAction action, @Nullable Integer objectId) {
		HANDLER.recordNewAppEventImpl(context, screen, action, objectId, null);
	}

	/**
	 * Records an event on the current screen of the view's context.
	 *
	 * @param view the view that triggered the event
	 * @param action the action
	 */
	public static void recordNewAppEvent(View view, IAnalyticsAppAction action) {
		HANDLER.recordNewAppEventImpl(view.getContext(), null, action, null, null);
	}

	/**
	 * Records an event.
	 *
	 * @param view the view that triggered the event
	 * @param screen the screen of the event; null for the current screen
	 * @param action the action
	 */
	public static void recordNewAppEvent(View view, @Nullable IAnalyticsAppScreen screen, IAnalyticsAppAction action) {
		HANDLER.recordNewAppEventImpl(view.getContext(), screen, action, null, null);
	}

	/**
	 * Records an event on the current screen of the view's context.
	 *
	 * @param view the view that triggered the event
	 * @param action the action
	 * @param objectId the id of the object concerned, or null
	 */
	public static void recordNewAppEvent(View view, IAnalyticsAppAction action, @Nullable Integer objectId) {
		HANDLER.recordNewAppEventImpl(view.getContext(), null, action, objectId, null);
	}

	/**
	 * Records an event on the current screen of the view's context.
	 *
	 * @param view the view that triggered the event
	 * @param action the action
	 * @param objectId the id of the object concerned, or null
	 * @param extraProperties extra properties of the event, or null
	 */
	public static void recordNewAppEvent(View view, IAnalyticsAppAction action, @Nullable Integer objectId, @Nullable Map<String, String> extraProperties) {
		HANDLER.recordNewAppEventImpl(view.getContext(), null, action, objectId, extraProperties);
	}

	/**
	 * @return the action of a click on the OK / yes button of a dialog
	 */
	public static IAnalyticsAppAction getActionForDialogOkYes() {
		return HANDLER.getActionForDialogOkYesImpl();
	}

	/**
	 * @return the action of a click on the no button of a dialog
	 */
	public static IAnalyticsAppAction getActionForDialogNo() {
		return HANDLER.getActionForDialogNoImpl();
	}

	/**
	 * @return the action of the cancellation of a dialog
	 */
	public static IAnalyticsAppAction getActionForDialogCancel() {
		return HANDLER.getActionForDialogCancelImpl();
	}

	/**
	 * @return the action of a click on a link of a text view
	 */
	public static IAnalyticsAppAction getTextViewLinkClickAnalyticsAction() {
		return HANDLER.getTextViewLinkClickAnalyticsActionImpl();
	}
}
