/*
 * Shows a campus club's details page whose list tab holds that club's events, with tab and page
 * titles picked by the store's category. It extends AbstractStoreSubPage with Event elements and
 * uses the inherited storeId. createArrayAdapter returns a feed adapter whose refreshQuery loads
 * events page by page and, on the first page only, reports through elementsListStartLoad whether
 * the list is empty. Clicking an event opens an EventDetailsSubPage for that event and store.
 */
package com.dravizo.view.page.campusdirectory;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.events.EventDetailsSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

public class CampusClubSubPage extends AbstractStoreSubPage<Event> {

    /**
     * Opens on tab index 1 when no tab is given.
     */
    public CampusClubSubPage(MainView mainView, int clubId) {
        this(mainView, clubId, 1);
    }

    public CampusClubSubPage(MainView mainView, int clubId, int initialTabIndex) {
        super(mainView, clubId, initialTabIndex);
    }

    @Override
    protected OLLAAppContext getAnalyticsCurrentContextForListTab() {
        return OLLAAppContext.GROUP_CLUB_EVENTS;
    }

    @Override
    protected OLLAAppAction getAnalyticsActionForListTab() {
        return OLLAAppAction.GROUP_CLUB_EVENTS_SUB_TAB;
    }

    @Override
    protected int getListElementsTabTitleStringResId(Store store) {
        // category 16 clubs are athletics teams: their events are shown as a schedule
        return store.category_id == 16 ? R.string.athletics_club_tab_schedule : R.string.events;
    }

    @Override
    protected int getTitleStringResId(@NonNull Store store) {
        // Same category test as the list tab title: category 16 gets team wording, any other
        // category gets club wording.
        return store.category_id == 16 ? R.string.team_details : R.string.club_details;
    }

    @Override
    protected int getLeadersTabTitleStringResId(Store store) {
        // Unlike the other title methods, this one accepts a null store, which falls back to the
        // executives label.
        return store != null && store.category_id == 16 ? R.string.store_players : R.string.store_executives;
    }

    @Override
    protected int getElementId(@NonNull Event element) {
        return element.id;
    }

    @Override
    protected String getElementName(@NonNull Event element) {
        return element.title;
    }

    @Override
    protected void onElementClick(@NonNull Event element, @NonNull Store store) {
        this.openPage(new EventDetailsSubPage(this.mainView, element.id, store));
    }

    @Override
    protected AbstractFeedArrayAdapter<Event> createArrayAdapter(Activity activity, PullToRefreshListViewContainer list) {
        return new AbstractFeedArrayAdapter<Event>(activity, list) {

            @Override
            protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {

                // A storeId of 0 sends no request: the first page marks the list as empty and
                // queryResult is called without any items.
                if (CampusClubSubPage.this.storeId == 0) {

                    if (_start == 1) {
                        CampusClubSubPage.this.elementsListStartLoad(true);
                    }
                    this.queryResult(_start, _end, _preRunnable, _postRunnable);
                } else {
                    CampusClubSubPage.this.controller.
                    getWebserviceAPISubController().getEventsForCampusClub(CampusClubSubPage.this.storeId, _start, _end,
                            new GetRequestCallBack<ResourcesListResource<Event>>() {

                                @Override
                                protected void requestResult(ResourcesListResource<Event> _result) {

                                    // Only the first page (_start of 1) sets the empty state,
                                    // passing true for a null result or an empty list; later pages
                                    // never call elementsListStartLoad.
                                    if (_start == 1) {
                                        CampusClubSubPage.this.elementsListStartLoad(_result == null || _result.resourcesList.isEmpty());
                                    }
                                    // The result is forwarded even when it is null, leaving that
                                    // case to queryResult.
                                    queryResult(_start, _end, _preRunnable, _postRunnable, _result);
                                }
                            });
                }
            }

            @Override
            protected View createView(int position, Event event, ViewGroup parent, View cellView) {
                // The event is read again by position instead of using the event parameter.
                Event item = this.getItem(position);
                return OLLListElementDisplay.getViewForEvent(CampusClubSubPage.this.controller, cellView, parent, item);
            }

            @Override
            protected int getObjectId(Event object) {
                // The event id is the adapter's object id, the same value getElementId returns.
                return object.id;
            }
        };

    }
}
