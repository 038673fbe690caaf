/*
 * Holds one campus guide tile, built either from its JSON form or from explicit values. It also
 * decodes the tile's free-form extra_info string in several ways, each suited to one tile type.
 * Every decoder catches any failure, prints the stack trace and returns an empty list or null, so
 * callers never get an exception from these methods. Two comparators order tiles by rank or by
 * featured rank, with null tiles placed first. getTileTypeString turns type, or id for generic
 * tiles, into a display label and falls back to "???".
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a tile in the campus guide
 *
 */
public class CampusGuideTile extends AbstractResource.AbstractSubResource {

    /**
     * Values of the type field; getTileTypeString branches on them, and only type 0 looks at id.
     */
    public static final int CAMPUS_GUIDE_TILE_TYPE_GENERIC = 0;
    public static final int CAMPUS_GUIDE_TILE_TYPE_CAMPUS_SERVICE = 1;
    public static final int CAMPUS_GUIDE_TILE_TYPE_SINGLE_URL = 2;
    public static final int CAMPUS_GUIDE_TILE_TYPE_SINGLE_SCHOOL_CAMPAIGN = 3;
    public static final int CAMPUS_GUIDE_TILE_TYPE_CAMPUS_LINK = 4;
    public static final int CAMPUS_GUIDE_TILE_TYPE_STORE = 5;
    public static final int CAMPUS_GUIDE_TILE_TYPE_STORE_CATEGORY = 6;
    public static final int CAMPUS_GUIDE_TILE_TYPE_FLEXIBLE_CAMPUS_LINK = 7;

    public final int id; // applicale only if type == 0
    public final String name;
    public final String description;
    public final int rank;
    public final String img_url;
    public final String color;
    public final int type;
    public final String extra_info;
    public final int featured_rank;

    /**
     * Builds a generic tile (type 0) with no extra_info, which leaves every extra_info decoder on
     * its failure path.
     */
    public CampusGuideTile(int id, String name, int rank, String img_url, String color) {
        this(id, name, rank, img_url, color, 0, null);
    }

    public CampusGuideTile(int id, String name, int rank, String img_url, String color, int type, String extra_info) {
        this.id = id;
        this.name = name;
        // Non-JSON tiles get an empty description and featured_rank -1, matching the JSON
        // constructor's fallback for a missing featured_rank.
        this.description = "";
        this.rank = rank;
        this.img_url = img_url;
        this.color = color;
        this.type = type;
        this.extra_info = extra_info;
        this.featured_rank = -1;
    }

    /**
     * Every key except featured_rank is read with getInt or getString, which throw JSONException
     * when the key is absent, so a tile with a missing field is not built.
     */
    public CampusGuideTile(JSONObject jsonTile) throws JSONException {
        super(jsonTile);
        this.id = jsonTile.getInt("id");
        this.name = jsonTile.getString("name");
        this.description = jsonTile.getString("description");
        this.rank = jsonTile.getInt("rank");
        this.img_url = jsonTile.getString("img_url");
        this.color = jsonTile.getString("color");
        this.type = jsonTile.getInt("type");
        this.extra_info = jsonTile.getString("extra_info");
        // featured_rank is read through Utils.getJSONOptionalInteger with -1 as the fallback.
        this.featured_rank = Utils.getJSONOptionalInteger(jsonTile, "featured_rank", -1);
    }

    /**
     * Expects extra_info to be a JSON array of integers, e.g. "[3,8]" gives [3, 8]. Any parse
     * failure yields an empty list instead of an exception.
     */
    public List<Integer> getServiceCategoriesListFromExtraInfo() {
        List<Integer> serviceCategoryIdsList;
        try {
            serviceCategoryIdsList = Utils.getJSONIntegerArray(new JSONArray(this.extra_info));
        }
        catch (Throwable e) {
            e.printStackTrace();
            serviceCategoryIdsList = new ArrayList<Integer>();
        }
        return serviceCategoryIdsList;
    }

    /**
     * Returns only the first element of the integer array, e.g. "[12,15]" gives 12. An empty array
     * fails at get(0), and that failure is caught like a parse error, so the result is null.
     */
    public Integer getSingleIdFromExtraInfo() {
        Integer campusServiceId;
        try {
            campusServiceId = Utils.getJSONIntegerArray(new JSONArray(this.extra_info)).get(0);
        }
        catch (Throwable e) {
            e.printStackTrace();
            campusServiceId = null;
        }
        return campusServiceId;
    }

