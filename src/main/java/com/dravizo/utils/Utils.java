package com.dravizo.utils;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.tuple.Tuple2;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * Safe attempts to close a closeable
	 */
	public static void attemptCloseCloseable(Closeable c) {
		// Anything thrown by close, Errors included, is printed and swallowed.
		if (c != null) {
			try {
				c.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static <T> int compareObjects(Comparable<T> a, T b) {
		// null sorts before any non-null value. Two nulls, or the same reference, compare as 0.
		return a==b ? 0 : (a==null ? -1 : (b==null ? 1 : a.compareTo(b)));
	}



	/**
	 * Builds the medium date format of the default locale, without the year.
	 */
	public static DateFormat createMediumDateFormatWithoutYear() {

		Locale current = Locale.getDefault();
		// fullDateFormat example: 24 septembre 2015
		SimpleDateFormat fullDateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, current);

		/* the small hardcoded list of language_country for which we do not want to edit the format string of MediumDateFormat */
		Map<String, String> formatByLocale = new HashMap<>();
		formatByLocale.put("zh_CN", "M\u00e6\u0153\u02c6d\u00e6\u2014\u00a5");
		formatByLocale.put("zh_TW", "M\u00e6\u0153\u02c6d\u00e6\u2014\u00a5");
		formatByLocale.put("ru_RU", "d MMM");
		formatByLocale.put("bg_BG", "d.MMM.");
		formatByLocale.put("lv_LV", "d. MMM");
		formatByLocale.put("pt_BR", "d 'de' MMM");
		formatByLocale.put("uk_UA", "d MMM");
		// Only the language and country parts form the key. Any other locale falls through to
		// stripping the year.
		String format = formatByLocale.get(current.getLanguage() + "_" + current.getCountry());
		if (format != null) {
			fullDateFormat.applyPattern(format);
		} else {
			// removes the year together with the separators around it
			String output = fullDateFormat.toPattern().replaceAll("[^\\p{Alpha}^']*y+[^\\p{Alpha}^']*", "");

			// For example "MMM d, y" becomes "MMM d" and "d MMM y" becomes "d MMM". Each separator
			// run stops at the nearest letter, caret or apostrophe, so quoted literal text next to
			// the year is kept.
			fullDateFormat.applyPattern(output);

			//we also need to check if the pattern uses 3 characters for the month
			if (!fullDateFormat.toPattern().contains("MMM")) {
				// A numeric month is widened to an abbreviated name, e.g. "dd-MM" becomes "dd-MMM"
				// and then "dd MMM". A lone "M" has no "MM" to match and stays numeric.
				fullDateFormat.applyPattern(fullDateFormat.toPattern().replaceAll("MM", "MMM"));
				fullDateFormat.applyPattern(fullDateFormat.toPattern().replaceAll("-", " "));
			}
		}
		return fullDateFormat;
	}

	@SuppressLint("SimpleDateFormat")
	private static abstract class CachedDateFormat {
		private Locale currentLocale = null;
		private DateFormat currentDateFormat = null;

		public DateFormat getDateFormat() {
			Locale current = Locale.getDefault();
			// If the locale has changed, we need to initialize a new DateFormat
			if (current != currentLocale) {
				currentLocale = current;
				currentDateFormat = createDateFormat();
			}
			return currentDateFormat;
		}

		protected abstract DateFormat createDateFormat();
	}



	/**
	 * Transforms a String directly into a properties object
	 */
	public static Properties createPropertiesFromString(String content) {
		Properties p = new Properties();
		try {
			// An IOException is only printed, and the Properties object is returned regardless. A
			// null content throws.
			p.load(new ByteArrayInputStream(content.getBytes()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return p;
	}



	public static String fileContentToString(File file) throws IOException {
		// The stream is closed by streamContentToString.
		return streamContentToString(new FileInputStream(file));
	}



	public static String floatingNumberToStringWith2Decimal(float f) {
		// Uses the default locale with grouping, and no trailing zeros are added: 3.14159f gives
		// "3.14", 2.5f gives "2.5", and 1234.5f gives "1,234.5" in English.
		NumberFormat formatter = new DecimalFormat();
		formatter.setMaximumFractionDigits(2);
		return formatter.format(f);
	}

	/**
	 * Builds a dash separated string from the specified strings. <br>
	 * Ignores all null and empty strings.
	 * @param strings (or null)
	 */
	public static String getDashSeparatedString(String... strings) {
		// e.g. ("a", null, "", "b") gives "a - b".
		if (strings == null || strings.length == 0) {
			return "";
		}

		List<String> filteredStrings = new ArrayList<String>();
		for (String s : strings) {
			if (!Utils.isStringNullOrEmpty(s)) {
				filteredStrings.add(s);
			}
		}

		if (filteredStrings.isEmpty()) {
			return "";
		}

		StringBuilder result = new StringBuilder();
		result.append(filteredStrings.get(0));

		for (int i=1; i<filteredStrings.size(); ++i) {
			result.append(" - ");
			result.append(filteredStrings.get(i));
		}

		return result.toString();
	}

	/**
	 * @return full name of the day followed by the date without year
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDateStringWithoutYearFromTimeMillis(long timeMillis) {
		Date date = new Date(timeMillis);
		return getDayFullNameTimeFormat().format(date) + " " + getMediumDateFormatWithoutYear().format(date);
	}

	/**
	 * @return 23 janv. 2017 01:23
	 */
	public static String getDateTimeStringFromTimeEpochMillis(long timeEpochMillis) {
		Date date = new Date(timeEpochMillis);
		return getMediumDateFormat().format(date) + " " + getTimeOfDayString(date);
	}

	/**
	 * @return 4 fév. 01:23
	 */
	public static String getDateTimeStringWithoutYearFromTimeEpochSeconds(long timeEpochSeconds) {
		// The multiplication is done in long, so 1500000000 s becomes 1500000000000 ms without int
		// overflow.
		Date date = new Date(1000 * timeEpochSeconds); // from seconds to millis
		return getMediumDateFormatWithoutYear().format(date) + " " + getTimeOfDayString(date);
	}

	public static DateFormat getDayFullNameTimeFormat() {
		return dayFullNameTimeFormat.getDateFormat();
	}

	private static final CachedDateFormat dayFullNameTimeFormat = new CachedDateFormat(){
		@SuppressLint("SimpleDateFormat")
		@Override
		protected DateFormat createDateFormat() {
			return new SimpleDateFormat("EEEE", Locale.getDefault());
		}
	};

	/**
	 * If the specified throwable is null, you will get "NULL THROWABLE"<br>
	 * If the specified thread is null, you will get "NULLTHREAD"<br>
	 * Example output: SomeException @element {thread name}
	 */
	public static String getExceptionShortDescriptionString(Thread thread, Throwable t) {
		StringBuilder shortExceptionMessage = new StringBuilder();
		if (t == null) {
			shortExceptionMessage.append("NULL THROWABLE");
		} else {
			shortExceptionMessage.append(t.toString());
			StackTraceElement[] stack = t.getStackTrace();
			boolean stackOverflowOccured = false;
			if (stack != null) {
				for (StackTraceElement element : stack) {
					if (element == null) {
						continue;
					}
					// The first non-null frame is always written. If it already belongs to
					// com.dravizo the scan stops. Otherwise the first later com.dravizo frame is
					// added as well, e.g. "java.lang.NullPointerException
					// @java.util.ArrayList.get(...) @com.dravizo.X.y(X.java:10) {main}".
					if (!stackOverflowOccured) {
						String stackAsString = element.toString();
						shortExceptionMessage.append(" @");
						shortExceptionMessage.append(stackAsString);
						stackOverflowOccured = true;
						if (stackAsString.startsWith("com.dravizo")) {
							break;
						}
					} else {
						String stackAsString = element.toString();
						if (stackAsString.startsWith("com.dravizo")) {
							shortExceptionMessage.append(" @");
							shortExceptionMessage.append(stackAsString);
							break;
						}
					}
				}
			}
		}
		shortExceptionMessage.append(" ").append("{");
		if (thread == null) {
			shortExceptionMessage.append("NULLTHREAD");
		} else {
			shortExceptionMessage.append(thread.getName());
		}
		shortExceptionMessage.append("}");
		return shortExceptionMessage.toString();
	}

	/**
	 * Follows the first redirection of url
	 */
	public static String getFirstRedirectedURL(String url) {
		return getFirstRedirectedURL(url, 1);
	}

	/**
	 * Follows the redirections of url until there is none left or the number of redirections reaches redirect
	 * (at least one is always attempted)
	 */
	private static String getFirstRedirectedURL(String url, int redirect) {
		String previousUrl;
		int i = 0;

		do {
			previousUrl = url;
			// A failed request or a response without a Location header yields null here. That
			// falls back to previousUrl, which equals it and ends the loop. The url returned is
			// then the one passed in.
			url = getRedirectedURL(previousUrl);
			if (url == null) {
				url = previousUrl;
			}
			i++;
		} while (!(url == null || url.equals(previousUrl) || i >= redirect) );
		// The Location value is returned as sent and is not resolved against the requesting url.
		return url;
	}

	public static DateFormat getFullDateFormat() {
		return fullDateFormat.getDateFormat();
	}

	private static final CachedDateFormat fullDateFormat = new CachedDateFormat(){
		@SuppressLint("SimpleDateFormat")
		@Override
		protected DateFormat createDateFormat() {
			return DateFormat.getDateInstance(DateFormat.FULL);
		}
	};

	/**
	 * Converts a Calendar day of week constant to a comparable value:
	 *
	 * MONDAY: 0
	 * TUESDAY: 1
	 * WEDNESDAY: 2
	 * THURSDAY: 3
	 * FRIDAY: 4
	 * SATURDAY: 5
	 * SUNDAY: 6
	 * anything else: Integer.MAX_VALUE
	 */
	public static int getGregorianDayOfWeekComparableValue(int day) {
		// Puts Monday first. Unknown values map to Integer.MAX_VALUE so they sort last.
		switch (day) {
		case Calendar.MONDAY:
			return 0;
		case Calendar.TUESDAY:
			return 1;
		case Calendar.WEDNESDAY:
			return 2;
		case Calendar.THURSDAY:
			return 3;
		case Calendar.FRIDAY:
			return 4;
		case Calendar.SATURDAY:
			return 5;
		case Calendar.SUNDAY:
			return 6;
		default:
			return Integer.MAX_VALUE;
		}
	}



	/**
	 * Returns a Boolean object based on the value found in the tag of the JSONObject.
	 *
	 * The value may be either a boolean or an integer (0 is false, anything else is true).
	 *
	 * @throws JSONException if the value is missing or is neither a boolean nor an integer
	 */
	public static Boolean getJSONBoolean(JSONObject object, String tag) throws JSONException {
		Object obj = object.get(tag);

		Boolean ret;
		// Only Boolean and Integer are accepted. A missing tag makes get throw, and a Long, Double
		// or "true" string throws below.
		if (obj instanceof Boolean) {
			ret = (Boolean)obj;
		} else if (obj instanceof Integer) {
			// 0 / 1 used as boolean
			ret = (Integer)obj != 0;
		} else {
			throw new JSONException("The field \"" + tag + "\" could not be read as a Boolean");
		}

		return ret;
	}

	public static List<Integer> getJSONIntegerArray(JSONArray array) throws JSONException {
		List<Integer> result = new ArrayList<>();
		for (int i=0; i<array.length(); ++i) {
			result.add(array.getInt(i));
		}
		return result;
	}

	public static List<Integer> getJSONIntegerArray(JSONObject object, String tag) throws JSONException {
		// A missing tag gives an empty list. A tag that is present but not an array throws.
		return !object.has(tag) ? new ArrayList<Integer>() : getJSONIntegerArray(object.getJSONArray(tag));
	}

	/**
	 * [["1", "2"], ["3", "4"]] -> [(1, 2); (3, 4)]
	 */
	public static List<Tuple2<Long, Long>> getJSONLongCoupleArray(JSONObject object, String tag) throws JSONException {
		if (!object.has(tag)) {
			return new ArrayList<>();
		} else {
			JSONArray ja = object.getJSONArray(tag);
			List<Tuple2<Long, Long>> arrayList = new ArrayList<>();
			for (int i=0; i < ja.length(); ++i) {
				JSONArray couple = ja.getJSONArray(i);
				// Each element is read as a string and then parsed. A non-numeric value throws
				// NumberFormatException rather than JSONException.
				arrayList.add(new Tuple2<>(Long.valueOf(couple.getString(0)), Long.valueOf(couple.getString(1))));
			}
			return arrayList;
		}
	}

	/**
	 * Returns the possibly null value found with the specified JSONObject and tag.
	 *
	 * It is assumed that if the retrieved value is not a boolean, the result will be null
	 */
	public static Boolean getJSONOptionalBoolean(JSONObject object, String tag) {
		return getJSONOptionalBoolean(object, tag, null);
	}

	public static Boolean getJSONOptionalBoolean(JSONObject object, String tag, Boolean defaultValue) {
		Boolean ret;
		// Any JSONException, including a missing tag or a wrong type, yields defaultValue.
		try {
			ret = Utils.getJSONBoolean(object, tag);
		} catch (JSONException e) {
			ret = defaultValue;
		}

		return ret;
	}

	public static Integer getJSONOptionalInteger(JSONObject object, String tag) {
		return getJSONOptionalInteger(object, tag, null);
	}

	public static Integer getJSONOptionalInteger(JSONObject object, String tag, Integer defaultValue) {
		Integer ret;
		try {
			ret = object.getInt(tag);
		} catch (JSONException e) {
			ret = defaultValue;
		}
		return ret;
	}

	public static Long getJSONOptionalLong(JSONObject object, String tag) {
		return getJSONOptionalLong(object, tag, null);
	}

	public static Long getJSONOptionalLong(JSONObject object, String tag, Long defaultValue) {
		Long ret;
		try {
			ret = object.getLong(tag);
		} catch (JSONException e) {
			ret = defaultValue;
		}
		return ret;
	}

	@Nullable
	public static String getJSONOptionalString(JSONObject object, String tag) {
		return getJSONOptionalString(object, tag, null);
	}

	public static String getJSONOptionalString(JSONObject object, String tag, String defaultValue) {
		String ret;
		try {
			ret = String.valueOf(object.getString(tag));
		} catch (JSONException e) {
			ret = defaultValue;
		}

		return ret;
	}

	/**
	 * [["a", 1], ["azerty", 2]] -> [(a, 1), (azerty, 2)]
	 */
	public static List<Tuple2<String, Integer>> getJSONStringAndIntegerArray(JSONObject object, String tag) throws JSONException {
		if (!object.has(tag)) {
			return new ArrayList<>();
		} else {
			JSONArray ja = object.getJSONArray(tag);
			List<Tuple2<String, Integer>> arrayList = new ArrayList<>();
			for (int i=0; i < ja.length(); ++i) {
				JSONArray couple = ja.getJSONArray(i);
				arrayList.add(new Tuple2<>(couple.getString(0), couple.getInt(1)));
			}
			return arrayList;
		}
	}

	public static List<String> getJSONStringArray(JSONArray array) throws JSONException {
		List<String> result = new ArrayList<>();
		for (int i=0; i<array.length(); ++i) {
			result.add(array.getString(i));
		}
		return result;
	}

	public static List<String> getJSONStringArray(JSONObject object, String tag) throws JSONException {
		return !object.has(tag) ? new ArrayList<String>() : getJSONStringArray(object.getJSONArray(tag));
	}

	/**
	 * [["a", "1"], ["azerty", "2"]] -> [(a, 1), (azerty, 2)]
	 */
	public static List<Tuple2<String, String>> getJSONStringCoupleArray(JSONObject object, String tag) throws JSONException {
		if (!object.has(tag)) {
			return new ArrayList<>();
		} else {
			JSONArray ja = object.getJSONArray(tag);
			List<Tuple2<String, String>> arrayList = new ArrayList<>();
			for (int i=0; i < ja.length(); ++i) {
				JSONArray couple = ja.getJSONArray(i);
				arrayList.add(new Tuple2<>(couple.getString(0), couple.getString(1)));
			}
			return arrayList;
		}
	}

	public static Map<String, String> getJSONStringCoupleArrayAsMap(JSONObject object, String tag) throws JSONException {
		// Keys come out sorted, and for duplicate keys the last pair's value wins.
		Map<String, String> map = new TreeMap<>();
		for (Tuple2<String, String> couple : getJSONStringCoupleArray(object, tag)) {
			map.put(couple.get1(), couple.get2());
		}
		return map;
	}

	public static DateFormat getLogDateFormat() {
		return logDateFormat.getDateFormat();
	}

	/**
	 * @return SimpleDateFormat("yyyy/MM/dd-hh:mm:ss")
	 */
	private static final CachedDateFormat logDateFormat = new CachedDateFormat(){
		@SuppressLint("SimpleDateFormat")
		@Override
		protected DateFormat createDateFormat() {
			return new SimpleDateFormat("yyyy/MM/dd-hh:mm:ss",Locale.getDefault());
		}
	};

	public static DateFormat getMediumDateFormat() {
		return mediumDateFormat.getDateFormat();
	}

	@SuppressLint("SimpleDateFormat")
	private static final CachedDateFormat mediumDateFormat = new CachedDateFormat(){
		@Override
		protected DateFormat createDateFormat() {
			return DateFormat.getDateInstance(DateFormat.MEDIUM);
		}
	};

	public static DateFormat getMediumDateFormatWithoutYear() {
		return mediumDateFormatWithoutYear.getDateFormat();
	}

	/**
	 * Medium date format of the default locale, without the year.
	 */
	private static final CachedDateFormat mediumDateFormatWithoutYear = new CachedDateFormat(){
		@Override
		protected DateFormat createDateFormat() {
			return createMediumDateFormatWithoutYear();
		}
	};

	public static String getMonthAndYearString(GregorianCalendar calendar) {
		// Calendar.MONTH is 0-based and indexes the default locale's month names. Only the first
		// letter is uppercased: "juin 2017" gives "Juin 2017".
		String s = new DateFormatSymbols().getMonths()[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR);
		s = Utils.toUpperCase(s.substring(0,1)) + s.substring(1,s.length());
		return s;
	}

	/**
	 * @return the first non anonymous super class found
	 */
	public static Class<?> getNonAnonymousClass(Class<?> clazz) {
		// Climbs until a named class is found. A null input returns null.
		while (clazz != null && clazz.isAnonymousClass()) {
			clazz = clazz.getSuperclass();
		}
		return clazz;
	}

	public static DateFormat getShortDateFormat() {
		return shortDateFormat.getDateFormat();
	}

	/**
	 * Returns SimpleDateFormat("yyyy-MM-dd")
	 */
	private static final CachedDateFormat shortDateFormat = new CachedDateFormat(){
		@SuppressLint("SimpleDateFormat")
		@Override
		protected DateFormat createDateFormat() {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		}
	};

	/**
	 * @return  first letter is uppercase<br>
	 * ex: Juin
	 */
	public static String getShortMonthString(GregorianCalendar calendar) {
		String s = new DateFormatSymbols().getShortMonths()[calendar.get(Calendar.MONTH)];
		s = Utils.toUpperCase(s.substring(0,1)) + s.substring(1,s.length());
		return s;
	}

	private static DateFormat getShortTimeFormat() {
		return shortTimeFormat.getDateFormat();
	}

	private static final CachedDateFormat shortTimeFormat = new CachedDateFormat(){

		@Override
		protected DateFormat createDateFormat() {
			return DateFormat.getTimeInstance(DateFormat.SHORT);
		}
	};

	/**
	 * @param line could be null
	 * @return example:<br>
	 * (@file.ext:111) {fileName} message
	 */
	private static String getStackTraceElementShortString(StackTraceElement stack, Integer line, String fileName, String message) {
		// When line is null, the frame's own line number is used.
		return "(@" + stack.getFileName() + ":" + (line==null ? stack.getLineNumber() : line) + ") {" + fileName + "} " + message;
	}

	public static String getSystemLangage() {
		String s;
		try {
			s = Locale.getDefault().getLanguage();
		} catch (Throwable e) {
			e.printStackTrace();
			// Any failure reading the locale falls back to "en".
			s = "en";
		}
		return s;
	}

	/**
	 * @return the time of day string (depending on if we are in a 24 hour format (ex: 13:00) or not (ex: 1 PM)
	 */
	public static String getTimeOfDayString(long timeMillis) {
		return getTimeOfDayString(new Date(timeMillis));
	}

	/**
	 * @return the time of day string (depending on if we are in a 24 hour format (ex: 13:00) or not (ex: 1 PM)
	 */
	public static String getTimeOfDayString(Date date) {
		String shortTimeString = getShortTimeFormat().format(date);
		// if we have :00 and we are not on a 24 hour format we remove :00
		return is24HourLocale() || !shortTimeString.contains(":00") ?
				shortTimeString :
				shortTimeString.replaceAll(":00", "");
	}

	/**
	 * Returns the url address of a Youtube video thumbnail (an image of the video).
	 * ex:	input: https://www.youtube.com/watch?script&v=-bGnHv5oDXw
	 * 		output: http://img.youtube.com/vi/-bGnHv5oDXw/0.jpg
	 */
	public static String getYoutubeVideoImageUrl(String url) {
		// The greedy pattern removes everything up to the last '=', so the id is whatever follows
		// it. A url without '=' is inserted unchanged.
		return "http://img.youtube.com/vi/"+url.replaceAll("http.*=","")+"/0.jpg";
	}

	public static boolean is24HourLocale() {
		// If no AM/PM => means 24 hour
		String shortTimeString = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date());
		// Only " AM" and " PM" in the current time, formatted for the default locale, count as a
		// 12-hour marker. Any other marker is treated as 24-hour.
		return !shortTimeString.contains(" AM") && !shortTimeString.contains(" PM");
	}

	public static boolean isObjectsEqual(@Nullable Object a, @Nullable Object b) {
		return (a == b || (a != null && b != null && a.equals(b)));
	}

	public static boolean isStringNullOrEmpty(String s) {
		return (s == null || "".equals(s));
	}

	public static boolean isTrimmedStringNullOrEmpty(String s) {
		// Whitespace-only strings count as empty.
		return s==null || isStringNullOrEmpty(s.trim());
	}

	public static boolean isUsingMetricSystem(Locale locale) {
		String countryCode = locale.getCountry();
		// Only the US, Liberia and Myanmar codes report non-metric. An empty country counts as
		// metric.
		return !"US".equals(countryCode) && !"LR".equals(countryCode) && !"MM".equals(countryCode);
	}

	public static boolean isValidEmailString(String email) {
		// Early return cases that are obviously not a valid email
		if (email == null || email.length() <= 2) {
			return false;
		}
		// pattern = anything@anything.anything
		return email.matches(".+@.+\\..+");
	}

	public static int kelvinToCelsius(int i) {
		// Uses 273 rather than 273.15: 300 K gives 27.
		return i - 273;
	}

	public static int kelvinToFahrenheit(int i) {
		// The cast truncates: 300 K gives 27 * 1.8 + 32 = 80.6, which becomes 80.
		return (int) (1.8 * kelvinToCelsius(i) + 32);
	}

	/**
	 * Lower case<br>
	 * Removes all diacritics (accent, cedille..)
	 *
	 * These operations allow us to compare strings while ignoring:
	 * |	case
	 * |	accent
	 */
	public static String normalizeString(String input) {
		if (input == null) {
			return null;
		}
		input = Utils.toLowerCase(input);
		// NFD splits an accented letter into its base letter plus combining marks, and the marks
		// are then removed: "Été" gives "été" and then "ete".
		return PatternDiacritics.matcher(Normalizer.normalize(input, Normalizer.Form.NFD)).replaceAll("");
	}

	/**
	 * @return i as a string, left padded with zeros up to length characters
	 */
	public static String numberToString(int i, int length) {
		// e.g. (7, 3) gives "007". Longer numbers are never cut: (1234, 2) gives "1234".
		String numToStr = Integer.toString(i);

		while (numToStr.length() < length) {
			numToStr = "0" + numToStr;
		}

		return numToStr;
	}




	public static int objHashCode(Object o) {
		return o == null ? 0 : o.hashCode();
	}

	/**
	 * @return all the objects toString applied and in between a comma!<br>
	 * Following example:
	 * tata,toto,coucou
	 */
	@NonNull
	public static <T> String objectCollectionToString(Collection<T> objects) {
		return objectCollectionToStringWithSeparator(objects, ",");
	}

	public static <T> String objectCollectionToString(T[] objects) {
		List<T> objectList = new ArrayList<>();
		Collections.addAll(objectList, objects);
		return objectCollectionToString(objectList);
	}

	@NonNull
	public static <T> String objectCollectionToStringWithSeparator(Collection<T> objects, String separator) {
		StringBuilder result = new StringBuilder();

		if (objects == null || objects.isEmpty()) {
			return "";
		}

		Iterator<T> iter = objects.iterator();
		if (!iter.hasNext()) {
			return "";
		}

		result.append(iter.next());
		while (iter.hasNext()) {
			T object = iter.next();
			result.append(separator);
			result.append(object.toString());
		}

		return result.toString();
	}

	/**
	 * Transforms a properties object to a String
	 */
	public static String propertiesToString(Properties p) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			p.store(bo, "");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// store writes a comment line and a timestamp line first, so two calls on equal properties
		// rarely give equal strings.
		return new String(bo.toByteArray());
	}

	private static final Pattern PatternDiacritics = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

	/**
	 * Gets the redirection of the URL
	 *
	 * @return the Location header, or null
	 */
	private static String getRedirectedURL(String urlString) {
		HttpURLConnection con;
		String redir;
		try {
			con=(HttpURLConnection) new URL(urlString).openConnection();

			// Redirects are not followed, so the Location header of the first response stays
			// readable.
			con.setInstanceFollowRedirects(false);
			con.connect();
			// Reading the response code makes sure the response has arrived before its headers are
			// queried.
			con.getResponseCode();
			redir =  con.getHeaderField("Location");
		} catch (Throwable e) {
			e.printStackTrace();
			redir = null;
		}

		return redir;
	}


	public static void sleep(long timeInMillis) {
		try {
			// An interrupt ends the sleep early. It is printed, and the thread's interrupt flag
			// stays cleared.
			Thread.sleep(timeInMillis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the stream line by line and closes it.
	 */
	public static String streamContentToString(InputStream inputStream) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Line terminators become "\n" with no trailing newline: "a\r\nb\n" gives "a\nb". Closing
		// the reader also closes inputStream.
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		try {
			String result = br.readLine();
			while (result != null) {
				sb.append(result);
				result = br.readLine();
				if (result != null) {
					sb.append("\n");
				}
			}
		} finally {
			br.close();
		}
		return sb.toString();
	}

	/**
	 * @return list of integers parsed from string (of the format {@code "1,2,3"})<br>
	 * Elements are separated by comas
	 */
	@NonNull
	public static List<Integer> stringToIntegersList(String str) {
		List<Integer> res = new ArrayList<Integer>();
		if (str != null && !"".equals(str)) {
			try {
				// Parsing stops at the first bad element and keeps the earlier ones. "1,x,3" gives
				// [1], and "1, 2" gives [1] because spaces are not trimmed. Trailing empty items
				// are dropped by split, so "1,2," gives [1, 2].
				String[] splitString = str.split(",");
				for (String s : splitString) {
					res.add(Integer.valueOf(s));
				}
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		return res;
	}

	public static List<Long> stringToLongsList(String str) {
		List<Long> res = new ArrayList<Long>();
		if (str != null && !"".equals(str)) {
			try {
				String[] splitString = str.split(",");
				for (String s : splitString) {
					res.add(Long.valueOf(s));
				}
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * Generates the md5 associated to the specified string.
	 *
	 * If the param is null, the function returns an empty string
	 */
	public static String stringToMD5(String source) {
		if (source == null) {
			return "";
		}
		String md5 = "";
		byte[] digest = new byte[0];
		try {
			digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));

			StringBuilder hexString = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// The mask keeps bytes unsigned: byte -1 becomes 255 and prints "ff" rather than
				// "ffffffff". The result is always 32 lowercase hex digits, or "" if MD5 or UTF-8
				// is unavailable.
				hexString.append(String.format("%02x", b& 0xff));
			}
			md5 = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {
		}

		return md5;
	}

	public static String stringToMaxLengthString(String source, int maxLength) {
		if (source == null) {
			return null;	
		}
		// maxLength must not be negative when source is longer, or substring throws.
		if (source.length() > maxLength) {
			source = source.substring(0, maxLength);
		}
		return source;
	}

	public static List<String> stringToStringList(String str) {
		List<String> res = new ArrayList<String>();
		if (str != null && !"".equals(str)) {
			try {
				// Empty middle items are kept and trailing ones dropped: "a,,b," gives ["a", "",
				// "b"].
				Collections.addAll(res, str.split(","));
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		return res;
	}

	public static String timeMilisToMediumDateTimeFormat(long timeMillis) {
		Date d = new Date((timeMillis));
		return Utils.getMediumDateFormat().format(d) + " " + getTimeOfDayString(d);
	}

	public static GregorianCalendar timeMillisToGregorianCalendar(long timeMillis) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(timeMillis);
		return cal;
	}

	public static String timeMillisToMediumDateFormat(long timeMillis) {
		Date d = new Date((timeMillis));
		return Utils.getMediumDateFormat().format(d);
	}


	public static long timeMillisToSecondsFromDayStart(long timeMillis) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(timeMillis);
		// Seconds are dropped and the default time zone applies: 13:45:30 gives 49500, and the
		// range is 0 to 86340.
		long hour = cal.get(Calendar.HOUR_OF_DAY);
		long minute = cal.get(Calendar.MINUTE);
		return hour * 3600 + minute * 60;
	}




	public static String toLowerCase(String input) {
		// Depends on the default locale, e.g. in Turkish "I" lowercases to a dotless i.
		return input.toLowerCase(Locale.getDefault());
	}

	public static String toUpperCase(String input) {
		return input.toUpperCase(Locale.getDefault());
	}

	public static byte[] urlContentToByteArray(String url) {
		InputStream is = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			is = (InputStream) new URL(url).getContent();
			byte[] buf = new byte[2048];
			// Any failure, including the cast or the read, is printed and the method returns null.
			int r = is.read(buf);
			while (r != -1) {
				out.write(buf, 0, r);
				r = is.read(buf);
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Downloads the content of the url into a new file at pathToFile.
	 *
	 * @return the created file, or null on failure
	 */
	public static File urlContentToFile(String urlFileAtPath, String pathToFile) {
		InputStream is = null;
		FileOutputStream out = null;
		File mediaFile = new File(pathToFile);

		Throwable fail = null;
		boolean correctlyCreatedFile = false;
		try {
			URL url = new URL(urlFileAtPath);
			is = (InputStream) url.getContent();
			if (is == null) {
				// A null stream returns before any file is created.
				return null;
			} else {
				// An existing file makes this fail. correctlyCreatedFile then stays false, so a
				// file that was already there is never deleted below.
				if (!mediaFile.createNewFile()) {
					throw new RuntimeException("Could not create file: " + mediaFile.getAbsolutePath());
				}
				// Set only once this call has created the file, so the cleanup deletes only a file
				// it made.
				correctlyCreatedFile = true;
				out = new FileOutputStream(mediaFile);
				byte[] buf = new byte[2048];
				int r = is.read(buf);
				while (r != -1) {
					out.write(buf, 0, r);
					r = is.read(buf);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			fail = e;

		}

		// Both streams are closed before the delete below, so a partly written file is no longer
		// held open when it is removed.
		if (is != null) {
			try {
				is.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		if (out != null) {
			try {
				out.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		if (fail != null) {
			if (correctlyCreatedFile) {
				try {
					if (!mediaFile.delete()) {
						throw new RuntimeException("Could not delete file: " + mediaFile.getAbsolutePath());
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		return mediaFile;
	}


	public static void waitOnObject(Object lock) {
		try {
			// The caller must hold lock's monitor, or wait throws IllegalMonitorStateException,
			// which is not caught here.
			lock.wait();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void waitOnObject(Object lock, long timeoutInMillis) {
		try {
			// A timeout of 0 waits with no time limit.
			lock.wait(timeoutInMillis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void writeBytesToFile(String filePath, byte[] bytes) throws IOException {
		File file = new File(filePath);
		FileOutputStream out = null;

		try {
			// An existing file is overwritten.
			out = new FileOutputStream(file);
			out.write(bytes);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Normalizes strings like {@link Utils#normalizeString(String)} and caches the results.
	 */
	public static class StringCachedNormalizer {

		/**
		 * Grows with every distinct non-empty input and is never evicted.
		 */
		private final Map<String,String> cache = new HashMap<>();

		public String normalizeString(String input) {
			if (input == null) {
				return null;
			}
			// The empty string bypasses the cache.
			if (Utils.isStringNullOrEmpty(input)) {
				return "";
			}

			String result = cache.get(input);
			if (result == null) {
				result = Utils.normalizeString(input);
				cache.put(input, result);
			}
			return result;
		}
	}
}
