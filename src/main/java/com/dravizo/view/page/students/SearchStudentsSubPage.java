/*
 * Searches students by name through the web-service API and shows each match as a big round row.
 * Each row uses the username as title, the avatar thumbnail as image and the looking_for text as
 * long description. Every result is kept, and tapping a row opens that user's page by id.
 */
package com.dravizo.view.page.students;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.search.AbstractSearchSubPage;
import com.dravizo.view.page.userprofile.userpage.UserSubPage;

public class SearchStudentsSubPage extends AbstractSearchSubPage<User> {

	public SearchStudentsSubPage(MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.STUDENTS_SEARCH;
	}
	
	@Override
	protected boolean passesFilter(int indexInListQuery, User filteredResult) {
		// No client-side filtering: every user returned by the server is shown.
		return true;
	}
	
	@Override
	protected void performSearch(String searchString, final Callback result) {
		// The search string is sent to the server as is, and the reply arrives through the
		// callback.
		this.controller.getWebserviceAPISubController().getUserListFromName(searchString, new GetRequestCallBack<ResourcesListResource<User>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<User> resourcesList) {
				// A null response is passed on as a null result; otherwise only the inner user
				// list is handed back.
				if(resourcesList == null) {
					result.result(null);
				} else {
					result.result(resourcesList.resourcesList);
				}
			}
		});
	}

	
	@Override
	@NonNull
	protected String getSearchHintText() {
		return this.controller.getMainActivity().getString(com.dravizo.R.string.search_users);
	}

	@Override
	@NonNull
	protected SimpleListElementDisplay.RowLayout getSearchResultRowLayout() {
		return SimpleListElementDisplay.RowLayout.BIG_ROW_ROUND;
	}

	@Override
	protected boolean isSearchResultRowIconOutlined() {
		return false;
	}



	@Override
	protected String getSearchResultShortDescription(@NonNull User result) {
		// No short description is supplied for users.
		return null;
	}

	@Override
	protected AndroidImageLoaderUtils.OLLLoadableImage getSearchResultHintImg(User result) {
		return null;
	}

	@Override
	protected void actionClickOnSearchResult(@NonNull User result) {
		// Opens the user page from the id alone, not from the search result object.
		this.mainView.openPage(new UserSubPage(this.mainView, result.id));
	}

	@Override
	protected int getSearchResultId(@NonNull User result) {
		return result.id;
	}

	@Override
	protected String getSearchResultTitle(@NonNull User result) {
		return result.username;
	}

	@Override
	protected String getSearchResultImgUrl(@NonNull User result) {
		return result.avatar_thumb_url;
	}

	@Nullable
	@Override
	protected String getNoResultsPlaceHolderText() {
		return this.controller.getMainActivity().getString(com.dravizo.R.string.no_user_found_with_that_name);
	}

	@Override
	protected String getSearchResultLongDescription(@NonNull User result) {
		// The user's looking_for text fills the long description.
		return result.looking_for;
	}
	
	
}
