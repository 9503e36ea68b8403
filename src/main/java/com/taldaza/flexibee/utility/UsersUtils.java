package com.taldaza.flexibee.utility;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;

import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.storage.dbcontroller.DBFolderMembersController;
import com.taldaza.flexibee.storage.dbcontroller.DBListMembersController;
import com.taldaza.flexibee.storage.dbcontroller.DBUserController;
import com.taldaza.flexibee.storage.dbmodel.DBFolderMemberModel;
import com.taldaza.flexibee.storage.dbmodel.DBListMemberModel;
import com.taldaza.flexibee.storage.dbmodel.DBUserModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to handle sqlite database related user queries and operations
 */
public class UsersUtils {

    /**
     * Looks up the user by trimmed email and returns the existing _id. Otherwise it inserts the
     * user and parses the new id from the second URI path segment. The lookup trims the email, but
     * the inserted row keeps it as given.
     */
    public static int createUser(Context context, AppUser result) {
        String where = "email=" + DatabaseUtils.sqlEscapeString(result.user.email.trim());
        Cursor cursor = DBUserController.get(context, where);

        if (cursor == null) {
            DBUserModel user = new DBUserModel();
            user.email = result.user.email;
            user.firstName = result.user.firstName;
            user.lastName = result.user.lastName;
            user.remoteId = result.user.remoteId;

            Uri uri = DBUserController.insert(context, user);

            if (uri != null) {
                return Integer.parseInt(uri.getPathSegments().get(1));
            }
        }

        cursor.moveToFirst();
        int localId = cursor.getInt(cursor.getColumnIndex("_id"));
        cursor.close();
        return localId;
    }


    /**
     * Each member joins the folder first, then every list already in the folder, which also marks
     * those lists unsynced.
     */
    public static void addMembersToFolder(Context context, int folderId, DBUserModel[] members) {

        for (DBUserModel user : members) {
            addMemberToFolder(context, folderId, user);
        }

        ListUtils.addMembersToListsInFolder(context, folderId, new ArrayList<>(Arrays.asList(members)));
    }

    /**
     * getUserId creates the user if needed. A SQLiteConstraintException from the membership insert
     * is swallowed, so the call goes on without adding a row.
     */
    public static void addMemberToFolder(Context context, int folderId, DBUserModel member) {

        int userId = getUserId(context, member); // If user not exists, a new user entry will be created in the database
        DBFolderMemberModel memberItem = new DBFolderMemberModel(folderId, userId);

        try {
            DBFolderMembersController.insert(context, memberItem);
        } catch (SQLiteConstraintException ignored) {
            // constraint violations on insert are ignored
        }
    }


    public static void addMembersToList(Context context, int listId, DBUserModel[] members) {
        for (DBUserModel user : members) {
            addMemberToList(context, listId, user);
        }
    }


    /**
     * Same pattern as addMemberToFolder. A constraint violation on insert is swallowed, so the
     * call still returns normally.
     */
    public static void addMemberToList(Context context, int listId, DBUserModel member) {

        int userId = getUserId(context, member); // If user not exists, a new user entry will be created in the database
        DBListMemberModel memberItem = new DBListMemberModel(listId, userId);

        try {
            DBListMembersController.insert(context, memberItem);
        } catch (SQLiteConstraintException ignored) {
            // constraint violations on insert are ignored
        }
    }


    /**
     * Matches by trimmed email. For an existing row, remoteId is overwritten with the given user's
     * remoteId before the update. Otherwise the user is inserted, and the id comes from the second
     * URI path segment.
     */
    public static int getUserId(Context context, DBUserModel user) {
        int id;
        Cursor cursor = DBUserController.get(context, "email = " + DatabaseUtils.sqlEscapeString(user.email.trim()));
        if (cursor == null) {
            Uri uri = DBUserController.insert(context, user);
            id = Integer.parseInt(uri.getPathSegments().get(1));
        } else {
            DBUserModel localUser = DBUserController.getItemFromCursor(cursor);
            localUser.remoteId = user.remoteId;
            DBUserController.update(context, localUser);
            id = localUser._id;
        }

        return id;
    }

    /**
     * This method is used to find local id of user by remote id
     *
     * @param context  application context
     * @param remoteId user's remote id to be search in local database
     * @return user's local id
     */
    public static int getUserId(Context context, int remoteId) {
        // Stays -1 when no local user has this remote id.
        int id = -1;
        Cursor cursor = DBUserController.get(context, "remote_id = " + remoteId);
        if (cursor != null) {
            DBUserModel localUser = DBUserController.getItemFromCursor(cursor);
            id = localUser._id;
        }

        return id;
    }

    /**
     * This method is used to find user's remote id by local id
     *
     * @param context application context
     * @param id      id of user in local database
     * @return user id on the server database
     */
    public static int getRemoteId(Context context, int id) {
        // Expects a user with this local id to exist.
        Cursor cursor = DBUserController.get(context, "_id = " + id);
        DBUserModel user = DBUserController.getItemFromCursor(cursor);
        return user.remoteId;
    }

    /**
     * This method is used to get user objects from json
     *
     * @param json json object of user to be converted from json to {@link DBUserModel}
     * @return User data as a {@link DBUserModel} object
     */
    public static DBUserModel getUserFromJson(JSONObject json) {
        // Fields are filled in order until the first missing or mistyped key. For example, a
        // missing "first_name" leaves firstName, lastName and isRegistred at their defaults, while
        // remoteId and email are set.
        DBUserModel user = new DBUserModel();
        try {
            user.remoteId = json.getInt("id");
            user.email = json.getString("email");
            user.firstName = json.getString("first_name");
            user.lastName = json.getString("last_name");
            user.isRegistred = json.getBoolean("is_registered");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return user;

    }

    /**
     * This method is used to update list members data, like remote id of member on the server by email
     *
     * @param context application context
     * @param members json array of members to be updated in absense user's remote id
     */
    public static void updateMembers(Context context, JSONArray members) {
        // A null or empty array is a no-op. Only users already stored under the exact email get a
        // new remoteId; unknown emails are skipped. A bad entry is logged and the loop continues.
        if (members == null || members.length() <= 0) {
            return;
        }

        for (int i = 0; i < members.length(); i++) {
            try {
                JSONObject member = members.getJSONObject(i);
                String where = "email=" + DatabaseUtils.sqlEscapeString(member.getString("email"));
                Cursor memberCursor = DBUserController.get(context, where);
                if (memberCursor != null) {
                    DBUserModel memberModel = DBUserController.getItemFromCursor(memberCursor);
                    memberModel.remoteId = member.getInt("remote_id");
                    DBUserController.update(context, memberModel);
                    memberCursor.close();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
