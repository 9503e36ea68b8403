/*
 * Syncs folders both ways for the current user. fetch asks the server for folders changed since
 * the stored LAST_SYNC_TIME_FOLDERS, follows next links page by page, and saves or deletes each
 * folder locally. After the last page, dispatch sends local unsynced folders in pages and marks
 * each confirmed one synced with its remote id. syncLists then stores the timestamp and hands over
 * to the list step. A failed or empty response stops the chain there, with no dispatch and no
 * timestamp stored.
 */
package com.taldaza.flexibee.sync.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.taldaza.flexibee.beans.api.FolderSyncResponse;
import com.taldaza.flexibee.network.requests.SyncFolderDispatchRequest;
import com.taldaza.flexibee.network.requests.SyncFolderFetchRequest;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderController;
import com.taldaza.flexibee.storage.dbmodel.DBFolderModel;
import com.taldaza.flexibee.utility.DialogsManager;
import com.taldaza.flexibee.utility.FolderUtils;
import com.taldaza.flexibee.utility.LNTConstants;
import com.taldaza.flexibee.utility.Log;
import com.taldaza.flexibee.utility.StringUtil;
import com.taldaza.flexibee.utility.UsersUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderSyncAdapter extends BaseSyncAdapter implements LNTConstants {


    public FolderSyncAdapter(Context context) {
        super(context);
    }

    /**
     * mFetchStarted is recorded before the request so the stored timestamp covers changes made
     * during the fetch; fetchNext leaves it alone, so all pages share this start time.
     */
    public void fetch() {
        final String token = mAppUser.token;
        long lastSync = mPreferences.getLong(mAppUser.user.localId, "LAST_SYNC_TIME_FOLDERS");
        mFetchStarted = System.currentTimeMillis();
        SyncFolderFetchRequest request = new SyncFolderFetchRequest(mContext, token, lastSync) {
            @Override
            public void onCallBack(String url, FolderSyncResponse data, int result) {
                processResponse(getContext(), data, result);
            }
        };
        request.get();
    }

    /**
     * Follows the server's next link with the same lastSync, so every page belongs to one query.
     */
    private void fetchNext(String next) {
        final String token = mAppUser.token;
        long lastSync = mPreferences.getLong(mAppUser.user.localId, "LAST_SYNC_TIME_FOLDERS");
        SyncFolderFetchRequest request = new SyncFolderFetchRequest(mContext, token, next, lastSync) {
            @Override
            public void onCallBack(String url, FolderSyncResponse data, int result) {
                processResponse(getContext(), data, result);

            }
        };
        request.get();
    }

    private void processResponse(Context context, FolderSyncResponse data, int result) {
        // A non-200 status or a null body ends the run here: neither dispatch nor syncLists runs,
        // so the timestamp is not advanced.
        if (result == 200 && data != null) {
            for (int i = 0; i < data.folders.length; i++) {
                FolderSyncResponse.FolderSyncItemResponse item = data.folders[i];
                // A displayStatus of 2 marks a folder removed on the server, and it is deleted
                // locally by its remote id; any other status is saved.
                if (item.displayStatus == 2) {
                    // delete folder
                    FolderUtils.deleteFolderByRemoteId(context,
                            item.id);
                } else {
                    FolderUtils.saveFolderFromAPI(context, item);
                }
            }
            if (data.next != null) {
                fetchNext(data.next);
            } else { // all pages fetched, dispatch local changes
                try {
                    // Pauses 100 ms before sending; an interrupt is only printed, and dispatch
                    // still runs.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                dispatch();
            }
        }
    }

    /**
     * Only unsynced folders among the current user's folder ids are sent. Pages of
     * SYNC_PAGINATION_COUNT rows are read in _id order by offset: page i = 2 covers offset 10,
     * rows 10 to 14. The last page goes first: a sent page leaves the filter, which moves the
     * offsets of the pages after it but not of those before it.
     */
    public void dispatch() {
        String idsCondition = StringUtil.formatIntArrayList(
                FolderUtils.getFolderIds(mContext, mAppUser.user.localId));
        String whereClause = "is_synced"
                + "=" + 0
                + " AND " + "_id" + " IN ("
                + idsCondition + ")";
        int count = DBFolderController.count(mContext, whereClause);
        int pages = calculateNumberOfPages(count);
        // With nothing unsynced there is no request to send, so the list step starts at once.
        if (pages == 0) {
            syncLists();
            return;
        }
        // For 12 unsynced folders pages is 3, so pages are read from offsets 10, 5 and 0, in that
        // order.
        for (int i = pages - 1; i >= 0; i--) {
            final Cursor cursor = DBFolderController.get(
                    mContext,
                    whereClause,
                    "_id ASC",
                    i * SYNC_PAGINATION_COUNT,
                    SYNC_PAGINATION_COUNT);
            final JSONArray foldersJsonArray = FolderUtils.getFoldersAsJson(
                    mContext,
                    cursor);
            if (cursor != null) cursor.close();
            final String token = mAppUser.token;
            // A page with no JSON or no token is skipped, and its folders stay unsynced for a
            // later run.
            if (foldersJsonArray == null || TextUtils.isEmpty(token)) {
                Log.e(FolderSyncAdapter.class.getSimpleName(), "dispatch json null");
                continue;
            }
            SyncFolderDispatchRequest request = new SyncFolderDispatchRequest(
                    mContext,
                    token,
                    foldersJsonArray) {

                @Override
                public void onCallBack(String url, String data, int result) {
                    // Result 0 means no connection, and only this case shows a toast; other
                    // failures are just logged.
                    if (result == 0) {
                        DialogsManager.showToast(getContext(), "No internet connection!");
                    } else if (result == 200) {
                        try {
                            JSONObject jObject = new JSONObject(data);
                            // The response is an object keyed by local id. The g-th key read is
                            // the local_id of the g-th sent folder, so this relies on the server
                            // answering once per sent folder; a JSON error stops handling of the
                            // rest of the page.
                            for (int g = 0; g < jObject.length(); g++) {
                                String key = foldersJsonArray.getJSONObject(g).getInt("local_id")
                                        + "";
                                JSONObject item = jObject.getJSONObject(key);
                                if (item != null) {
                                    // On success the local row gets the server's remote_id and is
                                    // marked synced, so it leaves the unsynced filter; any members
                                    // sent back go to UsersUtils.updateMembers.
                                    if (item.getString("status").equals("success")) {
                                        String whereStatement = BaseColumns._ID + " = " + key;
                                        Cursor cursor = DBFolderController.get(getContext(),
                                                whereStatement);
                                        DBFolderModel dbFolder = DBFolderController
                                                .getItemFromCursor(cursor);
                                        dbFolder.remoteId = item.getInt("remote_id");
                                        dbFolder.isSynced = true;
                                        DBFolderController.update(getContext(), dbFolder);
                                        if (item.has("members")) {
                                            UsersUtils.updateMembers(
                                                    FolderSyncAdapter.this.mContext,
                                                    item.getJSONArray("members"));
                                        }
                                        cursor.close();
                                    } else if (item.getString("status").equals("deleted")) {
                                        FolderUtils.deleteFolder(
                                                getContext(),
                                                Integer.parseInt(key));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("FolderSyncAdapter", "dispatch failed!");
                    }
                }
            };
            request.postJson();
        }
        // The list step starts after every page has been handed to postJson, whether or not some
        // pages were skipped.
        syncLists();
    }

    /**
     * Public, so it can run on an instance whose fetch never ran; mFetchStarted is then 0, and
     * that value is what gets stored.
     */
    public void syncLists() {
        // The folder timestamp is recorded before list sync starts, as the moment this run's fetch
        // began, so the next fetch also asks for changes made while this run fetched and sent.
        mPreferences.putLong(mAppUser.user.localId, "LAST_SYNC_TIME_FOLDERS", mFetchStarted);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ListSyncAdapter listSyncAdapter = new ListSyncAdapter(mContext);
        listSyncAdapter.fetch();
    }
}
