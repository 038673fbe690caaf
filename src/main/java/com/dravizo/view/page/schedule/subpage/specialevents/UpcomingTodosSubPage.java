package com.dravizo.view.page.schedule.subpage.specialevents;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.OLLRippleTouchFeedbackView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.UserEventEditSubPage;

public class UpcomingTodosSubPage extends TodosAbstractSubPage {


	public UpcomingTodosSubPage(MainView mainView) {
		super(mainView);
	}


	
	
	@Override
	protected int getTitleStringResId() {
		return R.string.upcoming_due_dates;
	}
	
	@Override
	protected boolean isRedAddButtonVisible() {
		return true;
	}
	
	@Override
	protected void actionAddButton(final OLLAUIActionListenerCallback callback) {
		// The editor gets the next-hour start time from UserEventEditSubPage, boxed as a Long,
		// followed by the fixed arguments 13 and null.
		this.openPage(new UserEventEditSubPage(this.mainView, Long.valueOf(UserEventEditSubPage.createNextHourStartTimeMillis()), 13, null));
		// The action is reported as completed only after the editor page has been opened.
		callback.onUIActionCompleted();
	}




	@Override
	protected boolean isFiltered(final TodoEventInfo todo) {
		return todo.isCompleted();
	}
	
	
	@Override
	protected void addListViewFooter(final ListView listView) {
		OLLButton footerButton = new OLLButton(this.controller.getMainActivity()){
			@Override
			protected void onMeasure (final int widthMeasureSpec, final int heightMeasureSpec){
				// The width spec passes through unchanged, while the height spec is replaced by
				// the int value dipToPixels gives for 48 dp.
				super.onMeasure(widthMeasureSpec, (int) AndroidUtils.dipToPixels(UpcomingTodosSubPage.this.controller.getMainActivity(), 48.0F));
			}
		};
		footerButton.setText(R.string.completed_due_dates);
		footerButton.setTextColor(AndroidUtils.getColor(this.controller.getMainActivity(),R.color.transparent));
		// The branding color flag is set after the text color.
		footerButton.setUsingBrandingColor(true);
		footerButton.setOllStyle(new OLLRippleTouchFeedbackView.Attrs(this.controller.getMainActivity(), null, 1));
		footerButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.COMPLETED_TODOS){
			@Override
			public void onClickImpl(final View v, final OLLAUIActionListenerCallback callback) {
				// The completed list opens as a new page on top of this one, so this list remains
				// underneath.
				UpcomingTodosSubPage.this.openPage(new CompletedTodosSubPage(UpcomingTodosSubPage.this.mainView));
				callback.onUIActionCompleted();
			}
		});
		listView.addFooterView(footerButton);
	}
	
	
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.TO_DO_LIST;
	}


}
