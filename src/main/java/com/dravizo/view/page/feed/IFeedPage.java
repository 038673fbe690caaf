package com.dravizo.view.page.feed;

/**
 * Interface for pages that refer to a notified wall post.
 *
 */
public interface IFeedPage {
	/**
	 * @return id of the notified post
	 */
	Integer getNotifiedPostId();

	/**
	 * @return offset of the notified post
	 */
	float getNotifiedPostOffSet();

	/**
	 * @return true if only likes on the post should have changed
	 */
	boolean isNotifiedContentLikeOnly();

}
