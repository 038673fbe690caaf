package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;

/**
 * This interface defines the style we want to use
 * for our buttons and other views that must implement
 * a ripple touch feedback interaction.
 */
@SuppressWarnings("WeakerAccess")
public interface OLLRippleTouchFeedbackView {
	
	
	/**
	 * Values read from the ollStyle attribute are compared with these numbers, so they must stay
	 * in step with the attribute's declared values.
	 */
	public static final int ROUND_DARK_BG_LIGHT_BORDER = 0;
	
	public static final int SQUARE_LIGHT_BG_NO_BORDER = 1;
	
	public static final int SQUARE_DARK_BG_NO_BORDER = 2;
	
	public static final int SQUARE_LIGHT_BG_BORDER = 3;
	
	public static final int ROUND_LIGHT_BG_NO_BORDER = 4;
	
	public static final int ROUND_LIGHT_BG_BORDER = 5;
	
	
	
	/**
	 * To be used by views implementing the OLLRippleTouchFeedbackView 
	 * to get the style attributes of their view
	 */
	public static class Attrs {
		
		
		public final int style;
		
		
		/**
		 * @param context
		 * @param attrs
		 * @param defaultStyle reuse one of the style constants above
		 */
		public Attrs(@NonNull Context context, @Nullable AttributeSet attrs, int defaultStyle) {
			
			// Views built in code have no AttributeSet; they take the default and no TypedArray is
			// obtained.
			if(attrs == null){
				this.style = defaultStyle;
				return;
			}
			
			//if there are style attributes defined in the xml, we load it...
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OLLRippleTouchFeedbackView, 0, 0);
			
			//we read the attribute and default to &defaultStyle
			int _style;
			
			// Recycling in finally releases the TypedArray even when reading the attribute throws.
			try {
				_style = a.getInteger(R.styleable.OLLRippleTouchFeedbackView_ollStyle, defaultStyle);
			}
			finally {
				a.recycle();
			}
			
			this.style = _style;
		}
		
		
		/**
		 * Assigns the rippled drawable with a border to a view given
		 * this style.
		 * 
		 * @param context
		 * @param v
		 */
		public void assignBackgroundDrawable(@NonNull Context context, @NonNull View v){
			// The border is shown by default.
			assignBackgroundDrawable(context, v, true);
		}
		
		
		
		/**
		 * @param context
		 * @param v
		 * @param showBorder if true, the view will be given an outline.
		 * If false, the background will simply clip.
		 */
		public void assignBackgroundDrawable(@NonNull Context context, @NonNull View v, boolean showBorder){
			
			// showBorder only affects the round dark style. A style value matching no constant
			// leaves the current background untouched.
			if(this.style == SQUARE_LIGHT_BG_NO_BORDER){
				OLLRFBGDrawable.createSquareLightBgNoBorder(v);
			}
			else if(this.style == ROUND_DARK_BG_LIGHT_BORDER){
				// Only this style takes the branding color, so callers must refresh it when the
				// branding changes.
				OLLRFBGDrawable.createRoundDarkBgLightBorder(v, showBorder, AppBranding.getBrandingColorForUIControl(context));
			}
			else if(this.style == SQUARE_DARK_BG_NO_BORDER){
				OLLRFBGDrawable.createSquareDarkBgNoBorder(v);
			}
			else if(this.style == SQUARE_LIGHT_BG_BORDER){
				OLLRFBGDrawable.createSquareLightBgBorder(v);
			}
			else if(this.style == ROUND_LIGHT_BG_NO_BORDER){
				OLLRFBGDrawable.createRoundLightBgNoBorder(v);
			}
			else if(this.style == ROUND_LIGHT_BG_BORDER){
				OLLRFBGDrawable.createRoundLightBgBorder(v);
			}
		}
		
	}//end: inner class Attrs
	
}
