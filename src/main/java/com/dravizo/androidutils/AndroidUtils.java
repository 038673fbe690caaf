/*
 * Static Android helpers for color math, dp conversion, drawing circle badges and ellipsized text,
 * calendar-provider reads and writes, WebView cookies, shared preferences, network checks,
 * settings shortcuts, view animation, the soft keyboard and dialogs. The dialog methods go from
 * resource-id or string overloads down to prepareDialogYesNoCancelWithStrings, which builds the
 * dialog and wires each button to run its runnable and then record an analytics event. showDialog
 * then shows it unless the activity is finishing, and most public dialog methods post this work
 * through runOnUiThread. Calendar helpers read rows through SystemCalendarInfo and SystemEventInfo
 * cursors and write through the content resolver. The only mutable shared state is the atomic
 * counter behind generateViewId.
 */
package com.dravizo.androidutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.SwitchCompat;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.InputType;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.systemcalendars.SystemCalendarInfo;
import com.dravizo.androidutils.systemcalendars.SystemEventInfo;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * All methods are static, and no field changes except the id counter used by generateViewId.
 */
public class AndroidUtils {

	// Duration of the animations in milliseconds
	public static final long ANIMATION_DURATION = 300;


	/**
	 * Used by generateViewId
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	/**
	 * Check if notifications in a context. Can return null if system API is not high enough.
	 */
	@Nullable
	public static Boolean areNotificationsEnabled(@NonNull Context _context) {

		// The feature is only available with SDK 19 (KitKat) and up.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// Returning null rather than false lets callers tell "unknown on this API level" apart
			// from "disabled".
			return null;
		}

