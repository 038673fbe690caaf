/*
 * Shows a pull-to-refresh list of advisors grouped under the name of each semester calendar, and
 * lets the user choose phone or email to contact one. initComponents builds an anonymous feed
 * adapter whose refreshQuery fetches the calendar list, then requests each calendar's advisors one
 * after another, waiting on each request before going on. It hands queryResult a mixed list of
 * String headings and Advisor rows. createView, getItemViewType, getObjectId and ollIsEnabled all
 * branch on whether an item is an Advisor or a heading. A click on an Advisor row goes to the
 * static advisorClickedAction, which builds a choice dialog from the advisor's non-empty phone and
 * email.
 */
package com.dravizo.view.page.campusdirectory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Advisor;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

public class AdvisorsSubPage extends AbstractSubPage {

    /**
     * Holds both calendar-name headings (String) and Advisor rows, hence the Object element type;
     * it is assigned in initComponents, so refreshUI depends on initComponents having run first.
     */
    private AbstractFeedArrayAdapter<Object> advisorListAdapter;

    public AdvisorsSubPage(MainView mainView) {
        super(mainView);
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.ADVISORS;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.advisors;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_advisors;
    }


    @Override
    protected void initComponents(View subView) {
        final PullToRefreshListViewContainer advisorsListView = (PullToRefreshListViewContainer) subView.findViewById(R.id.subpage_advisors_listview);

        this.advisorListAdapter = new AbstractFeedArrayAdapter<Object>(this.controller.getMainActivity(), advisorsListView) {

            // View type numbers returned by getItemViewType; both must stay below the count of 2
            // given by getViewTypeCount.
            private static final int ITEM_VIEW_TYPE_ADVISOR = 0;
            private static final int ITEM_VIEW_TYPE_TITLE = 1;

            @Override
            protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
                // The same _start and _end range is passed to every calendar's advisor request, so
                // each calendar is paged with that one range.
                AdvisorsSubPage.this.controller.getScheduleManager().getSemestersList(new CallbackNN<List<UserCalendar>>() {

                    @Override
                    public void result(@NonNull List<UserCalendar> _allCalendars) {

                        // Flat list in display order, each calendar name followed by its advisors;
                        // e.g. calendar A with 2 advisors and calendar B with none gives ["A",
                        // adv1, adv2].
                        List<Object> allRes = new ArrayList<Object>();

                        for (UserCalendar c : _allCalendars) {
                            final List<Advisor> resultList = new ArrayList<Advisor>();

                            // Fetch the advisors of this calendar
                            GetRequestCallBack<ResourcesListResource<Advisor>> callback = new GetRequestCallBack<ResourcesListResource<Advisor>>() {

                                @Override
                                protected void requestResult(@Nullable ResourcesListResource<Advisor> _result) {
                                    // A null result counts as no advisors, so that calendar is
                                    // left out below.
                                    if (_result != null) {
                                        resultList.addAll(_result.resourcesList);
                                    }
                                }
                            };

                            AdvisorsSubPage.this.controller.getWebserviceAPISubController().getAdvisors(_start, _end, c.id, callback);

                            // resultList is filled only inside the callback, so it is read after
                            // this wait; without it the emptiness check could see a list that has
                            // not been filled yet.
                            callback.waitForRequestCompletion();
                            //We only include this child calendar in the list if it contains advisors.
                            if (!resultList.isEmpty()) {
                                allRes.add(c.name);
                                allRes.addAll(resultList);
                            }
                        }

                        // Called once, after every calendar has been queried, with the merged
                        // list.
                        queryResult(_start, _end, _preRunnable, _postRunnable, allRes);
                    }
                });

            }

            @Override
            protected View createView(final int position, Object object, ViewGroup parent, View cellView) {
                Object advisor = getItem(position);
                assert advisor != null;

                View root;
                // Advisor rows show the name plus whichever of phone and email are present, each
                // on its own line; any other item is drawn as a heading from its toString, which
                // for the Strings added above is the calendar name.
                if (advisor instanceof Advisor) {
                    Advisor newObject = (Advisor) advisor;

                    List<String> contactInfo = new ArrayList<String>();
                    if (Utils.isStringNullOrEmpty(newObject.phone) == false) {
                        contactInfo.add(newObject.phone);
                    }
                    if (Utils.isStringNullOrEmpty(newObject.email) == false) {
                        contactInfo.add(newObject.email);
                    }

                    // With neither phone nor email set, the description is null rather than an
                    // empty string.
                    SimpleListElementDisplay.SLEDParams.Builder params = new SimpleListElementDisplay.SLEDParams.Builder();
                    params.setTitle(newObject.name)
                            .setLongDescription(contactInfo.isEmpty() ? null : Utils.objectCollectionToStringWithSeparator(contactInfo, "\n"));
                    root = OLLListElementDisplay.getViewForListAdapter(AdvisorsSubPage.this.controller, cellView, parent, params);

                } else {

                    SimpleListElementDisplay.SimpleListTitleViewHolder viewHolder = OLLListElementDisplay.getTitleViewHolderForListAdapter(AdvisorsSubPage.this.controller, cellView, parent);
                    viewHolder.titleTextView.setText(advisor.toString());
                    root = viewHolder.rootView;
                }
                return root;
            }

            @Override
            protected int getObjectId(Object object) {
                // Advisors use their own id and headings the hash of their text; any other type
                // yields 0.
                if (object instanceof Advisor) {
                    Advisor a = (Advisor) object;
                    return a.id;
                } else if (object instanceof String) {
                    return object.hashCode();
                }
                return 0;
            }

            @Override
            protected boolean ollIsEnabled(int position) {
                // Only Advisors with a phone or an email are enabled, the same cases in which
                // advisorClickedAction has at least one choice to offer; headings and advisors
                // without contact data return false.
                Object object = getItem(position);

                if (object instanceof Advisor) {
                    Advisor advisor = (Advisor) object;
                    if (Utils.isStringNullOrEmpty(advisor.phone) == false
                            || Utils.isStringNullOrEmpty(advisor.email) == false) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                Object obj = getItem(position);
                // Must agree with the Advisor/heading branch in createView so that recycled cell
                // views match the kind of item they are reused for.
                return (obj instanceof Advisor) ? ITEM_VIEW_TYPE_ADVISOR : ITEM_VIEW_TYPE_TITLE;
            }

            @Override
            protected int getListRefreshMostRecentItemCount() {
                // Integer.MAX_VALUE is reported as the most-recent item count, the value tied to
                // the refreshMostRecent call made by refreshUI.
                return Integer.MAX_VALUE;
            }
        };
        advisorsListView.setAdapter(advisorListAdapter);

        advisorsListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

            @Override
            protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback callback) {

                // Headings are ignored here; only Advisor rows open the contact dialog and report
                // the advisor id to the action callback.
                Object element = advisorsListView.getListView().getItemAtPosition(_position);

                if (element != null && element instanceof Advisor) {
                    Advisor advisor = (Advisor) element;
                    AdvisorsSubPage.advisorClickedAction(AdvisorsSubPage.this.controller, advisor);
                    callback.onUIActionCompleted(advisor.id);
                }

            }
        });

        // Starts the first load only once the adapter and the click listener are both in place.
        this.refreshUI();
    }

    @Override
    public void refreshUI() {
        this.advisorListAdapter.refreshMostRecent();
    }

    /**
     * Static, so it needs only a controller and an advisor. Each choice pairs a label, an
     * analytics action and a Runnable that starts the call or the mail. With both fields set, the
     * dialog lists phone then email; with neither set, the list passed to the dialog is empty.
     */
    public static void advisorClickedAction(final OLLController controller, @NonNull final Advisor advisor) {
        List<AndroidUtils.MultiChoiceDialogChoice> choices = new ArrayList<AndroidUtils.MultiChoiceDialogChoice>();
        if (Utils.isStringNullOrEmpty(advisor.phone) == false) {
            // can dial
            choices.add(new AndroidUtils.MultiChoiceDialogChoice(R.string.advisor_phone_contact_choice_label, OLLAAppAction.ADVISOR_CONTACT_PHONE, new Runnable() {

                @Override
                public void run() {
                    controller.startCall(advisor.phone);
                }
            }));
        }
        if (Utils.isStringNullOrEmpty(advisor.email) == false) {
            // can email
            choices.add(new AndroidUtils.MultiChoiceDialogChoice(R.string.advisor_email_contact_choice_label, OLLAAppAction.ADVISOR_CONTACT_EMAIL, new Runnable() {

                @Override
                public void run() {
                    controller.startMail(advisor.email);
                }
            }));
        }

        AndroidUtils.showMultiChoiceDialog(controller.getMainActivity(), R.string.contact_by, choices);
    }

}
