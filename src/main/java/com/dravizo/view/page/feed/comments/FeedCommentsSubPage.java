/*
 * Shows the comments of one campus wall thread as a page. The page can be built from a thread id,
 * from a thread object, or from JSON through BUILDER and PageParams. When the params carry no
 * thread object, initComponents fetches it through the webservice sub-controller and posts
 * initComponents2 to the UI thread; if the fetch returns null, the page closes. initComponents2
 * attaches the comment list adapter, wires the new-comment button and a model listener that
 * prepends newly posted comments for this thread. It then requests the most recent comments. The
 * thread list adapter built in the constructor is passed to the comment adapter and never loads
 * anything itself.
 */
package com.dravizo.view.page.feed.comments;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.InvertedListAdapter;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.OLLNotificationsManager.NotificationsTag;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.feed.AbstractCampusWallThreadListViewAdapter;
import com.dravizo.view.page.feed.AbstractFeedSubPage;
import com.dravizo.view.page.feed.CampusThreadCommentListAdapter;
import com.dravizo.view.page.feed.createmessage.CreateCWTCommentSubPage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeedCommentsSubPage extends AbstractFeedSubPage {
    
    // /////////////////////////////////////////////////////////////////////////
    // Page Builder
    // /////////////////////////////////////////////////////////////////////////
    
    public static final PageFactory.AbstractPageParams.AbstractPageBuilder<FeedCommentsSubPage> BUILDER = new PageFactory.AbstractPageParams.AbstractPageBuilder<FeedCommentsSubPage>() {
        // Casts the generic params back to PageParams, so params of another type throw
        // ClassCastException. Pages restored this way have no notified post and are not in
        // like-only mode.
        @Override
        public FeedCommentsSubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<FeedCommentsSubPage> abstractParams) {
            return new FeedCommentsSubPage(mainView, (PageParams) abstractParams, null, false);
        }
        
        @Override
        public PageFactory.AbstractPageParams<FeedCommentsSubPage> buildPageParams(JSONObject json) throws JSONException {
            // Rebuilds params from saved JSON; see the JSON constructor for which keys are
            // required.
            return new PageParams(json);
        }
    };
    
    
    // /////////////////////////////////////////////////////////////////////////
    // Page Params
    // /////////////////////////////////////////////////////////////////////////
    
    private static class PageParams extends PageFactory.AbstractPageParams<FeedCommentsSubPage> {
        
        /**
         * Always set, even when the thread object is absent, so it is the key used for fetching
         * and for notifications.
         */
        public final int campusWallThreadId;
        /**
         * May be null; a null value makes initComponents fetch the thread before building the
         * list.
         */
        public final CampusWallThread campusWallThread;
        
        public PageParams(int campusWallThreadId, CampusWallThread campusWallThread) {
            this.campusWallThreadId = campusWallThreadId;
            this.campusWallThread = campusWallThread;
        }

        
        /**
         * "campusWallThreadId" is required, because getInt throws JSONException when it is missing
         * or not a number. The embedded thread is optional: its JSON is turned back into a string
         * and parsed by ResourceFactory.
         */
        public PageParams(JSONObject json) throws JSONException {
            super(json);
            this.campusWallThreadId = json.getInt("campusWallThreadId");
            
            if(json.has("campusWallThread")) {
                this.campusWallThread = ResourceFactory.createResourceFromJSON(CampusWallThread.class, json.get("campusWallThread").toString());
            }else {
                this.campusWallThread = null;
            }
        }
        
    }

    // /////////////////////////////////////////////////////////////////////////
    // Components
    // /////////////////////////////////////////////////////////////////////////
    
    private CampusThreadCommentListAdapter commentsListAdapter;
    /**
     * Created once in the constructor with an empty refreshQuery. Its list container is never
     * added to this page's layout.
     */
    private final AbstractCampusWallThreadListViewAdapter wallThreadListViewAdapter;

    // /////////////////////////////////////////////////////////////////////////
    // Constructor
    // /////////////////////////////////////////////////////////////////////////
    
    public FeedCommentsSubPage(MainView mainView, int campusWallThreadId) {
        // No notified post and not like-only.
        this(mainView, campusWallThreadId, null, false);
    }

    
    public FeedCommentsSubPage(MainView mainView, int campusWallThreadId, Integer notifiedPostId, boolean notifiedContentLikeOnly) {
        // No thread object is given, so initComponents will fetch it by id.
        this(mainView, new PageParams(campusWallThreadId, null), notifiedPostId, notifiedContentLikeOnly);
    }
    
    
    public FeedCommentsSubPage(MainView mainView, CampusWallThread thread) {
        // Reads thread.id directly, so a null thread throws NullPointerException here.
        this(mainView, new PageParams(thread.id, thread), null, false);
    }
    
    
    public FeedCommentsSubPage(MainView mainView, PageParams params, Integer notifiedPostId, boolean notifiedContentLikeOnly) {
        super(mainView, params, notifiedPostId, notifiedContentLikeOnly);
        // The PullToRefreshListViewContainer is created only to satisfy the adapter's constructor.
        // The notified post and like-only flag are forwarded unchanged.
        this.wallThreadListViewAdapter = new AbstractCampusWallThreadListViewAdapter(this.mainView, this, new PullToRefreshListViewContainer(this.controller.getMainActivity()), notifiedPostId, 0, notifiedContentLikeOnly) {
            @Override
            protected void refreshQuery(int newPage, int newMax, Runnable requestSuccessRun, Runnable requestFailRun) {
                // Intentionally empty: this adapter never loads threads.
            }
        };
    }

    // /////////////////////////////////////////////////////////////////////////
    // Overrided Methods
    // /////////////////////////////////////////////////////////////////////////

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.CAMPUS_FEED_COMMENT;
    }
    
    
    @Override
    public int getLayoutID() {
        return R.layout.subpage_campus_thread_comments;
    }

    
    @Override
    public PageParams getPageParams() {
        // The cast holds because every constructor hands a PageParams to the superclass.
        return (PageParams) super.getPageParams();
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.comments;
    }
    
    
    @Override
    protected void getViewedNotification(List<Tuple2NN<NotificationsTag, Integer>> listOut) {
        // Marks both new-comment and new-comment-like notifications for this thread as viewed,
        // each keyed by the thread id.
        listOut.add(new Tuple2NN<NotificationsTag, Integer>(NotificationsTag.NEW_CAMPUS_WALL_COMMENT, getPageParams().campusWallThreadId));
        listOut.add(new Tuple2NN<NotificationsTag, Integer>(NotificationsTag.NEW_CAMPUS_WALL_COMMENT_LIKE, getPageParams().campusWallThreadId));
    }

    // /////////////////////////////////////////////////////////////////////////
    // Init Component Methods
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public void initComponents(final View inflatedView) {
        // Without a thread object, the list can't be built until the fetch completes.
        if(this.getPageParams().campusWallThread == null) {
            this.controller.getWebserviceAPISubController().getCampusWallThread(this.getPageParams().campusWallThreadId, new GetRequestCallBack<CampusWallThread>() {
                @Override
                public void requestResult(final CampusWallThread resource) {
                    // A null resource means the thread could not be obtained, so the page closes
                    // instead of showing an empty list.
                    if(resource == null) {
                        closeSubPage();
                    }else {
                        // initComponents2 touches views, so it is posted to the UI thread rather
                        // than run inside the request callback.
                        controller.getMainActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initComponents2(inflatedView, resource);
                            }
                        });
                    }
                }
            });
        }else {
            // The thread is already known, so setup runs at once on the calling thread.
            this.initComponents2(inflatedView, this.getPageParams().campusWallThread);
        }
    }

    
    private void initComponents2(View inflatedView, final CampusWallThread campusWallThread) {
        PullToRefreshListViewContainer commentListViewContainer = (PullToRefreshListViewContainer) inflatedView.findViewById(R.id.campus_feed_thread_comments_list);
        // The comment adapter receives the thread, the idle thread adapter and the notification
        // state that came into the constructor.
        this.commentsListAdapter = new CampusThreadCommentListAdapter(this.mainView, this, commentListViewContainer, this.wallThreadListViewAdapter, campusWallThread, this.notifiedPostId, this.notifiedContentLikeOnly);

        // The comment adapter is wrapped in InvertedListAdapter before it is attached to the
        // container.
        commentListViewContainer.setAdapter(new InvertedListAdapter<CampusWallComment>(this.commentsListAdapter));

        inflatedView.findViewById(R.id.campus_feed_thread_comment_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.NEW_FEED_COMMENT_BUTTON) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                // Uses the resolved thread's id, which matches the id in the page params.
                FeedCommentsSubPage.this.parent.openPage(new CreateCWTCommentSubPage(FeedCommentsSubPage.this.mainView, campusWallThread.id));
                callback.onUIActionCompleted();
            }
        });

        // Registered only after the adapter exists, so the listener never sees a null
        // commentsListAdapter. Comments for other threads are ignored; the id check runs inside
        // the UI runnable.
        this.addModelListener(new OLLModelAdapter() {
            @Override
            public void campusWallThreadCommentPosted(final CampusWallComment campusWallThreadComment) {
                FeedCommentsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (campusWallThread.id == campusWallThreadComment.campus_thread_id) {
                            FeedCommentsSubPage.this.commentsListAdapter.insertAtStart(campusWallThreadComment);
                        }
                    }
                });
            }
        });

        // Starts the first load of comments.
        this.commentsListAdapter.refreshMostRecent();

        // Hidden once the components are wired and the first refresh has been requested.
        this.setWaitViewVisible(false);
    }
}
