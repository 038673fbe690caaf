/*
 * Parameters for a PUT on a campus game identified by an integer id, which the inherited logic
 * places in the path. The class adds seven edit parameters, mixing integer flags, double
 * coordinates and message strings, and publishes string constants for message bodies a failed call
 * may carry, so callers can compare against them.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import com.dravizo.studentlifemobileapi.resource.CampusGame;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

/**
 * Class used for PUT resources that have a integer id
 */
public class CampusGamePutRequestParamSet extends AbstractPutByIntIdRequestParamSet<CampusGame> {

    // Possible errors
    public static final String MESSAGE_BODY_MAX_SUBMISSIONS = "max_submissions";
    /**
     * These are literal texts; MESSAGE_BODY_MAX_SUBMISSIONS uses an underscore and the rest use
     * spaces, so any comparison must use them exactly as written.
     */
    public static final String MESSAGE_BODY_USER_BANNED = "user banned";
    public static final String MESSAGE_BODY_VERSION_TOO_LOW = "version too low";
    public static final String MESSAGE_BODY_GAME_ENDED = "game ended";
    public static final String MESSAGE_BODY_GAME_NOT_STARTED = "game not started";


    public final HTTPRequestEditIntegerParam fb_share = new HTTPRequestEditIntegerParam("fb_share");
    public final HTTPRequestEditIntegerParam ver = new HTTPRequestEditIntegerParam("ver");
    /**
     * Coordinates use double parameters, unlike the integer flags around them.
     */
    public final HTTPRequestEditDoubleParam latitude = new HTTPRequestEditDoubleParam("latitude");
    public final HTTPRequestEditDoubleParam longitude = new HTTPRequestEditDoubleParam("longitude");
    public final HTTPRequestEditIntegerParam take_prize = new HTTPRequestEditIntegerParam("take_prize");
    public final HTTPRequestEditStringParam message = new HTTPRequestEditStringParam("message");
    public final HTTPRequestEditStringParam message_image_url = new HTTPRequestEditStringParam("message_image_url");

    public CampusGamePutRequestParamSet(int campusGameId) {
        super(campusGameId);
    }


    /**
     * Only edit parameters are listed here; the id path parameter comes from the inherited path
     * hook.
     */
    @Override
    protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> params) {
        params.add(this.fb_share);
        params.add(this.ver);
        params.add(this.latitude);
        params.add(this.longitude);
        params.add(this.take_prize);
        params.add(this.message);
        params.add(this.message_image_url);
    }

}
