/*
 * Lists the fields a PUT on a social group comment can change, with the comment chosen by the int
 * id passed to the superclass. The constructor builds one string param and two integer params,
 * each named for its request key. The list hook passes them on in the same order.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

public class SocialGroupCommentPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<SocialGroupComment> {

    public final HTTPRequestEditIntegerParam like;
    public final HTTPRequestEditStringParam message_image_url;
    public final HTTPRequestEditIntegerParam fb_share;
    
    /**
     * Constructs a PUT request param set for social group comment
     * 
     * @param id the comment id
     */
    public SocialGroupCommentPutRequestParamSet (int id) {
        super(id);
        
        this.like = new HTTPRequestEditIntegerParam("like");
        this.message_image_url = new HTTPRequestEditStringParam("message_image_url");
        this.fb_share = new HTTPRequestEditIntegerParam("fb_share");
    }
    
    /**
     * Adds the three params to the caller's list in field order; each one is added whether or not
     * a value was set on it.
     */
    @Override
    protected void fillListWithRequestEditParams (List<AbstractHTTPRequestEditParam<?>> list) {
        list.add(this.like);
        list.add(this.message_image_url);
        list.add(this.fb_share);
    }
}
