package com.dravizo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;

/**
 * This class extends FrameLayout and contains the tab icon, a counter, a progress bar and a selection bar.
 * 
 */
public class MainViewBottomTab extends FrameLayout{

	private ViewWithFlatScaledBackground tabIconView;
	private TextView counterTextView;
	private View pb;
	private View selectionBar;

	// constants for selector placement
	private static final int SELECTOR_PLACEMENT_TOP = 0;
	private static final int SELECTOR_PLACEMENT_BOTTOM = 1;
	private static final int SELECTOR_PLACEMENT_LEFT = 2;
	private static final int SELECTOR_PLACEMENT_RIGHT = 3;

	public MainViewBottomTab(Context context) {
		super(context);
		this.init(context, null);
	}

	public MainViewBottomTab(Context context, AttributeSet attrs){
		super(context, attrs);
		this.init(context, attrs);
	}

	public MainViewBottomTab(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		int selectorPlacement = 0;
		int buttonBackgroundDrawableId = 0;

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainViewBottomTab, 0, 0);
		try {
			// styleable indices: 1 = background drawable, 0 = selector placement
			buttonBackgroundDrawableId = a.getResourceId(1, 0);
			selectorPlacement = a.getInteger(0, 0);
		} finally {
			a.recycle();
		}

		LayoutInflater inflater = AndroidUtils.getLayoutInflaterFromContext(this.getContext());
		inflater.inflate(R.layout.component_main_view_tab, this, true);

		this.tabIconView = (ViewWithFlatScaledBackground) this.findViewById(R.id.main_view_bottom_tab_icon);
		this.counterTextView = (TextView) this.findViewById(R.id.main_view_bottom_tab_counter_textview);
		this.pb = this.findViewById(R.id.main_view_bottom_tab_progressbar);
		this.selectionBar = this.findViewById(R.id.main_view_bottom_tab_selection_bar);

		if(buttonBackgroundDrawableId > 0){
			this.tabIconView.setBackgroundResource(buttonBackgroundDrawableId);
		}

		LayoutParams selectionBarLayout = (LayoutParams) this.selectionBar.getLayoutParams();

		if(selectorPlacement == MainViewBottomTab.SELECTOR_PLACEMENT_BOTTOM){
			selectionBarLayout.width = LayoutParams.MATCH_PARENT;
			selectionBarLayout.height = (int) AndroidUtils.dipToPixels(context, 5);
			selectionBarLayout.gravity = Gravity.BOTTOM;
		}
		else if(selectorPlacement == MainViewBottomTab.SELECTOR_PLACEMENT_LEFT){
			selectionBarLayout.width = (int) AndroidUtils.dipToPixels(context, 5);
			selectionBarLayout.height = LayoutParams.MATCH_PARENT;
			selectionBarLayout.gravity = Gravity.LEFT;
		}
		else if(selectorPlacement == MainViewBottomTab.SELECTOR_PLACEMENT_RIGHT){
			selectionBarLayout.width = (int) AndroidUtils.dipToPixels(context, 5);
			selectionBarLayout.height = LayoutParams.MATCH_PARENT;
			selectionBarLayout.gravity = Gravity.RIGHT;
		}
		else{
			selectionBarLayout.width = LayoutParams.MATCH_PARENT;
			selectionBarLayout.height = (int) AndroidUtils.dipToPixels(context, 5);
			selectionBarLayout.gravity = Gravity.TOP;
		}

		this.selectionBar.setLayoutParams(selectionBarLayout);

		this.refreshBrandingColor();
	}
	
	/**
	 * Returns the counter text view for this tab
	 * @return the tab counter textview
	 */
	public TextView getCounterTextView() {
		return this.counterTextView;
	}

	/**
	 * Updates the colors to match the applied theme. 
	 */
	public void refreshBrandingColor(){
		// Sets the colors of the tabs according to the branding theme
		this.tabIconView.setPaintColor(AppBranding.getBrandingColorForUIControl(this.getContext()));
		this.tabIconView.setPaintPressedColor(AppBranding.getBrandingColorForUIControl(this.getContext()));
		this.selectionBar.setBackgroundColor(AppBranding.getBrandingColorForUIControl(getContext()));
		OLLRFBGDrawable.createSquareLightBgNoBorder(this);
	}
	
	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		this.selectionBar.setPressed(pressed);
	}

	/**
	 * Displays or hides the progressbar for the tab
	 * @param visible True if the progress bar should be made visible
	 */
	public void setProgressBarVisible(boolean visible) {
		this.pb.setVisibility(visible? View.VISIBLE: View.GONE);
	}
	
	/**
	 * Displays or hides the selection bar of the tab when the tab is selected/opened
	 * @param visible True if the selection bar should be displayed
	 */
	public void setSelectedRendering(boolean visible) {
		this.selectionBar.setVisibility(visible ? VISIBLE : GONE);
	}
}
