/*
 * Saves and restores a list of pages as JSON text. The static block registers each page class with
 * a numeric id and a builder in three maps, and every lookup depends on that registration.
 * getPagesListFromString reads an array of objects holding page_id and optional page_params, has
 * the builder turn the params into a typed params object, then builds the page. pagesListToString
 * goes the other way, writing each registered page's id and params. Reading a string back only
 * works while each id still names the class it named when written.
 */
package com.dravizo.view;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.feed.FeedCategorySubPage;
import com.dravizo.view.page.feed.FeedPage;
import com.dravizo.view.page.feed.SocialGroupFeedSubPage;
import com.dravizo.view.page.feed.comments.FeedCommentsSubPage;
import com.dravizo.view.page.feed.comments.SocialGroupThreadCommentsSubPage;
import com.dravizo.view.page.feed.createmessage.CreateCWTCommentSubPage;
import com.dravizo.view.page.feed.createmessage.CreateCWTSubPage;
import com.dravizo.view.page.feed.createmessage.CreateSGTCommentSubPage;
import com.dravizo.view.page.feed.createmessage.CreateSGTSubPage;
import com.dravizo.view.page.inbox.InboxPage;
import com.dravizo.view.page.schedule.SchedulePage;
import com.dravizo.view.page.students.ProfilePage;
import com.dravizo.view.page.userprofile.userpage.UserSubPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageFactory {

	private final static String PAGE_ID = "page_id";
	private final static String PAGE_PARAMS = "page_params";
	
	/**
	 * Id-to-class and class-to-id stay inverses only while each id and each class is registered
	 * once; a repeated put overwrites the earlier entry.
	 */
	private final static Map<Integer, Class<? extends AbstractPage>> PAGE_ID_TO_CLASS_MAP = new HashMap<Integer, Class<? extends AbstractPage>>();
	private final static Map<Class<? extends AbstractPage>, Integer> PAGE_CLASS_TO_ID_MAP = new HashMap<Class<? extends AbstractPage>, Integer>();
	
	/**
	 * Builders are keyed by class, so reading goes from id to class to builder.
	 */
	private final static Map<Class<? extends AbstractPage>, AbstractPageParams.AbstractPageBuilder<?>> PARAMS_BUILDERS_MAP = new HashMap<Class<? extends AbstractPage>, AbstractPageParams.AbstractPageBuilder<?>>();
	
	
	
	
	/**
	 * The shared type parameter makes a class paired with another page type's builder fail to
	 * compile.
	 */
	private static <T extends AbstractPage> void addPageParamsBuilder(int pageID, Class<T> pageClass, AbstractPageParams.AbstractPageBuilder<T> pageBuilder) {
		PAGE_ID_TO_CLASS_MAP.put(pageID, pageClass);
		PAGE_CLASS_TO_ID_MAP.put(pageClass, pageID);
		PARAMS_BUILDERS_MAP.put(pageClass, pageBuilder);
	}
	
	static {
		// Ids 0 to 13 are each used once; a new page needs an unused id so strings written earlier
		// keep decoding to the same pages.
		addPageParamsBuilder(0, CampusGuidePage.class, CampusGuidePage.BUILDER);
		addPageParamsBuilder(1, SchedulePage.class, SchedulePage.BUILDER);
		addPageParamsBuilder(2, FeedPage.class, FeedPage.BUILDER);
		addPageParamsBuilder(3, InboxPage.class, InboxPage.BUILDER);
		addPageParamsBuilder(4, ProfilePage.class, ProfilePage.BUILDER);
		
		addPageParamsBuilder(5, CreateCWTSubPage.class, CreateCWTSubPage.BUILDER);
		addPageParamsBuilder(6, CreateCWTCommentSubPage.class, CreateCWTCommentSubPage.BUILDER);
		addPageParamsBuilder(7, CreateSGTSubPage.class, CreateSGTSubPage.BUILDER);
		addPageParamsBuilder(8, CreateSGTCommentSubPage.class, CreateSGTCommentSubPage.BUILDER);
		addPageParamsBuilder(9, FeedCommentsSubPage.class, FeedCommentsSubPage.BUILDER);
		addPageParamsBuilder(10, FeedCategorySubPage.class, FeedCategorySubPage.BUILDER);
		addPageParamsBuilder(11, SocialGroupFeedSubPage.class, SocialGroupFeedSubPage.BUILDER);
		addPageParamsBuilder(12, SocialGroupThreadCommentsSubPage.class, SocialGroupThreadCommentsSubPage.BUILDER);
		addPageParamsBuilder(13, UserSubPage.class, UserSubPage.BUILDER);
	}
	
	

	
	
	/**
	 * An unknown page_id gives a null class, then a null builder, and the call on it throws;
	 * getPagesListFromString catches that. params is null when the entry had no page_params.
	 */
	private static AbstractPage buildPageFromString(MainView mv, int page_id, JSONObject params) throws JSONException {
		Class<? extends AbstractPage> c = PAGE_ID_TO_CLASS_MAP.get(page_id);
		AbstractPageParams.AbstractPageBuilder<?> builder = PARAMS_BUILDERS_MAP.get(c);
		AbstractPageParams<?> pageParams = builder.buildPageParams(params);
		
		// Builder and params come from the same registration, so casting both to AbstractPage lets
		// buildPage accept the params.
		@SuppressWarnings("unchecked")
		AbstractPageParams.AbstractPageBuilder<AbstractPage> pageBuilder = (AbstractPageParams.AbstractPageBuilder<AbstractPage>) builder;
		@SuppressWarnings("unchecked")
		AbstractPageParams<AbstractPage> typedPageParams = (AbstractPageParams<AbstractPage>) pageParams;
		
		AbstractPage page = pageBuilder.buildPage(mv, typedPageParams);
		return page;
	}
	/**
	 * Any failure, whether malformed JSON or one bad entry, drops every page built so far and
	 * returns only a CampusGuidePage; an empty array "[]" gives an empty list.
	 */
	public static List<AbstractPage> getPagesListFromString(MainView mv, String s) {
		List<AbstractPage> pages = new ArrayList<AbstractPage>();
		try {
			JSONArray pagesData = new JSONArray(s);
			
			for (int i = 0; i < pagesData.length(); i++) {
				JSONObject pageData = pagesData.getJSONObject(i);
				int page_id = pageData.getInt(PAGE_ID);
				JSONObject pageParams;
				if (pageData.has(PAGE_PARAMS)) {
					pageParams = pageData.getJSONObject(PAGE_PARAMS);
				} else {
					pageParams = null;
				}
				AbstractPage page = buildPageFromString(mv, page_id, pageParams);
				
				pages.add(page);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			//in case anything goes wrong
			pages.clear();
			pages.add(new CampusGuidePage(mv));
		}
		return pages;
	}
	
	
	/**
	 * Returns an empty string on failure, which getPagesListFromString cannot parse as an array,
	 * so it falls back to the campus guide page.
	 */
	public static String pagesListToString(List<AbstractPage> pages) {
		try {
			return pagesListToStringRun(pages);
		} catch (Throwable t) {
			t.printStackTrace();
			return "";
		}
	}
	@SuppressWarnings("unchecked")
	private static String pagesListToStringRun(List<AbstractPage> pages) throws JSONException {
		JSONArray array = new JSONArray();
		
		for (AbstractPage page : pages) {
			// The map is matched on exact classes, so the page's class goes through
			// Utils.getNonAnonymousClass before the lookup.
			Class<? extends AbstractPage> pageClass = (Class<? extends AbstractPage>) Utils.getNonAnonymousClass(page.getClass());
			
			Integer pageId = PAGE_CLASS_TO_ID_MAP.get(pageClass);
			// Unregistered pages are left out, so three pages with one unregistered class are
			// written as a two-element array.
			if (pageId == null) {
				continue;
			}
			
			JSONObject pageData = new JSONObject();
			pageData.put(PAGE_ID, pageId);
			
			AbstractPageParams<?> pageParam = page.getPageParams();
			// Null params omit page_params, which reading turns back into a null JSONObject passed
			// to buildPageParams.
			if (pageParam != null) {
				AbstractPageParams<AbstractPage> typedPageParams = (AbstractPageParams<AbstractPage>) pageParam;
				pageData.put(PAGE_PARAMS, typedPageParams.toJSONObject());
			}
			array.put(pageData);
		}
		return array.toString();
	}
	
	
	
	

	
	/**
	 * Params for one page type, written out through toJSONObject and read back by the matching
	 * builder; the JSONObject constructor ignores its argument.
	 */
	public static abstract class AbstractPageParams<T extends AbstractPage> extends AbstractResource {
		public AbstractPageParams() {}
		public AbstractPageParams(JSONObject data) {}
		

		/**
		 * buildPageParams parses the stored JSON, which may be null, and buildPage makes the page
		 * from those params and the MainView.
		 */
		public static abstract class AbstractPageBuilder<T extends AbstractPage> {
			public abstract AbstractPageParams<T> buildPageParams(JSONObject data) throws JSONException;
			public abstract T buildPage(MainView mv, AbstractPageParams<T> params);
		}
	}



}
