package com.dravizo.view.page.map;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.List;

/**
 * The search list of a floor plan: a row for each sub POI. A tap on a row selects its POI on the
 * plan and hides the list, showing the plan with that POI's marker alone.
 */
public class CampusPOISubPOIArrayAdapter extends OLLArrayAdapter<CampusPOISubPOI> {

	private final OLLController controller;
	private final FloorPlanSubPage floorPlanSubPage;

	/**
	 * @param controller the controller
	 * @param floorPlanSubPage the page showing the plan and this list
	 * @param subPOIs the sub POIs listed
	 */
	public CampusPOISubPOIArrayAdapter(OLLController controller, FloorPlanSubPage floorPlanSubPage, List<CampusPOISubPOI> subPOIs) {
		super(controller.getMainActivity(), android.R.layout.simple_list_item_1, subPOIs);
		this.controller = controller;
		this.floorPlanSubPage = floorPlanSubPage;
	}

	@Override
	@NonNull
	public View ollGetView(int position, View convertView, ViewGroup parent) {
		final CampusPOISubPOI subPOI = this.getItem(position);
		View view = OLLListElementDisplay.getViewForListAdapter(this.controller, convertView, parent, new SimpleListElementDisplay.SLEDParams.Builder().setTitle(subPOI.name));
		view.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				CampusPOISubPOIArrayAdapter.this.floorPlanSubPage.setCurrentlySelectedPOI(subPOI);
				CampusPOISubPOIArrayAdapter.this.floorPlanSubPage.searchResultsListView.setVisibility(View.GONE);
				AndroidUtils.hideSoftKeyboard(CampusPOISubPOIArrayAdapter.this.controller.getMainActivity(), v);
				callback.onUIActionCompleted();
			}
		});
		return view;
	}
}
