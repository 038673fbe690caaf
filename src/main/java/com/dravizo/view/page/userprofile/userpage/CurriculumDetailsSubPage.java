/*
 * Builds a read-only list of label and value rows for one curriculum on top of the list-and-search
 * page, with no search handler. loadListItems assembles the rows at once in a fixed order and
 * hands them to the callback; getItemView resolves each row's label resource to text through the
 * main activity; a tap only completes its action callback. If every field is empty the list is
 * empty, and the page supplies no_description as its empty-state text.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserCurriculum;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.listandsearchpage.AbstractListAndSearchSubPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of one of the user's curricula (of a term): faculty, program, degree, status, type
 * and year of study. Each row is a label and its value; empty values are left out.
 */
public class CurriculumDetailsSubPage extends AbstractListAndSearchSubPage<Tuple2NN<Integer, String>> {
	
	/**
	 * Read only in loadListItems, so each load reflects the curriculum's fields at that moment.
	 */
	private final UserCurriculum curriculum;
	
	/**
	 * @param mainView the main view
	 * @param curriculum the curriculum shown
	 */
	public CurriculumDetailsSubPage(@NonNull MainView mainView, @NonNull UserCurriculum curriculum) {
		super(mainView);
		this.curriculum = curriculum;
		// Set in the constructor, so the title is in place before any rows load.
		this.setTitleString(curriculum.name);
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CURRICULUM_DETAILS;
	}
	
	@Override
	protected int getEmptyStateTextViewTextResId() {
		return R.string.no_description;
	}
	
	@Nullable
	@Override
	protected SearchHandler<Tuple2NN<Integer, String>> createSearchHandler() {
		return null;
	}
	
	@Override
	protected void loadListItems(@NonNull Callback<List<Tuple2NN<Integer, String>>> callback) {
		// Row order is the order of the addRow calls below: faculty first, year of study last.
		List<Tuple2NN<Integer, String>> rows = new ArrayList<>();
		addRow(rows, R.string.curriculum_faculty, this.curriculum.faculty_name);
		addRow(rows, R.string.curriculum_program, this.curriculum.program_name);
		addRow(rows, R.string.curriculum_degree, this.curriculum.degree_name);
		addRow(rows, R.string.curriculum_academic_status, this.curriculum.academic_status);
		addRow(rows, R.string.curriculum_type, this.curriculum.curriculum_type);
		addRow(rows, R.string.curriculum_year_of_study, this.curriculum.year_of_study);
		// The callback gets its result once, synchronously, within this call.
		callback.result(rows);
	}
	
	/**
	 * Leaves out null and empty values, so no null reaches the non-null tuple; with an empty
	 * program_name the degree row directly follows the faculty row.
	 */
	private static void addRow(List<Tuple2NN<Integer, String>> rows, int labelResId, @Nullable String value) {
		if (!Utils.isStringNullOrEmpty(value)) {
			rows.add(new Tuple2NN<>(labelResId, value));
		}
	}
	
	@Override
	protected View getItemView(Tuple2NN<Integer, String> row, View convertView, ViewGroup parent) {
		// The row holds only the label's string resource id, so its text is looked up each time a
		// row view is built.
		SimpleListElementDisplay.SLEDParams.Builder params = new SimpleListElementDisplay.SLEDParams.Builder()
				.setLayout(SimpleListElementDisplay.RowLayout.SMALL_ROW)
				.setTitle(this.controller.getMainActivity().getString(row.get1()))
				.setShortDescription(row.get2());
		return SimpleListElementDisplay.getViewForListAdapter(this.controller.getMainActivity(), convertView, parent, params);
	}
	
	@Override
	protected void actionClickItem(Tuple2NN<Integer, String> row, @NonNull OLLAUIActionListenerCallback callback) {
		// the rows only show values
		callback.onUIActionCompleted();
	}
	
}
