/*
 * Root page of the campus feed. A CampusFeedUI with no category filter fills the page_feed_content
 * view, a text view shows the unread channel counter, and a FeedPageDrawer can consume back
 * presses. initComponents builds these, registers a model listener that refreshes the counter
 * whenever campus feed post categories change, and then fills the feed and the counter. The page
 * reports new thread and new like notification tags for both the campus wall and social groups as
 * viewed, and its settings action opens notification settings.
 */
package com.dravizo.view.page.feed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.feed.tabs.CampusFeedUI;
import com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage;

import java.util.List;

import org.json.JSONObject;

public final class FeedPage extends AbstractFeedRootPage {
	
	public static final PageFactory.AbstractPageParams.AbstractPageBuilder<FeedPage> BUILDER = new PageFactory.AbstractPageParams.AbstractPageBuilder<FeedPage>() {
		@Override
		public FeedPage buildPage(MainView mainView, PageFactory.AbstractPageParams<FeedPage> pageParams) {
			// The params carry nothing, so the builder ignores them and uses the default
			// constructor.
			return new FeedPage(mainView);
		}

		@Override
		public PageFactory.AbstractPageParams<FeedPage> buildPageParams(JSONObject json) {
			return new PageParams(json);
		}
	};

	private static class PageParams extends PageFactory.AbstractPageParams<FeedPage> {
		public PageParams() {
			super();
		}

		public PageParams(JSONObject json) {
			super(json);
		}
	}


	private CampusFeedUI campusFeedUI;
	private TextView unreadChannelCounterTextView;
	
	@Nullable
	private FeedPageDrawer feedPageDrawer;

	public FeedPage(MainView _mainView) {
		this(_mainView, null, false);
	}
	
	public FeedPage(MainView _mainView, Integer itemResIDIfDefaultConstructor, boolean isInsideShadowFrame) {
		super(_mainView, new PageParams(), itemResIDIfDefaultConstructor, isInsideShadowFrame);
	}

	@Override
	public int getLayoutID() {
		return R.layout.page_feed;
	}
	
	@Override
	public AbstractPage.MultiPaneMode getMultiPaneMode() {
		return AbstractPage.MultiPaneMode.ON_SUBPAGE_OPEN;
	}
	
	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> _list) {
		// Each of the four tags is paired with the same value, -2.
		_list.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_THREAD, -2));
		_list.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_THREAD_LIKE, -2));
		
		_list.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_THREAD, -2));
		_list.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_THREAD_LIKE, -2));
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.campus_feed;
	}

	@NonNull
	@Override
	public
	OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_FEED;
	}

	@Override
	public void initComponents(View _baseView) {
		
		// A null category means the unfiltered campus feed.
		this.campusFeedUI = new CampusFeedUI(this.controller, this.mainView, this, _baseView.findViewById(R.id.page_feed_content), null);
		this.unreadChannelCounterTextView = (TextView)_baseView.findViewById(R.id.page_feed_unread_channel_counter);
		this.feedPageDrawer = new FeedPageDrawer(controller, mainView, this, _baseView);
		
		// The counter refresh posts itself to the UI thread, so this listener can update the text
		// view from whichever thread fires it.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void campusFeedPostCategoriesChanged() {
				refreshUnreadChannelCounter();
			}
		});
		
		// Initialize data
		this.refreshUI();
		// Fills the counter once at start, since the listener only fires on later category
		// changes.
		this.refreshUnreadChannelCounter();
	}
	
	private void refreshUnreadChannelCounter() {
		// Wraps the update in runOnUiThread because it touches a view; both initComponents and the
		// model listener go through here.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshUnreadChannelCounterRun();
			}
		});
	}
	
	
	private void refreshUnreadChannelCounterRun() {
		// Writes the model's current feed counter into the text view through AndroidUtils.
		AndroidUtils.updateTextViewWithNumber(this.controller.getMainActivity(), this.unreadChannelCounterTextView, this.controller.getModel().getUnreadContentCounter().getCurrentCounterFeed());
	}

	@Override
	public void refreshUI() {
		this.campusFeedUI.refreshUI();
	}
	
	@Override
	protected void actionSettingsButton(OLLAUIActionListenerCallback _callback) {
		this.openPage(new NotificationSettingsSubPage(this.mainView));
		// Marks the UI action complete right after opening the page, without waiting on the
		// subpage.
		_callback.onUIActionCompleted();
	}

	@Override
	public boolean interceptBackButtonAction() {
		// False while the drawer is not built; otherwise the drawer decides whether it consumed
		// the back press.
		return this.feedPageDrawer != null && this.feedPageDrawer.interceptBackButtonAction();
	}

	
}
