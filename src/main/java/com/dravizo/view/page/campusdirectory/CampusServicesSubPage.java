package com.dravizo.view.page.campusdirectory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.CampusServiceCategory;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the campus services by category: each category name is a title row followed by its
 * services. A service with a phone number is called when tapped.
 */
public class CampusServicesSubPage extends AbstractSubPage {

	/**
	 * The categories listed; null or empty for all
	 */
	@Nullable
	private final List<Integer> categoryIds;

	/**
	 * The categories left out; null for none
	 */
	@Nullable
	private final List<Integer> xCategoryIds;

	/**
	 * Holds String rows for the category names and CampusService rows
	 */
	private AbstractFeedArrayAdapter<Object> servicesListAdapter;

	/**
	 * @param mainView the main view
	 * @param categoryIds the categories to list; null or empty for all
	 * @param xCategoryIds the categories to leave out; null for none
	 */
	public CampusServicesSubPage(MainView mainView, @Nullable List<Integer> categoryIds, @Nullable List<Integer> xCategoryIds) {
		super(mainView);
		this.categoryIds = categoryIds;
		this.xCategoryIds = xCategoryIds;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_services;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.campus_services;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_SERVICE_LIST;
	}

	@Override
	protected void initComponents(View rootView) {
		final PullToRefreshListViewContainer listContainer = (PullToRefreshListViewContainer) rootView.findViewById(R.id.subpage_campus_services_listview);

		this.servicesListAdapter = new AbstractFeedArrayAdapter<Object>(this.controller.getMainActivity(), listContainer) {

			private static final int ITEM_VIEW_TYPE_SERVICE = 0;
			private static final int ITEM_VIEW_TYPE_TITLE = 1;

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// the requests are made one after the other, waiting for each
				CampusServicesSubPage.this.controller.runTaskInBackground(new Runnable() {

					@Override
					public void run() {
						queryResult(_start, _end, _preRunnable, _postRunnable, CampusServicesSubPage.this.fetchServicesByCategory(_start, _end));
					}
				});
			}

			@Override
			protected int getListRefreshMostRecentItemCount() {
				// one page holds them all
				return Integer.MAX_VALUE;
			}

			@Override
			protected int getObjectId(Object object) {
				// title rows have no id of their own: the name's hash is used
				return object instanceof CampusService ? ((CampusService) object).id : object.hashCode();
			}

			@Override
			protected View createView(int position, Object object, ViewGroup parent, View convertView) {
				if (object instanceof CampusService) {
					CampusService service = (CampusService) object;
					SimpleListElementDisplay.SLEDParams.Builder params = new SimpleListElementDisplay.SLEDParams.Builder()
							.setIcon(new OLLLoadableImage(service.logo_url))
							.setTitle(service.name)
							.setShortDescription(service.phone)
							.setLongDescription(service.description);
					return OLLListElementDisplay.getViewForListAdapter(CampusServicesSubPage.this.controller, convertView, parent, params);
				}
				SimpleListElementDisplay.SimpleListTitleViewHolder viewHolder = OLLListElementDisplay.getTitleViewHolderForListAdapter(CampusServicesSubPage.this.controller, convertView, parent);
				viewHolder.titleTextView.setText(object.toString());
				return viewHolder.rootView;
			}

			@Override
			protected boolean ollIsEnabled(int position) {
				// only services with a phone number can be tapped
				Object object = getItem(position);
				return object instanceof CampusService && !Utils.isStringNullOrEmpty(((CampusService) object).phone);
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				return getItem(position) instanceof CampusService ? ITEM_VIEW_TYPE_SERVICE : ITEM_VIEW_TYPE_TITLE;
			}
		};
		listContainer.setAdapter(this.servicesListAdapter);

		listContainer.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.CALL_BUTTON) {

			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				Object object = listContainer.getListView().getItemAtPosition(position);
				if (object instanceof CampusService) {
					CampusService service = (CampusService) object;
					CampusServicesSubPage.this.controller.startCall(service.phone);
					callback.onUIActionCompleted(service.id);
				}
			}
		});

		this.refreshUI();
	}

	/**
	 * Fetches the categories, then the services of each category listed. Runs the requests one
	 * after the other and waits for them, so it must not run on the UI thread.
	 * 
	 * @return each category name with services, followed by its services
	 */
	@NonNull
	private List<Object> fetchServicesByCategory(int _start, int _end) {
		final List<CampusServiceCategory> categories = new ArrayList<CampusServiceCategory>();
		GetRequestCallBack<ResourcesListResource<CampusServiceCategory>> categoriesCallback = new GetRequestCallBack<ResourcesListResource<CampusServiceCategory>>() {

			@Override
			protected void requestResult(@Nullable ResourcesListResource<CampusServiceCategory> _result) {
				// a failed request lists nothing, as an empty one does
				if (_result != null) {
					categories.addAll(_result.resourcesList);
				}
			}
		};
		// 0: all the categories of the school
		this.controller.getWebserviceAPISubController().getCampusServicesCategories(0, categoriesCallback);
		categoriesCallback.waitForRequestCompletion();

		List<Object> rows = new ArrayList<Object>();
		for (CampusServiceCategory category : categories) {
			boolean listed = this.categoryIds == null || this.categoryIds.isEmpty() || this.categoryIds.contains(category.id);
			if (!listed || (this.xCategoryIds != null && this.xCategoryIds.contains(category.id))) {
				continue;
			}

			final List<CampusService> services = new ArrayList<CampusService>();
			GetRequestCallBack<ResourcesListResource<CampusService>> servicesCallback = new GetRequestCallBack<ResourcesListResource<CampusService>>() {

				@Override
				protected void requestResult(@Nullable ResourcesListResource<CampusService> _result) {
					if (_result != null) {
						services.addAll(_result.resourcesList);
					}
				}
			};
			this.controller.getWebserviceAPISubController().getCampusServices(category.id, null, null, null, _start, _end, servicesCallback);
			servicesCallback.waitForRequestCompletion();

			// a category without services is left out
			if (!services.isEmpty()) {
				rows.add(category.name);
				rows.addAll(services);
			}
		}
		return rows;
	}

	@Override
	public void refreshUI() {
		this.servicesListAdapter.refreshMostRecent();
	}

}
