/*
 * Parses one weather JSON document into a drawable resource id, a whole-number temperature and
 * sunrise and sunset times in epoch milliseconds, and keeps the raw text so SchoolInfoSubModel can
 * persist it and rebuild it with the same constructor. The temperature is formatted later on
 * request in Fahrenheit or Celsius, according to the unit system from SettingsManager.
 */
package com.dravizo.model;

import com.dravizo.R;
import com.dravizo.controller.service.SettingsManager;
import com.dravizo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolWeatherInfo {

    /**
     * Kept exactly as received, because setSchoolWeatherInfo stores this string and the cached
     * copy is rebuilt by passing it back to this constructor.
     */
    public final String rawJSONContent;

    public final int iconResIdToUse;

    /**
     * Stored in the units received and passed to getTempString as kelvin.
     */
    private final int currentTemp;

    public final long sunRiseTimeEpochMillis;

    public final long sunSetTimeEpochMillis;

    public SchoolWeatherInfo(String jsonString) throws JSONException {

        this.rawJSONContent = jsonString;
        // Throws JSONException when a required field is missing or the weather array is empty,
        // because getJSONObject(0) has no element to return; the caller then keeps no weather
        // info.
        JSONObject weatherJSONObject = new JSONObject(jsonString);
        JSONArray weatherArray = weatherJSONObject.getJSONArray("weather");
        JSONObject weatherObject = weatherArray.getJSONObject(0);
        this.iconResIdToUse = this.iconStringToIconResId(weatherObject.getString("icon"));
        // The cast truncates toward zero, so a reading of 287.9 becomes 287.
        this.currentTemp = (int) weatherJSONObject.getJSONObject("main").getDouble("temp");

        // The JSON gives seconds, and multiplying by 1000 gives milliseconds, so 1500 becomes
        // 1500000.
        this.sunRiseTimeEpochMillis = (weatherJSONObject.getJSONObject("sys").getLong("sunrise") * 1000L);
        this.sunSetTimeEpochMillis = (weatherJSONObject.getJSONObject("sys").getLong("sunset") * 1000L);
    }

    /**
     * @param settingsManager provides the unit system (1 is Fahrenheit, otherwise Celsius)
     * @param kelvinTemperature the temperature in kelvin
     * @return a string representation of the current temperature
     */
    private static String getTempString(SettingsManager settingsManager, int kelvinTemperature) {
        // Unit system 1 selects Fahrenheit with a degree-F suffix, and every other value falls
        // through to Celsius.
        if (settingsManager.getUnitSystem() == 1) {
            return Utils.kelvinToFahrenheit(kelvinTemperature) + "\u00B0F";
        }
        return Utils.kelvinToCelsius(kelvinTemperature) + "\u00B0C";
    }

    /**
     * @param weatherIconString
     * @return the icon res id to use for the given icon string from the weather icon string
     */
    private int iconStringToIconResId(String weatherIconString) {
        // Each of the eighteen known icon codes, day and night pairs, maps to the drawable of the
        // same name.
        if ("01d".equals(weatherIconString)) {
            return R.drawable.flat_weather_01d;
        }
        if ("01n".equals(weatherIconString)) {
            return R.drawable.flat_weather_01n;
        }

        if ("02d".equals(weatherIconString)) {
            return R.drawable.flat_weather_02d;
        }
        if ("02n".equals(weatherIconString)) {
            return R.drawable.flat_weather_02n;
        }

        if ("03d".equals(weatherIconString)) {
            return R.drawable.flat_weather_03d;
        }
        if ("03n".equals(weatherIconString)) {
            return R.drawable.flat_weather_03n;
        }

        if ("04d".equals(weatherIconString)) {
            return R.drawable.flat_weather_04d;
        }
        if ("04n".equals(weatherIconString)) {
            return R.drawable.flat_weather_04n;
        }

        if ("09d".equals(weatherIconString)) {
            return R.drawable.flat_weather_09d;
        }
        if ("09n".equals(weatherIconString)) {
            return R.drawable.flat_weather_09n;
        }

        if ("10d".equals(weatherIconString)) {
            return R.drawable.flat_weather_10d;
        }
        if ("10n".equals(weatherIconString)) {
            return R.drawable.flat_weather_10n;
        }

        if ("11d".equals(weatherIconString)) {
            return R.drawable.flat_weather_11d;
        }
        if ("11n".equals(weatherIconString)) {
            return R.drawable.flat_weather_11n;
        }

        if ("13d".equals(weatherIconString)) {
            return R.drawable.flat_weather_13d;
        }
        if ("13n".equals(weatherIconString)) {
            return R.drawable.flat_weather_13n;
        }

        if ("50d".equals(weatherIconString)) {
            return R.drawable.flat_weather_50d;
        }
        if ("50n".equals(weatherIconString)) {
            return R.drawable.flat_weather_50n;
        }


        // Any code that is unknown or null gets the 01d drawable, so the constructor never fails
        // on the icon alone.
        return R.drawable.flat_weather_01d;
    }

    public String getCurrentTempString(SettingsManager settingsManager) {
        return getTempString(settingsManager, this.currentTemp);
    }

}
