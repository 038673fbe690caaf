/*
 * Shows the current user's friends in a paged pull-to-refresh list, each page fetched from the web
 * service in refreshQuery and passed back through queryResult. Tapping a friend row closes this
 * page, opens that friend's user page on its chat tab, then reports the friend's id to the
 * analytics callback. The list is loaded once, at the end of initComponents.
 */
package com.dravizo.view.page.inbox;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.userprofile.userpage.UserSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

/**
 * Inbox "+": the user's friends, page by page; picking one opens the chat with that friend in
 * place of this page.
 */
public class SelectMessageRecipientSubPage extends AbstractSubPage {

	/**
	 * @param mainView the main view
	 */
	public SelectMessageRecipientSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_select_message_recipient;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.new_message;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SELECT_USER;
	}

	@Override
	protected void initComponents(View _rootView) {
		PullToRefreshListViewContainer listContainer = (PullToRefreshListViewContainer) _rootView.findViewById(R.id.subpage_select_message_recipient_listview);
		// The adapter lives only in this local and the page keeps no field for it, so the single
		// load happens in this method.
		AbstractFeedArrayAdapter<User> adapter = new AbstractFeedArrayAdapter<User>(this.controller.getMainActivity(), listContainer) {

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// The current user's id is read on each query and passed as both of the ids
				// getUserFriends takes.
				int userId = SelectMessageRecipientSubPage.this.controller.getCurrentAppUserId();
				SelectMessageRecipientSubPage.this.controller.getWebserviceAPISubController().getUserFriends(userId, userId, _start, _end, new GetRequestCallBack<ResourcesListResource<User>>() {
					@Override
					protected void requestResult(ResourcesListResource<User> _result) {
						queryResult(_start, _end, _preRunnable, _postRunnable, _result);
					}
				});
			}

			@Override
			protected int getObjectId(User _user) {
				return _user.id;
			}

			@Override
			protected View createView(int _position, User _user, ViewGroup _parent, View _convertView) {
				return OLLListElementDisplay.getViewForUser(SelectMessageRecipientSubPage.this.controller, _convertView, _parent, _user);
			}
		};
		listContainer.setAdapter(adapter);

		listContainer.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _adapterView, View _itemView, int _position, long _id, OLLAUIActionListenerCallback _callback) {
				Object item = _adapterView.getItemAtPosition(_position);
				// Header and footer rows hold no user.
				if (item instanceof User) {
					// The id is taken before closeSubPage, and the chat is then opened through
					// mainView rather than through this page, which is already closed.
					int friendId = ((User) item).id;
					SelectMessageRecipientSubPage.this.closeSubPage();
					SelectMessageRecipientSubPage.this.mainView.openPage(new UserSubPage(SelectMessageRecipientSubPage.this.mainView, friendId, UserSubPage.TAB_INDEX_CHAT));
					// The analytics action is completed only for a user row; a tap on any other
					// row leaves the callback uncalled.
					_callback.onUIActionCompleted(friendId);
				}
			}
		});

		// Loads the first entries once the adapter is attached to the container.
		adapter.refreshMostRecent();
	}

}
