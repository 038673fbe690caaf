/*
 * Builds the settings list by binding each row to a Runnable through setRowAction, which wraps it
 * in a click listener reported as a row selection. The rows that depend on sign-in are kept in
 * fields so that refreshUIRun can show or hide them. A session listener reruns the refresh
 * whenever the current user changes, and initComponents also refreshes once at its end. The fields
 * must be set before that first refresh, because refreshUIRun reads them.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SelectCalendarsToSyncWithSystemSubPage;
import com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage;

/**
 * The settings hub, opened from the campus guide header: the account pages (profile, password,
 * privacy, notifications) and log out for a signed-in user, and for everyone the linked calendars,
 * the school, the unit system and the app version.
 */
public class UserSettingsSubPage extends AbstractSubPage {

	/**
	 * The change password, privacy, notifications and log out rows, in that order; initComponents
	 * fills this array and refreshUIRun only toggles the rows' visibility.
	 */
	private View[] signedInUserRows;
	/**
	 * Kept apart from signedInUserRows because its visibility also depends on a school being
	 * known.
	 */
	private View editProfileRow;

	/**
	 * @param mainView the main view
	 */
	public UserSettingsSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_user_settings;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.settings;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SETTINGS;
	}

	@Override
	protected void initComponents(View _rootView) {
		// The school is read when the row is tapped, not when the page is built, so the profile
		// page gets the school in use at that moment.
		this.editProfileRow = this.setRowAction(_rootView, R.id.subpage_user_settings_edit_profile_button, new Runnable() {
			@Override
			public void run() {
				openPage(new EditProfileSubPage(mainView, controller.getModel().getSchoolInfo().getSchool()));
			}
		});
		this.signedInUserRows = new View[] {
				this.setRowAction(_rootView, R.id.subpage_user_settings_change_password_button, new Runnable() {
					@Override
					public void run() {
						openPage(new ChangePasswordSubPage(mainView));
					}
				}),
				this.setRowAction(_rootView, R.id.subpage_user_settings_privacy_button, new Runnable() {
					@Override
					public void run() {
						openPage(new PrivacySettingsSubPage(mainView));
					}
				}),
				this.setRowAction(_rootView, R.id.subpage_user_settings_notifications_button, new Runnable() {
					@Override
					public void run() {
						openPage(new NotificationSettingsSubPage(mainView));
					}
				}),
				this.setRowAction(_rootView, R.id.subpage_user_settings_logout_button, new Runnable() {
					@Override
					public void run() {
						// Log out asks first; actionLogout runs only from the yes choice.
						AndroidUtils.showYesNoDialogWithResId(controller.getMainActivity(), R.string.log_out, R.string.log_out_confirmation, R.string.yes, R.string.no, new Runnable() {
							@Override
							public void run() {
								controller.getMainActivity().actionLogout();
							}
						});
					}
				})};
		// These three rows show whether or not a user is signed in, so their returned views are
		// not kept.
		this.setRowAction(_rootView, R.id.subpage_user_settings_calendars_button, new Runnable() {
			@Override
			public void run() {
				openPage(new SelectCalendarsToSyncWithSystemSubPage(mainView));
			}
		});
		this.setRowAction(_rootView, R.id.subpage_user_settings_change_school_button, new Runnable() {
			@Override
			public void run() {
				actionChangeSchool();
			}
		});
		this.setRowAction(_rootView, R.id.subpage_user_settings_unit_system_button, new Runnable() {
			@Override
			public void run() {
				actionChangeUnitSystem();
			}
		});

		((TextView) _rootView.findViewById(R.id.subpage_user_settings_version_textview)).setText(
				this.controller.getMainActivity().getString(R.string.version_x, OLLAppConstants.getAppVersionName(this.controller.getMainActivity())));

		// Signing in or out changes which rows show, so each change of current user reruns the
		// refresh.
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void currentUserChanged() {
				refreshUI();
			}
		});
		// Matches the rows to the session already open when the page is built; the listener only
		// covers later changes.
		this.refreshUI();
	}

	/**
	 * Runs the action when the row is tapped.
	 * @return the row
	 */
	private View setRowAction(View _rootView, int _rowId, final Runnable _action) {
		View row = _rootView.findViewById(_rowId);
		row.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				_action.run();
				// The callback is reported right after the action returns.
				_callback.onUIActionCompleted();
			}
		});
		// Returned so initComponents can keep the rows whose visibility changes later.
		return row;
	}

	/**
	 * A signed-in user's school is changed on the account, which then switches the school in use;
	 * without a user only the school in use changes.
	 */
	private void actionChangeSchool() {
		this.openPage(new SelectSchoolSubpage(this.mainView) {
			@Override
			protected void schoolSelected(@NonNull School newSchool) {
				// Here this is the school selection page, so this line closes that page, not the
				// settings page, before the school change is sent.
				this.closeSubPage();
				if (this.controller.getSessionManager().getCurrentUser() != null) {
					// For a signed-in user only the account's school id is sent; the used school
					// is not changed directly here.
					this.controller.getWebserviceAPISubController().putCurrentUserSchoolId(newSchool.id);
				} else {
					this.controller.actionChangeUsedSchoolId(newSchool.id);
				}
			}
		});
	}

	/**
	 * Offers metric (0) or imperial (1) units, used for the weather.
	 */
	private void actionChangeUnitSystem() {
		// The cancel choice has no action and is reported as a dialog cancel rather than a row
		// selection.
		AndroidUtils.showMultiChoiceDialog(this.controller.getMainActivity(), R.string.unit_system,
				new AndroidUtils.MultiChoiceDialogChoice(R.string.unit_system_metric, OLLAAppAction.ROW_SELECTION, new Runnable() {
					@Override
					public void run() {
						controller.getSettingsManager().setUnitSystem(0);
					}
				}),
				new AndroidUtils.MultiChoiceDialogChoice(R.string.unit_system_imperial, OLLAAppAction.ROW_SELECTION, new Runnable() {
					@Override
					public void run() {
						controller.getSettingsManager().setUnitSystem(1);
					}
				}),
				new AndroidUtils.MultiChoiceDialogChoice(R.string.cancel, OLLAAppAction.DIALOG_CANCEL, null));
	}

	/**
	 * The account rows show only for a signed-in user, the profile one also needs the school.
	 */
	@Override
	protected void refreshUIRun() {
		// Signed out, the four account rows and the profile row are hidden; signed in with no
		// school, the four show and the profile row stays hidden.
		boolean signedIn = this.controller.getSessionManager().getCurrentUser() != null;
		for (View row : this.signedInUserRows) {
			row.setVisibility(signedIn ? View.VISIBLE : View.GONE);
		}
		// The profile page is built from the school, so its row needs both a user and a school.
		this.editProfileRow.setVisibility(signedIn && this.controller.getModel().getSchoolInfo().getSchool() != null ? View.VISIBLE : View.GONE);
	}

}
