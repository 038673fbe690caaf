package com.dravizo.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;

import java.util.List;

/**
 * Adapter of a list filled page by page from a remote source. Ranges are 1-based and inclusive:
 * {@link #refreshMostRecent()} asks for 1..{@link #getListRefreshMostRecentItemCount()} and replaces the content with
 * the answer; showing the last row asks for the next range after the last item, until a page shorter than the range
 * ends the list ({@link #endReached}) or a load fails (then only a refresh asks again). The subclass fetches a range
 * in {@link #refreshQuery(int, int, Runnable, Runnable)} and hands the answer, from any thread, to one of the
 * queryResult methods. While a page loads a wait view shows below the rows; an empty list shows
 * {@link #getEmptyStateFooterView()}, a failed load {@link #getLoadFailedStateFooterView()}. The list gets footers
 * only, so its positions stay the adapter's.
 *
 * @param <T> the type of the items
 */
public abstract class AbstractFeedArrayAdapter<T> extends OLLArrayAdapter<T> {
	
	private static final Runnable NOTHING = new Runnable() {
		@Override
		public void run() {
		}
	};
	
	private static final int DEFAULT_PAGE_SIZE = 20;
	
	/** the list showing this adapter's items */
	@NonNull
	protected final ListView listView;
	
	/** whether the last page has been received */
	protected boolean endReached = false;
	
	private boolean querying = false;
	
	/** how many received items were left out (ignored or already present) since the content was last replaced */
	private int skippedCount = 0;
	
	/** whether the last load failed: the next range is then asked only through a refresh */
	private boolean loadFailed = false;
	
	@NonNull
	private final FrameLayout footerContainer;
	
	@NonNull
	private final ProgressBar waitView;
	
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	
	
	/**
	 * @param context the context
	 * @param container the pull to refresh list showing the items
	 */
	public AbstractFeedArrayAdapter(@NonNull Context context, @NonNull PullToRefreshListViewContainer container) {
		this(context, container.getListView());
	}
	
