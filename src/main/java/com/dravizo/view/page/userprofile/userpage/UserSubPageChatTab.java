/*
 * Runs a one-to-one chat tab between the current user and one other user. It loads message history
 * in pages from the web service into a feed adapter, shows it through an inverted wrapper, and
 * sends text and image messages through the chat sub-controller. Chat events are filtered to the
 * other user and applied to the list on the UI thread. The fields unsentChatMessages,
 * otherUserComposing, sendingMessage and currentMessageStatusText are shared between these
 * callbacks and createView, which reads them to draw the newest row. The constructor registers
 * chat and activity listeners, and kill() removes them.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.vdurmont.emoji.EmojiParser;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.InvertedListAdapter;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ResizeListenableFrameLayout;
import com.dravizo.androidutils.view.uicomponents.ResizeListenableFrameLayoutListener;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.chat.ChatEventAdapter;
import com.dravizo.controller.chat.ChatEventListener;
import com.dravizo.controller.chat.message.AbstractChatMessage;
import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.controller.chat.message.UserStoppedComposing;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Killable;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.inbox.ChatDisplay;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Helper Class created to manage the chat (tab) view of the sub page
 */
class UserSubPageChatTab implements Killable {
	
	/**
	 * Single shared placeholder row for the other user's typing indicator. Rows are recognised as
	 * the placeholder by its id of -1, and the same instance is passed to remove() and
	 * insertAtStart().
	 */
	private final static UserChatMessage COMPOSING_MESSAGE = new UserChatMessage(-1, null, 0, 0, null, 0, false, null, true);
	
	
	// To handle when we don't have an internet connection
	private final List<UserChatMessage> unsentChatMessages = new ArrayList<UserChatMessage>();
	
	/**
	 * Set and cleared only by the composing events on the UI thread. While true, every newly
	 * inserted message is followed by a reinsert of the placeholder so that it stays the newest
	 * row.
	 */
	private boolean otherUserComposing = false;
	
	// Only true when we have send a message, pending delivery
	private boolean sendingMessage = false;
	
	// status text shown under the last sent message (read / sent at time)
	private String currentMessageStatusText = null;


	// provided in constructor
	@NonNull
	private final OLLController controller;
	
	@NonNull
	private final MainView mainView;
	
	@NonNull
	private final AbstractPage parentPage;
	
	@NonNull
	private final AppConfiguration appConfiguration;
	
	@NonNull
	private final User currentUser;
	
	/**
	 * otherUser.jid is the prefix used to filter incoming chat events. The ids of both users
	 * decide which side of the conversation a row is drawn on.
	 */
	@NonNull
	private final User otherUser;
	
	
	
	// views
	private final ListView chatList;
	/**
	 * Shown only while the adapter holds zero items, and toggled in listContentChanged.
	 */
	private final View chatEmptyMessageContainer;
	private final EditText inputTextView;
	/**
	 * Position 0 of this adapter is treated as the newest message. The ListView is given an
	 * InvertedListAdapter wrapping it, so chatList.getAdapter() returns the wrapper, and the
	 * scroll checks use the wrapper's count.
	 */
	private final AbstractFeedArrayAdapter<UserChatMessage> chatMessageListViewAdapter;
	
	
	
