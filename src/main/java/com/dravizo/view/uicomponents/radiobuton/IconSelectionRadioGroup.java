/*
 * Horizontally scrolling row of icon buttons, one for each entry of an icon id array resource,
 * created on inflation; each button pre-renders its icon into a bitmap the size of the default
 * square button. currentSelection holds the index of the button last reported as checked and stays
 * -1 until one is. Unlike the color row, the set of buttons is fixed once inflation ends, and
 * selectIndex checks one of them by position.
 */
package com.dravizo.view.uicomponents.radiobuton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.dravizo.R;

public class IconSelectionRadioGroup extends HorizontalScrollView{
	
	private IconSelectionRadioButton[] buttons;
	private int currentSelection = -1;
	
	public IconSelectionRadioGroup(Context context) {
		super(context);
	}
	public IconSelectionRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public IconSelectionRadioGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	public int getCurrentSelection() {
		return this.currentSelection;
	}
	
	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		this.setHorizontalScrollBarEnabled(false);
		
		int squareButtonSize = this.getResources().getDimensionPixelSize(R.dimen.default_square_button_size);
		RadioGroup radioGroup = new RadioGroup(this.getContext());
		radioGroup.setOrientation(LinearLayout.HORIZONTAL);
		
		TypedArray courseIconsArray = this.getResources().obtainTypedArray(R.array.school_courses_icons_ids);
		
		// The array is sized to the resource length, so buttons[i] matches resource entry i.
		this.buttons = new IconSelectionRadioButton[courseIconsArray.length()];
		for(int i = 0; i < courseIconsArray.length(); i++){
			
			int resId = courseIconsArray.getResourceId(i, -1);
			
			// The anonymous listener needs a final copy, because i keeps changing as the loop
			// runs.
			final int j = i;
			IconSelectionRadioButton iconButton = new IconSelectionRadioButton(this.getContext());
			iconButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						currentSelection = j;
					}
				}
			});
			// The bitmap is rendered at the same size as the layout params set next, so the icon
			// fills the button.
			iconButton.initBackgroundBitmap(resId, squareButtonSize, squareButtonSize);
			iconButton.setLayoutParams(new LinearLayout.LayoutParams(squareButtonSize, squareButtonSize));
			this.buttons[i] = iconButton;
			radioGroup.addView(iconButton);
		}		
		
		courseIconsArray.recycle();
		
		//actual view to scroll must be of default size
		this.addView(radioGroup, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, squareButtonSize));
	}

	public void selectIndex(int index){
		// Indexes outside 0..length-1, or a call before inflation, are ignored.
		if(this.buttons != null && index >= 0 && index <= buttons.length - 1){
			this.buttons[index].setChecked(true);
		}
	}
	
}
