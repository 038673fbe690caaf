/*
 * Displays a store page as a header above a tabbed pager whose pages are leaders, group wall, a
 * subclass-supplied list of elements, Twitter and a details tab with map, contact links and
 * description. initComponents sets up the pager, the header, the logo click, the settings button
 * and the element list, then initUI fetches the store while the element adapter is asked to
 * refresh. Two results can arrive in either order: the store through performGetStore and the
 * list's emptiness through elementsListStartLoad. Only when both are known does initUIRun fill the
 * tabs, remove the ones without content and number the remaining ones. Subclasses supply the
 * element type T, its adapter, click handling, titles and analytics values. The tab index fields
 * map pager positions back to analytics contexts and actions.
 */
package com.dravizo.view.page.campusdirectory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnPageChangeListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.ExecutiveProfile;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.feed.FullImageDisplaySubPage;
import com.dravizo.view.page.feed.IFeedPage;
import com.dravizo.view.page.feed.SocialGroupSettingsSubPage;
import com.dravizo.view.page.feed.tabs.SocialGroupFeedUI;
import com.dravizo.view.page.userprofile.userpage.UserSubPage;
import com.dravizo.view.uicomponents.MapLocationDisplayView;
import com.dravizo.view.uicomponents.OLLListElementDisplay;
import com.dravizo.view.uidatainfo.UICallMailWwwInfo;
import com.dravizo.view.uidatainfo.socialgroup.SocialGroupMembersPreviewView;

/**
 * a class for displaying a store subpage
 *
 */
@SuppressLint("InflateParams")
public abstract class AbstractStoreSubPage<T> extends AbstractSubPage implements IFeedPage {

    /**
     * Tab codes a caller passes as tabToOpen; initUIRun maps them onto the tabs that exist. There
     * is no code for the leaders tab, and TAB_CODE_PLUS needs no mapping because the plus tab is
     * the default choice.
     */
    public static final int TAB_CODE_GROUP = 1;
    protected static final int TAB_CODE_ELEMENTS = 2;
    public static final int TAB_CODE_TWITTER = 3;
    public static final int TAB_CODE_PLUS = 4;

    /**
     * Positions of the five pages as inflated in the pager, before initUIRun removes the tabs
     * without content. They also act as the fallback in the analytics lookups while the computed
     * tab indices are still -1.
     */
    private static final int INFLATED_TAB_INDEX_LEADERS = 0;
    private static final int INFLATED_TAB_INDEX_GROUP = 1;
    private static final int INFLATED_TAB_INDEX_ELEMENTS = 2;
    private static final int INFLATED_TAB_INDEX_TWITTER = 3;
    private static final int INFLATED_TAB_INDEX_PLUS = 4;

    /**
     * Pager positions of each tab after initUIRun has removed the empty ones; -1 means the tab is
     * absent or not yet set up, and it never matches a page index.
     */
    private int leadersTabIndex = -1;
    private int groupTabIndex = -1;
    private int elementsTabIndex = -1;
    private int twitterTabIndex = -1;
    private int plusTabIndex = -1;

    protected int storeId;
    /**
     * Tab code requested by the caller; it is never null, since it is assigned from an int
     * parameter.
     */
    private final Integer tabToOpen;

    private MapLocationDisplayView mapView;
    private WebImageView logoImageView;

    /**
     * Store returned by performGetStore; null until the request returns, so listeners that may
     * fire earlier, such as the logo and element clicks, check it first.
     */
    @Nullable
    private Store currentStore = null;

    private OLLViewPagerWrapper viewPager;
    private TextView titleTextView;

    /**
     * Tri-state: null until the element list first reports, then true or false for whether that
     * list is empty. Together with currentStore it gates initUIRun.
     */
    private Boolean elementsListEmpty = null;

    private AbstractFeedArrayAdapter<T> listableElementsAdapter;

    /**
     * Kept so analytics can read the current page; null until initComponents attaches it.
     */
    private OLLAOnPageChangeListener onPageChangeListener;

