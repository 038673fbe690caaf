package com.dravizo.controller.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravizo.OLLAppConstants;
import com.dravizo.controller.service.settings.OLLSettingsFireer;
import com.dravizo.controller.service.settings.OLLSettingsListener;

import java.util.HashSet;
import java.util.Set;

/**
 * The local settings of the app, kept in the "Settings" preferences: notifications, onboarding choice, schedule
 * display, calendars shown and synced, study timer, temporary password and the dev console options. Changes that
 * other parts react to are told to the {@link OLLSettingsListener OLLSettingsListeners}.
 */
public class SettingsManager extends AbstractOLLServiceManager {

	private static final String PREF_FILE_NAME = "Settings";

	private static final String KEY_APP_WIDE_NOTIFICATIONS = "app_wide_notifications";
	private static final String KEY_CAMPUS_FEED_NOTIFICATIONS = "campus_feed_notifications";
	private static final String KEY_CLASSES_FEED_NOTIFICATIONS = "classes_feed_notifications";
	private static final String KEY_CHAT_NOTIFICATIONS = "chat_notifications";
	private static final String KEY_ANNOUNCEMENTS_NOTIFICATIONS = "announcements_notifications";
	private static final String KEY_NOTIFICATION_SYSTEM_DEFAULT = "notification_system_default";
	private static final String KEY_NOTIFICATION_VIBRATE = "notification_vibrate";
	private static final String KEY_NOTIFICATION_SOUND = "notification_sound";
	private static final String KEY_NOTIFICATION_USE_LED = "notification_use_led";
	private static final String KEY_NOTIFICATION_LED_COLOR = "notification_led_color";
	private static final String KEY_NOTIFICATION_LED_FREQUENCY = "notification_led_frequency";
	private static final String KEY_ONBOARDING_CHOICE = "onboarding_choice";
	private static final String KEY_UNIT_SYSTEM = "unit_system";
	private static final String KEY_WEEK_VIEW_MODE = "week_view_mode";
	private static final String KEY_STUDY_TIMER_TYPE = "study_timer_type";
	private static final String KEY_TEMP_PASSWORD_MD5 = "temp_password_md5";
	private static final String KEY_UNCHECKED_CALENDAR_IDS = "unchecked_calendar_ids";
	private static final String KEY_SOURCE_SYSTEM_CALENDAR_IDS = "source_system_calendar_ids";
	private static final String KEY_DESTINATION_SYSTEM_CALENDAR_IDS = "destination_system_calendar_ids";
	private static final String KEY_IGNORE_CAMPUS_GUIDE_TILES_CUSTOMIZATION = "ignore_campus_guide_tiles_customization";
	private static final String KEY_DISABLE_MOCK_LOCATIONS_CHECK = "disable_mock_locations_check";
	private static final String KEY_KEEP_COOKIES = "keep_cookies";
	private static final String KEY_START_DEV_CONSOLE_ON_APP_LAUNCH = "start_dev_console_on_app_launch";
	private static final String KEY_INTEGRATION_DEV_ENV_FOR_DEV_USER = "integration_dev_env_for_dev_user";

	/**
	 * The keys of the notification settings, reset on logout
	 */
	private static final String[] NOTIFICATIONS_KEYS = {KEY_APP_WIDE_NOTIFICATIONS, KEY_CAMPUS_FEED_NOTIFICATIONS, KEY_CLASSES_FEED_NOTIFICATIONS, KEY_CHAT_NOTIFICATIONS, KEY_ANNOUNCEMENTS_NOTIFICATIONS,
			KEY_NOTIFICATION_SYSTEM_DEFAULT, KEY_NOTIFICATION_VIBRATE, KEY_NOTIFICATION_SOUND, KEY_NOTIFICATION_USE_LED, KEY_NOTIFICATION_LED_COLOR, KEY_NOTIFICATION_LED_FREQUENCY};

	private final OLLSettingsFireer fireer = new OLLSettingsFireer();

	SettingsManager(final OLLService service) {
		super(service);
	}

