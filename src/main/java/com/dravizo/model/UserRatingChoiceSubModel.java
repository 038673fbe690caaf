package com.dravizo.model;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.OLLService;

/**
 * The user's choice about rating the app, kept in the "UserRatingState" preferences: the rating dialog is first
 * due some days after the first use, "later" postpones it, and a rating or a refusal disables it for good.
 */
public class UserRatingChoiceSubModel extends AbstractSubModel {

	private static final String KEY_DISABLED = "disabled";
	private static final String KEY_NEXT_PROMPT_TIME = "next_prompt_time";

	/**
	 * Time between the first use, or a postponing, and the next prompt
	 */
	private static final long PROMPT_DELAY_MILLIS = 7L * 24 * 3600 * 1000;

	UserRatingChoiceSubModel(OLLService ollService, OLLModel model) {
		super(ollService, model);
		if (this.getNextPromptTime() == 0) {
			this.postPoneRatingAction();
		}
	}

	private long getNextPromptTime() {
		return AndroidUtils.getSharedPreferenceLong(this.ollService, MainActivity.PREF_FILE_NAME_USER_RATING_STATE, KEY_NEXT_PROMPT_TIME, 0L);
	}

	/**
	 * @return true when the rating dialog is due
	 */
	public boolean shouldShowRatingDialog() {
		return !AndroidUtils.getSharedPreferenceBoolean(this.ollService, MainActivity.PREF_FILE_NAME_USER_RATING_STATE, KEY_DISABLED, false)
				&& System.currentTimeMillis() >= this.getNextPromptTime();
	}

	/**
	 * Postpones the rating dialog
	 */
	public void postPoneRatingAction() {
		AndroidUtils.writeLongSharedPreference(this.ollService, MainActivity.PREF_FILE_NAME_USER_RATING_STATE, KEY_NEXT_PROMPT_TIME, System.currentTimeMillis() + PROMPT_DELAY_MILLIS);
	}

	/**
	 * The rating dialog is never shown again
	 */
	public void disablePermanently() {
		AndroidUtils.writeBooleanSharedPreference(this.ollService, MainActivity.PREF_FILE_NAME_USER_RATING_STATE, KEY_DISABLED, true);
	}
}
