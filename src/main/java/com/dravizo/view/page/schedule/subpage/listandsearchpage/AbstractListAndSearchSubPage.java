package com.dravizo.view.page.schedule.subpage.listandsearchpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A page listing items, with a search in its header when the subclass gives a
 * {@link SearchHandler}. While a search of at least {@link #getMinimumSearchCharNumber()}
 * characters is typed, the search results replace the list; a search that finds nothing shows
 * the handler's "no result" row.
 *
 * @param <T> the type of the items
 */
public abstract class AbstractListAndSearchSubPage<T> extends AbstractSubPage {
	
	/**
	 * Runs the searches of the page
	 */
	public interface SearchHandler<T> {
		
		/**
		 * Runs the search; the callback gets the results, or null if the search failed
		 */
		void performSearch(String query, Callback<List<T>> callback);
		
		/**
		 * @return the text of the row shown when a search finds nothing
		 */
		int getNoSearchResultTextResId();
		
		/**
		 * @return what a tap on the "no result" row does
		 */
		Runnable getNoSearchResultClickRunnable();
	}
	
	/**
	 * The header search, or null when the page has no search handler
	 */
	@Nullable
	protected UITitleSearchInfo<T> uiSearchInfo = null;
	
	private OLLArrayAdapter<T> itemsAdapter;
	private TextView emptyStateTextView;
	private TextView noSearchResultView;
	
	/**
	 * The items listed while no search is typed
	 */
	private List<T> listItems = new ArrayList<T>();
	
	/**
	 * @param mainView the main view
	 */
	protected AbstractListAndSearchSubPage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_list_and_search;
	}
	
	/**
	 * @return the text shown when the list is empty
	 */
	protected abstract int getEmptyStateTextViewTextResId();
	
	/**
	 * @return the search handler, or null for a page without search
	 */
	@Nullable
	protected abstract SearchHandler<T> createSearchHandler();
	
	/**
	 * Loads the items listed while no search is typed
	 */
	protected abstract void loadListItems(@NonNull Callback<List<T>> callback);
	
	/**
	 * @return the row showing the item
	 */
	protected abstract View getItemView(T item, View convertView, ViewGroup parent);
	
	/**
	 * Called when the user taps an item (of the list or of the search results). The callback is
	 * for the analytics of the tap.
	 */
	protected abstract void actionClickItem(T item, @NonNull OLLAUIActionListenerCallback callback);
	
	/**
	 * @return the number of characters from which a search is run
	 */
	protected int getMinimumSearchCharNumber() {
		return 2;
	}
	
	@Override
	protected void initComponents(View rootView) {
		this.emptyStateTextView = (TextView) rootView.findViewById(R.id.subpage_list_and_search_empty_state_textview);
		this.emptyStateTextView.setText(this.getEmptyStateTextViewTextResId());
		this.noSearchResultView = (TextView) rootView.findViewById(R.id.subpage_list_and_search_no_search_result_textview);
		this.noSearchResultView.setVisibility(View.GONE);
		
		this.itemsAdapter = new OLLArrayAdapter<T>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				return AbstractListAndSearchSubPage.this.getItemView(this.getItem(position), convertView, parent);
			}
		};
		ListView listView = (ListView) rootView.findViewById(R.id.subpage_list_and_search_listview);
		listView.setAdapter(this.itemsAdapter);
		listView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(@NonNull AdapterView<?> parent, View view, int position, long id, @NonNull OLLAUIActionListenerCallback callback) {
				AbstractListAndSearchSubPage.this.actionClickItem(AbstractListAndSearchSubPage.this.itemsAdapter.getItem(position), callback);
			}
		});
		
		final SearchHandler<T> searchHandler = this.createSearchHandler();
		this.setSearchButtonVisible(searchHandler != null);
		if (searchHandler != null) {
			this.noSearchResultView.setText(searchHandler.getNoSearchResultTextResId());
			this.noSearchResultView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					searchHandler.getNoSearchResultClickRunnable().run();
					callback.onUIActionCompleted();
				}
			});
			this.uiSearchInfo = new UITitleSearchInfo<T>(this.controller.getMainActivity(), this, rootView) {
				@Override
				protected void performSearch(String query, Callback<List<T>> callback) {
					if (AbstractListAndSearchSubPage.this.isSearchTyped()) {
						searchHandler.performSearch(query, callback);
					} else {
						callback.result(null);
					}
				}
				
				@Override
				protected void searchResultListChanged(List<T> newResultsList) {
					AbstractListAndSearchSubPage.this.showItems(newResultsList);
				}
			};
		}
		
		this.refreshUI();
	}
	
	/**
	 * Loads the list again; it shows unless a search is typed
	 */
	@Override
	protected void refreshUIImpl(final Runnable refreshEndRunnable) {
		this.loadListItems(new Callback<List<T>>() {
			@Override
			public void result(@Nullable List<T> items) {
				AbstractListAndSearchSubPage.this.listItems = items == null ? new ArrayList<T>() : items;
				if (!AbstractListAndSearchSubPage.this.isSearchTyped()) {
					AbstractListAndSearchSubPage.this.showItems(null);
				}
				refreshEndRunnable.run();
			}
		});
	}
	
	private boolean isSearchTyped() {
		return this.uiSearchInfo != null && this.uiSearchInfo.getCurrentSearchText().trim().length() >= this.getMinimumSearchCharNumber();
	}
	
	/**
	 * Shows the search results while a search is typed, else the list
	 * 
	 * @param searchResults the search results, or null
	 */
	private void showItems(@Nullable List<T> searchResults) {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AbstractListAndSearchSubPage<T> page = AbstractListAndSearchSubPage.this;
				boolean searching = page.isSearchTyped();
				List<T> items = searching ? (searchResults == null ? new ArrayList<T>() : searchResults) : page.listItems;
				page.itemsAdapter.clear();
				page.itemsAdapter.addAll(items);
				page.emptyStateTextView.setVisibility(!searching && items.isEmpty() ? View.VISIBLE : View.GONE);
				page.noSearchResultView.setVisibility(searching && items.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}
	
}
