package com.taldaza.flexibee.storage.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;

import com.taldaza.flexibee.storage.dbmodel.DBConstants;
import com.taldaza.flexibee.storage.dbmodel.DBListMemberModel;
import com.taldaza.flexibee.utility.Log;

import java.util.ArrayList;

/**
 * Static helpers that map DBListMemberModel objects to rows of the list_members table through the
 * content resolver. Every call goes through listMembersUri.
 */
public class DBListMembersController implements DBConstants {
    // uri of the list_members table
    public static Uri listMembersUri = Uri.parse(CONTENT_URI.toString() + "/" + "list_members");

    // log tag
    private static final String TAG = "DBListMembersController";

    /**
     * Inestd new listMember in database
     *
     * @param mContext
     * @param listMemberModel
     * @return uri of inseted row
     * @throws SQLiteConstraintException
     */
    public static Uri insert(Context mContext, DBListMemberModel listMemberModel) throws SQLiteConstraintException {
        // create new row
        ContentValues values = new ContentValues();

        // add data to row
        values.put("list_id", listMemberModel.listId);
        // Only list_id and user_id are written, so the row's _id is left for the database to
        // assign. SQLiteConstraintException is unchecked, so declaring it does not force callers
        // to catch it.
        values.put("user_id", listMemberModel.userId);

        // execute insert query
        Uri result = mContext.getContentResolver().insert(listMembersUri, values);

        // if result is not null mean if everything goes well
        if (result != null) {
            Log.i(TAG, "insertListMember " + result);
        } else {

            // mean some error occured
            Log.e(TAG, "insertListMember failed");
            // set uri to null
            result = null;
        }

        return result;
    }

    /**
     * Returns null both when the query fails and when nothing matches, so a non-null cursor always
     * has at least one row. The returned cursor is not closed here, so the caller owns it.
     */
    public static Cursor get(Context mContext, String condition) {
        // find all rows matching cendition in database
        Cursor result = mContext.getContentResolver().query(listMembersUri, null, condition, null, null);

        // if there is some error or cursor is empty
        if (result == null || result.getCount() <= 0) {
            Log.e(TAG, "getListMembers failed");

            if (result != null)
                result.close();
            result = null;
        } else {
            Log.i(TAG, "getListMembers succeed");

        }
        return result;

    }

    /**
     * The id is an int joined straight into the where clause, so no quoting is needed. Returns
     * true only when at least one row was removed.
     */
    public static boolean delete(Context mContext, int id) {
        int deletedRows = mContext.getContentResolver().delete(listMembersUri, "_id" + " = " + id, null);
        // check if any row was deleted using returned value
        boolean result;
        if (deletedRows > 0) {
            result = true;
            Log.i(TAG, String.format("deleteListMember id = %d succeed", id));
        } else {
            result = false;
            Log.e(TAG, String.format("deleteListMember id = %d failed", id));
        }
        return result;
    }

    /**
     * The condition is used verbatim as the where clause with no selection arguments, so any
     * values inside it must already be quoted. Returns true only if something was deleted.
     */
    public static boolean delete(Context mContext, String condition) {
        int deletedRows = mContext.getContentResolver().delete(listMembersUri, condition, null);
        // check if any row was deleted using returned value
        boolean result;
        if (deletedRows > 0) {
            result = true;
            Log.i(TAG, String.format("deleteListMember condition = %s succeed", condition));
        } else {
            result = false;
            Log.e(TAG, String.format("deleteListMember condition = %s failed", condition));
        }
        return result;
    }

    /**
     * Update existing listMember in database
     *
     * @param mContext
     * @param listMemberModel
     * @return true if successfully, false else
     */
    public static boolean update(Context mContext, DBListMemberModel listMemberModel) {
        // Rows are matched by the model's _id, so it must name an existing row. A null model, or
        // an _id with no matching row, gives false.
        boolean result = false;
        // if parameter is not null
        if (listMemberModel != null) {
            // prepare values for update
            ContentValues values = new ContentValues();
            // put data into row
            values.put("list_id", listMemberModel.listId);
            values.put("user_id", listMemberModel.userId);

            // execute update query
            int rowsAffected = mContext.getContentResolver().update(listMembersUri, values, "_id" + " = " + listMemberModel._id, null);

            // check if any row was affected
            if (rowsAffected > 0) {
                result = true;

                Log.i(TAG, String.format("updateListMember id = %d succeed", listMemberModel._id));
            } else {
                Log.e(TAG, String.format("updateListMember id = %d failed", listMemberModel._id));
            }
        }
        return result;
    }

    /**
     * The cursor must not be null and must have rows. A fresh cursor at position -1 is moved to
     * row 0. Otherwise the current row is read, so this also works inside a caller's loop.
     */
    public static DBListMemberModel getItemFromCursor(Cursor cursor) {
        // check cursor position, if cursor is not initialized
        if (cursor.getPosition() == -1) {
            cursor.moveToPosition(0);
        }
        // model which will be returned
        DBListMemberModel result = new DBListMemberModel();
        // parse all data into model
        result._id = cursor.getInt(cursor.getColumnIndex("_id"));
        result.listId = cursor.getInt(cursor.getColumnIndex("list_id"));
        result.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
        return result;
    }

    /**
     * Returns null, not an empty list, for a null or empty cursor. The cursor is left after its
     * last row and is not closed.
     */
    public static ArrayList<DBListMemberModel> getListFromCursor(Cursor cursor) {
        ArrayList<DBListMemberModel> result = null;
        // if cursor is valid and not empty
        if (cursor != null && cursor.getCount() >= 1) {
            // move to first available position
            cursor.moveToFirst();
            // create new arrayList
            result = new ArrayList<>();
            // move to first position
            cursor.moveToFirst();
            // loop through each row
            while (!cursor.isAfterLast()) {
                // add parsed item into arrayList
                DBListMemberModel model = new DBListMemberModel();
                model._id = cursor.getInt(cursor.getColumnIndex("_id"));
                model.listId = cursor.getInt(cursor.getColumnIndex("list_id"));
                model.userId = cursor.getInt(cursor.getColumnIndex("user_id"));

                result.add(model);
                // move to next position
                cursor.moveToNext();
            }
        }
        return result;
    }
}
