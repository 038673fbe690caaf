package com.dravizo.view.page.inbox;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractRootPage;

import org.json.JSONObject;

import java.util.List;

/**
 * The Inbox tab: the user's pending friend requests and conversations, shown by an
 * {@link InboxPageDisplay}.
 */
public final class InboxPage extends AbstractRootPage {

	private InboxPageDisplay inboxPageDisplay;

	/**
	 * @param mainView the main view
	 */
	public InboxPage(MainView mainView) {
		this(mainView, new PageParams());
	}

	/**
	 * @param mainView the main view
	 * @param params the page parameters
	 */
	public InboxPage(MainView mainView, PageParams params) {
		super(mainView, params);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.page_inbox;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.inbox;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.INBOX;
	}

	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> _viewedNotificationList) {
		_viewedNotificationList.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.USER_FRIEND_REQUEST, OLLNotificationsManager.ID_ALL));
	}

	@Override
	protected void initComponents(View _rootView) {
		this.inboxPageDisplay = new InboxPageDisplay(this.mainView, this);
		this.inboxPageDisplay.initComponents(_rootView);

		// A new friend request goes above the conversations, so the list is loaded again.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void counterFriendRequestsChanged() {
				InboxPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						InboxPage.this.inboxPageDisplay.refreshUI();
					}
				});
			}
		});
	}

	/**
	 * Opens the chat with a user above the inbox.
	 * @param _userId the id of the other user
	 */
	public void openChatSubPageWithUser(int _userId) {
		this.inboxPageDisplay.openChatSubPageWithUser(_userId);
	}


	/**
	 * Builds the page from saved params (PageFactory id 3).
	 */
	public static final PageFactory.AbstractPageParams.AbstractPageBuilder<InboxPage> BUILDER = new PageFactory.AbstractPageParams.AbstractPageBuilder<InboxPage>() {

		@Override
		public InboxPage buildPage(MainView mainView, PageFactory.AbstractPageParams<InboxPage> pageParams) {
			return new InboxPage(mainView, (PageParams) pageParams);
		}

		@Override
		public PageFactory.AbstractPageParams<InboxPage> buildPageParams(JSONObject params) {
			return new PageParams(params);
		}
	};

	/**
	 * Adds no fields; it only ties the shared params type to InboxPage.
	 */
	private static class PageParams extends PageFactory.AbstractPageParams<InboxPage> {
		PageParams() {
			super();
		}

		PageParams(JSONObject json) {
			super(json);
		}
	}

}
