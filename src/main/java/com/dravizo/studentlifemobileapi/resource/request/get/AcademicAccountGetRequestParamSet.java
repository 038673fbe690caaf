/*
 * Lists the parameters a GET request for academic accounts can carry: an account id and a
 * start–end integer range, both of them URL path parameters. The constructor passes the
 * dev-environment flag to the inherited setter and creates both params. The override then adds
 * them to the list the base class supplies.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;

import java.util.List;

/**
 * Request parameters for GET requests on AcademicAccount resources
 *
 */
public class AcademicAccountGetRequestParamSet extends AbstractGetRequestParamSet<AcademicAccount> {

    public final HTTPRequestPathIntegerParam account_id;
    public final HTTPRequestPathIntegerRangeParam start_end;

    public AcademicAccountGetRequestParamSet(boolean integrationDevEnv) {
        this.setIntegrationDevEnv(integrationDevEnv);

        this.account_id = new HTTPRequestPathIntegerParam();
        this.start_end = new HTTPRequestPathIntegerRangeParam();
    }

    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
        // The id is added before the range, so it comes first in the list.
        list.add(this.account_id);
        list.add(this.start_end);
    }
}
