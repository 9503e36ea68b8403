/*
 * Blocking upload of local folder changes. The JSONArray is wrapped under a folders key and the
 * token is sent as the Authorization header. It must be sent with postJson, because the array
 * lives only in the JSON body.
 */
package com.taldaza.flexibee.network.requests;

import android.content.Context;

import com.taldaza.flexibee.network.AbstractRequest;
import com.taldaza.flexibee.utility.LNTConstants;

import org.json.JSONArray;

public class SyncFolderDispatchRequest extends AbstractRequest<String> implements LNTConstants {

    public SyncFolderDispatchRequest(Context context, String token, JSONArray dispatchJson) {
        super(context, String.class);

        setUrl(BASE_URL + "sync/folders/dispatch");
        addAuthTokenAsHeader(token);
        addHeader("Content-type", "application/json");
        addJsonParameter("folders", dispatchJson);
        // Synchronous, so the send call returns only after onCallBack has run.
        setSynchronous(true);
    }

    /**
     * Empty callback: the response text and status code are discarded.
     */
    @Override
    public void onCallBack(String sentUrl, String response, int responseCode) {

    }
}
