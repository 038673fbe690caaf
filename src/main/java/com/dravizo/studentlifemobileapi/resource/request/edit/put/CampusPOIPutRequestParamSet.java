/*
 * Parameters for a PUT on a campus point of interest addressed by an integer id, which the
 * superclass turns into the path parameter. The four edit parameters are an integer check-in
 * value, a campus tour id, and a latitude and longitude pair.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;

import java.util.List;

/**
 * Class used for PUT resources that have a integer id
 */
public class CampusPOIPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<CampusPOI> {

    public final HTTPRequestEditIntegerParam checkin = new HTTPRequestEditIntegerParam("checkin");
    public final HTTPRequestEditIntegerParam campus_tour_id = new HTTPRequestEditIntegerParam("campus_tour_id");
    /**
     * Double-valued, unlike the two integer parameters above.
     */
    public final HTTPRequestEditDoubleParam latitude = new HTTPRequestEditDoubleParam("latitude");
    public final HTTPRequestEditDoubleParam longitude = new HTTPRequestEditDoubleParam("longitude");

    public CampusPOIPutRequestParamSet(int resourceId) {
        super(resourceId);
    }

    /**
     * Path handling is inherited, so this override lists only body fields.
     */
    @Override
    protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> params) {
        params.add(this.checkin);
        params.add(this.campus_tour_id);
        params.add(this.latitude);
        params.add(this.longitude);
    }

}
