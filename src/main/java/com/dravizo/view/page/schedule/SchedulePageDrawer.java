/*
 * Builds and keeps current the left-hand drawer of the schedule page: a header with academic
 * integration rows and week/list view radio buttons, a list of checkable calendar rows, and a
 * footer settings button. The constructor wires these views and subscribes to schedule, settings
 * and model events, each of which leads to refreshUI or updateIntegrationUIRun. refreshUI loads
 * calendars from the local database asynchronously, using flags guarded by a shared mutex to skip
 * refreshes during a sync and to merge overlapping requests, then refreshRun on the UI thread
 * groups the calendars into ScheduleDrawerListEntry rows and installs a fresh adapter. Row
 * checkboxes store hidden calendar ids in the settings manager and invalidate the schedule cache.
 */
package com.dravizo.view.page.schedule;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.systemcalendars.SystemCalendarInfo;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLDrawerLayout;
import com.dravizo.androidutils.view.uicomponents.OLLIconButton;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationInfo;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.integration.IntegrationConfigPage;
import com.dravizo.view.page.schedule.subpage.NewOrEditSemesterSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarDetailsSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarsListSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SelectCalendarsToSyncWithSystemSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.SchoolCourseListSubPage;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Created for a SchedulePage whose page view must contain the drawer, its header button and its
 * list view; the drawer keeps no calendar data of its own and rebuilds its whole list from the
 * database on each refresh.
 */
class SchedulePageDrawer {

	//controller
	private final OLLController controller;
	private final MainView mainView;

	//drawer UI
	private final OLLDrawerLayout feedPageDrawer;
	/**
	 * Its header and footer are added once in the constructor; only its adapter and item click
	 * listener are replaced on each refreshRun.
	 */
	private final ListView drawerListView;

	//integration details
	private final View integrationTitleView;
	/**
	 * Header rows for the course and event integrations; each is hidden by updateIntegrationUIRun
	 * when its account reports no integration info.
	 */
	private final View courseIntegrationContainer;
	private final View eventIntegrationContainer;

