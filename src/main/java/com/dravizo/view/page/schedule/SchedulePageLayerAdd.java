/*
 * Builds the floating add-button menu of the schedule page and exposes the menu's open state for
 * back-button handling. Three options (a test, a due date and a generic event) each open an event
 * editor. Its start time is the next-hour default for the day that the subclass reports as
 * selected. Subclasses must supply that day, and it is read only when an option is tapped.
 */
package com.dravizo.view.page.schedule;

import android.view.View;

import com.dravizo.OLLAppBranding;
import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.fabmenuoverlay.FABMenuOption;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.UserEventEditSubPage;
import com.dravizo.view.uicomponents.OLLFABMenuOverlay;

import java.util.ArrayList;
import java.util.List;

public abstract class SchedulePageLayerAdd {
    
    
    /**
     * Looked up from the page view given to the constructor; both the back-button method and the
     * open-state method read its menu state.
     */
    private final OLLFABMenuOverlay fabMenuOverlay;
    
    
    /**
     * The page view must contain the overlay with id page_schedule_fab_menu_overlay, because it is
     * cast and used at once.
     */
    public SchedulePageLayerAdd(OLLController _controller, final MainView _mainView, View _pageView) {

        this.fabMenuOverlay = (OLLFABMenuOverlay) _pageView.findViewById(R.id.page_schedule_fab_menu_overlay);
        List<FABMenuOption> addButtonMenuOptions = new ArrayList<>();
        // The three options use category colours 0, 1 and 3, and each one carries its own
        // analytics action.
        addButtonMenuOptions.add(new FABMenuOption(R.drawable.flat_icon_calendar_test, OLLAppBranding.getCategoryColorForIndex(_controller.getMainActivity(), 0), R.string.new_test, new Runnable() {
            @Override
            public void run() {
                // The start time is computed when the option is tapped, not when the menu is
                // built, so it follows whatever day is selected at that moment; the test and due
                // date options pass 12 and 13 as the editor's third argument.
                _mainView.openPage(new UserEventEditSubPage(_mainView, Long.valueOf(getNewEventTimeStartTimeMillis()), 12, null));
            }
        }, OLLAAppAction.NEW_EXAM_TIME_BUTTON));
        addButtonMenuOptions.add(new FABMenuOption(R.drawable.flat_icon_calendar_todo, OLLAppBranding.getCategoryColorForIndex(_controller.getMainActivity(), 1), R.string.new_due_date, new Runnable() {
            @Override
            public void run() {
                _mainView.openPage(new UserEventEditSubPage(_mainView, Long.valueOf(getNewEventTimeStartTimeMillis()), 13, null));
            }
        }, OLLAAppAction.NEW_TODO_BUTTON));
        addButtonMenuOptions.add(new FABMenuOption(R.drawable.ic_event, OLLAppBranding.getCategoryColorForIndex(_controller.getMainActivity(), 3), R.string.new_event, new Runnable() {
            @Override
            public void run() {
                // The generic event uses the editor constructor that takes only a start time.
                _mainView.openPage(new UserEventEditSubPage(_mainView, Long.valueOf(getNewEventTimeStartTimeMillis())));
            }
        }, OLLAAppAction.NEW_EVENT));
        this.fabMenuOverlay.setFABMenuOptionList(_controller.getMainActivity(), addButtonMenuOptions);
    }
    
    /**
     * Returns the default start time of an event being created
     */
    private long getNewEventTimeStartTimeMillis() {
        // Hands the subclass's currently selected day to
        // UserEventEditSubPage.createNextHourStartTimeMillis.
        return UserEventEditSubPage.createNextHourStartTimeMillis(this.getCurrentlySelectedDay());
    }
    
    /**
     * Supplied by the subclass and read again on each tap.
     */
    protected abstract Day getCurrentlySelectedDay();
    
    /**
     * Returns true when the back press was consumed by closing an open menu, and false so the
     * caller handles it otherwise.
     */
    public boolean interceptBackButtonAction() {
        if(this.fabMenuOverlay.isMenuOpen()) {
            //If the FAB add button menu is open, we close it
            this.fabMenuOverlay.closeMenu();
            return true;
        }
        
        return false;
    }
    
    public boolean isOpen() {
        return this.fabMenuOverlay.isMenuOpen();
    }
    
}
