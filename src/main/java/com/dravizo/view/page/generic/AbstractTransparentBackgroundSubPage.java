package com.dravizo.view.page.generic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * A sub page shown as a card in the middle of the screen, over a dimmed view of the pages below.
 * It fades in and out, and a tap on the dimmed part closes it unless
 * {@link #canClickOutSideToClose()} says otherwise.
 */
public abstract class AbstractTransparentBackgroundSubPage extends AbstractSubPage {
	
	/** Half transparent black */
	private static final int BACKGROUND_COLOR = 0x99000000;
	
	/** Margin around the card, in dp */
	private static final int CONTENT_MARGIN_DIP = 16;
	
	/**
	 * @param mainView the main view
	 */
	protected AbstractTransparentBackgroundSubPage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	/**
	 * @return the layout of the card
	 */
	protected abstract int getSubLayoutID();
	
	/**
	 * Sets the card's views up
	 * 
	 * @param rootView the card's root view
	 */
	protected abstract void initSubComponents(@NonNull View rootView);
	
	/**
	 * @return whether a tap outside the card closes the page
	 */
	protected boolean canClickOutSideToClose() {
		return true;
	}
	
	/**
	 * The card has no back button: the system Back closes it as a tap outside it does
	 */
	@Override
	public boolean canBeClosedWithBackButton() {
		return this.canClickOutSideToClose();
	}
	
	@Override
	protected final int getLayoutID() {
		return this.getSubLayoutID();
	}
	
	/**
	 * Places the inflated card in the middle of a dimmed full screen view, which becomes the
	 * page's view
	 */
	@Override
	protected final void initComponents(View contentView) {
		Context context = this.controller.getMainActivity();
		
		View backgroundView = new View(context);
		backgroundView.setBackgroundColor(BACKGROUND_COLOR);
		backgroundView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AbstractTransparentBackgroundSubPage.this.canClickOutSideToClose()) {
					AbstractTransparentBackgroundSubPage.this.closeSubPage();
				}
			}
		});
		
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		int margin = (int) AndroidUtils.dipToPixels(context, CONTENT_MARGIN_DIP);
		contentParams.setMargins(margin, margin, margin, margin);
		AndroidUtils.createDummyInterceptingClickListener(contentView);
		
		FrameLayout rootView = new FrameLayout(context);
		rootView.addView(backgroundView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootView.addView(contentView, contentParams);
		this.view = rootView;
		
		this.initSubComponents(contentView);
	}
	
	@Override
	public int getInAnimation() {
		return ANIMATION_TOP_PAGE_FADE;
	}
	
	@Override
	public int getOutAnimation() {
		return ANIMATION_TOP_PAGE_FADE;
	}
	
	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}
	
	@Override
	public boolean isTransparent() {
		return true;
	}
	
}