	private SharedPreferences getPreferences() {
		return this.service.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	private boolean getBoolean(String key, boolean defaultValue) {
		return this.getPreferences().getBoolean(key, defaultValue);
	}

	private void setBoolean(String key, boolean value) {
		this.getPreferences().edit().putBoolean(key, value).apply();
	}

	private int getInt(String key, int defaultValue) {
		return this.getPreferences().getInt(key, defaultValue);
	}

	private void setInt(String key, int value) {
		this.getPreferences().edit().putInt(key, value).apply();
	}

	/**
	 * @return a copy of the string set kept under the key
	 */
	private Set<String> getStringSet(String key) {
		return new HashSet<>(this.getPreferences().getStringSet(key, new HashSet<String>()));
	}

	private void setStringSet(String key, Set<String> value) {
		this.getPreferences().edit().putStringSet(key, value).apply();
	}

	/**
	 * Adds (or removes) the value to (from) the string set kept under the key
	 */
	private void changeStringSet(String key, String value, boolean add) {
		Set<String> set = this.getStringSet(key);
		if (add) {
			set.add(value);
		} else {
			set.remove(value);
		}
		this.setStringSet(key, set);
	}

	/**
	 * The notification settings go back to their defaults
	 */
	@Override
	void onUserLogout() {
		SharedPreferences.Editor editor = this.getPreferences().edit();
		for (String key : NOTIFICATIONS_KEYS) {
			editor.remove(key);
		}
		editor.apply();
	}

	/**
	 * @param listener the listener to add
	 */
	public void addOLLSettingsListener(OLLSettingsListener listener) {
		this.fireer.addListener(listener);
	}

	/**
	 * @param listener the listener to remove
	 */
	public void removeOLLSettingsListener(OLLSettingsListener listener) {
		this.fireer.removeListener(listener);
	}

	/* Notifications */

	public boolean isAppWideNotifications() {
		return this.getBoolean(KEY_APP_WIDE_NOTIFICATIONS, true);
	}

	public void setAppWideNotifications(boolean enabled) {
		this.setBoolean(KEY_APP_WIDE_NOTIFICATIONS, enabled);
	}

	public boolean isCampusFeedNotifications() {
		return this.getBoolean(KEY_CAMPUS_FEED_NOTIFICATIONS, true);
	}

	public void setCampusFeedNotifications(boolean enabled) {
		this.setBoolean(KEY_CAMPUS_FEED_NOTIFICATIONS, enabled);
	}

	public boolean isClassesFeedNotifications() {
		return this.getBoolean(KEY_CLASSES_FEED_NOTIFICATIONS, true);
	}

	public void setClassesFeedNotifications(boolean enabled) {
		this.setBoolean(KEY_CLASSES_FEED_NOTIFICATIONS, enabled);
	}

	public boolean isChatNotifications() {
		return this.getBoolean(KEY_CHAT_NOTIFICATIONS, true);
	}

	public void setChatNotifications(boolean enabled) {
		this.setBoolean(KEY_CHAT_NOTIFICATIONS, enabled);
	}

	public boolean isAnnoucementsNotifications() {
		return this.getBoolean(KEY_ANNOUNCEMENTS_NOTIFICATIONS, true);
	}

	public void setAnnoucementsNotifications(boolean enabled) {
		this.setBoolean(KEY_ANNOUNCEMENTS_NOTIFICATIONS, enabled);
	}

	/**
	 * @return true when notifications use the system's sound and vibration settings
	 */
	public boolean isNotificationSystemDefault() {
		return this.getBoolean(KEY_NOTIFICATION_SYSTEM_DEFAULT, true);
	}

	public void setNotificationSystemDefault(boolean systemDefault) {
		this.setBoolean(KEY_NOTIFICATION_SYSTEM_DEFAULT, systemDefault);
	}

	public boolean isNotificationVibrate() {
		return this.getBoolean(KEY_NOTIFICATION_VIBRATE, true);
	}

	public void setNotificationVibrate(boolean vibrate) {
		this.setBoolean(KEY_NOTIFICATION_VIBRATE, vibrate);
	}

	public boolean isNotificationSound() {
		return this.getBoolean(KEY_NOTIFICATION_SOUND, true);
	}

	public void setNotificationSound(boolean sound) {
		this.setBoolean(KEY_NOTIFICATION_SOUND, sound);
	}

	public boolean isNotificationUseLED() {
		return this.getBoolean(KEY_NOTIFICATION_USE_LED, true);
	}

	public void setNotificationUseLED(boolean useLED) {
		this.setBoolean(KEY_NOTIFICATION_USE_LED, useLED);
	}

	/**
	 * @return the LED colour, 0 for the branding colour
	 */
	public int getNotificationLEDColor() {
		return this.getInt(KEY_NOTIFICATION_LED_COLOR, 0);
	}

	public void setNotificationLEDColor(int color) {
		this.setInt(KEY_NOTIFICATION_LED_COLOR, color);
	}

	/**
	 * @return the LED blinks per second, from 1 to 5
	 */
	public int getNotificationLEDFrequency() {
		return this.getInt(KEY_NOTIFICATION_LED_FREQUENCY, 1);
	}

	public void setNotificationLEDFrequency(int frequency) {
		this.setInt(KEY_NOTIFICATION_LED_FREQUENCY, frequency);
	}

	/* App */

	/**
	 * @return the onboarding choice: 1 student, 2 faculty/staff, 3 visitor, -1 none
	 */
	public int getOnboardingChoice() {
		return this.getInt(KEY_ONBOARDING_CHOICE, -1);
	}

	public void setOnboardingChoice(int choice) {
		this.setInt(KEY_ONBOARDING_CHOICE, choice);
		this.fireer.onBoardingChoiceChanged();
	}

	/**
	 * @return the unit system: 1 imperial, 0 metric
	 */
	public int getUnitSystem() {
		return this.getInt(KEY_UNIT_SYSTEM, 0);
	}

	public void setUnitSystem(int unitSystem) {
		this.setInt(KEY_UNIT_SYSTEM, unitSystem);
		this.fireer.unitSystemChanged();
	}

	/**
	 * @return the temporary password MD5 to replace by a password of the user's, "" when there is none
	 */
	public String getTempPasswordMD5() {
		return this.getPreferences().getString(KEY_TEMP_PASSWORD_MD5, "");
	}

	public void setTempPasswordMD5(String tempPasswordMD5) {
		this.getPreferences().edit().putString(KEY_TEMP_PASSWORD_MD5, tempPasswordMD5).apply();
	}

	/* Schedule */

	/**
	 * @return true when the schedule shows the week view, false for the list view
	 */
	public boolean isWeekViewMode() {
		return this.getBoolean(KEY_WEEK_VIEW_MODE, false);
	}

	public void setWeekViewMode(boolean weekViewMode) {
		this.setBoolean(KEY_WEEK_VIEW_MODE, weekViewMode);
	}

	/**
	 * @return the study timer cycle: 0 for 25/5 minutes, 1 for 45/15 minutes
	 */
	public int getStudyTimerType() {
		return this.getInt(KEY_STUDY_TIMER_TYPE, 0);
	}

	public void setStudyTimerType(int timerType) {
		this.setInt(KEY_STUDY_TIMER_TYPE, timerType);
	}

	/**
	 * @return the ids of the calendars hidden from the schedule
	 */
	public Set<String> getUncheckedCalendarIds() {
		return this.getStringSet(KEY_UNCHECKED_CALENDAR_IDS);
	}

	public void addUncheckedCalendarId(String calendarId) {
		this.changeStringSet(KEY_UNCHECKED_CALENDAR_IDS, calendarId, true);
		this.fireer.uncheckedCalendarsChanged();
	}

	public void removeUncheckedCalendarId(String calendarId) {
		this.changeStringSet(KEY_UNCHECKED_CALENDAR_IDS, calendarId, false);
		this.fireer.uncheckedCalendarsChanged();
	}

	/**
	 * @return the ids of the system calendars shown in the schedule
	 */
	public Set<Long> getSourceSystemCalendarIds() {
		Set<Long> ids = new HashSet<>();
		for (String id : this.getStringSet(KEY_SOURCE_SYSTEM_CALENDAR_IDS)) {
			ids.add(Long.valueOf(id));
		}
		return ids;
	}

	public void setSourceSystemCalendarIds(Set<Long> systemCalendarIds) {
		Set<String> ids = new HashSet<>();
		for (Long id : systemCalendarIds) {
			ids.add(Long.toString(id));
		}
		this.setStringSet(KEY_SOURCE_SYSTEM_CALENDAR_IDS, ids);
		this.fireer.systemCalendarsSyncSettingsChanged();
	}

	/**
	 * @return the ids of the app calendars copied into the system calendar
	 */
	public Set<String> getDestinationSystemCalendarIds() {
		return this.getStringSet(KEY_DESTINATION_SYSTEM_CALENDAR_IDS);
	}

	public void addDestinationSystemCalendarId(String calendarId) {
		this.changeStringSet(KEY_DESTINATION_SYSTEM_CALENDAR_IDS, calendarId, true);
	}

	public void removeDestinationSystemCalendarId(String calendarId) {
		this.changeStringSet(KEY_DESTINATION_SYSTEM_CALENDAR_IDS, calendarId, false);
	}

	public void clearDestinationSystemCalendarId() {
		this.getPreferences().edit().remove(KEY_DESTINATION_SYSTEM_CALENDAR_IDS).apply();
	}

	/* Dev console */

	public boolean isIgnoreCampusGuideTilesCustomization() {
		return this.getBoolean(KEY_IGNORE_CAMPUS_GUIDE_TILES_CUSTOMIZATION, false);
	}

	public void setIgnoreCampusGuideTilesCustomization(boolean ignore) {
		this.setBoolean(KEY_IGNORE_CAMPUS_GUIDE_TILES_CUSTOMIZATION, ignore);
		this.fireer.ignoreCampusGuideTilesCustomizationChanged();
	}

	public boolean isDisableMockLocationsCheck() {
		return this.getBoolean(KEY_DISABLE_MOCK_LOCATIONS_CHECK, false);
	}

	public void setDisableMockLocationsCheck(boolean disable) {
		this.setBoolean(KEY_DISABLE_MOCK_LOCATIONS_CHECK, disable);
	}

	/**
	 * @return true when the web view cookies are kept on logout
	 */
	public boolean isKeepCookies() {
		return this.getBoolean(KEY_KEEP_COOKIES, false);
	}

	public void setKeepCookies(boolean keepCookies) {
		this.setBoolean(KEY_KEEP_COOKIES, keepCookies);
	}

	/**
	 * @return whether the dev console opens at launch; by default in a build with dev options
	 */
	public boolean isStartDevConsoleOnAppLaunch() {
		return this.getBoolean(KEY_START_DEV_CONSOLE_ON_APP_LAUNCH, OLLAppConstants.DEV_OPTIONS_ENABLED);
	}

	public void setStartDevConsoleOnAppLaunch(boolean start) {
		this.setBoolean(KEY_START_DEV_CONSOLE_ON_APP_LAUNCH, start);
	}

	/**
	 * @return the dev console's choice of the integration dev environment
	 */
	public boolean isIntegrationDevEnvForDevUser() {
		return this.getBoolean(KEY_INTEGRATION_DEV_ENV_FOR_DEV_USER, false);
	}

	public void setIntegrationDevEnvForDevUser(boolean devEnv) {
		this.setBoolean(KEY_INTEGRATION_DEV_ENV_FOR_DEV_USER, devEnv);
	}

	/**
	 * @return true when the integrations use their dev environment: the dev console chose it in a build with dev options
	 */
	public boolean isIntegrationDevEnv() {
		return OLLAppConstants.DEV_OPTIONS_ENABLED && this.isIntegrationDevEnvForDevUser();
	}
}
