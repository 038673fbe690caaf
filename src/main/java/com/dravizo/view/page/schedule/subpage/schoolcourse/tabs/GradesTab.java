package com.dravizo.view.page.schedule.subpage.schoolcourse.tabs;

import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.view.MainView;

/**
 * The grades tab of a course page. Grades come only from a connected school account, so the tab
 * is shown only while the course has class times from an integration term, and it tells that the
 * account shares no grades for the course yet.
 */
public class GradesTab {
	
	/**
	 * The tab's index in the course page's pager, as declared in its layout (the last page)
	 */
	private static final int GRADES_PAGE_INDEX = 3;
	
	private final OLLViewPagerWrapper viewPager;
	private final CoursePageCommonInfo coursePageCommonInfo;
	private final View gradesPageView;
	
	private boolean tabShown = true;
	
	/**
	 * @param mainView the main view
	 * @param viewPager the course page's pager, whose last page is the grades page
	 * @param coursePageCommonInfo the course page's shared state
	 */
	public GradesTab(@NonNull MainView mainView, @NonNull OLLViewPagerWrapper viewPager, @NonNull CoursePageCommonInfo coursePageCommonInfo) {
		this.viewPager = viewPager;
		this.coursePageCommonInfo = coursePageCommonInfo;
		this.gradesPageView = viewPager.getInflatedPageView(GRADES_PAGE_INDEX);
		
		TextView emptyTextView = new TextView(mainView.getController().getMainActivity());
		emptyTextView.setGravity(Gravity.CENTER);
		emptyTextView.setText(R.string.no_grades_from_school_account);
		((ViewGroup) this.gradesPageView).addView(emptyTextView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Shows the tab if the course has integration class times, else hides it
	 */
	public void refreshListAdapterGradesRun() {
		boolean showTab = this.coursePageCommonInfo.hasIntegrationSemesterCourseTimes;
		if (showTab != this.tabShown) {
			this.tabShown = showTab;
			if (showTab) {
				this.viewPager.addTabView(this.gradesPageView);
			} else {
				this.viewPager.removeTabViewByIndex(GRADES_PAGE_INDEX);
			}
		}
	}
	
}
