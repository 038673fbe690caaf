/*
 * Lists campus games in a pull-to-refresh feed whose adapter asks the web service for each range
 * of rows and hands the answer back with that same range. Tapping a row opens that game's details
 * page by its id. Any campus game change reported by the model, like the first load, goes through
 * refreshUI, and refreshUIRun reloads through the adapter.
 */
package com.dravizo.view.page.challenges;

import android.support.annotation.NonNull;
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
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusGame;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

/**
 * Lists the campus games (challenges) page by page, with their dates. A row opens the game's
 * details; the list is read again whenever a game changes.
 */
public class CampusGamesSubPage extends AbstractSubPage {

	/**
	 * Set in initComponents and read by refreshUIRun, so refreshUIRun cannot run before
	 * initComponents has built it.
	 */
	private AbstractFeedArrayAdapter<CampusGame> gamesListAdapter;

	/**
	 * @param mainView the main view
	 */
	public CampusGamesSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_games;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.challenges;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_CHALLENGES;
	}

	@Override
	protected void initComponents(View rootView) {
		final PullToRefreshListViewContainer listContainer = (PullToRefreshListViewContainer) rootView.findViewById(R.id.subpage_campus_games_listview);

		// The adapter is bound to the list container, which drives the paging: each range it needs
		// is asked for through refreshQuery, and the rows come back through queryResult.
		this.gamesListAdapter = new AbstractFeedArrayAdapter<CampusGame>(this.controller.getMainActivity(), listContainer) {

			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// The range and both runnables are handed back unchanged to queryResult, so the
				// answer is placed in the range that was asked for; _start and _end go to the
				// service as they are.
				CampusGamesSubPage.this.controller.getWebserviceAPISubController().getCampusGames(_start, _end, new GetRequestCallBack<ResourcesListResource<CampusGame>>() {

					@Override
					protected void requestResult(ResourcesListResource<CampusGame> _result) {
						queryResult(_start, _end, _preRunnable, _postRunnable, _result);
					}
				});
			}

			@Override
			protected int getObjectId(CampusGame game) {
				// Rows are identified by game id.
				return game.id;
			}

			@Override
			protected View createView(int position, CampusGame game, ViewGroup parent, View convertView) {
				// Each row shows the game image, its name, its date range as formatted by the
				// details page, and its description.
				SimpleListElementDisplay.SLEDParams.Builder params = new SimpleListElementDisplay.SLEDParams.Builder()
						.setIcon(new OLLLoadableImage(game.game_image_url))
						.setTitle(game.name)
						.setShortDescription(CampusGameDetailsSubPage.getGameDatesString(CampusGamesSubPage.this.controller, game))
						.setLongDescription(game.description);
				return OLLListElementDisplay.getViewForListAdapter(CampusGamesSubPage.this.controller, convertView, parent, params);
			}
		};
		listContainer.setAdapter(this.gamesListAdapter);

		listContainer.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				// The item is read from the list view by position; a position that yields no game
				// opens nothing and reports no completed action.
				CampusGame game = (CampusGame) listContainer.getListView().getItemAtPosition(position);
				if (game != null) {
					CampusGamesSubPage.this.openPage(new CampusGameDetailsSubPage(CampusGamesSubPage.this.mainView, game.id));
					// The game id goes with the completed row selection.
					callback.onUIActionCompleted(game.id);
				}
			}
		});

		// While this listener is registered, any campus game change reloads the list.
		this.addModelListener(new OLLModelAdapter() {

			@Override
			public void campusGameChanged() {
				CampusGamesSubPage.this.refreshUI();
			}
		});

		// First load, once the adapter and the listeners are in place.
		this.refreshUI();
	}

	@Override
	protected void refreshUIRun() {
		// Runs through refreshUI; the reload goes through the adapter, which is why initComponents
		// must have built it first.
		this.gamesListAdapter.refreshMostRecent();
	}

}
