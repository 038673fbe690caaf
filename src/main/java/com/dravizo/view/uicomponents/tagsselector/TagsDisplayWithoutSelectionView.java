package com.dravizo.view.uicomponents.tagsselector;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A row of tags shown for information only: every tag is filled with its color and taps select
 * nothing.
 */
public class TagsDisplayWithoutSelectionView extends TagsDisplayView {
	
	public TagsDisplayWithoutSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected boolean isSelectionEnabled() {
		return false;
	}
	
}
