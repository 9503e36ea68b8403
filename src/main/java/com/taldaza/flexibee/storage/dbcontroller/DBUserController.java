package com.taldaza.flexibee.storage.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.taldaza.flexibee.storage.dbmodel.DBConstants;
import com.taldaza.flexibee.storage.dbmodel.DBUserModel;

import java.util.ArrayList;

/**
 * Static helpers for the user table. Unlike the other controllers, nothing here is logged.
 */
public class DBUserController implements DBConstants {
    // uri of the user table
    public static Uri uri = Uri.parse(CONTENT_URI.toString() + "/" + "user");

    // log tag
    private static final String TAG = "DBUserController";

    /**
     * Returns the new row's uri, or null if the insert failed.
     */
    static public Uri insert(Context mContext, DBUserModel item) {

        // create new row
        ContentValues params = new ContentValues();
        // strore data to row
        params.put("remote_id", item.remoteId);
        params.put("email", item.email);
        params.put("first_name", item.firstName);
        params.put("last_name", item.lastName);
        // The stored value comes from DBUserModel.isUserRegistered. The readers treat only the
        // integer 1 as registered, so this conversion must produce 1 for a registered user.
        params.put("is_registered", DBUserModel.isUserRegistered(item.isRegistred));
        // execute insert query
        Uri result = mContext.getContentResolver().insert(uri, params);
        // if there is some error
        if (result == null) {
            // set uri to null
            result = null;
        }
        return result;
    }

    /**
     * Returns null for a failed query or an empty result, so a non-null cursor always has rows.
     * The caller owns the cursor.
     */
    public static Cursor get(Context mContext, String condition) {
        // find item in table by condition parameter
        Cursor result = mContext.getContentResolver().query(uri, null, condition, null, null);
        // if there is some error or cursor is empty
        if (result == null || result.getCount() <= 0) {
            // set cursor to null
            if (result != null)
                result.close();
            result = null;
        }
        return result;
    }

    /**
     * The condition is passed as a raw where clause with no arguments. Returns true only if rows
     * were deleted.
     */
    public static boolean delete(Context mContext, String condition) {
        int deletedRows = mContext.getContentResolver().delete(uri, condition, null);
        // check if any row was deleted using returned value
        return deletedRows > 0;
    }

    public static boolean update(Context mContext, DBUserModel item) {

        // A null item, or an _id below 1, returns false without touching the database.
        boolean result = false;
        // if parameter is null or item dont have valid id
        if (item == null || item._id < 1) {
            new IllegalArgumentException("ItemLog is null or id is invalid");
        } else {
            // store data to row
            ContentValues params = new ContentValues();
            // put data into row
            params.put("remote_id", item.remoteId);
            params.put("email", item.email);
            params.put("first_name", item.firstName);
            params.put("last_name", item.lastName);
            params.put("is_registered", DBUserModel.isUserRegistered(item.isRegistred));
            // execute update query
            int rowsAffected = mContext.getContentResolver().update(uri, params, "_id" + " = " + item._id, null);
            // check if any row was affected
            result = rowsAffected > 0;
        }
        return result;
    }

    // parse data from cursor
    public static DBUserModel getItemFromCursor(Cursor cursor) {

        // variable to parse data into
        DBUserModel result = null;
        // if cursor is valid and not empty
        if (cursor != null && cursor.getCount() >= 1) {
            // check cursor position, if cursor is not initialized
            if (cursor.getPosition() == -1)
                cursor.moveToFirst();


            // parse all data into model
            result = new DBUserModel();

            // A fresh cursor starts at its first row, and otherwise the row the cursor is on is
            // read. Any is_registered value other than 1 reads as false.
            result._id = cursor.getInt(cursor.getColumnIndex("_id"));
            result.remoteId = cursor.getInt(cursor.getColumnIndex("remote_id"));
            result.email = cursor.getString(cursor.getColumnIndex("email"));
            result.firstName = cursor.getString(cursor.getColumnIndex("first_name"));
            result.lastName = cursor.getString(cursor.getColumnIndex("last_name"));
            result.isRegistred = (cursor.getInt(cursor.getColumnIndex("is_registered")) == 1);
        }
        return result;
    }

    // parse all data from cursor
    public static ArrayList<DBUserModel> getListFromCursor(Cursor cursor) {
        // Returns null instead of an empty list for a null or empty cursor. The cursor is left
        // after its last row.
        ArrayList<DBUserModel> result = null;
        // if cursor is valid and not empty
        if (cursor != null && cursor.getCount() >= 1) {
            // move to first available position
            cursor.moveToFirst();
            // create new arrayList
            result = new ArrayList<DBUserModel>();
            // move to first position
            cursor.moveToFirst();
            // loop through each row
            while (!cursor.isAfterLast()) {
                // add parsed item into arrayList
                DBUserModel model = new DBUserModel();

                model._id = cursor.getInt(cursor.getColumnIndex("_id"));
                model.remoteId = cursor.getInt(cursor.getColumnIndex("remote_id"));
                model.email = cursor.getString(cursor.getColumnIndex("email"));
                model.firstName = cursor.getString(cursor.getColumnIndex("first_name"));
                model.lastName = cursor.getString(cursor.getColumnIndex("last_name"));
                model.isRegistred = (cursor.getInt(cursor.getColumnIndex("is_registered")) == 1);

                result.add(model);
                // move to next position
                cursor.moveToNext();
            }
        }
        return result;
    }
}
