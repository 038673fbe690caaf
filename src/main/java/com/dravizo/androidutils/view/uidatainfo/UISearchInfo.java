package com.dravizo.androidutils.view.uidatainfo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.utils.Callback;

import java.util.List;

/**
 * A search field: each change of its text starts a search after a delay (a newer change cancels the pending one);
 * an empty text calls {@link #onEmptyTextSearch} instead. While a search runs the progress view shows; the clear
 * button empties the field. The search itself is {@link #performSearch}, whose results reach
 * {@link #searchResultListChanged} when the text hasn't changed meanwhile.
 *
 * @param <T> the type of the results
 */
public class UISearchInfo<T> {
	
	private static final int DEFAULT_SEARCH_DELAY_MS = 500;
	
	@NonNull
	private final Activity activity;
	
	@NonNull
	private final EditText searchEditText;
	
	@Nullable
	private final View progressView;
	
	@Nullable
	private final View clearButton;
	
	@Nullable
	private final View emptyTextView;
	
	@NonNull
	private final View keyboardView;
	
	private final Handler handler = new Handler(Looper.getMainLooper());
	
	private Runnable pendingSearch;
	
	
	/**
	 * @param activity the activity
	 * @param root the view holding the search bar
	 * @param editTextId the id of the search field
	 * @param progressId the id of the progress view
	 * @param clearButtonId the id of the clear button
	 */
	public UISearchInfo(Activity activity, View root, int editTextId, int progressId, int clearButtonId) {
		this(activity, root, DEFAULT_SEARCH_DELAY_MS, editTextId, progressId, clearButtonId, null, root);
	}
	
	/**
	 * @param searchDelayMs how long after the last change the search starts
	 */
	public UISearchInfo(Activity activity, View root, int searchDelayMs, int editTextId, int progressId, int clearButtonId) {
		this(activity, root, searchDelayMs, editTextId, progressId, clearButtonId, null, root);
	}
	
	/**
	 * @param emptyTextView shown only while the field is empty; can be null
	 * @param keyboardView the view whose soft keyboard a scroll of the results hides
	 */
	public UISearchInfo(Activity activity, View root, final int searchDelayMs, int editTextId, int progressId, int clearButtonId, @Nullable View emptyTextView, @NonNull View keyboardView) {
		this.activity = activity;
		this.searchEditText = (EditText) root.findViewById(editTextId);
		this.progressView = root.findViewById(progressId);
		this.clearButton = root.findViewById(clearButtonId);
		this.emptyTextView = emptyTextView;
		this.keyboardView = keyboardView;
		this.setSearchStarted(false);
		this.updateButtonsVisibility();
		if (this.clearButton != null) {
			this.clearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UISearchInfo.this.searchEditText.setText("");
				}
			});
		}
		this.searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				UISearchInfo.this.updateButtonsVisibility();
				UISearchInfo.this.handler.removeCallbacks(UISearchInfo.this.pendingSearch);
				final String text = s.toString();
				UISearchInfo.this.pendingSearch = new Runnable() {
					@Override
					public void run() {
						UISearchInfo.this.startSearch(text);
					}
				};
				UISearchInfo.this.handler.postDelayed(UISearchInfo.this.pendingSearch, searchDelayMs);
			}
		});
	}
	
	
	private void updateButtonsVisibility() {
		boolean empty = this.getCurrentSearchText().isEmpty();
		if (this.clearButton != null) {
			this.clearButton.setVisibility(empty ? View.GONE : View.VISIBLE);
		}
		if (this.emptyTextView != null) {
			this.emptyTextView.setVisibility(empty ? View.VISIBLE : View.GONE);
		}
	}
	
	private void startSearch(String text) {
		if (text.trim().isEmpty()) {
			this.onEmptyTextSearch(null);
		}
		else {
			this.startSearchImpl(text);
		}
	}
	
	/**
	 * Runs a search for a non-empty text; by default {@link #performSearch}, with the progress view shown.
	 */
	protected void startSearchImpl(final String query) {
		this.setSearchStarted(true);
		this.performSearch(query, new Callback<List<T>>() {
			@Override
			public void result(@Nullable final List<T> results) {
				UISearchInfo.this.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// a result for an older text is dropped: a newer search is on its way
						if (query.equals(UISearchInfo.this.getCurrentSearchText())) {
							UISearchInfo.this.customSearchResult(results);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Searches a text; hands the results (null when there are none) to the callback. By default there are none.
	 */
	protected void performSearch(String searchText, Callback<List<T>> callback) {
		callback.result(null);
	}
	
	/**
	 * Called when the field was emptied; by default {@link #performSearch} runs with the empty text (a page that
	 * searches by reloading its list reloads it whole), then the results are cleared.
	 * @param callback run once done; can be null
	 */
	protected void onEmptyTextSearch(@Nullable final Runnable callback) {
		this.performSearch("", new Callback<List<T>>() {
			@Override
			public void result(@Nullable List<T> results) {
				UISearchInfo.this.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// a newer text is being searched: its results stay
						if (UISearchInfo.this.getCurrentSearchText().trim().isEmpty()) {
							UISearchInfo.this.customSearchResult(null);
						}
						if (callback != null) {
							callback.run();
						}
					}
				});
			}
		});
	}
	
	/**
	 * Called with new results.
	 * @param results the results, null when there are none
	 */
	protected void searchResultListChanged(@Nullable List<T> results) {
	}
	
	/**
	 * Called after a search ended.
	 */
	protected void onSearchOperationEnd() {
	}
	
	/**
	 * Ends a search with these results, however they were found, on the UI thread.
	 * @param results the results, null when there are none
	 */
	public void customSearchResult(@Nullable final List<T> results) {
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UISearchInfo.this.setSearchStarted(false);
				UISearchInfo.this.searchResultListChanged(results);
				UISearchInfo.this.onSearchOperationEnd();
			}
		});
	}
	
	/**
	 * Shows or hides the progress view.
	 */
	public void setSearchStarted(boolean started) {
		if (this.progressView != null) {
			this.progressView.setVisibility(started ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * @return the text of the search field
	 */
	@NonNull
	public String getCurrentSearchText() {
		return this.searchEditText.getText().toString();
	}
	
	/**
	 * @return the search field
	 */
	@NonNull
	public EditText getSearchEditText() {
		return this.searchEditText;
	}
	
	/**
	 * @return a scroll listener for the results list that hides the soft keyboard when the user scrolls
	 */
	@NonNull
	public AbsListView.OnScrollListener getOnListViewScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					AndroidUtils.hideSoftKeyboard(UISearchInfo.this.activity, UISearchInfo.this.keyboardView);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}
}
