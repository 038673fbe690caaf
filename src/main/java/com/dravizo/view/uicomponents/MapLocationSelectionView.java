/*
 * Shows a chosen place as a map with a single marker and a text description, plus a select button
 * and a clear button that run runnables supplied by the caller. init must be called first: it
 * inflates the layout into this frame, creates the UIMapInfo bound to the map fragment and wires
 * both buttons, and every other method uses the fields it sets. setSelectedLocation does not touch
 * the map directly; it posts a map operation to the UIMapInfo, and setSelectedLocationRun applies
 * the change when that operation is run with a GoogleMap. The clear button starts hidden and is
 * shown only while a location is displayed.
 */
package com.dravizo.view.uicomponents;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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

public class MapLocationSelectionView extends FrameLayout{
		
	private UIMapInfo uiMapInfo;
	private View selectButton;
	private View unSelectButton;
	
	private TextView mapLocationDescriptionTextView;
	
	/**
	 * Both runnables stay null until their setters are called; a click before that does nothing.
	 */
	private Runnable onClickSelectLocationRunnable = null;
	private Runnable onClickUnSelectLocationRunnable = null;
	
	public MapLocationSelectionView(Context context) {
		super(context);
	}
	public MapLocationSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MapLocationSelectionView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);		
	}
		
	public void init(FragmentActivity activity){
		FrameLayout layoutParent = (FrameLayout)this;
		
		LayoutInflater inflater = AndroidUtils.getLayoutInflaterFromContext(activity);
		// Inflated with attachToRoot false so the next lines can add it with explicit MATCH_PARENT
		// params, making the overlay fill this view.
		View mapOverlayLayout = inflater.inflate(R.layout.component_selected_map_location, this, false);
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParent.addView(mapOverlayLayout, layoutParams);
		
		this.uiMapInfo = new UIMapInfo(activity, R.id.component_selected_map_location_map_fragment);
		this.mapLocationDescriptionTextView = (TextView)this.findViewById(R.id.component_selected_map_location_location_description_textview);
		this.selectButton = this.findViewById(R.id.component_selected_map_location_select_button);
		this.selectButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SELECT_LOCATION_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback listenerCallback) {
				// With no runnable set, the click neither runs anything nor calls
				// onUIActionCompleted.
				if(onClickSelectLocationRunnable != null){
					onClickSelectLocationRunnable.run();
					listenerCallback.onUIActionCompleted();
				}
			}
		});
		this.unSelectButton = this.findViewById(R.id.component_selected_map_location_unselect_button);
		this.unSelectButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.MAP_VIEW_CLEAR_LOCATION_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback listenerCallback) {
				if(onClickUnSelectLocationRunnable != null){
					onClickUnSelectLocationRunnable.run();
					listenerCallback.onUIActionCompleted();
				}
			}
		});
		this.unSelectButton.setVisibility(View.GONE);
	}
	
	/**
	 * uiMapInfo is only assigned in init, so init must have run before this is called.
	 */
	public void kill(){
		this.uiMapInfo.kill();
	}
	
	public void setOnClickSelectLocationRunnable(Runnable onClickSelectLocationRunnable) {
		this.onClickSelectLocationRunnable = onClickSelectLocationRunnable;
	}
	
	public void setOnClickUnSelectLocationRunnable(Runnable onClickUnSelectLocationRunnable) {
		this.onClickUnSelectLocationRunnable = onClickUnSelectLocationRunnable;
	}
	
	public void setSelectedLocation(final OLLController controller, final String locationDescription, final Double latitude, final Double longitude){
		// The arguments are captured as finals and replayed when the posted map operation runs,
		// not at the time of this call.
		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			@Override
			public void run(@Nullable View mapFragmentContainer, @NonNull GoogleMap gMap){
				setSelectedLocationRun(mapFragmentContainer, gMap, controller, locationDescription, latitude, longitude);
			}
		});
	}
	
	private void setSelectedLocationRun(@Nullable View mapFragmentContainer, @NonNull GoogleMap gMap, OLLController controller, String locationDescription, Double latitude, Double longitude){
		// Example: (0.0, 0.0) is treated as no location, while (0.0, 2.35) is kept because both
		// values must equal zero; Double.equals tells -0.0 apart from 0.0, so (-0.0, 0.0) also
		// counts as a location.
		Double newLatitude = latitude;
		Double newLongitude = longitude;

		//coordinates of exactly (0, 0) mean that no location has been set yet
		if(Double.valueOf(0d).equals(latitude) && Double.valueOf(0d).equals(longitude)){
			newLatitude = null;
			newLongitude = null;
		}

		// A null in either coordinate also takes the else branch, which hides the map container
		// and the clear button.
		if(newLatitude != null && newLongitude != null){			
			MapLocationDisplayView.setOnMapClickListenerToStartDirections(mapFragmentContainer, gMap, controller, newLatitude, newLongitude);
			
			LatLng positionLatLng = new LatLng(newLatitude, newLongitude);  

			if(mapFragmentContainer != null){
				mapFragmentContainer.setVisibility(View.VISIBLE);
			}
			this.unSelectButton.setVisibility(View.VISIBLE);

			// Clearing first removes the previous marker, so exactly one marker marks the current
			// location.
			gMap.clear();

			//move the camera to the location
			gMap.moveCamera(GoogleMapsUtils.createCameraPosition(newLatitude, newLongitude));
					
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(positionLatLng);
			gMap.addMarker(markerOptions);				
		}
		else{
			if(mapFragmentContainer != null){
				mapFragmentContainer.setVisibility(View.GONE);
			}
			this.unSelectButton.setVisibility(View.GONE);
		}
		
		//place description
		if(Utils.isTrimmedStringNullOrEmpty(locationDescription)){
			this.mapLocationDescriptionTextView.setVisibility(View.GONE);
		}
		else{
			this.mapLocationDescriptionTextView.setVisibility(View.VISIBLE);
			this.mapLocationDescriptionTextView.setText(locationDescription);
		}
	}

	/**
	 * Enabling only re-enables the select button and does not bring the clear button back; a later
	 * setSelectedLocation with a location will show it again even while the select button is
	 * disabled.
	 */
	public void setSelectionButtonEnabled(boolean displaySelectButton){
		if(displaySelectButton){
			this.selectButton.setEnabled(true);
		}
		else{
			this.selectButton.setEnabled(false);
			this.unSelectButton.setVisibility(View.GONE);
		}
	}	
}
