/*
 * Keeps local folder rows, their membership rows and their lists in line with the server. Incoming
 * sync items go through saveFolderFromAPI or getLocalId. Both look the folder up by remote id,
 * then update or insert it and attach members through UsersUtils. Outgoing sync uses
 * getFoldersAsJson and getMembers to build the payload. A dateModified of -1 marks a folder
 * deleted locally but not yet synced: deleteFolderLocally sets it, updateFolderApi will not
 * overwrite it, and getFoldersAsJson drops such a folder when it also has no remote id. Hard
 * deletes remove membership rows before the folder row.
 */
package com.taldaza.flexibee.utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.beans.api.FolderSyncResponse;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderController;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderMembersController;
import com.taldaza.flexibee.storage.dbcontroller.DBListController;
import com.taldaza.flexibee.storage.dbcontroller.DBUserController;
import com.taldaza.flexibee.storage.dbmodel.DBFolderMemberModel;
import com.taldaza.flexibee.storage.dbmodel.DBFolderModel;
import com.taldaza.flexibee.storage.dbmodel.DBListModel;
import com.taldaza.flexibee.storage.dbmodel.DBUserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderUtils {

    private static final String TAG = "FolderUtils";

    /**
     * Inserts one membership row per user, then has ListUtils add the same users to every list in
     * the folder. Nothing here checks for an existing membership first.
     */
    public static void addMembersToFolder(Context context, int folderId, ArrayList<DBUserModel> folderMembers) {
        for (DBUserModel userModel : folderMembers) {
            DBFolderMembersController.insert(context, new DBFolderMemberModel(folderId, userModel._id));
        }
        ListUtils.addMembersToListsInFolder(context, folderId, folderMembers);
    }

    public static ArrayList<DBUserModel> getFolderMembers(Context context, int folderId) {
        ArrayList<DBUserModel> members = new ArrayList<>();
        // Selections are built by joining ints into the string, so no quoting or binding is
        // involved.
        Cursor membersCursor = DBFolderMembersController.get(context, "folder_id=" + folderId);
        if (membersCursor != null) {
            int userId;
            for (int i = 0; i < membersCursor.getCount(); i++) {
                membersCursor.moveToPosition(i);
                userId = membersCursor.getInt(membersCursor.getColumnIndex("user_id"));
                // Runs one user query per membership row. A null user cursor leaves that member
                // out of the result.
                Cursor userCursor = DBUserController.get(context, "_id=" + userId);
                if (userCursor != null) {
                    members.add(DBUserController.getItemFromCursor(userCursor));
                    userCursor.close();
                }
            }
            membersCursor.close();
        }
        return members;
    }

    /**
     * Soft delete: marks the folder with dateModified -1 and unsynced, deletes each of its lists
     * locally through ListUtils, and only then writes the folder row. Returns the result of that
     * update.
     */
    public static boolean deleteFolderLocally(Context context, DBFolderModel folder) {
        folder.dateModified = -1;
        folder.isSynced = false;
        Cursor c = DBListController.get(context, "folder_id = " + folder._id);
        if (c != null) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                DBListModel list = DBListController.getItemFromCursor(c);
                ListUtils.deleteListLocally(context, list);
            }
            c.close();
        }
        return DBFolderController.update(context, folder);
    }

    /**
     * Takes the local _id, not the remote id. Membership rows go first so that none are left
     * pointing at a removed folder.
     */
    public static boolean deleteFolder(Context context, int localId) {
        DBFolderMembersController.delete(context, "folder_id = " + localId);
        return DBFolderController.delete(context, localId);
    }

    /**
     * Returns false when no folder has this remote id. Otherwise it removes the memberships and
     * then the folder row.
     */
    public static boolean deleteFolderByRemoteId(Context context, int remoteId) {
        Cursor cursor = DBFolderController.get(context, "remote_id=" + remoteId);
        if (cursor != null) {
            DBFolderModel folder = DBFolderController.getItemFromCursor(cursor);
            if (folder != null) {
                DBFolderMembersController.delete(context, "folder_id = " + folder._id);
                cursor.close();
                return DBFolderController.delete(context, folder._id);
            }
        }
        return false;
    }

    /**
     * Collects the ids of every folder in which the user has a membership row. The list is empty
     * when there are none or when the cursor is null.
     */
    public static ArrayList<Integer> getFolderIds(Context context, int userId) {
        ArrayList<Integer> folderIds = new ArrayList<>();
        Cursor c = DBFolderMembersController.get(context, "user_id=" + userId);
        if (c != null) {
            int count = c.getCount();
            for (int i = 0; i < count; i++) {
                c.moveToPosition(i);
                int id = c.getInt(c.getColumnIndex("folder_id"));
                folderIds.add(id);
            }
            c.close();
        }
        return folderIds;
    }

    /**
     * Returns null rather than an empty array when the cursor is null, holds no folders, or a
     * JSONException occurs. A cursor whose folders are all filtered out still yields an empty
     * array.
     */
    public static JSONArray getFoldersAsJson(Context ctx, Cursor cursor) {
        if (cursor != null) {
            ArrayList<DBFolderModel> foldersList = DBFolderController.getListFromCursor(cursor);
            if (foldersList != null && foldersList.size() > 0) {
                JSONArray list = new JSONArray();
                JSONObject item;
                try {
                    for (DBFolderModel obj : foldersList) {
                        // Leaves out folders that were deleted locally and never had a remote id.
                        // For example, remoteId 0 with dateModified -1 gives no entry, while
                        // remoteId 5 with dateModified -1 is still sent with last_updated -1.
                        if (obj.remoteId > 0 || obj.dateModified != -1) {
                            item = new JSONObject();
                            item.put("id", obj.remoteId);
                            item.put("local_id", obj._id);
                            item.put("name", obj.name);
                            item.put("last_updated", obj.dateModified);
                            // Members are nested inside each folder entry, which costs one
                            // membership query plus one user query per member for every folder.
                            item.put("members", getMembers(ctx, obj._id));
                            list.put(item);
                        }
                    }
                    return list;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Builds an object with remote_id, name and email for each member. Always returns an array,
     * which is empty when the folder has no membership rows.
     */
    private static JSONArray getMembers(Context context, int folderId) {
        JSONArray members = new JSONArray();
        Cursor membersCursor = DBFolderMembersController.get(context, "folder_id = " + folderId);
        // The rows are copied into a list before the cursor is closed, because the loop below
        // opens more cursors.
        ArrayList<DBFolderMemberModel> folderMembersList = DBFolderMembersController.getListFromCursor(membersCursor);

        if (membersCursor != null) {
            membersCursor.close();
        }

        DBUserModel user;

        Cursor userCursor;
        if (folderMembersList != null && folderMembersList.size() > 0) {
            for (DBFolderMemberModel member : folderMembersList) {
                userCursor = DBUserController.get(context, "_id = " + member.userId);
                user = DBUserController.getItemFromCursor(userCursor);
                if (userCursor != null) {
                    userCursor.close();
                }

                JSONObject userJson;
                try {
                    userJson = new JSONObject();
                    userJson.put("remote_id", user.remoteId);
                    userJson.put("name", user.getName());
                    userJson.put("email", user.email);
                    members.put(userJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return members;
        }
        return members;
    }

    /**
     * An existing folder goes through updateFolderApi, which attaches members only when it
     * overwrites. A new folder is inserted and then given the API's members plus its owner.
     */
    public static void saveFolderFromAPI(Context context, FolderSyncResponse.FolderSyncItemResponse folder) {
        Cursor cursor = DBFolderController.get(context, "remote_id = " + folder.id);
        int folderId;
        if (cursor != null) {
            Log.d(TAG, "saveFolderFromAPI(): folder exists, update!");
            folderId = updateFolderApi(context, folder, cursor);
            cursor.close();
        } else {
            Log.d(TAG, "saveFolderFromAPI(): new folder, create!");
            folderId = addFolderApi(context, folder);
            UsersUtils.addMembersToFolder(context, folderId, folder.members);
            UsersUtils.addMemberToFolder(context, folderId, folder.owner);
        }
        Log.i(TAG, "saveFolderFromAPI(): folder id = " + folderId);
    }

    private static int updateFolderApi(final Context context, final FolderSyncResponse.FolderSyncItemResponse folderApi, final Cursor cursor) {
        DBFolderModel folder = DBFolderController.getItemFromCursor(cursor);
        // The server copy wins only when it is newer and the local row is not pending deletion.
        // For example, local 100 and server 200 overwrites the row, while local -1 keeps the local
        // deletion. The local _id is returned either way.
        if (folder.dateModified != -1 && folderApi.dateModified > folder.dateModified) {
            folder.remoteId = folderApi.id;
            folder.name = folderApi.name;
            folder.ownerId = UsersUtils.getUserId(context, folderApi.owner);
            folder.dateCreated = folderApi.dateCreated;
            folder.dateModified = folderApi.dateModified;
            folder.isSynced = true;
            boolean updated = DBFolderController.update(context, folder);
            Log.i(TAG, "updateFolderApi(): " + updated);
            UsersUtils.addMembersToFolder(context, folder._id, folderApi.members);
            UsersUtils.addMemberToFolder(context, folder._id, folderApi.owner);
        }
        return folder._id;
    }

    private static int addFolderApi(final Context context, final FolderSyncResponse.FolderSyncItemResponse folderApi) {
        int ownerId = UsersUtils.getUserId(context, folderApi.owner);
        DBFolderModel folder = new DBFolderModel(folderApi.id, folderApi.name, ownerId, folderApi.dateCreated, folderApi.dateModified, true);
        Uri uri = DBFolderController.insert(context, folder);
        // The new local id is read from the second path segment of the insert URI, so a URI whose
        // segments end in 42 gives 42. A segment that is not a number throws
        // NumberFormatException.
        return Integer.parseInt(uri.getPathSegments().get(1));
    }

    public static int getRemoteId(Context context, int localId) {
        Cursor cursor = DBFolderController.get(context, "_id = " + localId);
        // Stays 0 when the query returns no cursor.
        int remoteId = 0;
        if (cursor != null) {
            DBFolderModel folderModel = DBFolderController.getItemFromCursor(cursor);
            cursor.close();
            remoteId = folderModel.remoteId;
        }
        return remoteId;
    }

    /**
     * Like saveFolderFromAPI, but it never overwrites the folder's fields and it also adds the
     * current user as a member. It returns the local id in both branches. It needs a current user
     * in preferences, because user.user.localId is read without a null check.
     */
    public static int getLocalId(Context context, FolderSyncResponse.FolderSyncItemResponse folderApi) {
        PreferenceFactory factory = new PreferenceFactory(context);
        AppUser user = factory.getCurrentUser();

        Cursor userCursor = DBUserController.get(context, "_id=" + user.user.localId);
        DBUserModel mUserModel = DBUserController.getItemFromCursor(userCursor);
        if (userCursor != null) {
            userCursor.close();
        }

        int folderId;
        Cursor cursor = DBFolderController.get(context, "remote_id = " + folderApi.id);
        if (cursor != null) {
            DBFolderModel folder = DBFolderController.getItemFromCursor(cursor);
            cursor.close();
            folderId = folder._id;
            UsersUtils.addMembersToFolder(context, folderId, folderApi.members);
            UsersUtils.addMemberToFolder(context, folderId, folderApi.owner);
            UsersUtils.addMemberToFolder(context, folderId, mUserModel);
        } else {
            folderId = addFolderApi(context, folderApi);
            UsersUtils.addMembersToFolder(context, folderId, folderApi.members);
            UsersUtils.addMemberToFolder(context, folderId, folderApi.owner);
            UsersUtils.addMemberToFolder(context, folderId, mUserModel);
        }

        return folderId;
    }

    /**
     * Does nothing for a null list. Otherwise it deletes the list's folder only when the current
     * user is not its owner and the folder has no lists left, that is, a count of 0.
     */
    public static void deleteFolderIfNoListsAndNotOwner(Context context, DBListModel listModel) {
        PreferenceFactory factory = new PreferenceFactory(context);
        AppUser user = factory.getCurrentUser();
        if (listModel != null) {
            int folderId = listModel.folderId;
            Cursor folderCursor = DBFolderController.get(context, "_id=" + folderId);
            if (folderCursor != null) {
                DBFolderModel folder = DBFolderController.getItemFromCursor(folderCursor);
                folderCursor.close();
                if (folder.ownerId != user.user.localId) {
                    // Counting uses folder._id from the row while deletion uses the list's
                    // folderId. Both name the same folder, because the row was selected by that
                    // id.
                    int count = DBListController.count(context, "folder_id=" + folder._id);
                    if (count == 0) {
                        deleteFolder(context, folderId);
                    }
                }
            }
        }
    }
}
