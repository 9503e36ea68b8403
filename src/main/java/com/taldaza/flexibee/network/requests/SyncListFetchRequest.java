/*
 * Blocking download of lists changed since a timestamp, parsed into ListSyncResponse, with a
 * second constructor for following page links.
 */
package com.taldaza.flexibee.network.requests;

import android.content.Context;

import com.taldaza.flexibee.beans.api.ListSyncResponse;
import com.taldaza.flexibee.network.AbstractRequest;

public class SyncListFetchRequest extends AbstractRequest<ListSyncResponse> {

    public SyncListFetchRequest(Context context, String token, long lastSync) {
        super(context, ListSyncResponse.class);

        setSynchronous(true);
        addAuthTokenAsHeader(token);
        // For example, lastSync 1500 gives sync/lists/fetch?last_sync=1500.
        setUrl(BASE_URL + "sync/lists/fetch?last_sync=" + lastSync);
    }

    public SyncListFetchRequest(Context context, String token,
                                String nextUrl, long lastSync) {
        super(context, ListSyncResponse.class);

        setSynchronous(true);
        addAuthTokenAsHeader(token);
        // nextUrl must already contain a query string, since last_sync is appended with an
        // ampersand.
        setUrl(nextUrl + "&last_sync=" + lastSync);
    }

    @Override
    public void onCallBack(String sentUrl, ListSyncResponse response, int responseCode) {

    }
}
