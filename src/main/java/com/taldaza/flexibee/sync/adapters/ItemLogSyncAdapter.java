/*
 * Syncs item logs both ways for the current user. fetch pulls logs changed since
 * LAST_SYNC_TIME_ITEMS_LOG page by page and saves each one. dispatch then sends local unsynced
 * logs whose actor is this user and marks confirmed ones synced. updateAndFinish stores the
 * timestamp and ends the run through finishSync, which clears the syncing flag. A non-200 or empty
 * fetch response stops the chain before dispatch, so this step does not clear the flag.
 */
package com.taldaza.flexibee.sync.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.taldaza.flexibee.beans.api.ItemLogSyncResponse;
import com.taldaza.flexibee.network.requests.SyncItemLogsDispatchRequest;
import com.taldaza.flexibee.network.requests.SyncItemLogsFetchRequest;
import com.taldaza.flexibee.storage.dbcontroller.DBItemLogController;
import com.taldaza.flexibee.storage.dbmodel.DBItemLogModel;
import com.taldaza.flexibee.utility.ItemLogUtils;
import com.taldaza.flexibee.utility.LNTConstants;
import com.taldaza.flexibee.utility.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemLogSyncAdapter extends BaseSyncAdapter implements LNTConstants {

    public ItemLogSyncAdapter(Context context) {
        super(context);
    }

    /**
     * mFetchStarted is taken before the request; fetchNext keeps it, so the stored time is the
     * start of the first page.
     */
    public void fetch() {
        long lastSync = mPreferences.getLong(mAppUser.user.localId, "LAST_SYNC_TIME_ITEMS_LOG");
        mFetchStarted = System.currentTimeMillis();
        SyncItemLogsFetchRequest request = new SyncItemLogsFetchRequest(
                mContext,
                mAppUser.token,
                lastSync) {
            @Override
            public void onCallBack(String url, ItemLogSyncResponse data, int result) {
                processResponse(getContext(), data, result);
            }
        };
        request.get();
    }

    private void fetchNext(String next) {
        long lastSync = mPreferences.getLong(mAppUser.user.localId, "LAST_SYNC_TIME_ITEMS_LOG");
        SyncItemLogsFetchRequest request = new SyncItemLogsFetchRequest(
                mContext,
                mAppUser.token,
                next,
                lastSync) {

            @Override
            public void onCallBack(String url, ItemLogSyncResponse data, int result) {
                processResponse(getContext(), data, result);
            }
        };
        request.get();
    }

    private void processResponse(Context context, ItemLogSyncResponse data, int result) {
        // Unlike folders, fetched logs are never deleted here; every item is handed to
        // saveItemLogFromAPI.
        if (result == 200 && data != null) {
            for (int i = 0; i < data.itemLogs.length; i++) {
                ItemLogSyncResponse.ItemLogSyncItemResponse item = data.itemLogs[i];
                ItemLogUtils.saveItemLogFromAPI(context, item);
            }
            // A next link means more pages, and dispatch runs only after the last one.
            if (data.next != null) {
                fetchNext(data.next);
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                dispatch();
            }
        }
    }


    /**
     * Public, so it may run without fetch; mFetchStarted then stays 0, and updateAndFinish stores
     * 0 as the timestamp.
     */
    public void dispatch() {
        // Only unsynced logs whose actor_id is the current user are sent; other unsynced logs are
        // left alone.
        String whereClause = "is_synced"
                + "=" + 0
                + " AND " + "actor_id"
                + "=" + mAppUser.user.localId;
        int count = DBItemLogController.count(mContext, whereClause);
        int pages = calculateNumberOfPages(count);
        // No unsynced logs means nothing to post, so the run ends at once.
        if (pages == 0) {
            updateAndFinish();
            return;
        }
        // Last page first, as in folder dispatch: a sent page leaves the filter.
        for (int i = pages - 1; i >= 0; i--) {
            // Paging works as in the folder dispatch: 7 logs give 2 pages, read from offset 5 and
            // then from offset 0.
            final Cursor cursor = DBItemLogController.get(mContext, whereClause,
                    "_id ASC",
                    i * SYNC_PAGINATION_COUNT,
                    SYNC_PAGINATION_COUNT);
            final JSONArray logsJsonArray = ItemLogUtils.getLogsAsJson(mContext, cursor);
            Log.i(ItemLogSyncAdapter.class.getSimpleName(), "dispatch(): "
                    + (cursor != null ? "cursor has data " : "cursor null"));
            if (cursor != null) cursor.close();
            final String token = mAppUser.token;
            // A page with no JSON or no token is skipped, and its logs stay unsynced for a later
            // run.
            if (logsJsonArray == null || TextUtils.isEmpty(token)) {
                Log.e(ItemLogSyncAdapter.class.getSimpleName(), "dispatch json null");
                continue;
            }
            SyncItemLogsDispatchRequest request = new SyncItemLogsDispatchRequest(
                    mContext,
                    token,
                    logsJsonArray) {
                @Override
                public void onCallBack(String url, String data, int result) {
                    // Any status but 200, including 0 for no connection, is only logged, and the
                    // logs keep is_synced 0.
                    if (result == 200) {
                        try {
                            JSONObject jObject = new JSONObject(data);
                            // The g-th key is the local_id of the g-th sent log, so this relies on
                            // one answer per sent log; a JSON error stops handling of the rest of
                            // the page.
                            for (int g = 0; g < jObject.length(); g++) {
                                String key = logsJsonArray.getJSONObject(g).getInt("local_id") + "";
                                JSONObject item = jObject.getJSONObject(key);
                                String whereStatement = BaseColumns._ID + " = " + key;
                                Cursor cursor = DBItemLogController.get(getContext(), whereStatement);
                                DBItemLogModel dbLog = DBItemLogController.getItemFromCursor(cursor);
                                if (dbLog != null && item != null) {
                                    cursor.close();
                                    // Only a success status stores the remote_id and marks the row
                                    // synced; any other status leaves it to be sent again.
                                    if (item.getString("status").equals("success")) {
                                        dbLog.remoteId = item.getInt("remote_id");
                                        dbLog.isSynced = true;
                                        DBItemLogController.update(getContext(), dbLog);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ItemLogSyncAdapter", "dispatch failed!");
                    }
                }
            };
            request.postJson();
        }
        // Reached after every page has been given to postJson.
        updateAndFinish();
    }

    /**
     * Records the log timestamp, the start of this run's fetch, then clears the syncing flag and
     * broadcasts through finishSync.
     */
    public void updateAndFinish() {
        mPreferences.putLong(mAppUser.user.localId, "LAST_SYNC_TIME_ITEMS_LOG", mFetchStarted);
        finishSync();
    }

}
