package com.taldaza.flexibee.storage.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.taldaza.flexibee.storage.dbmodel.DBConstants;
import com.taldaza.flexibee.storage.dbmodel.DBListTypeModel;
import com.taldaza.flexibee.utility.Log;

import java.util.ArrayList;

/**
 * Static helpers for the list_types table. Rows are addressed by _id for delete and update.
 */
public class DBListTypeController implements DBConstants {
    // uri of the list_types table
    public static Uri listTypeUri = Uri.parse(CONTENT_URI.toString() + "/" + "list_types");

    // log tag
    private static final String TAG = "DBListTypeController";

    /**
     * Inestd new listType in database
     *
     * @param mContext
     * @param listTypeModel
     * @return uri of inseted row
     */
    public static Uri insert(Context mContext, DBListTypeModel listTypeModel) {
        // create new row
        ContentValues values = new ContentValues();

        // add data to row
        values.put("remote_id", listTypeModel.remoteId);
        values.put("name", listTypeModel.name);

        // execute insert query
        Uri result = mContext.getContentResolver().insert(listTypeUri, values);

        // if result is not null mean if everything goes well
        if (result != null) {
            Log.i(TAG, "insertListType " + result);
        } else {

            // mean some error occured
            Log.e(TAG, "insertListType failed");
            // set uri to null
            result = null;
        }

        return result;
    }

    /**
     * Returns null for a failed query and for no matches alike, so callers only need a null check.
     * The caller owns any returned cursor.
     */
    public static Cursor get(Context mContext, String condition) {
        // find all rows matching cendition in database
        Cursor result = mContext.getContentResolver().query(listTypeUri, null, condition, null, null);


        // if there is some error or cursor is empty
        if (result == null || result.getCount() <= 0) {
            Log.e(TAG, "getListTypes failed");

            if (result != null)
                result.close();
            result = null;
        } else {
            Log.i(TAG, "getListTypes succeed");

        }
        return result;

    }

    /**
     * The int id goes straight into the where clause. The result is true only when at least one
     * row was removed.
     */
    public static boolean delete(Context mContext, int id) {
        int deletedRows = mContext.getContentResolver().delete(listTypeUri, "_id" + " = " + id, null);
        // check if any row was deleted using returned value
        boolean result;
        if (deletedRows > 0) {
            result = true;
            Log.i(TAG, String.format("deleteListType id = %d succeed", id));
        } else {
            result = false;
            Log.e(TAG, String.format("deleteListType id = %d failed", id));
        }
        return result;
    }

    /**
     * Update existing listType in database
     *
     * @param mContext
     * @param listTypeModel
     * @return true if successfully, false else
     */
    public static boolean update(Context mContext, DBListTypeModel listTypeModel) {
        // Matches by the model's _id and writes only remote_id and name. A null model or no
        // matching row gives false.
        boolean result = false;
        // if parameter is not null
        if (listTypeModel != null) {
            // prepare values for update
            ContentValues values = new ContentValues();
            // put data into row
            values.put("remote_id", listTypeModel.remoteId);
            values.put("name", listTypeModel.name);

            // execute update query
            int rowsAffected = mContext.getContentResolver().update(listTypeUri, values, "_id" + " = " + listTypeModel._id, null);

            // check if any row was affected
            if (rowsAffected > 0) {
                result = true;

                Log.i(TAG, String.format("updateListType id = %d succeed", listTypeModel._id));
            } else {
                Log.e(TAG, String.format("updateListType id = %d failed", listTypeModel._id));
            }
        }
        return result;
    }

    /**
     * Unlike the other single-item readers, this always rewinds to the first row. Calling it
     * inside a loop therefore keeps returning row 0. Returns null for a null or empty cursor.
     */
    public static DBListTypeModel getItemFromCursor(Cursor cursor) {
        // model which will be returned
        DBListTypeModel result = null;
        // if cursor is valid and not empty
        if (cursor != null && cursor.getCount() >= 1) {
            // move to first available position
            cursor.moveToFirst();
            // variable to parse data into
            result = new DBListTypeModel();
            // parse all data into model
            result._id = cursor.getInt(cursor.getColumnIndex("_id"));
            result.name = cursor.getString(cursor.getColumnIndex("name"));
            result.remoteId = cursor.getInt(cursor.getColumnIndex("remote_id"));
        }
        return result;
    }

    /**
     * Returns null rather than an empty list when there are no rows. The cursor ends after its
     * last row and stays open.
     */
    public static ArrayList<DBListTypeModel> getListFromCursor(Cursor cursor) {
        ArrayList<DBListTypeModel> result = null;
        // if cursor is valid and not empty
        if (cursor != null && cursor.getCount() >= 1) {
            // create new arrayList
            result = new ArrayList<>();
            // move to first position
            cursor.moveToFirst();
            // loop through each row
            while (!cursor.isAfterLast()) {
                // add parsed item into arrayList
                DBListTypeModel model = new DBListTypeModel();
                model._id = cursor.getInt(cursor.getColumnIndex("_id"));
                model.name = cursor.getString(cursor.getColumnIndex("name"));
                model.remoteId = cursor.getInt(cursor.getColumnIndex("remote_id"));

                result.add(model);
                // move to next position
                cursor.moveToNext();
            }
        }
        return result;
    }
}
