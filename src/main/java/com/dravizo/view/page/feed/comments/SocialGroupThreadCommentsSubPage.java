/*
 * Shows the comments of one social group thread as a page, with a comment button that appears only
 * to members allowed to comment. Params come from an id, a thread object or JSON. When no thread
 * object is given, initComponents fetches it and finishes in initComponents2 on the UI thread,
 * closing the page on a null result. A model listener registered in the constructor prepends newly
 * posted comments for this thread once the list adapter exists; comments posted earlier are
 * dropped. Button visibility compares the user's member type with the group's minimum commenting
 * type. It is rechecked whenever the social groups list changes and on each
 * refreshMostRecent(Runnable) of the comment adapter.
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
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.feed.AbstractFeedSubPage;
import com.dravizo.view.page.feed.AbstractSocialGroupThreadListViewAdapter;
import com.dravizo.view.page.feed.SocialGroupThreadCommentListAdapter;
import com.dravizo.view.page.feed.createmessage.CreateSGTCommentSubPage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SocialGroupThreadCommentsSubPage extends AbstractFeedSubPage {
    
    // /////////////////////////////////////////////////////////////////////////
    // Page Builder
    // /////////////////////////////////////////////////////////////////////////
    
    public static final PageFactory.AbstractPageParams.AbstractPageBuilder<SocialGroupThreadCommentsSubPage> BUILDER = new PageFactory.AbstractPageParams.AbstractPageBuilder<SocialGroupThreadCommentsSubPage>() {
        @Override
        public SocialGroupThreadCommentsSubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<SocialGroupThreadCommentsSubPage> abstractParams) {
            // Casts the generic params to PageParams. The page starts with no notified post and
            // not in like-only mode.
            return new SocialGroupThreadCommentsSubPage(mainView, (PageParams) abstractParams);
        }
        
        @Override
        public PageFactory.AbstractPageParams<SocialGroupThreadCommentsSubPage> buildPageParams(JSONObject json) throws JSONException {
            // Rebuilds params from saved JSON.
            return new PageParams(json);
        }
    };
        
    
    // /////////////////////////////////////////////////////////////////////////
    // Page Params
    // /////////////////////////////////////////////////////////////////////////
    
    private static class PageParams extends PageFactory.AbstractPageParams<SocialGroupThreadCommentsSubPage> {
        
        /**
         * Always set; it is the key for fetching, for the comment filter and for notifications.
         */
        public final int socialGroupThreadId;
        /**
         * May be null, in which case initComponents fetches the thread.
         */
        public final SocialGroupThread socialGroupThread;
        
        /**
         * Private, so only the constructors of this page build params this way.
         */
        private PageParams(int socialGroupThreadId, SocialGroupThread socialGroupThread) {
            this.socialGroupThreadId = socialGroupThreadId;
            this.socialGroupThread = socialGroupThread;
        }

        
        /**
         * "socialGroupThreadId" is required, because getInt throws JSONException when it is
         * missing. The embedded thread is optional and is parsed from its JSON string by
         * ResourceFactory.
         */
        public PageParams(JSONObject json) throws JSONException {
            super(json);
            this.socialGroupThreadId = json.getInt("socialGroupThreadId");
            
            if(json.has("socialGroupThread")) {
                this.socialGroupThread = ResourceFactory.createResourceFromJSON(SocialGroupThread.class, json.get("socialGroupThread").toString());
            }else {
                this.socialGroupThread = null;
            }
        }
    }
    
    // /////////////////////////////////////////////////////////////////////////
    // Components
    // /////////////////////////////////////////////////////////////////////////
    
    private SocialGroupThreadCommentListAdapter commentsListAdapter;
    /**
     * Created once with an empty refreshQuery; it is only handed to the comment adapter.
     */
    private final AbstractSocialGroupThreadListViewAdapter wallThreadListViewAdapter;

    /**
     * Null until initComponents2 runs. Every path that changes its visibility is set up inside
     * initComponents2, after this field is assigned.
     */
    private View commentButton;
    
    // /////////////////////////////////////////////////////////////////////////
    // Constructor
    // /////////////////////////////////////////////////////////////////////////
    
    public SocialGroupThreadCommentsSubPage(MainView mainView, int socialGroupThreadId) {
        // No notified post and not like-only.
        this(mainView, socialGroupThreadId, null, false);
    }

    
    public SocialGroupThreadCommentsSubPage(MainView mainView, int socialGroupThreadId, Integer notifiedPostId, boolean notifiedContentLikeOnly) {
        // No thread object is given, so it will be fetched by id.
        this(mainView, new PageParams(socialGroupThreadId, null), notifiedPostId, notifiedContentLikeOnly);
    }
    
    
    public SocialGroupThreadCommentsSubPage(MainView mainView, SocialGroupThread socialGroupThread) {
        // Reads socialGroupThread.id directly, so a null thread throws NullPointerException.
        this(mainView, new PageParams(socialGroupThread.id, socialGroupThread), null, false);
    }
    
    
    public SocialGroupThreadCommentsSubPage(MainView mainView, PageParams params) {
        // Used by BUILDER for pages restored from JSON.
        this(mainView, params, null, false);
    }
    
    
    public SocialGroupThreadCommentsSubPage(MainView mainView, PageParams params, Integer notifiedPostId, boolean notifiedContentLikeOnly) {
        super(mainView, params, notifiedPostId, notifiedContentLikeOnly);
        
        // Built with no notified post and like-only off, so the page's own notification state goes
        // only to the comment adapter.
        this.wallThreadListViewAdapter = new AbstractSocialGroupThreadListViewAdapter(this.mainView, this, new PullToRefreshListViewContainer(this.controller.getMainActivity()), null, 0f, false) {
            @Override
            protected void refreshQuery(int newPage, int newMax, Runnable requestSuccessRun, Runnable requestFailRun) {
                // Intentionally empty: this adapter never loads threads.
            }
        };
        
        
        // Inserts comments posted on this thread into the list
        this.addModelListener(new OLLModelAdapter() {
        	@Override
        	public void socialGroupThreadCommentPosted(final SocialGroupComment socialGroupThreadComment) {
        		// The thread id is checked before anything is posted, so comments on other threads
        		// cost no UI work.
        		if(socialGroupThreadComment.group_thread_id == SocialGroupThreadCommentsSubPage.this.getPageParams().socialGroupThreadId) {
                    SocialGroupThreadCommentsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	// The adapter stays null until initComponents2 runs, for example while
                        	// the thread is still being fetched; a comment posted then is not
                        	// inserted.
                        	if(SocialGroupThreadCommentsSubPage.this.commentsListAdapter != null) {
                        		SocialGroupThreadCommentsSubPage.this.commentsListAdapter.insertAtStart(socialGroupThreadComment);
                        	}
                        }
                    });
        		}
        	}
        });
        
    }

    // /////////////////////////////////////////////////////////////////////////
    // Overrided Methods
    // /////////////////////////////////////////////////////////////////////////

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        // Reported as the analytics context whenever this page is current.
        return OLLAAppContext.CLASS_WALL_COMMENTS;
    }    
    
    
    @Override
    public int getLayoutID() {
        // Uses the same layout as the campus thread comments page, so the view ids below come from
        // that layout.
        return R.layout.subpage_campus_thread_comments;
    }

    
    @Override
    public PageParams getPageParams() {
        // The cast holds because every constructor passes a PageParams to the superclass.
        return (PageParams) super.getPageParams();
    }

    
    @Override
    protected int getTitleStringResId() {
        return R.string.comments;
    }
    
    
    @Override
    protected void getViewedNotification(List<Tuple2NN<NotificationsTag, Integer>> listOut) {
        // Marks new-comment and new-comment-like notifications for this social group thread as
        // viewed.
        listOut.add(new Tuple2NN<NotificationsTag, Integer>(NotificationsTag.NEW_SOCIAL_GROUP_COMMENT, getPageParams().socialGroupThreadId));
        listOut.add(new Tuple2NN<NotificationsTag, Integer>(NotificationsTag.NEW_SOCIAL_GROUP_COMMENT_LIKE, getPageParams().socialGroupThreadId));
    }    

    
    // /////////////////////////////////////////////////////////////////////////
    // Init Component Methods
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public void initComponents(final View inflatedView) {
        // Without a thread object, the group id needed for the button check is unknown, so setup
        // waits for the fetch.
        if(this.getPageParams().socialGroupThread == null) {
            this.controller.getWebserviceAPISubController().getSocialGroupThread(this.getPageParams().socialGroupThreadId, new GetRequestCallBack<SocialGroupThread>() {
                @Override
                public void requestResult(final SocialGroupThread resource) {
                    // The page closes when the thread cannot be obtained.
                    if(resource == null) {
                        closeSubPage();
                    }else {
                        // Setup creates views, so it is posted to the UI thread.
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
            // The thread is already known, so setup runs at once.
            this.initComponents2(inflatedView, this.getPageParams().socialGroupThread);
        }
        
    }

    
    private void initComponents2(View inflatedView, final SocialGroupThread socialGroupThread) {
        // Kept in a field so updateCommentButtonVisibilityRun can show or hide it later.
        this.commentButton = inflatedView.findViewById(R.id.campus_feed_thread_comment_button);
        this.commentButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.NEW_FEED_COMMENT_BUTTON) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                SocialGroupThreadCommentsSubPage.this.parent.openPage(new CreateSGTCommentSubPage(SocialGroupThreadCommentsSubPage.this.mainView, socialGroupThread.id));
                callback.onUIActionCompleted();
            }
        });
        
        // Membership can change while the page is open, so the button is rechecked each time the
        // social groups list changes.
        this.addModelListener(new OLLModelAdapter() {
            @Override
            public void socialGroupsListChanged() {
            	SocialGroupThreadCommentsSubPage.this.updateCommentButtonVisibility(socialGroupThread);
            }
        });

        
        // Same list container id as the campus thread comment layout.
        PullToRefreshListViewContainer commentListViewContainer = (PullToRefreshListViewContainer) inflatedView.findViewById(R.id.campus_feed_thread_comments_list);
        // Subclassed so that refreshes also update the comment button and the group counters.
        this.commentsListAdapter = new SocialGroupThreadCommentListAdapter(this.mainView, this, commentListViewContainer, this.wallThreadListViewAdapter, socialGroupThread, this.notifiedPostId, this.notifiedContentLikeOnly) {
        	
        	@Override
        	public void refreshMostRecent(Runnable requestSuccessRun) {
        		// The button is rechecked before each refresh that goes through this overload, so
        		// a change in membership shows up on pull to refresh.
        		SocialGroupThreadCommentsSubPage.this.updateCommentButtonVisibility(socialGroupThread);
        		super.refreshMostRecent(requestSuccessRun);
        	}        	
        	
        	@Override
        	protected void refreshQuery(int newPage, int newMax, Runnable requestSuccessRun, Runnable requestFailRun, Callback<List<SocialGroupComment>> listFallback) {
        		// Only a first-page load, meaning a fresh refresh rather than loading older pages,
        		// also asks the counter controller to update social groups.
        		if(newPage == 1) {
        			controller.getNewContentCounterViewsController().startUpdateSocialGroups();
        		}
        		super.refreshQuery(newPage, newMax, requestSuccessRun, requestFailRun, listFallback);
        	}
        };

        // The comment adapter is wrapped in InvertedListAdapter before it is attached.
        commentListViewContainer.setAdapter(new InvertedListAdapter<SocialGroupComment>(this.commentsListAdapter));

        // Starts the first load of comments.
        this.commentsListAdapter.refreshMostRecent();
        
        // Hidden after the first load has been requested.
        this.setWaitViewVisible(false);
    }
    
    
    /**
     * Callers include model listener callbacks, so the view change is always posted to the UI
     * thread.
     */
    private void updateCommentButtonVisibility(final SocialGroupThread socialGroupThread) {
    	this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	SocialGroupThreadCommentsSubPage.this.updateCommentButtonVisibilityRun(socialGroupThread);
			}
		});        	
    }
    
    
    /**
     * Example: member_type 1 with min_commenting_member_type 2 hides the button, while equal
     * values show it. A group missing from the unread content counter also hides it.
     */
    private void updateCommentButtonVisibilityRun(final SocialGroupThread socialGroupThread) {
        int group_id = socialGroupThread.group_id;
        // The group is looked up in the model's unread content counter, not fetched, so a group
        // missing there counts as no permission.
        SocialGroup group = this.controller.getModel().getUnreadContentCounter().getSocialGroupById(group_id);
        if(group == null
        || (group.member_type < group.min_commenting_member_type)) {
        	this.commentButton.setVisibility(View.GONE);
        }else {
        	this.commentButton.setVisibility(View.VISIBLE);
        }
    }
}
