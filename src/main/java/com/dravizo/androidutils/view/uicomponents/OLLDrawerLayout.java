package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.util.AttributeSet;
import android.view.View;

public class OLLDrawerLayout extends DrawerLayout {
	
	private DrawerArrowDrawable associatedDrawerDrawable;
	
	/**
	 * Returns a drawable associated with this DrawerLayout.
	 * This should be used to indicate the open/close drawer buttons.
	 * On icons, this looks like a back arrow icon when
	 * the drawer is open and like a hamburger icon when the drawer is closed.
	 * The object is animated based on the current position of the drawer.
	 * 
	 * @return the drawer drawable associated with this DrawerLayout
	 */
	public synchronized Drawable getAssociatedDrawerDrawable(){
		// Built lazily on first call, and later calls return the same drawable, so the listener is
		// added only once. Synchronization keeps two first calls from adding two.
		if(this.associatedDrawerDrawable == null){
			this.associatedDrawerDrawable = new DrawerArrowDrawable(this.getContext());
			this.associatedDrawerDrawable.setColor(Color.WHITE);
			
			//we add the listener to change the drawable state on the icon on open/close
			this.addDrawerListener(new DrawerListener(){
				
				@Override
				public void onDrawerClosed(View drawerView) {
					
					// 0 is the closed-drawer icon and 1 the open-drawer arrow. The slide callback
					// passes the drawer offset straight through, so the icon follows the drag.
					associatedDrawerDrawable.setProgress(0.0f);
				}
				
				@Override
				public void onDrawerOpened(View drawerView) {
					
					associatedDrawerDrawable.setProgress(1.0f);
				}
				
				@Override
				public void onDrawerStateChanged(int newState) {
				}
				
				@Override
				public void onDrawerSlide(View drawerView, float progress) {
					
					associatedDrawerDrawable.setProgress(progress);
				}
			});
		}
		return this.associatedDrawerDrawable;
	}
	
	
	
	public OLLDrawerLayout(Context context) {
		super(context);
	}
	
	public OLLDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public OLLDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

}
