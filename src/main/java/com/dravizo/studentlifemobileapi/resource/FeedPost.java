package com.dravizo.studentlifemobileapi.resource;

/**
 * A post of a feed (campus wall or social group): a thread or a comment.
 */
public interface FeedPost {
}