	// listeners
	private final ChatEventListener chatEventsListener;
	/**
	 * Kept in a field so that kill() can unregister the same instance.
	 */
	private final OLLActivityListener activityListener;
	
	
	/**
	 * Wires the views, builds the paged adapter and registers listeners with the chat
	 * sub-controller and the main activity. Those listeners keep firing until kill() is called.
	 */
	public UserSubPageChatTab(@NonNull OLLController _controller, @NonNull final MainView _mainView, @NonNull final AbstractPage _parentPage, @NonNull AppConfiguration _appConfiguration, @NonNull final User _currentUser, @NonNull User _otherUser, final View _userSubPageChat_view) {

		this.controller = _controller;
		this.mainView = _mainView;
		this.parentPage = _parentPage;
		this.appConfiguration = _appConfiguration;
		this.currentUser = _currentUser;
		this.otherUser = _otherUser;
		
		
		//get components
		final View waitView = _userSubPageChat_view.findViewById(R.id.page_wait_component);
		this.chatList = (ListView) _userSubPageChat_view.findViewById(R.id.page_component_chat_list);
		
		chatList.setDivider(null);
		chatList.setDividerHeight(0);
		
		this.chatEmptyMessageContainer = _userSubPageChat_view.findViewById(R.id.page_component_chat_empty_message_content);
		
		//BUTTON
		
		// send image button
		_userSubPageChat_view.findViewById(R.id.page_component_chat_send_image_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CHAT_PICTURE_SEND) {
			@Override
			public void onClickImpl(View _view, OLLAUIActionListenerCallback _ollaActionListenerCallBack) {
				// Request code 3 must match the check in activityListener.imageSelected, which is
				// where the chosen bitmap comes back.
				controller.selectPictureFromCameraOrGalery(3);
				_ollaActionListenerCallBack.onUIActionCompleted();
			}
		});
		
