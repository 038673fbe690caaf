package com.dravizo.view.page.challenges;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.GoogleMapsUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uidatainfo.UIMapInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.map.LocationFinderListener;
import com.dravizo.studentlifemobileapi.resource.CampusGame;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.CampusGamePutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.Gameplay12;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The treasure hunt of a campus game: each location of the user is sent to the game, which
 * answers how far the hidden prize is; the user is shown on the map and, once close, takes the
 * prize. The game's refusals ("game ended", "user banned"...) are shown, and stop the play.
 * Mock locations are refused unless the developer option turns that check off.
 */
public class TreasureHuntGameSubPage extends AbstractSubPage {

	private final int gameId;

	private UIMapInfo uiMapInfo;
	private TextView statusTextView;
	private View takePrizeButton;

	private LocationFinderListener locationListener;

	/**
	 * The user's last location, null until found
	 */
	private Location lastLocation;

	/**
	 * @param mainView the main view
	 * @param gameId the id of the game
	 */
	public TreasureHuntGameSubPage(MainView mainView, int gameId) {
		super(mainView);
		this.gameId = gameId;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_treasure_hunt_game;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.challenges;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.LOCATION_GAME_PAGE;
	}

	@Override
	protected void initComponents(View rootView) {
		this.uiMapInfo = new UIMapInfo(this.controller.getMainActivity(), R.id.subpage_treasure_hunt_game_map_container);
		this.statusTextView = (TextView) rootView.findViewById(R.id.subpage_treasure_hunt_game_status_textview);
		this.takePrizeButton = rootView.findViewById(R.id.subpage_treasure_hunt_game_take_prize_button);
		this.takePrizeButton.setVisibility(View.GONE);
		this.takePrizeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				TreasureHuntGameSubPage.this.actionTakePrize();
				callback.onUIActionCompleted(TreasureHuntGameSubPage.this.gameId);
			}
		});

		this.controller.getWebserviceAPISubController().getCampusGame(this.gameId, new GetRequestCallBack<CampusGame>() {

			@Override
			protected void requestResult(@Nullable CampusGame result) {
				if (result != null) {
					TreasureHuntGameSubPage.this.setTitleComponentText(result.name);
				}
			}
		});

		this.locationListener = new LocationFinderListener() {

			@Override
			public void locationUpdated(@Nullable Location location) {
				TreasureHuntGameSubPage.this.actionLocationUpdated(location);
			}
		};
		this.addLocationListener(this.locationListener, true, null, new Callback<Boolean>() {

			@Override
			public void result(@Nullable Boolean granted) {
				if (!Boolean.TRUE.equals(granted)) {
					TreasureHuntGameSubPage.this.setStatusText(R.string.location_not_available);
				}
			}
		});
	}

	/**
	 * Sends a location of the user to the game
	 */
	private void actionLocationUpdated(@Nullable Location location) {
		if (location == null) {
			this.setStatusText(R.string.could_not_get_location);
			return;
		}
		if (!this.controller.getSettingsManager().isDisableMockLocationsCheck() && AndroidUtils.isMockLocationEnabled(this.controller.getMainActivity())) {
			this.stopLocationUpdates();
			this.setStatusText(R.string.game_mock_locations_not_allowed);
			return;
		}
		this.lastLocation = location;
		this.controller.getWebserviceAPISubController().putCampusGameCurrentUserLocation(this.gameId, location.getLatitude(), location.getLongitude(), this.createGameplayCallback(R.string.game_move_failed));
	}

	/**
	 * Takes the prize, from the user's last location
	 */
	private void actionTakePrize() {
		if (this.lastLocation != null) {
			this.controller.getWebserviceAPISubController().putCampusGameTakePrize(this.gameId, this.lastLocation.getLatitude(), this.lastLocation.getLongitude(), this.createGameplayCallback(R.string.game_could_not_take_prize));
		}
	}

	/**
	 * @param failureMessageResId the message of a refusal that the game doesn't explain
	 */
	private PutRequestCallBack<Gameplay12> createGameplayCallback(final int failureMessageResId) {
		return new PutRequestCallBack<Gameplay12>() {

			@Override
			protected void requestResult(@Nullable final Gameplay12 result, final int httpCode, final String label) {
				TreasureHuntGameSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (TreasureHuntGameSubPage.this.killed) {
							return;
						}
						if (result == null) {
							TreasureHuntGameSubPage.this.showGameError(httpCode, label, failureMessageResId);
						}
						else {
							TreasureHuntGameSubPage.this.showGameplay(result);
						}
					}
				});
			}
		};
	}

	/**
	 * Shows how far the prize is and the user on the map; once the prize is taken, the play is over
	 */
	private void showGameplay(@NonNull Gameplay12 gameplay) {
		if (gameplay.prize_taken) {
			this.stopLocationUpdates();
			this.statusTextView.setText(R.string.game_you_took_the_prize);
		}
		else {
			this.statusTextView.setText(this.controller.getMainActivity().getString(R.string.game_prize_distance, gameplay.distance));
		}
		this.takePrizeButton.setVisibility(gameplay.prize_taken ? View.GONE : View.VISIBLE);

		final Location userLocation = this.lastLocation;
		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {

			@Override
			public void run(@Nullable View mapFragmentContainer, @NonNull GoogleMap gMap) {
				gMap.clear();
				gMap.addMarker(new MarkerOptions().position(new LatLng(userLocation.getLatitude(), userLocation.getLongitude())));
				gMap.moveCamera(GoogleMapsUtils.createCameraPosition(userLocation.getLatitude(), userLocation.getLongitude()));
			}
		});
	}

	/**
	 * Shows why the game refused a move; a refusal that ends the play stops the location updates
	 *
	 * @param httpCode the HTTP code, -1 for no answer
	 * @param label the error label of the answer
	 * @param failureMessageResId the message of a refusal that the game doesn't explain
	 */
	private void showGameError(int httpCode, @Nullable String label, int failureMessageResId) {
		this.takePrizeButton.setVisibility(View.GONE);
		int messageResId;
		boolean playOver = true;
		if (CampusGamePutRequestParamSet.MESSAGE_BODY_GAME_ENDED.equals(label)) {
			messageResId = R.string.game_ended;
		}
		else if (CampusGamePutRequestParamSet.MESSAGE_BODY_GAME_NOT_STARTED.equals(label)) {
			messageResId = R.string.game_not_started;
		}
		else if (CampusGamePutRequestParamSet.MESSAGE_BODY_USER_BANNED.equals(label)) {
			messageResId = R.string.game_user_banned;
		}
		else if (CampusGamePutRequestParamSet.MESSAGE_BODY_VERSION_TOO_LOW.equals(label)) {
			messageResId = R.string.game_version_too_low;
		}
		else {
			playOver = false;
			if (CampusGamePutRequestParamSet.MESSAGE_BODY_MAX_SUBMISSIONS.equals(label)) {
				messageResId = R.string.game_max_submissions;
			}
			else {
				messageResId = httpCode == -1 ? R.string.error_no_internet : failureMessageResId;
			}
		}
		this.statusTextView.setText(messageResId);
		if (playOver) {
			this.stopLocationUpdates();
		}
	}

	private void setStatusText(final int textResId) {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				TreasureHuntGameSubPage.this.statusTextView.setText(textResId);
			}
		});
	}

	private void stopLocationUpdates() {
		this.controller.getMainActivity().getService().getMapManager().removeUpdates(this.locationListener);
	}

	@Override
	public void kill() {
		super.kill();
		this.stopLocationUpdates();
		this.uiMapInfo.kill();
	}

}
