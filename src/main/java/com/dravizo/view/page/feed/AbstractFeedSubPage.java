/*
 * Stores the notified post id and the like-only flag for a feed sub page and returns them through
 * IFeedPage. The fields are protected, so subclasses can read them directly. The offset it returns
 * is always zero.
 */
package com.dravizo.view.page.feed;

import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractSubPage;

public abstract class AbstractFeedSubPage extends AbstractSubPage implements IFeedPage{
	
	protected final Integer notifiedPostId;
	protected final boolean notifiedContentLikeOnly;
	
	
	
	protected AbstractFeedSubPage(MainView _parentView, PageFactory.AbstractPageParams _pageParams, Integer _notifiedPostId, boolean _notifiedContentLikeOnly) {
		super(_parentView, _pageParams);
		
		this.notifiedPostId = _notifiedPostId;
		this.notifiedContentLikeOnly = _notifiedContentLikeOnly;
	}
	

	@Override
	public Integer getNotifiedPostId() {
		return this.notifiedPostId;
	}
	
	@Override
	public float getNotifiedPostOffSet() {
		// A fixed zero offset places the notified post at the top of the list.
		return 0;//Default
	}
	
	@Override
	public boolean isNotifiedContentLikeOnly() {
		return notifiedContentLikeOnly;
	}
	
}
