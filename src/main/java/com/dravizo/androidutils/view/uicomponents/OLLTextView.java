package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;

/**
 * Custom text view that supports the analytics handler and
 * and supports the branding color if no color is specified in the layout.
 *
 */
@SuppressWarnings("WeakerAccess")
public class OLLTextView extends TextView {
	
	
	
	public OLLTextView(Context context) {
		super(context);
		this.initOnLinkClickListener();
	}
	
	public OLLTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initOnLinkClickListener();
	}
	
	public OLLTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initOnLinkClickListener();
	}
	
	
	//this is called when a link of the text view is clicked
	private void handleOnLinkClick(){
		AnalyticsHandler.recordNewAppEvent(this, AnalyticsHandler.getTextViewLinkClickAnalyticsAction());
	}
	
	
	/**
	 * Runs after super in every constructor, so colors from the layout are already applied when
	 * checked.
	 */
	private void initOnLinkClickListener(){
		
		// A call to getTextColor returning 0 indicates no color has been
		// set in the layout. If so, we assign the default branding color.
		if(this.getTextColors().getDefaultColor() == 0){
			this.setTextColor(AppBranding.getBrandingColorForUIControl(this.getContext()));
		}
	}
	
	
	@Override
	public boolean onTouchEvent(@NonNull MotionEvent event) {
		
		// Send analytics
		if(event.getAction() == MotionEvent.ACTION_UP){
			
			//a selection is reported when a link was clicked
			//in case of multiple links, Android is not reporting which link was clicked.
			if(this.getSelectionStart() != -1 || this.getSelectionEnd() != -1){
				// Any selection present at release counts, so each ACTION_UP while a selection
				// exists records one more event.
				this.handleOnLinkClick();
			}
		}
		
		// The event always reaches TextView, so link handling and selection still work; analytics
		// never consumes the touch.
		return super.onTouchEvent(event);
	}
}
