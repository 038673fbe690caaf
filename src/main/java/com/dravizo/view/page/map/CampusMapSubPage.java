package com.dravizo.view.page.map;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.GoogleMapsUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uidatainfo.UIMapInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The campus map: a marker on the map for each point of interest, and their list below it. A row
 * moves the map to its point; a building with floor plans then offers its floors, each opening a
 * {@link FloorPlanSubPage}.
 */
public class CampusMapSubPage extends AbstractSubPage {

	private UIMapInfo uiMapInfo;
	private AbstractFeedArrayAdapter<CampusPOI> poisListAdapter;

	/** The POI the map shows first, or null for the first listed */
	@Nullable
	private final Integer poiId;

	/**
	 * @param mainView the main view
	 */
	public CampusMapSubPage(MainView mainView) {
		this(mainView, null);
	}

	/**
	 * @param mainView the main view
	 * @param poiId the POI the map shows first, or null for the first listed
	 */
	public CampusMapSubPage(MainView mainView, @Nullable Integer poiId) {
		super(mainView);
		this.poiId = poiId;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_map;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.campus_map;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_MAP;
	}

	@Override
	protected void initComponents(View rootView) {
		this.uiMapInfo = new UIMapInfo(this.controller.getMainActivity(), R.id.subpage_campus_map_map_container);
		final PullToRefreshListViewContainer listContainer = (PullToRefreshListViewContainer) rootView.findViewById(R.id.subpage_campus_map_listview);

		this.poisListAdapter = new AbstractFeedArrayAdapter<CampusPOI>(this.controller.getMainActivity(), listContainer) {

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				CampusMapSubPage.this.controller.getWebserviceAPISubController().getCampusPOIs(_start, _end, null, new GetRequestCallBack<ResourcesListResource<CampusPOI>>() {

					@Override
					protected void requestResult(ResourcesListResource<CampusPOI> _result) {
						queryResult(_start, _end, _preRunnable, _postRunnable, _result);
					}
				});
			}

			@Override
			protected int getObjectId(CampusPOI poi) {
				return poi.id;
			}

			@Override
			protected View createView(int position, CampusPOI poi, ViewGroup parent, View convertView) {
				return OLLListElementDisplay.getViewForListAdapter(CampusMapSubPage.this.controller, convertView, parent, new SimpleListElementDisplay.SLEDParams.Builder().setTitle(poi.name));
			}

			@Override
			protected void listContentChanged() {
				List<CampusPOI> pois = new ArrayList<>();
				for (int i = 0; i < this.getCount(); i++) {
					pois.add(this.getItem(i));
				}
				CampusMapSubPage.this.showMarkers(pois);
			}
		};
		listContainer.setAdapter(this.poisListAdapter);

		listContainer.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				CampusPOI poi = (CampusPOI) listContainer.getListView().getItemAtPosition(position);
				if (poi != null) {
					CampusMapSubPage.this.actionSelectPOI(poi);
					callback.onUIActionCompleted(poi.id);
				}
			}
		});

		this.refreshUI();
	}

	@Override
	protected void refreshUIRun() {
		this.poisListAdapter.refreshMostRecent();
	}

	/**
	 * Puts a marker on the map for each POI and moves the map to the page's POI, else to the first one.
	 */
	private void showMarkers(final List<CampusPOI> pois) {
		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {

			@Override
			public void run(@Nullable View mapFragmentContainer, @NonNull GoogleMap gMap) {
				gMap.clear();
				CampusPOI shown = pois.isEmpty() ? null : pois.get(0);
				for (CampusPOI poi : pois) {
					gMap.addMarker(new MarkerOptions().position(new LatLng(poi.latitude, poi.longitude)));
					if (CampusMapSubPage.this.poiId != null && poi.id == CampusMapSubPage.this.poiId.intValue()) {
						shown = poi;
					}
				}
				if (shown != null) {
					gMap.moveCamera(GoogleMapsUtils.createCameraPosition(shown.latitude, shown.longitude));
				}
			}
		});
	}

	/**
	 * Moves the map to the POI, then fetches it with its sub POIs and offers the floors that have a plan.
	 */
	private void actionSelectPOI(final CampusPOI poi) {
		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {

			@Override
			public void run(@Nullable View mapFragmentContainer, @NonNull GoogleMap gMap) {
				gMap.moveCamera(GoogleMapsUtils.createCameraPosition(poi.latitude, poi.longitude));
			}
		});

		this.setHeaderWaitViewVisible(true);
		this.controller.getWebserviceAPISubController().getCampusPOI(poi.id, null, new GetRequestCallBack<CampusPOI>() {

			@Override
			protected void requestResult(@Nullable CampusPOI result) {
				CampusMapSubPage.this.setHeaderWaitViewVisible(false);
				if (result != null) {
					CampusMapSubPage.this.showFloorsChoice(result);
				}
			}
		});
	}

	/**
	 * Offers the floors of the POI that have a plan, each opening its floor plan; nothing for a POI without plans.
	 */
	private void showFloorsChoice(final CampusPOI poi) {
		TreeSet<Integer> floors = new TreeSet<>();
		for (CampusPOISubPOI subPOI : poi.sub_pois) {
			if (!subPOI.isJustContainer()) {
				floors.add(subPOI.floor_num);
			}
		}

		List<AndroidUtils.MultiChoiceDialogChoice> choices = new ArrayList<>();
		for (final int floor : floors) {
			final String floorName = this.controller.getMainActivity().getString(R.string.poi_floor_name, poi.name, floor);
			choices.add(new AndroidUtils.MultiChoiceDialogChoice(floorName, OLLAAppAction.ROW_SELECTION, floor, new Runnable() {

				@Override
				public void run() {
					CampusMapSubPage.this.openPage(new FloorPlanSubPage(CampusMapSubPage.this.mainView, poi, floor, floorName));
				}
			}));
		}
		if (!choices.isEmpty()) {
			AndroidUtils.showMultiChoiceDialog(this.controller.getMainActivity(), R.string.select_a_floor, choices);
		}
	}

	@Override
	public void kill() {
		super.kill();
		this.uiMapInfo.kill();
	}
}
