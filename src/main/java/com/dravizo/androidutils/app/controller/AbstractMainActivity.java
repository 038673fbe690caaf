package com.dravizo.androidutils.app.controller;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.androidutils.view.uicomponents.OLLButton;

/**
 * The main activity of the application: applies the branding color to its views.
 */
public abstract class AbstractMainActivity extends FragmentActivity {

	/**
	 * Applies the current branding color to every view of the activity, on the UI thread.
	 */
	public final void applyBrandingColorToActivity() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AbstractMainActivity.this.applyBrandingColorToUIComponentsRun(AbstractMainActivity.this.getWindow().getDecorView());
			}
		});
	}

	/**
	 * Applies the current branding color to a view and, for a view group, to each of its children.
	 * Subclasses add their own components, calling this first.
	 * MUST be run on the UI thread.
	 *
	 * @param view the view, may be null
	 */
	protected void applyBrandingColorToUIComponentsRun(final View view) {
		if (view instanceof OLLButton) {
			((OLLButton) view).refreshBrandingColor();
		}
		else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				this.applyBrandingColorToUIComponentsRun(group.getChildAt(i));
			}
		}
	}
}
