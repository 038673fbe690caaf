package com.dravizo.androidutils.view.uicomponents;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import com.dravizo.androidutils.app.AppBranding;

@SuppressWarnings("WeakerAccess")
public class OLLButton extends Button implements OLLRippleTouchFeedbackView {
	
	private int initialTextColor;
	
	private boolean usingBrandingColor = false;
	
	private OLLRippleTouchFeedbackView.Attrs ollStyle;
	
	
	public OLLButton(Context context) {
		super(context);
		init(context, null);
	}
	
	public OLLButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public OLLButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public OLLButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	
	private void init(Context context, AttributeSet attrs){
		
		// Read before any branding color is applied, so it reflects only what the layout or theme
		// set.
		this.initialTextColor = this.getTextColors().getDefaultColor();
		
		// Layouts without the ollStyle attribute get the round dark style.
		this.ollStyle = new OLLRippleTouchFeedbackView.Attrs(context, attrs, OLLRippleTouchFeedbackView.ROUND_DARK_BG_LIGHT_BORDER);
		
		//if a color isn't defined in the layout, we default on the branding color
		this.usingBrandingColor = (this.initialTextColor == 0);
		
		refreshBrandingColor();
	}
	
	
	/**
	 * Call this to apply the correct branding to this view.
	 */
	public void refreshBrandingColor(){
		
		// In the non-branding path, styles other than the four listed keep whatever text color
		// they already have.
		if(this.usingBrandingColor){
			//we set the branding color
			this.setTextColor(AppBranding.getBrandingColorForUIControl(this.getContext()));
		}
		else {
			//we restore the color defined in the layout, but only for backgrounds where it makes sense to do so
			if(this.ollStyle.style == OLLRippleTouchFeedbackView.SQUARE_LIGHT_BG_NO_BORDER || this.ollStyle.style == OLLRippleTouchFeedbackView.SQUARE_LIGHT_BG_BORDER){
				this.setTextColor(this.initialTextColor);
			}
			else if(this.ollStyle.style == OLLRippleTouchFeedbackView.SQUARE_DARK_BG_NO_BORDER || this.ollStyle.style == OLLRippleTouchFeedbackView.ROUND_DARK_BG_LIGHT_BORDER){
				this.setTextColor(Color.WHITE);
			}
		}
		
		// The background is rebuilt on every call, so the round dark style also picks up a new
		// branding color.
		this.ollStyle.assignBackgroundDrawable(this.getContext(), this);
	}
	
	
	/**
	 * A new style is applied at once, both text color and background.
	 */
	public void setOllStyle(OLLRippleTouchFeedbackView.Attrs ollStyle) {
		this.ollStyle = ollStyle;
		refreshBrandingColor();
	}
	
	/**
	 * Only stores the flag; the color changes on the next refreshBrandingColor call.
	 */
	public void setUsingBrandingColor(boolean usingBrandingColor) {
		this.usingBrandingColor = usingBrandingColor;
	}
}
