/*
 * Blocking download of item logs changed since a timestamp, parsed into ItemLogSyncResponse. The
 * first constructor starts paging; the second follows a page link.
 */
package com.taldaza.flexibee.network.requests;

import android.content.Context;

import com.taldaza.flexibee.beans.api.ItemLogSyncResponse;
import com.taldaza.flexibee.network.AbstractRequest;

public class SyncItemLogsFetchRequest extends AbstractRequest<ItemLogSyncResponse> {

    public SyncItemLogsFetchRequest(Context context, String token, long lastSync) {
        super(context, ItemLogSyncResponse.class);

        setSynchronous(true);
        // For example, lastSync 1500 gives sync/itemlogs/fetch?last_sync=1500.
        setUrl(BASE_URL + "sync/itemlogs/fetch?last_sync=" + lastSync);
        addAuthTokenAsHeader(token);
    }

    public SyncItemLogsFetchRequest(Context context, String token, String nextUrl, long lastSync) {
        super(context, ItemLogSyncResponse.class);

        setSynchronous(true);
        // nextUrl needs an existing query string, because last_sync is joined to it with an
        // ampersand.
        setUrl(nextUrl + "&last_sync=" + lastSync);
        addAuthTokenAsHeader(token);
    }

    @Override
    public void onCallBack(String sentUrl, ItemLogSyncResponse response, int responseCode) {

    }
}
