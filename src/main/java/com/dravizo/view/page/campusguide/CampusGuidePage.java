/*
 * Builds the root campus guide page: a list whose header is a swipeable banner, whose body is a
 * two-column grid of tiles grouped into named sections, and whose footers hold invite and feedback
 * buttons. Each refreshUIRun rebuilds the sections and banner pages, either from the school's
 * customized tile categories or from tiles generated from the school's feature flags. Tile colour
 * and image come from explicit tile values with per-type fallbacks, and a tap dispatches on tile
 * type and id to open a sub-page or a campus link. The title bar alpha follows scrolling: it stays
 * partly transparent while the banner is at the top and becomes opaque once the banner scrolls
 * off. initComponents must run before any refresh, since refreshUIRun uses the banner pager,
 * footer buttons and adapter it creates.
 */
package com.dravizo.view.page.campusguide;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLListOnScrollDiffListener;
import com.dravizo.androidutils.view.uicomponents.OnViewSizeChangedListener;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractSectionnedGridArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.model.SchoolInfoSubModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideCategory;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideTile.CampusGuideTileDefaultType;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.campaign.SchoolCampaignDetailsSubPage;
import com.dravizo.view.page.campaign.SchoolCampaignsSubPage;
import com.dravizo.view.page.campusdirectory.CampusClubSubPage;
import com.dravizo.view.page.campusdirectory.CampusServicesSubPage;
import com.dravizo.view.page.campusdirectory.StoreListSubPage;
import com.dravizo.view.page.campuslinks.CampusLinksSubPage;
import com.dravizo.view.page.challenges.CampusGamesSubPage;
import com.dravizo.view.page.challenges.CampusToursSubPage;
import com.dravizo.view.page.events.EventsSubPage;
import com.dravizo.view.page.joblisting.JobListingSubPage;
import com.dravizo.view.page.map.CampusMapSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarsListSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.SchoolCourseListSubPage;
import com.dravizo.view.page.userprofile.settings.UserSettingsSubPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Page that lists the Student Life (SL) options.
 */
@SuppressLint("InflateParams")
public final class CampusGuidePage extends AbstractRootPage {
	
	/**
	 * The page builder for this page
	 */
	public static final PageFactory.AbstractPageParams.AbstractPageBuilder<CampusGuidePage> BUILDER = new PageFactory.AbstractPageParams.AbstractPageBuilder<CampusGuidePage>() {
		@Override
		public CampusGuidePage buildPage(MainView mainView, PageFactory.AbstractPageParams<CampusGuidePage> pageParams) {
			// The page params are not used; every build yields a fresh page bound to the given
			// main view.
			return new CampusGuidePage(mainView);
		}
		@Override
		public PageFactory.AbstractPageParams<CampusGuidePage> buildPageParams(JSONObject json) {
			// The page cannot be restored from JSON: any input yields null params.
			return null;
		}
	};
	
	
	
	
	// the banner view pager for the featured tiles
	private OLLViewPagerWrapper bannerViewPager;
	/**
	 * Inflated once in initComponents and re-added as page 0 of the banner pager on every refresh,
	 * so the same view instance is reused across rebuilds.
	 */
	private View bannerFirstPage;
	/**
	 * the branding image view of the banner
	 */
	private ImageView brandingImageView;
	
	
	/**
	 * Lowest alpha of the title bar background, used while the banner header is fully visible at
	 * the top of the list.
	 */
	private static final float MIN_HEADER_BAR_ALPHA = 0.5f;
	
	
	/**
	 * the footer view buttons
	 */
	private Button footerFeedbackButton;
	/**
	 * Hidden in refreshUIRun when the school has no promo site URL.
	 */
	private View footerInviteButton;
	
	
	
	
	
	
	
	/**
	 * The list that hosts the banner header, the sectioned tile grid and the footer views.
	 */
	private OLLAListView gridView;
	/**
	 * Fed a list of (section name, tiles) pairs by refreshUIRun; lays tiles out two per row.
	 */
	private AbstractSectionnedGridArrayAdapter<CampusGuideTile> gridviewAdapter;
	
	/**
	 * Starts at Integer.MIN_VALUE so the first call to updatePageHeaderBarTransparency always
	 * differs from any real first visible position and recomputes the alpha.
	 */
	private int lastSelectedIndex = Integer.MIN_VALUE;
	
	
	
