/*
 * Loads one campus game by id and keeps its details page in step with it. refreshUIRun fetches the
 * game, stores it, fills the views on the UI thread, then asks the schedule manager whether the
 * game is in the schedule. The game and inSchedule fields are shared by the schedule button, which
 * stays hidden until both are known, and by the share action, which only shares once the game has
 * arrived. A model listener reloads everything when campus games change, and the play button,
 * shown only while the game runs, opens the treasure hunt page for the same id.
 */
package com.dravizo.view.page.challenges;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusGame;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Shows a campus game: its image, name, dates and description. While it runs, the game can be
 * played; until it ends, it can be added to or removed from the schedule. The header share button
 * shares it.
 */
public class CampusGameDetailsSubPage extends AbstractSubPage {

	/**
	 * The only input; every request and action on this page is keyed by it, even before the game
	 * is loaded.
	 */
	private final int gameId;

	/**
	 * The game shown, null until loaded
	 */
	private CampusGame game;

	/**
	 * Whether the game is in the user's schedule, null until known
	 */
	private Boolean inSchedule;

	private WebImageView imageView;
	private TextView nameTextView;
	private TextView datesTextView;
	private TextView descriptionTextView;
	private View playButton;
	private TextView scheduleButton;

	/**
	 * @param mainView the main view
	 * @param gameId the id of the game
	 */
	public CampusGameDetailsSubPage(MainView mainView, int gameId) {
		super(mainView);
		this.gameId = gameId;
	}

	/**
	 * @return the game's start and end, as dates and times
	 */
	static String getGameDatesString(OLLController controller, CampusGame game) {
		// Both times are epoch seconds turned into milliseconds with long arithmetic; for example,
		// start 1700000000 becomes 1700000000000 before it is formatted.
		return controller.getMainActivity().getString(R.string.game_dates, Utils.timeMilisToMediumDateTimeFormat(game.start * 1000L), Utils.timeMilisToMediumDateTimeFormat(game.end * 1000L));
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_game_details;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.challenges;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_CHALLENGE;
	}