    /**
     * Same approach as the single id, but reads a string array and returns its first element, or
     * null if parsing fails or the array is empty.
     */
    public String getSingleUrlFromExtraInfo() {
        String url;
        try {
            url = Utils.getJSONStringArray(new JSONArray(this.extra_info)).get(0);
        }
        catch (Throwable e) {
            e.printStackTrace();
            url = null;
        }
        return url;
    }

    /**
     * Here extra_info holds a single JSON object, handed whole to ResourceFactory.
     * getTileTypeString relies on this method for flexible campus link tiles.
     */
    public CampusLink getSingleCampusLinkFromExtraInfo() {
        CampusLink campusLink;
        try {
            campusLink = ResourceFactory.createResourceFromJSON(CampusLink.class, this.extra_info);
        }
        catch (Throwable e) {
            e.printStackTrace();
            campusLink = null;
        }
        return campusLink;
    }

    /**
     * extra_info is parsed as an array of campus link objects, and the result is an empty list if
     * any step throws.
     */
    public List<CampusLink> getCampusLinksListFromExtraInfo() {
        List<CampusLink> campusLinksList;
        try {
            campusLinksList = ResourceFactory.createResourcesListFromJSON(CampusLink.class, new JSONArray(this.extra_info));
        }
        catch (Throwable e) {
            e.printStackTrace();
            campusLinksList = new ArrayList<CampusLink>();
        }
        return campusLinksList;
    }

