/*
 * Keeps the signed-in user's school data and per-feature switches in memory and mirrors each value
 * into the model's shared preferences, so the constructor can rebuild the state on the next
 * launch. Object values are stored as JSON strings and flags as booleans, and each setter that
 * changes a value persists it and then notifies listeners through model.fireer. The feature flags
 * are never set from outside: updateServicesStatus derives them from the app configuration's
 * feature switches and service counts, and it runs whenever the school or the configuration
 * changes. onUserLogout clears every value through the same setters, so the stored copies are
 * cleared as well.
 */
package com.dravizo.model;

import android.support.annotation.Nullable;

import com.dravizo.OLLAppBranding;
import com.dravizo.controller.service.OLLService;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class responsible for school/campus info data
 *
 */
public class SchoolInfoSubModel extends AbstractSubModel{


    /**
     * Shared-preference keys for the cached JSON values; renaming one leaves the old stored value
     * unread, so that value is restored as null or empty after an update.
     */
    private static final String KEY_SCHOOL = "school_info_school";
    private static final String KEY_SCHOOL_WEATHER = "school_info_school_weather";
    private static final String KEY_MAIN_UNION = "school_info_main_union";

    private static final String KEY_SECURITY_SERVICEV2 = "school_info_security_serviceV2";
    private static final String KEY_CAMPUS_FEED_POST_CATEGORIES = "campus_feed_post_categories";

    private static final String KEY_APP_CONFIG = "app_configuration";

    /**
     * Keys for the derived feature flags; each is rewritten only when its flag actually changes,
     * through setBooleanPropertieIfChanged.
     */
    private static final String KEY_CAMPUS_WALL_ENABLED = "school_info_campus_wall_enabled";
    private static final String KEY_GROUP_WALL_ENABLED = "school_info_group_wall_enabled";
    private static final String KEY_EVENTS_ENABLED = "school_info_events_enabled";
    private static final String KEY_EVENTS_ATTENDANCE_ENABLED = "school_info_event_attendance_enabled";
    private static final String KEY_MAPS_ENABLED = "school_info_maps_enabled";
    private static final String KEY_CAMPUS_DIRECTORY_ENABLED = "school_info_campus_directory_enabled";
    private static final String KEY_CLUBS_ENABLED = "school_info_clubs_enabled";
    private static final String KEY_GAME_ENABLED = "school_info_game_enabled";
    private static final String KEY_TOUR_ENABLED = "school_info_tour_enabled";
    private static final String KEY_DEALS_ENABLED = "school_info_deals_enabled";
    private static final String KEY_CAMPAIGNS_ENABLED = "school_info_campaigns_enabled";
    private static final String KEY_TRACKS_ENABLED = "school_info_tracks_enabled";
    private static final String KEY_JOBS_LISTING_ENABLED = "school_info_jobs_listing_enabled";
    private static final String KEY_CAMPUS_LINKS_ENABLED = "school_info_campus_links_enabled";

    /**
     * Null until a school is set or restored from a valid stored JSON string, and null again after
     * logout.
     */
    @Nullable
    private School school = null;
    @Nullable
    private SchoolWeatherInfo schoolWeatherInfo = null;
    @Nullable
    private Store schoolMainUnion = null;

    @Nullable
    private CampusService schoolSecurityServiceV2 = null;

    /**
     * Final and never replaced, only cleared and refilled, because the getter and setter lock on
     * this list object itself.
     */
    private final List<SocialPostCategory> campusFeedPostCategories = new ArrayList<>();

    @Nullable
    private AppConfiguration appConfiguration = null;

    /**
     * All flags start false and remain false for any key that has never been stored.
     */
    private boolean campusWallEnabled = false;
    private boolean groupWallEnabled = false;
    private boolean eventsEnabled = false;
    private boolean attendanceEnabled = false;
    private boolean mapEnabled = false;
    private boolean campusDirectoryEnabled = false;
    private boolean clubsEnabled = false;
    private boolean gameEnabled = false;
    private boolean tourEnabled = false;
    private boolean dealsEnabled = false;
    private boolean campaignsEnabled = false;
    private boolean tracksEnabled = false;
    private boolean jobsListingEnabled = false;
    private boolean campusLinksEnabled = false;




