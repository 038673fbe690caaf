/*
 * Decides whether a back action is first interrupted by an app rating dialog, and records the
 * user's answer in the model's rating choice. showOnInterceptBackEvent either runs the given
 * action right away or shows a three-button dialog. Each button removes a temporary activity
 * listener, records its choice, and then runs the action only if the activity has not come back to
 * the foreground while the dialog was open.
 */
package com.dravizo.controller;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.model.OLLModel;

class UserRatingDialogSubController extends AbstractSubController {
	
	public UserRatingDialogSubController(OLLController _controller, OLLModel _model) {
		super(_controller, _model);
	}

	/**
	 * "Later" postpones the rating, while both "no" and "yes" turn it off permanently through the
	 * same call.
	 */
	private void laterClicked() {
		this.controller.getModel().getUserRatingChoice().postPoneRatingAction();
	}
	private void noClicked() {
		this.controller.getModel().getUserRatingChoice().disablePermanently();
	}
	private void yesClicked() {
		this.controller.getModel().getUserRatingChoice().disablePermanently();
	}

	@Override
	void kill(boolean _force) {
		// Nothing to do here
	}

	/**
	 * Shows the rating dialog if needed, otherwise runs _runIfNotIntercepted right away
	 */
	public void showOnInterceptBackEvent(final Runnable _runIfNotIntercepted) {
		
		if (!this.controller.getModel().getUserRatingChoice().shouldShowRatingDialog()) {
			if (_runIfNotIntercepted != null) {
				_runIfNotIntercepted.run();
			}
			return;
		}
		
		// A one-element array lets the anonymous listener change a flag that the final local
		// captures.
		final boolean[] activityResumed = {false};
		final OLLActivityListener activityListener = new OLLActivityAdapter() {
			@Override
			public void activityForegroundStatusChanged(boolean _isOnForeground) {
				if (_isOnForeground) {
					activityResumed[0] = true;
				}
			};
		};
		// This listener is removed only inside the three button callbacks.
		this.controller.getMainActivity().addOLLActivityListener(activityListener);
		
		
		Runnable _yesClicked = new Runnable() {
			@Override
			public void run() {
				UserRatingDialogSubController.this.controller.getMainActivity().removeOLLActivityListener(activityListener);
				yesClicked();
				
				// take the user to google play store
				UserRatingDialogSubController.this.controller.startGooglePlayStoreAppPage();
				
				// Skipped once the activity has come back to the foreground since the dialog
				// opened. Example: if a pause and resume happen while the dialog is up, the flag
				// is set, so "yes" opens the store but the back action does not run.
				if ((activityResumed[0] == false) && (_runIfNotIntercepted != null)) {
					_runIfNotIntercepted.run();
				}
			}
		};
		Runnable _noClicked = new Runnable() {
			@Override
			public void run() {
				UserRatingDialogSubController.this.controller.getMainActivity().removeOLLActivityListener(activityListener);
				noClicked();

				if ((activityResumed[0] == false) && (_runIfNotIntercepted != null)) {
					_runIfNotIntercepted.run();
				}
			}
		};
		Runnable _laterClicked = new Runnable() {
			@Override
			public void run() {
				UserRatingDialogSubController.this.controller.getMainActivity().removeOLLActivityListener(activityListener);
				laterClicked();

				if ((activityResumed[0] == false) && (_runIfNotIntercepted != null)) {
					_runIfNotIntercepted.run();
				}
			}
		};
		
		String yesButton = this.controller.getMainActivity().getString(R.string.rating_option_rate, OLLAppConstants.getAppName(this.controller.getMainActivity()));
		String noButton = this.controller.getMainActivity().getString(R.string.rating_option_no);
		String laterButton = this.controller.getMainActivity().getString(R.string.rating_option_later);
		String title = this.controller.getMainActivity().getString(R.string.app_rating);
		String question = this.controller.getMainActivity().getString(R.string.rating_dialog_question, OLLAppConstants.getAppName(this.controller.getMainActivity()));
		
		AndroidUtils.showYesNoCancelDialogWithStrings(this.controller.getMainActivity(),
				title,
				question,
				yesButton,
				noButton,
				laterButton, 
				true,
				true,
				_yesClicked,
				_noClicked,
				_laterClicked
		);
	}

}
