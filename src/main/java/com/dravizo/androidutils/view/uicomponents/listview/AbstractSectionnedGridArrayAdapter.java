package com.dravizo.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.utils.tuple.Tuple2NN;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter showing sections of items as a grid: each section is a header row with its name, then rows of
 * {@link #setColumnsNumber columns} cells, the last row filled with empty (invisible) cells.
 *
 * @param <T> the type of the items
 */
public abstract class AbstractSectionnedGridArrayAdapter<T> extends OLLArrayAdapter<Object> {
	
	private static final int TYPE_HEADER = 0;
	
	private static final int TYPE_ROW = 1;
	
	private static final int SEPARATOR_HEIGHT_DIP = 1;
	
	private static final int HEADER_TEXT_HEIGHT_DIP = 32;
	
	private final int rowHeight;
	
	private int columnsNumber = 1;
	
	
	/**
	 * @param context the context
	 * @param rowHeight the height of a grid row in pixels
	 */
	public AbstractSectionnedGridArrayAdapter(@NonNull Context context, int rowHeight) {
		super(context, android.R.layout.simple_list_item_1);
		this.rowHeight = rowHeight;
	}
	
	
	/**
	 * @return a new cell view
	 */
	protected abstract View createGridElementView();
	
	/**
	 * Shows an item in a cell.
	 * @param view the cell
	 * @param item the item, null for an empty cell
	 */
	protected abstract void updateViewWithItem(View view, T item);
	
	/**
	 * @param columnsNumber the number of cells in a row
	 */
	public void setColumnsNumber(int columnsNumber) {
		this.columnsNumber = columnsNumber;
	}
	
	/**
	 * Replaces the content.
	 * @param sections the name and items of each section, in order
	 */
	public void setContent(List<Tuple2NN<String, List<T>>> sections) {
		this.setNotifyOnChange(false);
		this.clear();
		for (Tuple2NN<String, List<T>> section : sections) {
			this.add(section.get1());
			List<T> items = section.get2();
			for (int start = 0; start < items.size(); start += this.columnsNumber) {
				this.add(new ArrayList<>(items.subList(start, Math.min(items.size(), start + this.columnsNumber))));
			}
		}
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return this.getItem(position) instanceof String ? TYPE_HEADER : TYPE_ROW;
	}
	
	/**
	 * @return the header row of a section: a separator (child 0) above the name (child 1), both of fixed height
	 */
	public View getHeaderView(View convertView, ViewGroup parent, String sectionName) {
		LinearLayout root = (LinearLayout) convertView;
		if (root == null) {
			Context context = parent.getContext();
			root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			View separator = new View(context);
			separator.setBackgroundColor(0xFFCCCCCC);
			root.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AndroidUtils.dipToPixels(context, SEPARATOR_HEIGHT_DIP)));
			TextView title = new TextView(context);
			title.setGravity(Gravity.BOTTOM);
			title.setTypeface(Typeface.DEFAULT_BOLD);
			root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AndroidUtils.dipToPixels(context, HEADER_TEXT_HEIGHT_DIP)));
		}
		((TextView) root.getChildAt(1)).setText(sectionName);
		return root;
	}
	
	@Override
	@NonNull
	@SuppressWarnings("unchecked")
	public View ollGetView(int position, View convertView, ViewGroup parent) {
		Object item = this.getItem(position);
		if (item instanceof String) {
			return this.getHeaderView(convertView, parent, (String) item);
		}
		LinearLayout row = (LinearLayout) convertView;
		if (row == null || row.getChildCount() != this.columnsNumber) {
			row = new LinearLayout(parent.getContext());
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.rowHeight));
			for (int i = 0; i < this.columnsNumber; i++) {
				row.addView(this.createGridElementView(), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
		}
		List<T> cells = (List<T>) item;
		for (int i = 0; i < this.columnsNumber; i++) {
			View cell = row.getChildAt(i);
			T cellItem = i < cells.size() ? cells.get(i) : null;
			cell.setVisibility(cellItem == null ? View.INVISIBLE : View.VISIBLE);
			this.updateViewWithItem(cell, cellItem);
		}
		return row;
	}
}
