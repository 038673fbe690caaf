/*
 * Shows one weather snapshot, given at construction, inside a transparent-background sub page.
 * initSubComponents tints the header with the title-bar branding color, sets the icon, formats the
 * current temperature through the settings manager, and shows sunrise and sunset as times of day.
 */
package com.dravizo.view.page.campusguide;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.controller.service.SettingsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.SchoolWeatherInfo;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.generic.AbstractTransparentBackgroundSubPage;

/**
 * Subpage to display the weather information requested
 */
public class WeatherSubPage extends AbstractTransparentBackgroundSubPage {

  /**
   * Held for the page's lifetime and read only in initSubComponents, so later changes to it reach
   * the screen only if the views are built again.
   */
  private final SchoolWeatherInfo weatherInfo;

  public WeatherSubPage(MainView mainView, SchoolWeatherInfo weatherInfo) {
    super(mainView);
    this.weatherInfo = weatherInfo;
  }

  @Override
  protected int getSubLayoutID() {
    return R.layout.subpage_weather;
  }

  @Override
  protected void initSubComponents(@NonNull View rootView) {

    rootView.findViewById(R.id.subpage_weather_header_container_view).setBackgroundColor(AppBranding.getBrandingColorForTitleBar(this.controller.getMainActivity()));

    ((ViewWithFlatScaledBackground) rootView.findViewById(R.id.subpage_weather_icon)).setBackgroundResource(this.weatherInfo.iconResIdToUse);

    TextView currentTempTextView = (TextView) rootView.findViewById(R.id.subpage_weather_current_temp_textview);
    SettingsManager settingsManager = this.controller.getSettingsManager();
    // The temperature string comes from the weather object, which is given the settings manager as
    // an input to its formatting.
    currentTempTextView.setText(this.weatherInfo.getCurrentTempString(settingsManager));

    ((TextView) rootView.findViewById(R.id.subpage_weather_sunrise_time_textview)).setText(Utils.getTimeOfDayString(this.weatherInfo.sunRiseTimeEpochMillis));
    ((TextView) rootView.findViewById(R.id.subpage_weather_sunset_time_textview)).setText(Utils.getTimeOfDayString(this.weatherInfo.sunSetTimeEpochMillis));

  }

  @NonNull
  @Override
  public OLLAAppContext getAnalyticsCurrentContext() {
    return OLLAAppContext.CAMPUS_WEATHER;
  }
}
