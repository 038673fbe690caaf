/*
 * Describes one HTTP request for a resource type given as the generic argument T. Subclasses fill
 * lists of path and query-string parameters, and this class joins them into strings. It also
 * derives the resource path from T through ResourceFactory, and chooses session or token
 * authentication from the nsRequest flag. When setIntegrationDevEnv has been called, an
 * integration_env_status query parameter is added after the subclass parameters.
 */
package com.dravizo.studentlifemobileapi.resource.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractHTTPRequestParamSet<T extends AbstractResource> {



    /**
     * A new set has no integration status, so no extra query parameter is added, and nsRequest is
     * false, so it uses session authentication and the plain resource path.
     */
    public AbstractHTTPRequestParamSet() {
        this.integrationEnvStatus = null;
        this.nsRequest = false;
    }


    /**
     * Null means integration_env_status is left out of the query string; once setIntegrationDevEnv
     * is called it is never null again.
     */
    @Nullable
    private Integer integrationEnvStatus;

    /**
     * true gives 0 and false gives 1; a null Boolean would also give 1, because
     * Boolean.TRUE.equals(null) is false.
     */
    protected final void setIntegrationDevEnv(@NonNull Boolean isIntergationDevEnv) {
        // 0 for the integration dev environment, 1 otherwise
        this.integrationEnvStatus = (Boolean.TRUE.equals(isIntergationDevEnv)) ? 0 : 1;
    }

    private boolean isNSRequest() {
        return this.nsRequest;
    }

    /**
     * Subclasses set this to true to switch authentication to TOKEN and to add the "ns_" prefix to
     * the resource path.
     */
    protected boolean nsRequest;









    /** List of all possibles authentication types */
    public static enum RequiredAuthenticationType {
        /** Used for Session requests. */
        SESSION,

        /** Used for Token requests. */
        TOKEN,
        ;
    }






    /**
     * The HTTP status treated as success for this request, for example 204 for deletes.
     */
    public abstract int getExpectedHttpResponseCodeForSuccess();


    /** The resulting resource class (i.e. Calendar.class) */
    private Class<T> getResultingResourceClass() {
        // Reads T from the direct generic superclass, so the runtime class must directly extend a
        // parameterized type; for example, UserDeleteRequestParamSet extends
        // AbstractDeleteRequestParamSet<User>, which gives User.class.
        return (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /** Whether a session is needed to query the web service (see enum for more details) */
    public final boolean isAuthenticationNeeded() {
        // true only for SESSION, which means only when nsRequest is false.
        return RequiredAuthenticationType.SESSION.equals(this.getAuthenticationType());
    }

    public RequiredAuthenticationType getAuthenticationType() {
        return this.isNSRequest() ? RequiredAuthenticationType.TOKEN : RequiredAuthenticationType.SESSION;
    }



    /**
     * Path of the resulting resource, prefixed with "ns_" for NS requests.
     */
    public final String getResourcePath() {
        // A null path becomes "" with no prefix; otherwise, for NS requests, the first character
        // is replaced by "/ns_", so "/calendar" becomes "/ns_calendar".
        String p = ResourceFactory.getResourcePath(this.getResultingResourceClass());
        if (p == null) {
            p = "";
        }
        else if (this.isNSRequest()) {
            String newResult = "/ns_";
            newResult += p.substring(1, p.length());

            p = newResult;
        }
        return p;
    }

    // region edit params
    protected abstract void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> resultList);
    /**
     * Only the first parameter whose paramToString is non-null is used and the rest are ignored;
     * if there is none, the result is "".
     */
    public String getPathParams() {
        List<AbstractHTTPRequestPathParam<?>> paths = this.getPathParamsList();
        StringBuilder b = new StringBuilder();
        // only the first non-null path param is used
        for (AbstractHTTPRequestPathParam<?> param : paths) {
            String s = param.paramToString();
            if (s != null) {
                b.append(s);
                break;
            }
        }
        return b.toString();
    }
    private List<AbstractHTTPRequestPathParam<?>> getPathParamsList() {
        List<AbstractHTTPRequestPathParam<?>> paths = new ArrayList<>();
        this.fillListWithRequestPathParams(paths);
        return paths;
    }

    protected abstract void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> resultList);
    /**
     * Every non-null parameter string is appended in list order with nothing inserted between
     * them; null ones are skipped.
     */
    public String getQueryStringParams() {
        List<AbstractHTTPRequestQueryStringParam<?>> paths = this.getQueryStringParamsList();
        StringBuilder b = new StringBuilder();
        for (AbstractHTTPRequestQueryStringParam<?> param : paths) {
            String s = param.paramToString();
            if (s != null) {
                b.append(s);
            }
        }
        return b.toString();
    }
    private List<AbstractHTTPRequestQueryStringParam<?>> getQueryStringParamsList() {
        List<AbstractHTTPRequestQueryStringParam<?>> paths = new ArrayList<>();
        this.fillListWithRequestQueryStringParams(paths);

        // Added after the subclass parameters, so it always comes last in the query string.
        if (this.integrationEnvStatus != null) {
            HTTPRequestQueryStringIntegerParam param = new HTTPRequestQueryStringIntegerParam("integration_env_status");
            param.setValue(this.integrationEnvStatus);
            paths.add(param);
        }
        return paths;
    }
    // endregion

    @Override
    public String toString() {
        // Both strings are rebuilt on each call, because the fill methods run again every time.
        return "| request path params : " + this.getPathParams() + "\n"
                        + "| request query params : " + this.getQueryStringParams();
    }
}
