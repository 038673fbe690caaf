/*
 * Lists the user's social groups from the locally held model and opens a page for whichever group
 * is tapped. initComponents builds the adapter, wires row clicks, and registers listeners so that
 * changes to groups or courses call refreshUI. refreshUI then has the adapter re-run refreshQuery,
 * which reads the unread-content counter's group list and keeps only groups whose type is not 1.
 * createView turns each group into a medium row with an icon, title and optional unread badge.
 */
package com.dravizo.view.page.students;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.campusdirectory.StoreListSubPage;
import com.dravizo.view.page.feed.SocialGroupFeedSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourse.SchoolCourseSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * Subpage to list the user's groups
 *
 */
public class MyGroupsSubPage extends AbstractSubPage {

	/**
	 * Null until initComponents runs, so refreshUI must not be called before that.
	 */
	private AbstractFeedArrayAdapter<SocialGroup> groupsListAdapter;
	
	/**
	 * Constructor
	 * @param mainView Main View
	 */
	MyGroupsSubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.MY_GROUPS;
	}

	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_my_groups;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.my_groups;
	}

	
	
	@Override
	protected void initComponents(View componentsContainer) {
		final ListView groupsListView = (ListView) componentsContainer.findViewById(R.id.subpage_my_groups_listview);
		
		// The adapter is handed the list view and is created before setAdapter, so the list
		// already has its data source when it is attached.
		this.groupsListAdapter = this.createListAdapter(groupsListView);
		
		groupsListView.setAdapter(this.groupsListAdapter);
		groupsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				// The item is read back from the list view by position and type-checked, so only
				// SocialGroup rows open a page; any other item is ignored and the callback is not
				// completed.
				Object s = groupsListView.getItemAtPosition(position);
				if(s != null && s instanceof SocialGroup) {
					SocialGroup group = (SocialGroup) s;
					
					// group type 1 is a course group
					if(group.group_type == 1) {
						// Course groups open on the details tab of their course page, keyed by
						// related_obj_id rather than by the group id.
						MyGroupsSubPage.this.openPage(new SchoolCourseSubPage(MyGroupsSubPage.this.mainView, SchoolCourseSubPage.TAB_ID_DETAILS, group.related_obj_id));
					} else {
						MyGroupsSubPage.this.openPage(new SocialGroupFeedSubPage(MyGroupsSubPage.this.mainView, group));
					}
					
					// Completes the row-selection action with the group id, after the target page
					// has been opened.
					callback.onUIActionCompleted(group.id);
				}
			}
		});

		// Group-list changes in the model rebuild the list, since the rows come straight from that
		// list.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void socialGroupsListChanged() {
				MyGroupsSubPage.this.refreshUI();
			}
		});
		// Course changes trigger the same refresh as group-list changes.
		this.addScheduleListener(new OLLScheduleAdapter() {
			@Override
			public void schoolCoursesChanged() {
				MyGroupsSubPage.this.refreshUI();
			}
		});
		// First fill of the list, done after the listeners are added.
		this.refreshUI();
	}
	
	@Override
	public void refreshUI() {
		this.groupsListAdapter.refreshMostRecent();
	}
	

	@NonNull
	private AbstractFeedArrayAdapter<SocialGroup> createListAdapter(ListView groupsListView) {
		// Rows come from local data only, so a refresh does not wait on a network request.
		return new AbstractFeedArrayAdapter<SocialGroup>(this.controller.getMainActivity(), groupsListView) {

			@Override
			protected View getEmptyStateFooterView() {
				// The empty state shows a groups illustration, placeholder text and a browse
				// button that opens the store list page.
				return this.createFooterView(MyGroupsSubPage.this.controller.getMainActivity(), R.drawable.my_profile_groups, MyGroupsSubPage.this.controller.getMainActivity().getString(R.string.my_groups_empty_placeholder_text), MyGroupsSubPage.this.controller.getMainActivity().getString(R.string.browse_groups),
					new OLLAOnClickListener(OLLAAppAction.BROWSE_GROUPS) {
						@Override
						public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
							// The callback is completed right after the page is opened.
							MyGroupsSubPage.this.openPage(new StoreListSubPage(MyGroupsSubPage.this.mainView, 0));
							callback.onUIActionCompleted();
						};
					});
			}

			@Override
			protected int getObjectId(SocialGroup object) {
				// The group id is used to identify rows.
				return object.id;
			}

			@Override
			protected void refreshQuery(int page, int count, Runnable onRefreshSuccess, Runnable onRefreshFailed) {
				// just query local unread content model
				List<SocialGroup> groups = new ArrayList<>();
				// Filters a new list rather than the model's own list, so the model's list is left
				// unchanged.
				for (SocialGroup group : MyGroupsSubPage.this.controller.getModel().getUnreadContentCounter().getUserSocialGroupsList()) {
					if (group.group_type != 1) {
						// course groups are left out
						groups.add(group);
					}
				}
				// The whole filtered list is passed along with the requested page and count. With
				// no groups, an empty list is passed and the empty-state footer applies.
				this.queryResult(page, count, onRefreshSuccess, onRefreshFailed, groups);
			}

			@Override
			protected int getListRefreshMostRecentItemCount() {
				// Integer.MAX_VALUE is returned as the most-recent refresh count, so the count
				// puts no practical cap on how many local groups can be requested.
				return Integer.MAX_VALUE;
			}

			@Override
			protected View createView(int position, SocialGroup data, ViewGroup parent, View convertView) {
				// The group is read through getItem(position) rather than the data argument.
				Object d = this.getItem(position);
				assert d != null;
				SocialGroup group = (SocialGroup) d;
				
				// An image URL that is null or empty falls back to the built-in groups icon;
				// otherwise the URL is loaded.
				AndroidImageLoaderUtils.OLLLoadableImage icon = Utils.isStringNullOrEmpty(group.image_url) ? new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.flat_icon_my_groups) : new AndroidImageLoaderUtils.OLLLoadableImage(group.image_url);
				
				String hintText = null;
				AndroidImageLoaderUtils.OLLLoadableImage hintIcon = null;
				// The badge appears only for a positive unread count. A count of 0 leaves the hint
				// text and hint icon null, while 5 gives the two-digit counter string over a red
				// circle.
				if(group.num_unread_threads > 0) {
					hintText = AndroidUtils.getUnreadCounter2DigitStrings(group.num_unread_threads);
					hintIcon = new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.red_circle_background);
				}

				SimpleListElementDisplay.SLEDParams.Builder sledParamsBuilder = new SimpleListElementDisplay.SLEDParams.Builder()
					.setLayout(SimpleListElementDisplay.RowLayout.MEDIUM_ROW_SIDE_HINT)
					.setIconSize(32)
					.setIconBackgroundOutline(false)
					.setIcon(icon)
					.setHintIcon(hintIcon)
					.setHintText(hintText)
					.setTitle(group.name);
				
				// convertView is passed on so the shared helper can reuse an existing row view.
				return OLLListElementDisplay.getViewForListAdapter(MyGroupsSubPage.this.controller, convertView, parent, sledParamsBuilder);
			}
		};
	}
	
	
}
