/*
 * Builds and drives the inbox screen: a pull-to-refresh list whose first page shows a titled
 * section of incoming friend requests, then a titled section of conversations. The anonymous
 * adapter from createArrayAdapter fetches pages through the webservice sub-controller and merges
 * the two sources. The static row builders fill one shared row layout through InboxViewHolder.
 * initComponents must run first: it binds the list view, creates the adapter, wires the click,
 * long-click and add-button listeners, subscribes to the parent page's push notifications and page
 * closings, and starts the first load. Later events either reload the whole list or refresh the
 * one conversation row for a user.
 */
package com.dravizo.view.page.inbox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.vdurmont.emoji.EmojiParser;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemLongClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewAdapter;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.UserInbox;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.userprofile.userpage.FriendshipRequestButtonManager;
import com.dravizo.view.page.userprofile.userpage.UserSubPage;
import com.dravizo.view.uicomponents.OLLFABMenuOverlay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Presentation helper owned by an InboxPage; it keeps the parent to open sub-pages and register
 * model listeners, and the MainView for its controller and page stack.
 */
class InboxPageDisplay {

    private final OLLController controller;
    private final InboxPage parent;

    /**
     * Upper bound for the friend requests fetched on the first page; the request asks for entries
     * 1 to this value.
     */
    private static final int FRIEND_REQUESTS_MAX_DISPLAY_COUNT = 10;

    // UI Variables
    private PullToRefreshListViewContainer inboxListView;
    /**
     * Assigned in initComponents; every refresh path (refreshUI, push notifications, deletion)
     * goes through it, so those calls need initComponents to have run.
     */
    private AbstractFeedArrayAdapter<Object> inboxListViewAdapter;

    private final MainView mainView;

    /**
     * Only stores references; no views are touched until initComponents.
     */
    public InboxPageDisplay(MainView _mainView, InboxPage _parent) {
        this.mainView = _mainView;
        this.controller = this.mainView.getController();
        this.parent = _parent;
    }

    @NonNull
    private AbstractFeedArrayAdapter<Object> createArrayAdapter() {
        // The adapter is built with the list view container, so inboxListView must already be
        // assigned when this is called, as initComponents does.
        return new AbstractFeedArrayAdapter<Object>(this.controller.getMainActivity(), this.inboxListView) {

            // Rows are typed by the class of the item: String for section titles, User for friend
            // request senders, and anything else is treated as a UserInbox conversation.
            private static final int ITEM_TYPE_TITLE = 0;
            private static final int ITEM_TYPE_FRIEND_REQUEST = 1;
            private static final int ITEM_TYPE_INBOX_ITEM = 2;

            /**
             * List of user that have sent a friend request
             */
            private final List<User> friendRequestList = new ArrayList<>();

            @Override
            public int getViewTypeCount() {
                // Must match the three ITEM_TYPE constants, so rows are recycled only among rows
                // of the same kind.
                return 3;
            }

            @Override
            public int getItemViewType(int position) {
                Object item = this.getItem(position);
                return item instanceof String ? ITEM_TYPE_TITLE : (item instanceof User ? ITEM_TYPE_FRIEND_REQUEST : ITEM_TYPE_INBOX_ITEM);
            }

            @Override
            public boolean ollIsEnabled(int position) {
                // Title rows are disabled, so they can't be clicked or long-clicked; the item
                // listeners in initComponents also ignore them.
                return getItemViewType(position) != ITEM_TYPE_TITLE;
            }

            @Override
            protected View createView(int position, Object userInboxOrString, ViewGroup parent, View recycledView) {
                final View view;

                // The type decides the cast applied to the item below; a new item class put in the
                // list must also be handled in getItemViewType, or it will be cast to UserInbox.
                final int viewType = getItemViewType(position);
                if (viewType == ITEM_TYPE_TITLE) {
                    view = SlidingTitleListViewAdapter
                            .getDefaultTitleView(InboxPageDisplay.this.controller.getMainActivity(), recycledView, parent, (String) userInboxOrString);
                } else {
                    if (viewType == ITEM_TYPE_FRIEND_REQUEST) {

                        // Runs after an accept or reject answer. It moves to the UI thread and
                        // empties the adapter before reloading from the top, so the friend request
                        // section and the position offset used by later pages are rebuilt from
                        // fresh data.
                        Runnable onFriendRequestAnswered = new Runnable() {
                            @Override
                            public void run() {
                                InboxPageDisplay.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        clear();

                                        notifyDataSetChanged();

                                        refreshMostRecent();
                                    }
                                });
                            }
                        };

                        view = InboxPageDisplay.getFriendRequestView(InboxPageDisplay.this.controller, recycledView, parent, (User) userInboxOrString, onFriendRequestAnswered);
                    } else {
                        view = InboxPageDisplay.getInboxView(InboxPageDisplay.this.controller, recycledView, parent, (UserInbox) userInboxOrString);
                    }

                }

