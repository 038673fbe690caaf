/*
 * Shows the advanced notification options (follow system defaults, vibration, sound, LED with
 * color and blink frequency). It loads their current values from the SettingsManager when the
 * views are bound, and writes them all back only when the validate action runs. The toggle and
 * seek bar listeners only change what is shown and report their analytics action, so nothing is
 * saved while the user edits. The LED color is kept in a field between the color dialog and
 * validation. A value of 0 in that field stands for the default color, and getSelectedColor
 * resolves it only for display.
 */
package com.dravizo.view.page.userprofile.settings.notifications;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.AndroidUtils.MultiChoiceDialogChoice;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnSeekBarChangeListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.SettingsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdvancedSettingsSubPage extends AbstractSubPage{
	
	private OnOffOptionView useSystemSettingsToggle;
	private View soundAndVibrationContainer;
	private OnOffOptionView vibrationToggle;
	private OnOffOptionView soundToggle;
	private OnOffOptionView ledToggle;
	private View ledSettingsContainer;
	private SeekBar blinkFrequencySeekBar;
	/**
	 * Holds the LED color exactly as it will be saved. initComponents sets it from the settings,
	 * and each pick in the color dialog replaces it.
	 */
	private int currentlySelectedColorLEDColor = 0;
	/**
	 * Turns a held value into a color that can be shown: 0 gives the title-bar branding color of
	 * the main activity, and any other value, such as Color.RED, is returned unchanged.
	 */
	private int getSelectedColor(int color){
		if(color == 0){
			return AppBranding.getBrandingColorForTitleBar(controller.getMainActivity());
		}
		else{
			return color;
		}
	}
	
	public NotificationAdvancedSettingsSubPage(MainView mainView) {
		super(mainView);
	}

	/**
	 * Keeps both containers in step with their toggles: the sound and vibration rows are hidden
	 * while system defaults are on, and the LED rows are shown only while the LED toggle is on. It
	 * needs the views bound by initComponents first.
	 */
	private void updateViewsVisibility(){
		soundAndVibrationContainer.setVisibility(useSystemSettingsToggle.isChecked() ? View.GONE : View.VISIBLE);
		ledSettingsContainer.setVisibility(ledToggle.isChecked() ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_profile_notification_advanced_settings;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.advanced_settings;
	}

	@Override
	public void initComponents(View root) {
		this.useSystemSettingsToggle = (OnOffOptionView) root.findViewById(R.id.subpage_user_profile_notification_advanced_settings_use_default_system_settings_toggle);
		this.soundAndVibrationContainer = root.findViewById(R.id.subpage_user_profile_notification_advanced_settings_sound_and_vibration_container);
		this.vibrationToggle = (OnOffOptionView) root.findViewById(R.id.subpage_user_profile_notification_advanced_settings_vibration_toggle);
		this.soundToggle = (OnOffOptionView) root.findViewById(R.id.subpage_user_profile_notification_advanced_settings_sound_toggle);
		this.ledToggle = (OnOffOptionView) root.findViewById(R.id.subpage_user_profile_notification_advanced_settings_use_led_toggle);
		this.ledSettingsContainer = root.findViewById(R.id.subpage_user_profile_notification_advanced_settings_led_container);
		View colorTextView = root.findViewById(R.id.subpage_user_profile_notification_advanced_settings_led_color_textview);
		View colorView = root.findViewById(R.id.subpage_user_profile_notification_advanced_settings_led_color_view);
		this.blinkFrequencySeekBar = (SeekBar) root.findViewById(R.id.subpage_user_profile_notification_advanced_settings_led_blink_frequency);
		
		// The five positions 0 to 4 map to saved blink frequencies 1 to 5 through the off-by-one
		// conversions when loading and when validating.
		this.blinkFrequencySeekBar.setMax(4);
		
		SettingsManager settingsManager = controller.getSettingsManager();
		
		// The initial states are set before any listener is attached below, so loading them
		// reports no analytics action.
		this.useSystemSettingsToggle.setChecked(settingsManager.isNotificationSystemDefault());
		this.vibrationToggle.setChecked(settingsManager.isNotificationVibrate());
		this.soundToggle.setChecked(settingsManager.isNotificationSound());
		this.ledToggle.setChecked(settingsManager.isNotificationUseLED());
		
		// A stored 0 means "default" and is kept as is in the field. Only the preview resolves it
		// to the title-bar branding color.
		this.currentlySelectedColorLEDColor = settingsManager.getNotificationLEDColor();
		colorView.setBackgroundColor(getSelectedColor(currentlySelectedColorLEDColor));
		// The stored frequency is 1-based and the seek bar is 0-based, so a stored 3 gives
		// progress 2. The SeekBar clamps a value outside 1 to 5 to its range.
		this.blinkFrequencySeekBar.setProgress(settingsManager.getNotificationLEDFrequency()-1);
		
		this.useSystemSettingsToggle.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_ADVANCED_SETTINGS_USE_SYSTEM_TOGGLE) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {
				// Only visibility changes here. The toggle's value itself is read at validation.
				updateViewsVisibility();
				callback.onUIActionCompleted();
			}
		});
		this.vibrationToggle.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_ADVANCED_SETTINGS_VIBRATION_TOGGLE) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {
				// Vibration and sound have no immediate effect on the page, so this listener only
				// reports the action as completed.
				callback.onUIActionCompleted();
			}
		});
		this.soundToggle.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_ADVANCED_SETTINGS_SOUND_TOGGLE) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {
				callback.onUIActionCompleted();
			}
		});
		this.ledToggle.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_ADVANCED_SETTINGS_LED_TOGGLE) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView,boolean isChecked, OLLAUIActionListenerCallback callback) {
				updateViewsVisibility();
				callback.onUIActionCompleted();
			}
		});
		colorTextView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.NOTIFICATION_ADVANCED_SETTINGS_LED_COLOR_SELECTION) {
			
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				// The choice list is rebuilt on each click. Each choice's runnable captures its
				// own pair, so picking a choice stores that pair's color value.
				List<MultiChoiceDialogChoice> choices = new ArrayList<>();

				List<Tuple2NN<Integer,Integer>> colorResIdAndValues = new ArrayList<>();

				// The default entry carries 0, which getSelectedColor turns into the branding
				// color for the preview.
				colorResIdAndValues.add(new Tuple2NN<Integer, Integer>(R.string.color_default,0));
				colorResIdAndValues.add(new Tuple2NN<Integer, Integer>(R.string.color_blue,Color.BLUE));
				colorResIdAndValues.add(new Tuple2NN<Integer, Integer>(R.string.color_green,Color.GREEN));
				colorResIdAndValues.add(new Tuple2NN<Integer, Integer>(R.string.color_red,Color.RED));
				colorResIdAndValues.add(new Tuple2NN<Integer, Integer>(R.string.color_yellow,Color.YELLOW));
				colorResIdAndValues.add(new Tuple2NN<Integer, Integer>(R.string.color_magenta,Color.MAGENTA));
				colorResIdAndValues.add(new Tuple2NN<Integer, Integer>(R.string.color_cyan,Color.CYAN));
				
				for(final Tuple2NN<Integer,Integer> colorResIdAndValue : colorResIdAndValues){
					choices.add(new MultiChoiceDialogChoice(colorResIdAndValue.get1().intValue(),OLLAAppAction.NOTIFICATION_ADVANCED_COLOR_SELECTION,new Runnable() {
						
						@Override
						public void run() {
							// Only the field and the preview change here. The settings are written
							// in actionValidateButton.
							currentlySelectedColorLEDColor = colorResIdAndValue.get2();
							colorView.setBackgroundColor(getSelectedColor(currentlySelectedColorLEDColor));
							
						}
					}));
				}
				
				AndroidUtils.showMultiChoiceDialog(controller.getMainActivity(), R.string.led_color, choices);
				
				// Completion is reported as soon as the dialog is shown, not when a color is
				// picked.
				callback.onUIActionCompleted();
			}
		});
		// This listener only reports the analytics action. The progress is read at validation.
		this.blinkFrequencySeekBar.setOnSeekBarChangeListener(new OLLAOnSeekBarChangeListener(OLLAAppAction.NOTIFICATION_ADVANCED_SETTINGS_LED_FREQUENCY_CHANGE));
		// Applies the visibility rules to the loaded toggle states, since no listener has fired
		// yet.
		updateViewsVisibility();

	}

	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback callback) {
		// Every value is written regardless of visibility, so sound and vibration keep their state
		// even while system defaults hide them.
		SettingsManager settingsManager = controller.getSettingsManager();
		settingsManager.setNotificationSystemDefault(useSystemSettingsToggle.isChecked());
		settingsManager.setNotificationVibrate(vibrationToggle.isChecked());
		settingsManager.setNotificationSound(soundToggle.isChecked());
		settingsManager.setNotificationUseLED(ledToggle.isChecked());
		// Saved as held: 0 if "default" is selected, otherwise a concrete color.
		settingsManager.setNotificationLEDColor(currentlySelectedColorLEDColor);
		// Converts back to the 1-based frequency: progress 0 saves 1, and progress 4 saves 5.
		settingsManager.setNotificationLEDFrequency(blinkFrequencySeekBar.getProgress()+1);
		
		// The page closes only after all settings have been written.
		closeSubPage();
		callback.onUIActionCompleted();
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.NOTIFICATIONS_ADVANCED_SETTINGS;
	}

}
