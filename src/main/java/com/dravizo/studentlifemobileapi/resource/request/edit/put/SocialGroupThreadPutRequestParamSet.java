/*
 * Describes the fields of a PUT on a social group thread, selected by the int id that goes to the
 * superclass. It matches the comment param set field for field: two integer params and one string
 * param, each carrying the request name it was built with.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

public class SocialGroupThreadPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<SocialGroupThread> {

    public final HTTPRequestEditIntegerParam like;
    public final HTTPRequestEditStringParam message_image_url;
    public final HTTPRequestEditIntegerParam fb_share;

    /**
     * Constructs a PUT request param set for social group thread
     * 
     * @param id the thread id
     */
    public SocialGroupThreadPutRequestParamSet (int id) {
        super(id);

        this.like = new HTTPRequestEditIntegerParam("like");
        this.message_image_url = new HTTPRequestEditStringParam("message_image_url");
        this.fb_share = new HTTPRequestEditIntegerParam("fb_share");
    }

    /**
     * Appends all three params to the supplied list in declaration order. Adding a field means
     * creating it in the constructor and adding it here too.
     */
    @Override
    protected void fillListWithRequestEditParams (List<AbstractHTTPRequestEditParam<?>> list) {
        list.add(this.like);
        list.add(this.message_image_url);
        list.add(this.fb_share);
    }
}
