/*
 * Registers this device's push key with the server. The body is a devices array holding a single
 * object with device_id, key and type. It runs asynchronously, so it must be sent with postJson.
 */
package com.taldaza.flexibee.network.requests;

import android.content.Context;

import com.taldaza.flexibee.network.AbstractRequest;
import com.taldaza.flexibee.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGCMRequest extends AbstractRequest<String> {

    public UpdateGCMRequest(Context context, String token, String gcmRegId) {
        super(context, String.class);

        setUrl(BASE_URL + "sync/devices/update");
        addAuthTokenAsHeader(token);

        JSONArray devicesArray = new JSONArray();
        JSONObject deviceObject = new JSONObject();
        try {
            // If any put throws, the trace is printed and the array may stay empty, yet it is
            // still attached as devices.
            deviceObject.put("device_id", Utils.getDeviceId(context));
            deviceObject.put("key", gcmRegId);
            deviceObject.put("type", Utils.getDeviceType(context));
            devicesArray.put(deviceObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Not synchronous, so postJson enqueues the call and the empty callback runs on an OkHttp
        // worker thread.
        addJsonParameter("devices", devicesArray);
    }

    @Override
    public void onCallBack(String sentUrl, String response, int responseCode) {

    }
}
