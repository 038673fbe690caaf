package com.dravizo.studentlifemobileapi.resource;

/**
 * A comment answering a feed thread.
 */
public interface FeedPostComment extends FeedPost {
}
