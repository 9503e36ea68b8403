/*
 * Keeps the local SQLite lists, their member rows and their items in step with folders and with
 * server sync. Every query goes through the DB*Controller classes with a raw where string, and a
 * null cursor is treated as "no match". Local changes stamp a list with the current time and clear
 * isSynced so a later sync uploads it. Deletion comes in two forms: a soft delete that marks the
 * list with dateModified -1 for the server, and hard deletes that remove items, member rows and
 * the list row. getListsAsJson builds the upload payload with server ids. saveListFromAPI applies
 * server lists, creating new rows or overwriting a local row only when the server copy is newer.
 */
package com.taldaza.flexibee.utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.taldaza.flexibee.beans.api.ListSyncResponse;
import com.taldaza.flexibee.storage.dbcontroller.DBItemController;
import com.taldaza.flexibee.storage.dbcontroller.DBListController;
import com.taldaza.flexibee.storage.dbcontroller.DBListMembersController;
import com.taldaza.flexibee.storage.dbcontroller.DBUserController;
import com.taldaza.flexibee.storage.dbmodel.DBItemModel;
import com.taldaza.flexibee.storage.dbmodel.DBListMemberModel;
import com.taldaza.flexibee.storage.dbmodel.DBListModel;
import com.taldaza.flexibee.storage.dbmodel.DBUserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to handle sqlite database related list queries and operations
 */
public class ListUtils {

    private static final String TAG = "ListUtils";

    /**
     * Adds every given user to each list whose folder_id matches, so folder membership spreads to
     * the folder's lists.
     */
    public static void addMembersToListsInFolder(Context context, int folderId, ArrayList<DBUserModel> members) {
        Cursor listCursor = DBListController.get(context, "folder_id=" + folderId);
        if (listCursor != null) {
            ArrayList<DBListModel> lists = DBListController.getListFromCursor(listCursor);
            for (DBListModel list : lists) {
                addMembersToList(context, list._id, members);
                // Stamping the time and clearing isSynced flags each touched list so the next sync
                // sends its changed membership.
                list.dateModified = System.currentTimeMillis();
                list.isSynced = false;
                DBListController.update(context, list);
            }
            listCursor.close();
        }
    }

    /**
     * Inserts one membership row per user, keyed by the user's local _id, so each user must
     * already exist locally; no duplicate check happens here and insert failures propagate.
     */
    public static void addMembersToList(Context context, int listId, ArrayList<DBUserModel> listMembers) {
        for (DBUserModel user : listMembers) {
            DBListMemberModel listMemberModel = new DBListMemberModel(listId, user._id);
            DBListMembersController.insert(context, listMemberModel);
        }
    }


    public static void addFolderMembersToList(Context context, int folderId, int listId) {
        ArrayList<DBUserModel> members = FolderUtils.getFolderMembers(context, folderId);
        addMembersToList(context, listId, members);
    }

    /**
     * Resolves each membership row to a full user with one extra user query per row; a null member
     * cursor yields an empty list.
     */
    public static ArrayList<DBUserModel> getListMembers(Context context, int listId) {
        ArrayList<DBUserModel> members = new ArrayList<>();

        Cursor memberCursor = DBListMembersController.get(context, "list_id=" + listId);
        if (memberCursor != null) {
            int count = memberCursor.getCount();
            for (int i = 0; i < count; i++) {
                memberCursor.moveToPosition(i);
                int userId = memberCursor.getInt(memberCursor.getColumnIndex("user_id"));
                Cursor userCursor = DBUserController.get(context, "_id=" + userId);
                if (userCursor != null) {
                    DBUserModel user = DBUserController.getItemFromCursor(userCursor);
                    members.add(user);
                }
            }

            return members;
        } else
            return members;
    }


