package com.dravizo.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one horizontal progress bar at the top of the main activity for the running upload
 * tasks. Each task reports its own progress (0 to 100); the bar shows their average and hides
 * once every task has ended.
 */
public class MainViewProgressBarManager {
	
	private final Activity activity;
	private final ProgressBar progressBar;
	
	/**
	 * Progress of each running task, by task id
	 */
	private final Map<Integer, Integer> tasksProgress = new HashMap<>();
	
	/**
	 * @param activity the activity the progress bar is displayed in
	 */
	public MainViewProgressBarManager(Activity activity) {
		this.activity = activity;
		this.progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		this.progressBar.setMax(100);
		this.progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Places the progress bar over the activity content. To call again after the content view of
	 * the activity was replaced.
	 */
	public void startDisplay() {
		ViewGroup oldParent = (ViewGroup) this.progressBar.getParent();
		if (oldParent != null) {
			oldParent.removeView(this.progressBar);
		}
		this.activity.addContentView(this.progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}
	
	/**
	 * @param taskID the task id
	 * @param progress the task progress, from 0 to 100
	 */
	public void updateTaskProgress(int taskID, int progress) {
		synchronized (this.tasksProgress) {
			this.tasksProgress.put(taskID, progress);
		}
		this.updateProgressBar();
	}
	
	/**
	 * @param taskID the id of the task that ended
	 */
	public void endTaskProgress(int taskID) {
		synchronized (this.tasksProgress) {
			this.tasksProgress.remove(taskID);
		}
		this.updateProgressBar();
	}
	
	/**
	 * @return true while an upload task is running
	 */
	public boolean hasUploadTaskProgress() {
		synchronized (this.tasksProgress) {
			return !this.tasksProgress.isEmpty();
		}
	}
	
	private void updateProgressBar() {
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final int tasksCount;
				int progressSum = 0;
				synchronized (MainViewProgressBarManager.this.tasksProgress) {
					tasksCount = MainViewProgressBarManager.this.tasksProgress.size();
					for (int progress : MainViewProgressBarManager.this.tasksProgress.values()) {
						progressSum += progress;
					}
				}
				final int averageProgress = tasksCount == 0 ? 0 : progressSum / tasksCount;
				MainViewProgressBarManager.this.progressBar.setProgress(averageProgress);
				MainViewProgressBarManager.this.progressBar.setVisibility(tasksCount == 0 ? View.GONE : View.VISIBLE);
			}
		});
	}
	
}
