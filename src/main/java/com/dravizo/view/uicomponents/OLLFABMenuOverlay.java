/*
 * Supplies the app-specific values that AbstractFABMenuOverlay asks its subclasses for: the
 * analytics actions recorded for opening with the button, closing with the button and closing by a
 * click outside, the open button's icon, and the accessibility text resources for the open and
 * close states. The constructors only pass their arguments to the superclass.
 */
package com.dravizo.view.uicomponents;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.fabmenuoverlay.AbstractFABMenuOverlay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

public class OLLFABMenuOverlay extends AbstractFABMenuOverlay{

	public OLLFABMenuOverlay(Context context) {
		super(context);
	}

	public OLLFABMenuOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OLLFABMenuOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Uses the four-argument View constructor added in API 21, so it may only be called on
	 * Lollipop or later.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public OLLFABMenuOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected IAnalyticsAppAction getAnalyticsAppActionCloseButton() {
		return OLLAAppAction.BACK_CLOSE_BUTTON;
	}

	@Override
	protected IAnalyticsAppAction getAnalyticsAppActionCloseClickOutside() {
		return OLLAAppAction.CLICK_OUTSIDE_TO_CLOSE;
	}

	@Override
	protected IAnalyticsAppAction getAnalyticsAppActionOpenButton() {
		return OLLAAppAction.ADD_BUTTON;
	}

	@Override
	protected int getOpenButtonDrawableResId() {
		return R.drawable.ic_add;
	}

	@Override
	protected int getContentDescriptionOpenTextResId() {
		return R.string.add;
	}

	@Override
	protected int getContentDescriptionCloseTextResId() {
		return R.string.close;
	}

}
