package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;

/**
 * An option the user turns on or off: a row with its label and a switch; a click anywhere on the row toggles it.
 */
public class OnOffOptionView extends LinearLayout {
	
	private static final int PADDING_DIP = 12;
	
	@NonNull
	private final TextView textView;
	
	@NonNull
	private final Switch switchView;
	
	
	public OnOffOptionView(Context context) {
		this(context, null);
	}
	
	public OnOffOptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int) AndroidUtils.dipToPixels(context, PADDING_DIP);
		this.setPadding(padding, padding, padding, padding);
		this.textView = new TextView(context);
		TypedArray attributes = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		this.textView.setText(attributes.getText(0));
		attributes.recycle();
		this.addView(this.textView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		this.switchView = new Switch(context);
		this.addView(this.switchView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OnOffOptionView.this.switchView.toggle();
			}
		});
		OLLRFBGDrawable.createSquareLightBgNoBorder(this);
	}
	
	
	/**
	 * @return the row, whose background gives the touch feedback
	 */
	@NonNull
	public View getMainContainer() {
		return this;
	}
	
	/**
	 * @return the label
	 */
	@NonNull
	public TextView getTextView() {
		return this.textView;
	}
	
	/**
	 * @param text the label
	 */
	public void setText(CharSequence text) {
		this.textView.setText(text);
	}
	
	/**
	 * @return whether the option is on
	 */
	public boolean isChecked() {
		return this.switchView.isChecked();
	}
	
	/**
	 * Turns the option on or off; the listener hears of a change.
	 */
	public void setChecked(boolean checked) {
		this.switchView.setChecked(checked);
	}
	
	/**
	 * @param listener told of each change of the option
	 */
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		this.switchView.setOnCheckedChangeListener(listener);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.textView.setEnabled(enabled);
		this.switchView.setEnabled(enabled);
	}
	
	/**
	 * Colors the switch.
	 * @param thumbOffColor the knob while off
	 * @param trackOffColor the track while off
	 * @param thumbOnColor the knob while on
	 * @param trackOnColor the track while on
	 */
	public void setSwitchViewColors(int thumbOffColor, int trackOffColor, int thumbOnColor, int trackOnColor) {
		int[][] states = new int[][] { new int[] { android.R.attr.state_checked }, new int[0] };
		this.switchView.setThumbTintList(new ColorStateList(states, new int[] { thumbOnColor, thumbOffColor }));
		this.switchView.setTrackTintList(new ColorStateList(states, new int[] { trackOnColor, trackOffColor }));
	}
}