		final View send_text_button = _userSubPageChat_view.findViewById(R.id.page_component_chat_send_text_button);
		// Stays disabled until the text watcher sees non-empty input.
		send_text_button.setEnabled(false);
		send_text_button.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CHAT_MESSAGE_SEND) {
			@Override
			public void onClickImpl(View _view, OLLAUIActionListenerCallback _ollaActionListenerCallBack) {
				actionSendTextMessage();
				_ollaActionListenerCallBack.onUIActionCompleted();
			}
		});
		
		
		//TEXT INPUT
		this.inputTextView = (EditText) _userSubPageChat_view.findViewById(R.id.page_component_chat_input_textview);
		
		//apply chat text limit
		this.inputTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(this.appConfiguration.chat_char_limit) });
		
		// Every edit, including deletions and the programmatic clear after sending, re-evaluates
		// the send button and reports composing activity for the other user.
		this.inputTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				//update send ui
				send_text_button.setEnabled(!"".equals(UserSubPageChatTab.this.inputTextView.getText().toString()));
				
				UserSubPageChatTab.this.controller.getChatSubController().actionComposingText(UserSubPageChatTab.this.otherUser);
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		
		
		// LIST VIEW
		this.chatMessageListViewAdapter = new AbstractFeedArrayAdapter<UserChatMessage>(controller.getMainActivity(), this.chatList) {
			
			@Override
			public boolean ollIsEnabled(int _position) {
				// Every row reports itself as disabled, whatever its position.
				return false;
			}
			
			
			@Override
			protected View createView(int _position, UserChatMessage _chatMessage, ViewGroup _parent, View _recycleView) {
				
				if (_chatMessage == null) {
					// A null item is reported to analytics before the assert below.
					AnalyticsManager.logExceptionWithGA(UserSubPageChatTab.this.controller.getMainActivity(), new RuntimeException("UserSubPageChatTab.createView - _chatMessage is null"));
				}
				assert _chatMessage != null;
				
				
				// The composing placeholder is never attributed to the current user, so it is
				// drawn with the other user's avatar.
				final boolean isComposingMessage = _chatMessage.id == COMPOSING_MESSAGE.id;
				final boolean isCurrentUser = !isComposingMessage && (UserSubPageChatTab.this.currentUser.id == _chatMessage.from_user_id);
				// Position 0 is the newest item. It shows the sending indicator while
				// sendingMessage is true, and it shows the status text only when the current user
				// sent it. If the other user replied last, the status argument is null.
				boolean isLastSentMessage = _position == 0;
				
				// The previous, older message sits at position + 1. With 5 items, position 4 has
				// no older neighbour and gets null.
				final UserChatMessage previousChatMessage = (_position + 1 < getCount()) ? getItem(_position + 1) : null;

				
				return ChatDisplay.createChatMessageViewForArrayAdapter(
						UserSubPageChatTab.this.mainView,
						UserSubPageChatTab.this.parentPage,
						_position,
						_chatMessage,
						previousChatMessage,
						_recycleView,
						_parent,
						isCurrentUser,
						isComposingMessage,
						(isCurrentUser ? UserSubPageChatTab.this.currentUser.avatar_thumb_url : UserSubPageChatTab.this.otherUser.avatar_thumb_url),
						UserSubPageChatTab.this.sendingMessage && isLastSentMessage,
						(isCurrentUser && isLastSentMessage) ? UserSubPageChatTab.this.currentMessageStatusText : null);
			}
			
			
			@Override
			protected int getListRefreshMostRecentItemCount() {
				// Page size when refreshing the newest messages.
				return 40;
			}
			
			
			@Override
			protected int getListRefreshOlderItemCount() {
				// Page size when loading older history.
				return 100;
			}
			
			
			@Override
			protected int getListWaitViewPosition() {
				return -1;
			}
			
			
			@Override
			protected int getObjectId(UserChatMessage _object) {
				// Messages built locally in this class use id 0; only server-loaded messages carry
				// their own id.
				return _object.id;
			}
			
			
			@Override
			protected Integer getPositionAfterClearRefresh() {
				// After a clearing refresh, the selection moves to the last index. With 40 items,
				// that is position 39.
				return getCount() - 1;
			}
			
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRefreshRunnable, final Runnable _postRefreshRunnable) {
				// Requests the range _start to _end of the conversation with the other user. The
				// callback must always reach one of the queryResult overloads so that the adapter
				// can finish its refresh.
				UserSubPageChatTab.this.controller.getWebserviceAPISubController().getUserChatMessages(UserSubPageChatTab.this.otherUser.id, _start, _end, new GetRequestCallBack<ResourcesListResource<UserChatMessage>>() {
					
					@Override
					protected void requestResult(ResourcesListResource<UserChatMessage> _result) {
						// A null result takes the queryResult overload that has no result
						// argument.
						if (_result == null) {
							queryResult(_start, _end, _preRefreshRunnable, _postRefreshRunnable);
						} else {
							
							//update status text read / delivered time
							if (_start == 1 && !_result.resourcesList.isEmpty()) {
								//we need to get the latest chat message statuses
								
								final UserChatMessage latestMessageFromServer = _result.resourcesList.get(0);
								
								if (latestMessageFromServer.is_read) {
									UserSubPageChatTab.this.currentMessageStatusText = UserSubPageChatTab.this.controller.getMainActivity().getText(R.string.chat_message_status_read).toString();
								} else {
									//we will display the message time
									final Date deliveryDate = new Date(latestMessageFromServer.time * 1000L);
									UserSubPageChatTab.this.currentMessageStatusText = UserSubPageChatTab.this.controller.getMainActivity().getString(R.string.sent_at_time, Utils.getMediumDateFormat().format(deliveryDate) + " " + Utils.getTimeOfDayString(deliveryDate));
								}
							}

							//rest of the refresh
							queryResult(_start, _end, _preRefreshRunnable, _postRefreshRunnable, _result);
						}
					}
				});
			}
			
			
			@Override
			protected void listContentChanged() {
				
				//make sure we run empty message container set visibility + wait view visibility on ui thread
				UserSubPageChatTab.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (getCount() == 0) {
							UserSubPageChatTab.this.chatEmptyMessageContainer.setVisibility(View.VISIBLE);
						} else {
							UserSubPageChatTab.this.chatEmptyMessageContainer.setVisibility(View.GONE);
						}
						if (waitView.getVisibility() == View.VISIBLE) {
							waitView.setVisibility(View.GONE);
						}
					}
				});
			}
			
			
			@Override
			protected void setSelectionAfterAdding(int _startIndexInList, int _numElementsAdded) {
				// Example: 5 items added at index 10 select position 15 and smooth-scroll to 14,
				// the last added item.
				this.listView.setSelection(_startIndexInList + _numElementsAdded);
				this.listView.smoothScrollToPosition(_startIndexInList + _numElementsAdded - 1);
			}
		};
		
		// Stacking from the bottom keeps a short conversation anchored above the input field.
		chatList.setStackFromBottom(true);
		chatList.setAdapter(new InvertedListAdapter(this.chatMessageListViewAdapter));
		
		
		ResizeListenableFrameLayout chatListContainer = (ResizeListenableFrameLayout) _userSubPageChat_view.findViewById(R.id.page_component_chat_list_container);
		chatListContainer.setOnResizeListener(new ResizeListenableFrameLayoutListener() {
			
			@Override
			public void sizeChanged(int _w, int _h, int _oldw, int _oldh) {
				
				// Only a shrink, such as a height going from 1200 to 700, triggers the scroll.
				// This keeps the newest message visible if the user was already at the bottom.
				if (_oldh > _h) {
					//the container got shorter
					UserSubPageChatTab.this.scrollToBottomIfOnLastElement();
				}
			}
		});
		
		//add push notification listener to prevent default behavior show push notification
		//if we are on the user page
		_parentPage.addModelListener(new OLLModelAdapter() {
			
			@Override
			public boolean onPushNotificationIntercepted(PushNotification _notification) {
				// Suppresses the default notification only when all three hold: type -1, this page
				// is on top, and the sender is the other user. Comparing with Integer.equals
				// yields false instead of an unboxing NullPointerException when user_id is a null
				// Integer.
				return _notification.type == -1 &&
						UserSubPageChatTab.this.mainView.getPagesContainer().getTopPage() == UserSubPageChatTab.this.parentPage &&
						Integer.valueOf(UserSubPageChatTab.this.otherUser.id).equals(_notification.user_id);
			}
			
		});
		
		
		//ChatController listener
		
		this.chatEventsListener = new ChatEventAdapter() {
			
			@Override
			public void connectionStateChanged(boolean _connected) {
				
				// On reconnect, the newest page is reloaded first, and the queued unsent messages
				// are re-sent only after that refresh completes.
				if (_connected) {
					Runnable run = new Runnable() {

						@Override
						public void run() {

							synchronized (UserSubPageChatTab.this.unsentChatMessages) {
								// The queue is copied and cleared before resending. A send that
								// fails again re-adds itself under the same lock, and the loop
								// iterates the copy, so the list is never modified while it is
								// being iterated.
								List<UserChatMessage> list = new ArrayList<UserChatMessage>(UserSubPageChatTab.this.unsentChatMessages);
								UserSubPageChatTab.this.unsentChatMessages.clear();

								for (UserChatMessage chatMessage : list) {
									UserSubPageChatTab.this.performSendChatMessage(chatMessage);
								}
							}
						}
					};
					UserSubPageChatTab.this.chatMessageListViewAdapter.refreshMostRecent(run);
					
					//mark this chat as read
					UserSubPageChatTab.this.controller.getChatSubController().actionNotifyMessageRead("", UserSubPageChatTab.this.otherUser);
				}
			}
			
			
			@Override
			public void messageBlockedMessageReceived(final MessageBlocked _chatMessage) {

				UserSubPageChatTab.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						// The refresh and the queue flush happen only when the block notice
						// carries a uniqueId. The toast is shown in every case.
						if (_chatMessage != null && _chatMessage.uniqueId != null) {

							UserSubPageChatTab.this.chatMessageListViewAdapter.refreshMostRecent(new Runnable() {
								@Override
								public void run() {

									synchronized (UserSubPageChatTab.this.unsentChatMessages) {
										List<UserChatMessage> list = new ArrayList<UserChatMessage>(UserSubPageChatTab.this.unsentChatMessages);
										UserSubPageChatTab.this.unsentChatMessages.clear();

										for (UserChatMessage chatMessage : list) {
											UserSubPageChatTab.this.performSendChatMessage(chatMessage);
										}
									}
								}
							});

							//mark this chat as read
							UserSubPageChatTab.this.controller.getChatSubController().actionNotifyMessageRead("", UserSubPageChatTab.this.otherUser);
						}
						
						//show a toast message
						AndroidUtils.showShortToastMessage(UserSubPageChatTab.this.controller.getMainActivity(), R.string.chat_message_blocked_toast_message);
					}
				});
			}
			
			
			@Override
			public void messageDeliveryReceiptReceived(final MessageDeliveryReceipt _chatMessage) {
				
				// Delivery receipts update the status to the receipt's time, which is converted
				// from seconds to milliseconds in the same way as during refresh.
				if (isMessageFromCurrentOtherUser(_chatMessage)) {
					UserSubPageChatTab.this.controller.getMainActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							final Date deliveryDate = new Date(_chatMessage.received * 1000L);
							UserSubPageChatTab.this.currentMessageStatusText = UserSubPageChatTab.this.controller.getMainActivity().getString(R.string.sent_at_time, Utils.getMediumDateFormat().format(deliveryDate) + " " + Utils.getTimeOfDayString(deliveryDate));
							
							// Posts the adapter refresh to the UI thread again, so the wrapper
							// also works from non-UI callers.
							notifyDataSetChanged();
							scrollToBottomIfOnLastElement();
						}
					});
				}
			}
			
			@Override
			public void messageReadReceiptReceived(MessageReadReceipt _chatMessage) {
				
				if (isMessageFromCurrentOtherUser(_chatMessage)) {
					// This branch sets the status text on the callback's own thread; only the
					// adapter refresh is posted to the UI thread.
					UserSubPageChatTab.this.currentMessageStatusText = UserSubPageChatTab.this.controller.getMainActivity().getText(R.string.chat_message_status_read).toString();
					
					notifyDataSetChanged();
					scrollToBottomIfOnLastElement();
				}
			}
			
			@Override
			public void regularChatMessageReceived(@Nullable final RegularChatMessage _newMessage) {
				
				if (_newMessage != null && isMessageFromCurrentOtherUser(_newMessage)) {
					
					// Built locally with id 0, the other user as sender and the current user as
					// receiver. It is timestamped with the device clock in seconds, and it is
					// flagged as an image when the event carries one.
					final UserChatMessage chatMessage = new UserChatMessage(0, _newMessage.id, UserSubPageChatTab.this.otherUser.id, UserSubPageChatTab.this.currentUser.id, _newMessage.body, System.currentTimeMillis() / 1000, _newMessage.image != null, _newMessage.image, true);
					
					//make sure application is in foreground
					if (UserSubPageChatTab.this.controller.getMainActivity().isFrontActivity()) {
						UserSubPageChatTab.this.controller.getChatSubController().actionNotifyMessageRead(_newMessage.id, UserSubPageChatTab.this.otherUser);
					}
					
					
					UserSubPageChatTab.this.controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UserSubPageChatTab.this.chatMessageListViewAdapter.insertAtStart(chatMessage);
							
							if (UserSubPageChatTab.this.otherUserComposing) {
								// Reinserting keeps the typing placeholder newer than the message
								// that was just added.
								insertComposingMessageAtStart();
							}
							
						}
					});
				}
			}
			
			
			@Override
			public void userComposingMessageReceived(UserComposing _composing) {
				
				if (isMessageFromCurrentOtherUser(_composing)) {
					UserSubPageChatTab.this.controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UserSubPageChatTab.this.otherUserComposing = true;
							insertComposingMessageAtStart();
							// Requests a new layout of the parent page after the typing row is
							// added.
							UserSubPageChatTab.this.parentPage.getView().requestLayout();
							
							//scrollToBottom
							if (UserSubPageChatTab.this.chatList.getLastVisiblePosition() == UserSubPageChatTab.this.chatList.getCount() - 1) {
								UserSubPageChatTab.this.chatList.post(new Runnable() {

									@Override
									public void run() {
										UserSubPageChatTab.this.chatList.setSelection(UserSubPageChatTab.this.chatList.getLastVisiblePosition());
									}
								});
							}
						}
					});
				}
			}
			
			@Override
			public void userStoppedComposingMessageReceived(UserStoppedComposing _composing) {
				
				if (isMessageFromCurrentOtherUser(_composing)) {
					UserSubPageChatTab.this.controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UserSubPageChatTab.this.otherUserComposing = false;
							// Removes the typing row. The same shared instance that was inserted
							// is passed in.
							UserSubPageChatTab.this.chatMessageListViewAdapter.remove(COMPOSING_MESSAGE);
							UserSubPageChatTab.this.parentPage.getView().requestLayout();
						}
					});
				}
			}
		};
		
		// Paired with removeChatEventListener in kill().
		this.controller.getChatSubController().addChatEventListener(this.chatEventsListener);
		
		
		this.activityListener = new OLLActivityAdapter() {
			
			@Override
			public void activityForegroundStatusChanged(boolean _foreground) {
				if (_foreground) {
					// The empty string is passed as the message id here, the same as in refreshUI
					// and on reconnect.
					UserSubPageChatTab.this.controller.getChatSubController().actionNotifyMessageRead("", UserSubPageChatTab.this.otherUser);
				}
			}

			@Override
			public void imageSelected(Bitmap _bitmap, int _requestCode) {
				// Ignores images selected for other request codes.
				if (_requestCode == 3) {
					UserSubPageChatTab.this.actionImageMessage(_bitmap);
				}
			}
		};
		this.controller.getMainActivity().addOLLActivityListener(this.activityListener);
	}
	
	

	/**
	 * Refresh the UI.
	 */
	void refreshUI() {
		
		this.chatMessageListViewAdapter.refreshMostRecent();
		
		//mark this chat as read
		this.controller.getChatSubController().actionNotifyMessageRead("", this.otherUser);
	}
	
	
	/**
	 * Clean up and remove listeners
	 */
	@Override
	public void kill() {
		
		// Unregisters both listeners that the constructor added.
		this.controller.getChatSubController().removeChatEventListener(this.chatEventsListener);
		this.controller.getMainActivity().removeOLLActivityListener(this.activityListener);
	}
	
	
	private void insertComposingMessageAtStart() {
		
		// Removing first prevents a second copy of the placeholder.
		this.chatMessageListViewAdapter.remove(COMPOSING_MESSAGE);

		// The view scrolls with the insert only if the user is already at the bottom. With 20
		// rows, a last visible position of 19 scrolls, while 12 inserts without scrolling.
		if (this.chatList.getLastVisiblePosition() == this.chatList.getAdapter().getCount() - 1) {
			this.chatMessageListViewAdapter.insertAtStart(COMPOSING_MESSAGE);
		} else {
			this.chatMessageListViewAdapter.insertAtStartWithoutScrolling(COMPOSING_MESSAGE);
		}
	}
	
	
	/**
	 * Lets any thread request a redraw, since the adapter is touched only on the UI thread.
	 */
	private void notifyDataSetChanged() {
		
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UserSubPageChatTab.this.chatMessageListViewAdapter.notifyDataSetChanged();
			}
		});
	}
	
	
	private boolean isMessageFromCurrentOtherUser(AbstractChatMessage _m) {
		// A from value matches when it begins with the other user's jid, so suffixes after the jid
		// are accepted. A null event or a null sender never matches.
		return _m != null && _m.from != null && _m.from.startsWith(this.otherUser.jid);
	}

	
	private void actionSendTextMessage() {
		
		// EmojiParser.parseToAliases turns emoji into alias text, so one emoji can become several
		// characters. That is why the length is checked again even though the input field is
		// already capped.
		final String message = EmojiParser.parseToAliases(this.inputTextView.getText().toString());
		
		if (!Utils.isStringNullOrEmpty(message)) {

			if (message.length() > this.appConfiguration.chat_char_limit) {
				//show an error dialog
				AndroidUtils.showMessageDialog(this.controller.getMainActivity(), R.string.cannot_send_chat_message_too_long);
			}
			else {
				// Clearing the field fires the text watcher, which disables the send button.
				this.inputTextView.setText("");

				final UserChatMessage chatMessage = new UserChatMessage(0, null, this.currentUser.id, this.otherUser.id, message,
						System.currentTimeMillis() / 1000, false, null, false);

				// The Handler is bound to the looper of the clicking thread, so the send runs
				// after the current click handling finishes.
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						performSendChatMessage(chatMessage);
					}
				});
			}
		}
	}
	
	private void actionImageMessage(Bitmap _bitmap) {

		if (_bitmap != null) {

			// The image is uploaded first. A chat message is built only when the upload returns an
			// image, using "-" as its body and the uploaded image URL.
			this.controller.getWebserviceAPISubController().postImage(2, _bitmap, 1, new PostRequestCallBack<UploadedImage>() {
				
				@Override
				public void requestResult(UploadedImage _uploadedImage, int statusCode, String statusMessage) {
					if (_uploadedImage != null) {
						UserChatMessage chatMessage = new UserChatMessage(0, null, UserSubPageChatTab.this.currentUser.id, UserSubPageChatTab.this.otherUser.id, "-", System.currentTimeMillis() / 1000, true, _uploadedImage.image_url, false);
						performSendChatMessage(chatMessage);
					}
				}
			});
		}
	}
	
	
	/**
	 * Marks a send as in progress, clears the status text, inserts the row on the UI thread and
	 * sends it. The reference id returned by actionSendMessage is stored on the message. If the
	 * callback reports FALSE, the message is queued for the reconnect or block flush. TRUE or null
	 * both end the sending state.
	 */
	private void performSendChatMessage(final UserChatMessage _chatMessage) {
		
		this.sendingMessage = true;
		// Clearing the status hides the previous read or sent text until a new receipt or refresh
		// arrives.
		this.currentMessageStatusText = null;
		
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UserSubPageChatTab.this.chatMessageListViewAdapter.insertAtStart(_chatMessage);
				
				if (UserSubPageChatTab.this.otherUserComposing) {
					insertComposingMessageAtStart();
				}
			}
		});

		_chatMessage.message_ref_id = this.controller.getChatSubController().actionSendMessage(_chatMessage.message, _chatMessage.image_url, this.otherUser, new Callback<Boolean>() {
			@Override
			public void result(@Nullable Boolean _success) {
				if (Boolean.FALSE.equals(_success)) {
					synchronized (UserSubPageChatTab.this.unsentChatMessages) {
						UserSubPageChatTab.this.unsentChatMessages.add(_chatMessage);
					}
				} else {
					UserSubPageChatTab.this.sendingMessage = false;
					notifyDataSetChanged();
				}
			}
		});
	}
	
	
	private void scrollToBottomIfOnLastElement() {
		// Uses the wrapper adapter's count. With 30 rows, the scroll runs only when position 29 is
		// visible, and it is posted so that it follows the pending layout.
		if (this.chatList.getLastVisiblePosition() == this.chatList.getAdapter().getCount() - 1) {
			this.chatList.post(new Runnable() {
				
				@Override
				public void run() {
					UserSubPageChatTab.this.chatList.setSelection(UserSubPageChatTab.this.chatList.getAdapter().getCount() - 1);
				}
			});
		}
	}
}