	/**
	 * Upper tile width in pixels; together with the padding it decides how much side padding
	 * centres the two columns on wide screens.
	 */
	private final int optionMaxWidth;
	private final int optionDefaultPadding;
	/**
	 * Horizontal padding applied to each grid row; recalculated from the view width on every
	 * refresh and never below optionDefaultPadding.
	 */
	private int optionPadding;
	
	
	/**
	 * The height of the title bar
	 */
	private final int titleBackgroundHeight;
	
	
	
	
	/**
	 * Constructor
	 * 
	 * @param mainView
	 */
	public CampusGuidePage(MainView mainView) {
		// The controller is read right after super, so the base constructor must have set it up.
		super(mainView);
		
		this.optionMaxWidth = this.controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.campus_guide_options_max_width);
		this.optionDefaultPadding = this.controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.campus_guide_options_padding);
		this.optionPadding = this.optionDefaultPadding;
		
		// A 48dp title bar converted to pixels; at a density of 2.0 this gives 96px.
		// updatePageHeaderBarTransparency measures the header's scroll against it.
		this.titleBackgroundHeight = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 48);
	}
	
	
	/**
	 * Resolves the string resource to text and the drawable to an internal-resource URL, then
	 * delegates to the String overload so both paths build tiles the same way.
	 */
	private static void addDefaultTile(OLLController controller, CampusGuideTileDefaultType campusGuideTileDefaultType, int nameStringID, int rank, int squareImageDrawable, int defaultColorId, List<CampusGuideTile> groupDefaultTiles) {
		addDefaultTile(controller, campusGuideTileDefaultType, controller.getMainActivity().getString(nameStringID), rank, AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(squareImageDrawable), defaultColorId, groupDefaultTiles);
	}
	private static void addDefaultTile(OLLController controller, CampusGuideTileDefaultType campusGuideTileDefaultType, String name, int rank, String image_url, int defaultColorId, List<CampusGuideTile> groupDefaultTiles) {
		// Builds a generic tile whose id is the default type's id and whose colour is the colour
		// resource turned into a hex string, then appends it to the given section list.
		groupDefaultTiles.add(new CampusGuideTile(
				campusGuideTileDefaultType.tileId,
				name,
				rank,
				image_url,
				AndroidUtils.colorResourceToHexString(controller.getMainActivity(), defaultColorId)));
	}
	/**
	 * Generates the default tiles based on the app_configuration settings and adds them to the given list
	 * 
	 * @param controller
	 * @param schoolInfo
	 * @param campusGuideContentList
	 */
	public static void addDefaultTiles(OLLController controller, SchoolInfoSubModel schoolInfo, List<Tuple2NN<String, List<CampusGuideTile>>> campusGuideContentList) {
		
		// Create default student life tiles
		final List<CampusGuideTile> studentLifeDefaultTiles = new ArrayList<>();
		
		// The Twitter tile also needs a main union, since its title is "@" plus the union's handle
		// and its image is the union logo; with no union the tile is skipped even when the feed is
		// available.
		if (schoolInfo.isTwitterFeedAvailable()) {
			Store mainUnion = schoolInfo.getSchoolMainUnion();
			if (mainUnion != null) {
				// Ranks run 1 to 13 across all three sections in a fixed order, matching the order
				// the tiles are added.
				addDefaultTile(controller, CampusGuideTileDefaultType.TWITTER_FEED_TILE, "@" + mainUnion.twitter_info.twitter_handle, 1, mainUnion.logo_url, R.color.campus_guide_twitter, studentLifeDefaultTiles);
			}
		}
		
		if (schoolInfo.isOrientationEnabled()) {
			addDefaultTile(controller, CampusGuideTileDefaultType.ORIENTATION_TILE, R.string.orientation, 2, R.drawable.flat_menu_photo_orientation, R.color.campus_guide_orientation, studentLifeDefaultTiles);
		}
		
		if (schoolInfo.isEventsEnabled()) {
			addDefaultTile(controller, CampusGuideTileDefaultType.EVENTS_TILE, R.string.events, 3, R.drawable.flat_menu_photo_events, R.color.campus_guide_events, studentLifeDefaultTiles);
		}
		
		if (schoolInfo.isGameEnabled()) {
			addDefaultTile(controller, CampusGuideTileDefaultType.CHALLENGES_TILE, R.string.challenges, 4, R.drawable.flat_menu_photo_challenge, R.color.campus_guide_campus_challenges, studentLifeDefaultTiles);
		}
		
		if (schoolInfo.isClubsEnabled()) {
			addDefaultTile(controller, CampusGuideTileDefaultType.GROUPS_AND_CLUBS_TILE, R.string.groups_and_clubs, 5, R.drawable.flat_menu_photo_group, R.color.campus_guide_groups_clubs, studentLifeDefaultTiles);
		}
		
		if (schoolInfo.isCampusDirectoryEnabled()) {
			addDefaultTile(controller, CampusGuideTileDefaultType.CAMPUS_SERVICES_TILE, R.string.campus_directory, 6, R.drawable.flat_menu_photo_services, R.color.campus_guide_campus_services, studentLifeDefaultTiles);
		}
		
		// Each of the three sections is appended even when no flag enabled any of its tiles, so
		// the adapter may receive an empty section.
		campusGuideContentList.add(new Tuple2NN<String, List<CampusGuideTile>>(controller.getMainActivity().getString(R.string.student_life), studentLifeDefaultTiles));
		
		
		// Create default campus info tiles
		final List<CampusGuideTile> campusInfoDefaultTiles = new ArrayList<>();
		
		// The courses tile has no feature flag and is always present in the campus information
		// section; isTileDisplayed likewise always shows it.
		addDefaultTile(controller, CampusGuideTileDefaultType.CLASSES_TILE, R.string.courses, 7, R.drawable.flat_menu_photo_classes, R.color.campus_guide_classes, campusInfoDefaultTiles);
		
		if (schoolInfo.isMapEnabled()) {
			addDefaultTile(controller, CampusGuideTileDefaultType.MAP_TILE, R.string.campus_map, 8, R.drawable.flat_menu_photo_map, R.color.campus_guide_campus_maps, campusInfoDefaultTiles);
		}
		
		if (schoolInfo.isTourEnabled()) {
			addDefaultTile(controller, CampusGuideTileDefaultType.TOURS_TILE, R.string.tours, 9, R.drawable.flat_menu_photo_tours, R.color.campus_guide_tours, campusInfoDefaultTiles);
		}
		
		if (schoolInfo.isCampusLinksEnabled()) {
			addDefaultTile(controller, CampusGuideTileDefaultType.LINKS_TILE, R.string.links, 10, R.drawable.flat_menu_photo_links, R.color.campus_guide_campus_links, campusInfoDefaultTiles);
		}
		
		campusGuideContentList.add(new Tuple2NN<String, List<CampusGuideTile>>(controller.getMainActivity().getString(R.string.campus_information), campusInfoDefaultTiles));
		
		
		// Create default other tiles
		final List<CampusGuideTile> otherDefaultTiles = new ArrayList<>();
		
		if (schoolInfo.isDealsEnabled()) {
			addDefaultTile(controller, CampusGuideTileDefaultType.DEALS_TILE, R.string.deals, 11, R.drawable.flat_menu_photo_deal, R.color.campus_guide_deals, otherDefaultTiles);
		}
		
		if (schoolInfo.isJobsListingEnabled()) {
			addDefaultTile(controller, CampusGuideTileDefaultType.JOBS_TILE, R.string.job_listing, 12, R.drawable.flat_menu_photo_jobs, R.color.campus_guide_job_listing, otherDefaultTiles);
		}
		
		if (schoolInfo.isCampaignsEnabled()) {
			addDefaultTile(controller, CampusGuideTileDefaultType.CAMPAIGNS_TILE, R.string.campaigns, 13, R.drawable.flat_menu_photo_campaigns, R.color.campus_guide_campaigns, otherDefaultTiles);
		}
		
		// Sections end up in a fixed order: student life, campus information, other.
		campusGuideContentList.add(new Tuple2NN<String, List<CampusGuideTile>>(controller.getMainActivity().getString(R.string.other), otherDefaultTiles));
	}
	
	
	/**
	 * Creates a new featured tile view for the given tile.
	 * 
	 * @param campusGuideTile
	 * @return the new tile view
	 */
	private View createFeaturedTileView(CampusGuideTile campusGuideTile) {
		// Inflated without a parent, so layout params from the XML root are not applied until the
		// pager attaches the view.
		View root = AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity()).inflate(R.layout.component_campus_guide_featured_tile, null);
		WebImageView imageView = ((WebImageView) root.findViewById(R.id.component_campus_guide_featured_tile_imageview));
		TextView titleView = (TextView) root.findViewById(R.id.component_campus_guide_featured_tile_titleview);
		TextView descriptionView = (TextView) root.findViewById(R.id.component_campus_guide_featured_tile_descriptionview);
		
		View foregroundView = root.findViewById(R.id.component_campus_guide_featured_tile_foreground_view);
		
		// Applies a dark, borderless square background to the overlay view above the image.
		OLLRFBGDrawable.createSquareDarkBgNoBorder(foregroundView);
		
		int color = this.getTileColor(campusGuideTile);
		// Keeps the tile's RGB but forces alpha to 180 of 255 (about 70%) so the image shows
		// through the text bands; e.g. 0xFF3366CC becomes 0xB43366CC.
		int colorBG = Color.argb(180, Color.red(color), Color.green(color), Color.blue(color));
		
		// A null or empty name hides the title band entirely rather than showing an empty coloured
		// strip; the description below follows the same rule.
		if (Utils.isStringNullOrEmpty(campusGuideTile.name)) {
			titleView.setVisibility(View.GONE);
		}
		else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(campusGuideTile.name);
			titleView.setBackgroundColor(colorBG);
		}
		
		if (Utils.isStringNullOrEmpty(campusGuideTile.description)) {
			descriptionView.setVisibility(View.GONE);
		}
		else {
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(campusGuideTile.description);
			descriptionView.setBackgroundColor(colorBG);
		}
		
		
		// Uses the same image resolution as the grid tiles, so a featured tile with no img_url
		// still gets its per-type fallback image.
		imageView.setBitmapUrl(CampusGuidePage.getTileImageURL(this.controller, campusGuideTile));
		
		
		// set the click listener
		root.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_GUIDE_FEATURED_TILE) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				// Same dispatch as a grid tile tap; the tile id is passed to the analytics
				// callback afterwards.
				onTileClickAction(campusGuideTile);
				callback.onUIActionCompleted(campusGuideTile.id);
			}
		});
		
		
		return root;
	}
	
	
	
	/**
	 * Returns the image URL to the generic tile image based on the tile id.
	 * 
	 * @param controller
	 * @param tileId
	 * @return
	 */
	private static String getGenericTileImageURL(OLLController controller, int tileId) {
		
		// Only the Twitter tile depends on model state: it uses the main union's logo, and with no
		// union it falls through to the empty-string return.
		if (tileId == CampusGuideTileDefaultType.TWITTER_FEED_TILE.tileId) {
			Store schoolMainUnion = controller.getModel().getSchoolInfo().getSchoolMainUnion();
			if (schoolMainUnion != null) {
				return schoolMainUnion.logo_url;
			}
		}
		else if (tileId == CampusGuideTileDefaultType.ORIENTATION_TILE.tileId) {
			// The other default types map to bundled drawables through an internal-resource URL,
			// the same mapping addDefaultTiles uses when it creates these tiles.
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_orientation);
		}
		else if (tileId == CampusGuideTileDefaultType.EVENTS_TILE.tileId) {
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_events);
		}
		else if (tileId == CampusGuideTileDefaultType.CHALLENGES_TILE.tileId) {
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_challenge);
		}
		else if (tileId == CampusGuideTileDefaultType.GROUPS_AND_CLUBS_TILE.tileId) {			
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_group);
		}
		else if (tileId == CampusGuideTileDefaultType.CAMPUS_SERVICES_TILE.tileId) {
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_services);
		}
		else if (tileId == CampusGuideTileDefaultType.CLASSES_TILE.tileId) {
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_classes);
		}
		else if (tileId == CampusGuideTileDefaultType.MAP_TILE.tileId) {
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_map);
		}
		else if (tileId == CampusGuideTileDefaultType.TOURS_TILE.tileId) {
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_tours);
		}
		else if (tileId == CampusGuideTileDefaultType.LINKS_TILE.tileId) {
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_links);
		}
		else if (tileId == CampusGuideTileDefaultType.DEALS_TILE.tileId) {
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_deal);
		}
		else if (tileId == CampusGuideTileDefaultType.JOBS_TILE.tileId) {
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_jobs);
		}
		else if (tileId == CampusGuideTileDefaultType.CAMPAIGNS_TILE.tileId) {
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_menu_photo_campaigns);
		}

		// Reached for ids that match no default type, or for the Twitter tile without a main
		// union.
		return "";
	}
	
	
	
	
	/**
	 * Returns the color for the given tile. If no color is specified, returns the default color
	 * depending on the tile type and id, or the branding color if there is no default.
	 * 
	 * @param tile
	 * @return
	 */
	private int getTileColor(CampusGuideTile tile) {
		
		// Null and empty colour strings both fall back to the per-type default; any other string
		// is handed to the parser as is.
		if (Utils.isStringNullOrEmpty(tile.color)) {
			return this.getTileDefaultColor(tile);
		}
		
		return AndroidUtils.parseColor(tile.color);
	}
	/**
	 * @link{#getTileColor(CampusGuideTile)} but assumes the color is null
	 * 
	 * @param tile
	 * @return
	 */
	private int getTileDefaultColor(CampusGuideTile tile) {
		
		// The branding colour is computed up front because it is the result for null tiles,
		// non-generic tiles and generic ids that match no default type.
		MainActivity context = this.controller.getMainActivity();
		int defaultColor = AppBranding.getBrandingColorForUIControl(context);
		
		// Only generic tiles get per-id colours; every other tile type, including campus service
		// tiles, uses the branding colour when it has no colour of its own.
		if (tile != null && tile.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_GENERIC) {
			if (CampusGuideTileDefaultType.TWITTER_FEED_TILE.tileId == tile.id) {
				return AndroidUtils.getColor(context, R.color.campus_guide_twitter);
			}
			else if (CampusGuideTileDefaultType.ORIENTATION_TILE.tileId == tile.id) {
				return AndroidUtils.getColor(context, R.color.campus_guide_orientation);
			}
			else if (CampusGuideTileDefaultType.EVENTS_TILE.tileId == tile.id) {
				return AndroidUtils.getColor(context, R.color.campus_guide_events);
			}
			else if (CampusGuideTileDefaultType.CLASSES_TILE.tileId == tile.id) {
				return AndroidUtils.getColor(context, R.color.campus_guide_classes);
			}
			else if (CampusGuideTileDefaultType.CHALLENGES_TILE.tileId == tile.id) {
				return AndroidUtils.getColor(context, R.color.campus_guide_campus_challenges);
			}
			else if (CampusGuideTileDefaultType.GROUPS_AND_CLUBS_TILE.tileId == tile.id) {
				return AndroidUtils.getColor(context, R.color.campus_guide_groups_clubs);
			}
			else if (CampusGuideTileDefaultType.CAMPUS_SERVICES_TILE.tileId == tile.id) {
				return AndroidUtils.getColor(context, R.color.campus_guide_campus_services);
			}
			else if (CampusGuideTileDefaultType.MAP_TILE.tileId == tile.id) {
				return AndroidUtils.getColor(context, R.color.campus_guide_campus_maps);
			}
			else if (CampusGuideTileDefaultType.TOURS_TILE.tileId == tile.id) {
				return AndroidUtils.getColor(context, R.color.campus_guide_tours);
			}
			else if (CampusGuideTileDefaultType.LINKS_TILE.tileId == tile.id) {
				return AndroidUtils.getColor(context, R.color.campus_guide_campus_links);
			}
			else if (CampusGuideTileDefaultType.DEALS_TILE.tileId == tile.id) {
				return AndroidUtils.getColor(context, R.color.campus_guide_deals);
			}
			else if (CampusGuideTileDefaultType.JOBS_TILE.tileId == tile.id) {
				return AndroidUtils.getColor(context, R.color.campus_guide_job_listing);
			}
			else if (CampusGuideTileDefaultType.CAMPAIGNS_TILE.tileId == tile.id) {
				return AndroidUtils.getColor(context, R.color.campus_guide_campaigns);
			}
			// defaults to the branding color
			else {
				return defaultColor;
			}
		}
		
		return defaultColor;
	}
	
	
	
	
	
	/**
	 * Gets the image url that should be used for the given <code>CampusGuideTile</code>. Could be used
	 * by the grid view adapter or by the featured tile views.
	 * 
	 * @param controller
	 * @param campusGuideTile
	 * @return
	 */
	public static String getTileImageURL(OLLController controller, CampusGuideTile campusGuideTile) {
		
		// Without an explicit image URL, generic tiles use their per-id image, campus service
		// tiles share the campus services image, and every other type gets null.
		if (Utils.isStringNullOrEmpty(campusGuideTile.img_url)) {
			
			if (campusGuideTile.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_GENERIC) {
				return getGenericTileImageURL(controller, campusGuideTile.id);
			}
			else if (campusGuideTile.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_CAMPUS_SERVICE) {
				return getGenericTileImageURL(controller, CampusGuideTileDefaultType.CAMPUS_SERVICES_TILE.tileId);
			}
			return null;
		}
		
		
		// if it is an internal resource URL, return it directly
		if (AndroidImageLoaderUtils.isInternalResourceFileURL(campusGuideTile.img_url)) {
			return campusGuideTile.img_url; 
		}
		
		
		// otherwise, get it as a cached image url
		return controller.getCustomTilesCachedImagesController().getCachedImageUrl(campusGuideTile.img_url);
	}
	
	
	
	
	/**
	 * @param schoolInfo
	 * @param tile
	 * @return whether the given tile is displayed for the campus guide
	 */
	private boolean isTileDisplayed(SchoolInfoSubModel schoolInfo, CampusGuideTile tile) {
		// Generic tiles are shown only if the id is a known default type and that type's feature
		// flag is on; e.g. an events tile is hidden when events are disabled, even if the
		// customization lists it.
		if (tile.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_GENERIC) {
			// The flag pairs match those used by addDefaultTiles, so customized and default
			// layouts enable the same generic tiles; the courses tile needs no flag.
			return
					(CampusGuideTileDefaultType.containsId(tile.id)) &&
					(
						(schoolInfo.isTwitterFeedAvailable() && CampusGuideTileDefaultType.TWITTER_FEED_TILE.tileId == tile.id) ||
						(schoolInfo.isOrientationEnabled() && CampusGuideTileDefaultType.ORIENTATION_TILE.tileId == tile.id) ||
						(schoolInfo.isEventsEnabled() && CampusGuideTileDefaultType.EVENTS_TILE.tileId == tile.id) ||
						(CampusGuideTileDefaultType.CLASSES_TILE.tileId == tile.id) ||
						(schoolInfo.isGameEnabled() && CampusGuideTileDefaultType.CHALLENGES_TILE.tileId == tile.id) ||
						(schoolInfo.isClubsEnabled() && CampusGuideTileDefaultType.GROUPS_AND_CLUBS_TILE.tileId == tile.id) ||
						(schoolInfo.isCampusDirectoryEnabled() && CampusGuideTileDefaultType.CAMPUS_SERVICES_TILE.tileId == tile.id) ||
						(schoolInfo.isMapEnabled() && CampusGuideTileDefaultType.MAP_TILE.tileId == tile.id) ||
						(schoolInfo.isTourEnabled() && CampusGuideTileDefaultType.TOURS_TILE.tileId == tile.id) ||
						(schoolInfo.isCampusLinksEnabled() && CampusGuideTileDefaultType.LINKS_TILE.tileId == tile.id) ||
						(schoolInfo.isDealsEnabled() && CampusGuideTileDefaultType.DEALS_TILE.tileId == tile.id) ||
						(schoolInfo.isJobsListingEnabled() && CampusGuideTileDefaultType.JOBS_TILE.tileId == tile.id) ||
						(schoolInfo.isCampaignsEnabled() && CampusGuideTileDefaultType.CAMPAIGNS_TILE.tileId == tile.id)
					);
		}
		else if (
				tile.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_CAMPUS_SERVICE ||
				tile.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_SINGLE_URL ||
				tile.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_SINGLE_SCHOOL_CAMPAIGN ||
				tile.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_CAMPUS_LINK ||
				tile.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_STORE ||
				tile.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_STORE_CATEGORY
				) {
			// These types have no feature flag and are always shown.
			return true;
		}
		else if (tile.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_FLEXIBLE_CAMPUS_LINK) {
			
			// make sure to have at least one rank, otherwise the tile would not appear anywhere
			return tile.rank != -1 || tile.featured_rank != -1;
		}
		else {
			// Unknown tile types are never shown, so customizations that use newer types are
			// dropped rather than rendered blank.
			return false;
		}
	}
	
	
	
	
	/**
	 * Method to call when a tile is clicked. Handles the selected option based on the tile.
	 * 
	 * @param campusGuideTile
	 */
	private void onTileClickAction(final CampusGuideTile campusGuideTile) {
		// Stays null when nothing should open; only a non-null page is titled and opened at the
		// end.
		AbstractPage pageToOpen = null;
		
		if (campusGuideTile.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_GENERIC) {
			
			// Opens the main union's page only when the school is loaded and has a non-zero union
			// store id; otherwise the tap does nothing.
			if (campusGuideTile.id == CampusGuideTileDefaultType.TWITTER_FEED_TILE.tileId) {
				School school = this.controller.getModel().getSchoolInfo().getSchool();
				if (school != null) {
					if (school.main_union_store_id != 0) {
						// open main union page
						pageToOpen = new CampusClubSubPage(this.mainView, school.main_union_store_id, 3);
					}
				}
			}
			else if (campusGuideTile.id == CampusGuideTileDefaultType.ORIENTATION_TILE.tileId) {
				// open the orientation calendar
				pageToOpen = new SchoolCalendarsListSubPage(this.mainView, 6, 1);
			}
			else if (campusGuideTile.id == CampusGuideTileDefaultType.EVENTS_TILE.tileId) {
				pageToOpen = new EventsSubPage(this.mainView);
			}
			else if (campusGuideTile.id == CampusGuideTileDefaultType.CHALLENGES_TILE.tileId) {
				pageToOpen = new CampusGamesSubPage(this.mainView);
			}
			else if (campusGuideTile.id == CampusGuideTileDefaultType.GROUPS_AND_CLUBS_TILE.tileId) {
				// Groups and clubs open the store list with category 0, whereas the deals tile
				// below passes a null category.
				pageToOpen = new StoreListSubPage(this.mainView, Integer.valueOf(0));
			}
			else if (campusGuideTile.id == CampusGuideTileDefaultType.CAMPUS_SERVICES_TILE.tileId) {
				// get the categories of the campus services to open
				pageToOpen = new CampusServicesSubPage(this.mainView, null, campusGuideTile.getXCategoryIdListFromExtraInfo());
			}
			else if (campusGuideTile.id == CampusGuideTileDefaultType.MAP_TILE.tileId) {
				pageToOpen = new CampusMapSubPage(this.mainView);
			}
			else if (campusGuideTile.id == CampusGuideTileDefaultType.TOURS_TILE.tileId) {
				pageToOpen = new CampusToursSubPage(this.mainView);
			}
			else if (campusGuideTile.id == CampusGuideTileDefaultType.LINKS_TILE.tileId) {
				pageToOpen = new CampusLinksSubPage(this.mainView);
			}
			else if (campusGuideTile.id == CampusGuideTileDefaultType.DEALS_TILE.tileId) {
				// we pass null for the category to open
				pageToOpen = new StoreListSubPage(this.mainView, (Integer) null);
			}
			else if (campusGuideTile.id == CampusGuideTileDefaultType.CAMPAIGNS_TILE.tileId) {
				pageToOpen = new SchoolCampaignsSubPage(this.mainView);
			}
			
			// requires logged in
			if (pageToOpen == null && !this.controller.actionIsPromptForLoginIfNecessary()) {
				if (campusGuideTile.id == CampusGuideTileDefaultType.JOBS_TILE.tileId) {
					pageToOpen = new JobListingSubPage(this.mainView);
				}				
				else if (campusGuideTile.id == CampusGuideTileDefaultType.CLASSES_TILE.tileId) {
					pageToOpen = new SchoolCourseListSubPage(this.mainView);
				}
			}
		}
		else if (campusGuideTile.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_CAMPUS_SERVICE) {
			
			// get the service categories from extra info
			pageToOpen = new CampusServicesSubPage(this.mainView, campusGuideTile.getServiceCategoriesListFromExtraInfo(), null) {
				// This anonymous subclass also returns the tile name as its title string, on top
				// of the setTitleString call made before the page opens.
				@Override
				protected String getTitleString() {
					return campusGuideTile.name;
				}
			};
		}
		else if (campusGuideTile.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_SINGLE_URL) {
			
			// get the url from extra info
			String url = campusGuideTile.getSingleUrlFromExtraInfo();

			// A single-URL tile with no usable URL does nothing when tapped.
			if (!Utils.isStringNullOrEmpty(url)) {
				// Wraps the URL in a CampusLink with an empty name so the campus link page factory
				// can handle it.
				pageToOpen = CampusLinksSubPage.createPageForCampusLink(this.mainView, new CampusLink("", url));
			}
		}
		else if (campusGuideTile.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_SINGLE_SCHOOL_CAMPAIGN) {
			
			// Campaign details need the login check to pass first; a missing campaign id in extra
			// info also leaves the tap with no effect.
			if (!this.controller.actionIsPromptForLoginIfNecessary()) {
			
				// get the id from extra info
				Integer campaignId = campusGuideTile.getSingleIdFromExtraInfo();
	
				if (campaignId != null) {
					pageToOpen = new SchoolCampaignDetailsSubPage(this.mainView, campaignId);
				}
			}
		}
		else if (campusGuideTile.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_CAMPUS_LINK) {
			
			// Passes null as the first argument and the link list parsed from the tile's extra
			// info as the second.
			pageToOpen = new CampusLinksSubPage(this.mainView, null, campusGuideTile.getCampusLinksListFromExtraInfo());
		}
		else if (campusGuideTile.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_STORE) {
			
			// get the union id from extra info
			Integer unionId = campusGuideTile.getSingleIdFromExtraInfo();
			// Store and store-category tiles take their id from extra info and open nothing when
			// it is absent.
			if (unionId != null) {
				pageToOpen = new CampusClubSubPage(this.mainView, unionId, 3);
			}
		}
		else if (campusGuideTile.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_STORE_CATEGORY) {
			
			// get the units id from extra info
			Integer unitsId = campusGuideTile.getSingleIdFromExtraInfo();
			if (unitsId != null) {
				pageToOpen = new StoreListSubPage(this.mainView, unitsId);
			}
		}
		else if (campusGuideTile.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_FLEXIBLE_CAMPUS_LINK) {
			
			// get the campus link from extra info
			CampusLink campusLink = campusGuideTile.getSingleCampusLinkFromExtraInfo();
			// Flexible links open straight through CampusLinksSubPage and never set pageToOpen, so
			// the title override below does not apply to them.
			if (campusLink != null) {
				CampusLinksSubPage.openCampusLink(this.mainView, campusLink);
			}
		}
		
		// The tile name overrides each sub-page's own title before the page is opened.
		if (pageToOpen != null) {
			// Always set the tile name as the title
			pageToOpen.setTitleString(campusGuideTile.name);
			this.openPage(pageToOpen);
		}
	}
	
	
	
	
	
	/**
	 * Updates the banner height according to the view width
	 */
	private void updateBrandingImageHeight() {
		
		// run the rest after UI is updated
		this.getView().post(new Runnable() {
			// Runs in a posted Runnable so the page view's measured width is valid by the time it
			// is read.
			@Override
			public void run() {
				// update height of view pager according to width
				ViewGroup.LayoutParams params = CampusGuidePage.this.bannerViewPager.getLayoutParams();
				
				if (params != null) {
					// The banner keeps a 1.4:1 width-to-height ratio; e.g. a 700px wide view gives
					// a 500px tall pager.
					params.height = (int) (CampusGuidePage.this.getView().getMeasuredWidth() / 1.4f);
					CampusGuidePage.this.bannerViewPager.setLayoutParams(params);
				}
				
				// Changing the banner height moves the point at which the header scrolls off, so
				// the bar alpha is recomputed straight after.
				CampusGuidePage.this.updatePageHeaderBarTransparency();
			}
		});
	}
	
	
	
	
	private void updatePageHeaderBarTransparency() {
		float alphaMultiplier;
		
		// Position 0 is the banner header added in initComponents; any larger value means it has
		// scrolled out of view.
		int newSelectedIndex = this.gridView.getFirstVisiblePosition();
		
		// At position 0 the alpha changes with every scroll pixel, so it is always recomputed
		// there; elsewhere it is recomputed only when the first visible position changes.
		if (newSelectedIndex != this.lastSelectedIndex || newSelectedIndex == 0) {
			this.lastSelectedIndex = newSelectedIndex;
			
			// getChildAt(0) is the first visible child, not the adapter item at position 0.
			View topChildView = this.gridView.getChildAt(0);
			
			if (topChildView != null) {
				
				// Once the banner header is off screen the bar is fully opaque.
				if (newSelectedIndex > 0) {
					alphaMultiplier = 1;
				}
				else {
					// The scroll span over which the alpha grows is the header height minus the
					// title bar height.
					final int height_diff = topChildView.getHeight() - this.titleBackgroundHeight;
					
					if (height_diff > 0) {
						// Alpha grows linearly with how far the header has scrolled up; e.g.
						// header 348px, bar 48px gives a span of 300, and a top of -150 yields 0.5
						// + 150/300 × 0.5 = 0.75. A top of 0 gives 0.5 and a top of -300 gives
						// 1.0.
						alphaMultiplier = MIN_HEADER_BAR_ALPHA + -(float)topChildView.getTop() / height_diff * (1 - MIN_HEADER_BAR_ALPHA);
					}
					else {
						// A header no taller than the title bar leaves no span to interpolate
						// over, so it uses the minimum alpha.
						alphaMultiplier = MIN_HEADER_BAR_ALPHA;
					}
				}
			}
			else {
				// Before the list has laid out any child, the bar uses the minimum alpha.
				alphaMultiplier = MIN_HEADER_BAR_ALPHA;
			}
			
			
			// Applies the alpha multiplier to the branding title bar colour.
			this.setTitleComponentBackgroundColor(AndroidUtils.colorToAlpha(AppBranding.getBrandingColorForTitleBar(this.controller.getMainActivity()), alphaMultiplier));
		}
	}
	
	
	
	
	
	@Override
	protected void actionSearchButton(OLLAUIActionListenerCallback callback) {
		// The search button opens GlobalSearchSubPage and completes the UI action without waiting
		// for it.
		this.openPage(new GlobalSearchSubPage(this.mainView));
		callback.onUIActionCompleted();
	}

	@Override
	protected void actionSettingsButton(OLLAUIActionListenerCallback callback) {
		this.openPage(new UserSettingsSubPage(this.mainView));
		callback.onUIActionCompleted();
	}
	
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		// Analytics events raised from this page are reported under the campus guide context.
		return OLLAAppContext.CAMPUS_GUIDE;
	}
	

	@Override
	public int getLayoutID() {
		// The layout must contain the list, the header title text view and the other ids looked up
		// in initComponents.
		return R.layout.page_campus_guide2;
	}
	
	@Override
	public AbstractPage.MultiPaneMode getMultiPaneMode() {
		// The page takes part in multi-pane layouts in every configuration.
		return MultiPaneMode.ALWAYS;
	}
	
	@Override
	protected int getSoftInputMode() {
		// Pans the window instead of resizing it when the soft keyboard appears.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	
	
	
	@Override
	public void initComponents(View root) {
		
		// set the title shadow color
		AndroidUtils.setTextViewShadowColor(((TextView)root.findViewById(R.id.header_title_textview)), Color.BLACK);
		
		
		
		// create/add the header view for the grid view
		View topBannerView = AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity()).inflate(R.layout.page_campus_guide_top_banner, null);
		
		// Starts with white tab colours; refreshUIRun later replaces them with the branding colour
		// once a school and app configuration are present.
		this.bannerViewPager = (OLLViewPagerWrapper) topBannerView.findViewById(R.id.page_campus_guide_banner_view_pager);
		this.bannerViewPager.setTabsColors(Color.WHITE, Color.WHITE);
		
		// Page 0 is taken from the pager's inflated pages and kept in a field so refreshUIRun can
		// re-add it after clearing all tab views.
		this.bannerFirstPage = this.bannerViewPager.getInflatedPageView(0);
		this.brandingImageView = (ImageView) this.bannerFirstPage.findViewById(R.id.page_campus_guide_branding_imageview);
		
		
		View qrCodeButton = topBannerView.findViewById(R.id.page_campus_guide_qr_button);
		assert qrCodeButton != null;
		
		
		// The banner manager gets the first banner page and the QR button; the page keeps no
		// reference to it.
		new CampusGuidePageBannerManager(this.mainView, this, this.bannerFirstPage, qrCodeButton);
		
		
		this.gridView = (OLLAListView) root.findViewById(R.id.page_campus_guide_listview);
		// The banner is added as a header view, which makes the banner list position 0 that
		// updatePageHeaderBarTransparency relies on.
		this.gridView.addHeaderView(topBannerView);

		final int bottomPadding = this.controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.campus_guide_options_padding);
		// A one-pixel-wide spacer footer whose height is the options padding, leaving a gap under
		// the last tile row.
		this.gridView.addFooterView(new View(this.controller.getMainActivity()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				this.setMeasuredDimension(1, bottomPadding);
			}
		});
		
		// The feedback and invite buttons share one footer layout, placed after the spacer.
		View footerSubmitFeedbackView = AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity()).inflate(R.layout.component_campus_guide_special_feedback_tile, null);
		this.footerFeedbackButton = (Button) footerSubmitFeedbackView.findViewById(R.id.campus_guide_footer_feedback_button);
		this.footerInviteButton = footerSubmitFeedbackView.findViewById(R.id.campus_guide_footer_invite_button);
		this.gridView.addFooterView(footerSubmitFeedbackView);

		// The second constructor argument is the total option height resource in pixels.
		this.gridviewAdapter = new AbstractSectionnedGridArrayAdapter<CampusGuideTile>(this.controller.getMainActivity(), this.controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.campus_guide_options_total_height)) {
			@Override
			protected View createGridElementView() {
				// Each grid cell is a CampusGuideOptionView; updateViewWithItem casts views back
				// to that type.
				return new CampusGuideOptionView(this.getContext());
			}
			@Override
			public View getHeaderView(View convertView, ViewGroup parent, String sectionName) {
				ViewGroup root = (ViewGroup) super.getHeaderView(convertView, parent, sectionName);
				// Expects the base header to be a ViewGroup whose first child is a separator and
				// whose second child is a text view inside a LinearLayout.
				View separator = root.getChildAt(0);
				
				
				View textView = root.getChildAt(1);
				LinearLayout.LayoutParams textViewLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
				textViewLayoutParams.bottomMargin = optionDefaultPadding;
				
				
				ViewGroup.LayoutParams rootLayout = root.getLayoutParams();
				
				// An empty section name, as for category id 0 in customizations, becomes an
				// invisible 5dp spacer instead of a titled header.
				if (Utils.isStringNullOrEmpty(sectionName)) {
					final int extra = 5;
					
					rootLayout.height = (int) AndroidUtils.dipToPixels(this.getContext(), extra);
					root.setVisibility(View.INVISIBLE);
				}
				else {
					// Titled headers are sized as separator height plus text height plus the
					// bottom margin; e.g. 1 + 40 + 16 = 57px.
					int viewHeight = separator.getLayoutParams().height + textViewLayoutParams.height;
					
					rootLayout.height = viewHeight + textViewLayoutParams.bottomMargin;
					root.setVisibility(View.VISIBLE);
				}
				root.setLayoutParams(rootLayout);
				
				return root;
			}
			
			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				View root = super.ollGetView(position, convertView, parent);
				// Uses the side padding last computed in refreshUIRun, so rows are recentred
				// whenever the width changes and the content refreshes.
				root.setPadding(optionPadding, 0, optionPadding, 0);
				return root;
			}
			
			@Override
			protected boolean ollIsEnabled(int position) {
				// Every position reports as not enabled; taps are handled by the listener set on
				// each tile view in updateViewWithItem.
				return false;
			}
			
			
			@Override
			protected void updateViewWithItem(View view, final CampusGuideTile tile) {
				// Null items are skipped; a recycled view keeps whatever it last showed.
				if (tile != null) {
					CampusGuideOptionView campusGuideOptionView = (CampusGuideOptionView) view;
					// Colour, image and title come from the same helpers used for featured tiles,
					// so both surfaces resolve fallbacks the same way.
					campusGuideOptionView.setCampusGuideOptionViewBackgroundColor(CampusGuidePage.this.getTileColor(tile));
					campusGuideOptionView.setCampusGuideOptionViewBackgroundImageBitmapURL(CampusGuidePage.getTileImageURL(CampusGuidePage.this.controller, tile));
					campusGuideOptionView.setCampusGuideOptionViewTitleText(tile.name);
					
					// Set click listener on the tile
					campusGuideOptionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_GUIDE_TILE) {
						@Override
						public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
							// Dispatches the tap first, then reports the tile name, type string
							// and id as analytics properties.
							onTileClickAction(tile);
							
							AnalyticsManager.EventPropertiesBuilder analyticsPropertiesBuilder = new AnalyticsManager.EventPropertiesBuilder();
							analyticsPropertiesBuilder.set(AnalyticsManager.EventProperties.TILE_NAME.friendlyName, tile.name);
							analyticsPropertiesBuilder.set(AnalyticsManager.EventProperties.TILE_TYPE.friendlyName, tile.getTileTypeString());
							analyticsPropertiesBuilder.set(AnalyticsManager.EventProperties.TILE_ID.friendlyName, Integer.toString(tile.id));
							
							callback.onUIActionCompleted(tile.id, analyticsPropertiesBuilder.build());
						}
					});
				}
			}
		};
		// Two tiles per row; refreshUIRun's padding formula also assumes two columns.
		this.gridviewAdapter.setColumnsNumber(2);
		this.gridView.setAdapter(this.gridviewAdapter);
		
		this.gridView.addOnScrollListener(new OLLListOnScrollDiffListener() {
			@Override
			public void onScrollChangedBy(int diff) {
				// Every scroll delta re-evaluates the title bar alpha; the method itself skips the
				// work when the first visible position is unchanged and non-zero.
				CampusGuidePage.this.updatePageHeaderBarTransparency();
			}
			@Override
			public void onScrollFromTopChanged(int newScrollFromTop) {}
		});
		
		
		// Changes to app configuration, school, main union or cached images all trigger a full
		// rebuild, since each feeds tile visibility, images or text.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void appConfigurationChanged() {
				CampusGuidePage.this.refreshUI();
			}
			@Override
			public void schoolChanged() {
				CampusGuidePage.this.refreshUI();
			}
			@Override
			public void schoolMainUnionChanged() {
				CampusGuidePage.this.refreshUI();
			}
			@Override
			public void permanentCachedImagesUpdated() {
				CampusGuidePage.this.refreshUI();
			}
			
		});
		
		this.addSettingsListener(new OLLSettingsAdapter() {
			@Override
			public void ignoreCampusGuideTilesCustomizationChanged() {
				// Toggling whether customizations are ignored switches refreshUIRun between the
				// customized and the default tile sets.
				CampusGuidePage.this.refreshUI();
			}
			@Override
			public void onBoardingChoiceChanged() {
				// Only the onboarding choice value 3 enables full screen; the same check runs once
				// at init below.
				boolean canShowFullScreen = CampusGuidePage.this.controller.getSettingsManager().getOnboardingChoice() == 3;
				CampusGuidePage.this.setFullScreen(canShowFullScreen);
			}
		});
		
		this.setFullScreen(this.controller.getSettingsManager().getOnboardingChoice() == 3);
		
		// refresh the UI once we know the view width
		new OnViewSizeChangedListener(this.view) {
			// The first real size lets the banner height and the row padding be computed from the
			// actual width.
			@Override
			protected void viewSizeChanged(int w, int h) {
				CampusGuidePage.this.updateBrandingImageHeight();
				CampusGuidePage.this.refreshUI();
			}
		};
		
		
		// The initial refresh may run before the view is measured; the size listener above
		// refreshes again once a width exists.
		this.refreshUI();
	}
	
	
	
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		// Centres the two columns: width minus four default paddings minus two max-width tiles,
		// split over both sides and kept at least the default. E.g. 1080 − 64 − 800 = 216 → 108px
		// per side, while a 720px width gives a negative value and falls back to 16.
		this.optionPadding = Math.max(this.optionDefaultPadding, (this.view.getMeasuredWidth() - 4 * this.optionDefaultPadding - 2 * this.optionMaxWidth) / 2);
		
		
		School school = this.controller.getModel().getSchoolInfo().getSchool();
		SchoolInfoSubModel schoolInfo = this.controller.getModel().getSchoolInfo();
		AppConfiguration appConfiguration = schoolInfo.getAppConfiguration();
		
		// The padding above is updated even when this early return leaves the tiles and banner
		// unchanged.
		if (school == null || appConfiguration == null) {
			// We don't have a school or an app_config? Nothing to display
			return;
		}
		
		// The second tab colour is fully transparent.
		this.bannerViewPager.setTabsColors(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()), 0x00000000);
		this.setTitleComponentBackgroundColor(AppBranding.getBrandingColorForTitleBar(this.controller.getMainActivity()));
		this.setTitleComponentTextColor(AndroidUtils.getColor(this.controller.getMainActivity(), R.color.white));
		this.setTitleComponentText(school.short_name);
		
		
		// load the brand image...
		String branding_img_url = school.logo_url;
		
		// Without a school logo the banner shows a bundled background; a logo URL is loaded
		// through the cached-images controller.
		if (Utils.isStringNullOrEmpty(branding_img_url)) {
			AndroidImageLoaderUtils.loadImageIntoImageView(this.controller.getMainActivity(), this.brandingImageView, R.drawable.flat_tour_background);
		}
		else {
			AndroidImageLoaderUtils.loadImageIntoImageView(this.controller.getMainActivity(), this.brandingImageView, this.controller.getCustomTilesCachedImagesController().getCachedImageUrl(branding_img_url));
		}
		
		
		
		
		
		// the promo site url exists
		boolean promo_site_url_exists = !Utils.isStringNullOrEmpty(school.promo_site_url);
		
		// the feedback site url exists
		CampusLink feedback_link_data = appConfiguration.feature_info.feedback_link_data;
		// Expects feature_info and feedback_link_data to be present; the button shows only when
		// the link's raw URL is non-empty.
		boolean feedback_link_data_exists = !Utils.isStringNullOrEmpty(feedback_link_data.getRawLinkURL());
		
		
		if (promo_site_url_exists) {
			this.footerInviteButton.setVisibility(View.VISIBLE);
			// Listeners are set on every refresh, replacing any earlier one on the same button.
			this.footerInviteButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.INVITE_FRIENDS_BUTTON) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					CampusGuidePage.this.controller.actionInviteFriend(callback);
				}
			});
		}
		else {
			this.footerInviteButton.setVisibility(View.GONE);
		}
		
		
		if (feedback_link_data_exists) {
			this.footerFeedbackButton.setVisibility(View.VISIBLE);

			// An unnamed feedback link falls back to the default caption string.
			if (Utils.isStringNullOrEmpty(feedback_link_data.name)) {
				this.footerFeedbackButton.setText(R.string.provide_feedback_caps);
			}
			else {
				this.footerFeedbackButton.setText(feedback_link_data.name);
			}

			this.footerFeedbackButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.QUESTIONS_BUTTON) {
				
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					// The listener captures this refresh's link object; the next refresh installs
					// a new listener with the current one.
					CampusLinksSubPage.openCampusLink(CampusGuidePage.this.mainView, feedback_link_data);
					callback.onUIActionCompleted();
				}
			});
		}
		else {
			this.footerFeedbackButton.setVisibility(View.GONE);
		}
		
		
		
		
		
		List<Tuple2NN<String, List<CampusGuideTile>>> campusGuideContentList = new ArrayList<>();
		// The current banner page is saved before clearing and restored after the rebuild, so a
		// refresh does not jump the user back to page 0.
		final int viewPagerTabSelected = this.bannerViewPager.getCurrentPageByIndex();
		this.bannerViewPager.clearAllTabViews();
		
		
		// Customized tiles are used only when the configuration has them and the user has not
		// chosen to ignore them in settings.
		if (appConfiguration.has_guide_customization && !this.controller.getSettingsManager().isIgnoreCampusGuideTilesCustomization()) {
			
			// The branding page always comes first; featured tiles follow it in the pager.
			this.bannerViewPager.addTabView(this.bannerFirstPage);
			
			List<CampusGuideTile> featuredTiles = new ArrayList<>();
			for (CampusGuideCategory category : appConfiguration.guide_customization) {
				
				List<CampusGuideTile> tileStream = new ArrayList<>();
				// One section per category in configuration order; category id 0 gets an empty
				// name and so renders as an invisible spacer header.
				campusGuideContentList.add(new Tuple2NN<String, List<CampusGuideTile>>(category.id == 0 ? "" : category.name, tileStream));
				
				// Within a category, tiles keep their configuration order for the grid; only
				// featured tiles are sorted.
				for (CampusGuideTile tile : category.tiles) {
					
					// A displayed tile may land in the grid, the banner, both or neither: rank -1
					// keeps it out of the grid and featured_rank -1 keeps it out of the banner.
					if (this.isTileDisplayed(schoolInfo, tile)) {
						// this tile should be displayed
						
						if (tile.rank != -1) {
							// this tile has a rank, add to stream
							tileStream.add(tile);
						}
						
						// Tiles that have a security service link never become featured banner
						// pages, whatever their featured rank.
						if (tile.featured_rank != -1 && AppConfiguration.getSecurityServiceLink(tile) == null) {
							// Do not include tiles that have a security service link
							
							// this tile is a featured tile, add to featured list
							featuredTiles.add(tile);
						}
					}
					
				}
			}
			
			// With no featured tiles only the branding page remains, so the tab indicators are
			// hidden.
			if (featuredTiles.isEmpty()) {
				this.bannerViewPager.setTabsVisible(false);
			}
			else {
				this.bannerViewPager.setTabsVisible(true);
				// Featured pages follow featured rank, independent of category order.
				Collections.sort(featuredTiles, CampusGuideTile.BY_FEATURED_RANK_COMPARATOR);
				
				// add views to the view pager
				for (CampusGuideTile tile : featuredTiles) {
					this.bannerViewPager.addTabView(this.createFeaturedTileView(tile));
				}
			}
		}
		else {
			// No app configuration value for customized tiles or we have disabled the use
			// of customized tiles in the settings: use the default tiles
			this.bannerViewPager.setTabsVisible(false);
			// The default layout never shows featured tiles, so the banner holds only the branding
			// page.
			this.bannerViewPager.addTabView(this.bannerFirstPage);
			
			// Default tiles always produce three sections, each possibly empty.
			addDefaultTiles(this.controller, schoolInfo, campusGuideContentList);
		}
		// Restores the saved banner page by index; the pager may now hold fewer pages than before.
		this.bannerViewPager.setCurrentPageByIndex(viewPagerTabSelected);
		
		// Replaces the grid content with the new sections; the list shows them after the adapter
		// update.
		this.gridviewAdapter.setContent(campusGuideContentList);
		
		// The rebuild can change the header layout, so the bar alpha is recomputed after the new
		// content is set.
		this.updatePageHeaderBarTransparency();
	}
	
	
	
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// Resizes the banner once the page is attached, which is when a measured width becomes
		// available.
		this.updateBrandingImageHeight();
	}
	
	
		
	
	
}