                return view;
            }

            @Override
            protected View getEmptyStateFooterView() {
                return this.createFooterView(
                        InboxPageDisplay.this.controller.getMainActivity(),
                        R.drawable.flat_icon_empty_inbox,
                        InboxPageDisplay.this.controller.getMainActivity().getString(R.string.send_private_messages_to_other_students),
                        null, null);
            }

            @Override
            protected View getLoadFailedStateFooterView() {
                return this.createFooterViewForRefreshAction(InboxPageDisplay.this.controller.getMainActivity(), InboxPageDisplay.this.controller.getMainActivity().getString(R.string.refresh));
            }

            @Override
            protected boolean isDuplicateObject(Object object) {
                // Titles are never treated as duplicates, so both section headers can appear even
                // though both map to getObjectId 0.
                return object instanceof UserInbox || object instanceof User ? super.isDuplicateObject(object) : false;
            }

            @Override
            protected int getObjectId(Object object) {
                // Titles map to 0; users and conversations use their own id fields.
                return (object instanceof UserInbox) ? ((UserInbox) object).id : (object instanceof User ? ((User) object).id : 0);
            }

            @Override
            protected void refreshQuery(final int _itemId) {
                // Reloads one conversation by id; a null response is passed on unchanged, so
                // queryResult receives null when the lookup returns nothing.
                InboxPageDisplay.this.controller.getWebserviceAPISubController().getCurrentUserInboxById(_itemId, new GetRequestCallBack<UserInbox>() {

                    @Override
                    public void requestResult(UserInbox _response) {
                        if (_response == null) {
                            queryResult(_itemId, null);
                        } else {
                            queryResult(_itemId, _response);
                        }

                    }
                });

            }

            @Override
            protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
                // Position 1 means a reload from the top: friend requests and the first inbox page
                // are fetched in parallel and merged into one result.
                if (_start == 1) {
                    this.friendRequestList.clear();
                    // One-element array used both as the shared "still waiting" flag and as the
                    // monitor the two callbacks synchronize on.
                    final boolean[] waitingForFriendRequestsQuery = new boolean[] { true };

                    InboxPageDisplay.this.controller.getWebserviceAPISubController().getFriendRequestIncoming(1, FRIEND_REQUESTS_MAX_DISPLAY_COUNT, new GetRequestCallBack<ResourcesListResource<FriendRequest>>() {

                        @Override
                        protected void requestResult(ResourcesListResource<FriendRequest> response) {
                            // The finally block clears the flag and notifies even if reading the
                            // response throws, so the inbox callback is not left waiting; a null
                            // response simply leaves friendRequestList empty.
                            try {
                                if (response != null) {
                                    for (FriendRequest friendRequest : response.resourcesList) {
                                        friendRequestList.add(friendRequest.other_user);
                                    }
                                }
                            } finally {
                                waitingForFriendRequestsQuery[0] = false;
                                synchronized (waitingForFriendRequestsQuery) {
                                    waitingForFriendRequestsQuery.notifyAll();
                                }
                            }
                        }
                    });

                    InboxPageDisplay.this.controller.getWebserviceAPISubController().getCurrentUserInbox(_start, _end, new GetRequestCallBack<ResourcesListResource<UserInbox>>() {
                        @Override
                        protected void requestResult(ResourcesListResource<UserInbox> response) {

                            // Wait for the friend requests query so that they are listed first
                            synchronized (waitingForFriendRequestsQuery) {
                                if (waitingForFriendRequestsQuery[0]) {
                                    Utils.waitOnObject(waitingForFriendRequestsQuery);
                                }
                            }

                            final List<Object> results;

                            // A null inbox response yields null results even if friend requests
                            // arrived, so the whole page is reported as failed.
                            if (response == null) {
                                results = null;
                            } else {
                                results = new ArrayList<>();

                                // Each section gets a title row only when it has entries, so an
                                // empty inbox with no requests produces an empty list.
                                if (!friendRequestList.isEmpty()) {
                                    results.add(InboxPageDisplay.this.controller.getMainActivity().getString(R.string.friend_requests));
                                    results.addAll(friendRequestList);
                                }

                                if (!response.resourcesList.isEmpty()) {
                                    results.add(InboxPageDisplay.this.controller.getMainActivity().getString(R.string.messages));
                                    results.addAll(response.resourcesList);
                                }

                                // The merged rows must fit the requested window, so extra rows are
                                // dropped from the end. Example: start 1 and end 20, with 10
                                // requests and 15 conversations, give 2 + 10 + 15 = 27 rows;
                                // trimming to 20 keeps only the first 8 conversations.
                                final int maxCount = _end - _start + 1;
                                while (!results.isEmpty() && results.size() > maxCount) {
                                    results.remove(results.size() - 1);
                                }
                            }

                            queryResult(_start, _end, _preRunnable, _postRunnable, results);
                        }
                    });
                } else {
                    // Later pages map list positions to server positions by subtracting the rows
                    // that come before the first conversation: the messages title alone gives 1,
                    // and two titles plus the requests give 2 + size. Example: 3 requests give an
                    // offset of 5, so positions 21 to 40 ask the server for conversations 16 to
                    // 35, right after the 15 shown on the first page.
                    int friendRequestOffset = 1;
                    if (!this.friendRequestList.isEmpty()) {
                        friendRequestOffset = 1 + 1 + this.friendRequestList.size();
                    }
                    InboxPageDisplay.this.controller.getWebserviceAPISubController().getCurrentUserInbox(_start - friendRequestOffset, _end - friendRequestOffset, new GetRequestCallBack<ResourcesListResource<UserInbox>>() {
                        @Override
                        protected void requestResult(ResourcesListResource<UserInbox> response) {
                            // The response is passed on with the unshifted list positions, so rows
                            // land at the requested places.
                            queryResult(_start, _end, _preRunnable, _postRunnable, response);
                        }
                    });
                }
            }
        };
    }

    /**
     * Fills a friend request row for one user. It shares the layout and holder with getInboxView,
     * answers through FriendshipRequestButtonManager, and hands it _onActionRunnable to run
     * afterwards.
     */
    private static View getFriendRequestView(OLLController _controller, View recycledView, ViewGroup parent, final User _user, final Runnable _onActionRunnable) {
        final View currentView;
        // A new row gets its holder stored as the tag; a recycled row is expected to carry one,
        // since both builders create rows the same way.
        if (recycledView == null) {

            currentView = _controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_inbox_list_element_display, parent, false);
            currentView.setTag(new InboxViewHolder(currentView));
        } else {
            currentView = recycledView;
        }

        final InboxViewHolder holder = (InboxViewHolder) currentView.getTag();

        // Set avatar picture
        holder.avatarImageView.setBitmapUrl(_user.avatar_thumb_url);

        // Set user name
        holder.userNameTextView.setText(_user.username);

        // Both containers are set every time, because a reused row keeps whatever visibility it
        // had before.
        holder.messageContainer.setVisibility(View.GONE);
        holder.friendRequestContainer.setVisibility(View.VISIBLE);
        
        // Listeners are replaced on each bind, so a recycled row answers for the user it now shows
        // and not a previous one.
        holder.friendRequestAcceptButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ACCEPT_FRIENDSHIP) {

            @Override
            public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
                FriendshipRequestButtonManager.putFriendRequestAnswer(_controller, _user.id, true, _onActionRunnable);

                // The UI action is reported complete as soon as the answer request is started, not
                // when it finishes.
                _callback.onUIActionCompleted();
            }
        });
        // Same as the accept button, with false as the answer.
        holder.friendRequestRejectButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.REJECT_FRIENDSHIP) {

            @Override
            public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
                FriendshipRequestButtonManager.putFriendRequestAnswer(_controller, _user.id, false, _onActionRunnable);

                _callback.onUIActionCompleted();
            }
        });

        return currentView;
    }

    /**
     * Get the view of the given UserInbox, uses going through recycledView if needed
     */
    private static View getInboxView(OLLController controller, View recycledView, ViewGroup parent, UserInbox userInbox) {
        final View currentView;
        if (recycledView == null) {

            currentView = controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_inbox_list_element_display, parent, false);
            currentView.setTag(new InboxViewHolder(currentView));
        } else {
            currentView = recycledView;
        }

        final InboxViewHolder holder = (InboxViewHolder) currentView.getTag();

        // Set avatar picture
        holder.avatarImageView.setBitmapUrl(userInbox.other_user.avatar_thumb_url);

        // Set user name
        holder.userNameTextView.setText(userInbox.other_user.username);

        holder.messageContainer.setVisibility(View.VISIBLE);
        // A last_message_time of -1 marks a conversation with no message yet; the row shows a
        // "chat with" prompt using the other user's first name and hides the date.
        if (userInbox.last_message_time == -1) {
            holder.lastMessageTextView.setText(controller.getMainActivity().getString(R.string.chat_with, userInbox.other_user.firstname));
            holder.lastMessageDateTextView.setVisibility(View.GONE);
        } else {
            // last_message_message_body
            {
                // Converts emoji aliases in the stored text to Unicode characters before display.
                final String displayString = EmojiParser.parseToUnicode(userInbox.last_message);
                holder.lastMessageTextView.setText(displayString);
            }
            // last_message_time
            {

                // The date view is made visible again here, because a reused row may have hidden
                // it in the -1 branch.
                holder.lastMessageDateTextView.setVisibility(View.VISIBLE);
                final String displayString = InboxPageDisplay.lastMessageDateToString(controller.getMainActivity(), userInbox.last_message_time);

                holder.lastMessageDateTextView.setText(displayString);
            }
        }

        // The counter is hidden at zero; otherwise the helper is given the number.
        if (userInbox.num_unread > 0) {
            AndroidUtils.updateTextViewWithNumber(controller.getMainActivity(), holder.unreadCounterTextView, userInbox.num_unread);
        } else {
            holder.unreadCounterTextView.setVisibility(View.GONE);
        }

        // Hides the friend request buttons, which a reused row could otherwise still show.
        holder.friendRequestContainer.setVisibility(View.GONE);

        return currentView;
    }

    /**
     * Holder for inbox view
     *
     */
    private static class InboxViewHolder {
        public final WebRoundImageView avatarImageView;
        public final View messageContainer;
        public final TextView userNameTextView;
        public final TextView lastMessageTextView;
        public final TextView lastMessageDateTextView;
        public final TextView unreadCounterTextView;
        public final View friendRequestContainer;
        public final View friendRequestAcceptButton;
        public final View friendRequestRejectButton;

        public InboxViewHolder(View holder) {
            this.avatarImageView = (WebRoundImageView) holder.findViewById(R.id.component_inbox_list_element_display_avatar_imageview);
            this.messageContainer = holder.findViewById(R.id.component_inbox_list_element_display_message_container);
            this.userNameTextView = (TextView) holder.findViewById(R.id.component_inbox_list_element_display_user_name);
            this.lastMessageTextView = (TextView) holder.findViewById(R.id.component_inbox_list_element_display_last_message_textview);
            this.lastMessageDateTextView = (TextView) holder.findViewById(R.id.component_inbox_list_element_display_last_message_date_textview);
            this.unreadCounterTextView = (TextView) holder.findViewById(R.id.component_inbox_list_element_display_unread_counter_textview);
            this.friendRequestContainer = holder.findViewById(R.id.component_inbox_list_element_display_friend_request_container);
            this.friendRequestAcceptButton = holder.findViewById(R.id.component_inbox_list_element_display_friend_request_accept_button);
            this.friendRequestRejectButton = holder.findViewById(R.id.component_inbox_list_element_display_friend_request_reject_button);

        }
    }

    /**
     * Called when the user long clicked on a conversation
     */
    private void handleInboxLongClick(@NonNull final OLLAUIActionListenerCallback callback, @NonNull final UserInbox _userInbox) {
        // Only one choice is offered; deletion asks for a yes/no confirmation first, and only the
        // yes action starts performConversationDeletion.
        final List<AndroidUtils.MultiChoiceDialogChoice> choices = new ArrayList<>();
        choices.add(new AndroidUtils.MultiChoiceDialogChoice(R.string.delete_conversation, OLLAAppAction.DIALOG_OPTION_DELETE, new Runnable() {

            @Override
            public void run() {
                AndroidUtils.showYesNoDialogWithResId(
                        InboxPageDisplay.this.controller.getMainActivity(),
                        R.string.delete_conversation,
                        R.string.delete_conversation_confirmation_message,
                        R.string.yes,
                        R.string.no,
                        new Runnable() {

                            @Override
                            public void run() {
                                InboxPageDisplay.this.performConversationDeletion(_userInbox);
                            }
                        });

            }
        }));

        AndroidUtils.showMultiChoiceDialog(this.controller.getMainActivity(), -1, choices);

        // Reported complete once the dialog is shown, whatever the user then picks.
        callback.onUIActionCompleted();
    }

    private void handlePageClosed(AbstractPage _page) {
        // When a UserSubPage closes, the conversation row for the user it showed is refreshed so
        // the row can reflect the latest chat.
        if (_page instanceof UserSubPage) {
            final int otherUserId = ((UserSubPage) _page).getPageParams().otherUserId;
            // Fetches only the first chat message as a check; the row is refreshed only when that
            // request returns a non-null response.
            this.controller.getWebserviceAPISubController().getUserChatMessages(otherUserId, 1, 1, new GetRequestCallBack<ResourcesListResource<UserChatMessage>>() {

                @Override
                protected void requestResult(ResourcesListResource<UserChatMessage> response) {
                    if (response != null) {
                        InboxPageDisplay.this.updateInboxWithUserId(otherUserId);
                    }
                }
            });
        }
    }

    /**
     * Formats a timestamp given in seconds (hence the multiplication by 1000) as a label whose
     * precision shrinks with age.
     */
    private static String lastMessageDateToString(Context _context, long _inboxTime) {
        final String dateText;

        final GregorianCalendar inboxUserDate = new GregorianCalendar();
        inboxUserDate.setTimeInMillis(_inboxTime * 1000L);

        final GregorianCalendar todayAtMidnight = new GregorianCalendar();
        todayAtMidnight.setTimeInMillis(System.currentTimeMillis());

        final int currentYear = todayAtMidnight.get(Calendar.YEAR);
        final int currentMonth = todayAtMidnight.get(Calendar.MONTH);
        final int currentDay = todayAtMidnight.get(Calendar.DAY_OF_MONTH);

        // clear resets every field, including the time of day, so after setting year, month and
        // day the calendar stands at midnight today.
        todayAtMidnight.clear();
        todayAtMidnight.set(Calendar.YEAR, currentYear);
        todayAtMidnight.set(Calendar.MONTH, currentMonth);
        todayAtMidnight.set(Calendar.DAY_OF_MONTH, currentDay);

        // yesterday
        final GregorianCalendar yesterdayAtMidnight = new GregorianCalendar();
        yesterdayAtMidnight.clear();

        yesterdayAtMidnight.set(Calendar.YEAR, currentYear);
        yesterdayAtMidnight.set(Calendar.MONTH, currentMonth);
        // Day values below 1 are resolved by the lenient calendar into the previous month, so
        // currentDay - 1 and currentDay - 4 also work on the first days of a month.
        yesterdayAtMidnight.set(Calendar.DAY_OF_MONTH, currentDay - 1);

        // 4 days ago
        final GregorianCalendar sevenDaysAgoAtMidnight = new GregorianCalendar();
        sevenDaysAgoAtMidnight.clear();

        sevenDaysAgoAtMidnight.set(Calendar.YEAR, currentYear);
        sevenDaysAgoAtMidnight.set(Calendar.MONTH, currentMonth);
        sevenDaysAgoAtMidnight.set(Calendar.DAY_OF_MONTH, currentDay - 4);

        // about 4 months ago
        final GregorianCalendar oneMonthAgo = new GregorianCalendar();
        oneMonthAgo.clear();

        oneMonthAgo.set(Calendar.YEAR, currentYear);
        oneMonthAgo.set(Calendar.MONTH, currentMonth - 4);
        // Day 0 resolves to the last day of the month before currentMonth - 4, and a negative
        // month rolls back into the previous year, so this boundary sits about four months back.
        oneMonthAgo.set(Calendar.DAY_OF_MONTH, 0);

        // Checks go from the oldest boundary to the newest, and the first match wins. Older than
        // the month boundary shows a full medium date, older than four days a date without the
        // year, and older than yesterday the short weekday name. Yesterday shows a "yesterday at"
        // time, and today just the time of day.
        if (inboxUserDate.before(oneMonthAgo)) {
            dateText = Utils.getMediumDateFormat().format(inboxUserDate.getTime());
        } else if (inboxUserDate.before(sevenDaysAgoAtMidnight)) {
            dateText = Utils.getMediumDateFormatWithoutYear().format(inboxUserDate.getTime());
        } else if (inboxUserDate.before(yesterdayAtMidnight)) {
            dateText = inboxUserDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
        } else if (inboxUserDate.before(todayAtMidnight)) {
            dateText = _context.getString(R.string.yesterday_at_x, Utils.getTimeOfDayString(inboxUserDate.getTime()));

        } else {
            dateText = Utils.getTimeOfDayString(inboxUserDate.getTime());
        }
        return dateText;
    }

    private void managePushNotification(PushNotification _pushNotification) {
        // Type -1 notifications with a user id refresh that user's conversation row, except when
        // the top page is already a UserSubPage for that same user. Type 201 reloads the whole
        // list, and other types are ignored.
        if (_pushNotification.type == -1) {
            final AbstractPage topPage = this.mainView.getPagesContainer().getTopPage();

            if (_pushNotification.user_id != null) {
                if (topPage instanceof UserSubPage) {
                    final UserSubPage page = (UserSubPage) topPage;
                    // user_id is an Integer, unboxed here for the comparison with the page's int
                    // id.
                    if (page.getOtherUserId() != _pushNotification.user_id.intValue()) {
                        this.updateInboxWithUserId(_pushNotification.user_id);
                    }
                } else {
                    this.updateInboxWithUserId(_pushNotification.user_id);
                }
            }
        } else if (_pushNotification.type == 201) {
            this.inboxListViewAdapter.refreshMostRecent();
        }
    }

    private void newMessageAction(OLLAUIActionListenerCallback _callback) {
        // Opens the recipient picker; the conversation itself is started from that page.
        this.mainView.openPage(new SelectMessageRecipientSubPage(this.mainView));

        _callback.onUIActionCompleted();
    }

    private void performConversationDeletion(@NonNull final UserInbox inbox) {
        // Deletion targets all chat messages with the other user, not the inbox entry id.
        final int other_user_id = inbox.other_user_id;

        this.controller.getWebserviceAPISubController().deleteChatMessageBulk(other_user_id, new DeleteRequestCallBack<UserChatMessage>() {

            @Override
            public void requestResult(boolean _success) {
                // Success reloads the list from the top so the removed conversation disappears;
                // failure leaves the list untouched and shows a short toast.
                if (_success) {
                    InboxPageDisplay.this.inboxListViewAdapter.refreshMostRecent();
                } else {
                    AndroidUtils.showShortToastMessage(
                            InboxPageDisplay.this.controller.getMainActivity(),
                            R.string.could_not_delete_chat_message);
                }
            }
        });
    }

    private void updateInboxWithUserId(final int _userId) {
        // Posted to the UI thread because callers include a webservice callback and the push
        // notification listener.
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ListAdapter adapter = InboxPageDisplay.this.inboxListView.getListView().getAdapter();
                // Linear scan over the list's adapter. The first conversation with the matching
                // other user id is updated by its inbox id, and the scan stops there; if no row
                // matches, nothing happens.
                for (int i = 0; i < adapter.getCount(); ++i) {
                    final Object item = adapter.getItem(i);
                    if (item != null && item instanceof UserInbox) {
                        final UserInbox inbox = (UserInbox) item;
                        if (inbox.other_user_id == _userId) {
                            InboxPageDisplay.this.inboxListViewAdapter.updateItemWithId(inbox.id);
                            return;
                        }
                    }
                }
            }
        });
    }

    public void initComponents(View _contentView) {
        // Order matters: inboxListView must be assigned before createArrayAdapter, which hands it
        // to the adapter.
        this.inboxListView = (PullToRefreshListViewContainer) _contentView.findViewById(R.id.page_students_inbox_list);

        this.inboxListViewAdapter = this.createArrayAdapter();
        this.inboxListView.setAdapter(this.inboxListViewAdapter);

        this.inboxListView.getListView().setOnItemClickListener(
                new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
                    @Override
                    protected void onItemClickImpl(AdapterView<?> _adapterView, View _itemView, int _position, long _id, OLLAUIActionListenerCallback _callback) {
                        // User rows open the sender's profile page and conversation rows open the
                        // chat tab with the other user; title rows match neither branch.
                        final Object item = InboxPageDisplay.this.inboxListView.getListView().getAdapter().getItem(_position);
                        if (item instanceof User) {
                            final Integer id = ((User) item).id;
                            InboxPageDisplay.this.parent.openPage(new UserSubPage(InboxPageDisplay.this.mainView, id.intValue()));
                            _callback.onUIActionCompleted(id);
                        } else if (item instanceof UserInbox) {

                            final Integer id = ((UserInbox) item).other_user_id;
                            InboxPageDisplay.this.openChatSubPageWithUser(id);
                            _callback.onUIActionCompleted(id);
                        }
                    }
                });

        this.inboxListView.getListView().setOnItemLongClickListener(
                new OLLAOnItemLongClickListener(OLLAAppAction.ROW_LONG_CLICK) {
                    @Override
                    protected boolean onItemLongClickImpl(AdapterView<?> adapter, View view, int position, long id, @NonNull OLLAUIActionListenerCallback callback) {
                        final Object item = InboxPageDisplay.this.inboxListView.getListView().getItemAtPosition(position);
                        if (item != null && item instanceof UserInbox) {
                            final UserInbox inbox = (UserInbox) item;
                            // Conversations without any message get no long-click menu, and
                            // returning false reports the press as unhandled.
                            if (inbox.last_message_time == -1L) {
                                return false;
                            }
                            InboxPageDisplay.this.handleInboxLongClick(callback, inbox);

                            return true;
                        }

                        return false;
                    }
                });

        final OLLFABMenuOverlay addFriendFABMenuOverlay = (OLLFABMenuOverlay) _contentView.findViewById(R.id.page_inbox_fab_menu_overlay);
        addFriendFABMenuOverlay.setOnAddButtonClickListener(
                this.controller.getMainActivity(),
                new OLLAOnClickListener(OLLAAppAction.ADD_BUTTON) {

                    @Override
                    public void onClickImpl(View view, OLLAUIActionListenerCallback _callback) {
                        InboxPageDisplay.this.newMessageAction(_callback);
                    }
                });

        // Registered on the parent page; forwards push notifications and page closings to this
        // display.
        this.parent.addModelListener(new OLLModelAdapter() {

            @Override
            public void onPushNotificationReceived(PushNotification pushNotification) {
                InboxPageDisplay.this.managePushNotification(pushNotification);
            }

            @Override
            public void pageClosed(AbstractPage _page) {
                InboxPageDisplay.this.handlePageClosed(_page);
            }

        });

        // First load; later reloads go through refreshUI or the event handlers.
        this.inboxListViewAdapter.refreshMostRecent();
    }

    void openChatSubPageWithUser(int _userId) {
        // Opens the user page with the chat tab selected; the conversation row click handler uses
        // this.
        this.parent.openPage(new UserSubPage(this.mainView, _userId, UserSubPage.TAB_INDEX_CHAT));
    }

    public void refreshUI() {
        // Reloads the list from its most recent entries; requires initComponents to have run.
        this.inboxListViewAdapter.refreshMostRecent();
    }
}
