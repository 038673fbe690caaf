/*
 * Resolves the title bar and UI control branding colors from two preferences, each created once by
 * a subclass instance that the app context supplies. The public getters read the stored integer
 * and fall back to a fixed default when it is null. Each preference, and the branding instance
 * itself, is built lazily under double-checked locking on the class, so the first caller's context
 * decides what later callers receive.
 */
package com.dravizo.utils.app;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.app.model.AppSerializedPreference;

public abstract class AbstractAppBranding<T extends AbstractAppContext<?>> {
	
	/**
	 * Also passed as the default value to both create methods, and returned whenever a stored
	 * value is null.
	 */
	private static final int BRANDING_COLOR_DEFAULT_VALUE = 0xFF777777;

	
	/**
	 * Set by the first getInstance call; later calls reuse it whichever context they pass.
	 */
	@Nullable
	private static AbstractAppBranding<?> currentInstance = null;
	
	//Preferences
	private static volatile AppSerializedPreference<Integer> brandingColor = null;
	/**
	 * Both preference fields are volatile so the unlocked null check in the getters sees a
	 * preference fully built by another thread.
	 */
	private static volatile AppSerializedPreference<Integer> uiBrandingColor = null;
	
	
	/**
	 * @return the current brand value to set to the title bar for this school
	 */
	public static <T> int getBrandingColorForTitleBar(AbstractAppContext<T> appContext){
		return getBrandingColor(appContext);
	}
	
	/**
	 * @return the current brand value to set to the UI controls (eg. buttons) for this school
	 */
	public static <T> int getBrandingColorForUIControl(AbstractAppContext<T> appContext){
		return getUIBrandingColor(appContext);
	}
	
	
	private static <T> int getBrandingColor(AbstractAppContext<T> appContext){
		
		// A null value maps to the default color rather than being unboxed.
		Integer value = getBrandingColorPref(appContext).getValue();
		if(value == null){
			return BRANDING_COLOR_DEFAULT_VALUE;
		}
		return value;
	}
	
	private static <T> int getUIBrandingColor(AbstractAppContext<T> appContext){
		
		Integer uiValue = getUIBrandingColorPref(appContext).getValue();
		if(uiValue == null){
			return BRANDING_COLOR_DEFAULT_VALUE;
		}
		return uiValue;
	}
	
	@NonNull
	public static <T> AppSerializedPreference<Integer> getBrandingColorPref(AbstractAppContext<T> appContext){
		// The outer check skips locking once the preference exists; the inner one, under the class
		// lock, keeps two threads from both creating it.
		if(brandingColor == null){
			synchronized (AbstractAppBranding.class) {
				if(brandingColor == null){
					brandingColor = getInstance(appContext).createBrandingColorPreference(appContext, BRANDING_COLOR_DEFAULT_VALUE);
				}
			}
		}
		
		return brandingColor;
	}
	
	@NonNull
	public static <T> AppSerializedPreference<Integer> getUIBrandingColorPref(AbstractAppContext<T> appContext){
		if(uiBrandingColor == null){
			synchronized (AbstractAppBranding.class) {
				if(uiBrandingColor == null){
					uiBrandingColor = getInstance(appContext).createUIBrandingColorPreference(appContext, BRANDING_COLOR_DEFAULT_VALUE);
				}
			}
		}
		
		return uiBrandingColor;
	}
	
	
	
	@NonNull
	@SuppressWarnings("unchecked")
	private static <T> AbstractAppBranding<AbstractAppContext<T>> getInstance(AbstractAppContext<T> appContext){
		if(currentInstance == null){
			synchronized (AbstractAppBranding.class) {
				if(currentInstance == null){
					currentInstance = appContext.createAppBranding();
				}
			}
		}
		// Unchecked cast: the type parameter of the instance built by the first caller's context
		// is only assumed to match this context.
		return (AbstractAppBranding<AbstractAppContext<T>>)currentInstance;
	}
	
	/**
	 * Creates the preference holding the title bar branding color
	 */
	protected abstract AppSerializedPreference<Integer> createBrandingColorPreference(T appModel, int defaultValue);
	
	/**
	 * Creates the preference holding the UI controls branding color
	 */
	protected abstract AppSerializedPreference<Integer> createUIBrandingColorPreference(T appModel, int defaultValue);
}
