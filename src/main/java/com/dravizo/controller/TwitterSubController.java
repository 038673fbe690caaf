package com.dravizo.controller;

import com.dravizo.OLLAppConstants;
import com.dravizo.model.OLLModel;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the tweets of a store's twitter account from the tweets web service, whose base url is
 * given by {@link OLLAppConstants#getTwitterAPIURL}. The service answers
 * {@code GET <base>/statuses/user_timeline.json?screen_name=<handle>} with a JSON array of tweets:
 * {@code created_at} ("EEE MMM dd HH:mm:ss Z yyyy"), {@code text}, {@code user {name,
 * profile_image_url}} and the optional {@code entities.media[0].media_url}.
 */
public class TwitterSubController extends AbstractSubController {

	/**
	 * One tweet, as the store's twitter tab shows it
	 */
	public static class TweetInfo {
		
		/** Url of the poster's avatar */
		public final String tweetPosterAvatar;
		/** Name of the poster */
		public final String tweetTitle;
		/** When the tweet was posted */
		public final long tweetDateEpochMillis;
		/** Text of the tweet */
		public final String tweetMessage;
		/** Url of the tweet's picture, null if none */
		public final String tweetImageMediaUrl;
		
		TweetInfo(JSONObject _tweet) throws JSONException, ParseException {
			JSONObject user = _tweet.getJSONObject("user");
			this.tweetPosterAvatar = user.optString("profile_image_url", null);
			this.tweetTitle = user.getString("name");
			this.tweetDateEpochMillis = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(_tweet.getString("created_at")).getTime();
			this.tweetMessage = _tweet.getString("text");
			JSONArray media = _tweet.has("entities") ? _tweet.getJSONObject("entities").optJSONArray("media") : null;
			this.tweetImageMediaUrl = (media == null || media.length() == 0) ? null : media.getJSONObject(0).optString("media_url", null);
		}
	}
	
	TwitterSubController(OLLController _controller, OLLModel _model) {
		super(_controller, _model);
	}
	
	/**
	 * Fetches in background the tweets of the store's twitter account, newest first.
	 * 
	 * @param _store a store with twitter info
	 * @param _callback receives the tweets, or null when they could not be read
	 */
	public void getTwitterTweetInfos(final Store _store, final Callback<List<TweetInfo>> _callback) {
		this.controller.runTaskInBackground(new Runnable() {
			@Override
			public void run() {
				List<TweetInfo> tweets = null;
				try {
					String url = OLLAppConstants.getTwitterAPIURL(TwitterSubController.this.controller.getMainActivity())
							+ "/statuses/user_timeline.json?screen_name=" + URLEncoder.encode(_store.twitter_info.twitter_handle, "UTF-8");
					JSONArray content = new JSONArray(new String(Utils.urlContentToByteArray(url), "UTF-8"));
					tweets = new ArrayList<>();
					for (int i = 0; i < content.length(); i++) {
						tweets.add(new TweetInfo(content.getJSONObject(i)));
					}
				} catch (Throwable e) {
					e.printStackTrace();
					tweets = null;
				}
				_callback.result(tweets);
			}
		});
	}
	
	/**
	 * Nothing is held between requests.
	 */
	@Override
	void kill(boolean _clearSessionData) {
		// Nothing to do
	}
}
