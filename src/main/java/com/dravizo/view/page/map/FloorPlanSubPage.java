package com.dravizo.view.page.map;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebPhotoView;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Sub page showing one floor's plan image with a tappable marker for each sub POI, plus a search
 * list over the same POIs. Markers live in a separate FrameLayout and are moved by their margins
 * whenever the image matrix changes.
 */
public class FloorPlanSubPage extends AbstractSubPage{

    private final String floorName;
    final List<CampusPOISubPOI> poisList;
    OLLAListView searchResultsListView;
    private final String floorPlanImageUrl;
    private WebPhotoView planImage;

    private float x, y, zoom, imageScaledWidth, imageScaledHeight;
    private FrameLayout markersContainer;
    private boolean markersAdded = false;
    private final Map<CampusPOISubPOI, FloorPOIMarker> poiToMarkersMap;
    private final Map<FloorPOIMarker, CampusPOISubPOI> markerToPoiMap;
    private CampusPOISubPOI currentSelectedPOI;

    /**
     * FloorPlanSubPage
     *
     * @param mainView
     * @param campusPOI the POI whose sub POIs are displayed
     * @param floorNumber
     * @param floorName
     */
    public FloorPlanSubPage(MainView mainView, CampusPOI campusPOI, int floorNumber, String floorName) {
        super(mainView);

        this.floorName = floorName;

        // Gets all pois on the selected floor
        this.poisList = new ArrayList<>();
        for (CampusPOISubPOI subPOI: campusPOI.sub_pois){
            // Keeps only sub POIs whose floor_num equals the requested floor. With none, poisList
            // stays empty and the plan URL is null.
            if (subPOI.floor_num == floorNumber){
                this.poisList.add(subPOI);
            }
        }

        // Gets first floor plan URL from list (all pois on same floor should have same plan URL)
        this.floorPlanImageUrl = poisList.isEmpty() ? null : poisList.get(0).plan_img_url;

        // Removes all pois that are considered "containers" by the API and shouldn't be displayed
        for (int i = poisList.size() - 1; i >= 0; --i){
            // The plan URL was read before this pass, so it can come from a container POI. If
            // every POI is a container, the URL is set but poisList ends up empty. The index runs
            // from the end so remove(i) only shifts entries already checked.
            if (poisList.get(i).isJustContainer()){
                poisList.remove(i);
            }
        }

        // Initializes maps
        this.poiToMarkersMap = new HashMap<>();
        // Both maps are filled together in addMarkers and never cleared, giving one marker per POI
        // in each direction.
        this.markerToPoiMap = new HashMap<>();
    }

    /**
     * Adds markers for all POI sub poi.
     */
    private void addMarkers() {
        for (CampusPOISubPOI poi : poisList){
            int markerSize = this.controller.getMainActivity()
                                            .getResources()
                                            .getDimensionPixelSize(R.dimen.floor_marker_size);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(markerSize, markerSize);
            // Top-left gravity makes leftMargin and topMargin absolute offsets inside
            // markersContainer, which is how adjustMarkersLocationRun places each marker.
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            FloorPOIMarker poiMarker = new FloorPOIMarker(this.controller.getMainActivity());
            // Requires markersContainer, which only initComponents assigns. This runs once, from
            // the first call to the five-argument adjustMarkersLocationRun.
            this.markersContainer.addView(poiMarker, layoutParams);

            this.poiToMarkersMap.put(poi, poiMarker);
            this.markerToPoiMap.put(poiMarker, poi);
        }
    }