    /**
     * Soft delete: the list row stays but is marked deleted and unsynced, so sync can tell the
     * server; member rows are kept. Returns the result of the final update.
     */
    public static boolean deleteListLocally(Context context, DBListModel list) {

        // Deleting all the items of a list before the list is deleted
        Cursor c = DBItemController.get(context, "list_id=" + list._id);
        if (c != null) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                DBItemModel item = DBItemController.getItemFromCursor(c);
                ItemUtils.deleteItemLocally(context, item);
            }
        }

        // -1 can never be a real timestamp, and updateListApi checks for it so server data never
        // revives a list that is pending deletion.
        list.dateModified = -1; // dateModified = -1 means list is deleted
        list.isSynced = false;
        return DBListController.update(context, list);
    }

    /**
     * Hard delete of every list in the folder; for each list, items and member rows are removed
     * before the list row itself.
     */
    public static void deleteListByFolder(Context context, int folderId) {
        Cursor cursor = DBListController.get(context, "folder_id = " + folderId);
        if (cursor != null) {
            ArrayList<DBListModel> folderLists = DBListController.getListFromCursor(cursor);
            for (DBListModel list : folderLists) {
                ItemUtils.deleteItemByList(context, list._id);
                DBListMembersController.delete(context, "list_id = " + list._id);
                DBListController.delete(context, "_id = " + list._id);
            }
        }
    }

    /**
     * Removes member rows and then the list row; items are not touched here, unlike
     * deleteListByRemoteId.
     */
    public static boolean deleteListById(Context context, int listId) {
        DBListMembersController.delete(context, "list_id = " + listId);
        return DBListController.delete(context, "_id = " + listId);
    }

    /**
     * Finds the local list by its server id and hard-deletes its members, items and row; returns
     * false when no cursor or no list is found.
     */
    public static boolean deleteListByRemoteId(Context context, int remoteId) {
        Cursor cursor = DBListController.get(context, "remote_id=" + remoteId);
        if (cursor != null) {
            DBListModel list = DBListController.getItemFromCursor(cursor);

            if (list != null) {
                DBListMembersController.delete(context, "list_id = " + list._id);
                ItemUtils.deleteItemByList(context, list._id);
                return DBListController.delete(context, "_id = " + list._id);
            }
            cursor.close();
        }

        return false;
    }

    /**
     * Collects the local ids of every list the user belongs to, read from the membership table; an
     * empty list comes back when there is no cursor.
     */
    public static ArrayList<Integer> getListIds(Context context, int userId) {
        ArrayList<Integer> listIds = new ArrayList<>();

        Cursor c = DBListMembersController.get(context, "user_id=" + userId);

        if (c != null) {

            int count = c.getCount();

            for (int i = 0; i < count; i++) {
                c.moveToPosition(i);

                int id = c.getInt(c.getColumnIndex("list_id"));
                listIds.add(id);
            }

            return listIds;
        } else return listIds;
    }


    /**
     * This method is used to convert sqlite db list data into json array and return it
     *
     * @param context application context
     * @param cursor  cursor which have records from local database to be converted into json
     * @return json data in JSONArray format
     */
    public static JSONArray getListsAsJson(Context context, Cursor cursor) {
        // Returns null for a null cursor, for a cursor with no lists, or when a JSONException
        // occurs; otherwise it returns one object per list.
        if (cursor == null) {
            Log.e(TAG, "getListsAsJson cursor null");
        } else {
            Log.i(TAG, "getListsAsJson cursor");
            ArrayList<DBListModel> list = DBListController.getListFromCursor(cursor);

            if (list != null && list.size() > 0) {
                JSONArray array = new JSONArray();
                JSONObject object;
                try {
                    for (DBListModel listItem : list) {
                        object = new JSONObject();
                        // "id" holds the server id and "local_id" the local row id; folder and
                        // list type are sent as their server ids.
                        object.put("id", listItem.remoteId);
                        object.put("local_id", listItem._id);
                        object.put("folder_remote_id", FolderUtils.getRemoteId(context, listItem.folderId));
                        object.put("list_type_remote_id", ListTypeUtils.getRemoteId(context, listItem.listTypeId));
                        object.put("name", listItem.name);
                        // A soft-deleted list goes out with last_updated -1.
                        object.put("last_updated", listItem.dateModified);
                        object.put("members", getMembers(context, listItem._id));
                        array.put(object);
                    }
                    return array;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        return null;
    }


    /**
     * This method is used to save new or update existing list by api from web server, using json data of list
     *
     * @param context application context
     * @param listApi list data in {@link com.taldaza.flexibee.beans.api.ListSyncResponse.ListSyncItemResponse} format
     */
    public static void saveListFromAPI(Context context, ListSyncResponse.ListSyncItemResponse listApi) {
        // A list whose remote_id already exists goes to updateListApi; otherwise a new row is
        // inserted and then the members and the owner are linked to it.
        int localListId;
        Cursor listCursor = DBListController.get(context, "remote_id = " + listApi.id);
        if (listCursor != null) {
            Log.d(TAG, "saveListFromAPI(): list exists, updated!");
            localListId = updateListApi(context, listApi, listCursor);
            listCursor.close();
        } else {
            Log.d(TAG, "saveListFromAPI(): new list, created!");
            localListId = addListApi(context, listApi);
            UsersUtils.addMembersToList(context, localListId, listApi.members);
            // The owner is linked as a member too, so the owner shows up among the list members.
            UsersUtils.addMemberToList(context, localListId, listApi.owner); // adding list owner as member
        }

        Log.i(TAG, "saveListFromAPI(): list id = " + localListId);
    }


    /**
     * Returns the local _id whether or not the row was changed.
     */
    private static int updateListApi(Context context, ListSyncResponse.ListSyncItemResponse listApi, Cursor cursor) {
        DBListModel list = DBListController.getItemFromCursor(cursor);
        // Example: local 1000 and server 2000 gives an overwrite; server 1000 and local 1000 keeps
        // the local row; a local -1 (pending deletion) is never overwritten.
        if (list.dateModified != -1 && listApi.dateModified > list.dateModified) { // if server have newer copy (updated one) of list
            list.remoteId = listApi.id;
            list.name = listApi.name;
            list.ownerId = UsersUtils.getUserId(context, listApi.owner);
            list.folderId = FolderUtils.getLocalId(context, listApi.folder);
            list.listTypeId = listApi.type.typeId;
            list.dateCreated = listApi.dateCreated;
            list.dateModified = listApi.dateModified;

            list.isSynced = true;
            boolean updated = DBListController.update(context, list);
            Log.i(TAG, "updateListApi(): " + updated);

            // Members are only added, never removed, so rows for users the server dropped stay.
            // UsersUtils ignores constraint violations, so repeated pairs are skipped.
            UsersUtils.addMembersToList(context, list._id, listApi.members);
            UsersUtils.addMemberToList(context, list._id, listApi.owner); // adding list owner as member
        }
        return list._id;
    }


    /**
     * Inserts the server list as already synced and returns its new local id.
     */
    private static int addListApi(Context context, ListSyncResponse.ListSyncItemResponse listApi) {
        int ownerId = UsersUtils.getUserId(context, listApi.owner);

        DBListModel list = new DBListModel();
        list.remoteId = listApi.id;
        list.name = listApi.name;
        list.listTypeId = listApi.type.typeId;
        list.ownerId = ownerId;
        list.dateCreated = listApi.dateCreated;
        list.dateModified = listApi.dateModified;
        list.folderId = FolderUtils.getLocalId(context, listApi.folder);
        list.isSynced = true;
        Uri uri = DBListController.insert(context, list);
        // The local id is the second path segment of the returned Uri; for a path /<table>/42 this
        // gives 42.
        return Integer.parseInt(uri.getPathSegments().get(1));
    }


    /**
     * Builds remote_id, name and email objects for each member row. Users that can't be found are
     * skipped, and a JSONException skips only that member. The result may be an empty array but is
     * never null.
     */
    private static JSONArray getMembers(Context context, int listId) {
        JSONArray members = new JSONArray();

        Cursor membersCursor = DBListMembersController.get(context, "list_id = " + listId);
        // The rows are read into models before the cursor is closed, so closing it here is safe.
        ArrayList<DBListMemberModel> listMemebersList = DBListMembersController.getListFromCursor(membersCursor);
        if (membersCursor != null) {
            membersCursor.close();
        }

        if (listMemebersList != null && listMemebersList.size() > 0) {
            JSONObject member;
            for (DBListMemberModel item : listMemebersList) {
                Cursor userCursor = DBUserController.get(context, "_id = " + item.userId);
                DBUserModel userModel = DBUserController.getItemFromCursor(userCursor);
                if (userCursor != null) {
                    userCursor.close();
                }
                if (userModel != null) {
                    try {
                        member = new JSONObject();
                        member.put("remote_id", userModel.remoteId);
                        member.put("name", userModel.getName());
                        member.put("email", userModel.email);
                        members.put(member);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return members;
        } else
            return members;
    }

    /**
     * This method is used to get list remote id
     *
     * @param context application context
     * @param localId id of list in local database
     * @return list id on the server database
     */
    public static int getRemoteId(Context context, int localId) {
        // Reads the list row by local id and returns its server id.
        Cursor cursor = DBListController.get(context, "_id = " + localId);
        DBListModel list = DBListController.getItemFromCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return list.remoteId;
    }

}