	/**
	 * constructor
	 * initial building of the UI
	 * @param mainView
	 * @param parentPage
	 * @param pageView
	 */
	SchedulePageDrawer(MainView mainView, final SchedulePage parentPage, View pageView) {
		this.controller = mainView.getController();
		this.mainView = mainView;

		// listener to open the drawer
		OLLIconButton drawerButton = (OLLIconButton) pageView.findViewById(R.id.header_drawer_button);
		this.feedPageDrawer = (OLLDrawerLayout) pageView.findViewById(R.id.page_schedule_drawer);
		// The header button shows the drawer's own icon and toggles the left drawer: a click on an
		// open drawer closes it, otherwise it opens it.
		drawerButton.getIconImageView().setImageDrawable(this.feedPageDrawer.getAssociatedDrawerDrawable());
		drawerButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.HEADER_DRAWER) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {

				if (SchedulePageDrawer.this.feedPageDrawer.isDrawerOpen(Gravity.LEFT)) {
					SchedulePageDrawer.this.feedPageDrawer.closeDrawer(Gravity.LEFT);
				} else {
					SchedulePageDrawer.this.feedPageDrawer.openDrawer(Gravity.LEFT);
				}
			}

		});

		this.drawerListView = (ListView) pageView.findViewById(R.id.page_schedule_drawer_listview);

		// header / footer
		View header = AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity())
				.inflate(R.layout.page_schedule_drawer_header, null);
		View footer = AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity())
				.inflate(R.layout.page_schedule_drawer_footer, null);

		// Added before any adapter is set, as older platform versions require; positions reported
		// by the list count the header, which is why the item click handler in refreshRun checks
		// the item's type.
		this.drawerListView.addHeaderView(header);
		this.drawerListView.addFooterView(footer);

		//integration
		this.integrationTitleView = header.findViewById(R.id.page_schedule_drawer_header_integration_title_header);
		// The view holder tags are set here, before updateIntegrationUIRun passes these containers
		// to SimpleListElementDisplay.getViewForListAdapter as existing row views.
		this.courseIntegrationContainer = header.findViewById(R.id.page_schedule_drawer_header_course_integration_container);
		this.courseIntegrationContainer.setTag(new SimpleListElementDisplay.SimpleListElementViewHolder(this.courseIntegrationContainer));
		this.eventIntegrationContainer = header.findViewById(R.id.page_schedule_drawer_header_event_integration_container);
		this.eventIntegrationContainer.setTag(new SimpleListElementDisplay.SimpleListElementViewHolder(this.eventIntegrationContainer));

		// Both rows delegate to integrationRowClicked with the matching account info; the action
		// actually reported, INTEGRATION_DETAILS, is sent only when a page opens.
		this.courseIntegrationContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
				courseIntegrationRowClicked(uiActionListenerCallback);
			}
		});
		this.eventIntegrationContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
				eventIntegrationRowClicked(uiActionListenerCallback);
			}
		});


		//radio button to set week view
		RadioButton weekViewRadioButton = (RadioButton) header.findViewById(R.id.page_schedule_drawer_header_weekview_rb);
		RadioButton listViewRadioButton = (RadioButton) header.findViewById(R.id.page_schedule_drawer_header_list_view_rb);

		// Initial states are set before the change listeners are attached, so restoring the saved
		// mode neither writes settings nor reports an action.
		weekViewRadioButton.setChecked(this.controller.getSettingsManager().isWeekViewMode());
		listViewRadioButton.setChecked(this.controller.getSettingsManager().isWeekViewMode() == false);

		//a simple check changed listener
		final OLLAOnCheckListener checkListener = new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {

			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback uiActionListenerCallback) {
				// Here isChecked means week view is selected, not the clicked button's own state:
				// the wrappers below pass true for the week button and false for the list button.
				// The setting is saved before parentPage.updateLayout runs.
				SchedulePageDrawer.this.controller.getSettingsManager().setWeekViewMode(isChecked);
				parentPage.updateLayout();

				// Reports the specific button action instead of the UNDEFINED action the listener
				// was built with.
				if (isChecked) {
					uiActionListenerCallback.onUIActionCompleted(OLLAAppAction.WEEK_VIEW_BUTTON);
				} else {
					uiActionListenerCallback.onUIActionCompleted(OLLAAppAction.LIST_VIEW_BUTTON);
				}
			}
		};

		//the same listener serves both buttons: only the button that becomes checked forwards the event
		weekViewRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// A false event, such as this button losing its check, is ignored, so a switch
					// between modes is handled once, by the button that gained the check.
					checkListener.onCheckedChanged(buttonView, true);
				}
			}
		});
		listViewRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The list button maps its own check to week mode false, so switching away
					// from week view saves false and reports LIST_VIEW_BUTTON.
					checkListener.onCheckedChanged(buttonView, false);
				}
			}
		});

		//settings button in footer
		footer.findViewById(R.id.page_schedule_drawer_footer_settings_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SETTINGS_BUTTON) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
				// The footer click only reports SETTINGS_BUTTON through the callback; nothing else
				// is done here.
				uiActionListenerCallback.onUIActionCompleted();
			}
		});

		// An empty adapter lets the header and footer show before the first asynchronous refresh
		// replaces it with a populated one in refreshRun.
		this.drawerListView.setAdapter(new OLLArrayAdapter<ScheduleDrawerListEntry>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1));

		//do the first refresh
		refreshUI();


		//listen for changes in the courses
		parentPage.addScheduleListener(new OLLScheduleAdapter() {

			@Override
			public void userCalendarRemoved(int calendarId) {
				refreshUI();
			}

			@Override
			public void userCalendarChanged(@NonNull UserCalendar calendar) {
				refreshUI();
			}

			@Override
			public void userCalendarAdded(UserCalendar calendar) {
				refreshUI();
			}

			// Status 2 leaves the flag and the list unchanged; any other status first sets
			// waitingForSyncEnd and then clears it in the second check, so every change to a
			// status other than 2 ends in refreshUI. Example: when the status moves from 2 to any
			// other value, both checks pass and the list is reloaded.
			@Override
			public void syncingStatusChanged() {
				// status 2 means a sync is in progress
				if (SchedulePageDrawer.this.controller.getScheduleManager().getSyncingStatus() != 2) {
					SchedulePageDrawer.this.waitingForSyncEnd = true;
				}

				if (SchedulePageDrawer.this.waitingForSyncEnd && SchedulePageDrawer.this.controller.getScheduleManager().getSyncingStatus() != 2) {
					SchedulePageDrawer.this.waitingForSyncEnd = false;
					refreshUI();
				}
			}

			@Override
			public void schoolCoursesChanged() {
				refreshUI();
			}
		});
		
		parentPage.addSettingsListener(new OLLSettingsAdapter() {
			
			@Override
			public void systemCalendarsSyncSettingsChanged() {
				refreshUI();
			}
		});

		// listen for academic account changes (for integration info)
		parentPage.addModelListener(new OLLModelAdapter() {
			@Override
			public void academicAccountChanged() {
				// Model events are posted to the UI thread because updateIntegrationUIRun changes
				// view visibility and content directly.
				SchedulePageDrawer.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateIntegrationUIRun();
					}
				});
			}
		});

		// update to current state (for integration info)
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateIntegrationUIRun();
			}
		});

		// A second refreshUI after the listeners are registered; if the query started by the
		// earlier call has not returned yet, this call only sets needOneMoreRefresh and the list
		// is reloaded once more after that query ends.
		refreshUI();
	}

	/**
	 * action to link a phone calendar to the app
	 */
	private void actionLinkPhoneToApp() {
		// The calendars already linked are passed as the exclusion set, so the picker offers only
		// calendars not yet linked; the chosen calendar's id is then added and the set saved back
		// through setSourceSystemCalendarIds.
		selectSystemCalendar(this.controller, this.controller.getSettingsManager().getSourceSystemCalendarIds(), new Callback<SystemCalendarInfo>() {

			@Override
			public void result(@Nullable SystemCalendarInfo sci) {
				if (sci != null) {
					// add to system source calendar ids
					Set<Long> set = SchedulePageDrawer.this.controller.getSettingsManager().getSourceSystemCalendarIds();
					// The set is read again here, at selection time, rather than reusing the
					// exclusion set captured when the picker opened.
					set.add(sci.calendarId);
					SchedulePageDrawer.this.controller.getSettingsManager().setSourceSystemCalendarIds(set);
				}
			}
		});
	}

	/**
	 * create a list element for a school calendar
	 * @param res
	 * @param c
	 * @param subtitle
	 */
	private void addSchoolCalendarDrawerListElement(ArrayList<ScheduleDrawerListEntry> res, final UserCalendar c, String subtitle) {
		// A calendar is shown checked unless its id, as a decimal string, is in the unchecked ids
		// set; a calendar with id 42 is hidden by the entry "42". Ids are stored as strings so
		// they can share the set with the prefixed system calendar ids.
		final boolean shouldBeChecked = !this.controller.getSettingsManager().getUncheckedCalendarIds().contains(Integer.toString(c.id));
		OLLAOnCheckListener checkListener = new OLLAOnCheckListener(OLLAAppAction.SCHEDULE_CALENDAR_CHECK) {

			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback uiActionListenerCallback) {
				if (isChecked) {
					SchedulePageDrawer.this.controller.getSettingsManager().removeUncheckedCalendarId(Integer.toString(c.id));
				} else {
					SchedulePageDrawer.this.controller.getSettingsManager().addUncheckedCalendarId(Integer.toString(c.id));
				}
				// The cache is invalidated only after the unchecked set has been updated, so it is
				// dropped once the new visibility is stored.
				SchedulePageDrawer.this.controller.getScheduleManager().invalidateCache();
				uiActionListenerCallback.onUIActionCompleted();
			}
		};

		// Selecting the row opens the details page, keyed by the calendar's local_id rather than
		// its id.
		OLLAOnItemClickListener onSubItemClickListener = new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id,
					OLLAUIActionListenerCallback uiActionListenerCallback) {
				SchedulePageDrawer.this.mainView.openPage(new SchoolCalendarDetailsSubPage(SchedulePageDrawer.this.mainView, c.local_id));
				uiActionListenerCallback.onUIActionCompleted();
			}
		};

		// School calendar rows have a checkbox and a row click but no add or settings button;
		// additional calendars pass a null subtitle, which hides the description line.
		res.add(ScheduleDrawerListEntry.createCheckableEntry(checkListener, shouldBeChecked, c.name,
				subtitle, onSubItemClickListener, null, null));
	}

	/**
	 * action triggered when course integration is clicked
	 * @param uiActionListenerCallback
	 */
	private void courseIntegrationRowClicked(OLLAUIActionListenerCallback uiActionListenerCallback) {
		integrationRowClicked(this.controller.getAcademicAccountManager().getCoursesAcademicAccountInfo(), uiActionListenerCallback);
	}

	/**
	 * create adapter for the Schedule drawer listview
	 * @param controller
	 * @param entries
	 * @return
	 */
	@NonNull
	private static OLLArrayAdapter<ScheduleDrawerListEntry> createCalendarsPageListEntryArrayAdapter(final OLLController controller,
			ArrayList<ScheduleDrawerListEntry> entries) {
		// Rows come in two kinds decided by onItemClickListener: title entries have none and use
		// the shared title view with an optional Add button, while calendar rows have one and use
		// DrawerElementViewHolder.
		return new OLLArrayAdapter<ScheduleDrawerListEntry>(controller.getMainActivity(), android.R.layout.simple_list_item_1, entries) {

			@Override
			public int getItemViewType(int position) {
				ScheduleDrawerListEntry entry = this.getItem(position);
				assert entry != null;
				// The view type must follow the same rule as ollGetView, and getViewTypeCount must
				// return 2, so that the list only hands back a recycled view of the matching kind
				// as convertView.
				return (entry.onItemClickListener == null) ? 0 : 1;
			}

			@Override
			public boolean ollIsEnabled(int position) {
				ScheduleDrawerListEntry entry = this.getItem(position);
				assert entry != null;
				// Only rows with an item click listener are enabled, so title rows are not
				// clickable.
				return entry.onItemClickListener != null;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				ScheduleDrawerListEntry entry = this.getItem(position);
				assert entry != null;

				if (entry.onItemClickListener == null) {
					SimpleListElementDisplay.SimpleListTitleViewHolder viewHolder = OLLListElementDisplay.getTitleViewHolderForListAdapter(controller, convertView, parent);

					viewHolder.titleTextView.setText(entry.title);
					// The button is hidden or shown on every bind because the view may be recycled
					// from a title that had a different add listener or none.
					if (entry.addButtonOnClickListener == null) {
						viewHolder.actionButton.setVisibility(View.GONE);
					} else {
						viewHolder.actionButton.setText(R.string.add);
						viewHolder.actionButton.setVisibility(View.VISIBLE);
						viewHolder.actionButton.setOnClickListener(entry.addButtonOnClickListener);
					}

					return viewHolder.rootView;
				} else {
					return DrawerElementViewHolder.getViewHolder(controller.getMainView(), parent, convertView, entry);
				}
			}
		};
	}

	/**
	 * create the small row params for an academic account and integration
	 * @param activity
	 * @param account
	 * @param integrationInfo
	 * @return
	 */
	private static SimpleListElementDisplay.SLEDParams.Builder createRowForIntegration(Activity activity, @NonNull AcademicAccountInfo account, @NonNull IntegrationInfo integrationInfo) {
		String longDescription;
		// An account info without an academic account yet gets the connect prompt, and one with an
		// account gets the connected status text; both name the integration by its short name.
		if (account.getAcademicAccount() == null) {// not finished yet
			longDescription = activity.getString(R.string.integration_connect_action_text, integrationInfo.integration_short_name);
		} else {
			longDescription = activity.getString(R.string.integration_connected_status_text, integrationInfo.integration_short_name);
		}

		// Rows use the small layout with an icon size of 32, no icon outline, and the chosen text
		// as the long description.
		return new SimpleListElementDisplay.SLEDParams.Builder().setLayout(SimpleListElementDisplay.RowLayout.SMALL_ROW).setLongDescription(longDescription)
				.setIcon(OLLController.getIntegrationIcon(integrationInfo)).setIconBackgroundOutline(false).setIconSize(32);
	}

	/**
	 * callback when a event integration is clicked
	 * @param uiActionListenerCallback
	 */
	private void eventIntegrationRowClicked(OLLAUIActionListenerCallback uiActionListenerCallback) {
		integrationRowClicked(this.controller.getAcademicAccountManager().getEventsAcademicAccountInfo(), uiActionListenerCallback);
	}

	/**
	 * generic method for when a integration is clicked
	 * @param account
	 * @param uiActionListenerCallback
	 */
	private void integrationRowClicked(@NonNull AcademicAccountInfo account, @NonNull OLLAUIActionListenerCallback uiActionListenerCallback) {
		// When the account has no integration info nothing opens and the callback is not
		// completed, so no action is reported.
		IntegrationInfo ii = account.getIntegrationInfo();
		if (ii != null) {
			this.mainView.openPage(new IntegrationConfigPage(this.mainView, account, ii));
			uiActionListenerCallback.onUIActionCompleted(OLLAAppAction.INTEGRATION_DETAILS);
		}
	}

	/**
	 * refresh UI after we got the calendars / courses list
	 * @param res
	 */
	private void refreshRun(List<UserCalendar> res, List<SystemCalendarInfo> systemCalendars) {

		//sort calendars to make sure they are displayed in the good order
		Collections.sort(res, new Comparator<UserCalendar>() {

			@Override
			public int compare(UserCalendar lhs, UserCalendar rhs) {
				// Orders by active-from time ascending, with null entries first. Example:
				// calendars active from 300, 100 and 200 sort to 100, 200, 300.
				return lhs == rhs ? 0 : lhs == null ? -1 : rhs == null ? 1 : Long.compare(lhs.getActiveFromValueMillis(), rhs.getActiveFromValueMillis());
			}
		});

		// build list entries
		ArrayList<ScheduleDrawerListEntry> entries = new ArrayList<>();

		// filter the calendars by type
		List<UserCalendar> courses = new ArrayList<>();
		List<UserCalendar> schoolCals = new ArrayList<>();
		List<UserCalendar> orientationCals = new ArrayList<>();
		List<UserCalendar> additionalCals = new ArrayList<>();

		// Walking the sorted list from its end reverses the order, so each group lists the latest
		// active-from first: with 100, 200, 300 a group receives 300, 200, 100. Each element is
		// removed after it is read, so the caller's list is empty afterwards; removing from the
		// end keeps the remaining indices valid.
		for (int i = res.size() - 1; i >= 0; --i) {
			UserCalendar c = res.get(i);

			// Types 1 and 10 both go to courses; a calendar whose type matches none of the five
			// values is dropped from the drawer.
			if (c.type == 1) {
				courses.add(c);
			} else if (c.type == 10) {
				courses.add(c);
			} else if (c.type == 6) {
				orientationCals.add(c);
			} else if (c.type == 5) {
				schoolCals.add(c);
			} else if (c.type == 11) {
				additionalCals.add(c);
			}

			res.remove(i);
		}

		// The My courses title and its rows appear only when at least one course exists; its add
		// button opens the school course list.
		if (courses.isEmpty() == false) {
			entries.add(ScheduleDrawerListEntry.createTitleListEntry(Utils.toUpperCase(this.controller.getMainActivity().getString(R.string.my_courses)),
					new OLLAOnClickListener(OLLAAppAction.ADD_BUTTON) {

						@Override
						public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
							SchedulePageDrawer.this.mainView.openPage(new SchoolCourseListSubPage(SchedulePageDrawer.this.mainView));
							uiActionListenerCallback.onUIActionCompleted();
						}
					}));

			for (final UserCalendar c : courses) {
				// Same unchecked-id rule as school calendars. Course rows additionally get a
				// settings button that opens the semester edit page for the calendar, and a row
				// click that opens its timetable.
				final boolean shouldBeChecked = !this.controller.getSettingsManager().getUncheckedCalendarIds().contains(Integer.toString(c.id));
				OLLAOnCheckListener onCheckListener = new OLLAOnCheckListener(OLLAAppAction.SCHEDULE_CALENDAR_CHECK) {

					@Override
					protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback uiActionListenerCallback) {
						if (isChecked) {
							SchedulePageDrawer.this.controller.getSettingsManager().removeUncheckedCalendarId(Integer.toString(c.id));
						} else {
							SchedulePageDrawer.this.controller.getSettingsManager().addUncheckedCalendarId(Integer.toString(c.id));
						}

						SchedulePageDrawer.this.controller.getScheduleManager().invalidateCache();
						uiActionListenerCallback.onUIActionCompleted();
					}
				};

				OLLAOnItemClickListener onItemClickListener2 = new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

					@Override
					protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback uiActionListenerCallback) {
						SchedulePageDrawer.this.mainView.openPage(new TimeTableSubPage(SchedulePageDrawer.this.mainView, c));
					}
				};

				OLLAOnClickListener settingsButtonListener2 = new OLLAOnClickListener(OLLAAppAction.SETTINGS_BUTTON) {

					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
						SchedulePageDrawer.this.mainView.openPage(new NewOrEditSemesterSubPage(SchedulePageDrawer.this.mainView, c));
					}
				};

				entries.add(ScheduleDrawerListEntry.createCheckableEntry(onCheckListener, shouldBeChecked, c.name, null, onItemClickListener2, null, settingsButtonListener2));
			}
		}

		// The school calendars title is added even when there are no school calendars, so its add
		// button is always available.
		entries.add(ScheduleDrawerListEntry.createTitleListEntry(Utils.toUpperCase(this.controller.getMainActivity().getString(R.string.school_calendars)),
				new OLLAOnClickListener(OLLAAppAction.ADD_BUTTON) {

					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
						ArrayList<AndroidUtils.MultiChoiceDialogChoice> choices = new ArrayList<>();

						choices.add(new AndroidUtils.MultiChoiceDialogChoice(R.string.academic_calendar, OLLAAppAction.ROW_SELECTION, new Runnable() {

							@Override
							public void run() {
								// The add dialog offers two choices, which pass 5 and 6, the same
								// type values refreshRun uses to fill the academic and orientation
								// groups.
								SchedulePageDrawer.this.mainView.openPage(new SchoolCalendarsListSubPage(SchedulePageDrawer.this.mainView,
										5, 0));
							}
						}));
						choices.add(new AndroidUtils.MultiChoiceDialogChoice(R.string.orientation_calendar, OLLAAppAction.ROW_SELECTION, new Runnable() {

							@Override
							public void run() {
								SchedulePageDrawer.this.mainView.openPage(new SchoolCalendarsListSubPage(SchedulePageDrawer.this.mainView,
										6, 0));
							}
						}));

						AndroidUtils.showMultiChoiceDialog(SchedulePageDrawer.this.controller.getMainActivity(), R.string.add_a_calendar, choices);
						uiActionListenerCallback.onUIActionCompleted();
					}
				}));

		// Group order is fixed: academic, then orientation, then additional calendars, each with
		// the latest active-from first from the reversed walk.
		if (schoolCals.isEmpty() == false || orientationCals.isEmpty() == false || additionalCals.isEmpty() == false) {

			for (UserCalendar c : schoolCals) {
				addSchoolCalendarDrawerListElement(entries, c, this.controller.getMainActivity().getString(R.string.academic_calendar));
			}

			for (UserCalendar c : orientationCals) {
				addSchoolCalendarDrawerListElement(entries, c, this.controller.getMainActivity().getString(R.string.orientation_calendar));
			}

			for (UserCalendar c : additionalCals) {
				addSchoolCalendarDrawerListElement(entries, c, null);
			}
		}

		// The linked calendars title is also always present; its add button runs the permission
		// check and picker in actionLinkPhoneToApp.
		entries.add(ScheduleDrawerListEntry.createTitleListEntry(Utils.toUpperCase(this.controller.getMainActivity().getString(R.string.linked_calendars)),
				new OLLAOnClickListener(OLLAAppAction.ADD_BUTTON) {

					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
						actionLinkPhoneToApp();
					}
				}));

		if (systemCalendars.isEmpty() == false) {
			for (final SystemCalendarInfo sci : systemCalendars) {

				// System calendar ids get a "SYSTEM-" prefix before being checked against the
				// unchecked set, so they cannot collide with user calendar ids in the same set:
				// system calendar 7 is stored as "SYSTEM-7" while user calendar 7 is stored as
				// "7".
				final String systemCalendarId = "SYSTEM-" + sci.calendarId;
				final boolean shouldBeChecked = !this.controller.getSettingsManager().getUncheckedCalendarIds().contains(systemCalendarId);
				OLLAOnCheckListener onCheckListener = new OLLAOnCheckListener(OLLAAppAction.SCHEDULE_CALENDAR_CHECK) {

					@Override
					protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback uiActionListenerCallback) {
						if (isChecked) {
							SchedulePageDrawer.this.controller.getSettingsManager().removeUncheckedCalendarId(systemCalendarId);
						} else {
							SchedulePageDrawer.this.controller.getSettingsManager().addUncheckedCalendarId(systemCalendarId);
						}
						SchedulePageDrawer.this.controller.getScheduleManager().invalidateCache();

						uiActionListenerCallback.onUIActionCompleted();
					}
				};

				OLLAOnItemClickListener onItemClickListener2 = new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

					@Override
					protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback uiActionListenerCallback) {
						// Clicking a linked system calendar row asks to unlink it rather than
						// opening details; the callback is completed right after the unlink dialog
						// is requested.
						unlinkSourceSystemCalendarAction(sci);
						uiActionListenerCallback.onUIActionCompleted();
					}
				};

				entries.add(ScheduleDrawerListEntry.createCheckableEntry(onCheckListener, shouldBeChecked, sci.displayName,
						this.controller.getMainActivity().getString(R.string.device_system_calendar), onItemClickListener2, null, null));
			}
		}

		// The last row has no checkbox but is enabled because it has an item click, which opens
		// the page choosing app calendars to sync with the system.
		entries.add(ScheduleDrawerListEntry.createCheckableEntry(this.controller.getMainActivity().getString(R.string.link_app_calendars_to_system),
				this.controller.getMainActivity().getString(R.string.configure), new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

					@Override
					protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id,
							OLLAUIActionListenerCallback uiActionListenerCallback) {
						SchedulePageDrawer.this.mainView.openPage(new SelectCalendarsToSyncWithSystemSubPage(SchedulePageDrawer.this.mainView));
						uiActionListenerCallback.onUIActionCompleted();
					}
				}));


		// build adapter
		OLLArrayAdapter<ScheduleDrawerListEntry> adapter = createCalendarsPageListEntryArrayAdapter(this.controller, entries);
		// A new adapter is built on each refresh instead of updating the existing one, and the
		// item click listener is set again with it.
		this.drawerListView.setAdapter(adapter);
		this.drawerListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback uiActionListenerCallback) {
				// Positions count the header, so the item is read through the list view, which
				// accounts for it; the header and footer yield no ScheduleDrawerListEntry and are
				// skipped by the instanceof check.
				Object obj = SchedulePageDrawer.this.drawerListView.getItemAtPosition(position);
				if (obj instanceof ScheduleDrawerListEntry) {
					ScheduleDrawerListEntry entry = (ScheduleDrawerListEntry) obj;
					if (entry.onItemClickListener != null) {
						// The entry's own listener receives the position as the list reports it,
						// header included.
						entry.onItemClickListener.onItemClick(parent, view, position, id);
					}
				}
			}
		});
	}

	/**
	 * Any exception thrown while listing calendars or building the dialog is caught and only
	 * printed, so such a failure shows nothing and the callback is never called.
	 */
	private static void selectSystemCalendar(@NonNull final OLLController controller, @NonNull final Set<Long> excludedCalendarIds,
			@NonNull final Callback<SystemCalendarInfo> callback) {
		// request type 4: calendar access
		controller.getMainActivity().getPermissionsManager().runActionWithPermission(4, true, new Runnable() {

			@Override
			public void run() {
				try {
					selectSystemCalendarRun(controller, excludedCalendarIds, callback);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds one dialog choice per calendar, labeled with its display name; picking a choice hands
	 * that calendar to the callback.
	 */
	private static void selectSystemCalendarRun(@NonNull OLLController controller, @NonNull List<SystemCalendarInfo> systemCalendarList,
			@NonNull final Callback<SystemCalendarInfo> callback) {
		List<AndroidUtils.MultiChoiceDialogChoice> choices = new ArrayList<>();
		for (final SystemCalendarInfo sci : systemCalendarList) {
			choices.add(new AndroidUtils.MultiChoiceDialogChoice(sci.displayName, OLLAAppAction.ROW_SELECTION, new Runnable() {

				@Override
				public void run() {
					callback.result(sci);
				}
			}));
		}

		AndroidUtils.showMultiChoiceDialog(controller.getMainActivity(), R.string.select_system_calendar, choices);
	}

	/**
	 * Loads the device calendars, drops those whose ids are in the exclusion set, then either
	 * shows a toast when none remain or hands the rest to the list overload.
	 */
	private static void selectSystemCalendarRun(@NonNull final OLLController controller, @NonNull final Set<Long> excludedCalendarIds,
			@NonNull final Callback<SystemCalendarInfo> callback) {

		List<SystemCalendarInfo> systemCalendarList = AndroidUtils.getSystemCalendarsList(controller.getMainActivity(), false);
		// Removing from the end keeps the indices of elements not yet visited valid. Example: with
		// ids 3, 5, 8 and 5 excluded, index 2 is kept, index 1 removed, index 0 kept.
		for (int i = systemCalendarList.size() - 1; i >= 0; i--) {
			if (excludedCalendarIds.contains(systemCalendarList.get(i).calendarId)) {
				systemCalendarList.remove(i);
			}
		}

		if (systemCalendarList.isEmpty()) {
			AndroidUtils.showShortToastMessage(controller.getMainActivity(), R.string.no_system_calendar_to_select);
		} else {
			selectSystemCalendarRun(controller, systemCalendarList, callback);
		}
	}

	/**
	 * Removes the calendar's id from the linked source set through the confirmation dialog; the
	 * set is read and saved back only when the dialog runs the action.
	 */
	private void unlinkSourceSystemCalendarAction(@NonNull final SystemCalendarInfo systemCalendarInfo) {
		unlinkSystemCalendarAction(new Runnable() {

			@Override
			public void run() {
				Set<Long> set = SchedulePageDrawer.this.controller.getSettingsManager().getSourceSystemCalendarIds();
				set.remove(systemCalendarInfo.calendarId);
				SchedulePageDrawer.this.controller.getSettingsManager().setSourceSystemCalendarIds(set);
			}
		});
	}

	/**
	 * Hands the given action to the yes/no dialog, using the unlink title and question strings.
	 */
	private void unlinkSystemCalendarAction(@NonNull final Runnable runnable) {
		AndroidUtils.showYesNoDialogWithResId(this.controller.getMainActivity(), R.string.unlink_calendar, R.string.unlink_calendar_question, R.string.yes, R.string.no,
				new Runnable() {

					@Override
					public void run() {
						runnable.run();
					}
				});
	}

	/**
	 * update the integration info of the current academic account (if we support one)
	 */
	private void updateIntegrationUIRun() {
		// shouldShow becomes true if either integration has info and controls the shared title.
		// Example: course info missing and event info present hides the course row but shows the
		// title and the event row.
		boolean shouldShow = false;

		AcademicAccountInfo courseAcademicAccountInfo = this.controller.getAcademicAccountManager().getCoursesAcademicAccountInfo();
		IntegrationInfo ii = courseAcademicAccountInfo.getIntegrationInfo();
		if (ii == null) {// courses integration not supported, hide this container
			this.courseIntegrationContainer.setVisibility(View.GONE);
		} else {// academic Account supported
			// update account description
			shouldShow = true;
			this.courseIntegrationContainer.setVisibility(View.VISIBLE);
			SimpleListElementDisplay.SLEDParams.Builder builder = createRowForIntegration(this.controller.getMainActivity(), courseAcademicAccountInfo, ii);
			SimpleListElementDisplay.getViewForListAdapter(this.controller.getMainActivity(), this.courseIntegrationContainer, null, builder);
		}

		AcademicAccountInfo eventsAcademicAccountInfo = this.controller.getAcademicAccountManager().getEventsAcademicAccountInfo();
		IntegrationInfo eventII = eventsAcademicAccountInfo.getIntegrationInfo();
		if (eventII == null) {// events integration not supported, hide this container
			this.eventIntegrationContainer.setVisibility(View.GONE);
		} else {// Events Account supported
			// update account description
			shouldShow = true;
			this.eventIntegrationContainer.setVisibility(View.VISIBLE);
			SimpleListElementDisplay.SLEDParams.Builder builder = createRowForIntegration(this.controller.getMainActivity(), eventsAcademicAccountInfo, eventII);
			SimpleListElementDisplay.getViewForListAdapter(this.controller.getMainActivity(), this.eventIntegrationContainer, null, builder);
		}

		this.integrationTitleView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * close the drawer if open
	 * @return true if the drawer was open, otherwise false
	 */
	public boolean interceptBackButtonAction() {
		// Returns whether the drawer was open, so the caller can treat the back press as consumed
		// when this call closed it.
		boolean open = this.feedPageDrawer.isDrawerOpen(Gravity.LEFT);
		if (open) {
			this.feedPageDrawer.closeDrawer(Gravity.LEFT);
		}
		return open;
	}

	boolean isHorizontalDisplay() {
		// Horizontal display follows the saved week view mode.
		return this.controller.getSettingsManager().isWeekViewMode();
	}

	/**
	 * Reloads the calendar list asynchronously, with one database query at a time: a call during a
	 * query sets needOneMoreRefresh, and any number of such calls collapse into one extra refresh
	 * started when the query returns. A call while the sync status is 2 sets waitingForSyncEnd and
	 * does nothing else.
	 */
	public void refreshUI() {

		synchronized (this.refreshQueriesMutex) {
			// status 2 means a sync is in progress
			if (this.controller.getScheduleManager().getSyncingStatus() == 2) {
				this.waitingForSyncEnd = true;
				return;
			}

			//if we are already refreshing, don't do it in parallel
			//but if a refresh is requested, set the activity in a "needOneMoreRefresh" mode,
			//and when the refresh ends, if some refresh requests were sent, we will trigger a new refresh
			//this will allow to make sure our UI is up-to-date, while avoiding refreshing too much and causing synchronising issues
			if (this.refreshing) {
				this.needOneMoreRefresh = true;
				return;
			}

			// Only the flag is set under the lock; the query is started after the lock is
			// released.
			this.refreshing = true;
		}

		//refresh the courses
		this.controller.getScheduleManager().getAllCalendarsListFromLocalDB(new CallbackNN<List<UserCalendar>>() {
			// The flags are reset as soon as results arrive, before the system calendars are read
			// and the list rendered, so a pending refresh starts a new query while this result is
			// still being shown.
			@Override
			public void result(@NonNull final List<UserCalendar> res) {
				synchronized (SchedulePageDrawer.this.refreshQueriesMutex) {
					SchedulePageDrawer.this.refreshing = false;
					if (SchedulePageDrawer.this.needOneMoreRefresh) {
						SchedulePageDrawer.this.needOneMoreRefresh = false;
						refreshUI(); //trigger a new refresh!
					}
				}

				// get latest list of linked system calendars
				final Set<Long> sourceSystemCalendarIds = SchedulePageDrawer.this.controller.getSettingsManager().getSourceSystemCalendarIds();
				// Only linked system calendars still reported by the device are kept; with no
				// linked ids the device is not queried. A failure while listing them is printed
				// and leaves this list empty or partly filled, and the user calendars are still
				// rendered.
				final List<SystemCalendarInfo> systemCalendarInfoList = new ArrayList<>();
				try {
					if (sourceSystemCalendarIds.isEmpty() == false) {

						for (SystemCalendarInfo sci : AndroidUtils.getSystemCalendarsList(SchedulePageDrawer.this.controller.getMainActivity(), false)) {
							if (sourceSystemCalendarIds.contains(sci.calendarId)) {
								systemCalendarInfoList.add(sci);
							}
						}
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}

				// refreshRun runs on the UI thread because it replaces the adapter; it sorts and
				// empties the result list it receives.
				SchedulePageDrawer.this.controller.getMainActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						refreshRun(res, systemCalendarInfoList);
					}
				});
			}
		});
	}

	/**
	 * Recyclable row view for calendar entries, inflated from the drawer list element layout.
	 */
	public static final class DrawerElementViewHolder extends AbstractOLLViewHolder<ScheduleDrawerListEntry> {

		/**
		 * These initializers run after the superclass constructor returns, so rootView is already
		 * set when the child views are looked up.
		 */
		private View checkboxContainer = this.rootView.findViewById(R.id.component_schedule_drawer_list_element_checkbox_container);
		private CheckBox checkbox = (CheckBox) this.rootView.findViewById(R.id.component_schedule_drawer_list_element_checkbox);
		private TextView titleTextView = (TextView) this.rootView.findViewById(R.id.component_schedule_drawer_list_element_title_textview);
		private TextView descriptionTextView = (TextView) this.rootView.findViewById(R.id.component_schedule_drawer_list_element_description_textview);
		private View settingsButton = this.rootView.findViewById(R.id.component_schedule_drawer_list_element_settings_button);

		public DrawerElementViewHolder(@NonNull MainView mainView, ViewGroup parent) {
			super(mainView, parent);
		}

		public static View getViewHolder(MainView mainView, ViewGroup parent, View child, @Nullable ScheduleDrawerListEntry entry) {
			return getViewHolderRootView(DrawerElementViewHolder.class, mainView, parent, child, entry);
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.component_schedule_drawer_list_element;
		}

		@Override
		protected void setViewHolderContent(ScheduleDrawerListEntry params) {

			// Every part of the view is set on each bind, shown or hidden, because a recycled view
			// may still hold a previous entry's checkbox state, text or listeners; rows without a
			// checkbox also drop the old listener.
			if (params.onCheckedChangeListener == null) {
				this.checkboxContainer.setVisibility(View.GONE);
				this.checkbox.setOnCheckedChangeListener(null);
			} else {
				this.checkboxContainer.setVisibility(View.VISIBLE);
				// The listener is detached before setChecked so that restoring the saved state
				// does not fire the previous row's listener and change its settings.
				this.checkbox.setOnCheckedChangeListener(null);
				this.checkbox.setChecked(params.checkboxChecked);
				this.checkbox.setOnCheckedChangeListener(params.onCheckedChangeListener);
			}

			this.titleTextView.setText(params.title);

			if (params.description == null) {
				this.descriptionTextView.setVisibility(View.GONE);
			} else {
				this.descriptionTextView.setVisibility(View.VISIBLE);
				this.descriptionTextView.setText(params.description);
			}

			if (params.settingsButtonOnClickListener == null) {
				this.settingsButton.setVisibility(View.GONE);
			} else {
				this.settingsButton.setVisibility(View.VISIBLE);
				this.settingsButton.setOnClickListener(params.settingsButtonOnClickListener);
			}
		}
	}


	/**
	 * Lock for the refresh flags used by refreshUI and its database callback, which can run on
	 * different threads.
	 */
	private final Object refreshQueriesMutex = new Object();
	/**
	 * True from the start of a database query until its result arrives.
	 */
	private boolean refreshing = false;
	/**
	 * Set when refreshUI is called during a query; it causes exactly one more refresh when that
	 * query returns.
	 */
	private boolean needOneMoreRefresh = false;
	/**
	 * Set by refreshUI when the sync status is 2 and by syncingStatusChanged, which clears it when
	 * it triggers a refresh.
	 */
	private boolean waitingForSyncEnd = false;

	/**
	 * One drawer row: a title row when onItemClickListener is null, otherwise a calendar row with
	 * an optional checkbox, description and settings button.
	 */
	final static class ScheduleDrawerListEntry {
		@Nullable
		public final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
		/**
		 * Not final: the wrapped check listener updates it on each user change, so a recycled row
		 * rebinds with the latest state instead of the one known at refresh time.
		 */
		public boolean checkboxChecked;
		@NonNull
		public final String title;
		@Nullable
		public final String description;
		@Nullable
		public final OLLAOnItemClickListener onItemClickListener;
		@Nullable
		public final OLLAOnClickListener addButtonOnClickListener;
		@Nullable
		public final OLLAOnClickListener settingsButtonOnClickListener;

		private ScheduleDrawerListEntry(@Nullable final OLLAOnCheckListener onCheckedChangeListener, boolean checkboxChecked,
				@NonNull String title, @Nullable String description,
				@Nullable OLLAOnItemClickListener onItemClickListener, @Nullable OLLAOnClickListener addButtonOnClickListener,
				@Nullable OLLAOnClickListener settingsButtonOnClickListener) {
			if (onCheckedChangeListener == null) {
				this.onCheckedChangeListener = null;
			} else {
				// The wrapper records the new state before calling the given listener, which
				// writes the setting.
				this.onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						ScheduleDrawerListEntry.this.checkboxChecked = isChecked;
						onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
					}
				};
			}
			this.checkboxChecked = checkboxChecked;
			this.title = title;
			this.description = description;
			this.onItemClickListener = onItemClickListener;
			this.addButtonOnClickListener = addButtonOnClickListener;
			this.settingsButtonOnClickListener = settingsButtonOnClickListener;
		}

		@NonNull
		public static ScheduleDrawerListEntry createCheckableEntry(@Nullable OLLAOnCheckListener onCheckedChangeListener, boolean checkboxChecked,
				String title, String description, @Nullable OLLAOnItemClickListener onItemClickListener,
				@Nullable OLLAOnClickListener addButtonOnClickListener, @Nullable OLLAOnClickListener settingsButtonOnClickListener) {
			return new ScheduleDrawerListEntry(onCheckedChangeListener, checkboxChecked, title, description, onItemClickListener,
					addButtonOnClickListener, settingsButtonOnClickListener);
		}

		@NonNull
		public static ScheduleDrawerListEntry createCheckableEntry(String title,
				String description, @Nullable OLLAOnItemClickListener onItemClickListener) {
			// A row with a title, description and item click but no checkbox, add or settings
			// button.
			return createCheckableEntry(null, false, title, description, onItemClickListener, null, null);
		}

		@NonNull
		public static ScheduleDrawerListEntry createTitleListEntry(String title,
				@Nullable OLLAOnClickListener addButtonOnClickListener) {
			// Title rows have no item click, so the adapter gives them the title view type and
			// disables them; a null add listener hides the Add button.
			return createCheckableEntry(null, false, title, null, null, addButtonOnClickListener, null);
		}


	}
}
