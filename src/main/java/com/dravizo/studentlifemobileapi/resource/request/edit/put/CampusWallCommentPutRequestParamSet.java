/*
 * Parameters for a PUT on a campus wall comment addressed by an integer id, which the superclass
 * places in the path; the body carries a like value, an image URL and an fb_share value.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

/**
 * Class used for PUT resources that have a integer id
 */
public class CampusWallCommentPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<CampusWallComment> {

    public final HTTPRequestEditIntegerParam like = new HTTPRequestEditIntegerParam("like");
    public final HTTPRequestEditStringParam message_image_url = new HTTPRequestEditStringParam("message_image_url");
    public final HTTPRequestEditIntegerParam fb_share = new HTTPRequestEditIntegerParam("fb_share");

    /**
     * The id goes straight to the inherited id path parameter.
     */
    public CampusWallCommentPutRequestParamSet(int campusWallCommentId) {
        super(campusWallCommentId);
    }

    /**
     * Same three fields as the wall thread set; only the target resource type differs.
     */
    @Override
    protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> params) {
        params.add(this.like);
        params.add(this.message_image_url);
        params.add(this.fb_share);
    }

}
