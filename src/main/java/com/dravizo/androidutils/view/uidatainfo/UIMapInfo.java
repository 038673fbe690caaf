package com.dravizo.androidutils.view.uidatainfo;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;

/**
 * The map shown in a view of an activity: operations on the map run on the UI thread with the view holding it, until
 * {@link #kill()}.
 */
public class UIMapInfo {
	
	/**
	 * An operation on the map.
	 */
	public interface MapOperationRunnable {
		
		/**
		 * @param mapFragmentContainer the view holding the map, null when it isn't found
		 * @param gMap the map
		 */
		void run(@Nullable View mapFragmentContainer, @NonNull GoogleMap gMap);
	}
	
	@NonNull
	private final Activity activity;
	
	private final int mapFragmentContainerId;
	
	@Nullable
	private GoogleMap map = new GoogleMap();
	
	
	/**
	 * @param activity the activity showing the map
	 * @param mapFragmentContainerId the id of the view holding the map
	 */
	public UIMapInfo(@NonNull Activity activity, int mapFragmentContainerId) {
		this.activity = activity;
		this.mapFragmentContainerId = mapFragmentContainerId;
	}
	
	/**
	 * Runs an operation on the map, on the UI thread; nothing once the map is killed.
	 */
	public void postMapOperationUIRunnable(@NonNull final MapOperationRunnable operation) {
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GoogleMap currentMap = UIMapInfo.this.map;
				if (currentMap != null) {
					operation.run(UIMapInfo.this.activity.findViewById(UIMapInfo.this.mapFragmentContainerId), currentMap);
				}
			}
		});
	}
	
	/**
	 * Releases the map; later operations are dropped.
	 */
	public void kill() {
		this.map = null;
	}
}
