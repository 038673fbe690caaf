package com.dravizo.androidutils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;

/**
 * The fonts of the app: Open Sans regular and semibold (for bold text), from the app's assets.
 * They can replace the platform's default fonts, and are applied to the views that the cloned
 * layout inflaters inflate.
 */
public class Fonts {

	private static final String OPEN_SANS_REGULAR_ASSET = "fonts/OpenSans-Regular.ttf";
	private static final String OPEN_SANS_SEMIBOLD_ASSET = "fonts/OpenSans-Semibold.ttf";

	private static Typeface openSansRegular = null;
	private static Typeface openSansSemibold = null;

	/** the platform's default fonts by style, saved before the first override */
	private static Typeface[] platformDefaults = null;


	/**
	 * Loads the fonts (once) and makes them the default fonts.
	 */
	public static synchronized void init(Context context) {
		loadFonts(context);
		overrideDefaultFont();
	}

	private static synchronized void loadFonts(Context context) {
		if (openSansRegular == null) {
			openSansRegular = Typeface.createFromAsset(context.getAssets(), OPEN_SANS_REGULAR_ASSET);
			openSansSemibold = Typeface.createFromAsset(context.getAssets(), OPEN_SANS_SEMIBOLD_ASSET);
		}
	}

	/**
	 * @return Open Sans regular
	 */
	public static Typeface getOpenSansRegular(Context context) {
		loadFonts(context);
		return openSansRegular;
	}

	/**
	 * @return Open Sans semibold
	 */
	public static Typeface getOpenSansSemibold(Context context) {
		loadFonts(context);
		return openSansSemibold;
	}

	/**
	 * Makes Open Sans the platform's default font of normal and bold text (once {@link #init(Context)} has loaded it).
	 */
	public static synchronized void overrideDefaultFont() {
		if (openSansRegular != null) {
			Typeface[] defaults = getPlatformDefaults();
			if (defaults != null) {
				if (platformDefaults == null) {
					platformDefaults = defaults.clone();
				}
				defaults[Typeface.NORMAL] = openSansRegular;
				defaults[Typeface.BOLD] = openSansSemibold;
			}
		}
	}

	/**
	 * Gives the platform its own default fonts back.
	 */
	public static synchronized void restoreDefaultFont() {
		Typeface[] defaults = getPlatformDefaults();
		if (defaults != null && platformDefaults != null) {
			System.arraycopy(platformDefaults, 0, defaults, 0, platformDefaults.length);
		}
	}

	/**
	 * @return the platform's table of default fonts by style, or null where it has none
	 */
	private static Typeface[] getPlatformDefaults() {
		try {
			Field field = Typeface.class.getDeclaredField("sDefaults");
			field.setAccessible(true);
			return (Typeface[]) field.get(null);
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
			return null;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sets Open Sans on the text views of a view tree: semibold where the text is bold, else regular.
	 *
	 * @param view the root of the tree
	 */
	public static void applyFontsToViewRec(Context context, View view) {
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			boolean bold = textView.getTypeface() != null && textView.getTypeface().isBold();
			textView.setTypeface(bold ? getOpenSansSemibold(context) : getOpenSansRegular(context));
		}
		else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyFontsToViewRec(context, group.getChildAt(i));
			}
		}
	}

	/**
	 * @param context the context of the new inflater
	 * @param inflater the inflater to clone
	 * @return a clone of the inflater that sets the fonts on the views it inflates
	 */
	@NonNull
	public static LayoutInflater createClonedLayoutInflater(Context context, LayoutInflater inflater) {
		return new FontsLayoutInflater(inflater, context);
	}

	/**
	 * Inflater applying the fonts to what it inflates.
	 */
	private static final class FontsLayoutInflater extends LayoutInflater {

		/** packages of the framework views named without package in layouts */
		private static final String[] VIEW_PACKAGES = { "android.widget.", "android.webkit.", "android.app." };

		FontsLayoutInflater(LayoutInflater original, Context newContext) {
			super(original, newContext);
		}

		@Override
		public LayoutInflater cloneInContext(Context newContext) {
			return new FontsLayoutInflater(this, newContext);
		}

		@Override
		protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
			for (String viewPackage : VIEW_PACKAGES) {
				try {
					View view = this.createView(name, viewPackage, attrs);
					if (view != null) {
						return view;
					}
				} catch (ClassNotFoundException e) {
					// not in this package
				}
			}
			return super.onCreateView(name, attrs);
		}

		@Override
		public View inflate(XmlPullParser parser, ViewGroup root, boolean attachToRoot) {
			View view = super.inflate(parser, root, attachToRoot);
			applyFontsToViewRec(this.getContext(), view);
			return view;
		}
	}
}
