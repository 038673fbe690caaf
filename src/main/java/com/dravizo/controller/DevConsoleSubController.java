/*
 * Runs a developer console overlay. startDevConsole sets the shared log verbosity to 2 and
 * installs a receiver that appends every log entry to a static list. It then wires the console
 * views once. The pager holds three pages: an options page with switches and actions, a log list
 * that can be filtered by category, and a list of session and school objects shown as JSON.
 * refreshLogsListView copies the shared list under its lock and rebuilds both lists on the UI
 * thread. shutDownDevConsole detaches the receiver, empties the list and hides the views, but
 * leaves them wired, so a later start only shows the floating buttons again.
 */
package com.dravizo.controller;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.AndroidUtils.MultiChoiceDialogChoice;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnLongClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SLEDParams;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SimpleListElementViewHolder;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.logs.OLLLogsManager.LogCategory;
import com.dravizo.logs.OLLLogsManager.LogEntry;
import com.dravizo.logs.OLLLogsManager.OLLLogsReceiver;
import com.dravizo.model.OLLModel;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.attendance.RatingSubPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.dravizo.logs.OLLLogsManager.LOGS_RECEIVER;
import static com.dravizo.logs.OLLLogsManager.LOGS_VERBOSE_LEVEL;

/**
 * Sub-controller that owns the console's views and listeners. Its state lives in the fields below
 * and in the static LOGS_LIST.
 */
public class DevConsoleSubController extends AbstractSubController {

	/**
	 * Formats each log entry's time for the row title, with the date parts joined by underscores
	 * and the time by colons. It is used only inside the log adapter's getView.
	 */
	@SuppressLint("SimpleDateFormat")
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH:mm:ss");

	/**
	 * Static, so entries are shared by every instance. Every access in this class first locks the
	 * list itself, so the receiver's add never overlaps the UI thread's copy or clear.
	 */
	private static final List<LogEntry> LOGS_LIST = new ArrayList<>();
	private View headerButtonsContainer;
	private OLLViewPagerWrapper viewPager;
	private ListView jsonObjsListView;
	private OLLArrayAdapter<LogEntry> logsListAdapter;

	/**
	 * Doubles as the "UI initialized" flag. It stays null until initUIIfNotInitialized reaches its
	 * last assignment, and it is never reset.
	 */
	private View devButtonsContainer = null;

	/**
	 * Category shown in the log list, or null for all categories. The spinner sets it and
	 * refreshLogsListViewRun reads it.
	 */
	private LogCategory currentlySelectedLogCategoryFilter = null;

	public DevConsoleSubController(OLLController controller, OLLModel model) {
		super(controller, model);
	}

