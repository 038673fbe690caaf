/*
 * Adds a JSON body to a request that modifies a resource. Subclasses fill a list of edit
 * parameters. Each parameter whose paramToString is non-null is put into a JSONObject under its
 * name, with its primitive value. The object's text is sent as application/json in UTF-8. toString
 * adds this body to the parent's path and query description.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObject;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters set to modify a resource
 */
public abstract class AbstractEditRequestParamSet<T extends AbstractResource> extends AbstractHTTPRequestParamSet<T> {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");




    protected abstract void fillListWithRequestEditParams(List<AbstractHTTPRequestEditParam<?>> resultList);

    public RequestBody getRequestBody() {
        return RequestBody.create(MEDIA_TYPE_JSON, this.getQueryBodyString());
    }

    private String getQueryBodyString() {
        JSONObject json = new JSONObject();

        // The list is refilled from the subclass on each call, so the body reflects the parameter
        // values at the moment it is built.
        for (AbstractHTTPRequestEditParam<?> param : this.getPutParamsList()) {
            if (param.paramToString() != null) {
                try {
                    PrimitiveObject primitiveObject = param.getPrimitiveObjectValueForJSON();
                    // If two parameters share a name, the later one overwrites the earlier; a
                    // JSONException only drops this parameter, and the others are kept.
                    json.put(param.getParamName(), primitiveObject.getValue());
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json.toString();
    }

    private List<AbstractHTTPRequestEditParam<?>> getPutParamsList() {
        List<AbstractHTTPRequestEditParam<?>> list = new ArrayList<>();
        this.fillListWithRequestEditParams(list);
        return list;
    }

    @Override
    public String toString() {
        // If building the body fails, toString still returns, with empty body content.
        String jsonContent = "";
        try {
            jsonContent = this.getQueryBodyString();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return super.toString() + "\n"
                        + "| body content :\n"
                        + jsonContent;
    }
}
