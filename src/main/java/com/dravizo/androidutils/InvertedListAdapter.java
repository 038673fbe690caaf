package com.dravizo.androidutils;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Shows the items of an adapter in reverse order: its last item first. Changes of the wrapped
 * adapter reach the list directly.
 *
 * @param <T> the type of the items
 */
public class InvertedListAdapter<T> extends BaseAdapter implements WrapperListAdapter {

	private final ArrayAdapter<T> adapter;

	/**
	 * @param _adapter the adapter whose items are shown in reverse order
	 */
	public InvertedListAdapter(ArrayAdapter<T> _adapter) {
		this.adapter = _adapter;
	}

	private int invert(int position) {
		return this.adapter.getCount() - 1 - position;
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return this.adapter;
	}

	@Override
	public int getCount() {
		return this.adapter.getCount();
	}

	@Override
	public T getItem(int position) {
		return this.adapter.getItem(this.invert(position));
	}

	@Override
	public long getItemId(int position) {
		return this.adapter.getItemId(this.invert(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return this.adapter.getView(this.invert(position), convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return this.adapter.getItemViewType(this.invert(position));
	}

	@Override
	public int getViewTypeCount() {
		return this.adapter.getViewTypeCount();
	}

	@Override
	public boolean isEnabled(int position) {
		return this.adapter.isEnabled(this.invert(position));
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		this.adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		this.adapter.unregisterDataSetObserver(observer);
	}
}
