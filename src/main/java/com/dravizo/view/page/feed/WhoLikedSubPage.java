package com.dravizo.view.page.feed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.userprofile.userpage.UserSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.List;

/**
 * The users who liked a post or a comment, page by page; a row opens that user's page. The opener
 * supplies the request.
 */
public abstract class WhoLikedSubPage extends AbstractSubPage {

	/**
	 * @param mainView the main view
	 */
	public WhoLikedSubPage(MainView mainView) {
		super(mainView);
	}

	/**
	 * Fetches the users of a range of the likes.
	 * @param _start the first position, from 1
	 * @param _end the last position, included
	 * @param _callback gets the users, or null when the request failed
	 */
	protected abstract void refreshQuery(int _start, int _end, Callback<List<SimpleUser>> _callback);

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_who_liked;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.who_liked;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.WHO_LIKED_POST_LIST;
	}

	@Override
	protected void initComponents(View _rootView) {
		PullToRefreshListViewContainer listContainer = (PullToRefreshListViewContainer) _rootView.findViewById(R.id.subpage_who_liked_listview);
		final AbstractFeedArrayAdapter<SimpleUser> adapter = new AbstractFeedArrayAdapter<SimpleUser>(this.controller.getMainActivity(), listContainer) {

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				WhoLikedSubPage.this.refreshQuery(_start, _end, new Callback<List<SimpleUser>>() {
					@Override
					public void result(@Nullable List<SimpleUser> _users) {
						queryResult(_start, _end, _preRunnable, _postRunnable, _users);
					}
				});
			}

			@Override
			protected int getObjectId(SimpleUser _user) {
				return _user.id;
			}

			@Override
			protected View createView(int _position, SimpleUser _user, ViewGroup _parent, View _convertView) {
				return OLLListElementDisplay.getViewForUser(WhoLikedSubPage.this.controller, _convertView, _parent, _user);
			}
		};
		listContainer.setAdapter(adapter);

		listContainer.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _adapterView, View _itemView, int _position, long _id, OLLAUIActionListenerCallback _callback) {
				Object item = _adapterView.getItemAtPosition(_position);
				// Header and footer rows hold no user.
				if (item instanceof SimpleUser) {
					UserSubPage.openUserSubPage(WhoLikedSubPage.this.mainView, ((SimpleUser) item).id);
					_callback.onUIActionCompleted(((SimpleUser) item).id);
				}
			}
		});

		adapter.refreshMostRecent();
	}

}