	/**
	 * The receiver is replaced on every call, but the list is not cleared here, so entries
	 * collected before a restart stay. initUIIfNotInitialized must run before the visibility call,
	 * because that call is what assigns devButtonsContainer.
	 */
	public void startDevConsole() {
		LOGS_VERBOSE_LEVEL = 2;
		LOGS_RECEIVER = new OLLLogsReceiver() {

			@Override
			public void logReceived(LogEntry entry) {
				// Locks on the shared list, because the receiver adds entries outside the
				// UI-thread code that copies and clears it.
				synchronized (LOGS_LIST) {
					LOGS_LIST.add(entry);
				}
			}
		};

		this.initUIIfNotInitialized();

		devButtonsContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Configures the Dev Console UI.
	 * Will do nothing if it's already configured.
	 */
	private void initUIIfNotInitialized() {
		// A non-null container means the wiring has already been done. Without this return, a
		// second start would add a second spinner header and another set of listeners.
		if (devButtonsContainer != null) {
			return;
		}

		// Every lookup below depends on this container layout. A missing id would make the
		// following calls throw a NullPointerException.
		View devConsoleContainer = this.controller.getMainView().getPagesContainer().findViewById(R.id.component_dev_console_container);

		headerButtonsContainer = devConsoleContainer.findViewById(R.id.dev_console_header_buttons_container);

		viewPager = devConsoleContainer.findViewById(R.id.component_dev_console_pager);
		// Clears any page-change listener on the pager before its tab colors are set.
		viewPager.setOnPageChangeListener(null);
		viewPager.setTabsColors(Color.BLACK, Color.GRAY);

		// Header Buttons
		{
			View refreshButton = devConsoleContainer.findViewById(R.id.dev_console_header_refresh_button);
			// Tap: rebuild both lists from the current entries. The lock here only covers posting
			// the refresh; the copy itself locks again later on the UI thread, which works because
			// Java monitors are re-entrant.
			refreshButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					synchronized (LOGS_LIST) {
						refreshLogsListView();
					}
				}
			});
			// Long press: drop every collected entry, then refresh so the list shows empty.
			// Returning true consumes the long press.
			refreshButton.setOnLongClickListener(new OLLAOnLongClickListener(OLLAAppAction.UNDEFINED) {
				@Override
				public boolean onLongClickImpl(View v, OLLAUIActionListenerCallback callback) {
					synchronized (LOGS_LIST) {
						LOGS_LIST.clear();
						refreshLogsListView();
						return true;
					}

				}
			});
		}

		// Options
		{
			// Pager pages are addressed by index: 0 holds the options, 1 the log list and 2 the
			// JSON objects list.
			View optionsPage = this.viewPager.getInflatedPageView(0);

			OnOffOptionView startOnLaunchSwitch = optionsPage.findViewById(R.id.dev_console_start_console_on_app_launch);
			startOnLaunchSwitch.setText("Start console on app launch");
			// Each switch shows the stored setting first and gets its listener after that, so
			// showing the initial state does not pass through the listener. Each change is then
			// written straight back to the settings manager.
			startOnLaunchSwitch.setChecked(controller.getSettingsManager().isStartDevConsoleOnAppLaunch());
			startOnLaunchSwitch.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {

				@Override
				protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {
					controller.getSettingsManager().setStartDevConsoleOnAppLaunch(isChecked);
				}
			});

			OnOffOptionView ignoreCustomTilesSwitch = optionsPage.findViewById(R.id.dev_console_ignore_custom_tiles_switch);
			ignoreCustomTilesSwitch.setText("Ignore campus guide tiles customization");
			ignoreCustomTilesSwitch.setChecked(controller.getSettingsManager().isIgnoreCampusGuideTilesCustomization());
			ignoreCustomTilesSwitch.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {

				@Override
				protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {
					controller.getSettingsManager().setIgnoreCampusGuideTilesCustomization(isChecked);
				}
			});

			OnOffOptionView disableMockLocationsSwitch = optionsPage.findViewById(R.id.dev_console_disable_mock_locations_check_switch);
			disableMockLocationsSwitch.setText("Disable mock locations check");
			disableMockLocationsSwitch.setChecked(controller.getSettingsManager().isDisableMockLocationsCheck());
			disableMockLocationsSwitch.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {

				@Override
				protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {
					controller.getSettingsManager().setDisableMockLocationsCheck(isChecked);
				}
			});

			// keep cookies switch
			OnOffOptionView keepCookiesSwitch = optionsPage.findViewById(R.id.dev_console_keep_cookies_check_switch);
			keepCookiesSwitch.setText("Keep cookies");
			keepCookiesSwitch.setChecked(controller.getSettingsManager().isKeepCookies());
			keepCookiesSwitch.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {

				@Override
				protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {
					controller.getSettingsManager().setKeepCookies(isChecked);
				}
			});

			final OnOffOptionView integrationDevEnvSwitch = optionsPage.findViewById(R.id.dev_console_integration_dev_env_switch);
			integrationDevEnvSwitch.setText("Integration dev env");
			integrationDevEnvSwitch.setChecked(controller.getSettingsManager().isIntegrationDevEnvForDevUser());
			integrationDevEnvSwitch.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {

				@Override
				protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {
					controller.getSettingsManager().setIntegrationDevEnvForDevUser(integrationDevEnvSwitch.isChecked());
				}
			});

			// min sub pane width
			final TextView subPaneMinWidthTextView = optionsPage.findViewById(R.id.dev_console_sub_pane_min_width);
			// The label shows the pages container's current pixel threshold. Tapping it opens a
			// number dialog with an empty title, applies the entered value and updates the label.
			subPaneMinWidthTextView.setText("Sub pane px threshold: " + controller.getMainView().getPagesContainer().getMinSubPaneWidth());
			subPaneMinWidthTextView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					AndroidUtils.showNumberInputDialog(controller.getMainActivity(), "", new CallbackNN<Integer>() {
						@Override
						public void result(@NonNull Integer number) {
							controller.getMainView().getPagesContainer().setMinSubPaneWidth(number);
							subPaneMinWidthTextView.setText("Sub pane px threshold: " + number);
						}
					});
				}
			});

			// minimum check in rating delay
			final TextView subPaneCheckinRatingDelay = optionsPage.findViewById(R.id.dev_console_checkin_rating_delay);
			// Reads and writes the static RatingSubPage.CHECKIN_TIME_TO_RATE_SECONDS directly, so
			// an entered value applies to every RatingSubPage in the process.
			subPaneCheckinRatingDelay.setText("Checkin rating delay: " + RatingSubPage.CHECKIN_TIME_TO_RATE_SECONDS);
			subPaneCheckinRatingDelay.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					AndroidUtils.showNumberInputDialog(controller.getMainActivity(), "", new CallbackNN<Integer>() {
						@Override
						public void result(@NonNull Integer number) {
							RatingSubPage.CHECKIN_TIME_TO_RATE_SECONDS = number;
							subPaneCheckinRatingDelay.setText("Checkin rating delay: " + RatingSubPage.CHECKIN_TIME_TO_RATE_SECONDS);
						}
					});
				}
			});

			// clear app data to WL
			final TextView clearAppDataButton = optionsPage.findViewById(R.id.dev_console_clear_app_data_to_wl_button);
			clearAppDataButton.setText("Clear app data to WL");
			clearAppDataButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					// Nothing happens when no school is loaded. Otherwise the user is logged out
					// and the controller is fetched again from the activity and checked for null.
					// The local variable shadows the outer field, so the school switch and page
					// opening go through that fetched controller.
					School school = controller.getModel().getSchoolInfo().getSchool();
					if (school != null) {
						MainActivity main = controller.getMainActivity();
						main.actionLogout();
						OLLController controller = main.getController();
						if (controller != null) {
							controller.actionChangeUsedSchoolId(school.id);

							MainView view = controller.getMainView();
							view.openPage(new CampusGuidePage(view));
						}
					}
				}
			});

			// overwrite WL config
			final TextView overwriteWLConfigButton = optionsPage.findViewById(R.id.dev_console_overwrite_wl_config_button);
			overwriteWLConfigButton.setText("Overwrite WL config");
			overwriteWLConfigButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					// The file chooser is reached only through the permission request in
					// actionOverwriteWLConfig.
					actionOverwriteWLConfig();
				}
			});

		}

		// Logs View
		{
			// Page 1's inflated view is the ListView itself, so the cast relies on the layout.
			final ListView logsListView = (ListView) viewPager.getInflatedPageView(1);


			// Filter
			final OLLArrayAdapter<Tuple2<String, LogCategory>> logsFilterSpinnerAdapter;

			// The filter spinner is created in code and added as a list header. Because of this,
			// list positions are offset by the header count in the click handlers below.
			Spinner spinner = new Spinner(this.controller.getMainActivity());
			{
				final LogCategory[] logsCategories = LogCategory.values();
				List<Tuple2<String, LogCategory>> fields = new ArrayList<>();
				// Position 0 is the null "No filter" entry, followed by every category in
				// declaration order. With categories A and B, spinner position 2 selects B.
				fields.add(createSpinnerAdapterEntry(null));
				for (LogCategory category : logsCategories) {
					fields.add(createSpinnerAdapterEntry(category));
				}

				logsFilterSpinnerAdapter = new OLLArrayAdapter<>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1, fields);

				spinner.setAdapter(logsFilterSpinnerAdapter);
				spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Stores the chosen category, where null means no filter, and rebuilds the
						// list under that filter.
						Tuple2<String, LogCategory> tuple2 = logsFilterSpinnerAdapter.getItem(position);
						assert tuple2 != null;
						currentlySelectedLogCategoryFilter = tuple2.get2();
						synchronized (LOGS_LIST) {
							refreshLogsListView();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// Do nothing
					}
				});
			}
			logsListView.addHeaderView(spinner);

			// Row title is "CATEGORY - formatted time", and the full log text is the description,
			// wrapped to at most 20 lines. The text is red for warnings and black otherwise. The
			// height is forced to WRAP_CONTENT so that a recycled row grows to fit its lines.
			logsListAdapter = new OLLArrayAdapter<LogEntry>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {

				@Override
				@NonNull
				public View ollGetView(int position, View convertView, ViewGroup parent) {

					LogEntry entry = this.getItem(position);
					assert entry != null;
					SLEDParams.Builder builder = new SLEDParams.Builder().setTitle(entry.logCategory.name() + " - " + sdf.format(new Date(entry.logTime))).setLongDescription(entry.logStr);

					SimpleListElementViewHolder holder = OLLListElementDisplay.getViewHolderForListAdapter(controller, convertView, parent, builder);
					holder.longDescriptionTextView.setSingleLine(false);
					holder.longDescriptionTextView.setMaxLines(20);
					holder.longDescriptionTextView.setTextColor(entry.isWarning ? Color.RED : Color.BLACK);
					holder.rootView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
					return holder.rootView;
				}
			};
			logsListView.setAdapter(logsListAdapter);
			logsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.UNDEFINED) {

				@Override
				protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
					// Subtracts the spinner header from the position. Tapping the first log row
					// reports position 1, and with one header that maps to adapter item 0.
					LogEntry logEntry = logsListAdapter.getItem(position - logsListView.getHeaderViewsCount());
					assert logEntry != null;
					AndroidUtils.showMessageDialog(controller.getMainActivity(), logEntry.logStr);
				}
			});
			logsListView.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Same header offset as for taps. A long press shares the raw log text and
					// returns true, so no tap follows.
					LogEntry logEntry = logsListAdapter.getItem(position - logsListView.getHeaderViewsCount());
					assert logEntry != null;
					controller.actionShareText(logEntry.logStr);
					return true;
				}
			});
		}

		// JSON Objects
		{
			// Only the reference is kept here. Its adapter and listeners are replaced on every
			// refresh.
			this.jsonObjsListView = (ListView) viewPager.getInflatedPageView(2);
		}

		// Assigned last, so the initialized guard only passes once all the wiring above has
		// finished.
		this.devButtonsContainer = devConsoleContainer.findViewById(R.id.dev_console_buttons_container);

		final View upButton = devConsoleContainer.findViewById(R.id.dev_console_up_button);
		final View downButton = devConsoleContainer.findViewById(R.id.dev_console_down_button);
		// The buttons move through three positions: top (only the down button shown), centered
		// (both shown) and bottom (only the up button shown). Up from centered goes to top, and up
		// from bottom goes back to centered.
		upButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				if (downButton.getVisibility() == View.VISIBLE) {
					upButton.setVisibility(View.GONE);
					downButton.setVisibility(View.VISIBLE);
					setFrameLayoutChildVAlignment(devButtonsContainer, Gravity.TOP);
				} else {
					upButton.setVisibility(View.VISIBLE);
					downButton.setVisibility(View.VISIBLE);
					setFrameLayoutChildVAlignment(devButtonsContainer, Gravity.CENTER_VERTICAL);
				}
			}
		});

		final View openButton = devConsoleContainer.findViewById(R.id.dev_console_open_button);
		openButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				// Shows or hides the header and the pager together, based on the header's current
				// visibility.
				if (headerButtonsContainer.getVisibility() == View.VISIBLE) {
					headerButtonsContainer.setVisibility(View.GONE);
					viewPager.setVisibility(View.GONE);
				} else {
					headerButtonsContainer.setVisibility(View.VISIBLE);
					viewPager.setVisibility(View.VISIBLE);
				}
			}
		});
		// A long press on the open button shuts the console down. Returning true consumes the long
		// press.
		openButton.setOnLongClickListener(new OLLAOnLongClickListener(OLLAAppAction.UNDEFINED) {

			@Override
			public boolean onLongClickImpl(View v, OLLAUIActionListenerCallback callback) {
				shutDownDevConsole();
				return true;
			}
		});

		downButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				// Mirror of the up button: down from centered goes to bottom, and down from top
				// goes back to centered.
				if (upButton.getVisibility() == View.VISIBLE) {
					upButton.setVisibility(View.VISIBLE);
					downButton.setVisibility(View.GONE);
					setFrameLayoutChildVAlignment(devButtonsContainer, Gravity.BOTTOM);
				} else {
					upButton.setVisibility(View.VISIBLE);
					downButton.setVisibility(View.VISIBLE);
					setFrameLayoutChildVAlignment(devButtonsContainer, Gravity.CENTER_VERTICAL);
				}
			}
		});
	}

	/**
	 * The chooser runs in the Runnable passed to the permissions manager, with request 2 and the
	 * flag true.
	 */
	private void actionOverwriteWLConfig() {
		controller.getMainActivity().getPermissionsManager().runActionWithPermission(2, true, new Runnable() {

			@Override
			public void run() {
				actionOverwriteWLConfigRun();
			}
		});
	}

	/**
	 * Makes sure the overwrite folder exists, then lists the available files as dialog choices.
	 */
	private void actionOverwriteWLConfigRun() {
		// if the directory doesn't already exist, try to create it
		OLLAppConstants.attemptCreateWLOverwriteFolderIfNotExisting();

		// get the list of available WL configs
		final List<File> availableWLOverwrites = OLLAppConstants.getAvailableWLOverwrites();


		List<MultiChoiceDialogChoice> choices = new ArrayList<>();
		// "APK BIN" clears the overwrite by passing null. Every other choice stores a file's
		// absolute path. Each choice then logs out and ends the process with System.exit(0). If
		// any step throws, the throwable is printed and the app keeps running.
		choices.add(new MultiChoiceDialogChoice("APK BIN", OLLAAppAction.UNDEFINED, new Runnable() {

			@Override
			public void run() {
				try {
					// Set WL Overwrite
					OLLAppConstants.setWLOverwrite(null);
					controller.getMainActivity().actionLogout();
					System.exit(0);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}));
		for (final File f : availableWLOverwrites) {
			choices.add(new MultiChoiceDialogChoice(f.getName(), OLLAAppAction.UNDEFINED, new Runnable() {

				@Override
				public void run() {
					try {
						// Set WL Overwrite
						OLLAppConstants.setWLOverwrite(f.getAbsolutePath());
						controller.getMainActivity().actionLogout();
						System.exit(0);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}));
		}
		// Shows the choices in a multi-choice dialog, with the APK BIN entry first and one entry
		// per available file after it.
		AndroidUtils.showMultiChoiceDialog(controller.getMainActivity(), -1, choices);
	}

	/**
	 * @param category the logs category, or null for no filter
	 * @return the spinner entry for the given logs category
	 */
	@NonNull
	private Tuple2<String, OLLLogsManager.LogCategory> createSpinnerAdapterEntry(LogCategory category) {
		// The anonymous subclass returns the label from toString, so the spinner shows "No filter"
		// or the category name instead of the tuple's default text.
		String toString = category == null ? "No filter" : category.name();
		return new Tuple2<String, OLLLogsManager.LogCategory>(toString, category) {

			@Override
			public String toString() {
				return get1();
			}
		};
	}

	/**
	 * Posts the rebuild to the UI thread, so callers on any thread can use it. It returns at once,
	 * without waiting for the rebuild.
	 */
	private void refreshLogsListView() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				refreshLogsListViewRun();
			}
		});
	}

	private void refreshLogsListViewRun() {

		// Copies the entries while holding the lock and filters them after releasing it, so the
		// receiver is not blocked while the adapter is rebuilt.
		List<LogEntry> entries = new ArrayList<>();
		synchronized (DevConsoleSubController.LOGS_LIST) {
			entries.addAll(LOGS_LIST);
		}

		this.logsListAdapter.clear();
		for (LogEntry entry : entries) {
			// With no filter every entry is kept. Otherwise only entries whose category is the
			// same enum constant are kept.
			if ((this.currentlySelectedLogCategoryFilter == null) || (entry.logCategory == this.currentlySelectedLogCategoryFilter)) {
				this.logsListAdapter.add(entry);
			}
		}
		this.logsListAdapter.notifyDataSetChanged();

		// Update JSON Objects
		List<Object> jsonObjects = new ArrayList<>();
		jsonObjects.add(this.controller.getSessionManager().getCurrentUser());
		jsonObjects.add(this.controller.getSessionManager().getCurrentSession());
		jsonObjects.add(this.controller.getModel().getSchoolInfo().getAppConfiguration());
		jsonObjects.add(this.controller.getModel().getSchoolInfo().getSchool());
		jsonObjects.add(new Tuple2NN<String, Object>("GCM Registration ID", this.controller.getMainActivity().getService().getGCMRegistrationId()));
		jsonObjects.add(new Tuple2NN<String, Object>("OLLA ID", this.controller.getMainActivity().getService().getAnalyticsManager().getDeviceIdentifierId()));

		// remove entries with null values
		for (int i = jsonObjects.size() - 1; i >= 0; i--) {
			if (jsonObjects.get(i) == null) {
				jsonObjects.remove(i);
			}
		}

		OLLArrayAdapter<Object> jsonObjectsAdapter = new OLLArrayAdapter<Object>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1, jsonObjects) {

			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {

				String title;
				String longDescription;
				Object object = this.getItem(position);
				// Resources get their class's simple name as the title and their JSON with indent
				// 1 as the text. A throwing conversion shows "PARSE ERROR" instead of breaking the
				// row.
				if (object instanceof AbstractResource) {
					title = object.getClass().getSimpleName();
					try {
						longDescription = ((AbstractResource) object).toJSONString(1);
					} catch (Throwable t) {
						t.printStackTrace();
						longDescription = "PARSE ERROR";
					}
				} else if (object instanceof Tuple2NN<?, ?>) {
					title = ((Tuple2NN<?, ?>) object).get1().toString();
					longDescription = ((Tuple2NN<?, ?>) object).get2().toString();
				} else {
					title = "???";
					longDescription = "PARSE ERROR";
				}

				SLEDParams.Builder builder = new SLEDParams.Builder();
				builder.setTitle(title);
				builder.setLongDescription(longDescription);

				SimpleListElementViewHolder holder = OLLListElementDisplay.getViewHolderForListAdapter(DevConsoleSubController.this.controller, convertView, parent, builder);
				holder.longDescriptionTextView.setSingleLine(false);
				holder.longDescriptionTextView.setMaxLines(20);
				holder.rootView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				return holder.rootView;
			}
		};
		this.jsonObjsListView.setAdapter(jsonObjectsAdapter);
		this.jsonObjsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.UNDEFINED) {

			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				try {
					// Shows the item's full text. Any throwable is printed, and no dialog appears.
					AndroidUtils.showMessageDialog(DevConsoleSubController.this.controller.getMainActivity(), getItemFullString(jsonObjectsAdapter.getItem(position)));
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
		this.jsonObjsListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Shares the item's full text. The long press is consumed even when building
					// the text throws.
					DevConsoleSubController.this.controller.actionShareText(getItemFullString(jsonObjectsAdapter.getItem(position)));
				} catch (Throwable t) {
					t.printStackTrace();
				}
				return true;
			}
		});
	}

	/**
	 * Returns the resource's JSON, or the tuple's second value as text. Other types, and a JSON
	 * conversion that throws, give "???".
	 */
	private static String getItemFullString(Object item) {
		if (item instanceof AbstractResource) {
			try {
				return ((AbstractResource) item).toJSONString(1);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} else if (item instanceof Tuple2NN<?, ?>) {
			return ((Tuple2NN<?, ?>) item).get2().toString();
		}
		return "???";
	}

	@SuppressLint("RtlHardcoded")
	private void setFrameLayoutChildVAlignment(View child, int alignment) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();

		// The given vertical gravity is combined with RIGHT, so the buttons always stay on the
		// right edge. The cast requires a FrameLayout parent.
		params.gravity = alignment | Gravity.RIGHT;
		child.setLayoutParams(params);
	}

	private void shutDownDevConsole() {
		// The receiver is detached before the list is cleared, so entries stop being added before
		// the list is emptied. The views stay wired, so a later startDevConsole skips the setup.
		LOGS_RECEIVER = null;
		synchronized (LOGS_LIST) {
			LOGS_LIST.clear();
		}

		this.headerButtonsContainer.setVisibility(View.GONE);
		this.viewPager.setVisibility(View.GONE);
		this.devButtonsContainer.setVisibility(View.GONE);
	}

	/**
	 * Intentionally empty: the console's views and its collected entries are left untouched when
	 * this sub-controller is killed.
	 */
	@Override
	void kill(boolean leaveALoggedOutState) {
		// Do nothing
	}
}
