/*
 * Describes a PUT on a store chosen by int id, with two integer edit params that callers set
 * directly through the public fields.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;

import java.util.List;

public class StorePutRequestParamSet extends AbstractPutByIntIdRequestParamSet<Store> {

    public final HTTPRequestEditIntegerParam fav;
    public final HTTPRequestEditIntegerParam like;

    /**
     * Constructs a PUT request param set for store
     * 
     * @param id the store id
     */
    public StorePutRequestParamSet (int id) {
        super(id);

        this.fav = new HTTPRequestEditIntegerParam("fav");
        this.like = new HTTPRequestEditIntegerParam("like");
    }

    /**
     * Appends both params in declaration order; no other param of this set reaches the caller's
     * list.
     */
    @Override
    protected void fillListWithRequestEditParams (List<AbstractHTTPRequestEditParam<?>> list) {
        list.add(this.fav);
        list.add(this.like);

    }
}
