/*
 * Holds a device record parsed from JSON: its id, OS version and model, each required, so a
 * missing key throws JSONException.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdentifier extends AbstractResource{

    public final int id;
    public final String os_ver;
    public final String device_model;


    public DeviceIdentifier(JSONObject json) throws JSONException{
        this.id = json.getInt("id");
        this.os_ver = json.getString("os_ver");
        this.device_model = json.getString("device_model");
    }
}
