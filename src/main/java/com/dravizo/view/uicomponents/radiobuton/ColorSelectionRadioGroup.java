/*
 * Horizontally scrolling row of color swatch buttons, built on inflation from an array resource of
 * color ids. buttons and colors are parallel lists in which index i in each refers to the same
 * swatch, and currentSelection holds that index as reported by each button's checked listener,
 * staying -1 until one is checked. selectColor checks an existing swatch by its color value or
 * appends a new swatch for an unknown color. The lists are only created in onFinishInflate, so the
 * view must come from XML inflation before selectColor or getSelectedColor are relied on.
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
import com.dravizo.androidutils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorSelectionRadioGroup extends HorizontalScrollView{
	
	private RadioGroup radioGroup;
	private List<ColorSelectionRadioButton> buttons;
	private List<Integer> colors;
	
	/**
	 * -1 means no swatch has been checked yet.
	 */
	private int currentSelection = -1;
	
	public ColorSelectionRadioGroup(Context context) {
		super(context);
	}
	public ColorSelectionRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ColorSelectionRadioGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	public int getCurrentSelection() {
		return this.currentSelection;
	}
	
	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		this.setHorizontalScrollBarEnabled(false);
		
		// The RadioGroup is the single child that the scroll view scrolls; swatches are appended
		// to it in index order.
		this.radioGroup = new RadioGroup(this.getContext());
		this.radioGroup.setOrientation(LinearLayout.HORIZONTAL);
		
		
		TypedArray courseColorsArray = this.getResources().obtainTypedArray(R.array.school_courses_color_ids);
		
		this.buttons = new ArrayList<ColorSelectionRadioButton>();
		this.colors = new ArrayList<Integer>();
		for(int i = 0; i < courseColorsArray.length(); i++){
			// getResourceId returns the default -1 for an entry that is not a resource reference.
			int resId = courseColorsArray.getResourceId(i, -1);
			this.addColorButton(i, AndroidUtils.getColor(this.getContext(), resId));
		}
		// The TypedArray is recycled after its values are read, as TypedArray requires.
		courseColorsArray.recycle();
		
		// Width wraps the content so the row can grow wider than this view and scroll, while
		// height is fixed to one square button.
		int squareButtonSize = this.getResources().getDimensionPixelSize(R.dimen.default_square_button_size);
		//actual view to scroll must be of default size
		this.addView(this.radioGroup, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, squareButtonSize));
	}

	private void addColorButton(final int index, int iconAndroidCodeColor){
		ColorSelectionRadioButton colorButton = new ColorSelectionRadioButton(this.getContext());
		colorButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// index is captured when the button is created, so the listener always reports
					// the button's position in the lists.
					currentSelection = index;
				}
			}
		});
		colorButton.setColor(iconAndroidCodeColor);
		int squareButtonSize = this.getResources().getDimensionPixelSize(R.dimen.default_square_button_size);
		
		colorButton.setLayoutParams(new LinearLayout.LayoutParams(squareButtonSize, squareButtonSize));
		this.buttons.add(colorButton);
		// Adding to buttons and colors in the same call keeps the two lists aligned by index.
		this.colors.add(iconAndroidCodeColor);
		
		this.radioGroup.addView(colorButton);
	}
	
	
	public void selectIndex(int index){
		// Indexes outside 0..size-1, or a call before inflation, are ignored.
		if(this.buttons != null && index >= 0 && index <= buttons.size() - 1){
			this.buttons.get(index).setChecked(true);
		}
	}
	
	public int getSelectedColor(){
		// Returns 0 while nothing is checked; otherwise the color stored at the checked index.
		if(this.currentSelection == -1){
			return 0;
		}
		return this.colors.get(this.currentSelection);
	}
	
	public void selectColor(int colorIAndroidCode){
		// The int is boxed and compared with equals, so matching is by color value. Example: with
		// 8 swatches and an unknown color, a ninth swatch is added at index 8 and checked, which
		// sets currentSelection to 8.
		int index = this.colors.indexOf(colorIAndroidCode);
		
		if(index == -1){
			index = this.buttons.size();
			this.addColorButton(index, colorIAndroidCode);
			this.buttons.get(index).setChecked(true);
		}
		else{
			this.buttons.get(index).setChecked(true);			
		}
	}
}
