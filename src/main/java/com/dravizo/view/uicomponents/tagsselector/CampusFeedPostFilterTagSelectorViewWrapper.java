package com.dravizo.view.uicomponents.tagsselector;

import com.dravizo.OLLAppBranding;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.view.MainView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lets the user pick the campus feed category of a new post in a {@link TagsDisplayView}: one tag
 * per category that can be posted to, valued with the category id.
 */
public class CampusFeedPostFilterTagSelectorViewWrapper {
	
	private final TagsDisplayView tagsDisplayView;
	private final List<SocialPostCategory> postCategories;
	
	/**
	 * @param tagsDisplayView the view the tags are shown in
	 * @param postCategories the campus feed post categories of the school
	 */
	public CampusFeedPostFilterTagSelectorViewWrapper(TagsDisplayView tagsDisplayView, List<SocialPostCategory> postCategories) {
		this.tagsDisplayView = tagsDisplayView;
		this.postCategories = postCategories;
	}
	
	/**
	 * Shows the postable categories. A category keeps the color it has in the feed drawer, where
	 * the n-th category (from 0) uses color index n + 1.
	 * 
	 * @param mainView the main view
	 */
	public void init(MainView mainView) {
		List<TagsDisplayView.DisplayableTag> tags = new ArrayList<TagsDisplayView.DisplayableTag>();
		for (int i = 0; i < this.postCategories.size(); i++) {
			SocialPostCategory category = this.postCategories.get(i);
			if (category.is_postable) {
				tags.add(new TagsDisplayView.DisplayableTag(category.name, OLLAppBranding.getCategoryColorForIndex(mainView.getController().getMainActivity(), i + 1), category.id));
			}
		}
		this.tagsDisplayView.setTagsList(mainView, tags);
	}
	
	/**
	 * @return the category id of the first selected tag, or -1 if none is selected
	 */
	public int getPostTypePostIntValue() {
		Iterator<Integer> selected = this.tagsDisplayView.getSelectedIndexes().iterator();
		return selected.hasNext() ? this.tagsDisplayView.getDisplayableTag(selected.next()).value : -1;
	}
	
}
