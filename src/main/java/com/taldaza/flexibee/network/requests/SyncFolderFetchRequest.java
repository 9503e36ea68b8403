/*
 * Blocking folder download of changes since a timestamp, parsed into FolderSyncResponse. One
 * constructor builds the first-page URL; the other continues from a page link returned by the
 * server.
 */
package com.taldaza.flexibee.network.requests;

import android.content.Context;

import com.taldaza.flexibee.beans.api.FolderSyncResponse;
import com.taldaza.flexibee.network.AbstractRequest;

public class SyncFolderFetchRequest extends AbstractRequest<FolderSyncResponse> {

    public SyncFolderFetchRequest(Context context, String token, long lastSync) {
        super(context, FolderSyncResponse.class);

        setSynchronous(true);
        // On the first page the timestamp goes in the query string; for example, lastSync 1500
        // gives sync/folders/fetch?last_sync=1500.
        setUrl(BASE_URL + "sync/folders/fetch?last_sync=" + lastSync);
        addAuthTokenAsHeader(token);
    }

    public SyncFolderFetchRequest(Context context, String token, String nextUrl, long lastSync) {
        super(context, FolderSyncResponse.class);

        setSynchronous(true);
        // nextUrl must already contain a query string, since last_sync is appended with an
        // ampersand; for example, x?page=2 and 1500 give x?page=2&last_sync=1500.
        setUrl(nextUrl + "&last_sync=" + lastSync);
        addAuthTokenAsHeader(token);
    }

    @Override
    public void onCallBack(String sentUrl, FolderSyncResponse response, int responseCode) {

    }
}
