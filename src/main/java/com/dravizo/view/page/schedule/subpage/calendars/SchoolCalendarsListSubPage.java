package com.dravizo.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.listandsearchpage.AbstractListAndSearchSubPage;

import java.util.List;

/**
 * Lists the school's calendars of one type (5: academic, 6: orientation); a tap opens the
 * calendar, where the user subscribes to it. Opened in mode 1 (as from the orientation tile), the
 * page gives way to the calendar when the school has only one of that type.
 */
public class SchoolCalendarsListSubPage extends AbstractListAndSearchSubPage<UserCalendar> {
	
	/**
	 * Open mode: open the calendar directly when there is only one (0 always lists them)
	 */
	private static final int OPEN_SINGLE_CALENDAR = 1;
	
	/**
	 * The most calendars listed
	 */
	private static final int MAX_CALENDARS = 100;
	
	private final int calendarType;
	private final int openMode;
	
	/**
	 * @param mainView the main view
	 * @param calendarType the type of the calendars listed (5: academic, 6: orientation)
	 * @param openMode 0 to list the calendars, 1 to open the calendar directly when there is only one
	 */
	public SchoolCalendarsListSubPage(@NonNull MainView mainView, int calendarType, int openMode) {
		super(mainView);
		this.calendarType = calendarType;
		this.openMode = openMode;
	}
	
	@Override
	protected int getTitleStringResId() {
		return this.calendarType == 6 ? R.string.orientation_calendar : R.string.academic_calendar;
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SCHOOL_CALENDARS_LIST;
	}
	
	@Override
	protected int getEmptyStateTextViewTextResId() {
		return R.string.no_school_calendars;
	}
	
	@Nullable
	@Override
	protected SearchHandler<UserCalendar> createSearchHandler() {
		return null;
	}
	
	@Override
	protected void loadListItems(@NonNull final Callback<List<UserCalendar>> callback) {
		this.setHeaderWaitViewVisible(true);
		this.controller.getWebserviceAPISubController().getSchoolCalendars(this.calendarType, true, 1, MAX_CALENDARS, new GetRequestCallBack<ResourcesListResource<UserCalendar>>() {
			
			@Override
			protected void requestResult(ResourcesListResource<UserCalendar> resource) {
				SchoolCalendarsListSubPage page = SchoolCalendarsListSubPage.this;
				page.setHeaderWaitViewVisible(false);
				List<UserCalendar> calendars = resource == null ? null : resource.resourcesList;
				if (page.openMode == OPEN_SINGLE_CALENDAR && calendars != null && calendars.size() == 1) {
					page.closeSubPageWithoutAnimation();
					page.openPage(new SchoolCalendarDetailsSubPage(page.mainView, calendars.get(0).id));
				}
				callback.result(calendars);
			}
		});
	}
	
	@Override
	protected View getItemView(UserCalendar calendar, View convertView, ViewGroup parent) {
		SimpleListElementDisplay.SLEDParams.Builder params = new SimpleListElementDisplay.SLEDParams.Builder()
				.setLayout(SimpleListElementDisplay.RowLayout.SMALL_ROW)
				.setTitle(calendar.name)
				.setShortDescription(calendar.is_subscribed ? this.controller.getMainActivity().getString(R.string.subscribed) : null);
		return SimpleListElementDisplay.getViewForListAdapter(this.controller.getMainActivity(), convertView, parent, params);
	}
	
	@Override
	protected void actionClickItem(UserCalendar calendar, @NonNull OLLAUIActionListenerCallback callback) {
		this.openPage(new SchoolCalendarDetailsSubPage(this.mainView, calendar.id));
		callback.onUIActionCompleted(calendar.id);
	}
	
}
