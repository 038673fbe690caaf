package com.dravizo.view.uidatainfo;

import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.OLLController;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.uicomponents.MapLocationSelectionView;

/**
 * The location field of an edit page, shown in a {@link MapLocationSelectionView}. The select
 * button asks the user to type the location; the unselect button clears it.
 */
public class UIMapLocationInfo {
	
	private final OLLController controller;
	private final MapLocationSelectionView mapLocationSelectionView;
	
	private String selectedLocationDescription;
	private Double selectedLocationLatitude;
	private Double selectedLocationLongitude;
	
	/**
	 * @param mainView the main view
	 * @param page the page showing the field; a location typed after it was killed is dropped
	 * @param container the view holding the selection view
	 * @param mapLocationSelectionViewResId the id of the selection view
	 * @param location the initial location description, or null
	 * @param latitude the initial latitude, or null
	 * @param longitude the initial longitude, or null
	 */
	public UIMapLocationInfo(MainView mainView, final AbstractPage page, View container, int mapLocationSelectionViewResId, @Nullable String location, @Nullable Double latitude, @Nullable Double longitude) {
		this.controller = mainView.getController();
		this.mapLocationSelectionView = (MapLocationSelectionView) container.findViewById(mapLocationSelectionViewResId);
		this.mapLocationSelectionView.init(this.controller.getMainActivity());
		
		this.mapLocationSelectionView.setOnClickSelectLocationRunnable(new Runnable() {
			@Override
			public void run() {
				AndroidUtils.showConfirmationInputDialog(UIMapLocationInfo.this.controller.getMainActivity(), InputType.TYPE_CLASS_TEXT, R.string.location, -1, new Callback<String>() {
					@Override
					public void result(@Nullable String typedLocation) {
						if (!page.isKilled()) {
							UIMapLocationInfo.this.setSelectedLocation(typedLocation, null, null);
						}
					}
				});
			}
		});
		this.mapLocationSelectionView.setOnClickUnSelectLocationRunnable(new Runnable() {
			@Override
			public void run() {
				UIMapLocationInfo.this.setSelectedLocation(null, null, null);
			}
		});
		
		this.setSelectedLocation(location, latitude, longitude);
	}
	
	/**
	 * Shows and keeps the given location
	 * 
	 * @param location the location description, or null
	 * @param latitude the latitude, or null
	 * @param longitude the longitude, or null
	 */
	public void setSelectedLocation(@Nullable String location, @Nullable Double latitude, @Nullable Double longitude) {
		this.selectedLocationDescription = location;
		this.selectedLocationLatitude = latitude;
		this.selectedLocationLongitude = longitude;
		this.mapLocationSelectionView.setSelectedLocation(this.controller, location, latitude, longitude);
	}
	
	@Nullable
	public String getSelectedLocationDescription() {
		return this.selectedLocationDescription;
	}
	
	@Nullable
	public Double getSelectedLocationLatitude() {
		return this.selectedLocationLatitude;
	}
	
	@Nullable
	public Double getSelectedLocationLongitude() {
		return this.selectedLocationLongitude;
	}
	
	/**
	 * @param enabled false to keep the location from being changed
	 */
	public void setSelectionButtonEnabled(boolean enabled) {
		this.mapLocationSelectionView.setSelectionButtonEnabled(enabled);
	}
	
	public void kill() {
		this.mapLocationSelectionView.kill();
	}
	
}
