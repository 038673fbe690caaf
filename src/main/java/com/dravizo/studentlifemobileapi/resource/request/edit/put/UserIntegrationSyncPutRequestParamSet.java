package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

/**
 * PUT parameter set for a user integration sync. It extends AbstractPutRequestParamSet rather than
 * the by-int-id base, so it takes no path id, and its path param list stays empty.
 */
public class UserIntegrationSyncPutRequestParamSet extends AbstractPutRequestParamSet<User> {
    
    //PUT PARAMS
    private final HTTPRequestEditIntegerParam academic_account_id;
    /**
     * These three string params start out with no value set by this class. Callers fill them in.
     */
    public final HTTPRequestEditStringParam password_ciphertext;
    public final HTTPRequestEditStringParam account_password;
    public final HTTPRequestEditStringParam temp_password;
    
    /**
     * Constructs a PUT request param set for user
     * 
     * @param integrationDevEnv - true if the integration server is the dev or test environment, false if 
     * 		  it is the production environment
     * @param academicAccountId - the id of the academic account
     */
    public UserIntegrationSyncPutRequestParamSet (boolean integrationDevEnv, int academicAccountId) {
        // The environment flag is set before any param is created, so it is in place for the whole
        // life of the object.
        this.setIntegrationDevEnv(integrationDevEnv);
        
        //PUT params
        this.academic_account_id = new HTTPRequestEditIntegerParam("academic_account_id");
        // academic_account_id is private and is given its value here, so every instance carries
        // the academicAccountId passed to the constructor, and callers cannot replace it.
        this.academic_account_id.setValue(academicAccountId);
        this.password_ciphertext = new HTTPRequestEditStringParam("password_ciphertext");
        this.account_password = new HTTPRequestEditStringParam("account_password");
        this.temp_password = new HTTPRequestEditStringParam("temp_password");
    }

    @Override
    protected void fillListWithRequestEditParams (List<AbstractHTTPRequestEditParam<?>> list) {
        // All four edit params are listed, including the private academic_account_id.
        list.add(this.academic_account_id);
        list.add(this.password_ciphertext);
        list.add(this.account_password);
        list.add(this.temp_password);
    }

    /**
     * No path params are added, so the request has none.
     */
    @Override
    protected void fillListWithRequestPathParams (List<AbstractHTTPRequestPathParam<?>> list) {
        //nothing to do, no url path params for this PUT request
    }
}
