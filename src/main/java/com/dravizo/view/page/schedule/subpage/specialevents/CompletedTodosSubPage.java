package com.dravizo.view.page.schedule.subpage.specialevents;

import android.support.annotation.NonNull;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.view.MainView;

public class CompletedTodosSubPage extends TodosAbstractSubPage {

	
	public CompletedTodosSubPage(MainView mainView) {
		super(mainView);
	}



	@Override
	public String getPageUniqueID() {
		// The prefix keeps this page's ID apart from the one the superclass would return.
		return "completed_todos_" + super.getPageUniqueID();
	}


	
	@Override
	protected int getTitleStringResId() {
		return R.string.completed_due_dates;
	}
	
	@Override
	protected boolean isRedAddButtonVisible() {
		return false;
	}
	
	
	@Override
	protected boolean isFiltered(final TodoEventInfo todo) {
		return !todo.isCompleted();
	}
	
	
	/**
	 * Adds nothing, so this list has no footer below its rows.
	 */
	@Override
	protected void addListViewFooter(final ListView listView) {
		
	}
	
	
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.COMPLETED_TODOS;
	}


}
