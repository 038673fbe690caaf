/*
 * Drives the single friendship button on another user's profile from the friend and
 * pending-request flags of a User. refreshWithOtherUser moves onto the UI thread and picks one of
 * four states: already friends (button hidden), request received (accept), request sent (disabled)
 * or not friends (send). The click handlers disable the button, call the web service, and then ask
 * the parent page to refresh. The parent page's refresh is the only way the button reflects the
 * server's new state. The static putFriendRequestAnswer is shared and needs no instance.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.view.View;
import android.widget.Button;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.page.AbstractPage;

public class FriendshipRequestButtonManager {

	
	
	/**
	 * Answers a friend request in two chained web calls. The first looks up the incoming requests
	 * from the other user. The second PUTs the accept or decline answer on the request it finds.
	 * The optional runnable is the single completion signal. It runs after the answer or after an
	 * empty lookup, on whatever thread delivers the web service callback.
	 */
	public static void putFriendRequestAnswer(final OLLController _controller, int other_user_id, final boolean _accept, final Runnable _requestFinishedRunnable) {
		_controller.getWebserviceAPISubController().getFriendRequestIncoming(other_user_id, new GetRequestCallBack<ResourcesListResource<FriendRequest>>() {
			@Override
			protected void requestResult(ResourcesListResource<FriendRequest> _incomingRequests) {
				// A null result or no pending request ends here without a PUT, but still signals
				// completion so callers can refresh.
				if ((_incomingRequests == null) || _incomingRequests.resourcesList.isEmpty()) {
					if (_requestFinishedRunnable != null) {
						_requestFinishedRunnable.run();
					}
					return;
				}

				// Only the first incoming request is answered; any further entries are left
				// untouched.
				int friend_request_id = _incomingRequests.resourcesList.get(0).id;

				_controller.getWebserviceAPISubController().putFriendRequest(friend_request_id, _accept, new PutRequestCallBack<PlainTextResource>() {
					@Override
					public void requestResult(PlainTextResource _response, int _responseCode,
							String _errorMessage) {
						// Signals completion whatever the response code or error, so the caller
						// refreshes even when the answer failed.
						if (_requestFinishedRunnable != null) {
							_requestFinishedRunnable.run();
						}
					}
				});
			}
		});
	}
	
	

	private final OLLController controller;
	private final AbstractPage parentPage;
	private final View buttonContainer;
	private final Button button;

	public FriendshipRequestButtonManager(OLLController _controller, AbstractPage _parentPage, View _buttonContainer, Button _button){
		this.controller = _controller;
		this.parentPage = _parentPage;
		this.buttonContainer = _buttonContainer;
		this.button = _button;
	}

	/**
	 * Hops to the UI thread because the Run variant below touches views.
	 */
	private void refreshUIRequestReceived(final User _user){
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshUIRequestReceivedRun(_user);
			}
		});
	}

	private void refreshUIRequestReceivedRun(final User _user){
		this.button.setText(R.string.accept_friend_request);
		this.button.setEnabled(true);
		this.button.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.OTHER_USER_ACCEPT_FRIEND_REQUEST) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _UIActionCompletedCallback) {

				actionAcceptFriendRequest(_user);

				// The analytics action is reported as done as soon as the request starts, not when
				// it finishes.
				_UIActionCompletedCallback.onUIActionCompleted();
			}
		});
		this.buttonContainer.setVisibility(View.VISIBLE);
	}
	
	

	/**
	 * Disabled because a sent request has no action here.
	 */
	private void refreshUIRequestSent() {
		this.button.setText(R.string.request_sent);
		this.button.setEnabled(false);
		this.buttonContainer.setVisibility(View.VISIBLE);
	}

	
	
	/**
	 * Friends get no button at all.
	 */
	private void refreshUIFriend() {
		this.buttonContainer.setVisibility(View.GONE);
	}

	/**
	 * Shows "sending" and disables the button so a second tap can't answer twice. The parent page
	 * refresh rebuilds the button from the server's new state.
	 */
	private void actionAcceptFriendRequest(final User _other_user) {
		// UI feedback
		this.button.setText(R.string.sending_request);
		this.button.setEnabled(false);

		putFriendRequestAnswer(this.controller, _other_user.id, true, new Runnable() {
			@Override
			public void run() {
				parentPage.refreshUI();
			}
		});
	}
	
	

	private void refreshUINotFriend(final User _user) {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshUINotFriendRun(_user);
			}
		});
	}

	/**
	 * Binds the send handler to this particular user. The handler is replaced on each refresh, so
	 * an old listener never keeps a stale user.
	 */
	private void refreshUINotFriendRun(final User _user) {
		this.button.setText(R.string.send_friend_request);
		this.button.setEnabled(true);
		this.button.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.OTHER_USER_SEND_FRIEND_REQUEST) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _UIActionCompletedCallback) {
				// UI feedback
				button.setText(R.string.sending_request);
				button.setEnabled(false);

				// Send request
				controller.getWebserviceAPISubController().postFriendRequest(_user.id, new PostRequestCallBack<FriendRequest>() {
					@Override
					public void requestResult(FriendRequest _response, int _responseCode, String _errorMessage) {
						// Only an HTTP 403 whose message is exactly "Forbidden" gets the
						// explanatory dialog; any other failure just refreshes silently.
						if (_responseCode == 403 && ("Forbidden".equals(_errorMessage))) {
							AndroidUtils.showMessageDialog(controller.getMainActivity(), R.string.could_not_send_friend_request_message);
						}
						// Refreshes on success and on failure, so the disabled "sending" button is
						// always replaced.
						parentPage.refreshUI();
					}
				});

				_UIActionCompletedCallback.onUIActionCompleted();
			}
		});
		this.buttonContainer.setVisibility(View.VISIBLE);
	}

	
	
	/**
	 * Public entry point; safe to call from a web callback thread.
	 */
	public void refreshWithOtherUser(final User _user) {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshWithOtherUserRun(_user);
			}
		});
	}

	
	
	private void refreshWithOtherUserRun(User _user) {
		// Hides first so that any branch which doesn't show the container leaves it hidden.
		this.buttonContainer.setVisibility(View.GONE);
		
		// The order sets priority, and a null flag counts as false. For example, is_friend=true
		// with pending_friend_request_sent=true still shows the friend state and hides the button.
		if (_user.is_friend != null && _user.is_friend) {
			refreshUIFriend();
		} else if (_user.pending_friend_request_received != null && _user.pending_friend_request_received) {
			refreshUIRequestReceived(_user);
		} else if (_user.pending_friend_request_sent != null && _user.pending_friend_request_sent) {
			refreshUIRequestSent();
		} else {
			refreshUINotFriend(_user);
		}
	}

}
