/*
 * Blocking upload of list changes. The array is wrapped under a lists key in the JSON body and the
 * token goes in the Authorization header, so it must be sent with postJson.
 */
package com.taldaza.flexibee.network.requests;

import android.content.Context;

import com.taldaza.flexibee.network.AbstractRequest;
import com.taldaza.flexibee.utility.LNTConstants;

import org.json.JSONArray;

public class SyncListDispatchRequest extends AbstractRequest<String> implements LNTConstants {

    public SyncListDispatchRequest(Context context, String token, JSONArray dispatchJson) {
        super(context, String.class);

        setUrl(BASE_URL + "sync/lists/dispatch");
        addAuthTokenAsHeader(token);
        addHeader("Content-type", "application/json");
        addJsonParameter("lists", dispatchJson);
        setSynchronous(true);
    }

    /**
     * Empty callback: the response text and status code are discarded.
     */
    @Override
    public void onCallBack(String sentUrl, String response, int responseCode) {

    }
}
