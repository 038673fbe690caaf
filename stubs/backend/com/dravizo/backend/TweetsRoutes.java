package com.dravizo.backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the tweets web service the app reads a store's twitter account from (test scope):
 * {@code GET /twitter/statuses/user_timeline.json?screen_name=<handle>} answers the JSON array the
 * data file holds under {@code "tweets": {<handle>: [...]}}, each tweet with {@code created_at}
 * ("EEE MMM dd HH:mm:ss Z yyyy"), {@code text}, {@code user {name, profile_image_url}} and optional
 * {@code entities.media[{media_url}]}; 404 for an unknown handle. The app's tweets base URL is then
 * {@code http://127.0.0.1:<port>/twitter}.
 */
final class TweetsRoutes implements Backend.Route {

	/** Adds the tweets route to a backend's handler table. */
	static void install(Backend b) {
		b.routes.put("twitter", new TweetsRoutes());
	}

	@Override
	public Call.Reply handle(Call c) throws Exception {
		if (!c.method.equals("GET") || !"statuses/user_timeline.json".equals(c.segment)) {
			throw new Call.Fail(404, "not found");
		}
		JSONObject tweets = c.backend.data.optJSONObject("tweets");
		JSONArray timeline = tweets == null ? null : tweets.optJSONArray(String.valueOf(c.query.get("screen_name")));
		if (timeline == null) {
			throw new Call.Fail(404, "not found");
		}
		return Call.ok(timeline);
	}
}
