/*
 * Shows a fixed list of course materials, given when the page is made, with no search. The base
 * list page gets its items from loadListItems, which hands back the stored copy. It then builds
 * each row from the material's JSON title and description. A tap reads the material's url from the
 * same JSON and opens a browser only when the url is non-empty. It then always reports the tap as
 * done.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourse;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.listandsearchpage.AbstractListAndSearchSubPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a course's materials (textbooks, documents): each row shows the material's title and
 * description; a tap on a material that has a url opens it.
 */
public class SchoolCourseMaterialListSubPage extends AbstractListAndSearchSubPage<SchoolCourseMaterial> {
	
	/**
	 * Own copy of the materials, never changed here, so every load returns the same items whatever
	 * the caller later does to its list.
	 */
	private final List<SchoolCourseMaterial> courseMaterialList;
	
	/**
	 * @param mainView the main view
	 * @param courseMaterialList the materials listed (copied)
	 */
	public SchoolCourseMaterialListSubPage(@NonNull MainView mainView, @NonNull List<SchoolCourseMaterial> courseMaterialList) {
		super(mainView);
		// Copied so the list shown stays as it was when the page was made.
		this.courseMaterialList = new ArrayList<>(courseMaterialList);
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.course_material;
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.COURSE_MATERIAL_LIST;
	}
	
	@Override
	protected int getEmptyStateTextViewTextResId() {
		return R.string.no_course_material;
	}
	
	@Nullable
	@Override
	protected SearchHandler<SchoolCourseMaterial> createSearchHandler() {
		// Null means this page has no search; only the stored materials are listed.
		return null;
	}
	
	@Override
	protected void loadListItems(@NonNull Callback<List<SchoolCourseMaterial>> callback) {
		// Answers at once with the stored list, so the base page gets its items within this same
		// call.
		callback.result(this.courseMaterialList);
	}
	
	@Override
	protected View getItemView(SchoolCourseMaterial material, View convertView, ViewGroup parent) {
		// Title and description are read by key from the material's JSON form, not from fields.
		SimpleListElementDisplay.SLEDParams.Builder params = new SimpleListElementDisplay.SLEDParams.Builder()
				.setLayout(SimpleListElementDisplay.RowLayout.SMALL_ROW)
				.setTitle(Utils.getJSONOptionalString(material.toJSONObject(), "title"))
				.setShortDescription(Utils.getJSONOptionalString(material.toJSONObject(), "description"));
		return SimpleListElementDisplay.getViewForListAdapter(this.controller.getMainActivity(), convertView, parent, params);
	}
	
	@Override
	protected void actionClickItem(SchoolCourseMaterial material, @NonNull OLLAUIActionListenerCallback callback) {
		String url = Utils.getJSONOptionalString(material.toJSONObject(), "url");
		// A material whose url is null or empty does nothing on tap, but the tap is still reported
		// done below.
		if (!Utils.isStringNullOrEmpty(url)) {
			this.controller.startWebBrowser(url);
		}
		// Reached on both paths, so the tap's action always completes.
		callback.onUIActionCompleted();
	}
	
}
