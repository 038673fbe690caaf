/*
 * Builds the parameters of a PUT on an academic account: the account id travels as a path
 * parameter, and the school id, username, password and sync interval go out as edit parameters.
 * Both constructors record the integration-dev-environment flag through the inherited setter; the
 * one-argument form also passes a null id and then turns on the inherited nsRequest flag.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditLongParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

public class AcademicAccountPutRequestParamSet extends AbstractPutRequestParamSet<AcademicAccount> {


    private final HTTPRequestPathIntegerParam academic_account_id;
    public final HTTPRequestEditIntegerParam school_id;
    public final HTTPRequestEditStringParam account_username;
    public final HTTPRequestEditStringParam account_password;
    public final HTTPRequestEditLongParam sync_interval;
	
    /**
     * Delegates with a null account id, then sets nsRequest after the delegated constructor has
     * run; within this class this is the only place that flag is set.
     */
    public AcademicAccountPutRequestParamSet(boolean integrationDevEnv) {
        this(integrationDevEnv, null);
        this.nsRequest = true;
    }

    public AcademicAccountPutRequestParamSet(boolean integrationDevEnv, @NonNull Integer academicAccountId) {
        super();
        this.setIntegrationDevEnv(integrationDevEnv);

        this.academic_account_id = new HTTPRequestPathIntegerParam();

        this.school_id = new HTTPRequestEditIntegerParam("school_id");

        // Must come after the path parameter object is created above, otherwise setValue would be
        // called on a null field.
        this.academic_account_id.setValue(academicAccountId);
        this.account_username = new HTTPRequestEditStringParam("account_username");
        this.account_password = new HTTPRequestEditStringParam("account_password");
        this.sync_interval = new HTTPRequestEditLongParam("sync_interval");
    }



    @Override
    protected void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> params) {
        params.add(this.school_id);
        params.add(this.account_username);
        params.add(this.account_password);
        params.add(this.sync_interval);

    }

    @Override
    protected void fillListWithRequestPathParams(
            List<AbstractHTTPRequestPathParam<?>> params) {
        // The account id is the single path parameter.
        params.add(this.academic_account_id);
    }



}
