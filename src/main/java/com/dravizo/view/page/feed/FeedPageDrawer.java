/*
 * Builds and drives the feed page's left-side navigation drawer. A header button opens and closes
 * the drawer, and the list inside it shows a title row followed by one row per campus feed post
 * category from the model. Clicking a category row opens a FeedCategorySubPage for that category
 * through the parent FeedPage and reports the category id to the analytics callback. The list is
 * filled on the UI thread once at construction, and again whenever the parent page's model
 * listener reports that the post categories changed. A back press closes the drawer first when it
 * is open.
 */
package com.dravizo.view.page.feed;

import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravizo.OLLAppBranding;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.RoundedRectDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLDrawerLayout;
import com.dravizo.androidutils.view.uicomponents.OLLIconButton;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

class FeedPageDrawer {

	// Reference to controller
	@NonNull
	private final OLLController controller;
	// Reference to parent page
	@NonNull
	private final FeedPage feedPage;


	/**
	 * Every open, close and state check on this layout uses the left edge (Gravity.LEFT), both in
	 * the header button handler and in interceptBackButtonAction.
	 */
	@NonNull
	private final OLLDrawerLayout feedPageDrawer;
	@NonNull
	private final ListView feedPageDrawerListView;
	/**
	 * Holds mixed items: after each refresh, a String title sits at index 0 and SocialPostCategory
	 * objects follow it. That is why the element type is Object and every reader of the items
	 * checks instanceof.
	 */
	@NonNull
	private final OLLArrayAdapter<Object> socialPostCategoriesListAdapter;


