/*
 * Lets the user pick a school either by typing a name or by using the device location, and hands
 * the chosen School to the subclass through schoolSelected. initComponents builds a UISearchInfo
 * over the search bar that calls back into performSearch for typed queries and into
 * setSearchResultListContent when its results change, while the location button path feeds its
 * results through searchInfo.customSearchResult. setSearchResultListContent hops to the UI thread,
 * where the result list and the use-location container are toggled and a new adapter and click
 * listener are bound to the latest results. The locationListener field is shared between searches
 * and kill, so that at most one listener from this page is registered with the map manager. Fields
 * set in initComponents are read by viewAdded and by every search method, so they are null until
 * it has run.
 */
package com.dravizo.view.page.userprofile.settings;

import android.location.Location;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.map.LocationFinderListener;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Subpage that returns a user selected school
 *
 */
public abstract class SelectSchoolSubpage extends AbstractSubPage{
    
    
    /**
     * Search bar text field; UISearchInfo is bound to the same view through its id.
     */
    private TextView searchTextEdit;
    private ListView searchResultListView;
    private View useLocationContainer;
    /**
     * Owns the search bar state (progress bar, clear button, result delivery) and is created in
     * initComponents.
     */
    private UISearchInfo<School> searchInfo;
    
    /**
     * Null until the first location search; kept so each new location search and kill can
     * unregister it.
     */
    private LocationFinderListener locationListener = null;
    
    
    
    /**
     * Constructor
     * @param parentMainView
     */
    public SelectSchoolSubpage(MainView parentMainView){
        super(parentMainView);
    }
    
    
    /**
     * Called when the user selects a school from the search results
     * @param newSchool
     */
    protected abstract void schoolSelected(@NonNull School newSchool);
    
    
    