	@Override
	protected void initComponents(View rootView) {
		this.imageView = (WebImageView) rootView.findViewById(R.id.subpage_campus_game_details_imageview);
		this.nameTextView = (TextView) rootView.findViewById(R.id.subpage_campus_game_details_name_textview);
		this.datesTextView = (TextView) rootView.findViewById(R.id.subpage_campus_game_details_dates_textview);
		this.descriptionTextView = (TextView) rootView.findViewById(R.id.subpage_campus_game_details_description_textview);
		this.playButton = rootView.findViewById(R.id.subpage_campus_game_details_play_button);
		this.scheduleButton = (TextView) rootView.findViewById(R.id.subpage_campus_game_details_schedule_button);

		// nothing to act on until the game is loaded
		this.setShareButtonVisible(false);
		// Both buttons stay hidden until the loaded game, and then its schedule state, decide
		// whether they show.
		this.playButton.setVisibility(View.GONE);
		this.scheduleButton.setVisibility(View.GONE);

		// Opens the game itself; the button is only visible while the game runs, as
		// updateViewWithGame decides.
		this.playButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				CampusGameDetailsSubPage.this.openPage(new TreasureHuntGameSubPage(CampusGameDetailsSubPage.this.mainView, CampusGameDetailsSubPage.this.gameId));
				callback.onUIActionCompleted(CampusGameDetailsSubPage.this.gameId);
			}
		});

		this.scheduleButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ADD_BUTTON) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				// actionToggleSchedule does nothing until both the game and its schedule state are
				// known.
				CampusGameDetailsSubPage.this.actionToggleSchedule();
				callback.onUIActionCompleted(CampusGameDetailsSubPage.this.gameId);
			}
		});

		// Any campus game change triggers a full reload, including a new request for the game and
		// a new schedule check.
		this.addModelListener(new OLLModelAdapter() {

			@Override
			public void campusGameChanged() {
				CampusGameDetailsSubPage.this.refreshUI();
			}
		});

		// Starts the first load through the base page's refresh, which leads to refreshUIRun.
		this.refreshUI();
	}

	@Override
	protected void refreshUIRun() {
		// The wait view covers the page while the game request is out.
		this.setWaitViewVisible(true);
		this.controller.getWebserviceAPISubController().getCampusGame(this.gameId, new GetRequestCallBack<CampusGame>() {

			@Override
			protected void requestResult(@Nullable final CampusGame result) {
				// The wait view is hidden before the null check, so a failed request does not
				// leave it showing.
				CampusGameDetailsSubPage.this.setWaitViewVisible(false);
				if (result == null) {
					return;
				}
				// The field is set before the UI update and the schedule check; refreshInSchedule
				// reads game.end, so this order keeps game non-null there.
				CampusGameDetailsSubPage.this.game = result;
				CampusGameDetailsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CampusGameDetailsSubPage.this.updateViewWithGame(result);
					}
				});
				// Runs from the request callback, not from the posted Runnable; its own answer is
				// posted to the UI thread.
				CampusGameDetailsSubPage.this.refreshInSchedule();
			}
		});
	}

	private void updateViewWithGame(@NonNull CampusGame game) {
		// A page killed while the request was out gets no view updates.
		if (this.killed) {
			return;
		}
		this.setTitleComponentText(game.name);
		this.imageView.setBitmapUrl(game.game_image_url);
		this.nameTextView.setText(game.name);
		this.datesTextView.setText(getGameDatesString(this.controller, game));
		this.descriptionTextView.setText(game.description);
		this.setShareButtonVisible(true);

		// Play shows when start <= now < end, in seconds; for example, with start 100 and end 200
		// it is visible from 100 through 199 and hidden from 200.
		long nowSecs = System.currentTimeMillis() / 1000;
		this.playButton.setVisibility(game.start <= nowSecs && nowSecs < game.end ? View.VISIBLE : View.GONE);
	}

	private void refreshInSchedule() {
		this.controller.getScheduleManager().isTreasureHuntEventInSchedule(this.gameId, new Callback<Boolean>() {

			@Override
			public void result(@Nullable final Boolean result) {
				CampusGameDetailsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Stored on the UI thread, the same thread on which the click handler
						// reads it.
						CampusGameDetailsSubPage.this.inSchedule = result;
						// an ended game can no longer be added
						boolean ended = CampusGameDetailsSubPage.this.game.end <= System.currentTimeMillis() / 1000;
						// A null answer means the state is not known: it hides the button, and
						// actionToggleSchedule refuses to act as well.
						CampusGameDetailsSubPage.this.scheduleButton.setVisibility(result == null || ended ? View.GONE : View.VISIBLE);
						// Only a definite true shows the remove text; null or false shows the add
						// text, though null also hides the button.
						CampusGameDetailsSubPage.this.scheduleButton.setText(Boolean.TRUE.equals(result) ? R.string.remove_from_my_schedule : R.string.add_to_my_schedule);
					}
				});
			}
		});
	}

	/**
	 * Adds the game to the schedule, or removes it
	 */
	private void actionToggleSchedule() {
		// Both fields are needed: game for adding, and inSchedule to pick the direction of the
		// toggle.
		if (this.game == null || this.inSchedule == null) {
			return;
		}
		// inSchedule is unboxed here, and is non-null after the guard above. Removing needs only
		// the id, while adding passes the full game.
		if (this.inSchedule) {
			this.controller.getScheduleManager().applyCampusGameRemove(this.gameId);
			AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.removed_from_schedule);
		}
		else {
			this.controller.getScheduleManager().applyCampusGameAdd(this.game);
			AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.added_to_schedule);
		}
		// The schedule manager is asked again instead of flipping inSchedule locally, so the
		// button follows the manager's answer.
		this.refreshInSchedule();
	}

	/**
	 * Shares the game's name and description, and tells the server it was shared
	 */
	@Override
	protected void actionShareButton(OLLAUIActionListenerCallback callback) {
		if (this.game != null) {
			// The shared text is the name, a newline, then the description.
			this.controller.startShareIntent(this.game.name + "\n" + this.game.description);
			this.controller.getWebserviceAPISubController().putCampusGameShared(this.gameId, new PutRequestCallBack<CampusGame>() {

				@Override
				protected void requestResult(@Nullable CampusGame result) {
					// Only a failed share report shows a message; the share sheet was already
					// started either way.
					if (result == null) {
						AndroidUtils.showShortToastMessage(CampusGameDetailsSubPage.this.controller.getMainActivity(), R.string.could_not_share);
					}
				}
			});
		}
		// The action is reported as completed even when no game is loaded and nothing was shared.
		callback.onUIActionCompleted(this.gameId);
	}

}
