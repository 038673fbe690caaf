package com.dravizo.view.uicomponents.tagsselector;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.view.MainView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A scrolling row of colored tags. A tap selects the tapped tag alone; selected tags are filled
 * with their color, the others show their color on a light background.
 */
public class TagsDisplayView extends HorizontalScrollView {
	
	/**
	 * One tag: its text, its color, and the value it stands for
	 */
	public static class DisplayableTag {
		
		final String name;
		final int color;
		final Integer value;
		
		/**
		 * @param name the text of the tag
		 * @param color the color of the tag
		 */
		public DisplayableTag(String name, int color) {
			this(name, color, null);
		}
		
		/**
		 * @param name the text of the tag
		 * @param color the color of the tag
		 * @param value the value the tag stands for
		 */
		public DisplayableTag(String name, int color, Integer value) {
			this.name = name;
			this.color = color;
			this.value = value;
		}
	}
	
	private final LinearLayout tagsContainer;
	private final List<DisplayableTag> tags = new ArrayList<DisplayableTag>();
	private final Set<Integer> selectedIndexes = new TreeSet<Integer>();
	
	public TagsDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setHorizontalScrollBarEnabled(false);
		this.tagsContainer = new LinearLayout(context);
		this.tagsContainer.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(this.tagsContainer);
	}
	
	/**
	 * @return whether a tap on a tag selects it
	 */
	protected boolean isSelectionEnabled() {
		return true;
	}
	
	/**
	 * Shows the tags; the selection is cleared
	 * 
	 * @param mainView the main view
	 * @param tags the tags to show, in order
	 */
	public void setTagsList(MainView mainView, List<DisplayableTag> tags) {
		this.tags.clear();
		this.tags.addAll(tags);
		this.selectedIndexes.clear();
		this.tagsContainer.removeAllViews();
		
		Context context = mainView.getController().getMainActivity();
		int padding = (int) AndroidUtils.dipToPixels(context, 8);
		for (int i = 0; i < this.tags.size(); i++) {
			TextView tagView = new TextView(context);
			tagView.setText(this.tags.get(i).name);
			tagView.setGravity(Gravity.CENTER);
			tagView.setPadding(padding, padding / 2, padding, padding / 2);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.rightMargin = padding;
			if (this.isSelectionEnabled()) {
				final int index = i;
				tagView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TagsDisplayView.this.selectedIndexes.clear();
						TagsDisplayView.this.selectedIndexes.add(index);
						TagsDisplayView.this.updateTagsRendering();
					}
				});
			}
			this.tagsContainer.addView(tagView, params);
		}
		this.updateTagsRendering();
	}
	
	/**
	 * @return the indexes of the selected tags
	 */
	public Collection<Integer> getSelectedIndexes() {
		return new TreeSet<Integer>(this.selectedIndexes);
	}
	
	/**
	 * @param selectedIndexes the indexes of the tags to select
	 */
	public void setSelectedIndexes(Collection<Integer> selectedIndexes) {
		this.selectedIndexes.clear();
		this.selectedIndexes.addAll(selectedIndexes);
		this.updateTagsRendering();
	}
	
	/**
	 * Selects exactly the tags whose value is one of the given values
	 * 
	 * @param values the values of the tags to select
	 */
	public void setSelectedIndexByValues(int... values) {
		this.selectedIndexes.clear();
		for (int i = 0; i < this.tags.size(); i++) {
			for (int value : values) {
				if (Integer.valueOf(value).equals(this.tags.get(i).value)) {
					this.selectedIndexes.add(i);
				}
			}
		}
		this.updateTagsRendering();
	}
	
	/**
	 * @return the tag at that index
	 */
	DisplayableTag getDisplayableTag(int index) {
		return this.tags.get(index);
	}
	
	/**
	 * Tags without selection all show as selected
	 */
	private void updateTagsRendering() {
		for (int i = 0; i < this.tagsContainer.getChildCount(); i++) {
			TextView tagView = (TextView) this.tagsContainer.getChildAt(i);
			int color = this.tags.get(i).color;
			boolean filled = !this.isSelectionEnabled() || this.selectedIndexes.contains(i);
			tagView.setBackgroundColor(filled ? color : Color.LTGRAY);
			tagView.setTextColor(filled ? Color.WHITE : color);
		}
	}
	
}
