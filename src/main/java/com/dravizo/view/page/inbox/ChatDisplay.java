package com.dravizo.view.page.inbox;

import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.feed.FullImageDisplaySubPage;

import java.util.Date;

/**
 * Builds the rows of a conversation: a bubble with the text or picture of a message (or the other
 * user typing), the sender's avatar, the date above the first message of each day, and under the
 * last sent message its sending state and status.
 */
public class ChatDisplay {

	/**
	 * @param _mainView the main view
	 * @param _parentPage the page showing the conversation, which opens a picture full screen
	 * @param _position the row position
	 * @param _message the message of the row
	 * @param _previousMessage the message before it in time, null for the first one
	 * @param _recycledView a row to reuse, or null
	 * @param _parent the list
	 * @param _isCurrentUser true for a message the current user sent
	 * @param _isComposingMessage true for the row telling that the other user is typing
	 * @param _avatarUrl the avatar of the sender
	 * @param _isSending true while the message is being sent
	 * @param _statusText the read or sent status to show under the message, or null
	 * @return the row
	 */
	public static View createChatMessageViewForArrayAdapter(final MainView _mainView, final AbstractPage _parentPage, int _position,
			final UserChatMessage _message, @Nullable UserChatMessage _previousMessage, @Nullable View _recycledView, ViewGroup _parent,
			boolean _isCurrentUser, boolean _isComposingMessage, String _avatarUrl, boolean _isSending, @Nullable String _statusText) {

		View view = _recycledView != null ? _recycledView
				: _mainView.getController().getMainActivity().getLayoutInflater().inflate(R.layout.component_chat_message, _parent, false);

		// The date shows above the first message of each day.
		TextView dateTextView = (TextView) view.findViewById(R.id.component_chat_message_date_textview);
		Date date = new Date(_message.time * 1000L);
		String day = Utils.getMediumDateFormat().format(date);
		boolean newDay = !_isComposingMessage && (_previousMessage == null || !day.equals(Utils.getMediumDateFormat().format(new Date(_previousMessage.time * 1000L))));
		dateTextView.setVisibility(newDay ? View.VISIBLE : View.GONE);
		dateTextView.setText(day + " " + Utils.getTimeOfDayString(date));

		// The current user's messages sit on the right.
		((LinearLayout) view.findViewById(R.id.component_chat_message_row)).setGravity(_isCurrentUser ? Gravity.RIGHT : Gravity.LEFT);
		((WebRoundImageView) view.findViewById(R.id.component_chat_message_avatar_imageview)).setBitmapUrl(_avatarUrl);
		view.findViewById(R.id.component_chat_message_bubble).setBackgroundResource(_isCurrentUser ? R.drawable.background_round_green : R.drawable.background_round_gray);

		// A picture message carries a placeholder text, so only the picture shows.
		TextView messageTextView = (TextView) view.findViewById(R.id.component_chat_message_textview);
		messageTextView.setVisibility(_message.has_image ? View.GONE : View.VISIBLE);
		messageTextView.setText(_isComposingMessage ? _mainView.getController().getMainActivity().getString(R.string.is_typing) : _message.message);

		WebImageView imageView = (WebImageView) view.findViewById(R.id.component_chat_message_imageview);
		imageView.setVisibility(_message.has_image ? View.VISIBLE : View.GONE);
		imageView.setBitmapUrl(_message.has_image ? _message.image_url : null);
		imageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FEED_IMAGE) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				_parentPage.openPage(new FullImageDisplaySubPage(_mainView, _message.image_url, true));
				_callback.onUIActionCompleted();
			}
		});

		view.findViewById(R.id.component_chat_message_sending_progressbar).setVisibility(_isSending ? View.VISIBLE : View.GONE);
		TextView statusTextView = (TextView) view.findViewById(R.id.component_chat_message_status_textview);
		statusTextView.setVisibility(_statusText == null ? View.GONE : View.VISIBLE);
		statusTextView.setText(_statusText);

		return view;
	}

}
