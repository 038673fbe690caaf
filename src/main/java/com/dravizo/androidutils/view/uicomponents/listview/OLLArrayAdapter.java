package com.dravizo.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;

import java.util.List;

/**
 * Array adapter whose rows are built by {@link #ollGetView}; an enabled row that has no click listeners of its own
 * gets the touch feedback background.
 *
 * @param <T> the type of the items
 */
public class OLLArrayAdapter<T> extends ArrayAdapter<T> {
	
	/**
	 * @param context the context
	 * @param resource the row layout, a TextView
	 */
	public OLLArrayAdapter(@NonNull Context context, int resource) {
		super(context, resource);
	}
	
	/**
	 * @param context the context
	 * @param resource the row layout, a TextView
	 * @param objects the items
	 */
	public OLLArrayAdapter(@NonNull Context context, int resource, @NonNull T[] objects) {
		super(context, resource, objects);
	}
	
	/**
	 * @param context the context
	 * @param resource the row layout, a TextView
	 * @param objects the items, kept by the adapter
	 */
	public OLLArrayAdapter(@NonNull Context context, int resource, @NonNull List<T> objects) {
		super(context, resource, objects);
	}
	
	@Override
	@NonNull
	public final View getView(int position, View convertView, @NonNull ViewGroup parent) {
		View view = this.ollGetView(position, convertView, parent);
		if (this.ollIsEnabled(position) && !this.ollHasCustomClickListeners(position)) {
			OLLRFBGDrawable.createSquareLightBgNoBorder(view);
		}
		return view;
	}
	
	@Override
	public final boolean isEnabled(int position) {
		return this.ollIsEnabled(position);
	}
	
	/**
	 * Builds the row of a position; by default the text of the item in the row layout.
	 */
	@NonNull
	public View ollGetView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}
	
	/**
	 * @return whether the row of the position can be selected; true by default
	 */
	protected boolean ollIsEnabled(int position) {
		return true;
	}
	
	/**
	 * @return whether the row of the position handles its clicks itself, and so gets no row touch feedback
	 */
	protected boolean ollHasCustomClickListeners(int position) {
		return false;
	}
}