		// NotificationManagerCompat reports the app-level notification setting for the package of
		// the given context.
		return NotificationManagerCompat.from(_context).areNotificationsEnabled();
	}

	/**
	 * Tells if view is an children even indirectly. False in other cases.
	 */
	public static boolean areViewsChildAndParent(View _view1, View _view2) {

		// Check for null
		if (_view1 == null || _view2 == null) {
			// A null on either side counts as not related.
			return false;
		}

		// Traverse the hierarchy
		ViewParent current = _view1.getParent();
		// The walk starts at _view1's parent, so a view is never reported as its own parent. The
		// result is true only when _view2 is an ancestor of _view1, not the other way round.
		while (current != null) {

			// Check for parent
			if (current == _view2) {
				return true;
			}

			// Keep going up
			current = current.getParent();
		}

		// Reached the end of the hierarchy without a result
		return false;
	}

	/**
	 * Clears every WebView cookie for the process; the context is used only on the pre-Lollipop
	 * path.
	 */
	public static void clearWebkitCookies(Context context) {

		// From Lollipop, removeAllCookies runs asynchronously with no callback here, and flush
		// pushes the cookie store to persistent storage.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
		}
		else {
			// Before Lollipop, cookie changes persist through CookieSyncManager, so a sync session
			// is opened around the removal and sync forces the write.
			CookieSyncManager cookieSyncMgr = CookieSyncManager.createInstance(context);
			cookieSyncMgr.startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			cookieSyncMgr.stopSync();
			cookieSyncMgr.sync();
		}

	}

	/**
	 * Get the color associated to the given color resource and returns the color one triple RGB hexidecimal representation
	 */
	public static String colorResourceToHexString(Context context, int colorId) {
		// Goes through getColor and intColorToHexString, so the alpha channel is dropped; an
		// opaque red resource gives "FF0000".
		int intColor = getColor(context, colorId);
		return AndroidUtils.intColorToHexString(intColor);
	}

	/**
	 * Returns a color to alpha of the given color.
	 *
	 * @param _color
	 * @param _alphaToApply
	 *            a value between 0f (0%) and 1f (100%)
	 */
	public static int colorToAlpha(int _color, float _alphaToApply) {
		// The factor is clamped to 0..1 before scaling. For example 0.5 gives (int)(255 * 0.5) =
		// 127, and 1.5 is treated as 1, giving 255.
		if (_alphaToApply < 0) {
			_alphaToApply = 0;
		}
		else if (_alphaToApply > 1) {
			_alphaToApply = 1;
		}
		// Only the RGB channels of _color are kept; its alpha is replaced, not multiplied.
		return Color.argb(
				(int) (255 * _alphaToApply),
				Color.red(_color),
				Color.green(_color),
				Color.blue(_color)
				);
	}

	/**
	 * On API 11 and up the content ClipboardManager gets a ClipData with an empty label; below
	 * that the older text-only ClipboardManager from android.text is used.
	 */
	@SuppressLint("NewApi")
	public static void copyTextToClipboard(Context _context, String _text) {
		if (Build.VERSION.SDK_INT < 11) {
			ClipboardManager clipboard = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(_text);
		}
		else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("", _text);
			clipboard.setPrimaryClip(clip);
		}
	}

	/**
	 * Renders the same badge as createDrawableCircleWithNumber into a new square bitmap. Here the
	 * sizes come from dimension resources, and the ring and digits use the white color resource
	 * instead of Color.WHITE.
	 */
	public static Bitmap createBitmapCircleWithNumber(Context _context, int _number, int _color) {

		int mapIconSize = _context.getResources().getDimensionPixelSize(R.dimen.map_icon_size);
		int mapIconBorderSize = _context.getResources().getDimensionPixelSize(R.dimen.map_icon_border_size);
		int white = AndroidUtils.getColor(_context, R.color.white);

		// ARGB_8888 has an alpha channel, so the corners outside the circle stay transparent.
		Bitmap bitmap = Bitmap.createBitmap(
				mapIconSize,
				mapIconSize,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		drawCircleWithNumber(_context, canvas, mapIconSize, mapIconBorderSize, _color, white, _number);
		return bitmap;
	}

	/**
	 * The returned drawable paints only a ring. Its size comes from the parameters, not from
	 * getBounds, so it draws relative to the canvas origin whatever bounds it is given.
	 */
	public static Drawable createDrawableCircleWithColor(final int _width, final int _height, final int _color) {
		return new Drawable() {

			// Color filters and alpha are ignored, so setColorFilter and setAlpha calls have no
			// visible effect.
			@Override
			public void setColorFilter(ColorFilter _cf) {
			}

			@Override
			public void setAlpha(int _alpha) {
			}

			@Override
			public int getOpacity() {
				return PixelFormat.TRANSLUCENT;
			}

			@Override
			public void draw(@NonNull Canvas canvas) {

				Paint paint = new Paint();
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(_color);
				paint.setStyle(Paint.Style.STROKE);
				// Integer division: with _width 30 the stroke is 5 px and the circle has radius 15
				// around x 15. Half the stroke therefore falls outside the _width box.
				paint.setStrokeWidth(_width / 6);
				canvas.drawCircle(_width / 2, _height / 2, _width / 2, paint);
			}
		};
	}

	/**
	 * Like createDrawableCircleWithColor, this drawable ignores its bounds and always draws a 32
	 * dp badge from the canvas origin.
	 */
	public static Drawable createDrawableCircleWithNumber(final Context _context, final int _number, final int _color) {
		return new Drawable() {

			@Override
			public void setColorFilter(ColorFilter _cf) {
			}

			@Override
			public void setAlpha(int _alpha) {
			}

			@Override
			public int getOpacity() {
				return PixelFormat.TRANSLUCENT;
			}

			@Override
			public void draw(@NonNull Canvas canvas) {
				drawCircleWithNumber(_context, canvas, _number, _color);
			}
		};
	}

	/**
	 * Setting a click listener makes the view clickable, so touches it receives are consumed
	 * instead of reaching views behind it. Any listener already set is replaced.
	 */
	public static void createDummyInterceptingClickListener(View _view) {
		_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Do nothing
			}
		});
	}

	/**
	 * Writes the bitmap as a PNG to the public Pictures directory and returns the file, or null
	 * when the directory is unavailable or any step throws. The name is _prefix followed by a
	 * yyyyMMddHHmmss timestamp, so names have one-second resolution.
	 */
	public static File createImageFileFromBitmap(Bitmap _bitmap, String _prefix) {
		File savedImageFile = null;
		File picturesFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (picturesFolder != null) {
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
			String filePath = picturesFolder.getAbsolutePath() + File.separator + _prefix + timeStamp + ".png";

			try {
				// The folder is created when missing; if mkdirs fails nothing is written and null
				// is returned.
				if (picturesFolder.exists() || picturesFolder.mkdirs()) {
					savedImageFile = new File(filePath);
					FileOutputStream fos = new FileOutputStream(savedImageFile);
					// The inner finally closes the stream even if compress throws. The quality
					// value 100 has no effect for PNG, which is lossless.
					try {
						_bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					}
					finally {
						fos.close();
					}
				}
			}
			catch (Throwable t) {
				t.printStackTrace();
				// Any failure reports null to the caller, even if the file had already been
				// created.
				savedImageFile = null;
			}
		}
		return savedImageFile;
	}

	/**
	 * Builds a spinner adapter on the platform simple_spinner_item layout; only the drop-down rows
	 * are customised.
	 */
	public static <T> OLLArrayAdapter<T> createSimpleSpinnerArrayAdapter(final Context _context, T[] _values) {
		return new OLLArrayAdapter<T>(_context, android.R.layout.simple_spinner_item, _values) {

			@Override
			public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

				// The row the superclass produces is kept. It gets a minimum height from the
				// default_square_button_size dimension and, when it is a TextView, centred text.
				View view = super.getDropDownView(position, convertView, parent);
				view.setMinimumHeight(
						_context.getResources().getDimensionPixelSize(R.dimen.default_square_button_size));

				if (view instanceof TextView) {
					((TextView) view).setGravity(Gravity.CENTER);
				}
				return view;
			}
		};
	}

	/**
	 * Called only from getOrCreateSystemLocalCalendar once no matching local calendar exists. It
	 * builds the column values for a new calendar of the local account type, inserts it and reads
	 * the new row back.
	 */
	@Nullable
	private static SystemCalendarInfo createSystemLocalCalendar(@NonNull Context context, @NonNull String _accountName, @NonNull String _calendarName, @NonNull String _calendarDisplayName, int _color) {

		Uri calendarUri = SystemCalendarInfo.getCalendarContractContentUri();

		ContentValues values = new ContentValues();
		values.put(SystemCalendarInfo.getCalendarContractAccountName(), _accountName);
		values.put(SystemCalendarInfo.getCalendarContractAccountType(), SystemCalendarInfo.ACCOUNT_TYPE_LOCAL);
		values.put(SystemCalendarInfo.getCalendarContractName(), _calendarName);
		values.put(SystemCalendarInfo.getCalendarContractCalendarDisplayName(), _calendarDisplayName);

		values.put(SystemCalendarInfo.getCalendarContractCalendarColor(), _color);
		// The calendar is created with owner access, marked visible, and with event sync switched
		// on.
		values.put(SystemCalendarInfo.getCalendarContractCalendarAccessLevel(), SystemCalendarInfo.CAL_ACCESS_OWNER);
		values.put(SystemCalendarInfo.getCalendarContractVisible(), 1);
		values.put(SystemCalendarInfo.getCalendarContractSyncEvents(), 1);

		// When creating an account you have to call it as a sync adapter
		calendarUri = calendarUri.buildUpon()
			.appendQueryParameter(SystemCalendarInfo.getCalendarContractCallerIsSyncAdapter(), "true")
			.appendQueryParameter(SystemCalendarInfo.getCalendarContractAccountName(), _accountName)
			.appendQueryParameter(SystemCalendarInfo.getCalendarContractAccountType(), SystemCalendarInfo.ACCOUNT_TYPE_LOCAL)
			.build();

		// Insert the created calendar
		Uri insertedCalendar = context.getContentResolver().insert(calendarUri, values);

		// The row is read back through the URI that insert returned, so the result is built from
		// the stored calendar row rather than from the values sent.
		Cursor cursor = SystemCalendarInfo.createCursorForSystemCalendarInfo(context, insertedCalendar);
		SystemCalendarInfo result = null;
		// Only the first row of that cursor is read before it is closed.
		cursor.moveToNext();
		result = SystemCalendarInfo.createFromCursor(cursor);
		cursor.close();
		return result;
	}

	// Darkens a color by multiplying its RGB components by the given factor
	public static int darkerColor(int col, float percent) {
		// Alpha is kept, and each color channel is scaled and truncated. For example red 200 with
		// percent 0.5 gives 100, and with 0.25 gives 50.
		int a = Color.alpha(col);
		int r = Color.red(col);
		int g = Color.green(col);
		int b = Color.blue(col);

		r = (int) (r * percent);
		g = (int) (g * percent);
		b = (int) (b * percent);

		// Math.max stops a negative percent from producing negative channels. Nothing caps
		// channels at 255, so percent should stay at or below 1.
		return Color.argb(a, Math.max(r, 0), Math.max(g, 0), Math.max(b, 0));
	}

	/**
	 * Deletes the calendar row with the given id through the calendar content provider.
	 */
	public static void deleteSystemCalendar(Context _context, long calendarID) {
		Uri deleteUri = ContentUris.withAppendedId(SystemCalendarInfo.getCalendarContractContentUri(), calendarID);
		if (deleteUri != null) {
			_context.getContentResolver().delete(deleteUri, null, null);
		}
	}

	/**
	 * Deletes one event row by id; its only caller is deleteSystemCalendarEventWithCustomAppURI.
	 */
	private static void deleteSystemCalendarEvent(Context _context, long eventID) {
		Uri eventUri = ContentUris.withAppendedId(SystemEventInfo.getCalendarEventsContentUri(), eventID);
		if (eventUri != null) {
			_context.getContentResolver().delete(eventUri, null, null);
		}
	}

	/**
	 * Finds events whose custom app package and custom app URI columns both match and deletes only
	 * the first one returned; later matches stay. A null argument becomes the text "null" through
	 * String.valueOf and is compared as that string.
	 */
	@SuppressLint("MissingPermission")
	public static void deleteSystemCalendarEventWithCustomAppURI(Context _context, String _appPackage, String _appURI) {

		// Single quotes are doubled so the values stay inside the SQL literals
		String selection = SystemEventInfo.EventColumns.CUSTOM_APP_PACKAGE + " = '" + String.valueOf(_appPackage).replace("'", "''") + "' and "
				+ SystemEventInfo.EventColumns.CUSTOM_APP_URI + " = '" + String.valueOf(_appURI).replace("'", "''") + "'";
		List<SystemEventInfo> existingEvents = getAllSystemEvents(_context, selection);

		if ((existingEvents != null) && (existingEvents.size() > 0)) {
			deleteSystemCalendarEvent(_context, existingEvents.get(0).id);
		}
	}

	/**
	 * This method converts dp unit to equivalent pixels, depending on device density.
	 *
	 * @param dp
	 *            A value in dp (density independent pixels) unit. Which we need to convert into pixels
	 * @param context
	 *            Context to get resources and device specific display metrics
	 * @return A float value to represent px equivalent to dp depending on device density
	 */
	public static float dipToPixels(Context context, float dp) {
		// Delegates to the Resources overload with the context's resources.
		return dipToPixels(context.getResources(), dp);
	}

	/**
	 * This method converts dp unit to equivalent pixels, depending on device density.
	 *
	 * @param dp
	 *            A value in dp (density independent pixels) unit. Which we need to convert into pixels
	 * @param applicationResources
	 *            Resources to get device specific display metrics
	 * @return A float value to represent px equivalent to dp depending on device density
	 */
	public static float dipToPixels(Resources applicationResources, float dp) {

		// applyDimension multiplies dp by the display density, so 16 dp at density 2.0 gives 32.0
		// px. The result is not rounded.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, applicationResources.getDisplayMetrics());
	}

	/**
	 * Default badge: a 32 dp circle with a 3 dp white ring and white digits. Both sizes are
	 * truncated to whole pixels.
	 */
	private static void drawCircleWithNumber(Context _context, Canvas _canvas, int _number, int _color) {
		drawCircleWithNumber(_context,
				_canvas,
				(int) dipToPixels(_context, 32),
				(int) dipToPixels(_context, 3),
				_color,
				Color.WHITE,
				_number);
	}

	/**
	 * Draws a filled circle in _color2, then a smaller _color circle inset by _border, then
	 * _number in _color2. Later draws cover earlier ones, so the outer disk shows only as a ring.
	 */
	private static void drawCircleWithNumber(Context _context, Canvas _canvas, int _size, int _border, int _color, int _color2, int _number) {

		String numberStr = "" + _number;

		TextPaint textPaint = new TextPaint();
		textPaint.setTypeface(Fonts.getOpenSansRegular(_context));
		// The text size is half the badge size. A single TextPaint serves all three draws, and
		// only its color changes between them.
		textPaint.setTextSize(_size / 2);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		// Draw outer circle
		textPaint.setColor(_color2);
		_canvas.drawCircle(_size / 2, _size / 2, _size / 2, textPaint);

		// Draw inner colored circle
		textPaint.setColor(_color);
		_canvas.drawCircle(_size / 2, _size / 2, (_size / 2) - _border, textPaint);

		int textWidth = (int) textPaint.measureText(numberStr);

		// Draw the text
		textPaint.setColor(_color2);
		// The measured text is centred horizontally, and the baseline sits at five sevenths of the
		// height. For _size 64 and a text width of 20, the text is drawn at x 22 and y 45, since
		// 320 / 7 truncates to 45.
		_canvas.drawText(numberStr, (_size - textWidth) / 2, _size * 5 / 7, textPaint);
	}

	/**
	 * Lays out _text centred within the box width, keeps only the lines that fit in the box
	 * height, and ends cut text with "...". Null or empty text draws nothing.
	 */
	public static void drawMultiLineEllipsizedText(Canvas _canvas, TextPaint _textPaint, float _left, float _top, float _right, float _bottom, String _text) {

		if (Utils.isStringNullOrEmpty(_text)) {
			// Nothing to draw
			return;
		}

		float height = _bottom - _top;
		int width = (int) Math.abs(_right - _left);

		StaticLayout staticLayout = new StaticLayout(_text,
				_textPaint,
				width,
				Layout.Alignment.ALIGN_CENTER,
				1,
				0,
				false);

		// Starts at the full line count, which stays when every line fits. Otherwise it becomes
		// the index of the first line whose bottom passes the height, which equals the number of
		// lines above it.
		int nbLinesThatFit = staticLayout.getLineCount();
		for (int i = 0; i < staticLayout.getLineCount(); i++) {
			if (staticLayout.getLineBottom(i) > height) {
				nbLinesThatFit = i;
				break;
			}
		}

		// Index of the last line that fits
		nbLinesThatFit--;
		// After the decrement the value is the index of the last fitting line, so three fitting
		// lines give index 2. A value of -1 means not even the first line fits, and nothing is
		// drawn.
		if (nbLinesThatFit >= 0) {
			int end = 0;
			try {
				end = staticLayout.getLineEnd(nbLinesThatFit);
			}
			catch (Throwable t) {
				// If getLineEnd throws, the whole text is used.
				end = _text.length();
			}

			String shownText = _text.substring(0, Math.max(0, end));

			// With fewer than three visible characters, nothing is drawn at all.
			if (shownText.length() < 3) {
				return;
			}

			// Adds dots in the end if the text was cut
			if (shownText.length() < _text.length()) {
				// The last three kept characters are replaced, so the length stays the same:
				// "Hello wor" cut from "Hello world" becomes "Hello ...".
				shownText = shownText.substring(0, Math.max(0, shownText.length() - 3)) + "...";
			}

			// Recalculate as the text changed
			staticLayout = new StaticLayout(shownText,
					_textPaint,
					width,
					Layout.Alignment.ALIGN_CENTER,
					1,
					0,
					false);

			// Draws the text
			_canvas.save();
			// A StaticLayout draws from its own origin, so the canvas is moved to the box corner.
			// The save/restore pair returns the caller's canvas to its earlier state.
			_canvas.translate(_left, _top);
			staticLayout.draw(_canvas);
			_canvas.restore();
		}
	}

	/**
	 * Uses the legacy single-argument form of Html.fromHtml.
	 */
	public static Spanned fromHtml(String _htmlText) {
		return Html.fromHtml(_htmlText);
	}

	/**
	 * Lock-free id generator: if another thread changes the counter between get and compareAndSet,
	 * the loop retries with the fresh value. The counter starts at 1. When it holds 0x00FFFFFF,
	 * that value is returned and the next call gets 1 again.
	 */
	public static int generateViewId() {
		for (;;) {
			final int result = sNextGeneratedId.get();
			// Generated ids stay within 0x00FFFFFF and roll over to 1
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF) {
				newValue = 1;
			}
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	/**
	 * -1 marks "no text" and yields an empty string; otherwise the resource string is formatted
	 * with the optional arguments.
	 */
	private static String getActivityString(Activity _activity, int _messageResId, Object... _formatArguments) {
		return (_messageResId == -1) ? "" : _activity.getString(_messageResId, _formatArguments);
	}

	/**
	 * The selection matches the app package and the calendar id and is run through
	 * getAllSystemEvents. The id is written as a quoted literal, so id 7 appears as '7'.
	 */
	public static List<SystemEventInfo> getAllSystemCalendarEventsWithAppPackageName(Context _context, String _appPackage, long _systemCalendarId) {

		// Single quotes are doubled so the value stays inside the SQL literal
		String selection = SystemEventInfo.EventColumns.CUSTOM_APP_PACKAGE + " = '" + String.valueOf(_appPackage).replace("'", "''") + "' AND " + SystemEventInfo.EventColumns.CALENDAR_ID + " = '" + _systemCalendarId + "'";
		return getAllSystemEvents(_context, selection);
	}

	/**
	 * Returns an empty list, never null, when the query gives no cursor or no rows. Each row
	 * becomes one SystemEventInfo, in cursor order.
	 */
	@SuppressLint("MissingPermission")
	public static List<SystemEventInfo> getAllSystemEvents(Context _context, String _selection) {
		List<SystemEventInfo> existingEvents = new ArrayList<SystemEventInfo>();
		Cursor existingEventsCursor = SystemEventInfo.createCursorForSystemEventInfo(_context, _selection);
		if (existingEventsCursor != null) {
			try {
				while (existingEventsCursor.moveToNext()) {
					existingEvents.add(SystemEventInfo.createFromCursor(existingEventsCursor));
				}
			}
			finally {
				// The finally block closes the cursor even if building an entry throws.
				existingEventsCursor.close();
			}
		}
		return existingEvents;
	}

	/**
	 * Any failure, such as the package not being found, returns the caller's default instead of
	 * throwing.
	 */
	public static int getAppVersionCodeFromContext(Context _context, int _defaultVersionCode) {
		int result = _defaultVersionCode;
		try {
			result = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
		}
		catch (Throwable t) {
			t.printStackTrace();
		}

		return result;
	}

	/**
	 * Limits the sum of the RGB channels to _maxBrightnessPercentage of 765 (3 × 255) by taking
	 * the excess equally from each channel. Alpha is dropped, so the result is opaque.
	 */
	public static int getCapedBrightnessColor(int _originalColor, float _maxBrightnessPercentage) {

		final int max_brightness = (int) (765 * _maxBrightnessPercentage);

		int r = Color.red(_originalColor);
		int g = Color.green(_originalColor);
		int b = Color.blue(_originalColor);

		int sum = r + g + b;
		if (sum > max_brightness) {
			// With 0.8 the cap is 612. White (255, 255, 255) sums to 765, so the excess of 153 is
			// split into 51 per channel, giving (204, 204, 204).
			int exceedingBrightness = (sum - max_brightness) / 3;
			r -= exceedingBrightness;
			g -= exceedingBrightness;
			b -= exceedingBrightness;
		}

		// Equal subtraction can push a dark channel below zero, and clamping it to 0 leaves the
		// sum above the cap. For example (255, 255, 0) with a cap of 300 becomes (185, 185, 0).
		r = Math.max(0, r);
		g = Math.max(0, g);
		b = Math.max(0, b);

		return Color.rgb(r, g, b);
	}

	/**
	 * All three getColor overloads end in Resources.getColor(int), the form without a Theme
	 * argument.
	 */
	public static int getColor(Context _context, int _colorId) {
		return getColor(_context.getResources(), _colorId);
	}

	public static int getColor(Resources _applicationResources, int _colorId) {
		return _applicationResources.getColor(_colorId);
	}

	public static int getColor(View _view, int _colorId) {
		return getColor(_view.getResources(), _colorId);
	}

	/**
	 * On devices matched by isBrokenSamsungDevice, pickers get a Holo Light dialog theme wrapper;
	 * everywhere else the activity itself is returned.
	 */
	@SuppressLint("InlinedApi")
	public static Context getDateTimePickerDialogContext(Activity _activity) {
		if (isBrokenSamsungDevice()) {
			return new ContextThemeWrapper(_activity, android.R.style.Theme_Holo_Light_Dialog);
		}
		return _activity;
	}

	/**
	 * Uses Resources.getDrawable(int), the form without a Theme argument.
	 */
	public static Drawable getDrawable(Context context, int resId) {
		return context.getResources().getDrawable(resId);
	}

	/**
	 * Maps the EXIF orientation tag to a rotation of 90, 180 or 270 degrees. Normal or mirrored
	 * tags, and any read error (which is printed), give 0.
	 */
	private static int getImageOrientationFromFile(String _imagePath) {

		int orientation = 0;
		try {
			File f = new File(_imagePath);
			ExifInterface exif = new ExifInterface(f.getAbsolutePath());
			int exifOrientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (exifOrientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					orientation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					orientation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					orientation = 270;
					break;
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}

		return orientation;
	}

	/**
	 * An Activity's own inflater is used so inflated views get that activity as their context and
	 * theme. Other contexts fall back to the system inflater service.
	 */
	public static LayoutInflater getLayoutInflaterFromContext(Context _context) {
		LayoutInflater layoutInflater = (LayoutInflater) ((_context instanceof Activity)
				? ((Activity) _context).getLayoutInflater()
				: _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		return layoutInflater;
	}

	/**
	 * Queries GL_MAX_TEXTURE_SIZE through GLES10 and never returns less than 2048. If the query
	 * leaves the array at its initial 0, 2048 is returned.
	 */
	static int getMaxTextureSize() {
		final int[] maxTextureSize = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		return Math.max(maxTextureSize[0], 2048);
	}

	/**
	 * Reads a string from the application's manifest meta-data. A missing bundle, a missing key, a
	 * non-string value or any lookup failure all give null.
	 */
	public static String getMetaDataString(Context _context, String _key) {
		String value = null;
		try {
			ApplicationInfo ai = _context.getPackageManager().getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				value = ai.metaData.getString(_key);
			}
		}
		catch (Throwable t) {}

		return value;
	}

	// Returns the local calendar with the given account and name, creating it if it doesn't exist.
	@SuppressLint("MissingPermission")
	@Nullable
	public static SystemCalendarInfo getOrCreateSystemLocalCalendar(@NonNull Context context, @NonNull String _accountName, @NonNull String _calendarName, @NonNull String _calendarDisplayName, int _color) {

		// Only calendars of the local account type are searched, and the first whose account name
		// and calendar name both match is taken. Display name and color are used only when a new
		// calendar is created, and that creation may still give null.
		SystemCalendarInfo result = null;

		// Gets the account calendar
		for (SystemCalendarInfo calendarInfo : getSystemCalendarsList(context, true)) {
			if (_accountName.equals(calendarInfo.accountName) && _calendarName.equals(calendarInfo.name)) {
				result = calendarInfo;
				break;
			}
		}

		// Create calendar if neccessary
		if (result == null) {
			result = createSystemLocalCalendar(context, _accountName, _calendarName, _calendarDisplayName, _color);
		}

		return result;
	}

	/**
	 * Reads the default display's height in pixels through the older Display getter.
	 */
	public static int getScreenHeight(Activity _activity) {
		return _activity.getWindowManager().getDefaultDisplay().getHeight();
	}

	/**
	 * Reads the default display's width in pixels through the older Display getter.
	 */
	public static int getScreenWidth(Activity _activity) {
		return _activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	/**
	 * Each getter reads the private preferences file named _prefsFileName and returns the default
	 * when the key is absent. A key stored with another type makes SharedPreferences throw
	 * ClassCastException.
	 */
	public static boolean getSharedPreferenceBoolean(Context _context, String _prefsFileName, String _propName, boolean defaultValue) {
		final SharedPreferences settings = getSharedPreferences(_context, _prefsFileName);
		return settings.getBoolean(_propName, defaultValue);
	}

	public static int getSharedPreferenceInteger(Context _context, String _prefsFileName, String _propName, int defaultValue) {
		final SharedPreferences settings = getSharedPreferences(_context, _prefsFileName);
		return settings.getInt(_propName, defaultValue);
	}

	/**
	 * _defaultValue is unboxed to a long for getLong, so passing null throws even when the key
	 * exists.
	 */
	public static Long getSharedPreferenceLong(Context _context, String _prefsFileName, String _propName, Long _defaultValue) {
		final SharedPreferences settings = getSharedPreferences(_context, _prefsFileName);
		return settings.getLong(_propName, _defaultValue);
	}

	public static String getSharedPreferenceString(Context _context, String _prefsFileName, String _propName, String defaultValue) {
		final SharedPreferences settings = getSharedPreferences(_context, _prefsFileName);
		return settings.getString(_propName, defaultValue);
	}

	/**
	 * Every read and write helper opens the file through here, always in MODE_PRIVATE.
	 */
	private static SharedPreferences getSharedPreferences(Context _context, String _prefsFileName) {
		return _context.getSharedPreferences(_prefsFileName, Context.MODE_PRIVATE);
	}

	// Returns either only the local system calendars or only the non-local ones.
	@SuppressLint("MissingPermission")
	public static List<SystemCalendarInfo> getSystemCalendarsList(Context context, boolean _onlyLocalAccounts) {

		// A null cursor gives an empty list. Rows are read in cursor order, and the cursor is
		// closed in finally even if parsing a row throws.
		List<SystemCalendarInfo> calendarsList = new ArrayList<SystemCalendarInfo>();
		// Run query
		Cursor cur = SystemCalendarInfo.createCursorForAllSystemCalendarInfo(context);
		if (cur != null) {
			try {
				while (cur.moveToNext()) {

					SystemCalendarInfo calendarInfo = SystemCalendarInfo.createFromCursor(cur);
					boolean isLocalAccount = SystemCalendarInfo.ACCOUNT_TYPE_LOCAL.equals(calendarInfo.accountType);

					// Equivalent to isLocalAccount == _onlyLocalAccounts; with false, any calendar
					// whose accountType equals ACCOUNT_TYPE_LOCAL is skipped.
					if ((_onlyLocalAccounts && isLocalAccount) || (!_onlyLocalAccounts && !isLocalAccount)) {
						calendarsList.add(calendarInfo);
					}
				}
			}
			finally {
				cur.close();
			}
		}
		return calendarsList;
	}

	/**
	 * Values of 9 or less, including zero and negatives, print as they are, while 10 and above
	 * become "9+". For example 12 gives "9+" and -3 gives "-3".
	 */
	public static String getUnreadCounter2DigitStrings(int unreadCounter) {

		if (unreadCounter > 9) {
			return "9+";
		}

		return Integer.toString(unreadCounter);
	}

	/**
	 * Depth-first, pre-order search: the candidate is tested before its children, and children are
	 * visited in index order, so the first match in that order wins.
	 */
	private static <T extends View> View getViewFromTree(View _parentCandidate, List<Class<T>> _expectedViews) {

		// Checks the candidate is an instance of one of the expected view classes
		Class<? extends View> contentClass = _parentCandidate.getClass();
		for (Class<T> c : _expectedViews) {
			// isAssignableFrom also accepts subclasses, so asking for TextView matches a Button.
			if (c.isAssignableFrom(contentClass)) {
				return _parentCandidate;
			}
		}

		// Checks for children
		if (_parentCandidate instanceof ViewGroup) {
			ViewGroup parentViewGroup = (ViewGroup) _parentCandidate;
			for (int i = 0 ; i < parentViewGroup.getChildCount() ; i++) {
				View viewFromChild = getViewFromTree(parentViewGroup.getChildAt(i), _expectedViews);
				if (viewFromChild != null) {
					return viewFromChild;
				}
			}
		}

		return null;
	}

	/**
	 * Wraps the class arguments in a list for the recursive search. With no classes given nothing
	 * can match, and null is returned.
	 */
	@SafeVarargs
	public static <T extends View> View getViewFromTree(View _parentCandidate, Class<T>... _view) {
		List<Class<T>> expectedViews = new ArrayList<Class<T>>();
		Collections.addAll(expectedViews, _view);
		return getViewFromTree(_parentCandidate, expectedViews);
	}

	/**
	 * Finds one cookie by name in the WebView cookie string for _domain and returns its trimmed
	 * value. It returns null when the name is blank, there are no cookies, or no pair matches.
	 */
	public static String getWebkitCookie(String _domain, String _name) {

		String result = null;
		if (!Utils.isTrimmedStringNullOrEmpty(_name)) {

			String cookies = CookieManager.getInstance().getCookie(_domain);
			if (!Utils.isTrimmedStringNullOrEmpty(cookies)) {
				for (String cookie : cookies.split(";")) {
					if (!Utils.isTrimmedStringNullOrEmpty(cookie)) {

						// Only pieces that split into exactly two parts count. A value containing
						// "=" such as "t=a=b" is skipped, and so is a bare name. Name matching is
						// case-sensitive, and the first match wins.
						String[] parts = cookie.split("=");
						if ((parts.length == 2) && (parts[0] != null) && (parts[1] != null)) {

							parts[0] = parts[0].trim();
							parts[1] = parts[1].trim();

							if (!Utils.isTrimmedStringNullOrEmpty(parts[0])) {

								// Cookie element matches
								if (parts[0].equals(_name)) {
									result = parts[1];
									break;
								}
							}
						}

					}
				}
			}

		}

		return result;
	}

	/**
	 * Hides the keyboard tied to the view's window, then drops the view's focus; a null view does
	 * nothing.
	 */
	public static void hideSoftKeyboard(Context _context, View _view) {
		if (_view != null) {
			InputMethodManager manager = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(_view.getWindowToken(), 0);
			_view.clearFocus();
		}
	}

	/**
	 * Masks off the alpha byte and prints six upper-case hex digits: 0x80FF0000 gives "FF0000" and
	 * 0x0000000A gives "00000A". If formatting fails, "FFFFFF" is returned.
	 */
	public static String intColorToHexString(int _color) {
		try {
			return String.format("%06X", 0xFFFFFF & _color);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		return "FFFFFF";
	}

	/**
	 * Both bounds are inclusive API levels.
	 */
	private static boolean isBetweenAndroidVersions(int _min, int _max) {
		return (Build.VERSION.SDK_INT >= _min) && (Build.VERSION.SDK_INT <= _max);
	}

	/**
	 * The manufacturer is compared without regard to case, and only API levels 21 and 22 (Lollipop
	 * and Lollipop MR1) match.
	 */
	private static boolean isBrokenSamsungDevice() {
		return Build.MANUFACTURER.equalsIgnoreCase("samsung") && isBetweenAndroidVersions(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
	}

	/**
	 * Below API 23 the legacy ALLOW_MOCK_LOCATION secure setting is read, and any value other than
	 * "0" counts as enabled. From API 23 on, this always returns false.
	 */
	public static boolean isMockLocationEnabled(Context _context) {
		if (Build.VERSION.SDK_INT < 23) {
			return !Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
		}
		return false;
	}

	/**
	 * Checks only the active default network: it must exist and report connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * From Lollipop every network is scanned, and true is returned for the first connected Wi-Fi
	 * one.
	 */
	@SuppressLint("MissingPermission")
	public static boolean isWifiConnectionConnected(Context context) {

		boolean mobileNetwork = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Network[] networks = cm.getAllNetworks();
			NetworkInfo networkInfo;
			for (Network mNetwork : networks) {
				networkInfo = cm.getNetworkInfo(mNetwork);
				if (networkInfo != null) {
					if ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI) && (networkInfo.isConnected())) {
						return true;
					}
				}
			}
		}
		else {
			// On older APIs the single Wi-Fi NetworkInfo is checked; the local named mobileNetwork
			// holds that Wi-Fi result.
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
				mobileNetwork = true;
			}
		}

		return mobileNetwork;
	}

	/**
	 * Removes the fragment immediately; a finishing activity or a null fragment does nothing.
	 */
	public static void killFragment(FragmentActivity context, Fragment fragment) {

		if ((context.isFinishing()) || (fragment == null)) {
			return;
		}

		try {
			FragmentManager fm = context.getSupportFragmentManager();

			// perform the transaction
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(fragment);
			// commitAllowingStateLoss lets the removal proceed even after the activity saved its
			// state, where commit would throw. executePendingTransactions then runs it at once
			// instead of on a later main-loop pass.
			ft.commitAllowingStateLoss();

			// flush the transaction
			fm.executePendingTransactions();
		}
		catch (Throwable t) {
			// Any failure is printed and not rethrown.
			t.printStackTrace();
		}
	}

	/**
	 * Opens the system settings page for the given package through a "package:" URI; if that
	 * fails, the exception is printed.
	 */
	public static void openAppDetailsPage(Activity _activity, String _packageName) {
		try {
			_activity.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + _packageName)));
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * The public development settings action is tried first. The raw action string is used only on
	 * ActivityNotFoundException, and the outer catch absorbs a failure of that fallback.
	 */
	public static void openDevSettings(Activity _activity) {
		try {
			try {
				_activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
			}
			catch (ActivityNotFoundException e) {
				_activity.startActivity(new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Opens the location source settings screen; failures are only printed.
	 */
	public static void openLocationSettings(Activity _activity) {
		try {
			_activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Parses a hex color written without "#", with white as the fallback.
	 */
	public static int parseColor(String _colorStr) {
		return parseColor(_colorStr, Color.WHITE);
	}

	/**
	 * "#" is prepended, so input must be RRGGBB or AARRGGBB without it: "FF0000" gives opaque red.
	 * Null, empty, "#FF0000" (which becomes "##FF0000") or any malformed text returns
	 * defaultColor.
	 */
	private static int parseColor(String _colorStr, int defaultColor) {
		if (!Utils.isStringNullOrEmpty(_colorStr)) {
			try {
				return Color.parseColor("#" + _colorStr);
			}
			catch (Throwable t) {}
		}
		return defaultColor;
	}

	/**
	 * Resolves resource ids to strings, with -1 meaning "not used". A missing title or message
	 * becomes an empty string, which the string builder leaves unset. A missing button text
	 * becomes null, which leaves that button out.
	 */
	private static AlertDialog prepareDialogYesNoCancelWithResId(final Activity _activity,
			int _titleTextResId,
			int _messageTextResId,
			int _yesTextResId,
			int _noTextResId,
			int _cancelTextResId,
			boolean _canceledOnTouchOutside,
			final Runnable _yesRunnable,
			final Runnable _noRunnable,
			final Runnable _cancelRunnable) {

		// Loads the texts
		String titleText = (_titleTextResId == -1) ? "" : _activity.getString(_titleTextResId);
		String messageText = (_messageTextResId == -1) ? "" : _activity.getString(_messageTextResId);
		String yesText = (_yesTextResId == -1) ? null : _activity.getString(_yesTextResId);
		String noText = (_noTextResId == -1) ? null : _activity.getString(_noTextResId);
		String cancelText = (_cancelTextResId == -1) ? null : _activity.getString(_cancelTextResId);

		return prepareDialogYesNoCancelWithStrings(
				_activity,
				titleText,
				messageText,
				yesText,
				noText,
				cancelText,
				_canceledOnTouchOutside,
				_yesRunnable,
				_noRunnable,
				_cancelRunnable);
	}

	/**
	 * Shared builder for the yes/no/cancel, message and input dialogs. It only creates the dialog;
	 * showing it is left to the caller.
	 */
	private static AlertDialog prepareDialogYesNoCancelWithStrings(final Activity _activity,
			String _titleText,
			String _messageText,
			String _yesText,
			String _noText,
			String _cancelText,
			boolean _canceledOnTouchOutside,
			final Runnable _yesRunnable,
			final Runnable _noRunnable,
			final Runnable _cancelRunnable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);

		// Null or empty titles and messages are skipped. A button, in contrast, is added for any
		// non-null label, even an empty one.
		if (!Utils.isStringNullOrEmpty(_titleText)) {
			builder.setTitle(_titleText);
		}

		if (!Utils.isStringNullOrEmpty(_messageText)) {
			builder.setMessage(_messageText);
		}

		if (_yesText != null) {
			builder.setPositiveButton(_yesText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// The analytics context is captured before the runnable runs, so a runnable
					// that changes the current screen does not alter which screen the event uses.
					// The event is recorded after the runnable returns; every button follows this
					// order.
					IAnalyticsAppScreen context = AnalyticsHandler.getCurrentAnalyticsContext(_activity);
					if (_yesRunnable != null) {
						_yesRunnable.run();
					}

					AnalyticsHandler.recordNewAppEvent(_activity, context, AnalyticsHandler.getActionForDialogOkYes());
				}
			});
		}

		if (_noText != null) {
			builder.setNegativeButton(_noText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					IAnalyticsAppScreen context = AnalyticsHandler.getCurrentAnalyticsContext(_activity);
					if (_noRunnable != null) {
						_noRunnable.run();
					}

					AnalyticsHandler.recordNewAppEvent(_activity, context, AnalyticsHandler.getActionForDialogNo());
				}
			});
		}

		if (_cancelText != null) {
			// The neutral slot holds the cancel action and reports the same analytics action as
			// cancelling the dialog.
			builder.setNeutralButton(_cancelText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					IAnalyticsAppScreen context = AnalyticsHandler.getCurrentAnalyticsContext(_activity);
					if (_cancelRunnable != null) {
						_cancelRunnable.run();
					}

					AnalyticsHandler.recordNewAppEvent(_activity, context, AnalyticsHandler.getActionForDialogCancel());
				}
			});
		}

		AlertDialog dialog = builder.create();

		/*
		 * if the dialog is canceled, this is the same as clicking on the cancel button.
		 */
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface _dialog) {
				// A back press, or an outside touch when allowed, runs the cancel runnable and
				// event just like the cancel button. Pressing a button dismisses the dialog
				// without reaching this listener.
				IAnalyticsAppScreen context = AnalyticsHandler.getCurrentAnalyticsContext(_activity);
				if (_cancelRunnable != null) {
					_cancelRunnable.run();
				}

				AnalyticsHandler.recordNewAppEvent(_activity, context, AnalyticsHandler.getActionForDialogCancel());
			}
		});

		// When false, an outside touch does not cancel the dialog, but the back key still does.
		dialog.setCanceledOnTouchOutside(_canceledOnTouchOutside);

		return dialog;
	}

	/**
	 * Prints one Base64 SHA digest line for each signing signature of a fixed package name given
	 * in the code, not necessarily the calling app. Any failure, such as that package not being
	 * installed, is printed.
	 */
	public static void printOutAppHash(Activity _activity) {
		try {
			android.content.pm.PackageInfo info = _activity.getPackageManager().getPackageInfo(
					"com.gotoohlala",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// Base64.DEFAULT ends the encoded text with a line break.
				System.out.println("KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Reads a raw resource as text with the platform default charset and joins lines with "\n",
	 * without a trailing newline, so "a\r\nb\n" comes back as "a\nb". After a read error, the
	 * lines read so far are returned.
	 */
	public static String rawResourceToString(Context _context, int _resId) {
		StringBuilder result = new StringBuilder("");
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(_context.getResources().openRawResource(_resId)));
			String line = reader.readLine();
			while (line != null) {
				result.append(line);
				line = reader.readLine();
				if (line != null) {
					result.append("\n");
				}
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
		return result.toString();
	}

	/**
	 * Decodes the file and rotates it by its EXIF orientation. On OutOfMemoryError it retries with
	 * a doubled inSampleSize until decoding succeeds.
	 */
	public static Bitmap readImageFromFileWithOrientation(File file, BitmapFactory.Options _options) {
		// Set rotation too
		Bitmap bitmap = null;
		boolean memErrorOccurred;
		do {
			memErrorOccurred = false;
			try {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), _options);

				int orientation = getImageOrientationFromFile(file.getAbsolutePath());
				if (orientation != 0) {
					Matrix matrix = new Matrix();
					matrix.postRotate(orientation);
					// The rotated, filtered copy replaces the decoded bitmap.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
			}
			catch (java.lang.OutOfMemoryError e) {
				memErrorOccurred = true;
				// The caller's options object is changed in place. Null becomes new options with
				// inSampleSize 2, a value of 1 or less becomes 2, and larger values double, so
				// retries go 2, 4, 8 and so on.
				if (_options == null) {
					_options = new BitmapFactory.Options();
					_options.inSampleSize = 2;
				}
				else {
					if (_options.inSampleSize <= 1) {
						_options.inSampleSize = 2;
					}
					else {
						// Increase the sample size by a factor of two
						_options.inSampleSize *= 2;
					}
				}
			}
		} while (memErrorOccurred);

		return bitmap;
	}

	/**
	 * An Activity context uses runOnUiThread, which runs at once when already on the UI thread.
	 * Any other context falls back to View.post, which always queues the runnable.
	 */
	public static void runOnUIThread(final View _view, final Runnable _runnable) {
		Context context = _view.getContext();
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_runnable.run();
				}
			});
		}
		else {
			_view.post(_runnable);
		}
	}

	/**
	 * ColorStateList takes the first state set that matches, so unchecked maps to unc and checked
	 * to chec.
	 */
	public static void setAppCompatCheckBoxColors(AppCompatCheckBox box, int unc, int chec) {
		ColorStateList colorStateList = new ColorStateList(
				new int[][] {
						new int[] { -android.R.attr.state_checked }, // unchecked
						new int[] { android.R.attr.state_checked } // checked
				},
				new int[] {
						unc,
						chec
				}
				);
		box.setSupportButtonTintList(colorStateList);
	}

	/**
	 * The same two-state tint as setAppCompatCheckBoxColors, applied to a radio button.
	 */
	public static void setAppCompatRadioButtonColors(AppCompatRadioButton box, int unc, int chec) {
		ColorStateList colorStateList = new ColorStateList(
				new int[][] {
						new int[] { -android.R.attr.state_checked }, // unchecked
						new int[] { android.R.attr.state_checked } // checked
				},
				new int[] {
						unc,
						chec
				}
				);
		box.setSupportButtonTintList(colorStateList);
	}

	/**
	 * setBackground exists only from Jelly Bean; older APIs use the deprecated setter, which has
	 * the same effect.
	 */
	@SuppressWarnings("deprecation")
	public static void setBackgroundDrawable(View _view, Drawable _drawable) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			_view.setBackground(_drawable);
		}
		else {
			_view.setBackgroundDrawable(_drawable);
		}
	}

	/**
	 * A null _editText does nothing, and a null value clears the field. Otherwise the cursor is
	 * placed after the last character.
	 */
	public static void setEditTextAndPlaceCursorToTheEnd(EditText _editText, String _value) {
		if (_editText == null) {
			return;
		}

		if (_value == null) {
			_editText.setText("");
			return;
		}

		_editText.setText(_value);
		_editText.setSelection(_value.length());
	}

	/**
	 * Tints the track and the thumb separately, with the same unchecked and checked state pair for
	 * both.
	 */
	public static void setSwitchCompatColors(SwitchCompat switchh, int uncTrack, int uncThumb, int checTrack, int checThumb) {

		int[][] states = new int[][] {
				new int[] { -android.R.attr.state_checked }, // unchecked
				new int[] { android.R.attr.state_checked } // checked
		};

		// Sets the track color
		int[] trackColors = new int[] { uncTrack, checTrack };
		DrawableCompat.setTintList(DrawableCompat.wrap(switchh.getTrackDrawable()), new ColorStateList(states, trackColors));

		// Sets the thumb color
		int[] thumbColors = new int[] { uncThumb, checThumb };
		DrawableCompat.setTintList(DrawableCompat.wrap(switchh.getThumbDrawable()), new ColorStateList(states, thumbColors));
	}

	/**
	 * Updates only the color column of the calendar row with the given id.
	 */
	public static void setSystemCalendarColor(@NonNull Context _context, long _systemCalendarId, int _newSystemCalendarColor) {
		Uri calendarUri = ContentUris.withAppendedId(SystemCalendarInfo.getCalendarContractContentUri(), _systemCalendarId);
		ContentValues values = new ContentValues();
		values.put(SystemCalendarInfo.getCalendarContractCalendarColor(), _newSystemCalendarColor);
		_context.getContentResolver().update(calendarUri, values, null, null);
	}

	/**
	 * A radius of 5 with no x or y offset spreads the shadow evenly around the glyphs.
	 */
	public static void setTextViewShadowColor(TextView _textView, int color) {
		_textView.setShadowLayer(5f, 0, 0, color);
	}

	/**
	 * Only the right padding changes. The dp value is converted and truncated, so 10 dp gives 15
	 * px at density 1.5 and 13 px at 1.33.
	 */
	public static void setViewPaddingRightDip(@Nullable View _view, int _paddingDip) {

		if (_view != null) {

			Context context = _view.getContext();
			if (context != null) {

				int paddingPx = (int) dipToPixels(context, _paddingDip);
				_view.setPadding(_view.getPaddingLeft(), _view.getPaddingTop(), paddingPx, _view.getPaddingBottom());
			}
		}
	}

	/**
	 * Pixel variant of setViewPaddingRightDip; the other three paddings are kept.
	 */
	public static void setViewPaddingRightPx(@Nullable View _view, int _paddingRightPx) {
		if (_view != null) {
			_view.setPadding(_view.getPaddingLeft(), _view.getPaddingTop(), _paddingRightPx, _view.getPaddingBottom());
		}
	}

	/**
	 * Visibility changes at once, and the fade only animates that change. A call that would not
	 * change visibility does nothing.
	 */
	public static void setViewVisibleWithFadeAnimation(final View _view, final int _visible) {

		if (_view.getVisibility() == _visible) {
			return; // nothing to do
		}

		_view.setVisibility(_visible);

		// Animation
		final AlphaAnimation anim;
		// Both hiding states fade from opaque to transparent; VISIBLE fades in.
		if ((_visible == View.GONE) || (_visible == View.INVISIBLE)) {
			anim = new AlphaAnimation(1.0f, 0.0f);
		}
		else {
			anim = new AlphaAnimation(0.0f, 1.0f);
		}

		anim.setDuration(ANIMATION_DURATION);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing at the end removes the finished animation from the view.
				_view.clearAnimation();
			}
		});
		// Clearing first stops any animation still running from an earlier call before the new one
		// starts.
		_view.clearAnimation();
		_view.startAnimation(anim);
	}

	/**
	 * Adds to the fade a vertical slide between the view's resting place and the bottom of its
	 * parent, under an overshoot interpolator, and an optional runnable at the end.
	 */
	public static void setViewVisibleWithPopFromBottomAnimation(final View _view, final int _visible, @Nullable final Runnable _animationEndRunnable) {

		if (_view.getVisibility() == _visible) {
			return; // nothing to do
		}

		_view.setVisibility(_visible);

		// Animation
		final AlphaAnimation fadeAnim;
		long animationDuration = ANIMATION_DURATION;
		if ((_visible == View.GONE) || (_visible == View.INVISIBLE)) {
			fadeAnim = new AlphaAnimation(1.0f, 0.0f);
		}
		else {
			fadeAnim = new AlphaAnimation(0.0f, 1.0f);
		}

		fadeAnim.setDuration(animationDuration);

		// Slide animation
		TranslateAnimation slideAnim = null;
		ViewParent parent = _view.getParent();
		Integer deltaHeight = null;
		if (parent instanceof View) {
			// Distance from the view's bottom edge to the parent's bottom: parent height 1000, top
			// 700 and view height 200 give 100 px. A parent that is not a View leaves this null,
			// and only the fade runs.
			deltaHeight = ((View) parent).getMeasuredHeight() - _view.getTop() - _view.getMeasuredHeight();
		}

		if (deltaHeight != null) {

			// Hiding slides down by that distance, while showing starts that far below and slides
			// up into place.
			if ((_visible == View.GONE) || (_visible == View.INVISIBLE)) {
				slideAnim = new TranslateAnimation(
						Animation.ABSOLUTE,
						0,
						Animation.ABSOLUTE,
						0,
						Animation.ABSOLUTE,
						0,
						Animation.ABSOLUTE,
						deltaHeight);
			}
			else {
				slideAnim = new TranslateAnimation(
						Animation.ABSOLUTE,
						0,
						Animation.ABSOLUTE,
						0,
						Animation.ABSOLUTE,
						deltaHeight,
						Animation.ABSOLUTE,
						0);
			}

			slideAnim.setDuration(animationDuration);
		}

		// true makes the set's overshoot interpolator apply to both child animations.
		AnimationSet animation = new AnimationSet(true);
		animation.setInterpolator(new OvershootInterpolator());
		animation.addAnimation(fadeAnim);
		if (slideAnim != null) {
			animation.addAnimation(slideAnim);
		}

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				_view.clearAnimation();
				// The end runnable runs after the animation is cleared. It never runs when
				// visibility was already at the target, because the method returns early.
				if (_animationEndRunnable != null) {
					_animationEndRunnable.run();
				}
			}
		});
		_view.clearAnimation();
		_view.startAnimation(animation);
	}

	/**
	 * Resource-id variant. A -1 id becomes an empty string through getActivityString, so unlike
	 * the yes/no dialogs a -1 button id still gives a button with an empty label.
	 */
	public static void showConfirmationInputDialog(
			final Activity _activity,
			final int _yesTextResId,
			final int _noTextResId,
			final int _messageTitleResId,
			final int _messageContentResId,
			final Runnable _yesRunnable,
			final Runnable _noRunnable,
			final EditText _inputTextView) {

		// Gets the strings
		String messageTitle = getActivityString(_activity, _messageTitleResId);
		String messageContent = getActivityString(_activity, _messageContentResId);
		String yesText = getActivityString(_activity, _yesTextResId);
		String noText = getActivityString(_activity, _noTextResId);

		// Shows the dialog
		showConfirmationInputDialog(_activity, yesText, noText, messageTitle, messageContent, _yesRunnable, _noRunnable, _inputTextView);
	}

	/**
	 * Creates its own EditText of the given input type and passes its text to _callback on OK;
	 * cancel reports nothing.
	 */
	public static void showConfirmationInputDialog(Activity _activity, int _inputType, int _messageTitleResId, int _messageContentResId,
			final com.dravizo.utils.Callback<String> _callback) {

		// Creates the EditText
		final EditText inputTextView = new EditText(_activity);
		inputTextView.setInputType(_inputType);
		inputTextView.setMinHeight(_activity.getResources().getDimensionPixelSize(R.dimen.default_square_button_size));
		// Using a color resource as the background gives the field a plain white fill.
		inputTextView.setBackgroundResource(R.color.white);

		// Callback
		Runnable okRunnable = new Runnable() {
			@Override
			public void run() {
				// The text is read when OK is pressed, so an empty field yields an empty string.
				_callback.result(inputTextView.getText().toString());
			}
		};

		// Shows the dialog
		showConfirmationInputDialog(_activity, android.R.string.ok, android.R.string.cancel, _messageTitleResId, _messageContentResId, okRunnable, null, inputTextView);
	}

	/**
	 * Builds and shows an input dialog on the UI thread, with no neutral button and with outside
	 * touches allowed to cancel. The EditText becomes the dialog's content view.
	 */
	private static void showConfirmationInputDialog(
			final Activity _activity,
			final String _yesText,
			final String _noText,
			final String _messageTitle,
			final String _messageContent,
			final Runnable _yesRunnable,
			final Runnable _noRunnable,
			final EditText _inputTextView) {

		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				AlertDialog dialog = prepareDialogYesNoCancelWithStrings(_activity,
						_messageTitle,
						_messageContent,
						_yesText,
						_noText,
						null,
						true,
						_yesRunnable,
						_noRunnable,
						null);

				// setView is applied to the built dialog before showDialog shows it.
				dialog.setView(_inputTextView);
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface _dialog) {
						// The keyboard is requested once the dialog is displayed and the EditText
						// is attached. Dismissal hides it again, however the dialog closes.
						showSoftKeyboardWithCursorAtTheEnd(_activity, _inputTextView);
					}
				});

				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface _dialog) {
						hideSoftKeyboard(_activity, _inputTextView);
					}
				});

				showDialog(_activity, dialog);
			}
		});
	}

	/**
	 * Overload for the framework AlertDialog. Nothing is shown while the activity is finishing,
	 * since showing a window for a closing activity can fail.
	 */
	public static void showDialog(Activity _activity, android.app.AlertDialog _AlertDialog) {
		if (!_activity.isFinishing()) {
			_AlertDialog.show();
		}
	}

	/**
	 * The same guard for the support-library AlertDialog that the builders here create.
	 */
	private static void showDialog(Activity _activity, AlertDialog _AlertDialog) {
		if (!_activity.isFinishing()) {
			_AlertDialog.show();
		}
	}

	/**
	 * Posts to the UI thread and shows the toast with the application context, so the toast does
	 * not hold the activity.
	 */
	public static void showLongToastMessage(Activity _activity, final int _messageResId) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLongToastMessage(_activity.getApplicationContext(), _messageResId);
			}
		});
	}

	private static void showLongToastMessage(Context _context, int _messageResId) {
		Toast.makeText(_context, _context.getText(_messageResId), Toast.LENGTH_LONG).show();
	}

	/**
	 * Message-only dialog: no title (-1), an OK button and no second button, routed through
	 * showYesNoCancelDialogWithResId.
	 */
	public static void showMessageDialog(final Activity _activity, final int _messageResId) {
		AndroidUtils.showYesNoDialogWithResId(_activity,
				-1,
				_messageResId,
				android.R.string.ok,
				-1,
				true,
				null,
				null);
	}

	/**
	 * The same as the message-only version, with a title resource.
	 */
	public static void showMessageDialog(final Activity _activity, final int _titleTextResId, int _messageResId) {
		AndroidUtils.showYesNoDialogWithResId(_activity,
				_titleTextResId,
				_messageResId,
				android.R.string.ok,
				-1,
				true,
				null,
				null);
	}

	/**
	 * String variant: the null title and null no text leave out the title and the second button.
	 */
	public static void showMessageDialog(final Activity _activity, final String _content) {
		AndroidUtils.showYesNoDialogWithStrings(_activity,
				null,
				_content,
				_activity.getString(android.R.string.ok),
				null,
				true,
				null,
				null);
	}

	public static void showMessageDialog(final Activity _activity, final String _titleText, final String _content) {

		AndroidUtils.showYesNoDialogWithStrings(_activity,
				_titleText,
				_content,
				_activity.getString(android.R.string.ok),
				null,
				true,
				null,
				null);
	}

	/**
	 * Copies the list into an array, keeping its order, for the varargs overload.
	 */
	public static void showMultiChoiceDialog(Activity _activity, int _resIdTitle, List<MultiChoiceDialogChoice> _choices) {
		MultiChoiceDialogChoice[] choicesArray = new MultiChoiceDialogChoice[_choices.size()];
		for (int i = 0; i < choicesArray.length; i++) {
			choicesArray[i] = _choices.get(i);
		}

		showMultiChoiceDialog(_activity, _resIdTitle, choicesArray);
	}

	/**
	 * Builds and shows the dialog on the UI thread, so it may be called from any thread.
	 */
	public static void showMultiChoiceDialog(final Activity _activity, final int _resIdTitle, final MultiChoiceDialogChoice... _choices) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showMultiChoiceDialogRun(_activity, _resIdTitle, _choices);
			}
		});
	}

	private static void showMultiChoiceDialogRun(final Activity _activity, int _resIdTitle, final MultiChoiceDialogChoice... _choices) {

		// Prepares the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		// -1 leaves the dialog without a title.
		if (_resIdTitle != -1) {
			builder.setTitle(_resIdTitle);
		}

		// Sets the items
		CharSequence[] items = new CharSequence[_choices.length];
		for (int i = 0; i < _choices.length; i++) {
			// Labels are resolved once, when the dialog is built.
			items[i] = _choices[i].getText(_activity);
		}
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				// The clicked index selects the choice directly. The analytics context is captured
				// before the runnable runs, and the choice's own action and extraInt are recorded
				// afterwards.
				IAnalyticsAppScreen context = AnalyticsHandler.getCurrentAnalyticsContext(_activity);
				if (_choices[item].choiceRunnable != null) {
					_choices[item].choiceRunnable.run();
				}

				AnalyticsHandler.recordNewAppEvent(_activity, context, _choices[item].action, _choices[item].extraInt);
			}
		});

		// Closing the dialog without picking records the generic cancel action instead of a
		// choice.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface _dialog) {
				IAnalyticsAppScreen context = AnalyticsHandler.getCurrentAnalyticsContext(_activity);
				AnalyticsHandler.recordNewAppEvent(_activity, context, AnalyticsHandler.getActionForDialogCancel());
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		showDialog(_activity, dialog);
	}

	/**
	 * Number input dialog: _messageTitle is shown as the message body with an empty title, and on
	 * OK the entered text is parsed as an int.
	 */
	public static void showNumberInputDialog(Activity _activity, String _messageTitle, final CallbackNN<Integer> _callback) {

		final EditText inputTextView = new EditText(_activity);
		inputTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
		inputTextView.setMinHeight((int) dipToPixels(_activity, 48));
		inputTextView.setBackgroundColor(Color.WHITE);

		// Callback
		Runnable okRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Empty input, a non-number or a value outside int range throws here. The
					// exception is printed, and the callback is not called.
					int val = Integer.parseInt(inputTextView.getText().toString());
					_callback.result(val);
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
			}
		};

		// Shows the dialog
		showConfirmationInputDialog(_activity, _activity.getString(android.R.string.ok), _activity.getString(android.R.string.cancel), "", _messageTitle, okRunnable, null, inputTextView);
	}

	/**
	 * Posts to the UI thread and uses the application context.
	 */
	public static void showShortToastMessage(Activity _activity, final int _messageResId) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showShortToastMessage(_activity.getApplicationContext(), _messageResId);
			}
		});
	}

	/**
	 * Text variant; unlike the resource variants, it passes the activity itself to Toast.
	 */
	public static void showShortToastMessage(final Activity _activity, final CharSequence _message) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(_activity, _message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shows the toast directly without posting, so the caller must already be on the UI thread.
	 * The Activity overload posts before calling it.
	 */
	public static void showShortToastMessage(Context _context, int _messageResId) {
		Toast.makeText(_context, _context.getText(_messageResId), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Focus is requested first because the input method manager shows the keyboard for the focused
	 * view.
	 */
	public static void showSoftKeyboard(Context _context, View _view) {

		if (_view != null) {
			// Shows the keyboard
			InputMethodManager manager = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
			_view.requestFocus();
			manager.showSoftInput(_view, 0);
		}
	}

	/**
	 * Setting the field's own text again through setEditTextAndPlaceCursorToTheEnd moves the
	 * cursor to the end without changing the content.
	 */
	public static void showSoftKeyboardWithCursorAtTheEnd(Context _context, EditText _editText) {

		// Shows the keyboard
		showSoftKeyboard(_context, _editText);

		// Puts the cursor at the end
		AndroidUtils.setEditTextAndPlaceCursorToTheEnd(_editText, _editText.getText().toString());
	}

	/**
	 * Convenience overload that allows outside touches to cancel the dialog.
	 */
	public static void showYesNoCancelDialogWithResId(final Activity _activity,
			final int _titleTextResId,
			final int _messageTextResId,
			final int _yesTextResId,
			final int _noTextResId,
			final int _cancelTextResId,
			final Runnable _yesRunnable,
			final Runnable _noRunnable,
			final Runnable _cancelRunnable) {

		showYesNoCancelDialogWithResId(_activity,
				_titleTextResId,
				_messageTextResId,
				_yesTextResId,
				_noTextResId,
				_cancelTextResId,
				true,
				_yesRunnable,
				_noRunnable,
				_cancelRunnable);
	}

	/**
	 * Builds the dialog from resource ids and shows it on the UI thread, so it may be called from
	 * any thread.
	 */
	public static void showYesNoCancelDialogWithResId(final Activity _activity,
			final int _titleTextResId,
			final int _messageTextResId,
			final int _yesTextResId,
			final int _noTextResId,
			final int _cancelTextResId,
			final boolean _canceledOnTouchOutside,
			final Runnable _yesRunnable,
			final Runnable _noRunnable,
			final Runnable _cancelRunnable) {

		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog dialog = prepareDialogYesNoCancelWithResId(_activity,
						_titleTextResId,
						_messageTextResId,
						_yesTextResId,
						_noTextResId,
						_cancelTextResId,
						_canceledOnTouchOutside,
						_yesRunnable,
						_noRunnable,
						_cancelRunnable);
				showDialog(_activity, dialog);
			}
		});
	}

	/**
	 * Keeps the default horizontal button row.
	 */
	public static void showYesNoCancelDialogWithStrings(final Activity _activity,
			final String _titleText,
			final String _messageText,
			final String _yesText,
			final String _noText,
			final String _cancelText,
			final boolean _canceledOnTouchOutside,
			final Runnable _yesRunnable,
			final Runnable _noRunnable,
			final Runnable _cancelRunnable) {

		showYesNoCancelDialogWithStrings(_activity,
				_titleText,
				_messageText,
				_yesText,
				_noText,
				_cancelText,
				_canceledOnTouchOutside,
				false,
				_yesRunnable,
				_noRunnable,
				_cancelRunnable);
	}

	/**
	 * Shows a string-based dialog on the UI thread and, when requested, stacks its buttons
	 * vertically.
	 */
	public static void showYesNoCancelDialogWithStrings(final Activity _activity,
			final String _titleText,
			final String _messageText,
			final String _yesText,
			final String _noText,
			final String _cancelText,
			final boolean _canceledOnTouchOutside,
			final boolean _verticalButtonLayout,
			final Runnable _yesRunnable,
			final Runnable _noRunnable,
			final Runnable _cancelRunnable) {

		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog dialog = prepareDialogYesNoCancelWithStrings(
						_activity,
						_titleText,
						_messageText,
						_yesText,
						_noText,
						_cancelText,
						_canceledOnTouchOutside,
						_yesRunnable,
						_noRunnable,
						_cancelRunnable);
				showDialog(_activity, dialog);

				// The buttons exist only after showing, so the layout change comes after
				// showDialog. If there is no positive button, the dialog was not shown, or the
				// parent is not a LinearLayout, the exception is printed and the layout stays as
				// it was.
				if (_verticalButtonLayout) {
					try {
						Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
						LinearLayout parent = (LinearLayout) positiveButton.getParent();
						parent.setOrientation(LinearLayout.VERTICAL);
						parent.invalidate();
					}
					catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Yes/no dialog with only a yes action, no cancel button, and outside touches allowed to
	 * cancel.
	 */
	public static void showYesNoDialogWithResId(final Activity _activity,
			final int _titleTextResId,
			final int _messageTextResId,
			final int _yesTextResId,
			final int _noTextResId,
			final Runnable _yesRunnable) {

		showYesNoCancelDialogWithResId(_activity,
				_titleTextResId,
				_messageTextResId,
				_yesTextResId,
				_noTextResId,
				-1,
				true,
				_yesRunnable,
				null,
				null);
	}

	/**
	 * Passes -1 as the cancel id, so only two buttons appear.
	 */
	public static void showYesNoDialogWithResId(final Activity _activity,
			final int _titleTextResId,
			final int _messageTextResId,
			final int _yesTextResId,
			final int _noTextResId,
			final boolean _canceledOnTouchOutside,
			final Runnable _yesRunnable,
			final Runnable _noRunnable) {

		showYesNoCancelDialogWithResId(_activity,
				_titleTextResId,
				_messageTextResId,
				_yesTextResId,
				_noTextResId,
				-1,
				_canceledOnTouchOutside,
				_yesRunnable,
				_noRunnable,
				null);
	}

	/**
	 * Allows outside-touch cancel, and the no button has no action.
	 */
	public static void showYesNoDialogWithStrings(final Activity _activity,
			final String _titleText,
			final String _messageText,
			final String _yesText,
			final String _noText,
			final Runnable _yesRunnable) {

		showYesNoDialogWithStrings(_activity,
				_titleText,
				_messageText,
				_yesText,
				_noText,
				true,
				_yesRunnable,
				null);
	}

	/**
	 * The null cancel text leaves out the neutral button.
	 */
	public static void showYesNoDialogWithStrings(final Activity _activity,
			final String _titleText,
			final String _messageText,
			final String _yesText,
			final String _noText,
			final boolean _canceledOnTouchOutside,
			final Runnable _yesRunnable,
			final Runnable _noRunnable) {

		showYesNoCancelDialogWithStrings(_activity,
				_titleText,
				_messageText,
				_yesText,
				_noText,
				null,
				_canceledOnTouchOutside,
				_yesRunnable,
				_noRunnable,
				null);
	}

	/**
	 * Sends a synthetic ACTION_CANCEL touch at (0, 0) so the list ends any fling or touch scroll.
	 * The event is then recycled, since MotionEvent.obtain takes it from a pool.
	 */
	public static void stopFlingOnListView(ListView _listView) {
		MotionEvent cancelFling = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
		_listView.dispatchTouchEvent(cancelFling);
		cancelFling.recycle();
	}

	/**
	 * Posts the counter update to the UI thread.
	 */
	public static void updateTextViewWithNumber(Activity _activity, final TextView _counterView, final int _counterValue) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateTextViewWithNumberRun(_counterView, _counterValue);
			}
		});
	}

	/**
	 * Zero hides the view with INVISIBLE, so it keeps its layout space. Any other value, negatives
	 * included, shows the capped text from getUnreadCounter2DigitStrings.
	 */
	public static void updateTextViewWithNumberRun(TextView _textView, int _counterValue) {

		if (_textView == null) {
			return;
		}

		try {
			if (_counterValue == 0) {
				_textView.setVisibility(View.INVISIBLE);
			}
			else {
				_textView.setVisibility(View.VISIBLE);
				_textView.setText(getUnreadCounter2DigitStrings(_counterValue));
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Each writer uses commit, which writes to disk synchronously before returning, so the calling
	 * thread blocks until then; its boolean result is ignored.
	 */
	public static void writeBooleanSharedPreference(Context _context, String _prefsFileName, String _propName, boolean value) {
		final SharedPreferences settings = getSharedPreferences(_context, _prefsFileName);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(_propName, value);
		editor.commit();
	}

	public static void writeIntegerSharedPreference(Context _context, String _prefsFileName, String _propName, int value) {
		final SharedPreferences settings = getSharedPreferences(_context, _prefsFileName);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putInt(_propName, value);
		editor.commit();
	}

	public static void writeLongSharedPreference(Context _context, String _prefsFileName, String _propName, long _value) {
		final SharedPreferences settings = getSharedPreferences(_context, _prefsFileName);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putLong(_propName, _value);
		editor.commit();
	}

	/**
	 * A null value is stored as an empty string, so getSharedPreferenceString later returns "" for
	 * this key rather than its default.
	 */
	public static void writeStringSharedPreference(Context _context, String _prefsFileName, String _propName, String _value) {
		final SharedPreferences settings = getSharedPreferences(_context, _prefsFileName);
		final SharedPreferences.Editor editor = settings.edit();
		if (_value == null) {
			_value = "";
		}
		editor.putString(_propName, _value);
		editor.commit();
	}

	/**
	 * One entry of showMultiChoiceDialog. It holds a label, either a string resource or a literal,
	 * plus the analytics action, an optional extra number and the runnable used on click.
	 */
	public static final class MultiChoiceDialogChoice {

		/**
		 * -1 when the label comes from choiceLabel instead of a resource.
		 */
		private final int resIdChoiceLabel;
		/**
		 * An empty string for resource-based choices.
		 */
		private final String choiceLabel;
		private final IAnalyticsAppAction action;
		/**
		 * Optional number sent with the analytics event; null when not given.
		 */
		private final Integer extraInt;
		/**
		 * May be null, in which case a click only records analytics.
		 */
		private final Runnable choiceRunnable;

		/**
		 * Resource-label constructors store an empty literal label.
		 */
		public MultiChoiceDialogChoice(int _resIdChoiceLabel, IAnalyticsAppAction _action, Integer _extraInt, Runnable _choiceRunnable) {
			this(_resIdChoiceLabel, "", _action, _extraInt, _choiceRunnable);
		}

		public MultiChoiceDialogChoice(int _resIdChoiceLabel, IAnalyticsAppAction _action, Runnable _choiceRunnable) {
			this(_resIdChoiceLabel, "", _action, null, _choiceRunnable);
		}

		/**
		 * Every public constructor delegates here.
		 */
		private MultiChoiceDialogChoice(int _resIdChoiceLabel, String _choiceLabel, IAnalyticsAppAction _action, Integer _extraInt, Runnable _choiceRunnable) {
			this.resIdChoiceLabel = _resIdChoiceLabel;
			this.choiceLabel = _choiceLabel;
			this.action = _action;
			this.extraInt = _extraInt;
			this.choiceRunnable = _choiceRunnable;
		}

		/**
		 * String-label constructors store -1 as the resource id, so getText returns the literal.
		 */
		public MultiChoiceDialogChoice(String _choiceLabel, IAnalyticsAppAction _action, Integer _extraInt, Runnable _choiceRunnable) {
			this(-1, _choiceLabel, _action, _extraInt, _choiceRunnable);
		}

		public MultiChoiceDialogChoice(String _choiceLabel, IAnalyticsAppAction _action, Runnable _choiceRunnable) {
			this(-1, _choiceLabel, _action, null, _choiceRunnable);
		}

		/**
		 * -1 selects the literal label, and any other value is looked up as a resource, so a
		 * resource constructor given -1 shows an empty label.
		 */
		public CharSequence getText(Context _context) {
			return (this.resIdChoiceLabel == -1) ? this.choiceLabel: _context.getText(this.resIdChoiceLabel);
		}
	}
}
