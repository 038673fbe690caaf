package com.dravizo.androidutils.view.uicomponents.slidingtitlelistview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;

/**
 * Adapter whose rows may start with a title; in a {@link SlidingTitleListViewContainer} the title of the top row stays
 * pinned above the list until the next title pushes it away.
 *
 * @param <T> the type of the items
 */
public abstract class SlidingTitleListViewAdapter<T> extends OLLArrayAdapter<T> {
	
	private static final int TITLE_PADDING_DIP = 6;
	
	private static final int TITLE_BACKGROUND_COLOR = 0xFFEEEEEE;
	
	/**
	 * Holds a default title row: a bold text on a light background.
	 */
	public static final class DefaultTitleViewHolder {
		
		/** the row */
		@NonNull
		public final TextView rootView;
		
		DefaultTitleViewHolder(@NonNull TextView rootView) {
			this.rootView = rootView;
		}
	}
	
	
	/**
	 * @param context the context
	 * @param resource the row layout, a TextView
	 */
	public SlidingTitleListViewAdapter(@NonNull Context context, int resource) {
		super(context, resource);
	}
	
	
	/**
	 * @return the row of a position, without its title
	 */
	protected abstract View getViewWithoutTitle(int position, View convertView, ViewGroup parent);
	
	/**
	 * @return the title of a position
	 */
	protected abstract View getTitleView(int position, View convertView, ViewGroup parent);
	
	/**
	 * @return whether the row of a position starts with a title
	 */
	protected abstract boolean hasTitleView(int position);
	
	@Override
	@NonNull
	public View ollGetView(int position, View convertView, ViewGroup parent) {
		if (!this.hasTitleView(position)) {
			return this.getViewWithoutTitle(position, convertView instanceof TitledRow ? null : convertView, parent);
		}
		TitledRow row = convertView instanceof TitledRow ? (TitledRow) convertView : new TitledRow(parent.getContext());
		View title = this.getTitleView(position, row.getChildAt(0), row);
		View content = this.getViewWithoutTitle(position, row.getChildAt(1), row);
		row.removeAllViews();
		row.addView(title);
		row.addView(content);
		return row;
	}
	
	/**
	 * A row made of a title above the content.
	 */
	private static final class TitledRow extends LinearLayout {
		TitledRow(Context context) {
			super(context);
			this.setOrientation(VERTICAL);
		}
	}
	
	/**
	 * @return the holder of a default title row showing this title, reusing the given view when it is one
	 */
	@NonNull
	public static DefaultTitleViewHolder getDefaultTitleViewHolder(Context context, View convertView, ViewGroup parent, String title) {
		DefaultTitleViewHolder holder;
		if (convertView != null && convertView.getTag() instanceof DefaultTitleViewHolder) {
			holder = (DefaultTitleViewHolder) convertView.getTag();
		}
		else {
			TextView view = new TextView(context);
			int padding = (int) AndroidUtils.dipToPixels(context, TITLE_PADDING_DIP);
			view.setPadding(padding * 2, padding, padding * 2, padding);
			view.setTypeface(Typeface.DEFAULT_BOLD);
			view.setBackgroundColor(TITLE_BACKGROUND_COLOR);
			holder = new DefaultTitleViewHolder(view);
			view.setTag(holder);
		}
		holder.rootView.setText(title);
		return holder;
	}
	
	/**
	 * @return a default title row showing this title, reusing the given view when it is one
	 */
	@NonNull
	public static View getDefaultTitleView(Context context, View convertView, ViewGroup parent, String title) {
		return getDefaultTitleViewHolder(context, convertView, parent, title).rootView;
	}
}