	/**
	 * rootView must contain the header drawer button, the drawer layout and its list view. The
	 * findViewById results are cast without null checks, so a missing view throws when it is first
	 * used in this constructor.
	 */
	public FeedPageDrawer(@NonNull final OLLController controller, @NonNull final MainView mainView, @NonNull final FeedPage feedPage, @NonNull View rootView){
		this.controller = controller;
		this.feedPage = feedPage;



		final OLLIconButton feedPageDrawerButton = (OLLIconButton)rootView.findViewById(R.id.header_drawer_button);
		this.feedPageDrawer = (OLLDrawerLayout)rootView.findViewById(R.id.page_feed_drawer);
		// The button's icon drawable comes from the drawer layout, so the drawer has to be looked
		// up before this line.
		feedPageDrawerButton.getIconImageView().setImageDrawable(this.feedPageDrawer.getAssociatedDrawerDrawable());



		this.feedPageDrawerListView = (ListView)rootView.findViewById(R.id.page_feed_drawer_listview);


		// The adapter is created and attached before the first refresh at the end of the
		// constructor, because refreshDrawerListContentRun writes into this field.
		this.socialPostCategoriesListAdapter = this.createCategoriesListAdapter();
		this.feedPageDrawerListView.setAdapter(this.socialPostCategoriesListAdapter);


		this.feedPageDrawerListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.FEED_CHANNEL_CLICK) {

			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, @NonNull OLLAUIActionListenerCallback callback) {


				// Positions include the title row, which comes back as a String. The type check
				// below therefore ignores taps on it, and the adapter's ollIsEnabled also marks
				// that row as not clickable.
				Object item = FeedPageDrawer.this.feedPageDrawerListView.getItemAtPosition(position);

				if ((item != null) && (item instanceof SocialPostCategory)) {
					SocialPostCategory socialPostCategory = (SocialPostCategory)item;
					FeedPageDrawer.this.feedPage.openPage(new FeedCategorySubPage(mainView, socialPostCategory));
					// The callback receives the category id. It is called only when a category
					// page was opened.
					callback.onUIActionCompleted(socialPostCategory.id);
				}

			}

		});


		// Set-up the Open Drawer button
		feedPageDrawerButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.HEADER_DRAWER) {
			@Override
			public void onClickImpl(View v, @NonNull OLLAUIActionListenerCallback callback) {

				// The same button closes an open drawer and opens a closed one.
				if (FeedPageDrawer.this.feedPageDrawer.isDrawerOpen(Gravity.LEFT)) {
					FeedPageDrawer.this.feedPageDrawer.closeDrawer(Gravity.LEFT);
				}
				else {
					FeedPageDrawer.this.feedPageDrawer.openDrawer(Gravity.LEFT);
				}
			}
		});



		// The list view with categories should refresh when the categories are updated
		feedPage.addModelListener(new OLLModelAdapter() {
			@Override
			public void campusFeedPostCategoriesChanged() {
				// The model may notify from any thread; refreshDrawerListContent moves the rebuild
				// onto the UI thread.
				FeedPageDrawer.this.refreshDrawerListContent();
			}
		});

		// The initial fill lets the list show the current categories before any change
		// notification arrives.
		this.refreshDrawerListContent();
	}


	/**
	 * Builds an adapter with two row kinds. A category row gets a rounded coloured icon picked by
	 * list position, an unread badge when its count is positive, and the category name. Any other
	 * item is drawn as a section title from its toString().
	 */
	private OLLArrayAdapter<Object> createCategoriesListAdapter() {
		return new OLLArrayAdapter<Object>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {

			private static final int VIEW_TYPE_TITLE = 0;
			private static final int VIEW_TYPE_POST_CATEGORY = 1;

			@Override
			public int getItemViewType(int position) {
				Object item = this.getItem(position);
				// Anything that is not a SocialPostCategory, here the String title, maps to
				// VIEW_TYPE_TITLE. As a result, recycled convertViews are only handed back to rows
				// of the same kind.
				return (item instanceof SocialPostCategory)?VIEW_TYPE_POST_CATEGORY:VIEW_TYPE_TITLE;
			}

			@Override
			public int getViewTypeCount() {
				// Android requires getItemViewType results to lie between 0 and getViewTypeCount()
				// - 1, so this count must grow if a row kind is added.
				return 2;// VIEW_TYPE_TITLE and VIEW_TYPE_POST_CATEGORY
			}

			@Override
			public boolean ollIsEnabled(int position) {
				// only categories are clickable
				return (this.getItem(position) instanceof SocialPostCategory);
			}

			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {

				Object item = this.getItem(position);
				assert(item != null);

				View view;

				if (item instanceof SocialPostCategory){

					SocialPostCategory socialPostCategory = (SocialPostCategory)item;


					// The colour index is the adapter position, which counts the title row. The
					// first category sits at position 1, so it gets the colour for index 1, not 0.
					RoundedRectDrawable drawable = new RoundedRectDrawable(FeedPageDrawer.this.controller.getMainActivity(), OLLAppBranding.getCategoryColorForIndex(FeedPageDrawer.this.controller.getMainActivity(), position));

					AndroidImageLoaderUtils.OLLLoadableImage unreadCountLogo = null;
					String unreadCountText = null;
					// For a zero or negative count, the badge and text stay null and the row shows
					// no hint. For example, 5 unread gives a red circle with the counter text from
					// getUnreadCounter2DigitStrings(5).
					if (socialPostCategory.user_num_unread > 0) {
						unreadCountLogo = new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.red_circle_background);
						unreadCountText = AndroidUtils.getUnreadCounter2DigitStrings(socialPostCategory.user_num_unread);
					}

					SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder()
						.setLayout(SimpleListElementDisplay.RowLayout.MEDIUM_ROW_SIDE_HINT)
						.setIconSize(32)
						.setIconBackgroundOutline(false)
						.setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(drawable))
						.setHintIcon(unreadCountLogo)
						.setHintText(unreadCountText)
						.setLongDescription(socialPostCategory.name)
						;

					// convertView is passed through for reuse; getItemViewType ensures it was
					// built for a category row.
					view = OLLListElementDisplay.getViewForListAdapter(FeedPageDrawer.this.controller, convertView, parent, builder);
				}
				else {
					SimpleListElementDisplay.SimpleListTitleViewHolder holder = OLLListElementDisplay.getTitleViewHolderForListAdapter(FeedPageDrawer.this.controller, convertView, parent);

					// For the title row, this is the R.string.campus_feed_channels text added
					// during refresh.
					holder.titleTextView.setText(item.toString());

					view = holder.rootView;
				}


				return view;
			}
		};
	}

	/**
	 * Adapter changes must happen on the UI thread. Activity.runOnUiThread runs the work at once
	 * when already on that thread and posts it otherwise.
	 */
	private void refreshDrawerListContent(){
		// Force to run on UI Thread

		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FeedPageDrawer.this.refreshDrawerListContentRun();
			}
		});
	}

	private void refreshDrawerListContentRun(){

		// Clearing first keeps repeated refreshes from duplicating rows; the title is then
		// re-added as item 0.
		this.socialPostCategoriesListAdapter.clear();

		this.socialPostCategoriesListAdapter.add(this.controller.getMainActivity().getString(R.string.campus_feed_channels));
		// Categories keep the model's order. With an empty category list, only the title row
		// remains.
		for (SocialPostCategory category : this.controller.getModel().getSchoolInfo().getCampusFeedPostCategories()) {
			this.socialPostCategoriesListAdapter.add(category);
		}


		// Signals the ListView to redraw once the title and all categories are in place.
		this.socialPostCategoriesListAdapter.notifyDataSetChanged();
	}


	/**
	 * Intercepts back button action
	 *
	 * @return true if action was intercepted
	 */
	public boolean interceptBackButtonAction(){
		// The state is read before closing. Returning that earlier value tells the caller whether
		// this back press was consumed by closing the drawer.
		boolean drawerOpen = this.feedPageDrawer.isDrawerOpen(Gravity.LEFT);

		if (drawerOpen) {
			this.feedPageDrawer.closeDrawer(Gravity.LEFT);
		}

		return drawerOpen;
	}

}
