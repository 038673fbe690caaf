package com.dravizo.view.page.schedule.subpage.specialevents;

import android.support.annotation.Nullable;

import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;

import java.util.ArrayList;
import java.util.List;

public abstract class TodosAbstractSubPage extends SpecialEventsAbstractSubPage<TodoEventInfo> {

	TodosAbstractSubPage(MainView mainView) {
		super(mainView);
	}


	@Override
	protected void eventRowClicked(final TodoEventInfo todo) {
		this.openPage(new UserEventDisplaySubPage(this.mainView, todo.getEventId()));
	}
	
	@Override
	protected Integer getEventId(@Nullable final TodoEventInfo todo) {
		if (todo == null) {
			return null;
		} else {
			return todo.getEventId();
		}
	}
	
	
	@Override
	protected void getEvents(final Callback<List<TodoEventInfo>> callback) {
		// remove from the list the one we don't want to display
		this.controller.getScheduleManager().getTodosList(new Callback<List<TodoEventInfo>>() {

			@Override
			public void result(@Nullable final List<TodoEventInfo> todosList) {
				// A null or empty list becomes a new empty list, so refreshRun never gets null
				// from this path.
				if(todosList == null || todosList.isEmpty()) {
					callback.result(new ArrayList<TodoEventInfo>());
				}else {
					final List<TodoEventInfo> filteredTodosList = new ArrayList<>();
					for (final TodoEventInfo event : todosList) {
						if(!TodosAbstractSubPage.this.isFiltered(event)) {
							filteredTodosList.add(event);
						}
					}
					
					callback.result(filteredTodosList);
				}
			}

		});
	}
	
	protected abstract boolean isFiltered(TodoEventInfo todo);
	
	@Override
	protected CalendarEventDisplay.DisplayableUserEvent toDisplayableUserEvent(final TodoEventInfo todo) {
		return CalendarEventDisplay.DisplayableUserEvent.create(
				this.controller
				, todo.getUserEvent()
				, todo.getAssociatedUserCalendar()
				, todo.getAssociatedSchoolCourseInfo());
	}
	
}