    /**
     * Each cached value is restored on its own: if one stored string fails to parse, the Throwable
     * is logged, that field keeps its default, and the remaining values still load.
     */
    public SchoolInfoSubModel(OLLService ollService, OLLModel model) {
        super(ollService, model);
        String schoolJson = this.model.getSharedPreferenceString(KEY_SCHOOL, null);
        if (!Utils.isStringNullOrEmpty(schoolJson)) {
            try {
                this.school = new School(schoolJson);
                // Branding is applied as soon as the school is restored, the same step setSchool
                // takes for a non-null school.
                OLLAppBranding.updateBrandingColor(this.ollService, this.school);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
        String schoolWeatherJson = this.model.getSharedPreferenceString(KEY_SCHOOL_WEATHER, null);
        if (!Utils.isStringNullOrEmpty(schoolWeatherJson)) {
            try {
                this.schoolWeatherInfo = new SchoolWeatherInfo(schoolWeatherJson);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
        String mainUnionJson = this.model.getSharedPreferenceString(KEY_MAIN_UNION, null);
        if (!Utils.isStringNullOrEmpty(mainUnionJson)) {
            try {
                this.schoolMainUnion = new Store(mainUnionJson);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }

        String securityServiceJsonV2 = this.model.getSharedPreferenceString(KEY_SECURITY_SERVICEV2, null);
        if (!Utils.isStringNullOrEmpty(securityServiceJsonV2)) {
            try {
                this.schoolSecurityServiceV2 = new CampusService(securityServiceJsonV2);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }

        String campusFeedPostCategoriesJson = this.model.getSharedPreferenceString(KEY_CAMPUS_FEED_POST_CATEGORIES, null);
        if (!Utils.isStringNullOrEmpty(campusFeedPostCategoriesJson)) {
            try {
                // A null result from the factory is skipped, so the list simply stays empty.
                List<SocialPostCategory> tmp = ResourceFactory.createResourcesListFromJSON(SocialPostCategory.class, campusFeedPostCategoriesJson);
                if (tmp != null) {
                    this.campusFeedPostCategories.addAll(tmp);
                }
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }

        String appConfigurationJson = this.model.getSharedPreferenceString(KEY_APP_CONFIG, null);
        if (!Utils.isStringNullOrEmpty(appConfigurationJson)) {
            try {
                this.appConfiguration = new AppConfiguration(appConfigurationJson);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }


        // Flags are read back as persisted rather than recomputed from the restored configuration;
        // updateServicesStatus is not run until the school or configuration is set again.
        this.campusWallEnabled = this.model.getSharedPreferenceBoolean(KEY_CAMPUS_WALL_ENABLED, false);
        this.groupWallEnabled = this.model.getSharedPreferenceBoolean(KEY_GROUP_WALL_ENABLED, false);
        this.eventsEnabled = this.model.getSharedPreferenceBoolean(KEY_EVENTS_ENABLED, false);
        this.attendanceEnabled = this.model.getSharedPreferenceBoolean(KEY_EVENTS_ATTENDANCE_ENABLED, false);
        this.mapEnabled = this.model.getSharedPreferenceBoolean(KEY_MAPS_ENABLED, false);
        this.campusDirectoryEnabled = this.model.getSharedPreferenceBoolean(KEY_CAMPUS_DIRECTORY_ENABLED, false);
        this.clubsEnabled = this.model.getSharedPreferenceBoolean(KEY_CLUBS_ENABLED, false);
        this.gameEnabled = this.model.getSharedPreferenceBoolean(KEY_GAME_ENABLED, false);
        this.tourEnabled = this.model.getSharedPreferenceBoolean(KEY_TOUR_ENABLED, false);
        this.dealsEnabled = this.model.getSharedPreferenceBoolean(KEY_DEALS_ENABLED, false);
        this.campaignsEnabled = this.model.getSharedPreferenceBoolean(KEY_CAMPAIGNS_ENABLED, false);
        this.tracksEnabled = this.model.getSharedPreferenceBoolean(KEY_TRACKS_ENABLED, false);
        this.jobsListingEnabled = this.model.getSharedPreferenceBoolean(KEY_JOBS_LISTING_ENABLED, false);
        this.campusLinksEnabled = this.model.getSharedPreferenceBoolean(KEY_CAMPUS_LINKS_ENABLED, false);

    }

    /**
     * @return the school
     */
    @Nullable
    public School getSchool() {
        return this.school;
    }

    /**
     * Returns early when the reference or equals() shows no change, and two nulls count as equal,
     * so repeated calls fire no event. Otherwise the new value is stored, schoolChanged is fired
     * even if writing the JSON failed, and the feature flags are then recomputed.
     */
    public void setSchool(@Nullable School school) {
        if (this.school == school || ((this.school != null) && this.school.equals(school))) {
            return;
        }

        this.school = school;
        if (this.school != null) {
            OLLAppBranding.updateBrandingColor(this.ollService, this.school);
        }
        try {
            // A cleared school is written as null; the constructor treats a null or empty stored
            // string as no school.
            String schoolJsonContent = (this.school == null) ? null : this.school.toJSONString();
            this.model.writeStringSharedPreference(KEY_SCHOOL, schoolJsonContent);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        this.model.fireer.schoolChanged();

        this.updateServicesStatus();
    }


    @Nullable
    public SchoolWeatherInfo getSchoolWeatherInfo() {
        return this.schoolWeatherInfo;
    }

    /**
     * Unlike the other setters, this one has no equality check, so every call writes the
     * preference and fires schoolWeatherInfoChanged. It stores the raw JSON the object was parsed
     * from, which is the same input the constructor later passes back to SchoolWeatherInfo.
     */
    public void setSchoolWeatherInfo(@Nullable SchoolWeatherInfo schoolWeatherInfo) {
        this.schoolWeatherInfo = schoolWeatherInfo;
        this.model.writeStringSharedPreference(KEY_SCHOOL_WEATHER, this.schoolWeatherInfo == null ? null : this.schoolWeatherInfo.rawJSONContent);
        this.model.fireer.schoolWeatherInfoChanged();
    }

    @Nullable
    public Store getSchoolMainUnion() {
        return this.schoolMainUnion;
    };

    /**
     * Same no-change check and persistence as setSchool, but no derived state depends on this
     * value, so only schoolMainUnionChanged is fired.
     */
    public void setSchoolMainUnion(@Nullable Store mainUnion) {
        if (this.schoolMainUnion == mainUnion || ((this.schoolMainUnion != null) && this.schoolMainUnion.equals(mainUnion))) {
            return;
        }
        this.schoolMainUnion = mainUnion;
        try {
            this.model.writeStringSharedPreference(KEY_MAIN_UNION, (this.schoolMainUnion == null) ? null : this.schoolMainUnion.toJSONString());
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        this.model.fireer.schoolMainUnionChanged();
    };


    /**
     * @return the schoolSecurityServiceV2
     */
    @Nullable
    public CampusService getSchoolSecurityServiceV2() {
        return this.schoolSecurityServiceV2;
    }

    /**
     * @param schoolSecurityServiceV2 the schoolSecurityServiceV2 to set
     */
    public void setSchoolSecurityServiceV2(@Nullable CampusService schoolSecurityServiceV2) {
        // Returns early when the reference or equals() shows no change; otherwise it stores the
        // JSON and fires schoolSecurityServiceV2Changed.
        if (this.schoolSecurityServiceV2 == schoolSecurityServiceV2 || ((this.schoolSecurityServiceV2 != null) && this.schoolSecurityServiceV2.equals(schoolSecurityServiceV2))) {
            return;
        }
        this.schoolSecurityServiceV2 = schoolSecurityServiceV2;
        try {
            this.model.writeStringSharedPreference(KEY_SECURITY_SERVICEV2, (this.schoolSecurityServiceV2 == null) ? null : this.schoolSecurityServiceV2.toJSONString());
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        this.model.fireer.schoolSecurityServiceV2Changed();
    }

    /**
     * Returns a snapshot taken under the list's lock, so callers can iterate it while another
     * thread replaces the contents.
     */
    public List<SocialPostCategory> getCampusFeedPostCategories() {
        synchronized (this.campusFeedPostCategories) {
            return new ArrayList<>(this.campusFeedPostCategories);
        }
    }

    /**
     * A null argument empties the list. The list is replaced, persisted and announced while the
     * lock is held, and campusFeedPostCategoriesChanged fires even when the new contents match the
     * old.
     */
    public void setCampusFeedPostCategories(List<SocialPostCategory> campusFeedPostCategories) {
        synchronized (this.campusFeedPostCategories) {
            this.campusFeedPostCategories.clear();
            if (campusFeedPostCategories != null) {
                this.campusFeedPostCategories.addAll(campusFeedPostCategories);
            }

            try {
                this.model.writeStringSharedPreference(KEY_CAMPUS_FEED_POST_CATEGORIES, AbstractResource.resourceListToJSONArray(this.campusFeedPostCategories).toString());
            }
            catch (Throwable e) {
                e.printStackTrace();
            }

            this.model.fireer.campusFeedPostCategoriesChanged();
        }
    };

    @Nullable
    public AppConfiguration getAppConfiguration() {
        return this.appConfiguration;
    }

    /**
     * Flags are recomputed before appConfigurationChanged fires, so that listener sees updated
     * is...Enabled values, and any schoolFeatureEnabledChanged event goes out first.
     */
    public void setAppConfiguration(@Nullable AppConfiguration appConfiguration) {
        if (this.appConfiguration == appConfiguration || ((this.appConfiguration != null) && this.appConfiguration.equals(appConfiguration))) {
            return;
        }
        this.appConfiguration = appConfiguration;
        try {
            this.model.writeStringSharedPreference(KEY_APP_CONFIG, (this.appConfiguration == null) ? null : this.appConfiguration.toJSONString());
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        this.updateServicesStatus();
        this.model.fireer.appConfigurationChanged();
    }

    /**
     * Depends only on the main union store, so it returns false while that store is null, for
     * example after logout.
     */
    public boolean isTwitterFeedAvailable() {
        Store store = this.getSchoolMainUnion();
        return (store != null) && (store.twitter_info != null);
    }

    /**
     * The school is cleared while the configuration is still set, so that pass recomputes flags
     * from the old configuration. Once the configuration is null, updateServicesStatus returns
     * early, which is why every flag is then forced to false explicitly. These direct flag resets
     * persist the changes but fire no schoolFeatureEnabledChanged event.
     */
    public void onUserLogout() {
        this.setSchool(null);
        this.setAppConfiguration(null);
        this.setSchoolWeatherInfo(null);
        this.setSchoolMainUnion(null);
        this.setSchoolSecurityServiceV2(null);
        this.setCampusFeedPostCategories(null);

        this.setCampusWallEnabled(false);
        this.setGroupWallEnabled(false);
        this.setEventsEnabled(false);
        this.setAttendanceEnabled(false);
        this.setMapEnabled(false);
        this.setCampusDirectoryEnabled(false);
        this.setClubsEnabled(false);
        this.setGameEnabled(false);
        this.setTourEnabled(false);
        this.setDealsEnabled(false);
        this.setCampaignsEnabled(false);
        this.setTracksEnabled(false);
        this.setJobsListingEnabled(false);
        this.setCampusLinksEnabled(false);
    }


    /**
     * Each flag is recomputed from the configuration, and many need both a feature switch and a
     * positive count. For example, campus_events_enabled true with num_campus_events 0 gives
     * eventsEnabled false. Clubs, tracks, jobs listing and campus links depend on counts alone,
     * while campus wall, group wall and attendance depend on switches alone.
     */
    private void updateServicesStatus() {
        // Serialises recomputation, because it can be reached from both setSchool and
        // setAppConfiguration, so flag comparison and assignment for one pass are not interleaved
        // with another.
        synchronized (this.servicesStatusUpdateMutex) {

            AppConfiguration appConfiguration_l = this.getAppConfiguration();

            // without a configuration the stored feature flags are kept as they are
            if (appConfiguration_l == null) {
                return;
            }

            // These three flags follow the feature switch alone, with no service count required.
            boolean campusWallEnabled_l = appConfiguration_l.feature_info.campus_wall_enabled;
            boolean groupWallEnabled_l = appConfiguration_l.feature_info.group_wall_enabled;
            boolean eventsEnabled_l = (appConfiguration_l.feature_info.campus_events_enabled && appConfiguration_l.service_status.num_campus_events > 0);
            boolean attendanceEnabled_l = appConfiguration_l.feature_info.attendance_verification_enabled;
            boolean mapEnabled_l = (appConfiguration_l.feature_info.campus_map_enabled && appConfiguration_l.service_status.num_campus_pois > 0);
            // A count above zero is enough here, since no feature switch is checked.
            boolean clubsEnabled_l = (appConfiguration_l.service_status.num_campus_clubs > 0);
            boolean gameEnabled_l = (appConfiguration_l.feature_info.campus_game_enabled && appConfiguration_l.service_status.num_campus_games > 0);
            boolean tourEnabled_l = (appConfiguration_l.feature_info.campus_tour_enabled && appConfiguration_l.service_status.num_campus_tours > 0);
            boolean dealsEnabled_l = (appConfiguration_l.feature_info.deals_enabled && appConfiguration_l.service_status.num_stores_with_deals > 0);
            boolean campaignsEnabled_l = (appConfiguration_l.feature_info.school_campaign_enabled && appConfiguration_l.service_status.num_school_campaigns > 0);
            boolean tracksEnabled_l = (appConfiguration_l.service_status.num_school_tracks > 0);
            boolean campusDirectoryEnabled_l = (appConfiguration_l.feature_info.campus_services_enabled && (appConfiguration_l.service_status.num_campus_services > 0));
            boolean jobsListingEnabled_l = (appConfiguration_l.service_status.num_job_listings > 0);
            boolean campusLinksEnabled_l = (appConfiguration_l.service_status.num_campus_links > 0);



            // true if any feature flag differs from the stored one
            boolean isChanged = !((this.campusWallEnabled == campusWallEnabled_l)
                    && (this.groupWallEnabled == groupWallEnabled_l)
                    && (this.eventsEnabled == eventsEnabled_l)
                    && (this.attendanceEnabled == attendanceEnabled_l)
                    && (this.mapEnabled == mapEnabled_l)
                    && (this.clubsEnabled == clubsEnabled_l)
                    && (this.gameEnabled == gameEnabled_l)
                    && (this.tourEnabled == tourEnabled_l)
                    && (this.dealsEnabled == dealsEnabled_l)
                    && (this.campaignsEnabled == campaignsEnabled_l)
                    && (this.tracksEnabled == tracksEnabled_l)
                    && (this.campusDirectoryEnabled == campusDirectoryEnabled_l)
                    && (this.jobsListingEnabled == jobsListingEnabled_l)
            && (this.campusLinksEnabled == campusLinksEnabled_l));


            // The comparison above must run before these setters, because they overwrite the
            // fields it reads; each setter writes its preference only if its value changed.
            this.setCampusWallEnabled(campusWallEnabled_l);
            this.setGroupWallEnabled(groupWallEnabled_l);
            this.setEventsEnabled(eventsEnabled_l);
            this.setAttendanceEnabled(attendanceEnabled_l);
            this.setMapEnabled(mapEnabled_l);
            this.setCampusDirectoryEnabled(campusDirectoryEnabled_l);
            this.setClubsEnabled(clubsEnabled_l);
            this.setGameEnabled(gameEnabled_l);
            this.setTourEnabled(tourEnabled_l);
            this.setDealsEnabled(dealsEnabled_l);
            this.setCampaignsEnabled(campaignsEnabled_l);
            this.setTracksEnabled(tracksEnabled_l);
            this.setJobsListingEnabled(jobsListingEnabled_l);
            this.setCampusLinksEnabled(campusLinksEnabled_l);

            // A single event covers any number of changed flags, and no event is sent when every
            // derived flag equals the stored one.
            if (isChanged) {
                this.model.fireer.schoolFeatureEnabledChanged();
            }
        }
    }


    public boolean isCampusWallEnabled() {
        return this.campusWallEnabled;
    }

    /**
     * Private: flags change only through updateServicesStatus and onUserLogout.
     */
    private void setCampusWallEnabled(boolean campusWallEnabled) {
        this.campusWallEnabled = this.setBooleanPropertieIfChanged(this.campusWallEnabled, campusWallEnabled, KEY_CAMPUS_WALL_ENABLED);
    }

    public boolean isGroupWallEnabled() {
        return this.groupWallEnabled;
    }

    private void setGroupWallEnabled(boolean calendarWallEnabled) {
        this.groupWallEnabled = this.setBooleanPropertieIfChanged(this.groupWallEnabled, calendarWallEnabled, KEY_GROUP_WALL_ENABLED);
    }

    public boolean isEventsEnabled() {
        return this.eventsEnabled;
    }

    private void setEventsEnabled(boolean eventsEnabled) {
        this.eventsEnabled = this.setBooleanPropertieIfChanged(this.eventsEnabled, eventsEnabled, KEY_EVENTS_ENABLED);
    }

    private void setAttendanceEnabled(boolean attendanceEnabled) {
        this.attendanceEnabled = this.setBooleanPropertieIfChanged(this.attendanceEnabled, attendanceEnabled, KEY_EVENTS_ATTENDANCE_ENABLED);
    }

    public boolean isAttendanceEnabled() {
        return this.attendanceEnabled;
    }

    private void setMapEnabled(boolean mapEnabled) {
        this.mapEnabled = this.setBooleanPropertieIfChanged(this.mapEnabled, mapEnabled, KEY_MAPS_ENABLED);
    }

    public boolean isMapEnabled() {
        return this.mapEnabled;
    }

    private void setCampusDirectoryEnabled(boolean campusDirectoryEnabled) {
        this.campusDirectoryEnabled = this.setBooleanPropertieIfChanged(this.campusDirectoryEnabled, campusDirectoryEnabled, KEY_CAMPUS_DIRECTORY_ENABLED);
    }

    public boolean isCampusDirectoryEnabled() {
        return this.campusDirectoryEnabled;
    }

    private void setClubsEnabled(boolean clubsEnabled) {
        this.clubsEnabled = this.setBooleanPropertieIfChanged(this.clubsEnabled, clubsEnabled, KEY_CLUBS_ENABLED);
    }

    public boolean isClubsEnabled() {
        return this.clubsEnabled;
    }

    private void setGameEnabled(boolean gameEnabled) {
        this.gameEnabled = this.setBooleanPropertieIfChanged(this.gameEnabled, gameEnabled, KEY_GAME_ENABLED);
    }

    public boolean isGameEnabled() {
        return this.gameEnabled;
    }

    private void setTourEnabled(boolean tourEnabled) {
        this.tourEnabled = this.setBooleanPropertieIfChanged(this.tourEnabled, tourEnabled, KEY_TOUR_ENABLED);
    }

    public boolean isTourEnabled() {
        return this.tourEnabled;
    }

    private void setDealsEnabled(boolean dealsEnabled) {
        this.dealsEnabled = this.setBooleanPropertieIfChanged(this.dealsEnabled, dealsEnabled, KEY_DEALS_ENABLED);
    }

    public boolean isDealsEnabled() {
        return this.dealsEnabled;
    }

    private void setCampaignsEnabled(boolean campaignsEnabled) {
        this.campaignsEnabled = this.setBooleanPropertieIfChanged(this.campaignsEnabled, campaignsEnabled, KEY_CAMPAIGNS_ENABLED);
    }

    public boolean isCampaignsEnabled() {
        return this.campaignsEnabled;
    }

    private void setTracksEnabled(boolean tracksEnabled) {
        this.tracksEnabled = this.setBooleanPropertieIfChanged(this.tracksEnabled, tracksEnabled, KEY_TRACKS_ENABLED);
    }

    /**
     * Returns the tracks flag, which is true only when num_school_tracks was above zero at the
     * last recomputation.
     */
    public boolean isOrientationEnabled() {
        return this.tracksEnabled;
    }

    private void setJobsListingEnabled(boolean jobsListingEnabled) {
        this.jobsListingEnabled = this.setBooleanPropertieIfChanged(this.jobsListingEnabled, jobsListingEnabled, KEY_JOBS_LISTING_ENABLED);
    }

    private void setCampusLinksEnabled(boolean campusLinksEnabled) {
        this.campusLinksEnabled = this.setBooleanPropertieIfChanged(this.campusLinksEnabled, campusLinksEnabled, KEY_CAMPUS_LINKS_ENABLED);
    }

    /**
     * Returns the value the caller should assign and writes the preference only on a real change.
     * For example, old false and new true writes true and returns true, while old true and new
     * true writes nothing and returns true.
     */
    private boolean setBooleanPropertieIfChanged(boolean oldValue, boolean newValue, String key) {
        if (oldValue == newValue) {
            return oldValue;
        }
        this.model.writeBooleanSharedPreference(key, newValue);
        return newValue;
    }

    public boolean isJobsListingEnabled() {
        return this.jobsListingEnabled;
    }

    public boolean isCampusLinksEnabled() {
        return this.campusLinksEnabled;
    }

    // lock used to synchronize the update of the services status
    private final Object servicesStatusUpdateMutex = new Object();
}