    /**
     * Updates the POI markers' location when the user scrolls or zooms.
     */
    private void adjustMarkersLocation(){
        // Marker layout params are changed on the UI thread. This pass reuses the last stored
        // offset, zoom and size.
        this.controller.getMainActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                FloorPlanSubPage.this.adjustMarkersLocationRun();
            }
        });
    }

    /**
     * Posts the pass that stores new matrix values. That pass then posts the no-argument one, so
     * the fields are written before they are read.
     */
    private void adjustMarkersLocation(float x, float y, float zoom, float imageScaledWidth, float imageScaledHeight){
        this.controller.getMainActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                FloorPlanSubPage.this.adjustMarkersLocationRun(x, y, zoom, imageScaledWidth, imageScaledHeight);
            }
        });
    }

    /**
     * Updates the POI markers' location when the user scrolls or zooms.
     */
    private void adjustMarkersLocationRun(){
        // Goes through each POI and adjusts its marker's margins so it appears at the correct location
        for (Map.Entry<CampusPOISubPOI, FloorPOIMarker> entry : this.poiToMarkersMap.entrySet()){
            CampusPOISubPOI poi = entry.getKey();
            FloorPOIMarker marker = entry.getValue();
            // If a POI is selected and this isn't the selected POI: hides it
            if (this.currentSelectedPOI != null && this.currentSelectedPOI != poi){
                marker.setVisibility(View.INVISIBLE);
                continue;
            }
            // Makes sure the marker is visible
            marker.setVisibility(View.VISIBLE);
            // Gets current marker params
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) marker.getLayoutParams();
            // Calculates the new position of the marker given the plan offset / scaled image size
            // and the scrolling offset / zooming factor
            float scaledMarkerX = (float) (this.imageScaledWidth * poi.plan_x_offset);
            // x was stored as displayRect.left / zoom, so x * zoom gives displayRect.left back,
            // and plan_x_offset acts as a fraction of the displayed width. Example: left -200,
            // scaled width 1000 and offset 0.25 give 250 - 200 = 50 px.
            float markerX = scaledMarkerX + (this.x * this.zoom);
            float scaledMarkerY = (float) (this.imageScaledHeight * poi.plan_y_offset);
            float markerY = scaledMarkerY + (this.y * this.zoom);

            // Sets the new marker params
            int newLeftMargin = (int) markerX - (layoutParams.width / 2);
            // Centres the marker horizontally on the point and rests its bottom edge on it. A 40
            // px marker at (50, 120) gets margins (30, 80).
            int newTopMargin = (int) markerY - layoutParams.height;
            layoutParams.leftMargin = newLeftMargin;
            layoutParams.topMargin = newTopMargin;
            // The params object was changed in place; setting it again makes the view lay out with
            // the new margins.
            marker.setLayoutParams(layoutParams);
        }
    }

    /**
     * Method called within the main thread whenever the image is scrolled or zoomed. Updates the pins' locations.
     *
     * @param x The x scroll value
     * @param y The y scroll value
     * @param zoom The zoom factor
     * @param imageScaledWidth The actual image width after resize
     * @param imageScaledHeight The actual image height after resize
     */
    private void adjustMarkersLocationRun(float x, float y, float zoom, float imageScaledWidth, float imageScaledHeight) {
        // If markers not yet added: adds them
        if (!this.markersAdded){
            this.addMarkers();
            this.markersAdded = true;
        }
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.imageScaledWidth = imageScaledWidth;
        this.imageScaledHeight = imageScaledHeight;
        this.adjustMarkersLocation();
    }

    /**
     * Retrieves the POI marker at the specified coordinates.
     *
     * @param x The x coordinates of the click
     * @param y The y coordinates of the click
     * @return The POI marker at the coordinates, or null if no POI at the specified coordinates
     */
    private FloorPOIMarker getMarkerAtLocation(int x, int y){
        // Goes through all markers
        for (FloorPOIMarker marker : this.markerToPoiMap.keySet()){
            // Checks marker visibility and params
            if (marker.getVisibility() != View.VISIBLE){
                // Hidden markers, such as the others while a POI is selected, cannot be tapped.
                continue;
            }
            // The box comes from the margins set in adjustMarkersLocationRun. Comparisons are
            // strict, so a tap exactly on an edge misses. Where markers overlap, the first one in
            // HashMap iteration order wins.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) marker.getLayoutParams();
            int left = params.leftMargin;
            int top = params.topMargin;
            int right = left + params.width;
            int bottom = top + params.height;

            // If x & y inside box: returns marker
            if (left < x && top < y && right > x && bottom > y){
                return marker;
            }
        }
        return null;
    }

    /**
     * Initialize search UI components for POI search
     */
    private void initSearchUIComponents(final View rootView) {
        // Initializes search edit text
        final EditText searchEditText = (EditText) rootView.findViewById(R.id.component_search_bar_search_edittext);
        searchEditText.setHint(R.string.type_in_room_number);

        // Initializes show POI list button
        View showListButton = rootView.findViewById(R.id.component_search_bar_show_list_button);
        showListButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FLOOR_PLAN_SHOW_POI_LIST_BUTTON) {

            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback listenerCallback) {
                // "*" is the query startSearchImpl treats as showing the whole list. The keyboard
                // is hidden since nothing needs typing.
                AndroidUtils.setEditTextAndPlaceCursorToTheEnd(searchEditText, "*");
                AndroidUtils.hideSoftKeyboard(FloorPlanSubPage.this.controller.getMainActivity(), rootView);
                listenerCallback.onUIActionCompleted();
            }
        });
        showListButton.setVisibility(View.VISIBLE);

        // Initialize UISearchInfo
        UISearchInfo uiSearchInfo = new UISearchInfo(this.controller.getMainActivity(), rootView, 0,
                R.id.component_search_bar_search_edittext, R.id.component_search_bar_progressbar,
                R.id.component_search_bar_clear_search_button, showListButton, rootView) {

            @Override
            protected void startSearchImpl(String query) {
                // Safety check
                if (FloorPlanSubPage.this.searchResultsListView == null){
                    this.onEmptyTextSearch(null); // Resets map
                    return;
                }

                // If query is just asterisk: just shows whole list again
                if ("*".equals(query)){
                    // Both the "*" query and an empty query end in onEmptyTextSearch, which lists
                    // every POI.
                    FloorPlanSubPage.this.searchResultsListView.setVisibility(View.VISIBLE);
                    this.onEmptyTextSearch(null); // Resets map
                    return;
                }

                // Splits query
                String[] substrings = query.toLowerCase().split(" ");
                // The query is split on single spaces, and a POI must contain every piece in its
                // name, ignoring case. For example, "room 12" matches "Room 120" but not "Room 2".
                // Repeated spaces give empty pieces, which every name contains.
                List<CampusPOISubPOI> newPOIsList = new ArrayList<>();
                nextPOI:for (CampusPOISubPOI poi : FloorPlanSubPage.this.poisList){
                    // Makes sure POI matches all substrings
                    for (String ss : substrings){
                        if (!poi.name.toLowerCase().contains(ss)){
                            continue nextPOI; // Didn't match this POI
                        }
                    }
                    newPOIsList.add(poi);
                }

                // Updates UI
                FloorPlanSubPage.this.searchResultsListView.setVisibility(View.VISIBLE);
                // No match gives an empty adapter rather than hiding the list.
                FloorPlanSubPage.this.searchResultsListView.setAdapter(new CampusPOISubPOIArrayAdapter(FloorPlanSubPage.this.controller, FloorPlanSubPage.this, newPOIsList));
                FloorPlanSubPage.this.controller.onPageContentUpdated();
            }

            @Override
            protected void onEmptyTextSearch(@Nullable Runnable callback) {
                // Shows search result list view and hides map
                FloorPlanSubPage.this.searchResultsListView.setVisibility(View.VISIBLE);
                // Updates the displayed list
                CampusPOISubPOIArrayAdapter adapter = new CampusPOISubPOIArrayAdapter(FloorPlanSubPage.this.controller, FloorPlanSubPage.this, FloorPlanSubPage.this.poisList);
                FloorPlanSubPage.this.searchResultsListView.setAdapter(adapter);
                if (callback != null){
                    callback.run();
                }
            }

            @Override
            protected void onSearchOperationEnd() {
                FloorPlanSubPage.this.controller.onPageContentUpdated();
            }
        };

        // Adds OnScrollListener
        this.searchResultsListView.addOnScrollListener(uiSearchInfo.getOnListViewScrollListener());
    }

    /**
     * Sets the currently selected POI and updates map/list
     *
     * @param poi the POI to select
     */
    final void setCurrentlySelectedPOI(CampusPOISubPOI poi){
        this.currentSelectedPOI = poi;

        // Re-runs the positioning pass so the visibility rule for the new selection applies at
        // once.
        this.adjustMarkersLocation();
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        // Requires initComponents to have run, since searchResultsListView is null before that.
        return this.searchResultsListView.getVisibility() == View.VISIBLE ? OLLAAppContext.CAMPUS_MAP_FLOOR_PLAN_POIS_LIST : OLLAAppContext.CAMPUS_MAP_FLOOR_PLAN;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_floor_plan;
    }

    @Override
    public void initComponents(final View rootView) {
        this.setTitleComponentText(this.floorName);
        // Makes padding on the right bigger for the show list button
        AndroidUtils.setViewPaddingRightDip(rootView.findViewById(R.id.component_search_bar_search_edittext), 48);

        this.searchResultsListView = (OLLAListView) rootView.findViewById(R.id.subpage_floor_plan_search_result_listview);
        // If no POIs for that floor: doesn't show search bar
        if (poisList.isEmpty()){
            rootView.findViewById(R.id.subpage_floor_plan_search_bar_content).setVisibility(View.GONE);
        }else{
            // Initializes UISearchInfo
            this.initSearchUIComponents(rootView);
        }

        final View loadingTextView = rootView.findViewById(R.id.subpage_floor_plan_loading_textview);

        // Displays image
        this.planImage = (WebPhotoView) rootView.findViewById(R.id.subpage_floor_plan_image);
        // The maximum is raised before the medium scale is set, because PhotoView rejects a medium
        // scale that is not below the maximum.
        this.planImage.getImageView().setMaximumScale(10f);
        this.planImage.getImageView().setMediumScale(5f);
        // The URL is null when the floor has no sub POIs.
        this.planImage.setBitmapUrlFullQuality(this.floorPlanImageUrl);
        this.planImage.getImageView().setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // x and y are treated as fractions of the displayed image and mapped back to view
                // pixels with the same formula the marker margins use. Example: left -200, width
                // 1000 and x 0.25 give 50.
                RectF displayRect = FloorPlanSubPage.this.planImage.getImageView().getDisplayRect();
                float displayWidth = displayRect.right - displayRect.left;
                float displayHeight = displayRect.bottom - displayRect.top;

                // Gets real position
                float clickX = displayRect.left + (x * displayWidth);
                float clickY = displayRect.top + (y * displayHeight);

                // Retrieves marker at location
                FloorPOIMarker marker = FloorPlanSubPage.this.getMarkerAtLocation((int)clickX, (int) clickY);
                // No marker at location: exits
                CampusPOISubPOI poi = FloorPlanSubPage.this.markerToPoiMap.get(marker);
                // HashMap.get(null) returns null, so a tap on no marker ends here.
                if (poi == null){
                    return;
                }
                // Shows a dialog with the POI's name
                AndroidUtils.showMessageDialog(FloorPlanSubPage.this.controller.getMainActivity(), poi.name);
            }
        });

        // Hides the loading indicator and moves the markers whenever the image matrix changes
        this.planImage.getImageView().setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener(){
            @Override
            public void onMatrixChanged(RectF arg0) {
                // Hides loading indicator
                loadingTextView.setVisibility(View.GONE);
                // Gets current image view size / scroll coordinates / zoom factor
                RectF displayRect = FloorPlanSubPage.this.planImage.getImageView().getDisplayRect();
                float zoom = FloorPlanSubPage.this.planImage.getImageView().getScale();
                // Dividing by zoom here is undone by the multiplication in
                // adjustMarkersLocationRun, so markers follow displayRect.left and top unchanged.
                float imageX = displayRect.left / zoom;
                float imageY = displayRect.top / zoom;
                float imageScaledWidth = displayRect.right - displayRect.left;
                float imageScaledHeight = displayRect.bottom - displayRect.top;

                // Adjusts markers location given the new coordinates and zoom factor
                FloorPlanSubPage.this.adjustMarkersLocation(imageX, imageY, zoom, imageScaledWidth, imageScaledHeight);
            }

        });

        // markersContainer is assigned only here, and addMarkers depends on it.
        this.markersContainer = (FrameLayout) rootView.findViewById(R.id.subpage_floor_plan_markers_container);
    }

    @Override
    protected boolean isFullScreenOverridesMultiPane() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void kill() {
        super.kill();
        this.planImage.setBitmapUrl(null);
    }
}
