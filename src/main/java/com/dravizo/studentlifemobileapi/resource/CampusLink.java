/*
 * Describes one campus link, built either from a server JSON object or by hand from a name and
 * URL, and records how it should be opened. link_type separates an ordinary web link from an
 * in-app destination whose URL starts with the app's own prefix; the nested constant class lists
 * those destinations. Extra data for a destination is stored in link_params as a JSON string. Each
 * getter parses that string afresh on every call and returns an empty list or null instead of
 * throwing when it cannot.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusLink extends AbstractResource {

    public static final int TYPE_HTTP = 0;
    public static final int TYPE_IOS_APP = 1;
    public static final int TYPE_AND_APP = 2;
    public static final int TYPE_APP_INTERNAL = 3;

    public final int id;
    public final String name;
    public final String description;
    public final int link_type;
    @Deprecated
    public final String link_url;
    @Deprecated
    public final String link_params;
    public final String img_url;
    public final boolean open_in_browser;


    /**
     * Parses the string first; malformed JSON or a missing required key raises JSONException.
     */
    public CampusLink(String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }

    /**
     * Picks the type from the URL, leaves description and image URL empty, and sets
     * open_in_browser to false. For example, CampusLinkAppInternalURLS.TIMETABLE becomes
     * TYPE_APP_INTERNAL, while any other URL, or null, becomes TYPE_HTTP.
     */
    public CampusLink(String name, String url){
        this(name, "", getLinkTypeForUrl(url), url, "", false);
    }

    public CampusLink(String name, String description, int type, String url, String img_url, boolean openInExternalBrowser){
        id = 0;
        this.name = name;
        this.description = description;
        link_type = type;
        link_url = url;
        link_params = "";
        this.img_url = img_url;
        open_in_browser = openInExternalBrowser;
    }

    public CampusLink(JSONObject json) throws JSONException {
        this.id = json.getInt("id");
        this.name = json.getString("name");
        this.description = json.getString("description");
        this.link_type = json.getInt("link_type");
        this.link_url = json.getString("link_url");
        this.link_params = json.getString("link_params");
        this.img_url = json.getString("img_url");
        // Only open_in_browser is optional here, defaulting to false; every other key must be
        // present or JSONException is thrown.
        this.open_in_browser = Utils.getJSONOptionalBoolean(json, "open_in_browser", false);
    }

    /**
     * Only URLs that begin with the internal prefix count as in-app; null and empty URLs are
     * treated like web URLs and map to TYPE_HTTP.
     */
    private static int getLinkTypeForUrl(String url){
        if(Utils.isStringNullOrEmpty(url) || !url.startsWith("dravizo://")){
            return TYPE_HTTP;
        }
        return TYPE_APP_INTERNAL;
    }

    /**
     * Reads link_params as an object holding a "category_ids" array; for example
     * {"category_ids":[3,7]} gives [3, 7].
     */
    @NonNull
    public List<Integer> getCategoryIdListFromLinkParams() {
        List<Integer> ids;
        try{
            ids = new ArrayList<>();
            JSONObject paramsJSON = new JSONObject(link_params);
            JSONArray categoryIdsJSON = paramsJSON.getJSONArray("category_ids");

            for(int i = 0; i < categoryIdsJSON.length(); i++){
                ids.add(categoryIdsJSON.getInt(i));
            }
        }catch(Throwable e){
            e.printStackTrace();
            ids = new ArrayList<>();
        }
        return ids;
    }

    /**
     * Returns the integer under "id" in link_params, or null when the params cannot be parsed or
     * lack that key, so callers must null-check before unboxing.
     */
    @Nullable
    public Integer getIdFromLinkParams() {
        Integer id;
        try{
            JSONObject paramsJSON = new JSONObject(link_params);
            id = paramsJSON.getInt("id");
        }catch(Throwable e){
            e.printStackTrace();
            id = null;
        }
        return id;
    }

    /**
     * Parses the same way as the category getter but reads the "ids" array, with the same
     * all-or-nothing empty result on failure.
     */
    @NonNull
    public List<Integer> getIdListFromLinkParams() {
        List<Integer> ids;
        try{
            ids = new ArrayList<>();
            JSONObject paramsJSON = new JSONObject(link_params);
            JSONArray idsJSON = paramsJSON.getJSONArray("ids");

            for(int i = 0; i < idsJSON.length(); i++){
                ids.add(idsJSON.getInt(i));
            }
        }catch(Throwable e){
            e.printStackTrace();
            ids = new ArrayList<>();
        }
        return ids;
    }

    /**
     * Works like the id getter but reads "integration_type"; null means the value could not be
     * read.
     */
    @Nullable
    public Integer getIntegrationTypeFromLinkParams() {
        Integer id;
        try{
            JSONObject paramsJSON = new JSONObject(link_params);
            id = paramsJSON.getInt("integration_type");
        }catch(Throwable e){
            e.printStackTrace();
            id = null;
        }
        return id;
    }


    /**
     * Every constant here starts with APP_LINK_PREFIX, so passing one as the URL of the
     * two-argument constructor yields TYPE_APP_INTERNAL.
     */
    public static final class CampusLinkAppInternalURLS{

        public static final String APP_LINK_PREFIX = "dravizo://";

        public static final String ACADEMIC_CALENDARS_LIST = APP_LINK_PREFIX+"academic_calendar_list";
        public static final String ADVISORS_LIST = APP_LINK_PREFIX+"advisor_list";
        public static final String ATTENDED_EVENT_LIST = APP_LINK_PREFIX+"attended_event_list";
        public static final String CAMPUS_SERVICE_LIST = APP_LINK_PREFIX+"campus_service_list";
        public static final String CAMERA_QR = APP_LINK_PREFIX+"camera_qr";
        public static final String CAMPUS_LINK_LIST = APP_LINK_PREFIX+"campus_link_list";
        public static final String CAMPUS_POI = APP_LINK_PREFIX+"campus_poi";
        public static final String CAMPUS_POI_LIST = APP_LINK_PREFIX+"campus_poi_list";
        public static final String CAMPUS_SERVICE = APP_LINK_PREFIX+"campus_service";
        public static final String CAMPUS_SECURITY = APP_LINK_PREFIX+"campus_security";
        public static final String CAMPUS_SECURITY_SERVICE = APP_LINK_PREFIX+"campus_security_service";
        public static final String CAMPUS_TOUR_LIST = APP_LINK_PREFIX+"campus_tour_list";
        public static final String COURSE_MATERIAL_LIST = APP_LINK_PREFIX+"user_school_course_material_list";
        public static final String INTEGRATION_CONFIG = APP_LINK_PREFIX+"integration_config";
        public static final String PROVIDE_FEEDBACK = APP_LINK_PREFIX+"in_app_feedback";
        public static final String SCHOOL_CAMPAIGN = APP_LINK_PREFIX+"school_campaign";
        public static final String SEARCH_COURSES = APP_LINK_PREFIX+"course_search";
        public static final String SEARCH_EXAMS = APP_LINK_PREFIX+"exam_search";
        public static final String STORE = APP_LINK_PREFIX+"store";
        public static final String STORE_LIST = APP_LINK_PREFIX+"store_list";
        public static final String SUBSCRIBABLE_CALENDAR = APP_LINK_PREFIX+"subscribable_calendar";
        public static final String TIMETABLE = APP_LINK_PREFIX+"timetable";
        public static final String USER_ORIENTATION_CALENDAR_LIST = APP_LINK_PREFIX+"user_orientation_calendar_list";
    }


    public String getRawLinkURL(){
        return this.link_url;
    }

    /**
     * In-app links report an empty string here, so code that opens web pages gets no URL for them.
     * getRawLinkURL returns the stored value whatever the type.
     */
    public String getWebLinkUrl(){
        return this.link_type == TYPE_APP_INTERNAL ? "" : this.link_url;
    }
}