    /**
     * AbstractStoreSubPage constructor
     * 
     * @param mainView
     * @param storeId
     * @param tabToOpen tab code to open, see the TAB_CODE_* constants
     */
    protected AbstractStoreSubPage(MainView mainView, int storeId, int tabToOpen) {
        super(mainView);
        this.storeId = storeId;
        this.tabToOpen = tabToOpen;
    }

    /**
     * No post is highlighted on this page, so the feed callbacks report offset 0, no post id and
     * no like-only flag.
     */
    @Override
    public float getNotifiedPostOffSet() {
        return 0;
    }

    @Override
    public Integer getNotifiedPostId() {
        return null;
    }

    @Override
    public boolean isNotifiedContentLikeOnly() {
        return false;
    }


    @Override
    public void setTitleString(String title) {
        // title changes are ignored
    }

    /**
     * Placeholder title while the store loads; the real title is set by initUIRun through
     * setTitleComponentText, using the subclass's store-based resource id.
     */
    @Override
    protected final String getTitleString() {
        return this.controller.getMainActivity().getString(R.string.loading);
    }

    /**
     * Final so that subclasses supply their title through the Store overload instead.
     */
    @Override
    protected final int getTitleStringResId() {
        return super.getTitleStringResId();
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_store;
    }

    /**
     * Before initComponents attaches the listener, tabToOpen is passed as the page index.
     */
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return this.getContextFromTabId(this.onPageChangeListener == null ? this.tabToOpen : this.onPageChangeListener.getCurrentPageIndex());
    }

    @Override
    protected void initComponents(View view) {

        this.viewPager = (OLLViewPagerWrapper) this.view.findViewById(R.id.subpage_store_pager);

        // tab colors: branding color and gray
        this.viewPager.setTabsColors(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()), Color.GRAY);
        // Only the group, Twitter and plus tabs get fixed labels here; the leaders and elements
        // labels depend on the store and are set in initUIRun. The literal 1 is the same position
        // as INFLATED_TAB_INDEX_GROUP.
        this.viewPager.setTabText(this.controller.getMainActivity(), 1, this.controller.getMainActivity().getString(R.string.group));
        this.viewPager.setTabText(this.controller.getMainActivity(), INFLATED_TAB_INDEX_TWITTER, this.controller.getMainActivity().getString(R.string.store_tab_twitter));
        this.viewPager.setTabText(this.controller.getMainActivity(), INFLATED_TAB_INDEX_PLUS, this.controller.getMainActivity().getString(R.string.store_tab_plus));

        // add header
        LayoutInflater inflater = AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity());
        // The header is inflated into the pager's own header view, so it sits above every tab; the
        // title and logo views are looked up in it below.
        View header = inflater.inflate(R.layout.component_store_header, this.viewPager.getHeaderView());

        this.initCommonComponents(header);

        // Selected before the page-change listener is attached, so the listener cannot see this
        // first selection; initUIRun selects the final tab once the tabs are known.
        this.viewPager.setCurrentPageByIndex(this.tabToOpen);

        this.onPageChangeListener = new OLLAOnPageChangeListener(this.viewPager) {

            @Override
            protected @NonNull
            OLLAAppContext getContextFromPageIndex(Integer index) {
                return AbstractStoreSubPage.this.getContextFromTabId(index);
            }

            @Override
            protected OLLAAppAction getActionForPageSelect(Integer index) {
                return AbstractStoreSubPage.this.getActionForPageSelect(index);
            }
        };
        this.viewPager.setOnPageChangeListener(this.onPageChangeListener);

        this.titleTextView = (TextView) header.findViewById(R.id.subpage_store_title_textview);
        this.logoImageView = (WebImageView) header.findViewById(R.id.subpage_store_logo_imageview);
        // Opens the full logo only once a store with a non-empty logo URL is loaded; otherwise the
        // click does nothing and the action callback is not completed.
        this.logoImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STORE_ORG_LOGO_BUTTON) {

            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback actionCompletedCallback) {
                if (AbstractStoreSubPage.this.currentStore != null && !Utils.isStringNullOrEmpty(AbstractStoreSubPage.this.currentStore.logo_url)) {
                    AbstractStoreSubPage.this.openPage(new FullImageDisplaySubPage(AbstractStoreSubPage.this.mainView, AbstractStoreSubPage.this.currentStore.logo_url, true));
                    actionCompletedCallback.onUIActionCompleted(AbstractStoreSubPage.this.currentStore.id);
                }
            }
        });

        // Membership in the store's group can change while the page is open, so the settings
        // button is re-evaluated on every social group list change, and once right away.
        this.addModelListener(new OLLModelAdapter() {
            @Override
            public void socialGroupsListChanged() {
                AbstractStoreSubPage.this.updateSettingsButton();
            }
        });
        this.updateSettingsButton();

        // elements tab
        @SuppressWarnings("hiding")
        PullToRefreshListViewContainer listableElementsListView = (PullToRefreshListViewContainer) this.viewPager.getInflatedPageView(INFLATED_TAB_INDEX_ELEMENTS);
        // The subclass builds the adapter for its element type. elementsListStartLoad is the only
        // place elementsListEmpty gets set, so the tabs are built only after something calls it
        // for this list.
        this.listableElementsAdapter = this.createArrayAdapter(this.controller.getMainActivity(), listableElementsListView);
        listableElementsListView.setAdapter(this.listableElementsAdapter);

        listableElementsListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

            @Override
            protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback actionCompletedCallback) {
                if (AbstractStoreSubPage.this.currentStore != null) {
                    // List positions include header rows, so the header count is subtracted to get
                    // the adapter index; for example, with one header view, position 3 is adapter
                    // item 2.
                    T clickedObject = AbstractStoreSubPage.this.listableElementsAdapter.getItem(position - listableElementsListView.getListView().getHeaderViewsCount());
                    if (clickedObject != null) {
                        AbstractStoreSubPage.this.onElementClick(clickedObject, AbstractStoreSubPage.this.currentStore);

                        AnalyticsManager.EventPropertiesBuilder builder = new AnalyticsManager.EventPropertiesBuilder();
                        builder.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, AbstractStoreSubPage.this.getElementName(clickedObject));
                        // Analytics receives the element id, plus the element name under the
                        // object-name property.
                        actionCompletedCallback.onUIActionCompleted(AbstractStoreSubPage.this.getElementId(clickedObject), builder.build());
                    }
                }
            }
        });

        // get store, for the rest
        this.initUI();
    }

    /**
     * Shows the wait view and fetches the store if it is not loaded yet. A null store from the
     * request closes the subpage. Otherwise the store is kept and the ready check runs, which may
     * still be waiting for the element list.
     */
    private void initUI() {

        this.setWaitViewVisible(true);
        if (this.currentStore == null) {// try get store
            this.performGetStore(new Callback<Store>() {

                @Override
                public void result(@Nullable Store store) {
                    if (store == null) {
                        AbstractStoreSubPage.this.closeSubPage();
                    }
                    else {
                        AbstractStoreSubPage.this.currentStore = store;
                        AbstractStoreSubPage.this.initUIRunIfReady();
                    }
                }
            });
        }
        else {
            this.initUIRunIfReady();
        }
    }

    /**
     * Package-private and not final, so classes in this package can replace the analytics context
     * used for the plus tab, which is also the fallback for unknown indices.
     */
    @NonNull
    OLLAAppContext getPlusTabAnalyticsContext() {
        return OLLAAppContext.STORE_PLUS_TAB;
    }

    /**
     * Maps a pager position to the analytics action for selecting that tab. The computed tab
     * indices are tried first; while they are all -1 (before initUIRun), the inflated positions
     * decide. Example: with no leaders, a group, elements and no Twitter, initUIRun sets group 0,
     * elements 1 and plus 2, so index 2 gives PLUS_SUB_TAB, while before that, 2 gives the list
     * tab action. A null index falls back to tabToOpen, and any unmatched index gives the plus
     * action.
     */
    private OLLAAppAction getActionForPageSelect(Integer index) {
        // Reply with the AppAction that would have been triggered if the user clicked on the corresponding button in the UI
        if (index == null) {
            index = this.tabToOpen;
        }

        // index is non-null here, so comparing the Integer with the int fields unboxes it.
        if (index == this.leadersTabIndex) {
            return OLLAAppAction.LEADERS_SUB_TAB;
        }
        else if (index == this.groupTabIndex) {
            return OLLAAppAction.GROUP_SUB_TAB;
        }
        else if (index == this.elementsTabIndex) {
            return this.getAnalyticsActionForListTab();
        }
        else if (index == this.twitterTabIndex) {
            return OLLAAppAction.TWITTER_SUB_TAB;
        }
        else if (index == this.plusTabIndex) {
            return OLLAAppAction.PLUS_SUB_TAB;
        }
        else if (index == INFLATED_TAB_INDEX_LEADERS) {
            return OLLAAppAction.LEADERS_SUB_TAB;
        }
        else if (index == INFLATED_TAB_INDEX_GROUP) {
            return OLLAAppAction.GROUP_SUB_TAB;
        }
        else if (index == INFLATED_TAB_INDEX_ELEMENTS) {
            return this.getAnalyticsActionForListTab();
        }
        else if (index == INFLATED_TAB_INDEX_TWITTER) {
            return OLLAAppAction.TWITTER_SUB_TAB;
        }
        else if (index == INFLATED_TAB_INDEX_PLUS) {
            return OLLAAppAction.PLUS_SUB_TAB;
        }

        return OLLAAppAction.PLUS_SUB_TAB;
    }

    /**
     * Same lookup order as getActionForPageSelect, but it returns the analytics context; the two
     * must keep matching branches so that a tab's action and context agree.
     */
    private OLLAAppContext getContextFromTabId(Integer index) {

        if (index == null) {
            index = this.tabToOpen;
        }

        if (index == this.leadersTabIndex) {
            return OLLAAppContext.STORE_LEADERS_TAB;
        }
        else if (index == this.groupTabIndex) {
            return OLLAAppContext.STORE_GROUP_TAB;
        }
        else if (index == this.elementsTabIndex) {
            return this.getAnalyticsCurrentContextForListTab();
        }
        else if (index == this.twitterTabIndex) {
            return OLLAAppContext.STORE_TWITTER;
        }
        else if (index == this.plusTabIndex) {
            return this.getPlusTabAnalyticsContext();
        }
        else if (index == INFLATED_TAB_INDEX_LEADERS) {
            return OLLAAppContext.STORE_LEADERS_TAB;
        }
        else if (index == INFLATED_TAB_INDEX_GROUP) {
            return OLLAAppContext.STORE_GROUP_TAB;
        }
        else if (index == INFLATED_TAB_INDEX_ELEMENTS) {
            return this.getAnalyticsCurrentContextForListTab();
        }
        else if (index == INFLATED_TAB_INDEX_TWITTER) {
            return OLLAAppContext.STORE_TWITTER;
        }
        else if (index == INFLATED_TAB_INDEX_PLUS) {
            return this.getPlusTabAnalyticsContext();
        }

        return this.getPlusTabAnalyticsContext();
    }

    /**
     * Called once, from initComponents, with the elements page's list container; the returned
     * adapter is then set on that same container.
     */
    protected abstract AbstractFeedArrayAdapter<T> createArrayAdapter(Activity activity, PullToRefreshListViewContainer listableElementsListview);

    /**
     * Only the first report counts: once elementsListEmpty is set, later calls are ignored. A null
     * report before that closes the subpage, while true or false is stored and the ready check
     * runs. Example: elementsListStartLoad(false) after the store has arrived queues initUIRun
     * with the elements tab shown.
     */
    protected final void elementsListStartLoad(Boolean elementListIsEmpty) {
        if (this.elementsListEmpty == null) {
            if (elementListIsEmpty == null) {
                this.closeSubPage();
            }
            else {// list started loading
                this.elementsListEmpty = elementListIsEmpty;
                this.initUIRunIfReady();
            }
        }
    }

    /**
     * Used as the analytics id when an element is clicked.
     */
    protected abstract int getElementId(@NonNull T element);

    /**
     * Sent as the object name in the element click's analytics properties.
     */
    protected abstract String getElementName(@NonNull T element);

    /**
     * when a store element is clicked, this is called<br>
     *  to avoid crash if nullable -> check currentStore
     *
     * @param element
     * @param currentStore
     */
    protected abstract void onElementClick(@NonNull T element, @NonNull Store currentStore);

    /**
     * Fetches the store by storeId through the web service controller and passes the result
     * straight on; initUI treats a null result as failure.
     */
    void performGetStore(@NonNull Callback<Store> callback) {
        this.controller.getWebserviceAPISubController().getStore(this.storeId, new GetRequestCallBack<Store>() {

            @Override
            public void requestResult(Store store) {
                callback.result(store);
            }
        });
    }

    /**
     * Opens the group settings only when the store has a group (group_id above 0), but completes
     * the action in both cases. It reads currentStore without a check; the button is made visible
     * only when updateSettingsButton sees a loaded store.
     */
    @Override
    protected void actionSettingsButton(OLLAUIActionListenerCallback actionCompletedCallback) {
        if (this.currentStore.group_id > 0) {
            this.openPage(new SocialGroupSettingsSubPage(this.mainView, this.currentStore.group_id));
        }
        actionCompletedCallback.onUIActionCompleted();
    }

    /**
     * Visible only when a user is logged in, the store is loaded and the unread content counter
     * knows a social group for this store's id; if any of these is missing, the button is hidden.
     */
    private void updateSettingsButton() {
        // if the user is logged and if the user is part of the store group
        User currentUser = this.controller.getSessionManager().getCurrentUser();
        Store store = this.currentStore;
        this.setSettingsButtonVisible(currentUser != null && store != null && this.controller.getModel().getUnreadContentCounter().getSocialGroupByStoreId(store.id) != null);
    }

    /**
     * initUIRun needs both the store and the list status. While the list status is unknown, each
     * call asks the adapter to refresh its most recent items. When only the store is missing,
     * nothing happens, because the store callback calls back in. Once both are present, initUIRun
     * is queued on the UI thread after the view is added.
     */
    private void initUIRunIfReady() {
        if (this.currentStore == null || this.elementsListEmpty == null) {
            if (this.elementsListEmpty == null) {
                this.listableElementsAdapter.refreshMostRecent();
            }
        }
        else {

            this.runOnUiThreadAfterViewAdded(new Runnable() {

                @Override
                public void run() {
                    AbstractStoreSubPage.this.initUIRun();
                }
            });
        }
    }

    /**
     * Returns at once if the page was killed before this queued run.
     */
    private void initUIRun() {
        if (this.killed) {
            return;
        }

        this.setTitleComponentText(this.controller.getMainActivity().getString(this.getTitleStringResId(this.currentStore)));

        this.titleTextView.setText(this.currentStore.name);
        this.logoImageView.setBitmapUrl(this.currentStore.logo_url);

        this.updateSettingsButton();
        // The leaders and elements labels are set only now, because their resource ids are chosen
        // from the store.
        this.viewPager.setTabText(this.controller.getMainActivity(), INFLATED_TAB_INDEX_LEADERS, this.controller.getMainActivity().getString(this.getLeadersTabTitleStringResId(this.currentStore)));
        this.viewPager.setTabText(this.controller.getMainActivity(), INFLATED_TAB_INDEX_ELEMENTS, this.controller.getMainActivity().getString(this.getListElementsTabTitleStringResId(this.currentStore)));

        // elements tab is shown only when the list is not empty
        final boolean hasElements = Boolean.FALSE.equals(this.elementsListEmpty);

        // leaders tab
        final boolean hasLeaders = this.currentStore.group_id <= 0 && !this.currentStore.executive_info.isEmpty();
        // Leaders are shown only for a store without a group (group_id 0 or below) that has
        // executive entries, so the leaders and group tabs never appear together.
        if (hasLeaders) {
            final ListView leadersTabContent = (ListView) this.viewPager.getInflatedPageView(INFLATED_TAB_INDEX_LEADERS);

            OLLArrayAdapter<ExecutiveProfile> adapter = new OLLArrayAdapter<ExecutiveProfile>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {

                @Override
                public @NonNull
                View ollGetView(int position, View convertView, ViewGroup parent) {
                    ExecutiveProfile executiveProfile = this.getItem(position);
                    return OLLListElementDisplay.getViewForExecutiveProfile(AbstractStoreSubPage.this.controller, convertView, parent, executiveProfile);
                }
            };

            leadersTabContent.setAdapter(adapter);

            // The adapter is filled after being set on the list; notifyDataSetChanged below
            // refreshes the list once all leaders are in.
            for (ExecutiveProfile leader : this.currentStore.executive_info) {
                adapter.add(leader);
            }

            leadersTabContent.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

                @Override
                protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback actionCompletedCallback) {
                    ExecutiveProfile executiveProfile = (ExecutiveProfile) leadersTabContent.getItemAtPosition(position);
                    // exec_user_id 0 marks a leader without a user account, who gets a details
                    // page instead of a user profile; the id, 0 included, is sent to analytics.
                    if (executiveProfile.exec_user_id == 0) {// external leader
                        AbstractStoreSubPage.this.openPage(new ExecutiveProfileDetailsSubPage(AbstractStoreSubPage.this.mainView, executiveProfile));
                    }
                    else {// leader with a user account
                        UserSubPage.openUserSubPage(AbstractStoreSubPage.this.mainView, executiveProfile.exec_user_id);
                    }

                    actionCompletedCallback.onUIActionCompleted(executiveProfile.exec_user_id);
                }
            });

            adapter.notifyDataSetChanged();
        }

        // group tab
        View groupTabParent = this.viewPager.getInflatedPageView(INFLATED_TAB_INDEX_GROUP);
        final boolean hasGroup = this.currentStore.group_id > 0;
        if (hasGroup) {
            // The feed UI is not kept in a field; it is built on the group page for the store's
            // group_id.
            new SocialGroupFeedUI(this.controller, this.mainView, this, groupTabParent, this.currentStore.group_id);
            // the group's members preview and its join button, above the wall
            ((SocialGroupMembersPreviewView) groupTabParent.findViewById(R.id.subpage_store_group_members_preview)).showSocialGroup(this.controller, this, this.currentStore.group_id, this.currentStore);
        }

        @SuppressWarnings("hiding")
        PullToRefreshListViewContainer twitterTabParent = (PullToRefreshListViewContainer) this.viewPager.getInflatedPageView(INFLATED_TAB_INDEX_TWITTER);
        boolean hasTwitter = false;

        // Twitter needs twitter_info with a non-empty handle, and the pager must not report
        // exactly 3 pages.
        if (this.currentStore.twitter_info != null && !Utils.isStringNullOrEmpty(this.currentStore.twitter_info.twitter_handle) && this.viewPager.getPagesCount() != 3) {
            hasTwitter = true;
            new StoreTwitterInfoTab(this.controller, this.mainView, this.currentStore, twitterTabParent).refreshUI();// store should have .twitter_info
        }

        // plus tab
        View plus = this.viewPager.getInflatedPageView(INFLATED_TAB_INDEX_PLUS);

        // map
        this.mapView = (MapLocationDisplayView) plus.findViewById(R.id.subpage_store_plus_location_mapview);
        // The map view is kept in a field so that kill can release it.
        this.mapView.init(this.controller.getMainActivity());

        // call / mail / www
        new UICallMailWwwInfo(this.controller, plus, this.currentStore.phone, this.currentStore.email, this.currentStore.website);

        // location info
        this.mapView.setSelectedLocation(this.controller, Store.getLocationString(this.currentStore), this.currentStore.latitude, this.currentStore.longitude);

        // description info
        View descrContainer = plus.findViewById(R.id.subpage_store_plus_details_textview_container);
        // A null or empty description hides its whole container rather than showing an empty text
        // view.
        if (Utils.isStringNullOrEmpty(this.currentStore.description)) {
            descrContainer.setVisibility(View.GONE);
        }
        else {
            descrContainer.setVisibility(View.VISIBLE);
            TextView detailsTextView = (TextView) plus.findViewById(R.id.subpage_store_plus_details_textview);
            detailsTextView.setText(this.currentStore.description);
        }


        // setup tabs
        int nextIndex = 0;
        // Present tabs are numbered in pager order: leaders, group, elements, Twitter, then plus,
        // which is always present and always last. Example: no leaders, a group, no elements and
        // Twitter give group 0, Twitter 1 and plus 2.
        if (hasLeaders) {
            this.leadersTabIndex = nextIndex++;
        }
        else {
            this.leadersTabIndex = -1;
        }
        if (hasGroup) {
            this.groupTabIndex = nextIndex++;
        }
        else {
            this.groupTabIndex = -1;
        }
        if (hasElements) {
            this.elementsTabIndex = nextIndex++;
        }
        else {
            this.elementsTabIndex = -1;
        }

        if (hasTwitter) {
            this.twitterTabIndex = nextIndex++;
        }
        else {
            this.twitterTabIndex = -1;
        }

        this.plusTabIndex = nextIndex++;
        // open tabToOpen if possible
        int tabIndexToOpen = this.plusTabIndex;
        // Resolves the requested tab code to a position, defaulting to plus. TAB_CODE_GROUP and
        // TAB_CODE_TWITTER fall back to the elements tab when their own tab is missing;
        // TAB_CODE_ELEMENTS falls back to plus. Example: TAB_CODE_TWITTER for a store with
        // elements but no handle opens the elements tab.
        if (this.tabToOpen == TAB_CODE_GROUP) {
            if (hasGroup) {
                tabIndexToOpen = this.groupTabIndex;
            }
            else if (hasElements) {
                tabIndexToOpen = this.elementsTabIndex;
            }
        }
        if (this.tabToOpen == TAB_CODE_ELEMENTS) {
            if (hasElements) {
                tabIndexToOpen = this.elementsTabIndex;
            }
        }
        if (this.tabToOpen == TAB_CODE_TWITTER) {
            if (hasTwitter) {
                tabIndexToOpen = this.twitterTabIndex;
            }
            else if (hasElements) {
                tabIndexToOpen = this.elementsTabIndex;
            }
        }

        // Tabs are removed from the highest inflated position down, 3, 2, 1, 0, so no removal
        // shifts the positions of the tabs still to be removed. The plus page at 4 is never
        // removed, and the pages left over line up with the indices computed above.
        if (!hasTwitter) {
            // Need to remove from viewpager
            this.viewPager.removeTabViewByIndex(3);
        }
        if (!hasElements) {
            // Need to remove from viewpager
            this.viewPager.removeTabViewByIndex(2);
        }
        if (!hasGroup) {
            this.viewPager.removeTabViewByIndex(1);
        }
        if (!hasLeaders) {
            this.viewPager.removeTabViewByIndex(0);
        }
        // Selects the resolved tab now that the positions match the remaining pages.
        this.viewPager.setCurrentPageByIndex(tabIndexToOpen);

        // Posted so that the header margin is recomputed after the tab strip has redrawn with the
        // new set of tabs.
        this.viewPager.post(new Runnable() {

            @Override
            public void run() {
                // need to wait for PagerTabStrip redraw
                AbstractStoreSubPage.this.viewPager.updateHeaderMargin();
            }
        });

        // The wait view shown by initUI is hidden only here, once every tab is built.
        this.setWaitViewVisible(false);
    }

    /**
     * Resource ids for the page title and for the leaders and elements tab labels, each chosen
     * from the loaded store.
     */
    protected abstract int getTitleStringResId(@NonNull Store store);

    protected abstract int getLeadersTabTitleStringResId(Store currentStore);

    protected abstract int getListElementsTabTitleStringResId(Store currentStore);

    /**
     * Analytics values for the elements tab, used both for page-select actions and for the current
     * context.
     */
    protected abstract OLLAAppAction getAnalyticsActionForListTab();

    protected abstract OLLAAppContext getAnalyticsCurrentContextForListTab();

    /**
     * mapView is set only by initUIRun, so it is still null if the page is killed before the store
     * and the list status have both arrived.
     */
    @Override
    public void kill() {
        super.kill();
        if (this.mapView != null) {
            this.mapView.kill();
        }
    }

    /**
     * @return may return null
     */
    protected final String getStoreLogoUrl() {
        // Returns an empty string when no store is loaded; for a loaded store, its logo_url is
        // returned as is.
        return this.currentStore == null ? "" : this.currentStore.logo_url;
    }
}
