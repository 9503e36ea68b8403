/*
 * Runs the list step of the sync chain and then starts the item step. fetch and fetchNext pull
 * changed lists from the server page by page into processResponse, which applies them locally.
 * After the last page, dispatch pushes the user's unsynced lists in pages, and syncItems saves the
 * run's start time and starts ItemsSyncAdapter. The mFetchStarted time set in fetch is shared
 * across this sequence and written to preferences only in syncItems.
 */
package com.taldaza.flexibee.sync.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.taldaza.flexibee.beans.api.ListSyncResponse;
import com.taldaza.flexibee.network.requests.SyncListDispatchRequest;
import com.taldaza.flexibee.network.requests.SyncListFetchRequest;
import com.taldaza.flexibee.storage.dbcontroller.DBListController;
import com.taldaza.flexibee.storage.dbmodel.DBListModel;
import com.taldaza.flexibee.utility.LNTConstants;
import com.taldaza.flexibee.utility.ListUtils;
import com.taldaza.flexibee.utility.Log;
import com.taldaza.flexibee.utility.StringUtil;
import com.taldaza.flexibee.utility.UsersUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListSyncAdapter extends BaseSyncAdapter implements LNTConstants {


    public ListSyncAdapter(Context context) {
        super(context);
    }

    /**
     * The start time is captured before the first request and kept across later pages; it becomes
     * the stored last-sync time only at the end of this adapter's chain.
     */
    public void fetch() {
        long lastSync = mPreferences.getLong(mAppUser.user.localId, "LAST_SYNC_TIME_LISTS");
        mFetchStarted = System.currentTimeMillis();

        new SyncListFetchRequest(mContext, mAppUser.token, lastSync) {
            @Override
            public void onCallBack(String url, ListSyncResponse result, int statusCode) {
                processResponse(getContext(), result, statusCode);
            }
        }.get();

    }

    /**
     * Requests the page at the server's next URL with the same stored last-sync time;
     * mFetchStarted is left unchanged.
     */
    private void fetchNext(String nextURL) {
        long lastSync = mPreferences.getLong(mAppUser.user.localId, "LAST_SYNC_TIME_LISTS");

        new SyncListFetchRequest(mContext, mAppUser.token, nextURL, lastSync) {
            @Override
            public void onCallBack(String url, ListSyncResponse result, int statusCode) {
                processResponse(getContext(), result, statusCode);
            }
        }.get();

    }

    /**
     * On any non-200 status or a null result nothing is applied, and the chain stops without
     * dispatch or saving the last-sync time.
     */
    private void processResponse(Context context, ListSyncResponse result, int statusCode) {
        if (statusCode == 200) {
            if (result != null) {
                for (int i = 0; i < result.lists.length; i++) {
                    ListSyncResponse.ListSyncItemResponse listItem = result.lists[i];
                    // displayStatus 2 deletes the local list found by its remote id (the
                    // response's id field); other values create or update it.
                    if (listItem.displayStatus == 2) {
                        ListUtils.deleteListByRemoteId(context, listItem.id);
                    } else {
                        ListUtils.saveListFromAPI(context, listItem);
                    }
                }

                // Each page's callback triggers the next request, so dispatch runs only after the
                // page that has no next link.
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
        Log.d("ListSyncAdapter", "dipatch");
        String listIds = StringUtil.formatIntArrayList(ListUtils.getListIds(mContext, mAppUser.user.localId));

        // Unlike item dispatch, the filter matches the list rows themselves by _id against the
        // current user's list ids.
        String filter = "is_synced=0 AND _id IN (" + listIds + ")";
        int totalLists = DBListController.count(mContext, filter);
        int numberOfPages = calculateNumberOfPages(totalLists);

        if (numberOfPages != 0) {
            // Last page first, as in folder dispatch: a sent page leaves the filter.
            for (int currentPage = numberOfPages - 1; currentPage >= 0; currentPage--) {
                // Pages go from the highest offset down; for 3 pages the offsets are 2, 1 and 0
                // times SYNC_PAGINATION_COUNT.
                int offset = currentPage * SYNC_PAGINATION_COUNT;
                Cursor cursor = DBListController.get(mContext, filter, "_id ASC", offset, SYNC_PAGINATION_COUNT);

                // The cursor is closed once the JSON is built and before the request; the JSON
                // array is what the callback later uses to recover each local id.
                JSONArray listsJsonArray = ListUtils.getListsAsJson(mContext, cursor);
                Log.d("ListSyncAdapter", "dipatch " + ((cursor != null) ? "cursor has data" : "cursor is null"));
                if (cursor != null) {
                    cursor.close();
                }
                String token = mAppUser.token;

                // Without JSON or a token the page is not sent, and its lists stay unsynced.
                if (listsJsonArray != null && (!TextUtils.isEmpty(token))) {

                    System.out.println(listsJsonArray);

                    new SyncListDispatchRequest(mContext, token, listsJsonArray) {
                        @Override
                        public void onCallBack(String url, String response, int statusCode) {
                            if (statusCode == 200) {
                                try {
                                    // The reply maps each local id, as a string, to a status
                                    // object; the i-th entry is found through the local_id of the
                                    // i-th list sent, and a missing key throws into the catch,
                                    // ending this page.
                                    JSONObject result = new JSONObject(response);
                                    for (int i = 0; i < result.length(); i++) {
                                        String localId = String.valueOf(listsJsonArray.getJSONObject(i).getInt("local_id"));
                                        JSONObject list = result.getJSONObject(localId);
                                        Cursor cursor = DBListController.get(getContext(), "_id = " + localId);
                                        DBListModel dbList = DBListController.getItemFromCursor(cursor);
                                        if (cursor != null) cursor.close();
                                        if (dbList != null && list != null) {
                                            // On success the server's id and name replace the
                                            // local ones and the row is marked synced, taking it
                                            // out of the dispatch filter; member data is applied
                                            // only when the reply includes it.
                                            if (list.getString("status").equals("success")) {
                                                dbList.remoteId = list.getInt("remote_id");
                                                dbList.name = list.getString("name");
                                                dbList.isSynced = true;
                                                DBListController.update(getContext(), dbList);
                                                if(list.has("members")) {
                                                    UsersUtils.updateMembers(ListSyncAdapter.this.mContext, list.getJSONArray("members"));
                                                }
                                            } else if (list.getString("status").equals("deleted")) {
                                                // deleted removes the local list by its local id;
                                                // any other status leaves the row unsynced for a
                                                // later run.
                                                ListUtils.deleteListById(ListSyncAdapter.this.mContext, Integer.parseInt(localId));
                                            }
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.e("ListSyncAdapter", "dispatch failed!");
                            }
                        }
                    }.postJson();

                } else {
                    Log.e("FolderSyncAdapter", "dispatch json null");
                }

            }

            // Both branches continue to the item step, so when no lists need sending the chain
            // still goes on to item sync.
            syncItems();
        } else {
            syncItems();
        }
    }

    public void syncItems() {
        // The run's start time is saved only here, after fetch and dispatch; the item sync then
        // starts its own fetch under its own last-sync key.
        mPreferences.putLong(mAppUser.user.localId, "LAST_SYNC_TIME_LISTS", mFetchStarted);

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ItemsSyncAdapter itemsSyncAdapter = new ItemsSyncAdapter(mContext);
        itemsSyncAdapter.fetch();
    }
}
