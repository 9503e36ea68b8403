package com.taldaza.flexibee.storage.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.taldaza.flexibee.storage.dbmodel.DBConstants;
import com.taldaza.flexibee.storage.dbmodel.DBListTypeAttributeModel;
import com.taldaza.flexibee.utility.Log;

/**
 * Static helpers for the list_type_attributes table. Delete and update find rows by the key
 * column, not by _id.
 */
public class DBListTypeAttributeController implements DBConstants {

    // uri of the list_type_attributes table
    public static Uri listTypeAttributeUri = Uri.parse(CONTENT_URI.toString() + "/" + "list_type_attributes");

    // log tag
    private static final String TAG = "DBListTypeAttributeController";

    /**
     * Inestd new listTypeAttribute in database
     *
     * @param mContext
     * @param listTypeAttributeModel
     * @return uri of inseted row
     */
    public static Uri insert(Context mContext, DBListTypeAttributeModel listTypeAttributeModel) {
        // create new row
        ContentValues values = new ContentValues();

        // add data to row
        values.put("name", listTypeAttributeModel.name);
        values.put("list_type_id", listTypeAttributeModel.listTypeId);
        values.put("key", listTypeAttributeModel.key);
        values.put("type", listTypeAttributeModel.type);
        values.put("required", listTypeAttributeModel.required);

        // execute insert query
        Uri result = mContext.getContentResolver().insert(listTypeAttributeUri, values);

        // if result is not null mean if everything goes well
        if (result != null) {
            Log.i(TAG, "insertListTypeAttribute " + result);
        } else {

            // mean some error occured
            Log.e(TAG, "insertListTypeAttribute failed");
            // set uri to null
            result = null;
        }

        return result;
    }

    /**
     * Returns null both on a failed query and on no matches, so a non-null cursor always has rows.
     * The caller owns the returned cursor.
     */
    public static Cursor get(Context mContext, String condition) {
        // find all rows matching cendition in database
        Cursor result = mContext.getContentResolver().query(listTypeAttributeUri, null, condition, null, null);


        // if there is some error or cursor is empty
        if (result == null || result.getCount() <= 0) {
            Log.e(TAG, "getListTypeAttributes failed");

            if (result != null)
                result.close();
            result = null;
        } else {
            Log.i(TAG, "getListTypeAttributes succeed");

        }
        return result;

    }

    /**
     * The key is escaped with sqlEscapeString, so a key like a'b becomes 'a''b' in the where
     * clause. String.valueOf turns a null key into the text null, which then matches only rows
     * whose key is that literal word.
     */
    public static boolean delete(Context mContext, String key) {
        int deletedRows = mContext.getContentResolver().delete(listTypeAttributeUri, "key" + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(key)), null);
        // check if any row was deleted using returned value
        boolean result;
        if (deletedRows > 0) {
            result = true;
            Log.i(TAG, String.format("deleteListTypeAttribute key = %s succeed", key));
        } else {
            result = false;
            Log.e(TAG, String.format("deleteListTypeAttribute key = %s failed", key));
        }
        return result;
    }

    /**
     * Update existing listTypeAttribute in database
     *
     * @param mContext
     * @param listTypeAttributeModel
     * @return true if successfully, false else
     */
    public static boolean update(Context mContext, DBListTypeAttributeModel listTypeAttributeModel) {
        boolean result = false;
        // if parameter is not null
        if (listTypeAttributeModel != null) {
            // prepare values for update
            ContentValues values = new ContentValues();
            // put data into row
            values.put("name", listTypeAttributeModel.name);
            values.put("list_type_id", listTypeAttributeModel.listTypeId);
            values.put("key", listTypeAttributeModel.key);
            values.put("type", listTypeAttributeModel.type);
            values.put("required", listTypeAttributeModel.required);

            // execute update query
            int rowsAffected = mContext.getContentResolver().update(listTypeAttributeUri, values, "key" + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(listTypeAttributeModel.key))
                    + " AND list_type_id = ?", new String[] {String.valueOf(listTypeAttributeModel.listTypeId)});

            // check if any row was affected
            if (rowsAffected > 0) {
                result = true;

                Log.i(TAG, String.format("updateListTypeAttribute key = %s succeed", listTypeAttributeModel.key));
            } else {
                Log.e(TAG, String.format("updateListTypeAttribute key = %s failed", listTypeAttributeModel.key));
            }
        }
        return result;
    }

    /**
     * A fresh cursor is first moved to its first row, and otherwise the current row is read. _id
     * is not read, so the returned model keeps its default _id. The cursor must not be null.
     */
    public static DBListTypeAttributeModel getItemFromCursor(Cursor cursor) {
        // check cursor position, if cursor is not initialized
        if (cursor.getPosition() == -1&&!cursor.isAfterLast()) {
            cursor.moveToNext();
        }
        // model which will be returned
        DBListTypeAttributeModel result = new DBListTypeAttributeModel();
        // parse all data into model
        result.listTypeId = cursor.getInt(cursor.getColumnIndex("list_type_id"));
        result.name = cursor.getString(cursor.getColumnIndex("name"));
        result.key = cursor.getString(cursor.getColumnIndex("key"));
        result.type = cursor.getString(cursor.getColumnIndex("type"));
        result.required = cursor.getShort(cursor.getColumnIndex("required"));

        return result;
    }
}
