/*
 * Lists the app's calendars as on/off rows, so the user can pick which ones are copied to the
 * system calendar. Each row is keyed by an ID string stored in the settings manager. Three rows
 * use fixed keys, and each eligible calendar's row uses its local_id as text. Every toggle updates
 * that ID set and restarts schedule sync. A refresh loads calendars from the local database, then
 * rebuilds the rows on the UI thread. Turning the global switch off clears the whole set, and the
 * page closes if a permission request is refused.
 */
package com.dravizo.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.CallbackNN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.userprofile.settings.TreeSettingsSubPage;
import com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage;

import java.util.List;
import java.util.Set;

public class SelectCalendarsToSyncWithSystemSubPage extends TreeSettingsSubPage {
	
	public SelectCalendarsToSyncWithSystemSubPage(MainView mainView) {
		super(mainView, mainView.getController().getMainActivity().getString(R.string.link_app_calendars_to_system));
	}
	
	
	/**
	 * labelColors holds the stored destination ID strings; a row starts checked only if its ID
	 * string is in that set.
	 */
	private void addCalendarOnOffView(@NonNull final Set<String> labelColors, final String _calendarIdString, String calendarName) {
		OnOffOptionView calendarView = NotificationSettingsSubPage.addNotificationSettingView(this.controller, this.settingsChildrenContainer, calendarName);
		
		calendarView.setChecked(labelColors.contains(_calendarIdString));
		calendarView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.CALENDAR_SYSTEM_LINK_TOGGLE) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {
				if (isChecked) {
					SelectCalendarsToSyncWithSystemSubPage.this.controller.getSettingsManager().addDestinationSystemCalendarId(_calendarIdString);
				}
				else {
					SelectCalendarsToSyncWithSystemSubPage.this.controller.getSettingsManager().removeDestinationSystemCalendarId(_calendarIdString);
				}
				// Sync is restarted after every add or remove so that the system calendar follows
				// the new ID set.
				SelectCalendarsToSyncWithSystemSubPage.this.controller.getScheduleManager().invalidateCacheAndStartSync();
			}
		});
	}
	
	private void refreshUIRun(@NonNull Set<String> destinationSystemCalendarIds, @Nullable List<UserCalendar> allCalendarsList) {
		
		// The rows are cleared first so that repeated refreshes do not add duplicates; a null list
		// leaves the container empty.
		this.settingsChildrenContainer.removeAllViews();
		
		if (allCalendarsList == null) {
			return;
		}
		
		// The fixed keys are non-numeric text, so they cannot clash with the numeric local_id
		// strings used for calendars, for example "42" for local_id 42.
		this.addCalendarOnOffView(destinationSystemCalendarIds, "MY_EVENTS", this.controller.getMainActivity().getString(R.string.my_events));
		this.addCalendarOnOffView(destinationSystemCalendarIds, "MY_TODOS", this.controller.getMainActivity().getString(R.string.my_due_dates));
		this.addCalendarOnOffView(destinationSystemCalendarIds, "MY_EXAMS", this.controller.getMainActivity().getString(R.string.my_exams));
		
		// only calendars of types 1, 10, 5, 6 and 11 can be linked to the system calendar
		for (UserCalendar calendar : allCalendarsList) {
			if (calendar.type == 1 ||
					calendar.type == 10 ||
					calendar.type == 5 ||
					calendar.type == 6 ||
					calendar.type == 11) {
				// The key is built from local_id, not id; it has to match the strings saved by the
				// toggle listener.
				this.addCalendarOnOffView(destinationSystemCalendarIds, Integer.toString(calendar.local_id), calendar.name);
			}
		}
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SELECT_CALENDARS_TO_SYNC_WITH_SYSTEM;
	}
	
	@Override
	protected void initComponents(View rootView) {
		super.initComponents(rootView);
		
		this.refreshUI();
	}
	
	@Override
	protected boolean isInitiallyGlobalChecked() {
		// The global switch starts checked when at least one destination ID is stored.
		return !this.controller.getSettingsManager().getDestinationSystemCalendarIds().isEmpty();
	}
	
	@Override
	protected void onGlobalChecked(boolean isChecked) {
		// Only unchecking does anything here. It clears every ID, restarts sync and rebuilds the
		// rows so they all show as unchecked.
		if (!isChecked) {
			this.controller.getSettingsManager().clearDestinationSystemCalendarId();
			this.controller.getScheduleManager().invalidateCacheAndStartSync();
			this.refreshUI();
		}
	}
	
	@Override
	protected void refreshUIImpl(final Runnable refreshEndRunnable) {
		// The database callback may arrive on another thread, so the rows are rebuilt inside
		// runOnUiThread. The destination IDs are read at that moment, so the latest toggles are
		// reflected, and refreshEndRunnable runs only after the rows exist.
		this.controller.getScheduleManager().getAllCalendarsListFromLocalDB(new CallbackNN<List<UserCalendar>>() {
			@Override
			public void result(@NonNull final List<UserCalendar> result) {
				SelectCalendarsToSyncWithSystemSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SelectCalendarsToSyncWithSystemSubPage.this.refreshUIRun(SelectCalendarsToSyncWithSystemSubPage.this.controller.getSettingsManager().getDestinationSystemCalendarIds(), result);
						refreshEndRunnable.run();
					}
				});
			}
		});
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// close the page if permission 4 is refused
		this.controller.getMainActivity().getPermissionsManager().runActionWithPermission(4, true, new Runnable() {
			@Override
			public void run() {
				//nothing to do
			}
		}, new Runnable() {
			@Override
			public void run() {
				// Runs only through the refusal runnable; the grant runnable is left empty, so an
				// allowed request leaves the page as it is.
				SelectCalendarsToSyncWithSystemSubPage.this.closeSubPage();
			}
		});
	}
	
}
