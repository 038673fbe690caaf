/*
 * Shows the current user's blocked users in a list and lets them unblock one. initComponents finds
 * the list view and calls refreshUI, which fetches the block list from the web service and hands a
 * copy to refreshRun on the UI thread. refreshRun builds a fresh adapter and click listener on
 * every refresh. Tapping a row asks for confirmation, and a confirmed unblock sends a request
 * whose reply, whatever its result, calls refreshUI again, so the list reloads from the server.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * Page when the user can see and edit their blocklist
 */
public class BlockListSubPage extends AbstractSubPage{
	
	/** List view */
	private ListView blockListView;
	
	/**
	 * Constructor
	 */
	public BlockListSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_profile_edit_blocklist;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.blocked_users;
	}

	@Override
	public void initComponents(View rootView) {
		this.blockListView = (ListView)rootView.findViewById(R.id.subpage_user_profile_edit_blocklist_listview);
		// refreshUI is the only place the list data is loaded, and in this class the wait view is
		// hidden only at the end of refreshRun.
		refreshUI();
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext(){
		return OLLAAppContext.BLOCK_LIST;
	}
	
	@Override
	public void refreshUI() {
		this.controller.getWebserviceAPISubController().getCurrentUserBlockList(new GetRequestCallBack<ResourcesListResource<User>>(){
			@Override
			protected void requestResult(ResourcesListResource<User> result){
				// A null result yields an empty list, so the page still replaces its adapter with
				// an empty one and clears the wait view instead of keeping old rows.
				final List<User> blockList = new ArrayList<User>();
				if(result != null){
					blockList.addAll(result.resourcesList);
				}
				
				// Views must be touched on the UI thread, so the list update is posted there from
				// the request callback.
				BlockListSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable(){
					@Override
					public void run(){
						refreshRun(blockList);
					}
				});
			}
		});
	}
	
	/**
	 * Refreshes the ui. UI Thread
	 */
	private void refreshRun(List<User> blockList){
		// A new adapter is built on each refresh, and the click listener below captures this
		// adapter, so positions are looked up in the list that is currently shown.
		final OLLArrayAdapter<User> listAdapter = createUserArrayAdapterForBlockList(this.controller, blockList);
		this.blockListView.setAdapter(listAdapter);
		this.blockListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION){
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, final OLLAUIActionListenerCallback actionListener){
				// If getItem returns null for the tapped position, the tap is ignored and no
				// dialog is shown.
				final User user = (User)listAdapter.getItem(position);
				if(user != null){
					Runnable unBlockCallback = new Runnable(){
						@Override
						public void run(){
							BlockListSubPage.this.setWaitViewVisible(true);
							// The reply is not checked; success or failure both trigger refreshUI,
							// whose fresh fetch hides the wait view shown just before.
							BlockListSubPage.this.controller.getWebserviceAPISubController().putUserUnblock(user.id, new PutRequestCallBack<User>(){
								@Override
								public void requestResult(User result, int httpErrorCode, String errorMessage){
									BlockListSubPage.this.refreshUI();
								}
							});
						}
					};
					
					// The unblock request runs only from unBlockCallback, which is passed as the
					// yes action of this dialog.
					AndroidUtils.showYesNoDialogWithResId(BlockListSubPage.this.controller.getMainActivity(), -1, R.string.unblock_question, R.string.yes, R.string.no, unBlockCallback);
					
					// The analytics action completes as soon as the dialog is shown, before the
					// user answers, and carries the tapped user's id.
					actionListener.onUIActionCompleted(Integer.valueOf(user.id));
				}
			}
		});
		this.setWaitViewVisible(false);
	}
	
	/**
	 * @param controller - the OLLController
	 * @param userList - list of users to add to listview
	 * @return the users list adapter
	 */
	private static OLLArrayAdapter<User> createUserArrayAdapterForBlockList(final OLLController controller, List<User> userList){
		final MainActivity mainActivity = controller.getMainActivity();
		// Each row view comes from OLLListElementDisplay for the user at that position, reusing
		// convertView where given.
		return new OLLArrayAdapter<User>(mainActivity, android.R.layout.simple_list_item_1, userList){
			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent){
				return OLLListElementDisplay.getViewForUser(controller, convertView, parent, getItem(position));
			}
		};
	}
	
}
