package com.dravizo.view.uicomponents;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.controller.OLLController;
import com.dravizo.view.MainView;

import java.lang.reflect.Constructor;

/**
 * Holds the views of one list row. The row's root view keeps its holder as tag, so a recycled
 * row reuses the holder instead of looking its views up again.
 *
 * @param <T> the content shown in the row
 */
public abstract class AbstractOLLViewHolder<T> {
	
	/** The app controller */
	protected final OLLController controller;
	
	/**
	 * The row's root view, inflated from {@link #getLayoutResId()}
	 */
	public final View rootView;
	
	/**
	 * Inflates the row. Subclasses need a constructor with these two parameters, used by
	 * {@link #getViewHolder(Class, MainView, ViewGroup, View, Object)}.
	 * 
	 * @param mainView the main view
	 * @param parent the parent the row is shown in
	 */
	protected AbstractOLLViewHolder(@NonNull MainView mainView, ViewGroup parent) {
		this.controller = mainView.getController();
		this.rootView = this.controller.getMainActivity().getLayoutInflater().inflate(this.getLayoutResId(), parent, false);
		this.rootView.setTag(this);
	}
	
	/**
	 * @return the layout of the row
	 */
	protected abstract int getLayoutResId();
	
	/**
	 * Shows the content in the row
	 * 
	 * @param content the content to show
	 */
	protected abstract void setViewHolderContent(T content);
	
	/**
	 * Reuses the holder of existingView when it is one of holderClass, or makes a new one, then
	 * shows the content in it.
	 * 
	 * @return the holder, or null if none could be made
	 */
	@Nullable
	public static <H extends AbstractOLLViewHolder<T>, T> H getViewHolder(Class<H> holderClass, MainView mainView, ViewGroup parent, @Nullable View existingView, T content) {
		H holder = null;
		if (existingView != null && holderClass.isInstance(existingView.getTag())) {
			holder = holderClass.cast(existingView.getTag());
		} else {
			try {
				Constructor<H> constructor = holderClass.getDeclaredConstructor(MainView.class, ViewGroup.class);
				constructor.setAccessible(true);
				holder = constructor.newInstance(mainView, parent);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		holder.setViewHolderContent(content);
		return holder;
	}
	
	/**
	 * Same as {@link #getViewHolder(Class, MainView, ViewGroup, View, Object)}, giving the row's
	 * root view
	 * 
	 * @return the root view of the holder, or null if none could be made
	 */
	@Nullable
	public static <H extends AbstractOLLViewHolder<T>, T> View getViewHolderRootView(Class<H> holderClass, MainView mainView, ViewGroup parent, @Nullable View existingView, T content) {
		H holder = getViewHolder(holderClass, mainView, parent, existingView, content);
		return holder == null ? null : holder.rootView;
	}
	
}
