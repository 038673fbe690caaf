package com.dravizo.studentlifemobileapi.resource;

/**
 * A thread of a feed, which comments answer.
 */
public interface FeedPostThread extends FeedPost {
}
