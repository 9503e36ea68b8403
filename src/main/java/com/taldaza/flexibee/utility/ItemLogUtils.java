/*
 * Syncs item log entries between server responses and the local log table. saveItemLogFromAPI
 * looks an entry up by remote id and either overwrites it or inserts a new row. Along the way it
 * maps the server's actor, item and action values to local ones through UsersUtils, ItemUtils and
 * the model. getLogsAsJson does the reverse mapping to build the upload payload.
 */
package com.taldaza.flexibee.utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.taldaza.flexibee.beans.api.ItemLogSyncResponse;
import com.taldaza.flexibee.storage.dbcontroller.DBItemLogController;
import com.taldaza.flexibee.storage.dbmodel.DBItemLogModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemLogUtils {

    private static final String TAG = "ItemLogUtils";

    /**
     * Removes every log row for the item, matched by its local id.
     */
    public static void deleteItemLogsByItem(Context context, int itemLocalId) {
        DBItemLogController.delete(context, "item_id = " + itemLocalId);
    }

    public static void saveItemLogFromAPI(Context context, ItemLogSyncResponse.ItemLogSyncItemResponse itemLog) {
        Cursor cursor = DBItemLogController.get(context, "remote_id = " + itemLog.remoteId);
        int localId;
        if (cursor != null) {
            Log.d(TAG, "saveItemLogFromAPI(): itemLog exists, updated!");
            localId = updateItemLogApi(context, itemLog, cursor);
            cursor.close();
        } else {
            Log.d(TAG, "saveItemLogFromAPI(): new itemLog, created!");
            localId = addItemLogApi(context, itemLog);
        }
        Log.i(TAG, "saveItemLogFromAPI(): itemLog id = " + localId);
    }

    /**
     * Unlike the folder path, this overwrites without comparing dates. dateCreated keeps its
     * stored local value.
     */
    private static int updateItemLogApi(final Context context, final ItemLogSyncResponse.ItemLogSyncItemResponse itemApi, final Cursor cursor) {
        DBItemLogModel log = DBItemLogController.getItemFromCursor(cursor);

        // The server's action id is turned into the model's action value by getActionFromId, and
        // getActionId reverses this on upload.
        log.action = log.getActionFromId(itemApi.action);
        log.actorId = UsersUtils.getUserId(context, itemApi.actor);
        log.changes = itemApi.changes;
        log.comments = itemApi.comments;
        // The server's item reference is resolved to a local item id, so the log row links to
        // local rows.
        log.itemId = ItemUtils.getItemId(context, itemApi.item);
        log.remoteId = itemApi.remoteId;
        // itemApi.device must be non-null, or a NullPointerException is thrown here.
        log.deviceId = itemApi.device.deviceId;
        log.isSynced = true;

        boolean updated = DBItemLogController.update(context, log);
        Log.i(TAG, "updateItemApi(): " + updated);
        return log._id;
    }

    private static int addItemLogApi(final Context context, final ItemLogSyncResponse.ItemLogSyncItemResponse itemApi) {
        DBItemLogModel log = new DBItemLogModel();
        log.action = log.getActionFromId(itemApi.action);
        log.actorId = UsersUtils.getUserId(context, itemApi.actor);
        log.changes = itemApi.changes;
        log.comments = itemApi.comments;
        log.dateCreated = itemApi.dateCreated;
        log.itemId = ItemUtils.getItemId(context, itemApi.item);
        log.remoteId = itemApi.remoteId;
        log.deviceId = itemApi.device.deviceId;
        log.isSynced = true;
        Uri uri = DBItemLogController.insert(context, log);
        // Reads the new local id from the second path segment of the insert URI, just as the
        // folder insert does.
        return Integer.parseInt(uri.getPathSegments().get(1));
    }

    /**
     * Returns null when the cursor is null or empty, or when a JSONException or
     * NullPointerException is thrown inside the loop. In that case any entries already built are
     * discarded.
     */
    public static JSONArray getLogsAsJson(Context context, Cursor cursor) {
        if (cursor != null) {
            ArrayList<DBItemLogModel> list  = DBItemLogController.getListFromCursor(cursor);
            if (list != null && list.size() > 0) {
                JSONArray logsList = new JSONArray();
                JSONObject item;
                int itemRemoteId;

                try {
                    for (DBItemLogModel mLog : list) {
                        item = new JSONObject();
                        itemRemoteId = ItemUtils.getRemoteId(context, mLog.itemId);

                        // Logs whose item has no remote id yet (0) are left out of this payload,
                        // since item_id must carry the server's id.
                        if (itemRemoteId > 0) {
                            item.put("local_id", mLog._id);
                            item.put("date_created", mLog.dateCreated);
                            item.put("item_id", itemRemoteId);
                            item.put("device_id", mLog.deviceId);
                            // The actor is sent as its remote user id, not the local one.
                            item.put("actor_id", UsersUtils.getRemoteId(context, mLog.actorId));
                            item.put("comments", mLog.comments);
                            item.put("changes", mLog.changes);
                            item.put("action_id", mLog.getActionId(mLog.action));

                            logsList.put(item);
                        }
                    }

                    return logsList;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
