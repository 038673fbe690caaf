package com.dravizo.controller.mainactivity;

import android.content.Intent;

/**
 * Starts the activities that {@link MainActivity} asks a result from. MainActivity uses one that
 * starts them through Android; another one (set with {@link MainActivity#setIntentsManager}) can
 * answer in their place, through {@link MainActivity#publicOnActivityResult}.
 */
public abstract class MainActivityIntentsManager {

	/**
	 * Starts an activity for a result
	 * 
	 * @param intent the activity to start
	 * @param requestCode the code given back with the result
	 */
	public abstract void startActivityForResult(Intent intent, int requestCode);
}
