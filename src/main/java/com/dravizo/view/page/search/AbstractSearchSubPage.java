package com.dravizo.view.page.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.List;

/**
 * A page with a search bar and the list of results of what is typed in it. Subclasses run the
 * search, tell how each result shows, and what a tap on it does.
 *
 * @param <T> the type of the search results
 */
public abstract class AbstractSearchSubPage<T> extends AbstractSubPage {
	
	private EditText searchEditText;
	private OLLArrayAdapter<T> searchResultsAdapter;
	private TextView noResultsTextView;
	
	/**
	 * @param mainView the main view
	 */
	protected AbstractSearchSubPage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_search;
	}
	
	@Override
	protected void initComponents(View rootView) {
		this.searchEditText = (EditText) rootView.findViewById(R.id.component_search_bar_search_edittext);
		this.searchEditText.setHint(this.getSearchHintText());
		
		this.noResultsTextView = (TextView) rootView.findViewById(R.id.subpage_search_no_results_textview);
		this.noResultsTextView.setText(this.getNoResultsPlaceHolderText());
		this.noResultsTextView.setVisibility(View.GONE);
		
		this.searchResultsAdapter = new OLLArrayAdapter<T>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				T result = this.getItem(position);
				String imgUrl = AbstractSearchSubPage.this.getSearchResultImgUrl(result);
				SimpleListElementDisplay.SLEDParams.Builder params = new SimpleListElementDisplay.SLEDParams.Builder()
						.setLayout(AbstractSearchSubPage.this.getSearchResultRowLayout())
						.setIconBackgroundOutline(AbstractSearchSubPage.this.isSearchResultRowIconOutlined())
						.setIcon(imgUrl == null ? null : new AndroidImageLoaderUtils.OLLLoadableImage(imgUrl))
						.setHintIcon(AbstractSearchSubPage.this.getSearchResultHintImg(result))
						.setTitle(AbstractSearchSubPage.this.getSearchResultTitle(result))
						.setShortDescription(AbstractSearchSubPage.this.getSearchResultShortDescription(result))
						.setLongDescription(AbstractSearchSubPage.this.getSearchResultLongDescription(result));
				return SimpleListElementDisplay.getViewForListAdapter(AbstractSearchSubPage.this.controller.getMainActivity(), convertView, parent, params);
			}
		};
		
		ListView searchResultsListView = (ListView) rootView.findViewById(R.id.subpage_search_listview);
		searchResultsListView.setAdapter(this.searchResultsAdapter);
		searchResultsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(@NonNull AdapterView<?> parent, View view, int position, long id, @NonNull OLLAUIActionListenerCallback callback) {
				T result = AbstractSearchSubPage.this.searchResultsAdapter.getItem(position);
				AbstractSearchSubPage.this.actionClickOnSearchResult(result);
				callback.onUIActionCompleted(AbstractSearchSubPage.this.getSearchResultId(result));
			}
		});
		
		new UISearchInfo<T>(this.controller.getMainActivity(), rootView, R.id.component_search_bar_search_edittext, R.id.component_search_bar_progressbar, R.id.component_search_bar_clear_search_button) {
			@Override
			protected void performSearch(String searchString, Callback<List<T>> callback) {
				AbstractSearchSubPage.this.performSearch(searchString, callback);
			}
			
			@Override
			protected void searchResultListChanged(List<T> newResultsList) {
				AbstractSearchSubPage.this.setSearchResults(newResultsList);
			}
		};
	}
	
	/**
	 * Shows the results that pass the filter; when a typed search finds none, the no results text
	 * shows instead
	 * 
	 * @param results the results of the search, or null when there are none
	 */
	private void setSearchResults(@Nullable List<T> results) {
		final List<T> filteredResults = new ArrayList<T>();
		if (results != null) {
			for (int i = 0; i < results.size(); i++) {
				if (this.passesFilter(i, results.get(i))) {
					filteredResults.add(results.get(i));
				}
			}
		}
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AbstractSearchSubPage.this.searchResultsAdapter.clear();
				AbstractSearchSubPage.this.searchResultsAdapter.addAll(filteredResults);
				boolean searchTyped = AbstractSearchSubPage.this.searchEditText.getText().length() > 0;
				boolean showNoResults = searchTyped && filteredResults.isEmpty() && AbstractSearchSubPage.this.getNoResultsPlaceHolderText() != null;
				AbstractSearchSubPage.this.noResultsTextView.setVisibility(showNoResults ? View.VISIBLE : View.GONE);
			}
		});
	}
	
	/**
	 * Runs the search; the callback gets the results, or null if the search failed
	 */
	protected abstract void performSearch(String searchString, Callback<List<T>> result);
	
	/**
	 * @param indexInListQuery the index of the result in the search results
	 * @return whether the result is listed
	 */
	protected abstract boolean passesFilter(int indexInListQuery, T filteredResult);
	
	@NonNull
	protected abstract String getSearchHintText();
	
	/**
	 * @return the text shown when a search finds nothing, or null for none
	 */
	@Nullable
	protected abstract String getNoResultsPlaceHolderText();
	
	@NonNull
	protected abstract SimpleListElementDisplay.RowLayout getSearchResultRowLayout();
	
	protected abstract boolean isSearchResultRowIconOutlined();
	
	protected abstract int getSearchResultId(@NonNull T result);
	
	protected abstract String getSearchResultTitle(@NonNull T result);
	
	protected abstract String getSearchResultShortDescription(@NonNull T result);
	
	protected abstract String getSearchResultLongDescription(@NonNull T result);
	
	/**
	 * @return the url of the result's icon, or null for none
	 */
	protected abstract String getSearchResultImgUrl(@NonNull T result);
	
	/**
	 * @return the small image shown with the icon, or null for none
	 */
	protected abstract AndroidImageLoaderUtils.OLLLoadableImage getSearchResultHintImg(T result);
	
	/**
	 * Called when the user taps a result
	 */
	protected abstract void actionClickOnSearchResult(@NonNull T result);
	
}
