/*
 * Callback that reports which sync step finished; there is one enum constant for each fetch and
 * each dispatch of folders, lists, items and item logs.
 */
package com.taldaza.flexibee.listeners;

public interface OnSyncRequestFinished {

    public enum SyncRequest {

        FOLDER_FETCH, FOLDER_DISPATCH,
        LIST_FETCH, LIST_DISPATCH,
        ITEM_FETCH, ITEM_DISPATCH,
        ITEM_LOG_FETCH, ITEM_LOG_DISPATCH

    }

    public void onRequestFinished(SyncRequest caller);
}