	/**
	 * @param context the context
	 * @param listView the list showing the items
	 */
	public AbstractFeedArrayAdapter(@NonNull Context context, @NonNull ListView listView) {
		super(context, android.R.layout.simple_list_item_1);
		this.listView = listView;
		this.footerContainer = new FrameLayout(context);
		listView.addFooterView(this.footerContainer, null, false);
		this.waitView = new ProgressBar(context);
		this.waitView.setVisibility(View.GONE);
		if (this.getListWaitViewPosition() >= 0) {
			FrameLayout waitViewContainer = new FrameLayout(context);
			waitViewContainer.addView(this.waitView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			listView.addFooterView(waitViewContainer, null, false);
		}
	}
	
	
	/**
	 * Fetches the items of a range and hands them to a queryResult method, passing the range and runnables on.
	 * @param start the first position, from 1
	 * @param end the last position, included
	 * @param preRunnable to pass on
	 * @param postRunnable to pass on
	 */
	protected abstract void refreshQuery(int start, int end, Runnable preRunnable, Runnable postRunnable);
	
	/**
	 * Fetches one item again and hands it to {@link #queryResult(int, Object)}; does nothing by default.
	 * @param itemId the id of the item
	 */
	protected void refreshQuery(int itemId) {
	}
	
	/**
	 * @return the id of an item
	 */
	protected abstract int getObjectId(T object);
	
	/**
	 * Builds the row of an item.
	 */
	protected abstract View createView(int position, T object, ViewGroup parent, View convertView);
	
	/**
	 * @return the size of the first page
	 */
	protected int getListRefreshMostRecentItemCount() {
		return DEFAULT_PAGE_SIZE;
	}
	
	/**
	 * @return the size of the following pages
	 */
	protected int getListRefreshOlderItemCount() {
		return DEFAULT_PAGE_SIZE;
	}
	
	/**
	 * @return 0 to show the wait view below the rows while a page loads, -1 for none (the page shows its own)
	 */
	protected int getListWaitViewPosition() {
		return 0;
	}
	
	/**
	 * @return the row to select after the content was replaced by a first page; null to leave the list as it is
	 */
	@Nullable
	protected Integer getPositionAfterClearRefresh() {
		return null;
	}
	
	/**
	 * @return the view shown below an empty list; null for none
	 */
	@Nullable
	protected View getEmptyStateFooterView() {
		return null;
	}
	
	/**
	 * @return the view shown below the list when a page could not be loaded; null for none
	 */
	@Nullable
	protected View getLoadFailedStateFooterView() {
		return null;
	}
	
	/**
	 * @return whether a received item is already in the list (same kind and id), and so is left out
	 */
	protected boolean isDuplicateObject(T object) {
		int id = this.getObjectId(object);
		for (int i = 0; i < super.getCount(); i++) {
			if (this.getObjectId(this.getItem(i)) == id && this.getItem(i).getClass() == object.getClass()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @return whether a received item is left out; false by default
	 */
	protected boolean isIgnoredObject(T object) {
		return false;
	}
	
	/**
	 * Called on the UI thread after each change of the content.
	 */
	protected void listContentChanged() {
	}
	
	/**
	 * Called after a page was added.
	 * @param startIndexInList the position of the first added item
	 * @param numElementsAdded how many items were added
	 */
	protected void setSelectionAfterAdding(int startIndexInList, int numElementsAdded) {
	}
	
	
	/**
	 * Asks for the first page again; its answer replaces the content.
	 */
	public void refreshMostRecent() {
		this.refreshMostRecent(null);
	}
	
	/**
	 * Asks for the first page again; its answer replaces the content.
	 * @param requestSuccessRun run once the answer replaced the content; can be null
	 */
	public void refreshMostRecent(@Nullable final Runnable requestSuccessRun) {
		this.query(1, this.getListRefreshMostRecentItemCount(), new Runnable() {
			@Override
			public void run() {
				AbstractFeedArrayAdapter.this.clear();
				AbstractFeedArrayAdapter.this.endReached = false;
				AbstractFeedArrayAdapter.this.skippedCount = 0;
			}
		}, new Runnable() {
			@Override
			public void run() {
				Integer position = AbstractFeedArrayAdapter.this.getPositionAfterClearRefresh();
				if (position != null) {
					AbstractFeedArrayAdapter.this.listView.setSelection(position);
				}
				if (requestSuccessRun != null) {
					requestSuccessRun.run();
				}
			}
		});
	}
	
	private void query(int start, int end, Runnable preRunnable, Runnable postRunnable) {
		this.querying = true;
		this.loadFailed = false;
		// callers may ask from a request callback's thread; views change on the UI thread
		this.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				AbstractFeedArrayAdapter.this.footerContainer.removeAllViews();
				AbstractFeedArrayAdapter.this.waitView.setVisibility(View.VISIBLE);
			}
		});
		this.refreshQuery(start, end, preRunnable, postRunnable);
	}
	
	/**
	 * Hands on a failed load of a range.
	 */
	protected void queryResult(int start, int end, Runnable preRunnable, Runnable postRunnable) {
		this.queryResult(start, end, preRunnable, postRunnable, (List<T>) null);
	}
	
	/**
	 * Hands on the answer for a range (a list of items of this adapter's type); null for a failed load.
	 */
	@SuppressWarnings("unchecked")
	protected void queryResult(int start, int end, Runnable preRunnable, Runnable postRunnable, @Nullable ResourcesListResource<?> resource) {
		this.queryResult(start, end, preRunnable, postRunnable, resource == null ? null : (List<? extends T>) resource.resourcesList);
	}
	
	/**
	 * Hands on the items of a range; null for a failed load.
	 */
	protected void queryResult(final int start, final int end, final Runnable preRunnable, final Runnable postRunnable, @Nullable final List<? extends T> items) {
		this.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				AbstractFeedArrayAdapter.this.applyQueryResult(start, end, preRunnable, postRunnable, items);
			}
		});
	}
	
	private void applyQueryResult(int start, int end, Runnable preRunnable, Runnable postRunnable, @Nullable List<? extends T> items) {
		this.querying = false;
		this.waitView.setVisibility(View.GONE);
		if (items == null) {
			this.loadFailed = true;
			this.setFooter(this.getLoadFailedStateFooterView());
			this.listContentChanged();
			return;
		}
		preRunnable.run();
		int startIndex = super.getCount();
		this.setNotifyOnChange(false);
		for (T item : items) {
			if (!this.isIgnoredObject(item) && !this.isDuplicateObject(item)) {
				this.add(item);
			}
		}
		this.skippedCount += items.size() - (super.getCount() - startIndex);
		this.endReached = items.size() < (long) end - start + 1;
		this.notifyDataSetChanged();
		if (this.endReached && super.getCount() == 0) {
			this.setFooter(this.getEmptyStateFooterView());
		}
		postRunnable.run();
		this.listContentChanged();
		this.setSelectionAfterAdding(startIndex, super.getCount() - startIndex);
	}
	
	private void setFooter(@Nullable View footer) {
		this.footerContainer.removeAllViews();
		if (footer != null) {
			this.footerContainer.addView(footer);
		}
	}
	
	/**
	 * Hides the view shown below an empty list.
	 */
	public void hideContentEmptyView() {
		this.footerContainer.removeAllViews();
	}
	
	/**
	 * Fetches the item with this id again (see {@link #refreshQuery(int)}).
	 */
	public void updateItemWithId(int itemId) {
		this.refreshQuery(itemId);
	}
	
	/**
	 * Hands on the item fetched again: it replaces the item with its id; null removes that item.
	 */
	protected void queryResult(final int itemId, @Nullable final T item) {
		this.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				int index = AbstractFeedArrayAdapter.this.indexOfId(itemId);
				if (index >= 0) {
					AbstractFeedArrayAdapter.this.remove(AbstractFeedArrayAdapter.this.getItem(index));
					if (item != null) {
						AbstractFeedArrayAdapter.this.insert(item, index);
					}
					AbstractFeedArrayAdapter.this.listContentChanged();
				}
			}
		});
	}
	
	/**
	 * Removes the item with this id.
	 */
	public void removeItemWithId(int itemId) {
		this.queryResult(itemId, null);
	}
	
	/**
	 * Adds an item at the top of the list and shows it.
	 */
	public void insertAtStart(T item) {
		this.insertAtStartWithoutScrolling(item);
		this.listView.setSelection(0);
	}
	
	/**
	 * Adds an item at the top of the list.
	 */
	public void insertAtStartWithoutScrolling(T item) {
		this.insert(item, 0);
		this.listContentChanged();
	}
	
	private int indexOfId(int itemId) {
		for (int i = 0; i < super.getCount(); i++) {
			if (this.getObjectId(this.getItem(i)) == itemId) {
				return i;
			}
		}
		return -1;
	}
	
	private void runOnUIThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		}
		else {
			this.uiHandler.post(runnable);
		}
	}
	
	@Override
	@NonNull
	public View ollGetView(int position, View convertView, ViewGroup parent) {
		if (position == super.getCount() - 1 && !this.endReached && !this.querying && !this.loadFailed) {
			// asked after the list's layout pass, which an answer given at once would disturb
			this.querying = true;
			final int start = super.getCount() + this.skippedCount + 1;
			this.uiHandler.post(new Runnable() {
				@Override
				public void run() {
					AbstractFeedArrayAdapter.this.query(start, start + AbstractFeedArrayAdapter.this.getListRefreshOlderItemCount() - 1, NOTHING, NOTHING);
				}
			});
		}
		return this.createView(position, this.getItem(position), parent, convertView);
	}
	
	/**
	 * Builds a footer: an icon, a text and, when a button text is given, a button.
	 * @param context the context
	 * @param iconResId the icon drawable
	 * @param text the text
	 * @param buttonText the button text; null for no button
	 * @param buttonListener the button listener
	 * @return the footer
	 */
	protected View createFooterView(Context context, int iconResId, String text, @Nullable String buttonText, @Nullable OLLAOnClickListener buttonListener) {
		LinearLayout footer = new LinearLayout(context);
		footer.setOrientation(LinearLayout.VERTICAL);
		footer.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView icon = new ImageView(context);
		icon.setImageResource(iconResId);
		footer.addView(icon);
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setText(text);
		footer.addView(textView);
		if (buttonText != null) {
			Button button = new Button(context);
			button.setText(buttonText);
			button.setOnClickListener(buttonListener);
			footer.addView(button);
		}
		return footer;
	}
	
	/**
	 * Builds a footer holding a button that asks for the first page again.
	 * @param context the context
	 * @param buttonText the button text
	 * @return the footer
	 */
	protected View createFooterViewForRefreshAction(Context context, String buttonText) {
		Button button = new Button(context);
		button.setText(buttonText);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbstractFeedArrayAdapter.this.refreshMostRecent();
			}
		});
		return button;
	}
}
