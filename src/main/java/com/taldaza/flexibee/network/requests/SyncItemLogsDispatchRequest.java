/*
 * Blocking upload of item log entries. The array goes under a logs key in the JSON body and the
 * token goes in the Authorization header. It needs postJson to carry the array.
 */
package com.taldaza.flexibee.network.requests;

import android.content.Context;

import com.taldaza.flexibee.network.AbstractRequest;

import org.json.JSONArray;

public class SyncItemLogsDispatchRequest extends AbstractRequest<String> {

    public SyncItemLogsDispatchRequest(Context context, String token, JSONArray dispatchJson) {
        super(context, String.class);

        setSynchronous(true);
        setUrl(BASE_URL + "sync/itemlogs/dispatch");
        addAuthTokenAsHeader(token);
        addHeader("Content-type", "application/json");
        addJsonParameter("logs", dispatchJson);
    }

    /**
     * The response and status code are ignored here.
     */
    @Override
    public void onCallBack(String sentUrl, String response, int responseCode) {

    }
}
