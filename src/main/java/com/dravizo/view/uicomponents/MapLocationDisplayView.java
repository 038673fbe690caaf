package com.dravizo.view.uicomponents;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.GoogleMapsUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uidatainfo.UIMapInfo;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;

/**
 * Shows a location, read only: a map with a marker on it (a tap on it offers directions)
 * and the location description. init must run before any other method.
 */
public class MapLocationDisplayView extends FrameLayout {
	
	private UIMapInfo uiMapInfo;
	private TextView mapLocationDescriptionTextView;
	
	public MapLocationDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Builds the map and the description, without the selection buttons of
	 * {@link MapLocationSelectionView}
	 * 
	 * @param activity the activity holding the map fragment
	 */
	public void init(FragmentActivity activity) {
		this.addView(AndroidUtils.getLayoutInflaterFromContext(activity).inflate(R.layout.component_selected_map_location, this, false), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.uiMapInfo = new UIMapInfo(activity, R.id.component_selected_map_location_map_fragment);
		this.mapLocationDescriptionTextView = (TextView) this.findViewById(R.id.component_selected_map_location_location_description_textview);
		this.findViewById(R.id.component_selected_map_location_select_button).setVisibility(View.GONE);
		this.findViewById(R.id.component_selected_map_location_unselect_button).setVisibility(View.GONE);
	}
	
	public void kill() {
		this.uiMapInfo.kill();
	}
	
	/**
	 * Shows the location. Without coordinates, or with (0, 0), the map is hidden; without a
	 * description, the description is hidden.
	 */
	public void setSelectedLocation(final OLLController controller, final String locationDescription, final Double latitude, final Double longitude) {
		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			@Override
			public void run(@Nullable View mapFragmentContainer, @NonNull GoogleMap gMap) {
				boolean hasLocation = latitude != null && longitude != null && !(latitude.doubleValue() == 0d && longitude.doubleValue() == 0d);
				if (hasLocation) {
					setOnMapClickListenerToStartDirections(mapFragmentContainer, gMap, controller, latitude, longitude);
					gMap.clear();
					gMap.moveCamera(GoogleMapsUtils.createCameraPosition(latitude, longitude));
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.position(new LatLng(latitude, longitude));
					gMap.addMarker(markerOptions);
				}
				if (mapFragmentContainer != null) {
					mapFragmentContainer.setVisibility(hasLocation ? View.VISIBLE : View.GONE);
				}
				
				if (Utils.isTrimmedStringNullOrEmpty(locationDescription)) {
					MapLocationDisplayView.this.mapLocationDescriptionTextView.setVisibility(View.GONE);
				} else {
					MapLocationDisplayView.this.mapLocationDescriptionTextView.setVisibility(View.VISIBLE);
					MapLocationDisplayView.this.mapLocationDescriptionTextView.setText(locationDescription);
				}
			}
		});
	}
	
	/**
	 * Makes a tap on the map offer directions to the given location. The tap is taken on the view
	 * holding the map, so the map itself is not asked for clicks.
	 * 
	 * @param mapFragmentContainer the view holding the map; without one nothing is set
	 * @param gMap the map
	 * @param controller the controller that starts the directions
	 * @param latitude the latitude of the destination
	 * @param longitude the longitude of the destination
	 */
	public static void setOnMapClickListenerToStartDirections(@Nullable View mapFragmentContainer, @NonNull GoogleMap gMap, final OLLController controller, final double latitude, final double longitude) {
		if (mapFragmentContainer != null) {
			mapFragmentContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.GET_DIRECTIONS_BUTTON) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					controller.startDirectionsIntent(latitude, longitude);
					callback.onUIActionCompleted();
				}
			});
		}
	}
	
}