    @Override
    public void viewAdded(){
        super.viewAdded();
        
        //focus edit text
        AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.searchTextEdit);
    }
    
    

    /**
     * Searches for schools near the user's determined location and displays the results in the school list
     */
    private void actionSearchSchoolByLocation(){
        
        //update UI
        this.searchInfo.setSearchStarted(true);
        
        //(re)start location finding
        this.controller.getMainActivity().getService().getMapManager().removeUpdates(this.locationListener);
        // The previous listener was removed just above, so only this newest request can deliver a
        // location result.
        this.locationListener = new LocationFinderListener() {
            @Override
            public void locationUpdated(Location location) {
                // Unregistering on the first update means a single location fix triggers at most
                // one school request.
                SelectSchoolSubpage.this.controller.getMainActivity().getService().getMapManager().removeUpdates(this);
                // On a failed fix, the dialog is shown and the search state is reset so the search
                // bar stops showing progress.
                if(location == null){
                    //notify user that location retrieval failed
                    AndroidUtils.showMessageDialog(SelectSchoolSubpage.this.controller.getMainActivity(), R.string.could_not_get_location);
                    SelectSchoolSubpage.this.searchInfo.setSearchStarted(false);
                }else{
                    // Queries schools by coordinates and unwraps the resource list before giving
                    // it to the search info.
                    SelectSchoolSubpage.this.controller.getWebserviceAPISubController().getSchool(location.getLatitude(), location.getLongitude(), new GetRequestCallBack<ResourcesListResource<School>>() {
                        @Override
                        protected void requestResult(ResourcesListResource<School> result) {
                            // A null result stands for a failed request and is passed on
                            // unchanged.
                            if(result == null){
                                SelectSchoolSubpage.this.searchInfo.customSearchResult(null);//let search info handle null
                            }else{
                                SelectSchoolSubpage.this.searchInfo.customSearchResult(result.resourcesList);
                            }
                        }
                    });
                }
            }
        };

        //request location finder to send us location updates
        this.addLocationListener(this.locationListener);
    }
    
    /** This method is called by the search info to perform the actual search */
    private void performSearch(String requestedText, final Callback<List<School>> callback){
        //ask controller to perform the search
        this.controller.getWebserviceAPISubController().getSchool(requestedText, new GetRequestCallBack<ResourcesListResource<School>>() {
            @Override
            protected void requestResult(ResourcesListResource<School> result) {
                if(result == null){
                    // Same null pass-through as the location path, so the search info sees
                    // failures the same way for both kinds of search.
                    callback.result(null);//let search info handle null
                }else{
                    callback.result(result.resourcesList);
                }
            }
        });
    }
    
    /** This method is called by the search info to update the search result list UI */
    private void setSearchResultListContent(List<School> newSchoolsList){
        
        //make sure not null
        if(newSchoolsList == null){
            // An empty list takes the place of null, so a failed search shows the use-location
            // container just like a search with no matches.
            newSchoolsList = new ArrayList<School>();
        }
        // A final copy is needed so the Runnable below can capture it.
        final List<School> resultsList = newSchoolsList;
        
        //make sure we are in UI thread
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // List views may only be changed on the UI thread, and network callbacks may
                // arrive on another thread.
                setSearchResultListContentRun(resultsList);
            }
        });
    }
    
    
    /**
     * Runs only on the UI thread, reached through setSearchResultListContent; it rebinds both the
     * click listener and the adapter to the same resultsList.
     */
    private void setSearchResultListContentRun(final List<School> resultsList){
        
        /* First, update the UI */
        if(resultsList.isEmpty()){
            //show use location container
            this.useLocationContainer.setVisibility(View.VISIBLE);
            // For example, a query matching no school gives an empty list, so the location option
            // replaces the list.
            this.searchResultListView.setVisibility(View.GONE);
        }else{
            //show search results
            this.useLocationContainer.setVisibility(View.GONE);
            this.searchResultListView.setVisibility(View.VISIBLE);
        }
        
        
        
        /* Then, update search results list */
        
        //set click listener for when user selects a search result
        this.searchResultListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
            @Override
            protected void onItemClickImpl(AdapterView<?> parent, View view, int position,
                    long id, OLLAUIActionListenerCallback callback) {
                // Position indexes resultsList directly, which is safe because this listener and
                // the adapter below are rebuilt together from the same list on each result change.
                School newSchool = resultsList.get(position);
                
                if(newSchool != null){
                    SelectSchoolSubpage.this.schoolSelected(newSchool);//immediately call and do not wait for network
                    // Passes the selected school's id along with the completed row-selection
                    // action.
                    callback.onUIActionCompleted(newSchool.id);
                }
            }
        });
        
        //set adapter for list view
        this.searchResultListView.setAdapter(new OLLArrayAdapter<String>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
            @Override
            public int getCount() {
                // Row count comes from the captured list, not from the adapter's own storage,
                // which is never filled.
                return resultsList.size();
            }
            @Override
            public String getItem(int position) {
                School selectedSchool = resultsList.get(position);
                // The adapter is typed String, so each row exposes only the school name.
                return selectedSchool.name;
            }
            @NonNull
            @Override
            public View ollGetView(int position, View convertView, ViewGroup parent) {
                String selectedSchoolName = getItem(position);
                // New rows are inflated and given a holder once; recycled rows reuse their holder,
                // so findViewById runs only once per row view.
                if(convertView == null){
                    convertView = SelectSchoolSubpage.this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_school_list_element_display, parent, false);
                    convertView.setTag(new SchoolViewHolder(convertView));
                }
                SchoolViewHolder holder = (SchoolViewHolder) convertView.getTag();
                holder.nameTextView.setText(selectedSchoolName);
                return convertView;
            }
        });
        
    }
    
    /** ViewHolder for school list view */
    private final static class SchoolViewHolder{
        /**
         * Name label of one row, looked up once when the row is inflated.
         */
        public final TextView nameTextView;
        public SchoolViewHolder(View rowView){
            this.nameTextView = (TextView) rowView.findViewById(R.id.component_school_list_element_display_school_name);
        }
    }
    

    
    @Override
    public int getLayoutID() {
        return R.layout.subpage_select_school;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.find_your_school;
    }

    
    @Override
    public void initComponents(View rootView) {
        
        /* First, initialize the components */

        this.searchTextEdit = (TextView) rootView.findViewById(R.id.component_search_bar_search_edittext);
        
        //set hint
        this.searchTextEdit.setHint(R.string.type_in_school_name);
        
        //connect the UI components to the searchInfo object
        this.searchInfo = new UISearchInfo<School>(this.controller.getMainActivity(),
                rootView,
                R.id.component_search_bar_search_edittext,
                R.id.component_search_bar_progressbar,
                R.id.component_search_bar_clear_search_button){
            
            @Override
            protected void performSearch(String requestedText, Callback<List<School>> callback) {
                SelectSchoolSubpage.this.performSearch(requestedText, callback);
            }
            @Override
            protected void searchResultListChanged(List<School> newSchoolsList) {
                SelectSchoolSubpage.this.setSearchResultListContent(newSchoolsList);
            }
        };
        
       
        //get search result list view
        this.searchResultListView = (ListView) rootView.findViewById(R.id.subpage_select_school_search_result);
        // Stays hidden until the first result arrives, when setSearchResultListContentRun chooses
        // between it and the location container.
        this.searchResultListView.setVisibility(View.GONE);
        
        //get use location container
        this.useLocationContainer = rootView.findViewById(R.id.subpage_select_school_use_location_content);
        
        
        //search location button
        View useLocationButton = rootView.findViewById(R.id.subpage_select_school_use_location_button);
        // Tagged with the use-location action so the click is reported for analytics.
        useLocationButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.USE_LOCATION_SCHOOL_SEARCH) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback){
                // Only starts the asynchronous location search; the action is reported complete
                // right away without waiting for a location fix or for results.
                SelectSchoolSubpage.this.actionSearchSchoolByLocation();
                callback.onUIActionCompleted();
            }
        });
    }

    
    @Override
    public boolean isFullScreen() {
        // The page takes the whole screen.
        return true;
    }
    @Override
    protected boolean isFullScreenOverridesMultiPane(){
        // Full screen is kept even when a multi-pane layout would otherwise apply.
        return true;
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.SELECT_SCHOOL;
    }

    
    @Override
    public void kill(){
        // Unregisters any pending location listener so that a late location fix does not start a
        // school request for a page that has been killed.
        super.kill();
        //remove the location listener
        this.controller.getMainActivity().getService().getMapManager().removeUpdates(this.locationListener);
    }
}
