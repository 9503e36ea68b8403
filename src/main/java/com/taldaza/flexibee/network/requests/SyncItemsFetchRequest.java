/*
 * Blocking download of items changed since a timestamp, parsed into ItemSyncResponse. The second
 * constructor follows a page link and adds the timestamp only if the link does not already carry
 * one.
 */
package com.taldaza.flexibee.network.requests;

import android.content.Context;

import com.taldaza.flexibee.beans.api.ItemSyncResponse;
import com.taldaza.flexibee.network.AbstractRequest;

public class SyncItemsFetchRequest extends AbstractRequest<ItemSyncResponse> {

    public SyncItemsFetchRequest(Context context, String token, long lastSync) {
        super(context, ItemSyncResponse.class);

        setSynchronous(true);
        addAuthTokenAsHeader(token);
        // For example, lastSync 1500 gives sync/items/fetch?last_sync=1500.
        setUrl(BASE_URL + "sync/items/fetch?last_sync=" + lastSync);
    }

    public SyncItemsFetchRequest(Context context, String token,
                                 String nextUrl, long nextLastSyncTimeStamp) {
        super(context, ItemSyncResponse.class);

        setSynchronous(true);
        addAuthTokenAsHeader(token);
        // A link that already has last_sync is used unchanged; otherwise the timestamp is
        // appended, so x?page=2 and 900 give x?page=2&last_sync=900.
        setUrl(nextUrl.contains("last_sync") ? nextUrl :
                nextUrl + "&last_sync=" + nextLastSyncTimeStamp);
    }

    @Override
    public void onCallBack(String sentUrl, ItemSyncResponse response, int responseCode) {

    }
}
