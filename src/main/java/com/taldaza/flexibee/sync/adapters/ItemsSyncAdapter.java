/*
 * Runs the item step of a chained sync: it pulls changed items from the server page by page,
 * applies them to the local store, then pushes unsynced local items back and hands off to the
 * item-log sync. Control flows fetch → processResponse → fetchNext (repeated while the server
 * returns a next URL) → dispatch → syncItemLogs. The mFetchStarted time is set in fetch and
 * written to preferences only in syncItemLogs, so on this path the stored last-sync time advances
 * only after every fetched page came back with status 200.
 */
package com.taldaza.flexibee.sync.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.taldaza.flexibee.beans.api.ItemSyncResponse;
import com.taldaza.flexibee.network.requests.SyncItemDispatchRequest;
import com.taldaza.flexibee.network.requests.SyncItemsFetchRequest;
import com.taldaza.flexibee.storage.dbcontroller.DBItemController;
import com.taldaza.flexibee.storage.dbmodel.DBItemModel;
import com.taldaza.flexibee.utility.ItemUtils;
import com.taldaza.flexibee.utility.LNTConstants;
import com.taldaza.flexibee.utility.ListUtils;
import com.taldaza.flexibee.utility.Log;
import com.taldaza.flexibee.utility.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemsSyncAdapter extends BaseSyncAdapter implements LNTConstants {

    public ItemsSyncAdapter(Context context) {
        super(context);
    }

    /**
     * Starts a sync run. The start time is taken before the request goes out and is kept for the
     * whole run, including later pages, so the next run's window begins no later than this run's
     * first request.
     */
    public void fetch() {
        long lastSync = mPreferences.getLong(mAppUser.user.localId, "LAST_SYNC_TIME_ITEMS");
        mFetchStarted = System.currentTimeMillis();

        new SyncItemsFetchRequest(mContext, mAppUser.token, lastSync) {
            @Override
            public void onCallBack(String url, ItemSyncResponse result, int statusCode) {
                processResponse(getContext(), result, statusCode);
            }
        }.get();

    }

    /**
     * Follows the server's next link for the following page; it reuses the stored last-sync time
     * and leaves mFetchStarted as fetch set it.
     */
    private void fetchNext(String nextURL) {
        long lastSync = mPreferences.getLong(mAppUser.user.localId, "LAST_SYNC_TIME_ITEMS");

        new SyncItemsFetchRequest(mContext, mAppUser.token, nextURL, lastSync) {
            @Override
            public void onCallBack(String url, ItemSyncResponse result, int statusCode) {
                processResponse(getContext(), result, statusCode);
            }
        }.get();

    }

    /**
     * Applies one page of fetched items. Any status other than 200, or a null result, ends the
     * chain here: neither the next page nor dispatch runs, and the last-sync time is not saved.
     */
    private void processResponse(Context context, ItemSyncResponse result, int statusCode) {
        if (statusCode == 200) {
            if (result != null) {
                for (int i = 0; i < result.items.length; i++) {
                    ItemSyncResponse.ItemSyncItemResponse listItem = result.items[i];
                    // A displayStatus of 2 removes the local copy found by remote id; every other
                    // value creates or updates it from the API data.
                    if (listItem.displayStatus == 2) {
                        ItemUtils.deleteItemByRemoteId(context, listItem.remoteId);
                    } else {
                        ItemUtils.saveItemFromAPI(context, listItem);
                    }
                }

                // Pages are handled one after another through the callbacks; dispatch runs only
                // once the last page, which has no next link, has been applied.
                if (result.next != null) {
                    fetchNext(result.next);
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
    }

    public void dispatch() {
        // Restricts dispatch to items in the current user's lists, with those list ids formatted
        // for the IN clause below.
        String listIds = StringUtil.formatIntArrayList(ListUtils.getListIds(mContext, mAppUser.user.localId));

        String filter = "is_synced=0 AND list_id IN (" + listIds + ")";
        int totalItems = DBItemController.count(mContext, filter);
        int numberOfPages = calculateNumberOfPages(totalItems);
        if (numberOfPages != 0) {
            // Last page first, as in folder dispatch: a sent page leaves the filter.
            for (int currentPage = numberOfPages - 1; currentPage >= 0; currentPage--) {
                // Example: page 2 reads rows starting at 2 × SYNC_PAGINATION_COUNT in _id order.
                int offset = currentPage * SYNC_PAGINATION_COUNT;
                final Cursor cursor = DBItemController.get(mContext, filter, "_id ASC", offset, SYNC_PAGINATION_COUNT);

                // The cursor is only needed to build this JSON, so it is closed right after and
                // before the request is sent; the array is final because the callback reads it to
                // map response entries back to local ids.
                final JSONArray itemsJsonArray = ItemUtils.getItemsAsJson(mContext, cursor);

                Log.i("ItemsSyncAdapter", "dispatch(): " + ((cursor != null) ? "cursor has data " : "cursor null"));
                if (cursor != null) {
                    cursor.close();
                }

                String token = mAppUser.token;
                Log.i("ItemsSyncAdapter", "Starting page: " + currentPage + ", " + offset);
                // A page with no JSON or with no token is logged and skipped; its items stay
                // unsynced for a later run.
                if (itemsJsonArray != null && !TextUtils.isEmpty(token)) {
                    new SyncItemDispatchRequest(mContext, token, itemsJsonArray) {
                        @Override
                        public void onCallBack(String url, String response, int statusCode) {
                            if (statusCode == 200) {

                                try {
                                    // The reply is an object keyed by local id as a string; entry
                                    // i is looked up through the local_id of the i-th item sent. A
                                    // missing key makes getJSONObject throw, which ends processing
                                    // of this page in the catch.
                                    JSONObject result = new JSONObject(response);
                                    for (int i = 0; i < result.length(); i++) {
                                        String localId = String.valueOf(itemsJsonArray.getJSONObject(i).getInt("local_id"));
                                        JSONObject item = result.getJSONObject(localId);
                                        Cursor cursor = DBItemController.get(getContext(), "_id = " + localId);
                                        DBItemModel dbItem = DBItemController.getItemFromCursor(cursor);
                                        if (dbItem != null && item != null) {
                                            cursor.close();
                                            // success stores the server id and marks the row
                                            // synced, so it leaves the dispatch filter; deleted
                                            // removes the local row; any other status leaves the
                                            // row unsynced.
                                            if (item.getString("status").equals("success")) {
                                                dbItem.remoteId = item.getInt("remote_id");
                                                dbItem.isSynced = true;
                                                DBItemController.update(getContext(), dbItem);
                                            } else if (item.getString("status").equals("deleted")) {
                                                ItemUtils.deleteItemById(ItemsSyncAdapter.this.mContext, Integer.parseInt(localId));
                                            }
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.e("ItemsSyncAdapter", "dispatch failed!");
                            }
                        }
                    }.postJson();

                } else {
                    Log.e("ItemsSyncAdapter", "dispatch json null");
                }


            }

            // Both branches continue to the item-log step, so an empty send queue still moves the
            // chain on.
            syncItemLogs();
        } else {
            syncItemLogs();
        }
    }

    public void syncItemLogs() {
        // Saving the start time here, after fetch and dispatch, marks the fetch window as covered
        // for the next run.
        mPreferences.putLong(mAppUser.user.localId, "LAST_SYNC_TIME_ITEMS", mFetchStarted);

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ItemLogSyncAdapter itemLogSyncAdapter = new ItemLogSyncAdapter(mContext);
        itemLogSyncAdapter.fetch();
    }
}
