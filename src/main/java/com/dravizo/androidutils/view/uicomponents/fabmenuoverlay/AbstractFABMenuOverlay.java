package com.dravizo.androidutils.view.uicomponents.fabmenuoverlay;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

import java.util.List;

/**
 * A floating action button in the bottom corner that opens a menu of options over a dimmed screen; a click on the
 * button again, or outside the options, closes it. Subclasses give the icon, texts and recorded actions.
 */
public abstract class AbstractFABMenuOverlay extends FrameLayout {
	
	private static final int BUTTON_SIZE_DIP = 56;
	
	private static final int OPTION_ICON_SIZE_DIP = 40;
	
	private static final int MARGIN_DIP = 16;
	
	private static final int DIM_COLOR = 0x99000000;
	
	private View dimView;
	
	private LinearLayout optionsContainer;
	
	private ImageView fabButton;
	
	private boolean menuOpen = false;
	
	
	public AbstractFABMenuOverlay(Context context) {
		super(context);
		this.init(context);
	}
	
	public AbstractFABMenuOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}
	
	public AbstractFABMenuOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}
	
	public AbstractFABMenuOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.init(context);
	}
	
	
	private void init(Context context) {
		int margin = this.dip(MARGIN_DIP);
		this.dimView = new View(context);
		this.dimView.setBackgroundColor(DIM_COLOR);
		this.dimView.setVisibility(View.GONE);
		this.dimView.setOnClickListener(new OLLAOnClickListener(this.getAnalyticsAppActionCloseClickOutside()) {
			@Override
			public void onClickImpl(View v, @NonNull OLLAUIActionListenerCallback callback) {
				AbstractFABMenuOverlay.this.closeMenu();
				callback.onUIActionCompleted();
			}
		});
		this.addView(this.dimView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		this.optionsContainer = new LinearLayout(context);
		this.optionsContainer.setOrientation(LinearLayout.VERTICAL);
		this.optionsContainer.setGravity(Gravity.END);
		this.optionsContainer.setVisibility(View.GONE);
		LayoutParams optionsParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
		optionsParams.setMargins(margin, margin, margin, margin * 2 + this.dip(BUTTON_SIZE_DIP));
		this.addView(this.optionsContainer, optionsParams);
		
		this.fabButton = new ImageView(context);
		this.fabButton.setScaleType(ImageView.ScaleType.CENTER);
		this.fabButton.setBackground(createCircle(AppBranding.getBrandingColorForUIControl(context)));
		LayoutParams buttonParams = new LayoutParams(this.dip(BUTTON_SIZE_DIP), this.dip(BUTTON_SIZE_DIP), Gravity.BOTTOM | Gravity.END);
		buttonParams.setMargins(margin, margin, margin, margin);
		this.addView(this.fabButton, buttonParams);
		this.updateButton();
	}
	
	private int dip(int dip) {
		return (int) AndroidUtils.dipToPixels(this.getContext(), dip);
	}
	
	private static GradientDrawable createCircle(int color) {
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(color);
		return circle;
	}
	
	private void updateButton() {
		this.fabButton.setImageResource(this.getOpenButtonDrawableResId());
		// the open icon turned by 45 degrees is the close icon
		this.fabButton.setRotation(this.menuOpen ? 45 : 0);
		this.fabButton.setContentDescription(this.getContext().getString(this.menuOpen ? this.getContentDescriptionCloseTextResId() : this.getContentDescriptionOpenTextResId()));
		this.fabButton.setOnClickListener(new OLLAOnClickListener(this.menuOpen ? this.getAnalyticsAppActionCloseButton() : this.getAnalyticsAppActionOpenButton()) {
			@Override
			public void onClickImpl(View v, @NonNull OLLAUIActionListenerCallback callback) {
				AbstractFABMenuOverlay.this.setMenuOpen(!AbstractFABMenuOverlay.this.menuOpen);
				callback.onUIActionCompleted();
			}
		});
	}
	
	private void setMenuOpen(boolean open) {
		this.menuOpen = open;
		this.dimView.setVisibility(open ? View.VISIBLE : View.GONE);
		this.optionsContainer.setVisibility(open ? View.VISIBLE : View.GONE);
		this.updateButton();
	}
	
	/**
	 * Makes the button a plain add button, without menu: a click runs the listener.
	 * @param context the context
	 * @param listener run on a click of the button
	 */
	public void setOnAddButtonClickListener(Context context, OLLAOnClickListener listener) {
		this.closeMenu();
		this.fabButton.setContentDescription(context.getString(this.getContentDescriptionOpenTextResId()));
		this.fabButton.setOnClickListener(listener);
	}
	
	/**
	 * Sets the options of the menu, the first one at the top.
	 */
	public void setFABMenuOptionList(Context context, List<FABMenuOption> options) {
		this.optionsContainer.removeAllViews();
		int margin = this.dip(MARGIN_DIP);
		for (final FABMenuOption option : options) {
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			TextView title = new TextView(context);
			title.setText(option.titleResId);
			title.setTextColor(0xFFFFFFFF);
			title.setPadding(margin, 0, margin, 0);
			row.addView(title);
			ImageView icon = new ImageView(context);
			icon.setScaleType(ImageView.ScaleType.CENTER);
			icon.setImageResource(option.iconResId);
			icon.setBackground(createCircle(option.color));
			row.addView(icon, new LinearLayout.LayoutParams(this.dip(OPTION_ICON_SIZE_DIP), this.dip(OPTION_ICON_SIZE_DIP)));
			row.setOnClickListener(new OLLAOnClickListener(option.analyticsAction) {
				@Override
				public void onClickImpl(View v, @NonNull OLLAUIActionListenerCallback callback) {
					AbstractFABMenuOverlay.this.closeMenu();
					option.action.run();
					callback.onUIActionCompleted();
				}
			});
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rowParams.bottomMargin = margin;
			this.optionsContainer.addView(row, rowParams);
		}
	}
	
	/**
	 * @return whether the menu is open
	 */
	public boolean isMenuOpen() {
		return this.menuOpen;
	}
	
	/**
	 * Closes the menu.
	 */
	public void closeMenu() {
		this.setMenuOpen(false);
	}
	
	/** @return the action recorded when the button closes the menu */
	protected abstract IAnalyticsAppAction getAnalyticsAppActionCloseButton();
	
	/** @return the action recorded when a click outside the options closes the menu */
	protected abstract IAnalyticsAppAction getAnalyticsAppActionCloseClickOutside();
	
	/** @return the action recorded when the button opens the menu */
	protected abstract IAnalyticsAppAction getAnalyticsAppActionOpenButton();
	
	/** @return the icon of the button */
	protected abstract int getOpenButtonDrawableResId();
	
	/** @return the description of the button while the menu is closed */
	protected abstract int getContentDescriptionOpenTextResId();
	
	/** @return the description of the button while the menu is open */
	protected abstract int getContentDescriptionCloseTextResId();
}