    /**
     * Expects a JSON object with an "x_category_ids" integer array, e.g. {"x_category_ids":[4,9]}
     * gives [4, 9].
     */
    public List<Integer> getXCategoryIdListFromExtraInfo() {
        List<Integer> xCategoryIdList;
        // Null or empty extra_info skips parsing and gives an empty list without printing a stack
        // trace.
        if (!Utils.isStringNullOrEmpty(this.extra_info)) {
            xCategoryIdList = new ArrayList<Integer>();
            try {
                JSONObject jsonExtraInfo = new JSONObject(this.extra_info);
                JSONArray jsonArrayXCategoryIds = jsonExtraInfo.getJSONArray("x_category_ids");

                // If an element fails midway, the ids already added stay in the list and are
                // returned, because the list is created before the try.
                for (int i = 0; i < jsonArrayXCategoryIds.length(); i++) {
                    xCategoryIdList.add(jsonArrayXCategoryIds.getInt(i));
                }
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
        else {
            xCategoryIdList = new ArrayList<Integer>();
        }
        return xCategoryIdList;
    }

    /**
     * Tile ids for the generic tiles; getTileTypeString matches a type-0 tile's id against these.
     */
    public enum CampusGuideTileDefaultType {
        TWITTER_FEED_TILE(1),
        ORIENTATION_TILE(2),
        EVENTS_TILE(3),
        CLASSES_TILE(4),
        MAP_TILE(5),
        CHALLENGES_TILE(6),
        TOURS_TILE(7),
        GROUPS_AND_CLUBS_TILE(8),
        CAMPUS_SERVICES_TILE(9),
        LINKS_TILE(10),
        DEALS_TILE(11),
        JOBS_TILE(12),
        CAMPAIGNS_TILE(13);

        public final int tileId;

        private CampusGuideTileDefaultType(int tileId) {
            this.tileId = tileId;
        }

        /**
         * Linear scan over all thirteen constants, e.g. 13 gives true and 0 or 14 gives false.
         */
        public static boolean containsId(int tileId) {
            boolean containsId = false;
            for (CampusGuideTileDefaultType campusGuideTileDefaultType : CampusGuideTileDefaultType.values()) {
                if (campusGuideTileDefaultType.tileId == tileId) {
                    containsId = true;
                    break;
                }
            }
            return containsId;
        }
    }

    /**
     * Sorts by ascending rank, with null tiles first.
     */
    public static final Comparator<CampusGuideTile> BY_RANK_COMPARATOR = new Comparator<CampusGuideTile>() {
        @Override
        public int compare(CampusGuideTile campusGuideTile1, CampusGuideTile campusGuideTile2) {
            if ((campusGuideTile1 == null) && (campusGuideTile2 == null)) {
                return 0;
            }
            if (campusGuideTile1 == null) {
                return -1;
            }
            if (campusGuideTile2 == null) {
                return 1;
            }

            // The sign of the difference decides the order, e.g. ranks 3 and 7 give -4, so the
            // rank-3 tile sorts first.
            return campusGuideTile1.rank - campusGuideTile2.rank;
        }
    };

    public static final Comparator<CampusGuideTile> BY_FEATURED_RANK_COMPARATOR = new Comparator<CampusGuideTile>() {
        @Override
        public int compare(CampusGuideTile campusGuideTile1, CampusGuideTile campusGuideTile2) {
            if ((campusGuideTile1 == null) && (campusGuideTile2 == null)) {
                return 0;
            }
            if (campusGuideTile1 == null) {
                return -1;
            }
            if (campusGuideTile2 == null) {
                return 1;
            }

            // Tiles read without featured_rank hold -1, so they sort ahead of any tile with
            // featured rank 0 or more, e.g. -1 minus 2 gives -3.
            return campusGuideTile1.featured_rank - campusGuideTile2.featured_rank;
        }
    };

    /**
     * Generic tiles are labelled by id, and all other tiles by type. Any combination that matches
     * no branch falls through to "???".
     */
    public String getTileTypeString() {
        if (this.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_GENERIC) {
            if (this.id == CampusGuideTileDefaultType.TWITTER_FEED_TILE.tileId) {
                return "Twitter Feed";
            }
            else if (this.id == CampusGuideTileDefaultType.ORIENTATION_TILE.tileId) {
                return "Orientation";
            }
            else if (this.id == CampusGuideTileDefaultType.EVENTS_TILE.tileId) {
                return "Events";
            }
            else if (this.id == CampusGuideTileDefaultType.CLASSES_TILE.tileId) {
                return "Classes";
            }
            else if (this.id == CampusGuideTileDefaultType.MAP_TILE.tileId) {
                return "Map";
            }
            else if (this.id == CampusGuideTileDefaultType.CHALLENGES_TILE.tileId) {
                return "Challenges";
            }
            else if (this.id == CampusGuideTileDefaultType.TOURS_TILE.tileId) {
                return "Tours";
            }
            else if (this.id == CampusGuideTileDefaultType.GROUPS_AND_CLUBS_TILE.tileId) {
                return "Groups And Clubs";
            }
            else if (this.id == CampusGuideTileDefaultType.CAMPUS_SERVICES_TILE.tileId) {
                return "Campus Services";
            }
            else if (this.id == CampusGuideTileDefaultType.LINKS_TILE.tileId) {
                return "Links";
            }
            else if (this.id == CampusGuideTileDefaultType.DEALS_TILE.tileId) {
                return "Deals";
            }
            else if (this.id == CampusGuideTileDefaultType.JOBS_TILE.tileId) {
                return "Jobs";
            }
            else if (this.id == CampusGuideTileDefaultType.CAMPAIGNS_TILE.tileId) {
                return "Campaigns";
            }
        }
        else {
            if (this.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_CAMPUS_SERVICE) {
                return "Campus Service";
            }
            else if (this.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_SINGLE_URL) {
                return "Single Link";
            }
            else if (this.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_SINGLE_SCHOOL_CAMPAIGN) {
                return "Single School Campaign";
            }
            else if (this.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_CAMPUS_LINK) {
                return "Campus Link";
            }
            else if (this.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_STORE) {
                return "Single Store";
            }
            else if (this.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_STORE_CATEGORY) {
                return "Single Store Category";
            }
            else if (this.type == CampusGuideTile.CAMPUS_GUIDE_TILE_TYPE_FLEXIBLE_CAMPUS_LINK) {
                // The flexible type is the only one that parses extra_info to build its label; a
                // null link from a failed parse leads to "???".
                CampusLink campusLink = this.getSingleCampusLinkFromExtraInfo();
                // link type 3: in-app URL
                if (campusLink != null && campusLink.link_type == 3) {
                    String rawCampusLink = campusLink.getRawLinkURL();
                    if (!Utils.isStringNullOrEmpty(rawCampusLink) && rawCampusLink.startsWith("dravizo://")) {
                        return rawCampusLink.substring("dravizo://".length(), rawCampusLink.length());
                    }
                }
            }
        }
        // Reached by a generic tile with an unknown id, an unknown type, or a flexible link that
        // is not type 3 or lacks the prefix.
        return "???";
    }
}
