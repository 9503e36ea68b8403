/*
 * Blocking upload of item changes. The array goes under an items key in the JSON body, so it must
 * be sent with postJson. The token goes in the Authorization header.
 */
package com.taldaza.flexibee.network.requests;

import android.content.Context;

import com.taldaza.flexibee.network.AbstractRequest;

import org.json.JSONArray;

public class SyncItemDispatchRequest extends AbstractRequest<String> {

    public SyncItemDispatchRequest(Context context, String token, JSONArray dispatchJson) {
        super(context, String.class);

        setSynchronous(true);
        setUrl(BASE_URL + "sync/items/dispatch");
        addAuthTokenAsHeader(token);
        addHeader("Content-type", "application/json");
        addJsonParameter("items", dispatchJson);
    }

    /**
     * Empty callback: the response text and status code are discarded.
     */
    @Override
    public void onCallBack(String sentUrl, String response, int responseCode) {

    }
}
