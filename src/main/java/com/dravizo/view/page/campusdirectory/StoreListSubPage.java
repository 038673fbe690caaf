/*
 * Shows a paged, pull-to-refresh list whose content depends on one nullable category id: null
 * lists deals, and any value lists that category's stores. An AbstractFeedArrayAdapter of plain
 * Object rows calls refreshQuery for each range of rows; refreshQuery calls the matching web
 * service getter and passes the answer back through queryResult. getObjectId, createView and the
 * row click listener then tell a Store from a Deal with instanceof. A tapped store opens its club
 * page, while a tapped deal is fetched again by id and shown in a message dialog.
 */
package com.dravizo.view.page.campusdirectory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

/**
 * Lists, page by page, the stores of a category (0: the groups and clubs), a row opening the
 * store's page; or, without a category, the deals, a row showing the deal.
 */
public class StoreListSubPage extends AbstractSubPage {

	/**
	 * The store category listed, null for the deals
	 */
	@Nullable
	private final Integer categoryId;

	/**
	 * Holds Store rows, or Deal rows when there is no category
	 */
	private AbstractFeedArrayAdapter<Object> listAdapter;

	/**
	 * @param mainView the main view
	 * @param categoryId the store category to list (0: groups and clubs), or null for the deals
	 */
	public StoreListSubPage(MainView mainView, @Nullable Integer categoryId) {
		super(mainView);
		this.categoryId = categoryId;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_store_list;
	}

	@Override
	protected int getTitleStringResId() {
		// other categories get their title from the opener
		if (this.categoryId == null) {
			return R.string.deals;
		}
		// categoryId is unboxed for this comparison only after the null case has returned; every
		// category except the groups and clubs one gives -1 instead of a string resource.
		return this.categoryId == Store.CATEGORY_ID_CAMPUS_CLUB ? R.string.groups_and_clubs : -1;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		// Analytics uses the same null test that decides what the list loads, so deals and stores
		// are reported under different contexts.
		return this.categoryId == null ? OLLAAppContext.STORE_DEALS : OLLAAppContext.STORE_LIST;
	}

	@Override
	protected void initComponents(View rootView) {
		final PullToRefreshListViewContainer listContainer = (PullToRefreshListViewContainer) rootView.findViewById(R.id.subpage_store_list_listview);

		// The adapter is typed on Object because it holds either Store rows or Deal rows; one page
		// instance only ever holds one kind, since categoryId is final.
		this.listAdapter = new AbstractFeedArrayAdapter<Object>(this.controller.getMainActivity(), listContainer) {

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// _start and _end are the row range the adapter asks for; both branches pass them
				// back unchanged to queryResult, along with the pre and post runnables, so the
				// answer lands in the range that was asked for.
				if (StoreListSubPage.this.categoryId == null) {
					// deal target 0: all the deals of the school
					StoreListSubPage.this.controller.getWebserviceAPISubController().getDeals(_start, _end, 0, new GetRequestCallBack<ResourcesListResource<Deal>>() {

						@Override
						protected void requestResult(ResourcesListResource<Deal> _result) {
							queryResult(_start, _end, _preRunnable, _postRunnable, _result);
						}
					});
				}
				else {
					// Reached only when categoryId is set; the store answer goes back through the
					// same queryResult path as the deals.
					StoreListSubPage.this.controller.getWebserviceAPISubController().getStores(StoreListSubPage.this.categoryId, _start, _end, null, new GetRequestCallBack<ResourcesListResource<Store>>() {

						@Override
						protected void requestResult(ResourcesListResource<Store> _result) {
							queryResult(_start, _end, _preRunnable, _postRunnable, _result);
						}
					});
				}
			}

			@Override
			protected int getObjectId(Object object) {
				// Any row that is not a Store is cast to Deal, which holds because refreshQuery
				// only loads these two types.
				return object instanceof Store ? ((Store) object).id : ((Deal) object).id;
			}

			@Override
			protected View createView(int position, Object object, ViewGroup parent, View convertView) {
				SimpleListElementDisplay.SLEDParams.Builder params = new SimpleListElementDisplay.SLEDParams.Builder();
				// Stores show their logo, name and description. Deals show their own image and use
				// the store's name as the short description.
				if (object instanceof Store) {
					Store store = (Store) object;
					params.setIcon(new OLLLoadableImage(store.logo_url))
							.setTitle(store.name)
							.setLongDescription(store.description);
				}
				else {
					Deal deal = (Deal) object;
					params.setIcon(new OLLLoadableImage(deal.img_url))
							.setTitle(deal.title)
							.setShortDescription(deal.store_name)
							.setLongDescription(deal.description);
				}
				// Both row kinds are built by the same OLLListElementDisplay helper from the
				// params filled above.
				return OLLListElementDisplay.getViewForListAdapter(StoreListSubPage.this.controller, convertView, parent, params);
			}
		};
		// The adapter is attached before the click listener and before the first refresh, which is
		// the order the rest of initComponents relies on.
		listContainer.setAdapter(this.listAdapter);

		listContainer.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				// The tapped object is read back from the list view by position, so its type
				// decides the branch below.
				Object object = listContainer.getListView().getItemAtPosition(position);
				if (object instanceof Store) {
					Store store = (Store) object;
					// The store page is given only the store's id, not the Store row.
					StoreListSubPage.this.openPage(new CampusClubSubPage(StoreListSubPage.this.mainView, store.id));
					// The store's id goes to the analytics callback along with the completion.
					callback.onUIActionCompleted(store.id);
				}
				else if (object instanceof Deal) {
					Deal deal = (Deal) object;
					// A deal does not open a page; the tap goes to showDeal with the deal's id.
					StoreListSubPage.this.showDeal(deal.id);
					callback.onUIActionCompleted(deal.id);
				}
			}
		});

		// Starts the first load as soon as the adapter and listener are in place.
		this.refreshUI();
	}

	/**
	 * Fetches the deal again, in full, and shows it in a dialog
	 */
	private void showDeal(int dealId) {
		// The header wait view stays on until the request answers, whether or not a deal comes
		// back.
		this.setHeaderWaitViewVisible(true);
		this.controller.getWebserviceAPISubController().getDealById(dealId, new GetRequestCallBack<Deal>() {

			@Override
			protected void requestResult(@Nullable final Deal deal) {
				StoreListSubPage.this.setHeaderWaitViewVisible(false);
				// A null deal and a page already killed both end here, after the wait view is
				// hidden, so no dialog is shown over a page that is gone.
				if (deal == null || StoreListSubPage.this.killed) {
					return;
				}
				// The dialog is posted to the activity's UI thread, because it is raised from the
				// request callback.
				StoreListSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						AndroidUtils.showMessageDialog(StoreListSubPage.this.controller.getMainActivity(), deal.title, deal.description);
					}
				});
			}
		});
	}

	@Override
	public void refreshUI() {
		// Asks the adapter to reload its most recent rows, which goes back through refreshQuery.
		this.listAdapter.refreshMostRecent();
	}

}
